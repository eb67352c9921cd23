package com.example.inscriptiononline

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.inscriptiononline.ui.modele.Electeur
import com.example.inscriptiononline.utils.ReceiptUtils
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
            val page = (resources.getXObject(resources.xObjectNames.single()) as PDImageXObject).image
            val text = Tesseract().apply { setDatapath("/usr/share/tesseract-ocr/5/tessdata") }.doOCR(page)
            for (row in listOf("Nom RAKOTO", "Handicap Oui", "101011234567", "Région Analamanga", "DOSSIER_PREINS_777")) {
                assertTrue("$row in:\n$text", text.contains(row))
            }
        }
    }
}
