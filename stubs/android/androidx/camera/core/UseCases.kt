// Stand-in for CameraX's core use cases (androidx.camera:camera-core): a camera is a device, so
// what the "lens" sees is an image file named by the system property camera.image, read when the
// camera is bound (see ProcessCameraProvider). Only the members DocumentCameraView calls.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor

/** A use case bound to the camera; lens is the picture the camera sees while bound. */
abstract class UseCase {
    @Volatile
    internal var lens: File? = null
}

class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

class Preview private constructor() : UseCase() {
    fun interface SurfaceProvider {
        /** Shows a frame of what the lens sees. */
        fun show(frame: Bitmap)
    }

    internal var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        fun build() = Preview()
    }
}

class ImageCaptureException(message: String) : Exception(message)

class ImageCapture private constructor() : UseCase() {
    var flashMode: Int = FLASH_MODE_OFF

    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /** Writes what the lens sees to the output file as a JPEG, then calls back on the executor. */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        Thread {
            val picture = lens?.takeIf { it.isFile }?.let { BitmapFactory.decodeFile(it.absolutePath) }
            if (picture == null) {
                executor.execute { callback.onError(ImageCaptureException("No picture from the camera: $lens")) }
            } else {
                FileOutputStream(options.file).use { picture.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                executor.execute { callback.onImageSaved(OutputFileResults()) }
            }
        }.start()
    }

    class Builder {
        fun setCaptureMode(mode: Int) = this
        fun build() = ImageCapture()
    }

    companion object {
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
    }
}

class ImageInfo(val rotationDegrees: Int)

/** One frame handed to an analyzer; the next frame comes once this one is closed. */
class ImageProxy internal constructor(private val frame: Bitmap, private val onClose: () -> Unit) {
    val imageInfo = ImageInfo(0)

    fun toBitmap(): Bitmap = frame.copy(Bitmap.Config.ARGB_8888, false)

    fun close() = onClose()
}

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    @Volatile
    internal var analyzer: Pair<Executor, Analyzer>? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.analyzer = executor to analyzer
    }

    /** No frame is handed on after this. */
    fun clearAnalyzer() {
        analyzer = null
    }

    class Builder {
        fun setBackpressureStrategy(strategy: Int) = this
        fun build() = ImageAnalysis()
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}
