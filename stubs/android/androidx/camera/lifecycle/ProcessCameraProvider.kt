// Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle). The camera is
// a device: while use cases are bound, the "lens" sees the image file named by the system property
// camera.image (read at bind time). The preview shows it, the analyzer receives frames of it on its
// executor (a new frame once the previous one is closed, at most 30 a second), and ImageCapture
// writes it. Frames stop when unbound, when the analyzer is cleared or when the lifecycle ends.
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.BitmapFactory
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.RejectedExecutionException

class ProcessCameraProvider private constructor() {
    private var bound: List<UseCase> = emptyList()
    private var frames: Thread? = null

    fun unbindAll() {
        bound.forEach { it.lens = null }
        bound = emptyList()
        frames?.interrupt()
        frames = null
    }

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase) {
        val lens = File(System.getProperty("camera.image") ?: "")
        bound = bound + useCases
        useCases.forEach { it.lens = lens }
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = unbindAll()
        })
        val picture = if (lens.isFile) BitmapFactory.decodeFile(lens.absolutePath) else null
        if (picture == null) return
        useCases.filterIsInstance<Preview>().forEach { it.surfaceProvider?.show(picture) }
        val analysis = useCases.filterIsInstance<ImageAnalysis>().firstOrNull() ?: return
        frames?.interrupt()
        frames = Thread {
            try {
                while (analysis.lens != null) {
                    val started = System.currentTimeMillis()
                    val (executor, analyzer) = analysis.analyzer ?: return@Thread
                    val closed = CountDownLatch(1)
                    executor.execute { analyzer.analyze(ImageProxy(picture) { closed.countDown() }) }
                    closed.await()
                    Thread.sleep((FRAME_MILLIS - (System.currentTimeMillis() - started)).coerceAtLeast(0))
                }
            } catch (_: InterruptedException) {
            } catch (_: RejectedExecutionException) {
                // The analyzer's executor was shut down while its analyzer was being cleared.
            }
        }.apply { isDaemon = true; start() }
    }

    companion object {
        private const val FRAME_MILLIS = 33L
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}
