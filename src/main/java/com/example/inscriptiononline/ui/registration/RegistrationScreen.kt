/*
 * A three-step registration form in Jetpack Compose, collecting personal details, residence and
 * photos of both sides of the identity card. RegistrationScreen reads one RegistrationUiState from
 * the view model's flow and passes it to the step composables. Each step filters typed text and
 * then calls an update method on the view model, which emits a new state. The step buttons call
 * nextStep and previousStep, and the final button hands off through onComplete. A local showCamera
 * flag swaps the whole form for the camera, and captureType decides which card side the next photo
 * fills.
 */
package com.example.inscriptiononline.ui.registration

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.example.inscriptiononline.ui.components.DocumentCameraView
import com.example.inscriptiononline.ui.theme.CENIGreen
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

/**
 * Besides the view model state, this screen keeps two local values, showCamera and captureType,
 * which are held with remember and so reset when the screen leaves composition.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun RegistrationScreen(
    viewModel: RegistrationViewModel,
    onBack: () -> Unit,
    onComplete: () -> Unit
) {
    // Every new state emitted by the view model recomposes the screen, so the fields, step content
    // and button enablement always reflect the latest state.
    val uiState by viewModel.uiState.collectAsState()
    var showCamera by remember { mutableStateOf(false) }
    // This callback gets the result of the request launched further down. Only a refusal needs
    // handling here; a grant changes status.isGranted, and recomposition then shows the camera.
    val cameraPermissionState = rememberPermissionState(android.Manifest.permission.CAMERA) { granted ->
        if (!granted) showCamera = false
    }

    // System back is resolved in a fixed order: close the camera, then go back one step, and only
    // on step 0 leave the screen. For example, on step 2 with the camera open, the first back
    // press closes the camera and the second returns to step 1.
    BackHandler {
        if (showCamera) {
            showCamera = false
        } else if (uiState.currentStep > 0) {
            viewModel.previousStep()
        } else {
            onBack()
        }
    }

    // Camera states for Identity
    var captureType by remember { mutableStateOf("recto") }

    // This branch is checked before the Scaffold, so the camera covers the whole screen and its
    // state survives, because uiState is untouched while it is shown.
    if (showCamera) {
        if (cameraPermissionState.status.isGranted) {
            // The boolean passed to updateCinImage is true only for "recto"; any other
            // captureType, here "verso", fills the back image. The second callback argument is
            // ignored.
            DocumentCameraView(
                documentType = captureType,
                onImageCaptured = { uri, _ ->
                    viewModel.updateCinImage(uri, captureType == "recto")
                    showCamera = false
                },
                onClose = { showCamera = false }
            )
        } else {
            // LaunchedEffect(Unit) runs once each time this branch enters composition, so the
            // permission dialog is requested once per camera opening and not on every
            // recomposition.
            LaunchedEffect(Unit) { cameraPermissionState.launchPermissionRequest() }
        }
        // While showCamera is true, this early return replaces the whole form. Without the
        // permission it is asked for; a refusal clears showCamera and the form comes back.
        return
    }

    // The progress bar below fills to (currentStep + 1) / 3: step 0 shows one third, step 1 two
    // thirds and step 2 a full bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = { if (uiState.currentStep > 0) viewModel.previousStep() else onBack() }) {
                        // The arrow repeats the BackHandler logic without the camera case, which
                        // cannot occur here because the form is hidden while the camera is shown.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = CENIGreen,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Stepper / Progress
            LinearProgressIndicator(
                progress = { (uiState.currentStep + 1) / 3f },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                color = CENIGreen,
                trackColor = CENIGreen.copy(alpha = 0.2f),
            )

            // The animation is keyed on currentStep. A value outside 0 to 2 renders nothing,
            // because the when has no else branch.
            AnimatedContent(
                targetState = uiState.currentStep,
                label = "StepTransition"
            ) { step ->
                when (step) {
                    0 -> PersonalInfoStep(uiState, viewModel)
                    1 -> ResidencyInfoStep(uiState, viewModel)
                    // Each callback sets captureType before showCamera, so the camera view opens
                    // already labelled for the side that was tapped.
                    2 -> IdentityCaptureStep(
                        uiState = uiState,
                        onCaptureRecto = { captureType = "recto"; showCamera = true },
                        onCaptureVerso = { captureType = "verso"; showCamera = true }
                    )
                }
            }

            Spacer(modifier = Modifier.height(32.dp))

            // Navigation Buttons
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // On step 0 neither this button nor its spacer exists, so the weighted Next button
                // takes the full row width.
                if (uiState.currentStep > 0) {
                    OutlinedButton(
                        onClick = viewModel::previousStep,
                        modifier = Modifier.weight(1f)
                    ) {
                        Text("Précédent")
                    }
                    Spacer(modifier = Modifier.width(16.dp))
                }

                // This is the only check that controls moving forward. isNameValid and isCinValid
                // only colour the fields. Step 0 needs exactly 12 CIN characters, and those are
                // always digits because of the input filter. Step 1 needs the address, province,
                // district and commune. Step 2 needs both sides of the card.
                val isNextEnabled = when (uiState.currentStep) {
                    // The date is only required to be non-blank, so any mix of digits and slashes,
                    // such as "1/1", is enough to move on.
                    0 -> uiState.fullName.isNotBlank() && uiState.dateOfBirth.isNotBlank() && uiState.cinNumber.length == 12
                    // isNotBlank rejects a field that holds only spaces, which the residency
                    // filters still let through.
                    1 -> uiState.address.isNotBlank() && uiState.province.isNotBlank() && uiState.district.isNotBlank() && uiState.commune.isNotBlank()
                    // Both sides must be captured. Retaking one side replaces its URI but never
                    // clears it, so the button stays enabled once both are set.
                    2 -> uiState.cinFrontImageUri != null && uiState.cinBackImageUri != null
                    else -> false
                }

                // Only steps 0 and 1 advance inside the view model. On step 2 the press goes to
                // onComplete, and the view model is not called by this screen at that point.
                Button(
                    onClick = {
                        if (uiState.currentStep < 2) {
                            viewModel.nextStep()
                        } else {
                            onComplete()
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = isNextEnabled,
                    colors = ButtonDefaults.buttonColors(containerColor = CENIGreen)
                ) {
                    // The label follows the same test as the click handler, so "Terminer" appears
                    // exactly when a press would call onComplete.
                    Text(if (uiState.currentStep < 2) "Suivant" else "Terminer")
                }
            }
        }
    }
}

/**
 * This step holds no state of its own. It shows values from uiState and writes every edit back
 * through the view model, so the text shown is the filtered text the view model stored.
 */
@Composable
fun PersonalInfoStep(uiState: RegistrationUiState, viewModel: RegistrationViewModel) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Informations Personnelles",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        // The text is filtered before it reaches the view model. Accented letters pass
        // isLetterOrDigit, and hyphens and apostrophes are kept, as in "Jean-Luc" or "N'Dri"; other
        // punctuation is dropped.
        OutlinedTextField(
            value = uiState.fullName,
            onValueChange = { viewModel.updateFullName(it.filter { c -> c.isLetterOrDigit() || c == ' ' || c == '-' || c == '\'' }) },
            modifier = Modifier.fillMaxWidth(),
            isError = !uiState.isNameValid,
            label = { Text("Nom complet *") },
            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) }
        )
        // The filter keeps digits and slashes but enforces neither length nor order, so
        // "31/02/2000" and "12345" are both accepted as typed.
        OutlinedTextField(
            value = uiState.dateOfBirth,
            onValueChange = { viewModel.updateDob(it.filter { c -> c.isDigit() || c == '/' }) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Date de naissance (JJ/MM/AAAA) *") },
            leadingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        // The field has no length cap. A 13th digit reaches the state, and then the length check
        // that enables Next fails until a digit is removed. The red error look comes from
        // isCinValid in the view model.
        OutlinedTextField(
            value = uiState.cinNumber,
            onValueChange = { viewModel.updateCinNumber(it.filter { c -> c.isDigit() }) },
            modifier = Modifier.fillMaxWidth(),
            isError = !uiState.isCinValid,
            label = { Text("Numéro CIN *") },
            leadingIcon = { Icon(Icons.Default.Badge, contentDescription = null) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
    }
}

/**
 * This step is stateless like the personal step, with the three location fields all writing
 * through one view model method.
 */
@Composable
fun ResidencyInfoStep(uiState: RegistrationUiState, viewModel: RegistrationViewModel) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Résidence",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        // The address keeps only letters, digits and spaces, which is stricter than the name
        // field. For example, "12, Rue X" is stored as "12 Rue X".
        OutlinedTextField(
            value = uiState.address,
            onValueChange = { viewModel.updateAddress(it.filter { c -> c.isLetterOrDigit() || c == ' ' }) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Adresse *") },
            leadingIcon = { Icon(Icons.Default.Home, contentDescription = null) }
        )
        // updateResidency always takes all three values. Each field passes the current state of
        // the other two, so editing one field leaves the others unchanged.
        OutlinedTextField(
            value = uiState.province,
            onValueChange = { viewModel.updateResidency(it.filter { c -> c.isLetterOrDigit() || c == ' ' }, uiState.district, uiState.commune) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Province *") }
        )
        OutlinedTextField(
            value = uiState.district,
            onValueChange = { viewModel.updateResidency(uiState.province, it.filter { c -> c.isLetterOrDigit() || c == ' ' }, uiState.commune) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("District *") }
        )
        OutlinedTextField(
            value = uiState.commune,
            onValueChange = { viewModel.updateResidency(uiState.province, uiState.district, it.filter { c -> c.isLetterOrDigit() || c == ' ' }) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Commune *") }
        )
    }
}

/**
 * This step does not call the view model. It only reports which tile was tapped, and the caller
 * opens the camera for that side.
 */
@Composable
fun IdentityCaptureStep(
    uiState: RegistrationUiState,
    onCaptureRecto: () -> Unit,
    onCaptureVerso: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "Capture de la CIN",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        Text("Veuillez prendre une photo nette du recto et du verso de votre Carte d'Identité.", style = MaterialTheme.typography.bodyMedium)

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Recto
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("Recto", style = MaterialTheme.typography.labelLarge)
                // The whole tile is clickable, whether it shows a photo or not, so tapping an
                // existing thumbnail takes the front photo again.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.LightGray)
                        .clickable { onCaptureRecto() },
                    contentAlignment = Alignment.Center
                ) {
                    // The tile shows the stored front photo once its URI is set and the
                    // placeholder icon until then.
                    if (uiState.cinFrontImageUri != null) {
                        // Coil loads the URI asynchronously, and Crop fills the 120 dp rounded
                        // tile, trimming whatever does not fit its shape.
                        Image(
                            painter = rememberAsyncImagePainter(uiState.cinFrontImageUri),
                            contentDescription = "CIN Recto",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        Icon(Icons.Default.AddAPhoto, contentDescription = null, tint = Color.Gray)
                    }
                }
            }

            // Verso
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("Verso", style = MaterialTheme.typography.labelLarge)
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.LightGray)
                        .clickable { onCaptureVerso() },
                    contentAlignment = Alignment.Center
                ) {
                    // The back tile mirrors the front one, reading cinBackImageUri, so each side's
                    // thumbnail updates on its own as photos are captured.
                    if (uiState.cinBackImageUri != null) {
                        Image(
                            painter = rememberAsyncImagePainter(uiState.cinBackImageUri),
                            contentDescription = "CIN Verso",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        Icon(Icons.Default.AddAPhoto, contentDescription = null, tint = Color.Gray)
                    }
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun RegistrationPreview() {
    MaterialTheme {
    }
}
