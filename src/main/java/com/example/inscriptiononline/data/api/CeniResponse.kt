/*
 * Holds the response body: a required list of voter records under data and a required success
 * flag.
 */
package com.example.inscriptiononline.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CeniResponse(
    @Json(name = "data") val data: List<CeniElecteur>,
    @Json(name = "success") val success: Boolean
)
