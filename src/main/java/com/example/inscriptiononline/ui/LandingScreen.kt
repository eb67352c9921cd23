/*
 * Draws the app's entry screen: a green gradient background with three wave shapes painted on a
 * Canvas, a centered logo and title, and three buttons that pass a Route to the caller's
 * onNavigate callback. LandingScreen reads the pending count from SyncViewModel and hands it,
 * along with a sync trigger, to LandingScreenContent. LandingScreenContent takes only plain values
 * and callbacks, so LandingScreenPreview can call it with fixed ones. SyncIndicator shows that
 * count in the top-right corner and reports taps back through onSyncClick. In inspection mode the
 * content shows an icon in place of the logo image and leaves out the indicator.
 */
package com.example.inscriptiononline.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.inscriptiononline.R
import com.example.inscriptiononline.ui.theme.CENIGreen
import com.example.inscriptiononline.ui.theme.CENIRed
import com.example.inscriptiononline.ui.theme.InscriptionOnlineTheme

@Composable
fun LandingScreen(
    onNavigate: (Route) -> Unit,
    syncViewModel: SyncViewModel = viewModel()
) {
    // Until the flow emits, the count is 0, so the indicator first shows the synced state. Each
    // later emission recomposes the screen with the new value.
    val pendingCount by syncViewModel.pendingCount.collectAsState(initial = 0)
    
    // The view model stays out of the content composable. Only the count and a lambda wrapping
    // triggerSync cross this boundary.
    LandingScreenContent(
        onNavigate = onNavigate,
        pendingCount = pendingCount,
        onSyncClick = { syncViewModel.triggerSync() }
    )
}

@Composable
fun LandingScreenContent(
    onNavigate: (Route) -> Unit,
    pendingCount: Int,
    onSyncClick: () -> Unit
) {
    // This is true when tooling renders the composable, such as in the preview below. It switches
    // off the logo resource and the sync indicator.
    val isPreview = LocalInspectionMode.current
    
    // Paths pour les vagues
    val whitePath = remember { Path() }
    // The Path objects are remembered, so every draw pass reuses the same three instances instead
    // of allocating new ones.
    val redPath = remember { Path() }
    val greenPath = remember { Path() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(Color(0xFF4CAF50), Color(0xFF2E7D32))
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Vagues
        Canvas(modifier = Modifier.fillMaxSize()) {
            // These are the Canvas pixel dimensions. The Canvas fills the Box, so every wave
            // coordinate below is a fraction of the full screen.
            val width = size.width
            val height = size.height

            // Because the Path is reused, reset must clear the previous frame's segments. Without
            // it, the shapes would pile up on each redraw.
            whitePath.reset()
            whitePath.moveTo(0f, height * 0.70f)
            // A quadratic curve passes halfway between its endpoints and its control point at the
            // middle. With height 1000, the white edge runs from 700 at the sides down to 825 at
            // the center.
            whitePath.quadraticTo(width * 0.5f, height * 0.95f, width, height * 0.70f)
            whitePath.lineTo(width, height)
            whitePath.lineTo(0f, height)
            whitePath.close()
            drawPath(whitePath, Color.White)

            // The red band lies on top of the white fill, since shapes drawn later cover earlier
            // ones.
            redPath.reset()
            redPath.moveTo(0f, height * 0.75f)
            // The top edge starts at 75% and sags to 82.5% at the center. With height 1000, that
            // is 750 at the sides and 825 in the middle.
            redPath.quadraticTo(width * 0.5f, height * 0.90f, width, height * 0.75f)
            redPath.lineTo(width, height * 0.95f)
            // The control point sits at 105%, below the canvas. The bottom edge therefore runs
            // from 95% at the sides to exactly 100% at the center, and the band touches the bottom
            // edge there.
            redPath.quadraticTo(width * 0.5f, height * 1.05f, 0f, height * 0.95f)
            redPath.close()
            drawPath(redPath, CENIRed)

            greenPath.reset()
            greenPath.moveTo(0f, height * 0.85f)
            // The green edge runs from 85% at the sides to 92.5% at the center. Its fill down to
            // the bottom covers the lower part of the red band.
            greenPath.quadraticTo(width * 0.5f, height * 1.0f, width, height * 0.85f)
            greenPath.lineTo(width, height)
            greenPath.lineTo(0f, height)
            greenPath.close()
            drawPath(greenPath, Color(0xFF006400))
        }
        
        // Indicateur de synchronisation (Top Right)
        if (!isPreview) {
            // The indicator is placed in the top-right corner, 48dp below the top edge. It is
            // drawn after the Canvas, so it sits above the waves.
            SyncIndicator(
                count = pendingCount,
                onSyncClick = onSyncClick,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 48.dp, end = 16.dp)
            )
        }

        // The Column fills the whole Box and centers its children vertically. The logo and buttons
        // therefore sit over the waves, not above them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Surface(
                modifier = Modifier.size(160.dp),
                shape = MaterialTheme.shapes.large,
                color = Color.White, // For logo background
                shadowElevation = 8.dp
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // In preview, a tinted CheckCircle icon takes the place of the drawable
                    // resource.
                    if (isPreview) {
                        Icon(
                            Icons.Filled.CheckCircle, 
                            contentDescription = null, 
                            modifier = Modifier.size(120.dp), 
                            tint = CENIGreen
                        )
                    } else {
                        Image(
                            painter = painterResource(id = R.drawable.ceni_logo_apk),
                            contentDescription = "CENI Logo",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = androidx.compose.ui.layout.ContentScale.Fit
                        )
                    }
                }
            }

            Spacer(Modifier.height(32.dp))

            Text(
                text = "CENI MADAGASCAR",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium
            )
            
            Text(
                text = "Commission Electorale Nationale Indépendante",
                color = Color.White.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(Modifier.height(64.dp))

            // This is the main action and it opens pre-registration. It takes 80% of the column
            // width, while the text buttons below take 70%.
            Button(
                onClick = { onNavigate(Route.PreRegistration) },
                modifier = Modifier.fillMaxWidth(0.8f),
                shape = MaterialTheme.shapes.medium,
                colors = ButtonDefaults.buttonColors(
                    containerColor = CENIRed,
                    contentColor = Color.White
                ),
                elevation = ButtonDefaults.buttonElevation(defaultElevation = 4.dp)
            ) {
                Text("ACCEDER AUX ÉLECTIONS", modifier = Modifier.padding(vertical = 8.dp))
            }

            Spacer(Modifier.height(24.dp))

            // This button navigates to the information hub.
            TextButton(
                onClick = { onNavigate(Route.InfoHub) },
                modifier = Modifier.fillMaxWidth(0.7f),
                colors = ButtonDefaults.textButtonColors(
                    contentColor = Color.White
                )
            ) {
                Text("Consulter le Hub d'Information / FAQ")
            }

            // This button navigates to the registration lookup.
            TextButton(
                onClick = { onNavigate(Route.Consultation) },
                modifier = Modifier.fillMaxWidth(0.7f),
                colors = ButtonDefaults.textButtonColors(
                    contentColor = Color.White
                )
            ) {
                Text("Consulter mon inscription")
            }
        }
                
        // The version label is aligned to the bottom center of the Box, outside the Column. Being
        // drawn last, it appears on top of the green wave.
        Text(
            text = "Version : 1.0.1",
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 24.dp),
            color = Color.White.copy(alpha = 0.5f),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
fun SyncIndicator(count: Int, onSyncClick: () -> Unit, modifier: Modifier = Modifier) {
    // The whole pill is clickable, so onSyncClick fires even when nothing is pending. It is orange
    // when count is above 0 and green otherwise, both at 90% opacity.
    Surface(
        modifier = modifier.clickable { onSyncClick() },
        shape = RoundedCornerShape(20.dp),
        color = (if (count > 0) Color(0xFFFFA500) else CENIGreen).copy(alpha = 0.9f),
        shadowElevation = 4.dp
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon follows the same test as the color: CloudOff when items are pending,
            // CloudDone otherwise.
            Icon(
                imageVector = if (count > 0) Icons.Filled.CloudOff else Icons.Filled.CloudDone,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.White
            )
            // A count of 3 gives "3 en attente (cliquer pour synchroniser)". Zero or any negative
            // value gives "Synchronisé".
            Text(
                text = if (count > 0) "$count en attente (cliquer pour synchroniser)" else "Synchronisé",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun LandingScreenPreview() {
    InscriptionOnlineTheme {
        // The content is rendered with fixed values and no-op callbacks inside the app theme. In
        // this mode the icon replaces the logo, and SyncIndicator is left out.
        LandingScreenContent(onNavigate = {}, pendingCount = 2, onSyncClick = {})
    }
}
