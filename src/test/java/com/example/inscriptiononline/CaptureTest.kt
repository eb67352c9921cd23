/*
 * Drives the card camera with pictures from CardPictures, naming the picture through the
 * camera.image system property before each camera is opened. The tests check the guidance shown
 * for each framing, that the shutter is enabled only once a side is ready, the size of the cropped
 * shot, that both thumbnails reach the form, and that a failed shot lets the user shoot again and
 * still delivers the card number.
 */
package com.example.inscriptiononline

import android.Manifest
import android.app.Application
import android.graphics.BitmapFactory
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.example.inscriptiononline.ui.components.DocumentCameraView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CaptureTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Relative to the run's working directory; created first because CardPictures writes straight
     * into it.
     */
    private val dir = File("target/card-pictures").apply { mkdirs() }

    @Before
    fun grantCamera() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

    @After
    fun clearSetting() { System.clearProperty("camera.image") }

    private fun openCamera(side: String, picture: File) {
        // Set before the click, because the camera reads this path once it is opened.
        System.setProperty("camera.image", picture.absolutePath)
        compose.onNodeWithContentDescription("Photo $side").performScrollTo().performClick()
    }

    @Test
    fun bothSidesAreDetectedCapturedCroppedAndShownInTheForm() {
        // The recto carries only the header and the number line.
        val recto = CardPictures.picture(File(dir, "recto.png"), listOf(CardPictures.header, CardPictures.number))
        val verso = CardPictures.picture(File(dir, "verso.png"), CardPictures.versoLines)
        launchApp().use {
            compose.onNodeWithText("ACCEDER AUX ÉLECTIONS").performClick()

            openCamera("Recto", recto)
            // Right after opening, before any frame has been judged ready, the shutter is
            // disabled.
            compose.onNodeWithContentDescription("Capture").assertIsNotEnabled()
            waitForText("Parfait ! Ne bougez plus")
            compose.onNodeWithText("En-tête : visible").assertExists()
            compose.onNodeWithText("Numéro : visible").assertExists()
            waitForText("RECTO prêt. Appuyez sur le bouton.")
            compose.onNodeWithContentDescription("Capture").assertIsEnabled().performClick()
            // The form's "CIN Recto" thumbnail appearing shows the shot was saved and handed back.
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("CIN Recto")).fetchSemanticsNodes().isNotEmpty() }

            // The photo is cropped to the frame with its margin: 85 % × 1.12 of the width, 1.58 wide for 1 high.
            val shot = app.cacheDir.listFiles { f -> f.name.startsWith("SCAN_") }!!.single()
            // inJustDecodeBounds makes decodeFile fill in only the dimensions without decoding any
            // pixels.
            val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(shot.path, it) }
            // 1280 × 0.85 = 1088, and 1088 × 1.12 = 1218.56, giving 1218 wide; 1218 / 1.58 ≈
            // 770.9, giving 771 high.
            assertEquals(1218, size.outWidth)
            assertEquals(771, size.outHeight)

            // Each side is opened with its own picture; the property is overwritten before the
            // second camera opens.
            openCamera("Verso", verso)
            waitForText("VERSO prêt")
            compose.onNodeWithText("Infos : visible").assertExists()
            compose.onNodeWithText("Signatures : visible").assertExists()
            waitForText("VERSO prêt. Appuyez sur le bouton.")
            compose.onNodeWithContentDescription("Capture").performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("CIN Verso")).fetchSemanticsNodes().isNotEmpty() }
            // The recto thumbnail must still be there after the verso is captured.
            compose.onNodeWithContentDescription("CIN Recto").assertExists()
        }
    }

    @Test
    fun aFailedShotGivesTheShutterBackAndTheNextShotHandsOnTheCardNumber() {
        val recto = CardPictures.picture(File(dir, "retry.png"), listOf(CardPictures.header, CardPictures.number))
        // Set before launch, since the camera view here is shown directly and not opened from the
        // form.
        System.setProperty("camera.image", recto.absolutePath)
        var number: String? = null
        launchApp().use { scenario ->
            scenario.onActivity { it.setContent { DocumentCameraView("recto", { _, data -> number = data }, {}) } }
            waitForText("RECTO prêt. Appuyez sur le bouton.")
            // The camera can't write its picture.
            recto.delete()
            compose.onNodeWithContentDescription("Capture").performClick()
            // The failure message is a toast, outside the Compose tree, so the looper is pumped
            // until ShadowToast reports it.
            idleUntil { ShadowToast.getTextOfLatestToast() == "Échec de la prise de photo. Réessayez." }

            // Rewrites the same file so the second shot succeeds.
            CardPictures.picture(recto, listOf(CardPictures.header, CardPictures.number))
            compose.onNodeWithContentDescription("Capture").assertIsEnabled().performClick()
            idleUntil { number != null }
            // The drawn number "101 011 234 567" comes back as twelve digits with no spaces.
            assertEquals("101011234567", number)
        }
    }

    @Test
    fun guidanceTellsHowToMoveTheCardAndTheShutterStaysDisabled() {
        // Header alone and number alone each get their own guidance text, and in both cases the
        // shutter stays disabled.
        val cases = listOf(
            listOf(CardPictures.header) to "Descendez la carte",
            listOf(CardPictures.number) to "Remontez la carte",
        )
        launchApp().use {
            compose.onNodeWithText("ACCEDER AUX ÉLECTIONS").performClick()
            for ((i, case) in cases.withIndex()) {
                openCamera("Recto", CardPictures.picture(File(dir, "case$i.png"), case.first))
                waitForText(case.second)
                compose.onNodeWithContentDescription("Capture").assertIsNotEnabled()
                // Fermer returns to the form, so the next case opens a fresh camera.
                compose.onNodeWithContentDescription("Fermer").performClick()
            }
            // No card text at all: after four seconds, the reminder.
            openCamera("Recto", CardPictures.picture(File(dir, "blank.png"), emptyList()))
            waitForText("Approchez la carte ou stabilisez le téléphone.\nPlus de lumière nécessaire ?")
            compose.onNodeWithContentDescription("Capture").assertIsNotEnabled()
            compose.onNodeWithContentDescription("Fermer").performClick()
            // A card too close: its header is cut at the top of the frame.
            openCamera("Recto", CardPictures.picture(File(dir, "close.png"), listOf(CardPictures.header, CardPictures.number), -0.135f))
            waitForText("Éloignez la carte")
            compose.onNodeWithText("En-tête : coupé").assertExists()
            compose.onNodeWithContentDescription("Capture").assertIsNotEnabled()
            compose.onNodeWithContentDescription("Fermer").performClick()
            // After the last close the form's title is showing again.
            compose.onNodeWithText("Pré-inscription").assertExists()
        }
    }
}
