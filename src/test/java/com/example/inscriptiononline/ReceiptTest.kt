/*
 * Builds a receipt PDF for one voter with ReceiptUtils.generateReceiptPdf and reads it back with
 * PDFBox, Tesseract and ZXing. The page is expected to hold a single image, so its rows are
 * checked by OCR and its QR code is decoded from the same pixels. Last, one pixel below the code's
 * bottom-left finder pattern must be light.
 */
package com.example.inscriptiononline

import android.app.Application
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.example.inscriptiononline.ui.modele.Electeur
import com.example.inscriptiononline.utils.ReceiptUtils
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.detector.FinderPattern
import net.sourceforge.tess4j.Tesseract
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ReceiptTest : AppTest() {
    @Test
    fun theReceiptPdfHoldsTheVotersRows() {
        val electeur = Electeur().apply {
            // Handicap "3" is expected to show as "Handicap Oui" on the receipt.
            nom = "RAKOTO"; prenom = "JEAN"; sexe = "Masculin"; handicap = "3"; dateNaiss = "12/03/1985"
            cinElect = "101011234567"; num_dossier = "777"; dateinscription = "16/12/2026 10:00:00"
        }
        val file = ReceiptUtils.generateReceiptPdf(
            ApplicationProvider.getApplicationContext<Application>(), electeur, "Analamanga", "Antananarivo Renivohitra",
            "Antananarivo I", "Analakely"
        )!!
        PDDocument.load(file).use { pdf ->
            assertEquals(1, pdf.numberOfPages)
            val resources = pdf.getPage(0).resources
            // single() fails unless the page has exactly one XObject, and it must be an image.
            val page = (resources.getXObject(resources.xObjectNames.single()) as PDImageXObject).image
            // Needs Tesseract's data installed at this path on the host.
            val text = Tesseract().apply { setDatapath("/usr/share/tesseract-ocr/5/tessdata") }.doOCR(page)
            for (row in listOf("Nom RAKOTO", "Handicap Oui", "101011234567", "Région Analamanga", "DOSSIER_PREINS_777")) {
                assertTrue("$row in:\n$text", text.contains(row))
            }

            // The QR code scans, and the footer band leaves its quiet zone (4 modules) clear below it.
            val pixels = page.getRGB(0, 0, page.width, page.height, null, 0, page.width)
            // RGBLuminanceSource takes the ARGB pixels read from the page image just above.
            val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(page.width, page.height, pixels))))
            assertTrue(qr.text.startsWith("N°DOSSIER_PREINS_777\nElecteur: RAKOTO JEAN"))
            // ZXing lists the bottom-left finder pattern first for a QR code.
            val bottomLeft = qr.resultPoints[0] as FinderPattern
            // The finder pattern's centre is 3.5 modules above the code's edge.
            val belowCode = bottomLeft.y + 7 * bottomLeft.estimatedModuleSize
            // A red value over 200 means a light pixel, so a dark footer band at that spot fails
            // the test.
            assertTrue(Color.red(page.getRGB(bottomLeft.x.toInt(), belowCode.toInt())) > 200)
        }
    }
}
