package com.example.inscriptiononline.ui.modele

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the circonscription list: region, district, commune, fokontany, CV and BV, each with
 * its label and code. SplashScreen imports them from R.array.localisation.
 */
@Entity(tableName = "localisation")
data class Localisation(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val region_label: String?,
    val code_region: String?,
    val district_label: String?,
    val code_district: String?,
    val commune_label: String?,
    val code_commune: String?,
    val fokontany_label: String?,
    val code_fokontany: String?,
    val cv_label: String?,
    val code_cv: String?,
    val bv_label: String?,
    val code_bv: String?
)
