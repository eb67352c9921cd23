package com.example.inscriptiononline.ui

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * Representasyon Tipe pou Navigasyon pou Inscription Online
 * Chak Route reprezante yon estasyon inik nan vwayaj itilizatè.
 */

@Serializable
sealed class Route : NavKey {
    @Serializable
    data object Landing : Route()

    @Serializable
    data object InfoHub : Route()

    @Serializable
    data object PreRegistration : Route()

    @Serializable
    data object Consultation : Route()
}
