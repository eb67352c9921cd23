package com.example.inscriptiononline

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.example.inscriptiononline.ui.registration.RegistrationScreen
import com.example.inscriptiononline.ui.registration.RegistrationViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The older three-step form: its fields, the steps' rules and the camera permission. */
@Config(qualifiers = "h780dp")
class RegistrationScreenTest : AppTest() {
    @Test
    fun theStepsKeepTheNameAskForTheWholeResidencyAndAskForTheCamera() {
        launchApp().use { scenario ->
            scenario.onActivity { it.setContent { RegistrationScreen(RegistrationViewModel(), {}, {}) } }
            compose.onNodeWithText("Nom complet *").performTextInput("Jean-Luc N'Dri")
            compose.onNodeWithText("Jean-Luc N'Dri").assertExists()
            compose.onNodeWithText("Date de naissance (JJ/MM/AAAA) *").performTextInput("12/03/1985")
            compose.onNodeWithText("Numéro CIN *").performTextInput("101011234567")
            compose.onNodeWithText("Suivant").performClick()

            compose.onNodeWithText("Adresse *").performTextInput("Lot 1")
            compose.onNodeWithText("Suivant").assertIsNotEnabled()
            compose.onNodeWithText("Province *").performTextInput("Antananarivo")
            compose.onNodeWithText("District *").performTextInput("Antananarivo Renivohitra")
            compose.onNodeWithText("Commune *").performTextInput("Antananarivo I")
            compose.onNodeWithText("Suivant").assertIsEnabled().performClick()

            // The recto box, under its label: without the permission, it is asked for.
            compose.onNodeWithText("Recto").performTouchInput { click(bottomCenter + Offset(0f, 60.dp.toPx())) }
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
                shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            }
            compose.onNodeWithContentDescription("Capture").assertExists()
        }
    }
}
