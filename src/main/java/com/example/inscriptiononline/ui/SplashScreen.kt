/*
 * Shows a splash screen that, on first launch, fills the local Room database with location records
 * parsed from a string-array resource, then calls a completion callback. SplashScreen reads the
 * row count on the IO dispatcher. If the table is empty, it parses each resource entry into a
 * Localisation and inserts the records in batches inside one transaction. It pushes progress and
 * status text into Compose state on the main dispatcher. The layout reads that state to draw a
 * label, a progress bar and a percentage over a gradient, circles from SplashBackground and a logo
 * from CeniLogo.
 */
package com.example.inscriptiononline.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.room.withTransaction
import com.example.inscriptiononline.R
import com.example.inscriptiononline.data.local.AppDatabase
import com.example.inscriptiononline.ui.modele.Localisation
import com.example.inscriptiononline.ui.theme.CENIRed
import com.example.inscriptiononline.ui.theme.InscriptionOnlineTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun SplashScreen(
    modifier: Modifier = Modifier,
    onLoadingComplete: () -> Unit = {}
) {
    val context = LocalContext.current
    // Holds a fraction from 0 to 1. remember keeps it across recompositions, and both the progress
    // bar and the percentage text read it.
    var progress by remember { mutableStateOf(0f) }
    var statusText by remember { mutableStateOf("Initialisation...") }

    // Lancement du chargement des données (Localisation) au démarrage du Splash
    LaunchedEffect(Unit) {
        // Database and resource reads run off the main thread here, and each state write below
        // switches back to Main. The LaunchedEffect is keyed on Unit, so this block starts once
        // each time SplashScreen enters the composition.
        withContext(Dispatchers.IO) {
            val db = AppDatabase.getDatabase(context)
            val dao = db.localisationDao()

            // Any non-zero count skips the import entirely and only moves the bar straight to
            // 100%.
            val count = dao.getCount()
            if (count == 0) {
                withContext(Dispatchers.Main) {
                    statusText = "Récupération des données de circonscription…"
                }

                val dataArray = context.resources.getStringArray(R.array.localisation)
                val total = dataArray.size
                val localisations = ArrayList<Localisation>()
                // Rows are held in memory until 200 valid records are collected, then written in
                // one insertAll call.
                val batchSize = 200

                // One transaction for the whole import: an import cut short leaves the table
                // empty, so the next start imports again.
                db.withTransaction { for (i in dataArray.indices) {
                    val raw = dataArray[i]
                    // Strips surrounding quotes, then parentheses, then every apostrophe,
                    // including any inside a label. For example, "('A', '01', 'B')" becomes "A,
                    // 01, B". The trim calls below remove the spaces left after each comma.
                    val clean = raw.trim()
                        .removePrefix("\"")
                        .removeSuffix("\"")
                        .removePrefix("(")
                        .removeSuffix(")")
                        .replace("'", "")

                    // Splits on every comma, so a label that contains a comma shifts the later
                    // fields. An entry with fewer than 12 parts is dropped without notice, and
                    // parts after the twelfth are ignored.
                    val parts = clean.split(",")
                    if (parts.size >= 12) {
                        localisations.add(
                            Localisation(
                                region_label = parts[0].trim(),
                                code_region = parts[1].trim(),
                                district_label = parts[2].trim(),
                                code_district = parts[3].trim(),
                                commune_label = parts[4].trim(),
                                code_commune = parts[5].trim(),
                                fokontany_label = parts[6].trim(),
                                code_fokontany = parts[7].trim(),
                                cv_label = parts[8].trim(),
                                code_cv = parts[9].trim(),
                                bv_label = parts[10].trim(),
                                code_bv = parts[11].trim()
                            )
                        )
                    }

                    // Flushes when the buffer is full or on the last entry. For example, with 450
                    // valid entries, inserts happen at i = 199 (progress 200/450 ≈ 0.44), at i =
                    // 399, and at i = 449 with 50 rows (progress 1.0). An empty array never enters
                    // the loop, so progress stays at 0.
                    if (localisations.size >= batchSize || i == dataArray.size - 1) {
                        dao.insertAll(localisations)
                        // The same list is cleared and reused, so each batch starts empty.
                        localisations.clear()

                        // Mise à jour de la progression
                        withContext(Dispatchers.Main) {
                            // Progress counts entries read, skipped ones included, not rows
                            // inserted.
                            progress = (i + 1).toFloat() / total
                        }
                    }
                } }
            } else {
                withContext(Dispatchers.Main) {
                    progress = 1f
                    statusText = "Chargement terminé"
                }
            }
        }

        // Runs on the effect's coroutine after the IO block returns. If the import throws, this
        // call is never reached.
        onLoadingComplete()
    }

    val gradientTop = Color(0xFFAED581)
    val gradientBottom = Color(0xFF388E3C)

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(gradientTop, gradientBottom)
                )
            )
    ) {
        // Motif de cercles concentriques en arrière-plan
        SplashBackground()

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 160.dp), // Pousser le contenu vers le bas
            verticalArrangement = Arrangement.Top, // Alignement vertical en haut
            horizontalAlignment = Alignment.CenterHorizontally // Centrage horizontal
        ) {
            // Logo
            CeniLogo()

            Spacer(modifier = Modifier.height(48.dp)) // Espace entre le logo et l'indicateur de chargement

            // Indicateur de progression
            Column(
                modifier = Modifier.fillMaxWidth(0.8f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally // Centré horizontalement
            ) {
                Text(
                    text = statusText,
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = Color.White,
                    fontSize = 14.sp
                )

                // The lambda reads the progress state, so the bar follows each update from the
                // import loop.
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    color = Color.White,
                    trackColor = Color.White.copy(alpha = 0.3f)
                )

                // toInt truncates, so a progress of 0.445 shows 44%.
                Text(
                    text = "${(progress * 100).toInt()}%",
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Draws four concentric circles centred half the screen height below the bottom edge (centerY =
 * 1.5 × height), so only their upper arcs show. They are drawn largest first, and each smaller
 * circle covers the middle of the one before, leaving coloured bands. With height 1000, the radii
 * 900, 820, 750 and 650 leave bands 80, 70 and 100 pixels wide.
 */
@Composable
private fun SplashBackground() {
    Canvas(modifier = Modifier.fillMaxSize()) {
        val width = size.width
        val height = size.height
        val radius = height * 0.9f
        val centerX = width * 0.5f
        val centerY = height * 1.5f

        // Grand cercle extérieur
        drawCircle(
            color = Color(0xFFC8E6C9).copy(alpha = 0.5f),
            radius = radius,
            center = Offset(centerX, centerY)
        )

        // Deux anneaux intermédiaires
        drawCircle(
            color = CENIRed,
            radius = height * 0.82f,
            center = Offset(centerX, centerY)
        )
        drawCircle(
            color = Color(0xFF1B5E20),
            radius = height * 0.75f,
            center = Offset(centerX, centerY)
        )

        // Cercle central blanc
        drawCircle(
            color = Color.White,
            radius = height * 0.65f,
            center = Offset(centerX, centerY)
        )
    }
}

/**
 * Wraps SplashScreenLambdas.ceniHeader() in a white surface with a 2 dp shadow and 16 dp of outer
 * padding.
 */
@Composable
private fun CeniLogo() {
    // Surface blanche qui contient le logo
    Surface(
        color = Color.White,
        shadowElevation = 2.dp,
        modifier = Modifier.padding(16.dp)
    ) {
        SplashScreenLambdas.ceniHeader()
    }
}


/**
 * Renders SplashScreen inside the app theme with the default empty completion callback.
 */
@Preview(showBackground = true)
@Composable
fun SplashScreenPreview() {
    InscriptionOnlineTheme {
        SplashScreen()
    }
}
