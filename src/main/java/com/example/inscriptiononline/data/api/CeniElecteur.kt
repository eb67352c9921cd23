/*
 * Holds one voter record as decoded from the service's JSON. Each @Json name maps a server key
 * onto a Kotlin property. Every field is a nullable String defaulting to null, so a missing key or
 * a JSON null leaves that property null instead of failing the whole parse.
 */
package com.example.inscriptiononline.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true makes Moshi use a generated adapter rather than reflection. That adapter
 * is what the Moshi converter in CeniApiService.create() uses to decode this type.
 */
@JsonClass(generateAdapter = true)
data class CeniElecteur(
    @Json(name = "idfelect") val idElect: String? = null,
    @Json(name = "code_bv") val code_bv: String? = null,
    @Json(name = "nomelect") val nom: String? = null,
    @Json(name = "prenomelect") val prenom: String? = null,
    @Json(name = "sexe") val sexe: String? = null,
    @Json(name = "datenaiss") val dateNaiss: String? = null,
    @Json(name = "nevers") val nevers: String? = null,
    @Json(name = "lieunaiss") val lieuNaiss: String? = null,
    @Json(name = "cinelect") val cinElect: String? = null,
    @Json(name = "datedeliv") val dateDeliv: String? = null,
    @Json(name = "lieudeliv") val lieuDeliv: String? = null,
    @Json(name = "profession") val profession: String? = null,
    @Json(name = "adresse") val adresse: String? = null,
    @Json(name = "nompereelect") val nomPere: String? = null,
    @Json(name = "nommereelect") val nomMere: String? = null,
    @Json(name = "num_serie_cin") val nserieCin: String? = null,
    @Json(name = "libelle_region") val libelleRegion: String? = null,
    @Json(name = "libelle_district") val libelleDistrict: String? = null,
    @Json(name = "libelle_commune") val libelleCommune: String? = null,
    @Json(name = "libelle_fokontany") val libelleFokontany: String? = null,
    @Json(name = "libelle_bv") val libelleBv: String? = null,
    @Json(name = "num_dossier") val numDossier: String? = null
)
