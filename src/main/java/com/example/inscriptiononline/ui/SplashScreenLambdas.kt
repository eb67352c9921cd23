/*
 * Builds the splash screen's header as a stored composable lambda: a bold full-name line above a
 * row holding a drawn emblem, the short name with its location beneath it, and a drawn map
 * outline. Both canvases place every shape at fractions of their own size, so changing the 70 dp
 * or 60 dp sizes rescales the drawings without touching coordinates. A second lambda only renders
 * SplashScreen, for previewing.
 */
package com.example.inscriptiononline.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.inscriptiononline.R
import com.example.inscriptiononline.ui.theme.CENIGreen
import com.example.inscriptiononline.ui.theme.CENIRed
import kotlin.math.cos
import kotlin.math.sin

/**
 * Lambdas composables partagées par l'écran de démarrage.
 */
public object SplashScreenLambdas {
  // En-tête : nom complet, emblème, sigle et localisation, carte
  internal val ceniHeader: @Composable () -> Unit = {
      Column(
      modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Text(
      text = stringResource(R.string.ceni_full_name),
      color = Color(0xFF000000L),
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold,
    )
      Row(
      modifier = Modifier.padding(top = 2.dp),
      horizontalArrangement = Arrangement.Center,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Box(
      modifier = Modifier.size(70.dp),
      contentAlignment = Alignment.Center,
    ) {
      Canvas(
      modifier = Modifier.fillMaxSize(),
    ) {
        val wreathColor: Color = Color(0xFFE6AD1EL)
        // Demi-couronne de points sur l'arc inférieur (180° à 342°)
        for (i in 0 until 10) {
          // Ten steps of 18 degrees run from 180 to 342 degrees; since Compose's y axis grows
          // downward and sine is negative there, i = 5 gives 270 degrees, so y = 0.5h − 0.4h =
          // 0.1h, near the top edge.
          val angle: Float = i * 18.0f + 180.0f
          // The dots sit on a circle whose radius is 0.4 of the canvas, 28 dp at 70 dp; i = 0
          // lands at x = 0.1w, y = 0.5h.
          val x: Float = size.width * 0.5f + size.width * 0.4f * cos(Math.toRadians(angle.toDouble())).toFloat()
          val y: Float = size.height * 0.5f + size.height * 0.4f * sin(Math.toRadians(angle.toDouble())).toFloat()
          drawCircle(
          color = wreathColor,
          radius = 3.dp.toPx(),
          center = Offset(x, y),
        )
        }
        // The rectangle spans 30–70% of the width and 35–75% of the height, so it is centred
        // horizontally; it is drawn after the dots, so it paints over any dot it overlaps.
        drawRect(
        color = Color(0xFFE0E0E0L),
        topLeft = Offset(size.width * 0.3f, size.height * 0.35f),
        size = Size(size.width * 0.4f, size.height * 0.4f),
      )
        // The line runs from 35% to 65% of the width at 40% of the height, just inside the
        // rectangle's top edge.
        drawLine(
        color = Color.Gray,
        start = Offset(size.width * 0.35f, size.height * 0.4f),
        end = Offset(size.width * 0.65f, size.height * 0.4f),
        strokeWidth = 2.dp.toPx(),
      )
      }
    }
      Spacer(Modifier.width(4.dp))
      Column(
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Text(
      text = stringResource(R.string.ceni_short_name),
      color = CENIGreen,
      fontSize = 58.sp,
      fontWeight = FontWeight.Black,
      lineHeight = 54.sp,
    )
      // The −10 dp offset moves only where the text is drawn, not the space it takes, pulling it
      // up against the short name above, whose 54 sp line height is already below its 58 sp font
      // size.
      Text(
      text = stringResource(R.string.ceni_location),
      modifier = Modifier.offset(y = (-10).dp),
      color = CENIRed,
      fontSize = 22.sp,
      fontWeight = FontWeight.Bold,
      letterSpacing = 1.sp,
    )
    }
      Spacer(Modifier.width(4.dp))
      Canvas(
      modifier = Modifier.size(60.dp),
    ) {
        val mapColor: Color = Color(0xFF2E7D32L)
        // Contour simplifié de la carte
        val path: Path = Path()
        // Eleven vertices, given as fractions of the 60 dp canvas, trace the outline; close()
        // joins the last point back to this start, and drawPath fills the shape by default.
        path.moveTo(size.width * 0.45f, size.height * 0.05f)
        path.lineTo(size.width * 0.65f, size.height * 0.15f)
        path.lineTo(size.width * 0.75f, size.height * 0.35f)
        path.lineTo(size.width * 0.85f, size.height * 0.55f)
        path.lineTo(size.width * 0.8f, size.height * 0.75f)
        path.lineTo(size.width * 0.65f, size.height * 0.95f)
        path.lineTo(size.width * 0.45f, size.height * 0.95f)
        path.lineTo(size.width * 0.35f, size.height * 0.75f)
        path.lineTo(size.width * 0.25f, size.height * 0.55f)
        path.lineTo(size.width * 0.3f, size.height * 0.35f)
        path.lineTo(size.width * 0.35f, size.height * 0.15f)
        path.close()
        drawPath(path, mapColor)
      }
    }
      }
  }

  /**
   * Wraps the full SplashScreen in a parameterless lambda, so it can be shown without supplying
   * any arguments.
   */
  internal val splashScreenPreview: @Composable () -> Unit = {
      SplashScreen()
  }
}
