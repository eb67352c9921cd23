/*
 * Wraps content in Material 3 with one fixed light scheme built from the brand colours.
 */
package com.example.inscriptiononline.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Error reuses the secondary red, and every role left out keeps lightColorScheme's default.
 */
private val CeniColorScheme = lightColorScheme(
    primary = CENIGreen,
    onPrimary = Color.White,
    secondary = CENIRed,
    onSecondary = Color.White,
    error = CENIRed
)

@Composable
fun InscriptionOnlineTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = CeniColorScheme, content = content)
}
