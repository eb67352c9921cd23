/*
 * Holds a composable lambda that draws the default back-arrow icon tinted white, with "Back" as
 * its accessibility description.
 */
package com.example.inscriptiononline.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Icons
private val backArrowIcon = @Composable {
    Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "Back",
        tint = Color.White
    )
}
