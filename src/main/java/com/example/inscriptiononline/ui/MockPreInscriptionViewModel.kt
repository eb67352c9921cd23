/*
 * Supplies a fixed, inert implementation of PreInscriptionViewModelInterface: form fields start
 * with sample values, the location lists are empty flows, and every update, selection and action
 * method does nothing. No method of this class writes to its state, so values read from it change
 * only if a caller assigns the var properties directly. getLocalisation always yields null and
 * validateForm always yields no errors, so code driven by this class sees a form that passes
 * validation and has no location data.
 */
package com.example.inscriptiononline.ui

import android.net.Uri

import com.example.inscriptiononline.data.local.CommuneInfo
import com.example.inscriptiononline.data.local.DistrictInfo
import com.example.inscriptiononline.data.local.FokontanyBv
import com.example.inscriptiononline.data.local.RegionInfo
import com.example.inscriptiononline.ui.modele.Electeur
import com.example.inscriptiononline.ui.modele.Localisation

import kotlinx.coroutines.flow.MutableStateFlow

class MockPreInscriptionViewModel : PreInscriptionViewModelInterface {
    /**
     * These preselected location labels are plain values; the region, district, commune and
     * fokontany flows stay empty, so the labels are never found in them.
     */
    override var selectedRegion: String = "Analamanga"
    override var selectedDistrict: String = "Antananarivo Renivohitra"
    override var selectedCommune: String = "Antananarivo"
    override var selectedFokontany: String = "Analakely"
    override var selectedBvCode: String = "101010101010"
    
    override var nom: String = "TEST"
    override var prenom: String = "Mock"
    override var sexe: String = ""
    override var dateNaiss: String = "01/01/1990"
    override var nevers: String = ""
    override var lieuNaiss: String = "Antananarivo"
    override var profession: String = "Développeur"
    override var adresse: String = "Lot 123"
    override var nomPere: String = "Pere Test"
    override var nomMere: String = "Mere Test"
    override var cin: String = "123456789012"
    override var nserieCin: String = "123456"
    override var dateDeliv: String = "01/01/2010"
    override var lieuDeliv: String = "Antananarivo"
    override var isSansProfession: Boolean = false
    override var isPereInconnu: Boolean = false
    override var isMereInconnu: Boolean = false
    override var isMereFeu: Boolean = false
    override var isPereFeu: Boolean = false
    override var isNevers: Boolean = false
    override var email: String = "test@example.com"
    override var tel: String = "0340000000"
    override var hameau: String = ""
    override var handicap: String = "Sans"
    /**
     * No ID photos are attached: both image URIs start null, and updateRectoUri and updateVersoUri
     * leave them unchanged.
     */
    override var rectoUri: Uri? = null
    override var versoUri: Uri? = null
    
    /**
     * An empty map means no field is ever reported as invalid.
     */
    override val fieldErrors: Map<String, String> = emptyMap()
    
    /**
     * Each flow starts with an empty list, and no method of this class emits into it, so
     * collectors receive only that empty list.
     */
    override val regions: MutableStateFlow<List<RegionInfo>> = MutableStateFlow(emptyList())
    override val districts: MutableStateFlow<List<DistrictInfo>> = MutableStateFlow(emptyList())
    override val communes: MutableStateFlow<List<CommuneInfo>> = MutableStateFlow(emptyList())
    override val fokontany: MutableStateFlow<List<FokontanyBv>> = MutableStateFlow(emptyList())

    /**
     * This always returns null, so lottieSuccessReceipt passes null for every place name when it
     * is given this class.
     */
    override suspend fun getLocalisation(codeBv: String): Localisation? = null

    override fun onRegionSelected(formattedLabel: String) {}
    override fun onDistrictSelected(formattedLabel: String) {}
    override fun onCommuneSelected(formattedLabel: String) {}
    override fun onFokontanySelected(label: String) {}

    override fun updateNom(v: String) {}
    override fun updatePrenom(v: String) {}
    override fun updateSexe(v: String) {}
    override fun updateDateNaiss(v: String) {}
    override fun updateNevers(v: String) {}
    override fun updateIsNevers(v: Boolean) {}
    override fun updateLieuNaiss(v: String) {}
    override fun updateProfession(v: String) {}
    override fun updateIsSansProfession(v: Boolean) {}
    override fun updateAdresse(v: String) {}
    override fun updateNomPere(v: String) {}
    override fun updateIsPereFeu(v: Boolean) {}
    override fun updateIsPereInconnu(v: Boolean) {}
    override fun updateNomMere(v: String) {}
    override fun updateIsMereFeu(v: Boolean) {}
    override fun updateIsMereInconnu(v: Boolean) {}
    override fun updateCin(v: String) {}
    override fun updateNserieCin(v: String) {}
    override fun updateDateDeliv(v: String) {}
    override fun updateLieuDeliv(v: String) {}
    override fun updateEmail(v: String) {}
    override fun updateTel(v: String) {}
    override fun updateHameau(v: String) {}
    override fun updateHandicap(v: String) {}
    override fun updateRectoUri(v: Uri?) {}
    override fun updateVersoUri(v: Uri?) {}

    /**
     * An empty error list lets callers treat the form as valid, and submitForm then ignores the
     * observation it receives.
     */
    override fun validateForm(): List<String> = emptyList()
    override fun submitForm(observation: String) {}
    override fun retryPhotoUpload(electeur: Electeur) {}
    override fun resetState() {}
}
