package com.example.inscriptiononline.data.local

/**
 * Classe utilisée pour stocker :
 * label de la commune + code de la commune
 */
data class CommuneInfo(
    val commune_label: String,
    val code_commune: String
)
