/*
 * Shows a full-screen back-camera preview with a card-shaped frame, and guides the user to fit the
 * recto or verso of a CIN card inside it before a photo can be taken. CameraX sends each analysis
 * frame to an analyzer. The analyzer rotates the frame, crops it to the frame area with
 * cropBitmapToFrame and runs ML Kit text recognition on it. The result updates Compose state for
 * the zone badges, arrows, guidance text and a confirmation counter. The shutter is enabled only
 * once that counter reaches three; takePhoto then saves a JPEG, crops it in place with cropImage
 * and passes its Uri and any detected digits to onImageCaptured.
 */
package com.example.inscriptiononline.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.delay

/**
 * Width of the on-screen frame as a fraction of the canvas width. The overlay and both crops use
 * it, so the cropped image matches what the user framed.
 */
private const val FRAME_WIDTH_RATIO = 0.85f
/**
 * Frame width divided by height. On a 1080 px wide canvas the frame is 918 px wide and 918 / 1.58
 * ≈ 581 px tall.
 */
private const val FRAME_ASPECT_RATIO = 1.58f

/**
 * A documentType of "recto" selects the recto rules and layout; any other value is treated as
 * verso. onImageCaptured receives the saved file's Uri and the digit run found on the recto, or
 * null when none was found. onClose is wired only to the close button.
 */
@Composable
fun DocumentCameraView(
    documentType: String, 
    onImageCaptured: (Uri, String?) -> Unit,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Created once and bound together with the preview and analysis use cases; takePhoto and the
    // flash toggle use this same instance.
    val imageCapture = remember { ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build() }
    // Kept across recompositions so that AndroidView and the camera's surface provider both refer
    // to one view.
    val previewView = remember { PreviewView(context) }
    
    // Becomes true when detectionConfirmationCount reaches 3. It turns the frame, texts and
    // shutter green, enables the shutter and stops the inactivity timer.
    var isCinDetected by remember { mutableStateOf(false) }

    // Per-frame result: text was found in the top zone and does not touch the image edge. It
    // drives the colour of the header guide band.
    var isHeaderDetected by remember { mutableStateOf(false) }

    // Per-frame result for the bottom zone: the number on the recto, or any keyword block low in
    // the image on the verso.
    var isCinNumberDetected by remember { mutableStateOf(false) }

    // Last 10 to 12 digit run found in the lower part of a recto frame. Later frames without a
    // match do not clear it, and the verso path never writes it, so an empty value reaches
    // onImageCaptured as null.
    var detectedData by remember { mutableStateOf("") }

    // Set by the shutter and cleared only by a capture error. While it is true the spinner
    // replaces the shutter and the inactivity timer is cancelled.
    var isProcessing by remember { mutableStateOf(false) }



    // Badge text for the top zone. StatusBadge colours only "Visible" and "Coupé" specially, so
    // values such as "Hors cadre" or "Verso" show grey.
    var headerStatusByZone by remember { mutableStateOf("Hors cadre") }

    // Badge text for the bottom zone, with the same colour rules.
    var cinStatusByZone by remember { mutableStateOf("Hors cadre") }

    // Short instruction shown in the top bar, rewritten on every frame that ML Kit recognizes
    // successfully.
    var guidanceAction by remember { mutableStateOf("Positionnez la carte") }

    var arrowDirection by remember { mutableIntStateOf(0) } // 0: None, 1: Up, 2: Down, 3: Too Close

    // Longer help text under the frame. It is set at start and later replaced by the inactivity
    // warning or the ready message.
    var guidanceMessage by remember { mutableStateOf("") }

    // Updated only on frames where the card is fully found; the timer compares the current time
    // against it to decide when to warn.
    var lastDetectionTime by remember { mutableLongStateOf(System.currentTimeMillis()) }

    // Overlay size in pixels, written by onGloballyPositioned. While it is zero the analyzer skips
    // cropping and cropImage leaves the photo unchanged.
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }

    
    // État pour le flash : 1 (On), 2 (Off)

    var flashMode by remember { mutableIntStateOf(ImageCapture.FLASH_MODE_OFF) }

    
    // Mise à jour du message de guide initial selon le type de document

    LaunchedEffect(documentType) {

        val typeMsg = if (documentType == "recto") "Cadrez le RECTO de votre CIN dans le rectangle." else "Cadrez le VERSO de votre CIN pour extraire le numéro de série."

        // Runs again whenever documentType changes, resetting the help text even if a warning was
        // showing.
        guidanceMessage = "$typeMsg\nPlacez-vous dans un endroit bien éclairé sans reflets."

    }



    // Timer pour détecter l'absence de détection prolongée (4 secondes)

    LaunchedEffect(isCinDetected, isProcessing) {

        // The effect restarts whenever either key changes. Once the card is confirmed or a capture
        // starts, the loop is cancelled, and it starts fresh when confirmation is lost again.
        if (isCinDetected || isProcessing) return@LaunchedEffect

        

        // The loop ends only when the effect is cancelled, either by a key change or by leaving
        // composition.
        while(true) {

            // lastDetectionTime is read through its state delegate, so each pass sees the latest
            // value written by the analyzer.
            delay(4000)

            // Si on n'a pas reçu de validation récemment

            if (System.currentTimeMillis() - lastDetectionTime > 4000) {

                // The warning stays until the ready message or the documentType effect replaces
                // it.
                guidanceMessage = "Approchez la carte ou stabilisez le téléphone.\nPlus de lumière nécessaire ?"

            }

        }

    }

    // Smooths per-frame results: a full detection adds 2 (capped at 10) and any other frame
    // subtracts 1 (floored at 0). Two good frames in a row reach the threshold of 3, and a full
    // counter survives seven bad frames before dropping to 2.
    var detectionConfirmationCount by remember { mutableIntStateOf(0) }



    // Animates between white and green when isCinDetected flips; it is used for the frame outline
    // and the corner brackets.
    val frameColor by animateColorAsState(
        targetValue = if (isCinDetected) Color.Green else Color.White,
        label = "frameColor"
    )

    // Latin-script text recognizer, closed in onDispose.
    val textRecognizer = remember { TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS) }
    // A single thread runs the analyzer, so frames are handled one at a time; it is shut down in
    // onDispose.
    val executor = remember { Executors.newSingleThreadExecutor() }

    // KEEP_ONLY_LATEST drops older frames, and CameraX delivers no new frame until the current
    // ImageProxy is closed. Because the proxy is closed only when OCR finishes, analysis runs at
    // the recognizer's pace.
    val imageAnalyzer = remember {
        ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
            .also { analysis ->
                analysis.setAnalyzer(executor) { imageProxy ->
                    var shouldCloseImmediately = true
                    // Declared outside the try block so the catch block can recycle whichever
                    // bitmaps were already created.
                    var rotatedBitmap: Bitmap? = null
                    var croppedBitmap: Bitmap? = null
                    try {
                        // Rotation needed to turn the camera buffer upright for the current
                        // display orientation.
                        val rotationDegrees = imageProxy.imageInfo.rotationDegrees
                        val bitmap = imageProxy.toBitmap()

                        val matrix = Matrix()
                        matrix.postRotate(rotationDegrees.toFloat())
                        // Rotating before cropping lets the crop use the same portrait geometry as
                        // the on-screen frame; passing true applies filtering when resampling.
                        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                        // createBitmap can return the source itself when no transform is needed,
                        // so the source is recycled only when a new bitmap was made.
                        if (rotatedBitmap != bitmap) bitmap.recycle()

                        // Without a measured canvas, the whole rotated frame is sent to the
                        // recognizer.
                        croppedBitmap = if (canvasSize.width > 0 && canvasSize.height > 0) {
                            cropBitmapToFrame(rotatedBitmap, canvasSize, FRAME_WIDTH_RATIO, FRAME_ASPECT_RATIO)
                        } else rotatedBitmap

                        // Held in a val so the completion listener can compare it with
                        // rotatedBitmap and recycle it later.
                        val finalFrameBitmap = croppedBitmap
                        // Rotation is 0 because the bitmap is already upright.
                        val inputImage = InputImage.fromBitmap(finalFrameBitmap, 0)
                        // L'image sera fermée par le listener de fin du traitement OCR
                        shouldCloseImmediately = false

                        // Task listeners added without an executor run on the main thread, so the
                        // Compose state below is written there.
                        textRecognizer.process(inputImage)
                            .addOnSuccessListener { visionText ->
                                val imgHeight = inputImage.height.toFloat()
                                // Zone limits in the cropped image: a block whose top lies in the
                                // upper 40% counts as top text, and one whose bottom reaches past
                                // 60% counts as bottom text. With a 178 px tall crop these limits
                                // are 71.2 px and 106.8 px.
                                val headerZoneY = imgHeight * 0.40f
                                val footerZoneY = imgHeight * 0.60f
                                val edgeMarginPx = imgHeight * 0.005f

                                fun isTouchingEdge(box: Rect?): Boolean {
                                    if (box == null) return false
                                    return box.top <= edgeMarginPx || box.bottom >= imgHeight - edgeMarginPx
                                }

                                val isFoundInThisFrame: Boolean
                                // Any value other than "recto" takes the verso branch below.
                                if (documentType == "recto") {
                                    // A block is a header hit if, after upper-casing, it contains
                                    // any of these words as a substring, or a whole word made only
                                    // of Roman-numeral letters.
                                    val headerKeywords = listOf("MADAGASIKARA", "REPOBLIKA", "PANONDROM", "PIRENENA", "KARA", "TANINDRAZANA", "FAHAFAHANA", "FANDROSOANA", "DUPLICATA", "PERTE", "ANARANA", "FANAMPIN")
                                    var headerFound = false; var cinFound = false
                                    var headerReachedEdge = false; var cinReachedEdge = false

                                    // Flags are set by any block and never reset within the frame,
                                    // so one matching block per zone is enough.
                                    for (block in visionText.textBlocks) {
                                        val text = block.text.uppercase(); val box = block.boundingBox
                                        val hasKey = headerKeywords.any { text.contains(it) } || text.contains(Regex("\\b[IVXLCDM]+\\b"))
                                        // Blocks without a bounding box are ignored for both
                                        // zones.
                                        if (hasKey && box != null && box.top <= headerZoneY) {
                                            headerFound = true
                                            // The edge test is 0.2% of the height, so on a 178 px
                                            // image a block's top must be at 0 px (≤ 0.356) to
                                            // count as cut off.
                                            if (box.top <= imgHeight * 0.002f) headerReachedEdge = true
                                        }

                                        val norm = text.replace('I', '1').replace('O', '0').replace(Regex("[^0-9]"), "")
                                        // find returns the first run, so with 13 or more joined
                                        // digits it returns the first 12.
                                        val m = Regex("\\d{10,12}").find(norm)
                                        // A number counts only if its block reaches below 60% of
                                        // the height; detectedData keeps the last such match in
                                        // the frame.
                                        if (m != null && box != null && box.bottom >= footerZoneY) {
                                            cinFound = true; detectedData = m.value
                                            if (box.bottom >= imgHeight - (imgHeight * 0.002f)) cinReachedEdge = true
                                        }
                                    }

                                    // Mise à jour des statuts de zone pour les pastilles
                                    headerStatusByZone = if (headerFound && !headerReachedEdge) "Visible" else if (headerReachedEdge) "Coupé" else "Hors cadre"
                                    // A zone that is found but cut shows "Coupé"; a zone never
                                    // found shows "Hors cadre".
                                    cinStatusByZone = if (cinFound && !cinReachedEdge) "Visible" else if (cinReachedEdge) "Coupé" else "Hors cadre"

                                    // If both zones are seen but at least one is cut, the card
                                    // fills too much of the crop. The user is told to move it
                                    // away, with arrowDirection 3.
                                    if (headerFound && cinFound) {
                                        if (!headerReachedEdge && !cinReachedEdge) {
                                            guidanceAction = "Parfait ! Ne bougez plus"
                                            arrowDirection = 0
                                        } else {
                                            guidanceAction = "Éloignez la carte"
                                            arrowDirection = 3
                                        }
                                    } else if (cinFound && !headerFound) {
                                        guidanceAction = "Remontez la carte"
                                        arrowDirection = 1
                                    } else if (headerFound && !cinFound) {
                                        guidanceAction = "Descendez la carte"
                                        arrowDirection = 2
                                    } else {
                                        guidanceAction = "Cadrez le RECTO"
                                        arrowDirection = 0
                                    }

                                    // Only zones that are not cut count toward confirmation.
                                    isHeaderDetected = headerFound && !headerReachedEdge
                                    isCinNumberDetected = cinFound && !cinReachedEdge
                                    isFoundInThisFrame = isHeaderDetected && isCinNumberDetected
                                } else {
                                    // Verso
                                    val versoKeywords = listOf("FONENANA", "ASA", "BORIBORITANY", "SIGNATURE", "EMPREINTES", "SONIA", "LAVOTONDRO", "RAY", "RENY", "N°", "NATAO", "ADMINISTRATIVE", "MANAMPAHEFANA", "NITERAKA")
                                    // A block containing one of these words counts as left-side
                                    // text wherever it sits horizontally.
                                    val versoLeftKeywords = listOf("RAY", "RENY", "ASA", "FONENANA")
                                    // The width is needed only on the verso, for the left-edge
                                    // tests.
                                    val imgWidth = inputImage.width.toFloat()

                                    var topTxtFound = false; var leftTxtFound = false; var bottomTxtFound = false
                                    var topReachedEdge = false; var leftReachedEdge = false; var bottomReachedEdge = false

                                    for (block in visionText.textBlocks) {
                                        val text = block.text.uppercase()
                                        // On the verso, blocks without a bounding box are skipped
                                        // entirely.
                                        val box = block.boundingBox ?: continue
                                        val hasKey = versoKeywords.any { text.contains(it) }
                                        // Matches "N" followed by an optional °, º or dot, an
                                        // optional space and then digits, such as "N° 12" or
                                        // "N.5".
                                        val hasNum = text.contains(Regex("N[°º.]?\\s?\\d+"))

                                        // One block can satisfy top, bottom and left at once; for
                                        // example, a block spanning 0 to 50% of the height sets
                                        // both top and bottom.
                                        if (hasKey || hasNum) {
                                            // Uses the same 40% upper zone as the recto, but the
                                            // edge threshold here is 0.5% instead of 0.2%.
                                            if (box.top <= headerZoneY) {
                                                topTxtFound = true; if (box.top <= imgHeight * 0.005f) topReachedEdge = true
                                            }
                                            // Bottom text is any block ending below 45% of the
                                            // height, a lower bar than the recto's 60%.
                                            if (box.bottom >= imgHeight * 0.45f) {
                                                bottomTxtFound = true; if (box.bottom >= imgHeight - (imgHeight * 0.005f)) bottomReachedEdge = true
                                            }
                                            // Vérification bord gauche spécifique au verso
                                            if (versoLeftKeywords.any { text.contains(it) } || box.left <= imgWidth * 0.20f) {
                                                // The left side counts as cut when a block starts
                                                // within 0.5% of the width, for example at x ≤ 1.4
                                                // px on a 281 px wide crop.
                                                leftTxtFound = true; if (box.left <= imgWidth * 0.005f) leftReachedEdge = true
                                            }
                                        }
                                    }

                                    // Pastilles indicatives selon ce qui est vu
                                    headerStatusByZone = if (topTxtFound && leftTxtFound && !leftReachedEdge && !topReachedEdge) { "Visible" } else if (!leftReachedEdge && !topReachedEdge) { "Verso" } else { "Coupé" }
                                    // The bottom badge shows "Scan..." while nothing low in the
                                    // image has been found.
                                    cinStatusByZone = if (bottomTxtFound && !bottomReachedEdge) { "Visible" } else if (bottomReachedEdge) { "Coupé" } else { "Scan..." }

                                    // The missing-left case is checked before the up and down
                                    // hints, so the up and down arrows appear only when left-side
                                    // text was seen.
                                    if (topTxtFound && bottomTxtFound && leftTxtFound) {
                                        if (!leftReachedEdge && !topReachedEdge && !bottomReachedEdge) {
                                            guidanceAction = "VERSO prêt"
                                            arrowDirection = 0
                                        } else {
                                            guidanceAction = "Éloignez la carte"
                                            arrowDirection = 3
                                        }
                                    } else if (!leftTxtFound && (topTxtFound || bottomTxtFound)) {
                                        guidanceAction = "Cadrez le bord gauche"
                                        arrowDirection = 0
                                    } else if (bottomTxtFound) {
                                        guidanceAction = "Remontez la carte"
                                        arrowDirection = 1
                                    } else if (topTxtFound) {
                                        guidanceAction = "Descendez la carte"
                                        arrowDirection = 2
                                    } else {
                                        guidanceAction = "Cadrez le VERSO"
                                        arrowDirection = 0
                                    }

                                    // Verso confirmation needs top, left and bottom text all
                                    // present, with none of them cut.
                                    isHeaderDetected = topTxtFound && leftTxtFound && !leftReachedEdge && !topReachedEdge
                                    isCinNumberDetected = bottomTxtFound && !bottomReachedEdge
                                    isFoundInThisFrame = isHeaderDetected && isCinNumberDetected
                                }

                                // One frame's result only adjusts the counter; isCinDetected, set
                                // below, is what the UI reacts to.
                                if (isFoundInThisFrame) {

                                    Log.d("OCR_DEBUG", "SUCCESS: $documentType")

                                    // Example from 0: hit gives 2, hit gives 4 (confirmed), miss
                                    // gives 3 (still confirmed), miss gives 2 (lost).
                                    detectionConfirmationCount = (detectionConfirmationCount + 2).coerceAtMost(10)

                                    lastDetectionTime = System.currentTimeMillis()

                                } else {

                                    detectionConfirmationCount = (detectionConfirmationCount - 1).coerceAtLeast(0)

                                }

                                // Recomputed on every successful recognition, so confirmation can
                                // be lost while the shutter is idle.
                                isCinDetected = detectionConfirmationCount >= 3


                                // The message is set only when confirmation is reached. When
                                // confirmation is lost, the message stays until the timer replaces
                                // it.
                                if (isCinDetected && !isProcessing) {

                                    guidanceMessage = if (documentType == "recto") "RECTO prêt. Appuyez sur le bouton." else "VERSO prêt. Appuyez sur le bouton."

                                }
                            }
                            .addOnFailureListener { e -> Log.e("OCR_DEBUG", "ML Kit process error", e) }
                            .addOnCompleteListener {
                                // Runs after both success and failure, so bitmaps are freed and
                                // the ImageProxy is closed in either case.
                                if (finalFrameBitmap != rotatedBitmap) finalFrameBitmap.recycle()
                                rotatedBitmap.recycle(); imageProxy.close()
                            }
                    } catch (e: Exception) {
                        Log.e("OCR_DEBUG", "Pipeline bitmap error: ${e.message}", e)
                        // Reached only when an exception is thrown. The cropped bitmap is recycled
                        // only when it is a separate object from the rotated one, so one bitmap is
                        // not recycled twice.
                        croppedBitmap?.let { if (it != rotatedBitmap) it.recycle() }; rotatedBitmap?.recycle()
                    } finally { if (shouldCloseImmediately) imageProxy.close() }
                }
            }
    }

    // Leaving the view stops the analysis, then frees its thread and the recognizer.
    DisposableEffect(Unit) {
        onDispose { imageAnalyzer.clearAnalyzer(); executor.shutdown(); textRecognizer.close() }
    }

    // Runs once each time this composable enters composition.
    LaunchedEffect(Unit) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // The listener runs on the main executor after the provider future completes, so get()
        // returns without waiting.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(previewView.surfaceProvider)
            }
            
            try {
                // Clears any use cases bound earlier so that the three below can be bound
                // together.
                cameraProvider.unbindAll()
                // Preview, capture and analysis share the back camera and start and stop with the
                // lifecycle owner; a binding error is only logged.
                cameraProvider.bindToLifecycle(
                    lifecycleOwner,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    imageCapture,
                    imageAnalyzer
                )
            } catch (e: Exception) {
                Log.e("DocumentCameraView", "Use case binding failed", e)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    // Children are stacked in order: preview, overlay canvas, badges, top bar, help text and
    // shutter, each drawn over the ones before it.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // factory returns the remembered view, so the PreviewView shown is the one that received
        // the surface provider.
        AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
        
        // onGloballyPositioned publishes the overlay's pixel size for the analyzer and for
        // takePhoto.
        Canvas(modifier = Modifier.fillMaxSize().onGloballyPositioned { canvasSize = it.size }) {
            val canvasWidth = size.width
            val canvasHeight = size.height
            // Same geometry as cropBitmapToFrame, without its 12% margin, so the crop is slightly
            // larger than this outline.
            val actualFrameWidth = canvasWidth * FRAME_WIDTH_RATIO
            val actualFrameHeight = actualFrameWidth / FRAME_ASPECT_RATIO
            // Centred on both axes; a 1080×2340 canvas gives left = 81 px and top = (2340 − 581) /
            // 2 ≈ 879.5 px.
            val left = (canvasWidth - actualFrameWidth) / 2f
            val top = (canvasHeight - actualFrameHeight) / 2f

            // Assombrit l'écran en laissant le cadre transparent
            val nativeCanvas = drawContext.canvas.nativeCanvas
            // The offscreen layer makes the CLEAR rounded rectangle erase only pixels drawn in
            // this layer, which leaves a transparent window onto the preview.
            val saveCount = nativeCanvas.saveLayer(null, null)
            // Black at alpha 150 of 255 dims everything outside the frame.
            nativeCanvas.drawRect(0f, 0f, canvasWidth, canvasHeight, Paint().apply { this.color = android.graphics.Color.argb(150, 0, 0, 0) })
            nativeCanvas.drawRoundRect(
                left, top, left + actualFrameWidth, top + actualFrameHeight,
                16.dp.toPx(), 16.dp.toPx(), Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
            )
            // Restoring composites the dimmed layer, with its hole, over the preview.
            nativeCanvas.restoreToCount(saveCount)

            // Outline of the frame in the animated colour, 3 dp wide.
            drawRoundRect(color = frameColor, topLeft = Offset(left, top), size = Size(actualFrameWidth, actualFrameHeight), cornerRadius = CornerRadius(16.dp.toPx()), style = Stroke(3.dp.toPx()))

            // Zones de guidage discrètes
            val zoneStroke = 1.dp.toPx()

            // 1. Zone En-tête : Discrète en haut de la carte
            val hColor = if (isHeaderDetected) Color.Green else Color.White.copy(alpha = 0.4f)
            // Header guide band, inset 30 dp from each side and 12 dp below the frame top; it is
            // green only while isHeaderDetected is true.
            drawRoundRect(color = hColor, topLeft = Offset(left + 30.dp.toPx(), top + 12.dp.toPx()), size = Size(actualFrameWidth - 60.dp.toPx(), 22.dp.toPx()), cornerRadius = CornerRadius(4.dp.toPx()), style = Stroke(zoneStroke))

            // 2. Zone CIN (N°/SN)
            val cinColor = if (isCinNumberDetected) Color.Green else Color.White.copy(alpha = 0.4f)

            // The recto shows a band near the frame bottom; the verso shows a box in the
            // lower-right corner.
            if (documentType == "recto") {
                // Ligne discrète en bas du contour global
                drawRoundRect(color = cinColor, topLeft = Offset(left + 50.dp.toPx(), top + actualFrameHeight - 35.dp.toPx()), size = Size(actualFrameWidth - 100.dp.toPx(), 25.dp.toPx()), cornerRadius = CornerRadius(4.dp.toPx()), style = Stroke(zoneStroke))
            } else {
                // Verso : Rectangle discret en bas à droite
                val boxWidth = actualFrameWidth * 0.48f
                // The verso box is 48% of the frame width and 85 dp tall, inset 20 dp from the
                // right and 15 dp from the bottom.
                val boxHeight = 85.dp.toPx()
                val boxLeft = left + actualFrameWidth - boxWidth - 20.dp.toPx()
                val boxTop = top + actualFrameHeight - boxHeight - 15.dp.toPx()

                drawRoundRect(color = cinColor, topLeft = Offset(boxLeft, boxTop), size = Size(boxWidth, boxHeight), cornerRadius = CornerRadius(8.dp.toPx()), style = Stroke(zoneStroke))
            }

            // 3. Flèches de guidage
            if (arrowDirection != 0) {
                // Triangles sit 40 dp outside the frame: above it with the apex pointing up for
                // direction 1, and below it with the apex pointing down for direction 2.
                val arrowSize = 40.dp.toPx()

                // Dessiner une flèche simple
                val arrowColor = Color.Red
                val path = Path()
                val centerX = canvasWidth / 2f

                val paint = Paint().apply {
                    this.color = arrowColor.toArgb()
                    style = Paint.Style.FILL
                }

                // Any direction other than 1 or 2 leaves the path empty.
                when(arrowDirection) {
                    1 -> { // Vers le haut (remonter)
                        path.moveTo(centerX, top - 40.dp.toPx() - arrowSize)
                        path.lineTo(centerX - arrowSize/2, top - 40.dp.toPx())
                        path.lineTo(centerX + arrowSize/2, top - 40.dp.toPx())
                        path.close()
                    }
                    2 -> { // Vers le bas (descendre)
                        path.moveTo(centerX, top + actualFrameHeight + 40.dp.toPx() + arrowSize)
                        path.lineTo(centerX - arrowSize/2, top + actualFrameHeight + 40.dp.toPx())
                        path.lineTo(centerX + arrowSize/2, top + actualFrameHeight + 40.dp.toPx())
                        path.close()
                    }
                }

                // No shape is drawn for direction 3; only the top-bar text changes for it.
                if (arrowDirection == 1 || arrowDirection == 2) {
                    drawContext.canvas.nativeCanvas.drawPath(path, paint)
                }
            }

            // Eight lines draw an L-shaped bracket, 40 dp long, at each corner over the outline.
            val bracketLength = 40.dp.toPx(); val bracketStroke = 5.dp.toPx()
            drawLine(frameColor, Offset(left, top + bracketLength), Offset(left, top), bracketStroke)
            drawLine(frameColor, Offset(left, top), Offset(left + bracketLength, top), bracketStroke)
            drawLine(frameColor, Offset(left + actualFrameWidth - bracketLength, top), Offset(left + actualFrameWidth, top), bracketStroke)
            drawLine(frameColor, Offset(left + actualFrameWidth, top), Offset(left + actualFrameWidth, top + bracketLength), bracketStroke)
            drawLine(frameColor, Offset(left, top + actualFrameHeight - bracketLength), Offset(left, top + actualFrameHeight), bracketStroke)
            drawLine(frameColor, Offset(left, top + actualFrameHeight), Offset(left + bracketLength, top + actualFrameHeight), bracketStroke)
            drawLine(frameColor, Offset(left + actualFrameWidth - bracketLength, top + actualFrameHeight), Offset(left + actualFrameWidth, top + actualFrameHeight), bracketStroke)
            drawLine(frameColor, Offset(left + actualFrameWidth, top + actualFrameHeight), Offset(left + actualFrameWidth, top + actualFrameHeight - bracketLength), bracketStroke)
        }

        // Badge row placed 100 dp from the top, below the top bar; the two badges share the width
        // equally.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 100.dp, end = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {

            // The labels differ by side, but both badges read the same two state variables.
            StatusBadge(
                label = if (documentType == "recto") "En-tête" else "Infos",
                status = headerStatusByZone,
                modifier = Modifier.weight(1f)
            )
            StatusBadge(
                label = if (documentType == "recto") "Numéro" else "Signatures",
                status = cinStatusByZone,
                modifier = Modifier.weight(1f)
            )
        }

        
        // Barre supérieure avec bouton de fermeture et Flash
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 40.dp, end = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // onClose is called directly; the analyzer, executor and recognizer are released by
            // the onDispose above when this composable leaves composition.
            IconButton(
                onClick = onClose,
                modifier = Modifier.background(Color.Black.copy(alpha = 0.4f), CircleShape)
            ) {
                Icon(Icons.Default.Close, contentDescription = "Fermer", tint = Color.White)
            }

            // Affichage de la Direction dans le coin supérieur
            Text(
                text = guidanceAction,
                color = if (isCinDetected) Color.Green else Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            
            // Bouton Flash
            IconButton(
                onClick = { 
                    flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
                    imageCapture.flashMode = flashMode
                },
                modifier = Modifier.background(Color.Black.copy(alpha = 0.4f), CircleShape)
            ) {
                // The icon follows flashMode. The click handler writes the same value into
                // imageCapture.flashMode, which applies to still captures taken by takePhoto.
                Icon(
                    imageVector = if (flashMode == ImageCapture.FLASH_MODE_ON) Icons.Default.FlashOn else Icons.Default.FlashOff,
                    contentDescription = "Flash",
                    tint = Color.White
                )
            }
        }
        
        // Centred and then shifted 160 dp down, so the help text sits below the middle of the
        // screen.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center)
                .padding(horizontal = 40.dp)
                .offset(y = 160.dp)
        ) {
            Text(
                text = guidanceMessage, 
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(12.dp))
                    .padding(16.dp)
                    .fillMaxWidth(),
                color = if (isCinDetected) Color.Green else Color.White, 
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
        }

        // Shutter area anchored 48 dp above the bottom edge.
        Box(modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(bottom = 48.dp), contentAlignment = Alignment.Center) {
            // While a capture is running, the button is replaced by a spinner, so takePicture
            // cannot be started a second time.
            if (isProcessing) {
                CircularProgressIndicator(modifier = Modifier.size(64.dp), color = Color.White)
            } else {
                // canvasSize and detectedData are passed by value as they are at press time. Only
                // the error path sets isProcessing back to false.
                IconButton(
                    onClick = { 
                        isProcessing = true
                        takePhoto(imageCapture, context, ContextCompat.getMainExecutor(context), canvasSize, detectedData, onError = {
                            isProcessing = false
                            Toast.makeText(context, "Échec de la prise de photo. Réessayez.", Toast.LENGTH_LONG).show()
                        }) { uri, data ->
                            onImageCaptured(uri, data.ifEmpty { null })
                        }
                    },
                    modifier = Modifier
                        .size(80.dp)
                        .border(4.dp, if(isCinDetected) Color.Green else Color.White.copy(alpha = 0.5f), CircleShape)
                        .padding(4.dp)
                        .background(if(isCinDetected) Color.Green.copy(alpha = 0.3f) else Color.Transparent, CircleShape),
                    enabled = isCinDetected
                ) { 
                    // The tint dims on the same isCinDetected flag that enables the button.
                    Icon(
                        Icons.Default.Camera, 
                        contentDescription = "Capture", 
                        modifier = Modifier.size(42.dp),
                        tint = if (isCinDetected) Color.White else Color.White.copy(alpha = 0.5f)
                    ) 
                }
            }
        }
    }
}

/**
 * Shows one zone as "label : status" in a 40 dp rounded box: green for "Visible", red for "Coupé",
 * dark grey for anything else.
 */
@Composable
fun StatusBadge(label: String, status: String, modifier: Modifier = Modifier) {
    val bgColor = when(status) {

        "Visible" -> Color(0xFF4CAF50)

        "Coupé" -> Color(0xFFF44336)

        else -> Color(0xFF333333)

    }



    Surface(
        modifier = modifier.height(40.dp),
        color = bgColor,

        shape = RoundedCornerShape(8.dp),
        
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The status is lower-cased for display, for example "Numéro : hors cadre".
            Text("$label : ${status.lowercase()}", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Saves one still image, crops it to the frame and reports it; on failure, onError is called
 * instead of onImageCaptured.
 */
private fun takePhoto(imageCapture: ImageCapture, context: Context, executor: Executor, canvasSize: IntSize, detectedData: String, onError: () -> Unit, onImageCaptured: (Uri, String) -> Unit) {
    // A timestamped name in the app cache gives each capture its own file; the crop later
    // overwrites this same file.
    val photoFile = File(context.cacheDir, "SCAN_${System.currentTimeMillis()}.jpg")
    val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
    // Callbacks run on the executor passed in (the main executor, from the shutter), so cropImage
    // decodes and re-encodes on that thread.
    imageCapture.takePicture(outputOptions, executor, object : ImageCapture.OnImageSavedCallback {
        // Failure is logged and reported through onError; onImageCaptured is not invoked.
        override fun onError(exception: ImageCaptureException) { Log.e("DocumentCameraView", "Photo capture failed: ${exception.message}", exception); onError() }
        // The Uri is reported only after cropping finishes; if cropImage returns early, the file
        // still holds the uncropped photo.
        override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
            cropImage(photoFile, canvasSize)
            val savedUri = Uri.fromFile(photoFile)
            // detectedData is the value that was current when the shutter was pressed.
            onImageCaptured(savedUri, detectedData)
        }
    })
}

/**
 * Maps the on-screen frame back onto bitmap pixels. It treats the preview as scaled to fill the
 * canvas and centred (the larger of the two scale factors), then returns the centred region
 * enlarged by 12%.
 */
private fun cropBitmapToFrame(bitmap: Bitmap, canvasSize: IntSize, frameWidthRatio: Float, frameAspectRatio: Float): Bitmap {
    val bWidth = bitmap.width.toFloat(); val bHeight = bitmap.height.toFloat()
    val cWidth = canvasSize.width.toFloat(); val cHeight = canvasSize.height.toFloat()
    // Worked example: a 480×640 bitmap on a 1080×2340 canvas gives scale = max(2.25, 3.656) =
    // 3.656.
    val scale = max(cWidth / bWidth, cHeight / bHeight)
    // Part of the bitmap visible on screen: 1080 / 3.656 ≈ 295 px wide, and 2340 / 3.656 = 640 px
    // tall.
    val visibleWidthOnSensor = cWidth / scale
    val visibleHeightOnSensor = cHeight / scale
    
    // Augmentation de la zone de capture de 12% (1.12f) autour du cadre
    val safetyMargin = 1.12f 
    // In the example, 295.4 × 0.85 × 1.12 ≈ 281.2 px, capped at the bitmap width.
    val cropDocWidth = min(visibleWidthOnSensor * frameWidthRatio * safetyMargin, bWidth)
    // The height follows the frame ratio, not the visible height: 281.2 / 1.58 ≈ 178 px, capped at
    // the bitmap height.
    val cropDocHeight = min(cropDocWidth / frameAspectRatio, bHeight)
    // Centred in the bitmap: left ≈ 99.4 and top ≈ 231 in the example.
    val left = (bWidth - cropDocWidth) / 2f; val top = (bHeight - cropDocHeight) / 2f
    // Clamping keeps the origin inside the bitmap, even when the bitmap is a single pixel wide.
    val finalLeft = left.toInt().coerceIn(0, (bitmap.width - 1).coerceAtLeast(0))
    val finalTop = top.toInt().coerceIn(0, (bitmap.height - 1).coerceAtLeast(0))
    // Width and height are at least 1 and never run past the right or bottom edge, which gives
    // 281×177 in the example (177.98 is truncated).
    val finalWidth = cropDocWidth.toInt().coerceIn(1, (bitmap.width - finalLeft).coerceAtLeast(1))
    val finalHeight = cropDocHeight.toInt().coerceIn(1, (bitmap.height - finalTop).coerceAtLeast(1))
    // The caller recycles the result and the source separately, unless both are the same object.
    return Bitmap.createBitmap(bitmap, finalLeft, finalTop, finalWidth, finalHeight)
}

/**
 * Rewrites the saved JPEG in place with the frame region. It does nothing when the overlay was
 * never measured or the file cannot be decoded, and it logs any exception.
 */
private fun cropImage(file: File, canvasSize: IntSize) {
    if (canvasSize.width <= 0 || canvasSize.height <= 0) return
    try {
        val originalBitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return
        // A landscape-shaped decode is turned 90° clockwise so its layout matches the portrait
        // crop geometry; a portrait decode is used as is.
        val sensorBitmap = if (originalBitmap.width > originalBitmap.height) {
            val matrix = Matrix(); matrix.postRotate(90f)
            Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.width, originalBitmap.height, matrix, true).also { if (it != originalBitmap) originalBitmap.recycle() }
        } else originalBitmap
        // On recadre la photo finale pour qu'elle contienne tout le cadre avec une marge de sécurité
        val croppedBitmap = cropBitmapToFrame(sensorBitmap, canvasSize, FRAME_WIDTH_RATIO, FRAME_ASPECT_RATIO)
        // Overwrites the original file at JPEG quality 95; use closes the stream even if
        // compression throws.
        FileOutputStream(file).use { stream -> croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream) }
        // Recycled after writing; the identity check means one bitmap is not recycled twice.
        if (sensorBitmap != croppedBitmap) sensorBitmap.recycle()
        croppedBitmap.recycle()
    } catch (e: Exception) { Log.e("DocumentCameraView", "Error cropping image", e) }
}
