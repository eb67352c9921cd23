/*
 * Builds a one-page PDF receipt for an Electeur and saves it either to the shared Downloads
 * collection or to the app's cache. Both public save methods call generatePdfDocument, which
 * paints a header, a column of label and value rows, a QR code and a footer showing the
 * registration date. The QR code carries the dossier number, the name and the location fields. It
 * comes from generateQRCode, and addLogoToQRCode stamps a logo in its centre when the logo
 * resource decodes. The returned PdfDocument holds a finished page that the caller must write out
 * and then close.
 */
package com.example.inscriptiononline.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.example.inscriptiononline.R
import com.example.inscriptiononline.ui.modele.Electeur
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ReceiptUtils {

    /**
     * Returns null instead of throwing when encoding fails, for example when the content is too
     * long for a QR symbol. The bitmap takes its dimensions from the encoded matrix rather than
     * directly from size.
     */
    fun generateQRCode(content: String, size: Int = 512): Bitmap? {
        return try {
            val hints = mutableMapOf<EncodeHintType, Any>().apply {
                // Level H lets about 30% of the modules be lost and still decode, which leaves
                // room for the logo that addLogoToQRCode paints over the centre.
                put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H)
                put(EncodeHintType.CHARACTER_SET, "UTF-8")
                put(EncodeHintType.MARGIN, 1)
            }

            val bitMatrix = MultiFormatWriter().encode(
                content, BarcodeFormat.QR_CODE, size, size, hints
            )

            val width = bitMatrix.width
            val height = bitMatrix.height
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            // Sets one pixel per module cell, with x as the column and y as the row, so a 180 by
            // 180 code costs 32,400 setPixel calls.
            for (x in 0 until width) {
                for (y in 0 until height) {
                    bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
            bitmap
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Scales the logo to 22% of the QR width while keeping its aspect ratio, then centres it. For
     * a 180-wide code and a 400x200 logo, scaleFactor is 0.099, giving a 39x19 logo at left 70 and
     * top 80.
     */
    private fun addLogoToQRCode(qrBitmap: Bitmap, logoBitmap: Bitmap): Bitmap {
        val qrWidth = qrBitmap.width
        val qrHeight = qrBitmap.height
        val logoWidth = logoBitmap.width
        val logoHeight = logoBitmap.height

        // Falls back to ARGB_8888 when the source bitmap reports no public config.
        val config = qrBitmap.config ?: Bitmap.Config.ARGB_8888
        val combined = Bitmap.createBitmap(qrWidth, qrHeight, config)
        val canvas = Canvas(combined)

        // The code is drawn first so that the white backing and the logo land on top of it.
        canvas.drawBitmap(qrBitmap, 0f, 0f, null)

        val logoSizeRatio = 0.22f
        val scaleFactor = (qrWidth * logoSizeRatio) / logoWidth
        val scaledLogoWidth = (logoWidth * scaleFactor).toInt()
        val scaledLogoHeight = (logoHeight * scaleFactor).toInt()

        val left = (qrWidth - scaledLogoWidth) / 2
        val top = (qrHeight - scaledLogoHeight) / 2

        val logoBorderPaint = Paint().apply {
            color = Color.WHITE
        }
        // The white rectangle reaches 2 pixels beyond the logo on every side, so dark modules
        // never touch the logo's edge.
        canvas.drawRect(
            (left - 2).toFloat(),
            (top - 2).toFloat(),
            (left + scaledLogoWidth + 2).toFloat(),
            (top + scaledLogoHeight + 2).toFloat(),
            logoBorderPaint
        )

        val scaledLogo = Bitmap.createScaledBitmap(logoBitmap, scaledLogoWidth, scaledLogoHeight, true)
        canvas.drawBitmap(scaledLogo, left.toFloat(), top.toFloat(), null)

        return combined
    }

    /**
     * Returns only the file name on success and null on any failure. Below API 29 it writes
     * directly into the public Downloads folder; from API 29 it creates a MediaStore Downloads
     * entry and writes through its URI.
     */
    fun savePdfToDownloads(
        context: Context,
        electeur: Electeur,
        region: String? = null,
        district: String? = null,
        commune: String? = null,
        fokontany: String? = null
    ): String? {
        // A nom of "Le Roux" with cinElect "42" gives "Récepissé_Le_Roux_42.pdf". A null field
        // appears in the name as the text null.
        val fileName = "Récepissé_${electeur.nom}_${electeur.cinElect}".replace(" ", "_") + ".pdf"
        return try {
            val pdfDocument = generatePdfDocument(context, electeur, region, district, commune, fokontany)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val file = File(downloadsDir, fileName)
                // use closes the stream even when writeTo throws.
                FileOutputStream(file).use { pdfDocument.writeTo(it) }
                pdfDocument.close()
                fileName
            } else {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                // `insert` may return null, and the method then closes the document and returns null
                // without writing anything.
                val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                if (uri != null) {
                    // If openOutputStream returns null, the use block is skipped and the name is
                    // still returned.
                    context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                        pdfDocument.writeTo(outputStream)
                    }
                    pdfDocument.close()
                    fileName
                } else {
                    pdfDocument.close()
                    null
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Writes to the cache as recepisse_<num_dossier>.pdf, so saving the same dossier again
     * overwrites the earlier file. generatePdfDocument runs outside the try, so its exceptions
     * reach the caller.
     */
    fun generateReceiptPdf(
        context: Context,
        electeur: Electeur,
        region: String? = null,
        district: String? = null,
        commune: String? = null,
        fokontany: String? = null
    ): File? {
        val pdfDocument = generatePdfDocument(context, electeur, region, district, commune, fokontany)
        val file = File(context.cacheDir, "recepisse_${electeur.num_dossier}.pdf")
        return try {
            FileOutputStream(file).use { pdfDocument.writeTo(it) }
            pdfDocument.close()
            file
        } catch (e: Exception) {
            pdfDocument.close()
            null
        }
    }

    private fun generatePdfDocument(
        context: Context,
        electeur: Electeur,
        region: String?,
        district: String?,
        commune: String?,
        fokontany: String?
    ): PdfDocument {
        val pdfDocument = PdfDocument()
        val pageWidth = 595
        val pageHeight = 842
        // 595 by 842 points is A4 at 72 points per inch. Later drawing covers earlier drawing, so
        // the order of the steps below sets what stays visible.
        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        val page = pdfDocument.startPage(pageInfo)
        val canvas: Canvas = page.canvas
        val paint = Paint()

        val greenCeni = Color.parseColor("#006400")
        val lightGreenBg = Color.parseColor("#E8F5E9")
        val lightText = Color.parseColor("#8BC34A")

        // The background is filled first; the header band, rows, QR code and footer all paint over
        // it.
        canvas.drawColor(lightGreenBg)

        paint.color = greenCeni
        canvas.drawRect(0f, 0f, pageWidth.toFloat(), 180f, paint)

        try {
            val logoBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.cenilogo)
            if (logoBitmap != null) {
                val cenilogoWidth = 220
                // Keeps the logo's aspect ratio at a fixed width of 220, using integer division. A
                // 440x200 source becomes 220x100.
                val cenilogoHeight = (logoBitmap.height * cenilogoWidth) / logoBitmap.width
                val scaledLogo = Bitmap.createScaledBitmap(logoBitmap, cenilogoWidth, cenilogoHeight, true)
                val logoX = (pageWidth - cenilogoWidth) / 2f
                val logoY = 20f
                canvas.drawBitmap(scaledLogo, logoX, logoY, paint)
            }
        } catch (_: Exception) {}

        paint.color = lightText
        paint.textSize = 10f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("RÉCÉPISSÉ DE PREINSCRIPTION SUR LA LISTE ELECTORALE", pageWidth.toFloat() / 2, 120f, paint)

        paint.color = Color.parseColor("#004d00")
        // The darker bar spans y 135 to 165, and the dossier text sits on its baseline at 155.
        canvas.drawRect(40f, 135f, pageWidth - 40f, 165f, paint)
        paint.color = Color.WHITE
        paint.textSize = 11f
        val dossierId = electeur.num_dossier ?: "---"
        canvas.drawText("N° DOSSIER_PREINS_$dossierId", pageWidth.toFloat() / 2, 155f, paint)

        paint.color = Color.BLACK
        paint.isFakeBoldText = false
        // Rows start at baseline 210 and step down 30 each. With none of the four location rows,
        // the 13 rows end at baseline 570 with their separator at 578, just above the QR top at
        // 580.
        var y = 210f
        val labelX = 50f
        val valueXRight = pageWidth - 50f
        val rowHeight = 30f

        // Draws a label on the left, its value right-aligned, and a separator line, then moves down one row
        fun drawRow(label: String, value: String?) {
            // Every row resets alignment, color, size and boldness because the paint is shared,
            // and the previous row left it gray for its separator.
            paint.textAlign = Paint.Align.LEFT
            paint.color = Color.BLACK
            paint.textSize = 9f
            paint.isFakeBoldText = true
            canvas.drawText(label, labelX, y, paint)

            paint.textAlign = Paint.Align.RIGHT
            paint.textSize = 9f
            paint.isFakeBoldText = false
            // A null or blank value is shown as a dash.
            canvas.drawText(if (value.isNullOrBlank()) "-" else value, valueXRight, y, paint)

            paint.color = Color.LTGRAY
            paint.strokeWidth = 0.5f
            canvas.drawLine(labelX, y + 8f, valueXRight, y + 8f, paint)
            y += rowHeight
        }

        drawRow("Nom", electeur.nom)
        drawRow("Prénoms", electeur.prenom)
        drawRow("Genre", electeur.sexe)
        // Codes "1" to "4" are the four handicaps; "0" or a blank code means none.
        drawRow("Handicap", if (electeur.handicap.isNullOrBlank() || electeur.handicap == "0") "Non" else "Oui")
        // A non-blank nevers takes precedence over dateNaiss and is shown as "Vers <nevers>".
        drawRow("Date de naissance", if (!electeur.nevers.isNullOrBlank()) "Vers ${electeur.nevers}" else electeur.dateNaiss)
        drawRow("Lieu de naissance", electeur.lieuNaiss)
        drawRow("N° CIN", electeur.cinElect)
        drawRow("Délivré le", electeur.dateDeliv)
        drawRow("Lieu de délivrance", electeur.lieuDeliv)
        // These rows appear only for non-null arguments. An empty string still draws a row, shown
        // as a dash.
        if (region != null) drawRow("Région", region)
        if (district != null) drawRow("District", district)
        if (commune != null) drawRow("Commune", commune)
        if (fokontany != null) drawRow("Fokontany", fokontany)
        drawRow("Adresse", electeur.adresse)
        drawRow("Hameau", electeur.hameau)
        drawRow("Téléphone", electeur.tel)
        drawRow("Email", electeur.email)

        val qrSize = 180
        // trimIndent strips the shared indentation, so each QR line starts at its label. Null
        // fields become empty text after the label.
        val qrContent = """
            N°DOSSIER_PREINS_$dossierId
            Electeur: ${electeur.nom ?: ""} ${electeur.prenom ?: ""}
            Région: ${region ?: ""}
            District: ${district ?: ""}
            Commune: ${commune ?: ""}
            Fokontany: ${fokontany ?: ""}
        """.trimIndent()

        // If QR generation returns null, the page is finished without a code.
        val qrBitmap = generateQRCode(qrContent, qrSize)
        qrBitmap?.let {
            // The code ends where the footer band starts (842 - 82 - 180 = 580), so the band drawn
            // next leaves its margin whole.
            val qrYPosition = pageHeight - 82f - qrSize
            // Any failure while decoding the logo or stamping it falls back to the plain code.
            val finalQr = try {
                val logoBit = BitmapFactory.decodeResource(context.resources, R.drawable.cenimada2)
                if (logoBit != null) {
                    addLogoToQRCode(qrBitmap, logoBit)
                } else {
                    qrBitmap
                }
            } catch (_: Exception) {
                qrBitmap
            }
            // Centred horizontally at x = (595 - 180) / 2 = 207.5.
            canvas.drawBitmap(finalQr, (pageWidth - qrSize) / 2f, qrYPosition, paint)
        }

        paint.color = greenCeni
        // The footer band covers the bottom 82 points, from y 760 to 842, and holds four centred
        // text lines.
        canvas.drawRect(0f, pageHeight - 82f, pageWidth.toFloat(), pageHeight.toFloat(), paint)
        paint.color = lightText
        paint.textSize = 9f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("DATE D'INSCRIPTION", pageWidth.toFloat() / 2, pageHeight - 57f, paint)
        paint.color = Color.WHITE
        paint.textSize = 14f
        paint.isFakeBoldText = true
        // A stored dateinscription is printed as is. Otherwise the current time is formatted in
        // the device locale, so every regeneration shows a new time.
        val inscriptionDate = electeur.dateinscription ?: SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date())
        canvas.drawText(inscriptionDate, pageWidth.toFloat() / 2, pageHeight - 37f, paint)
        paint.textSize = 7f
        paint.isFakeBoldText = false
        canvas.drawText("Ce récépissé est à conserver jusqu'à validation définitive.", pageWidth.toFloat() / 2, pageHeight - 17f, paint)
        canvas.drawText("www.ceni-madagascar.mg", pageWidth.toFloat() / 2, pageHeight - 7f, paint)

        // The page must be finished before the caller calls writeTo. The caller also owns the
        // close.
        pdfDocument.finishPage(page)
        return pdfDocument
    }
}
