/*
 * Holds one region's label and code, as returned by getRegions.
 */
package com.example.inscriptiononline.data.local

data class RegionInfo(
    val region_label: String,
    val code_region: String
)
