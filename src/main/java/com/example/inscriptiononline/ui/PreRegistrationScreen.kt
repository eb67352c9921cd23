/*
 * Builds the pre-registration form. PreRegistrationScreen collects the view model's uiState and
 * passes it on. PreRegistrationContent then shows either the full-screen camera for one ID-card
 * side or the scrolling form, with a spinner and a dialog chosen by uiState drawn over the form.
 * Each field reads its value from the view model and writes back through an update function. The
 * composables keep only the pending camera side, the menu-open flags and the receipt save result.
 * Every dialog dismissal in this file calls resetState.
 */
package com.example.inscriptiononline.ui

import android.Manifest
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.example.inscriptiononline.ui.components.DocumentCameraView
import com.example.inscriptiononline.ui.preinscription.PreInscriptionUiState
import com.example.inscriptiononline.ui.preinscription.PreInscriptionViewModel
import com.example.inscriptiononline.ui.theme.CENIGreen
import com.example.inscriptiononline.ui.theme.CENIRed
import com.example.inscriptiononline.ui.theme.InscriptionOnlineTheme
import com.example.inscriptiononline.utils.ReceiptUtils
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun PreRegistrationScreen(
    onBack: () -> Unit,
    viewModel: PreInscriptionViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    // The ViewModel stays out of the content composable, so the preview can pass the mock.
    PreRegistrationContent(vm = viewModel, uiState = uiState, onBack = onBack)
}

/**
 * It takes the interface rather than the concrete view model, so the preview's mock can drive it.
 * System back is intercepted only while the camera shows.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun PreRegistrationContent(
    vm: PreInscriptionViewModelInterface,
    uiState: PreInscriptionUiState,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // The success dialog's buttons capture context and scope. Coroutines started in scope are
    // cancelled when this composable leaves composition.
    val scope = rememberCoroutineScope()
    // The side being photographed ("recto" or "verso"), or null while the form shows.
    var cameraSide by remember { mutableStateOf<String?>(null) }
    // A refusal drops the pending side. A later grant then does not jump straight into the camera,
    // and the form stays in place.
    val cameraPermission = rememberPermissionState(Manifest.permission.CAMERA) { granted ->
        if (!granted) cameraSide = null
    }

    // This copies the side into a local val so the null check smart-casts; a delegated var cannot
    // be smart-cast.
    val side = cameraSide
    // The camera shows only when a side is pending and permission is granted. While the permission
    // request is open, the form stays visible underneath.
    if (side != null && cameraPermission.status.isGranted) {
        // The handler exists only in this branch, so system back closes the camera without leaving
        // the screen.
        BackHandler { cameraSide = null }
        // Only the URI is stored; the callback's second argument is ignored. The target setter is
        // chosen from the side captured when this branch composed.
        DocumentCameraView(
            documentType = side,
            onImageCaptured = { uri, _ ->
                if (side == "recto") vm.updateRectoUri(uri) else vm.updateVersoUri(uri)
                cameraSide = null
            },
            onClose = { cameraSide = null }
        )
        // Returning early skips the form, the flow collection and the dialogs below. A pending
        // uiState dialog therefore appears only once the camera closes.
        return
    }
    // This sets the side first. If permission is already granted, that alone shows the camera on
    // the next recomposition; otherwise the request's result decides.
    val openCamera = { s: String ->
        cameraSide = s
        if (!cameraPermission.status.isGranted) cameraPermission.launchPermissionRequest()
    }

    // These flows are collected after the early return, so they are observed only while the form
    // shows.
    val regions by vm.regions.collectAsState()
    val districts by vm.districts.collectAsState()
    val communes by vm.communes.collectAsState()
    val fokontany by vm.fokontany.collectAsState()
    // Lookups that find no message give null, which leaves a field without an error mark.
    val errors = vm.fieldErrors

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Pré-inscription") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = CENIGreen,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                )
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                SectionTitle("Circonscription")
                // Each choice passes "code_label" on, as the view model splits the code off it.
                ChoiceField("Région", vm.selectedRegion.substringAfter("_"),
                    regions.map { "${it.code_region}_${it.region_label}" to it.region_label }, null, vm::onRegionSelected)
                // The displayed text is whatever follows the first underscore of the stored value.
                // For example, "12_Nord_Est" shows "Nord_Est". A value with no underscore,
                // including an empty one, shows unchanged.
                ChoiceField("District", vm.selectedDistrict.substringAfter("_"),
                    districts.map { "${it.code_district}_${it.district_label}" to it.district_label }, null, vm::onDistrictSelected)
                ChoiceField("Commune", vm.selectedCommune.substringAfter("_"),
                    communes.map { "${it.code_commune}_${it.commune_label}" to it.commune_label }, null, vm::onCommuneSelected)
                // Fokontany options use the bare label as their value, so the selection shows as
                // stored. Its error is read under the key bv.
                ChoiceField("Fokontany", vm.selectedFokontany,
                    fokontany.map { it.fokontany_label to it.fokontany_label }, errors["bv"], vm::onFokontanySelected)

                SectionTitle("État civil")
                Field("Nom *", vm.nom, vm::updateNom, errors["nom"])
                Field("Prénom", vm.prenom, vm::updatePrenom)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Sexe * :")
                    // The radio button and its text both store the same French label, so tapping
                    // either one selects it.
                    listOf("Masculin", "Féminin").forEach { s ->
                        RadioButton(selected = vm.sexe == s, onClick = { vm.updateSexe(s) })
                        Text(s, modifier = Modifier.clickable { vm.updateSexe(s) })
                    }
                }
                // The sex error is shown under the row, because RadioButton has no error slot.
                FieldError(errors["sexe"])
                CheckRow("Année de naissance seulement (vers)", vm.isNevers, vm::updateIsNevers)
                // The flag only swaps which field is shown. This screen does not clear the value
                // of the hidden field.
                if (vm.isNevers) {
                    // Input is reduced to digits and cut to four characters before it reaches the
                    // view model. For example, typing "19a845" stores "1984".
                    Field("Année de naissance (AAAA) *", vm.nevers, { vm.updateNevers(it.filter(Char::isDigit).take(4)) },
                        errors["nevers"], KeyboardType.Number)
                } else {
                    Field("Date de naissance (JJ/MM/AAAA) *", vm.dateNaiss, vm::updateDateNaiss, errors["dateNaiss"])
                }
                Field("Lieu de naissance *", vm.lieuNaiss, vm::updateLieuNaiss, errors["lieuNaiss"])
                // Ticking Sans profession disables the field, but the text already typed is not
                // cleared here.
                Field("Profession", vm.profession, vm::updateProfession, enabled = !vm.isSansProfession)
                CheckRow("Sans profession", vm.isSansProfession, vm::updateIsSansProfession)
                Field("Adresse", vm.adresse, vm::updateAdresse)
                Field("Hameau", vm.hameau, vm::updateHameau)

                SectionTitle("Filiation")
                // Père inconnu disables both the name field and Père feu. Their current values are
                // left untouched here, and the mother's row below works the same way.
                Field("Nom du père", vm.nomPere, vm::updateNomPere, enabled = !vm.isPereInconnu)
                Row {
                    CheckRow("Père inconnu", vm.isPereInconnu, vm::updateIsPereInconnu)
                    CheckRow("Père feu", vm.isPereFeu, vm::updateIsPereFeu, enabled = !vm.isPereInconnu)
                }
                Field("Nom de la mère", vm.nomMere, vm::updateNomMere, enabled = !vm.isMereInconnu)
                Row {
                    CheckRow("Mère inconnue", vm.isMereInconnu, vm::updateIsMereInconnu)
                    CheckRow("Mère feue", vm.isMereFeu, vm::updateIsMereFeu, enabled = !vm.isMereInconnu)
                }

                SectionTitle("Carte d'identité")
                // Only digits are kept, up to 12. For example, pasting "1234 5678 9012 3" stores
                // "123456789012".
                Field("N° CIN (12 chiffres) *", vm.cin, { vm.updateCin(it.filter(Char::isDigit).take(12)) },
                    errors["cin"], KeyboardType.Number)
                Field("N° de série", vm.nserieCin, vm::updateNserieCin)
                Field("Date de délivrance (JJ/MM/AAAA)", vm.dateDeliv, vm::updateDateDeliv)
                Field("Lieu de délivrance *", vm.lieuDeliv, vm::updateLieuDeliv, errors["lieuDeliv"])
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Each box opens the camera with its side string, which DocumentCameraView
                    // also receives as documentType. Equal weights split the row in half.
                    PhotoBox("Recto", vm.rectoUri, errors["recto"], Modifier.weight(1f)) { openCamera("recto") }
                    PhotoBox("Verso", vm.versoUri, errors["verso"], Modifier.weight(1f)) { openCamera("verso") }
                }

                SectionTitle("Contact")
                // keyboardType is passed by name because the error argument that sits before it is
                // skipped.
                Field("Téléphone", vm.tel, vm::updateTel, keyboardType = KeyboardType.Phone)
                Field("Email", vm.email, vm::updateEmail, keyboardType = KeyboardType.Email)
                // submitForm maps these labels to the handicap codes.
                ChoiceField("Handicap", vm.handicap,
                    listOf("Sans", "Aveugle", "Sourde", "Muet", "Autre").map { it to it }, null, vm::updateHandicap)

                // The button is disabled while Loading, so the form cannot be sent a second time
                // before the first attempt settles.
                Button(
                    onClick = { vm.submitForm() },
                    enabled = uiState !is PreInscriptionUiState.Loading,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = CENIRed)
                ) {
                    Text("Envoyer la pré-inscription", modifier = Modifier.padding(vertical = 8.dp))
                }
            }

            // This layer is drawn after the Column in the same Box, so it dims the whole form. It
            // does not block touches itself; the submit button is disabled separately.
            if (uiState is PreInscriptionUiState.Loading) {
                Box(
                    modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)),
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator(color = CENIGreen) }
            }
        }
    }

    // Dialogs are composed after the Scaffold, so they appear over the form. Idle and Loading show
    // no dialog.
    when (uiState) {
        is PreInscriptionUiState.Error -> {
            // A message with this prefix gets the connection title, and the rest of the message,
            // trimmed, goes inside the longer text. For example, "CONNEXION_ERROR: timeout" shows
            // "(timeout)".
            val connexion = uiState.message.startsWith("CONNEXION_ERROR:")
            MessageDialog(
                title = if (connexion) "Connexion impossible" else "Erreur",
                text = if (connexion) {
                    "Le serveur de la CENI est injoignable (${uiState.message.removePrefix("CONNEXION_ERROR:").trim()}). " +
                        "Vérifiez votre connexion puis réessayez : le formulaire est conservé."
                } else uiState.message,
                onDismiss = vm::resetState
            )
        }
        is PreInscriptionUiState.AlreadyRegistered ->
            MessageDialog("Déjà enregistré", uiState.message, vm::resetState)
        is PreInscriptionUiState.PhotoError -> AlertDialog(
            onDismissRequest = vm::resetState,
            title = { Text("Photos non envoyées") },
            text = { Text(uiState.message) },
            confirmButton = { TextButton(onClick = { vm.retryPhotoUpload(uiState.electeur) }) { Text("Réessayer") } },
            dismissButton = { TextButton(onClick = vm::resetState) { Text("Plus tard") } }
        )
        is PreInscriptionUiState.Success -> {
            // This is keyed on uiState, so a new Success starts with no save result. Null means
            // nothing has been saved yet; an empty string means the save returned null.
            var saved by remember(uiState) { mutableStateOf<String?>(null) }
            AlertDialog(
                onDismissRequest = vm::resetState,
                title = { Text("Pré-inscription envoyée") },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(uiState.message)
                        // A null num_dossier is shown as "-".
                        Text("N° de dossier : ${uiState.electeur.num_dossier ?: "-"}", fontWeight = FontWeight.Bold)
                        OutlinedButton(
                            onClick = { scope.launch { lottieSuccessReceipt(vm, uiState.electeur, context) } },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("Ouvrir le récépissé") }
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    // A null code_bv is looked up as an empty string. A null
                                    // lookup result passes all four labels to the receipt as null.
                                    val loc = vm.getLocalisation(uiState.electeur.code_bv ?: "")
                                    // The PDF is written on the IO dispatcher, off the main
                                    // thread. A null path becomes "", which the text below reports
                                    // as a failure.
                                    saved = withContext(Dispatchers.IO) {
                                        ReceiptUtils.savePdfToDownloads(
                                            context, uiState.electeur, loc?.region_label, loc?.district_label,
                                            loc?.commune_label, loc?.fokontany_label
                                        )
                                    } ?: ""
                                }
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("Enregistrer dans Téléchargements") }
                        // No line appears until a save attempt has finished.
                        saved?.let {
                            Text(if (it.isNotEmpty()) "Enregistré : $it" else "Échec de l'enregistrement du récépissé")
                        }
                    }
                },
                confirmButton = { TextButton(onClick = vm::resetState) { Text("Terminer") } }
            )
        }
        else -> {}
    }
}

@Composable
private fun SectionTitle(text: String) {
    // The top padding adds to the column's 8dp spacing, which sets each section apart from the
    // field above it.
    Text(text, color = CENIGreen, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(top = 8.dp))
}

@Composable
private fun FieldError(error: String?) {
    // It draws nothing for null, so callers can pass an error lookup straight in.
    if (error != null) Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun Field(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    error: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    enabled: Boolean = true
) {
    // A non-null error both marks the field in the error colour and shows as its supporting text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        isError = error != null,
        supportingText = error?.let { { Text(it) } },
        enabled = enabled,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
private fun CheckRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit, enabled: Boolean = true) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = onChange, enabled = enabled)
        // Tapping the label sends the inverse of the current value. Its clickable honours enabled,
        // so a disabled row ignores taps on the text as well.
        Text(label, modifier = Modifier.clickable(enabled = enabled) { onChange(!checked) })
    }
}

/** A read-only field that opens a menu of options, each a value and the text shown for it. */
@Composable
private fun ChoiceField(
    label: String,
    shown: String,
    options: List<Pair<String, String>>,
    error: String?,
    onSelect: (String) -> Unit
) {
    // Each ChoiceField holds its own open flag, so the menus open independently of one another.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // The field is read-only and onValueChange does nothing, so its text changes only through
        // the shown argument.
        OutlinedTextField(
            value = shown,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
            isError = error != null,
            supportingText = error?.let { { Text(it) } },
            modifier = Modifier.fillMaxWidth()
        )
        // This overlay is drawn after the text field and matches its size, so it receives the
        // taps. With no options it is disabled and the menu cannot open.
        Box(Modifier.matchParentSize().clickable(enabled = options.isNotEmpty()) { expanded = true })
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each pair is destructured as value, then text. A tap closes the menu first, then
            // calls onSelect with the value.
            options.forEach { (value, text) ->
                DropdownMenuItem(text = { Text(text) }, onClick = { expanded = false; onSelect(value) })
            }
        }
    }
}

@Composable
private fun PhotoBox(label: String, uri: Uri?, error: String?, modifier: Modifier, onClick: () -> Unit) {
    // The modifier comes from the caller, so the Row can give each box its weight.
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, style = MaterialTheme.typography.labelLarge)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.LightGray)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            if (uri != null) {
                // Coil loads the URI asynchronously. Crop fills the 120dp box and cuts off
                // whatever overflows it.
                Image(
                    painter = rememberAsyncImagePainter(uri),
                    contentDescription = "CIN $label",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(Icons.Default.AddAPhoto, contentDescription = "Photo $label", tint = Color.Gray)
            }
        }
        FieldError(error)
    }
}

/**
 * The preview uses the mock with Idle, so neither a dialog nor the spinner appears.
 */
@Preview(showBackground = true)
@Composable
fun PreRegistrationPreview() {
    InscriptionOnlineTheme {
        PreRegistrationContent(vm = MockPreInscriptionViewModel(), uiState = PreInscriptionUiState.Idle, onBack = {})
    }
}

@Composable
private fun MessageDialog(title: String, text: String, onDismiss: () -> Unit) {
    // The OK button and a tap outside the dialog both call onDismiss, which every caller here sets
    // to resetState.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } }
    )
}
