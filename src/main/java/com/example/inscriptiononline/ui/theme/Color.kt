/*
 * Two brand colours, used both by the theme and by screens directly.
 */
package com.example.inscriptiononline.ui.theme

import androidx.compose.ui.graphics.Color

val CENIGreen = Color(0xFF006400)
val CENIRed = Color(0xFFC8102E)
