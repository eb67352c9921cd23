package com.example.inscriptiononline

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import java.io.File

/**
 * Pictures of ID cards as the camera would see them: a card on a dark table, filling the frame that
 * DocumentCameraView draws (85 % of the width, 1.58 wide for 1 high, centred) on a 320 × 470 screen.
 * [lines] are (text, left and baseline as fractions of the card, size as a fraction of its height).
 */
object CardPictures {
    const val WIDTH = 1280
    const val HEIGHT = 1880

    fun picture(file: File, lines: List<Line>, cardTopShift: Float = 0f): File {
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(60, 60, 60))
        val cardWidth = WIDTH * 0.85f
        val cardHeight = cardWidth / 1.58f
        val left = (WIDTH - cardWidth) / 2
        val top = (HEIGHT - cardHeight) / 2 + cardTopShift * cardHeight
        canvas.drawRect(left, top, left + cardWidth, top + cardHeight, Paint().apply { color = Color.rgb(235, 245, 235) })
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; typeface = Typeface.DEFAULT_BOLD }
        for (line in lines) {
            paint.textSize = line.size * cardHeight
            canvas.drawText(line.text, left + line.x * cardWidth, top + line.baseline * cardHeight, paint)
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    class Line(val text: String, val x: Float, val baseline: Float, val size: Float = 0.06f)

    val header = Line("REPOBLIKAN'I MADAGASIKARA", 0.12f, 0.12f)
    val number = Line("101 011 234 567", 0.25f, 0.92f, 0.08f)
    val versoLines = listOf(
        Line("RAY: RAKOTOBE", 0.05f, 0.14f),
        Line("RENY: RASOA", 0.05f, 0.28f),
        Line("FONENANA: ANALAKELY", 0.05f, 0.42f),
        Line("NATAO TETO ANTANANARIVO", 0.05f, 0.88f)
    )
}
