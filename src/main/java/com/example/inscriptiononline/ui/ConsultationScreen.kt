/*
 * Provides a Compose screen where a user looks up a voter record by name, first name and a
 * 12-digit CIN, then shows the outcome. The three field values are held in local remembered state.
 * The search button hands them to ConsultationViewModel.searchVoter, and the screen redraws from
 * the view model's uiState flow: Success, Pending and Error each get their own display, and any
 * other state shows nothing below the form. ResultCard lays out one CeniElecteur either as a short
 * summary of a pending request or as full electoral details, grouped into sections. Each row in
 * ResultCard comes from InfoItem, which shows "---" when a value is null.
 */
package com.example.inscriptiononline.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PendingActions
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.inscriptiononline.data.api.CeniElecteur
import com.example.inscriptiononline.ui.consultation.ConsultationUiState
import com.example.inscriptiononline.ui.consultation.ConsultationViewModel
import com.example.inscriptiononline.ui.theme.CENIGreen
import com.example.inscriptiononline.ui.theme.InscriptionOnlineTheme

/**
 * onBack is only invoked from the top bar's back icon. The viewModel default comes from the
 * current ViewModelStoreOwner, so the search state it holds outlives recompositions of this
 * function.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConsultationScreen(
    onBack: () -> Unit,
    viewModel: ConsultationViewModel = viewModel()
) {
    // The field texts use plain remember rather than rememberSaveable, so they reset on a
    // configuration change while the view model's uiState does not.
    var nom by remember { mutableStateOf("") }
    var prenom by remember { mutableStateOf("") }
    var cin by remember { mutableStateOf("") }
    // collectAsState recomposes the screen on each emission of uiState. The same value drives
    // three things: whether the button is enabled, the spinner inside the button, and the result
    // section below the form.
    val uiState by viewModel.uiState.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Consulter mon inscription") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Retour")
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
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // --- Formulaire de recherche ---
            Card(
                modifier = Modifier.fillMaxWidth(),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Formulaire de recherche",
                        style = MaterialTheme.typography.titleMedium,
                        color = CENIGreen,
                        fontWeight = FontWeight.Bold
                    )

                    // Every character that is not a letter, digit or space is dropped, and the
                    // rest is upper-cased. For example, typing "rakoto-be" stores "RAKOTOBE". The
                    // capitalization option only hints the keyboard, so the uppercase call is what
                    // actually enforces upper case.
                    OutlinedTextField(
                        value = nom,
                        onValueChange = { 
                            val filtered = it.filter { it.isLetterOrDigit() || it == ' ' }
                            nom = filtered.uppercase()
                        },
                        label = { Text("NOM *") },
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                        singleLine = true
                    )

                    // Applies the same character filter as the name field but keeps the typed
                    // case. KeyboardCapitalization.Words only affects the keyboard and does not
                    // change the stored text.
                    OutlinedTextField(
                        value = prenom,
                        onValueChange = { prenom = it.filter { it.isLetterOrDigit() || it == ' ' } },
                        label = { Text("PRÉNOM") },
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
                        singleLine = true
                    )

                    // An edit is accepted whole or rejected whole. A change that would exceed 12
                    // characters or contains any non-digit leaves cin unchanged, so pasting "1234
                    // 5678" is ignored rather than cleaned. KeyboardType.Number only suggests a
                    // numeric keypad and does not block other input.
                    OutlinedTextField(
                        value = cin,
                        onValueChange = { if (it.length <= 12 && it.all { c -> c.isDigit() }) cin = it },
                        label = { Text("CIN Du PERE *") },
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )

                    // The button is enabled only when nom has at least 2 characters, cin has
                    // exactly 12 digits, and no search is loading. Prenom is optional: nom "RA", a
                    // 12-digit cin and an empty prenom are enough. Disabling the button during
                    // Loading stops a second searchVoter call while one is still running.
                    Button(
                        onClick = { viewModel.searchVoter(nom, prenom, cin) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = nom.length >= 2 && cin.length == 12 && uiState !is ConsultationUiState.Loading,
                        colors = ButtonDefaults.buttonColors(containerColor = CENIGreen)
                    ) {
                        // While loading, the spinner replaces the icon and label inside the
                        // button, which is also disabled during that time.
                        if (uiState is ConsultationUiState.Loading) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
                        } else {
                            Icon(Icons.Default.Search, contentDescription = null)
                            Spacer(modifier = Modifier.width(8.dp))
                            Text("Rechercher")
                        }
                    }

                    // Validation Helper text
                    if (nom.isNotEmpty() && nom.length < 2 || (cin.isNotEmpty() && cin.length < 12)) {
                        // The helper text appears only for partly filled fields, so empty fields
                        // never show an error. Because && binds tighter than ||, the condition
                        // means "nom is short or cin is short". When both are short, the name
                        // message wins. For example, nom "A" with cin "123" shows only the name
                        // message.
                        Text(
                            text = if (nom.isNotEmpty() && nom.length < 2) "Le nom doit avoir au moins 2 lettres" else "Le CIN doit comporter 12 chiffres",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.align(Alignment.Start)
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            // --- Affichage des résultats ---
            when (val state = uiState) {
                is ConsultationUiState.Success -> {
                    // A Success state whose voterInfo is null means the lookup found no record. It
                    // gets a message instead of a card.
                    if (state.voterInfo != null) {
                        ResultCard(state.voterInfo)
                    } else {
                        Text(
                            text = "Aucune information trouvée pour ces identifiants.",
                            color = MaterialTheme.colorScheme.error,
                            modifier = Modifier.padding(16.dp),
                            textAlign = TextAlign.Center
                        )
                    }
                }
                is ConsultationUiState.Pending -> {
                    // Pending passes voterInfo straight to ResultCard, whose parameter is
                    // non-null, so Pending always carries a record. The card then switches to its
                    // pending layout.
                    ResultCard(state.voterInfo, isPending = true)
                }
                is ConsultationUiState.Error -> {
                    // The error text is shown exactly as the view model supplied it. Every state
                    // not matched above, including Loading, adds nothing here, because loading is
                    // signalled only by the spinner in the button.
                    Text(
                        text = state.message,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(16.dp),
                        textAlign = TextAlign.Center
                    )
                }
                else -> {}
            }
        }
    }
}

/**
 * The isPending flag picks one of two layouts and also switches the card's background, border,
 * title, title colour and icon between two hard-coded colour sets. The pending layout shows a
 * badge, an explanatory line, an optional dossier number and four identity rows. The other layout
 * shows four titled sections of details.
 */
@Composable
fun ResultCard(info: CeniElecteur, isPending: Boolean = false) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isPending) Color(0xFFFFF8E1) else Color.White
        ),
        border = BorderStroke(1.dp, if (isPending) Color(0xFFFFA000) else CENIGreen.copy(alpha = 0.3f))
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            if (isPending) {
                Surface(
                    color = Color(0xFFFFA000),
                    shape = MaterialTheme.shapes.small,
                    modifier = Modifier.padding(bottom = 8.dp)
                ) {
                    Text(
                        text = "DEMANDE EN COURS",
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
                    )
                }
            }
            
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = if (isPending) "Détails de la demande" else "Informations Électorales",
                    style = MaterialTheme.typography.titleLarge,
                    color = if (isPending) Color(0xFFBF360C) else CENIGreen,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.weight(1f)
                )
                Icon(
                    imageVector = if (isPending) Icons.Filled.PendingActions else Icons.Default.Verified,
                    contentDescription = null, 
                    tint = if (isPending) Color(0xFFFFA000) else CENIGreen,
                    modifier = Modifier.size(28.dp)
                )
            }

            if (isPending) {
                Text(
                    text = "Votre demande est déjà en attente de traitement.",
                    modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                    color = Color(0xFFBF360C),
                    style = MaterialTheme.typography.bodySmall
                )
                // The dossier row is omitted entirely when numDossier is null. Every other field
                // goes through InfoItem, which still draws a row and shows "---".
                info.numDossier?.let {
                    InfoItem("N° Dossier", it)
                }
                HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), color = Color(0xFFFFA000).copy(alpha = 0.5f))
                
                InfoItem("Nom", info.nom)
                InfoItem("Prénom", info.prenom)
                InfoItem("Né(e) le", info.dateNaiss)
                InfoItem("CIN", info.cinElect)
            } else {
                // Each section below starts with a bold 13sp heading, followed by InfoItem rows.
                // The first section uses this stronger divider above its heading; the later
                // sections use a faint divider under their headings. The 12dp spacers separate the
                // sections.
                HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), color = CENIGreen.copy(alpha = 0.5f))

                // Section Localisation
                Text("Circonscription", color = CENIGreen, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                // Each of these location fields can be null and then reads "---". The card layout
                // stays the same whatever data is missing.
                InfoItem("Région", info.libelleRegion)
                InfoItem("District", info.libelleDistrict)
                InfoItem("Commune", info.libelleCommune)
                InfoItem("Fokontany", info.libelleFokontany)
                InfoItem("Bureau de Vote", info.libelleBv)
                
                Spacer(modifier = Modifier.height(12.dp))
                
                Text("État Civil", color = CENIGreen, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = CENIGreen.copy(alpha = 0.1f))
                InfoItem("Nom", info.nom)
                InfoItem("Prénom", info.prenom)
                InfoItem("Sexe", info.sexe)
                InfoItem("Né(e) le", info.dateNaiss)
                InfoItem("À", info.lieuNaiss)
                InfoItem("Profession", info.profession)
                InfoItem("Adresse", info.adresse)

                Spacer(modifier = Modifier.height(12.dp))

                Text("Filiation", color = CENIGreen, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = CENIGreen.copy(alpha = 0.1f))
                InfoItem("Père", info.nomPere)
                InfoItem("Mère", info.nomMere)

                Spacer(modifier = Modifier.height(12.dp))

                Text("Pièce d'Identité", color = CENIGreen, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = CENIGreen.copy(alpha = 0.1f))
                // The CIN shown here is cinElect from the returned record, not the cin typed into
                // the search form.
                InfoItem("CIN", info.cinElect)
                InfoItem("N° Série", info.nserieCin)
                InfoItem("Délivré le", info.dateDeliv)
                InfoItem("Lieu", info.lieuDeliv)
            }
        }
    }
}

/**
 * Shows the label on the left and the value on the right; SpaceBetween pushes the two apart across
 * the full width. Top alignment keeps the label level with the first line when a long value wraps.
 * A null value becomes "---", so no row is ever left blank.
 */
@Composable
fun InfoItem(label: String, value: String?) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            color = Color.Gray,
            style = MaterialTheme.typography.bodySmall
        )
        Text(
            text = value ?: "---",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Shows the screen inside the app theme with a back action that does nothing. It relies on the
 * default viewModel() argument to supply a ConsultationViewModel, since none is passed.
 */
@Preview(showBackground = true)
@Composable
fun ConsultationScreenPreview() {
    InscriptionOnlineTheme {
        ConsultationScreen(onBack = {})
    }
}
