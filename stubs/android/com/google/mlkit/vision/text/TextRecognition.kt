// Stand-in for ML Kit's on-device text recognition (com.google.mlkit:text-recognition), which
// cannot run on the JVM. It does the real work by handing on to Tesseract (Tess4J over the
// system's tesseract; data from the system property tessdata, else TESSDATA_PREFIX, else Debian's
// folder): one text block per printed line, off the main thread, delivered through a Play services
// Task whose listeners run on the main thread.
package com.google.mlkit.vision.text

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.awt.image.BufferedImage
import java.util.concurrent.Executors
import net.sourceforge.tess4j.ITessAPI
import net.sourceforge.tess4j.Tesseract

class Text(val textBlocks: List<TextBlock>) {
    class TextBlock(val text: String, val boundingBox: Rect?)
}

class TextRecognizer internal constructor() {
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "text-recognition").apply { isDaemon = true } }
    private val tesseract by lazy {
        Tesseract().apply {
            setDatapath(System.getProperty("tessdata") ?: System.getenv("TESSDATA_PREFIX") ?: "/usr/share/tesseract-ocr/5/tessdata")
            setLanguage("eng")
        }
    }

    fun process(image: InputImage): Task<Text> {
        val result = TaskCompletionSource<Text>()
        val pixels = IntArray(image.width * image.height)
        image.bitmap.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
        if (worker.isShutdown) return result.apply { setException(IllegalStateException("The recognizer is closed")) }.task
        worker.execute {
            try {
                val frame = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB)
                frame.setRGB(0, 0, image.width, image.height, pixels, 0, image.width)
                val lines = tesseract.getWords(frame, ITessAPI.TessPageIteratorLevel.RIL_TEXTLINE)
                    .filter { it.text.isNotBlank() }
                    .map { line ->
                        val box = line.boundingBox
                        Text.TextBlock(line.text.trim(), Rect(box.x, box.y, box.x + box.width, box.y + box.height))
                    }
                result.setResult(Text(lines))
            } catch (e: Throwable) {
                result.setException(e as? Exception ?: RuntimeException(e))
            }
        }
        return result.task
    }

    fun close() = worker.shutdown()
}

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions) = TextRecognizer()
}
