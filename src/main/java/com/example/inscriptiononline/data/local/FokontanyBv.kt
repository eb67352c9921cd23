/*
 * Holds one fokontany row with its code_bv; code_fokontany may be null.
 */
package com.example.inscriptiononline.data.local

data class FokontanyBv(
    val fokontany_label: String,
    val code_bv: String,
    val code_fokontany: String? = null
)
