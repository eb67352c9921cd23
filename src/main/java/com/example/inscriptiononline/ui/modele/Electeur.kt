/*
 * Room entity for the electeurs table. It is a plain mutable class with a generated integer key
 * and nullable text columns. The screen reads it back from uiState to show the file number and to
 * build the receipt.
 */
package com.example.inscriptiononline.ui.modele

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A pre-registration kept on the phone until the server has it and its photos (cinRecto and
 * cinVerso hold the paths of the encrypted copies).
 */
@Entity(tableName = "electeurs")
class Electeur {
    /**
     * With autoGenerate, Room treats the default 0 as unset and assigns the next row id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var idElect: Int = 0
    /**
     * The success dialog looks up the receipt's place labels by this value; a null value is looked
     * up as an empty string.
     */
    var code_bv: String? = null
    var numelect: String? = null
    var nFiche: String? = null
    var nom: String? = null
    var prenom: String? = null
    var sexe: String? = null
    var profession: String? = null
    var adresse: String? = null
    var dateNaiss: String? = null
    var nevers: String? = null
    var lieuNaiss: String? = null
    var nomPere: String? = null
    var nomMere: String? = null
    var cinElect: String? = null
    var nserieCin: String? = null
    var dateDeliv: String? = null
    var lieuDeliv: String? = null
    var ficheElect: String? = null
    var cinRecto: String? = null
    var cinVerso: String? = null
    var photoProfile: String? = null
    var observation: String? = null
    var docreference: String? = null
    var num_userinfo: String? = null
    var dateinscription: String? = null
    var email: String? = null
    var tel: String? = null
    /**
     * The success dialog shows this number, or "-" when it is null.
     */
    var num_dossier: String? = null
    var hameau: String? = null
    var handicap: String? = null
}
