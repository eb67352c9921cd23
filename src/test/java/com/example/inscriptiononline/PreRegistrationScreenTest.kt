/*
 * Walks the whole pre-registration screen as a user would: place pickers down to the fokontany,
 * typed fields, both card sides captured from CardPictures images, then the send, the receipt
 * viewer intent and the save to Downloads. A second test sends an empty form and checks that each
 * required field shows its message and that no request reaches the server. The helpers find
 * widgets by their visible labels and scroll to them first, so they depend on the app keeping
 * those labels.
 */
package com.example.inscriptiononline

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PreRegistrationScreenTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun choose(field: String, option: String) {
        // The form is longer than the screen, so the field is scrolled into view before its list
        // is opened and the option clicked.
        compose.onNodeWithText(field).performScrollTo().performClick()
        compose.onNodeWithText(option).performClick()
    }

    private fun type(field: String, text: String) = compose.onNodeWithText(field).performScrollTo().performTextInput(text)

    private fun capture(side: String, picture: File, ready: String) {
        // Set before opening the camera; the helper then waits for the ready text, shoots, and
        // waits for the form title again.
        System.setProperty("camera.image", picture.absolutePath)
        compose.onNodeWithContentDescription("Photo $side").performScrollTo().performClick()
        waitForText(ready)
        compose.onNodeWithContentDescription("Capture").performClick()
        waitForText("Pré-inscription", 10_000)
    }

    @Test
    fun aFilledFormWithBothPhotosIsSentAndItsReceiptOpensAndSaves() {
        // Granted before launch so the camera can open from the form.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        answers["ins_electemp"] = { json("""{"success":true,"message":"Pré-inscription enregistrée","idfelect":"777"}""") }
        answers["upl_cni"] = { json("""{"success":true}""") }
        val dir = File("target/card-pictures").apply { mkdirs() }
        launchApp().use {
            compose.onNodeWithText("ACCEDER AUX ÉLECTIONS").performClick()
            choose("Région", "Analamanga")
            choose("District", "Antananarivo Renivohitra")
            choose("Commune", "Antananarivo I")
            choose("Fokontany", "Ambondrona")
            type("Nom *", "Rakoto")
            type("Prénom", "Jean")
            compose.onNodeWithText("Masculin").performScrollTo().performClick()
            type("Date de naissance (JJ/MM/AAAA) *", "12/03/1985")
            type("Lieu de naissance *", "Antananarivo")
            type("N° CIN (12 chiffres) *", "101011234567")
            type("Lieu de délivrance *", "Antananarivo")
            capture("Recto", CardPictures.picture(File(dir, "recto.png"), listOf(CardPictures.header, CardPictures.number)), "RECTO prêt. Appuyez sur le bouton.")
            capture("Verso", CardPictures.picture(File(dir, "verso.png"), CardPictures.versoLines), "VERSO prêt. Appuyez sur le bouton.")
            // Cleared so no later camera reads the verso picture.
            System.clearProperty("camera.image")
            compose.onNodeWithText("Envoyer la pré-inscription").performScrollTo().performClick()

            waitForText("Pré-inscription envoyée")
            compose.onNodeWithText("N° de dossier : 777").assertExists()
            // Discards the ping so the next request taken is the record.
            server.takeRequest()
            // The fokontany's BV code is longer than 12 digits, so its fokontany code stands for it.
            assertEquals("11010102", JSONObject(server.takeRequest().body.readUtf8()).getString("CODE_BV"))

            compose.onNodeWithText("Ouvrir le récépissé").performClick()
            // peekNextStartedActivity does not consume the intent, so the following line still
            // gets it.
            compose.waitUntil(20_000) { shadowOf(app).peekNextStartedActivity() != null }
            val viewer = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, viewer.action)
            assertEquals("application/pdf", viewer.type)
            // The FileProvider URI names the PDF by the dossier number from the server's answer.
            assertEquals("content://com.example.inscriptiononline.fileprovider/receipts/recepisse_777.pdf", viewer.data.toString())
            assertTrue(viewer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            // The receipt is written to cacheDir and must not be empty.
            assertTrue(File(app.cacheDir, "recepisse_777.pdf").length() > 0)

            compose.onNodeWithText("Enregistrer dans Téléchargements").performClick()
            // The saved file's name is built from the upper-cased name and the CIN.
            waitForText("Enregistré : Récepissé_RAKOTO_101011234567.pdf")
            compose.onNodeWithText("Terminer").performClick()
            // After Terminer the typed name is gone, so the form has been reset.
            compose.onNodeWithText("Rakoto").assertDoesNotExist()
        }
    }

    @Test
    fun submittingAnEmptyFormShowsEachFieldsMessage() {
        launchApp().use {
            compose.onNodeWithText("ACCEDER AUX ÉLECTIONS").performClick()
            compose.onNodeWithText("Envoyer la pré-inscription").performScrollTo().performClick()
            // OK closes the dialog so the field messages can be checked.
            compose.onNodeWithText("OK").performClick()
            for (message in listOf("Bureau de Vote obligatoire", "Le nom est obligatoire", "Veuillez sélectionner le sexe",
                "La date de naissance est obligatoire", "Le numéro CIN est obligatoire", "Photo Recto CIN manquante")) {
                compose.onNodeWithText(message).assertExists()
            }
            // Not even the ping is sent when validation fails.
            assertEquals(0, server.requestCount)
        }
    }
}
