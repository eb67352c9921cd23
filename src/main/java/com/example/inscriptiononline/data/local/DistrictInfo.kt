/*
 * Holds one district row, with fields named after the selected localisation columns.
 */
package com.example.inscriptiononline.data.local

data class DistrictInfo(
    val district_label: String,
    val code_district: String
)
