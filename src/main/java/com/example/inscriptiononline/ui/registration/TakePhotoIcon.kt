/*
 * Defines a parameterless composable lambda that draws a white 48 dp camera icon, for slots that
 * take content.
 */
package com.example.inscriptiononline.ui.registration

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Being a top-level val, one lambda instance is shared by every caller; the content description
 * gives screen readers a label.
 */
internal val takePhotoIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Camera,
        contentDescription = "Take Photo",
        modifier = Modifier.size(48.dp),
        tint = Color.White
    )
}
