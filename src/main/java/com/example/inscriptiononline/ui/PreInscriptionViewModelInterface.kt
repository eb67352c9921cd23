package com.example.inscriptiononline.ui

import android.net.Uri
import com.example.inscriptiononline.data.local.CommuneInfo
import com.example.inscriptiononline.data.local.DistrictInfo
import com.example.inscriptiononline.data.local.FokontanyBv
import com.example.inscriptiononline.data.local.RegionInfo
import com.example.inscriptiononline.ui.modele.Electeur
import com.example.inscriptiononline.ui.modele.Localisation
import kotlinx.coroutines.flow.StateFlow

/**
 * Contract for the pre-registration form. Each field has a matching update function, and the
 * location lists are StateFlows so the UI can observe them.
 */
interface PreInscriptionViewModelInterface {
    // Errors and location lists
    val fieldErrors: Map<String, String>
    val fokontany: StateFlow<List<FokontanyBv>>
    val regions: StateFlow<List<RegionInfo>>
    val districts: StateFlow<List<DistrictInfo>>
    val communes: StateFlow<List<CommuneInfo>>

    /**
     * Nevers (the birth year, used when isNevers is set) is a property, also set through
     * updateNevers. isNevers is a separate Boolean flag.
     */
    var nevers: String
    var nom: String
    var prenom: String
    var sexe: String
    var nomPere: String
    var nomMere: String
    var isPereInconnu: Boolean
    var isMereInconnu: Boolean
    var isPereFeu: Boolean
    var isMereFeu: Boolean
    var dateNaiss: String
    var lieuNaiss: String
    var adresse: String

    // Advanced fields
    var tel: String
    var email: String
    var cin: String
    var nserieCin: String
    var dateDeliv: String
    var lieuDeliv: String
    var profession: String
    var isSansProfession: Boolean
    var isNevers: Boolean
    var handicap: String

    /**
     * A photo not taken yet is null, which validateForm reports as missing.
     */
    var rectoUri: Uri?
    var versoUri: Uri?

    var hameau: String

    // Localisation
    var selectedRegion: String
    fun onRegionSelected(formattedLabel: String)
    var selectedDistrict: String
    fun onDistrictSelected(formattedLabel: String)
    var selectedCommune: String
    fun onCommuneSelected(formattedLabel: String)
    var selectedFokontany: String
    /**
     * The fokontany is chosen by its display label. selectedBvCode is a separate property.
     */
    fun onFokontanySelected(label: String)
    var selectedBvCode: String

    fun updateNom(v: String)
    fun updatePrenom(v: String)
    fun updateSexe(v: String)
    fun updateNomPere(v: String)
    fun updateNomMere(v: String)
    fun updateIsPereInconnu(v: Boolean)
    fun updateIsMereInconnu(v: Boolean)
    fun updateIsPereFeu(v: Boolean)
    fun updateIsMereFeu(v: Boolean)
    fun updateDateNaiss(v: String)
    fun updateLieuNaiss(v: String)
    fun updateAdresse(v: String)

    // Advanced update functions
    fun updateTel(v: String)
    fun updateEmail(v: String)
    fun updateCin(v: String)
    fun updateNserieCin(v: String)
    fun updateDateDeliv(v: String)
    fun updateLieuDeliv(v: String)
    fun updateProfession(v: String)
    fun updateIsSansProfession(v: Boolean)
    fun updateIsNevers(v: Boolean)
    fun updateNevers(v: String)
    fun updateHandicap(v: String)
    fun updateHameau(v: String)

    fun updateRectoUri(v: Uri?)
    fun updateVersoUri(v: Uri?)

    // Validation
    fun validateForm(): List<String>

    // Submit
    fun submitForm(observation: String = " Preinscription mobile")

    // Suspend functions: the localisation row of a BV code, or null when none has it
    suspend fun getLocalisation(codeBv: String): Localisation?

    fun resetState()

    // Retry photo upload
    fun retryPhotoUpload(electeur: Electeur)
}
