/*
 * Holds one request body as an immutable Moshi data class whose Kotlin property names map to
 * uppercase JSON keys. Every field is a required non-null String, so dates and flags are carried
 * as text too.
 */
package com.example.inscriptiononline.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreInscriptionRequest(
    @Json(name = "CODE_BV") val codeBv: String,
    @Json(name = "NUM_USERINFO") val numUserInfo: String,
    @Json(name = "NOMELECT") val nom: String,
    @Json(name = "PRENOMELECT") val prenom: String,
    @Json(name = "SEXE") val sexe: String,
    @Json(name = "DATENAISS") val dateNaiss: String,
    @Json(name = "NEVERS") val nevers: String,
    @Json(name = "LIEUNAISS") val lieuNaiss: String,
    @Json(name = "CINELECT") val cin: String,
    @Json(name = "DATEDELIV") val dateDeliv: String,
    @Json(name = "LIEUDELIV") val lieuDeliv: String,
    @Json(name = "PROFESSION") val profession: String,
    @Json(name = "ADRESSE") val adresse: String,
    @Json(name = "NOMPEREELECT") val nomPere: String,
    @Json(name = "NOMMEREELECT") val nomMere: String,
    @Json(name = "DRECENSEMENT") val dRecensement: String,
    @Json(name = "OBSERVATION") val observation: String,
    @Json(name = "EMAIL") val email: String,
    @Json(name = "TEL") val tel: String,
    @Json(name = "NUM_DOSSIER") val numDossier: String,
    @Json(name = "HAMAU") val hameau: String,
    @Json(name = "HANDICAP") val handicap: String
)
