// Stand-in for CameraX's PreviewView (androidx.camera:camera-view): shows what the stand-in
// camera's lens sees, filling the view as a real preview does.
package androidx.camera.view

import android.content.Context
import android.widget.ImageView
import androidx.camera.core.Preview

class PreviewView(context: Context) : ImageView(context) {
    init {
        scaleType = ScaleType.CENTER_CROP
    }

    val surfaceProvider = Preview.SurfaceProvider { frame -> post { setImageBitmap(frame) } }
}
