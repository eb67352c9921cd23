/*
 * Describes a JSON reply with a required success flag and optional message, error and idfelect
 * strings, each null when absent.
 */
package com.example.inscriptiononline.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreInscriptionResponse(
    @Json(name = "success") val success: Boolean,
    @Json(name = "message") val message: String? = null,
    @Json(name = "error") val error: String? = null,
    @Json(name = "idfelect") val idfelect: String? = null
)
