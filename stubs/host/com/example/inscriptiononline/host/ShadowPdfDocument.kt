// Stand-in for the phone's PDF renderer, for the start class and the tests: a Robolectric shadow of
// android.graphics.pdf.PdfDocument, whose native part Robolectric lacks. Each page's canvas draws on
// a real bitmap (at twice the page's resolution); writeTo writes a PDF that holds each finished
// page as an image, through Apache PDFBox.
package com.example.inscriptiononline.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Keeps each started page's bitmap until finishPage moves it, in order, into the list that
 * getPages and writeTo read.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, Bitmap>>()
    private val open = mutableMapOf<PdfDocument.Page, Bitmap>()

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        // Unlike PdfDocument, a new page may start while another is still open.
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth * SCALE, pageInfo.pageHeight * SCALE, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val canvas = Canvas(bitmap).apply { scale(SCALE.toFloat(), SCALE.toFloat()) }
        val page = PdfDocument.Page::class.java
            .getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }
            .newInstance(canvas, pageInfo)
        open[page] = bitmap
        return page
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages += page.info to (open.remove(page) ?: throw IllegalStateException("page not started here"))
    }

    @Implementation
    fun getPages(): List<PdfDocument.PageInfo> = pages.map { it.first }

    @Implementation
    fun writeTo(out: OutputStream) {
        PDDocument().use { doc ->
            for ((info, bitmap) in pages) {
                val page = PDPage(PDRectangle(info.pageWidth.toFloat(), info.pageHeight.toFloat()))
                doc.addPage(page)
                val pixels = IntArray(bitmap.width * bitmap.height)
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_RGB)
                image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
                PDPageContentStream(doc, page).use {
                    it.drawImage(LosslessFactory.createFromImage(doc, image), 0f, 0f,
                        info.pageWidth.toFloat(), info.pageHeight.toFloat())
                }
            }
            doc.save(out)
        }
    }

    @Implementation
    fun close() {
        // The real class rejects calls after close, but here the document is only emptied and can
        // be reused.
        pages.clear()
        open.clear()
    }

    companion object {
        const val SCALE = 2
    }
}
