/*
 * A Robolectric test that starts the real activity on a fixed 411x891dp xxhdpi screen. Native
 * graphics mode makes Compose draw real pixels, which can then be saved as an image.
 */
package com.example.inscriptiononline

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import com.example.inscriptiononline.host.AndroidKeyStoreStandIn
import com.example.inscriptiononline.host.ShadowPdfDocument
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: does the host's part (the phone's key store, WorkManager's start-up provider), launches
 * MainActivity, lets the splash import finish, saves what the screen shows to target/start-screen.png
 * and prints its texts. Run by name: mvn test -Dtest=AppStart (see the README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPdfDocument::class], qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        AndroidKeyStoreStandIn.install()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.inscriptiononline.androidx-startup")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(60_000) { texts().none { it.endsWith("%") } }
            // This lets the screen that follows the splash finish composing before it is drawn.
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // After layout, the decor view's size is the configured screen in pixels. A zero
                // width or height would make createBitmap throw.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val png = File("target/start-screen.png")
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screen saved to ${png.absolutePath}")
            }
            println("The screen shows:")
            texts().forEach { println("  $it") }
        }
    }

    /**
     * Unmerged nodes list each Text separately. A node's Text property is a list, so it is
     * flattened into one string per entry.
     */
    private fun texts(): List<String> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
}
