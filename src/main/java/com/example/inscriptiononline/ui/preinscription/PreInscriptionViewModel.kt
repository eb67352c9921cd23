/*
 * Backs a voter pre-registration form. Every form field lives in Compose state mirrored into a
 * SavedStateHandle, and a cascading region → district → commune → fokontany picker is filled from
 * the local Room DAO. Submission runs in one coroutine: validation, a connection probe, the
 * registration request, a local save that writes encrypted copies of the two ID-card photos into
 * app storage, then a multipart photo upload. The outcome is published through uiState. On full
 * success the local row and photo files are deleted and the form is cleared; a photo failure keeps
 * them so retryPhotoUpload can resend. The picker lists and the private code fields are derived
 * state, rebuilt from the saved labels in init.
 */
package com.example.inscriptiononline.ui.preinscription

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKey
import com.example.inscriptiononline.data.api.CeniApiService
import com.example.inscriptiononline.data.api.PreInscriptionRequest
import com.example.inscriptiononline.data.local.AppDatabase
import com.example.inscriptiononline.data.local.CommuneInfo
import com.example.inscriptiononline.data.local.DistrictInfo
import com.example.inscriptiononline.data.local.ElecteurDao
import com.example.inscriptiononline.data.local.FokontanyBv
import com.example.inscriptiononline.data.local.LocalisationDao
import com.example.inscriptiononline.data.local.RegionInfo
import com.example.inscriptiononline.ui.PreInscriptionViewModelInterface
import com.example.inscriptiononline.ui.modele.Electeur
import com.example.inscriptiononline.ui.modele.Localisation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.GeneralSecurityException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PreInscriptionViewModel(
    application: Application,
    private val savedStateHandle: SavedStateHandle
) : AndroidViewModel(application), PreInscriptionViewModelInterface {

    private val apiService: CeniApiService = CeniApiService.create()

    private val db = AppDatabase.getDatabase(application)
    /**
     * Both DAOs come from db: localisationDao feeds the pickers, and electeurDao holds the pending
     * record between the server accepting it and a successful photo upload.
     */
    private val localisationDao = db.localisationDao()
    private val electeurDao = db.electeurDao()

    /**
     * Built lazily, on the first photo write or read. persistUri and getEncryptedFileBody must use
     * this same key, since a file encrypted with one key can only be decrypted with it; MasterKey
     * keeps its key material in the Android Keystore.
     */
    private val mainKey by lazy {
        MasterKey.Builder(application)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
    }

    /**
     * Starts Idle; submitForm and retryPhotoUpload move it through Loading to a terminal state,
     * and resetState returns it to Idle. Only the read-only view is exposed.
     */
    private val _uiState = MutableStateFlow<PreInscriptionUiState>(PreInscriptionUiState.Idle)
    val uiState: StateFlow<PreInscriptionUiState> = _uiState

    // --- Propriétés persistées (Compose interne) ---
    override var selectedRegion by mutableStateOf(savedStateHandle.get<String>("selectedRegion") ?: "")
    /**
     * Each field is seeded from the SavedStateHandle entry of the same name, so after process
     * death the form comes back as it was. The matching update* method writes both places, whereas
     * assigning the property directly changes only what the screen shows.
     */
    override var selectedDistrict by mutableStateOf(savedStateHandle.get<String>("selectedDistrict") ?: "")
    override var selectedCommune by mutableStateOf(savedStateHandle.get<String>("selectedCommune") ?: "")
    override var selectedFokontany by mutableStateOf(savedStateHandle.get<String>("selectedFokontany") ?: "")
    override var selectedBvCode by mutableStateOf(savedStateHandle.get<String>("selectedBvCode") ?: "")
    override var nom by mutableStateOf(savedStateHandle.get<String>("nom") ?: "")
    override var prenom by mutableStateOf(savedStateHandle.get<String>("prenom") ?: "")
    override var sexe by mutableStateOf(savedStateHandle.get<String>("sexe") ?: "")
    override var dateNaiss by mutableStateOf(savedStateHandle.get<String>("dateNaiss") ?: "")
    override var nevers by mutableStateOf(savedStateHandle.get<String>("nevers") ?: "")
    override var isNevers by mutableStateOf(savedStateHandle.get<Boolean>("isNevers") ?: false)
    override var lieuNaiss by mutableStateOf(savedStateHandle.get<String>("lieuNaiss") ?: "")
    override var profession by mutableStateOf(savedStateHandle.get<String>("profession") ?: "")
    override var isSansProfession by mutableStateOf(savedStateHandle.get<Boolean>("isSansProfession") ?: false)
    override var adresse by mutableStateOf(savedStateHandle.get<String>("adresse") ?: "")
    override var nomPere by mutableStateOf(savedStateHandle.get<String>("nomPere") ?: "")
    override var isPereFeu by mutableStateOf(savedStateHandle.get<Boolean>("isPereFeu") ?: false)
    override var isPereInconnu by mutableStateOf(savedStateHandle.get<Boolean>("isPereInconnu") ?: false)
    override var nomMere by mutableStateOf(savedStateHandle.get<String>("nomMere") ?: "")
    override var isMereFeu by mutableStateOf(savedStateHandle.get<Boolean>("isMereFeu") ?: false)
    override var isMereInconnu by mutableStateOf(savedStateHandle.get<Boolean>("isMereInconnu") ?: false)

    override var cin by mutableStateOf(savedStateHandle.get<String>("cin") ?: "")
    override var nserieCin by mutableStateOf(savedStateHandle.get<String>("nserieCin") ?: "")
    override var dateDeliv by mutableStateOf(savedStateHandle.get<String>("dateDeliv") ?: "")
    override var lieuDeliv by mutableStateOf(savedStateHandle.get<String>("lieuDeliv") ?: "")
    override var email by mutableStateOf(savedStateHandle.get<String>("email") ?: "")
    override var tel by mutableStateOf(savedStateHandle.get<String>("tel") ?: "")
    override var hameau by mutableStateOf(savedStateHandle.get<String>("hameau") ?: "")
    /**
     * Defaults to "Sans", the same value clearForm restores; submitForm sends any value outside
     * its four mapped labels, this one included, as code "0".
     */
    override var handicap by mutableStateOf(savedStateHandle.get<String>("handicap") ?: "Sans")
    /**
     * URIs are saved as strings and parsed back here; a missing key leaves the photo unset.
     */
    override var rectoUri by mutableStateOf<Uri?>(savedStateHandle.get<String>("rectoUri")?.let { Uri.parse(it) })
    override var versoUri by mutableStateOf<Uri?>(savedStateHandle.get<String>("versoUri")?.let { Uri.parse(it) })

    /**
     * Replaced as a whole on each validateForm call, so a field corrected since the last run loses
     * its error. Keys are short field ids such as "bv", "nom" or "recto".
     */
    private var _fieldErrors by mutableStateOf<Map<String, String>>(emptyMap())
    override val fieldErrors: Map<String, String>
        get() = _fieldErrors

    /**
     * Each list holds one picker level. A selection at one level empties the lists below it before
     * the query for the next level fills it.
     */
    private val _regions = MutableStateFlow<List<RegionInfo>>(emptyList())
    override val regions: StateFlow<List<RegionInfo>> = _regions

    private val _districts = MutableStateFlow<List<DistrictInfo>>(emptyList())
    override val districts: StateFlow<List<DistrictInfo>> = _districts

    private val _communes = MutableStateFlow<List<CommuneInfo>>(emptyList())
    override val communes: StateFlow<List<CommuneInfo>> = _communes

    private val _fokontany = MutableStateFlow<List<FokontanyBv>>(emptyList())
    override val fokontany: StateFlow<List<FokontanyBv>> = _fokontany

    companion object {
        const val DEFAULT_OBSERVATION = "Recensement mobile"
    }

    /**
     * Codes taken from the selected labels; they are not kept in the handle, so init rebuilds them
     * from the restored labels.
     */
    private var selectedRegionCode: String = ""
    private var selectedDistrictCode: String = ""
    private var selectedCommuneCode: String = ""

    /**
     * Replays the cascade from restored labels. The loads are launched independently and each
     * writes only its own list, so their finishing order does not matter. A label's code is the
     * text before the first underscore, e.g. "A1_Name" gives "A1". A label without an underscore
     * is used whole, since split always returns at least one element.
     */
    init {
        loadRegions()
        if (selectedRegion.isNotEmpty()) {
            selectedRegionCode = selectedRegion.split("_").firstOrNull() ?: ""
            if (selectedRegionCode.isNotEmpty()) loadDistricts(selectedRegionCode)
        }
        if (selectedDistrict.isNotEmpty()) {
            selectedDistrictCode = selectedDistrict.split("_").firstOrNull() ?: ""
            if (selectedDistrictCode.isNotEmpty()) loadCommunes(selectedDistrictCode)
        }
        if (selectedCommune.isNotEmpty()) {
            selectedCommuneCode = selectedCommune.split("_").firstOrNull() ?: ""
            if (selectedCommuneCode.isNotEmpty()) loadFokontany(selectedCommuneCode)
        }
    }

    /**
     * Suspends on the DAO query; null means the DAO found no location for that BV code.
     */
    override suspend fun getLocalisation(codeBv: String): Localisation? {
        return localisationDao.getLocalisationByBv(codeBv)
    }

    /**
     * Each loader runs its query in viewModelScope and replaces its list when the result arrives.
     * Until then the list keeps its previous value, which is empty after a reset.
     */
    private fun loadRegions() {
        viewModelScope.launch { _regions.value = localisationDao.getRegions() }
    }

    private fun loadDistricts(regionCode: String) {
        viewModelScope.launch { _districts.value = localisationDao.getDistricts(regionCode) }
    }

    private fun loadCommunes(districtCode: String) {
        viewModelScope.launch { _communes.value = localisationDao.getCommunes(districtCode) }
    }

    private fun loadFokontany(communeCode: String) {
        viewModelScope.launch { _fokontany.value = localisationDao.getFokontanyWithBv(communeCode) }
    }

    /**
     * Order matters. The label and code are saved first, then every lower level is cleared in
     * state, in the handle and in the lists, and only then are districts queried, so a stale
     * district can't survive under a new region. An empty code skips the query and leaves
     * districts empty.
     */
    override fun onRegionSelected(formattedLabel: String) {
        selectedRegion = formattedLabel
        savedStateHandle.set("selectedRegion", formattedLabel)
        val code = formattedLabel.split("_").firstOrNull() ?: ""
        selectedRegionCode = code
        selectedDistrict = ""; selectedCommune = ""; selectedFokontany = ""; selectedBvCode = ""
        listOf("selectedDistrict", "selectedCommune", "selectedFokontany", "selectedBvCode").forEach { savedStateHandle.remove<String>(it) }
        selectedDistrictCode = ""; selectedCommuneCode = ""
        _districts.value = emptyList(); _communes.value = emptyList(); _fokontany.value = emptyList()
        if (code.isNotEmpty()) loadDistricts(code)
    }

    /**
     * Same pattern one level down: communes and fokontany are reset before the commune query for
     * the new district runs.
     */
    override fun onDistrictSelected(formattedLabel: String) {
        selectedDistrict = formattedLabel
        savedStateHandle.set("selectedDistrict", formattedLabel)
        val code = formattedLabel.split("_").firstOrNull() ?: ""
        selectedDistrictCode = code
        selectedCommune = ""; selectedFokontany = ""; selectedBvCode = ""
        listOf("selectedCommune", "selectedFokontany", "selectedBvCode").forEach { savedStateHandle.remove<String>(it) }
        selectedCommuneCode = ""
        _communes.value = emptyList(); _fokontany.value = emptyList()
        if (code.isNotEmpty()) loadCommunes(code)
    }

    /**
     * Unlike the two levels above, the current fokontany list is not emptied here; it is replaced
     * when the new query returns. Only the fokontany selection and the BV code are cleared.
     */
    override fun onCommuneSelected(formattedLabel: String) {
        selectedCommune = formattedLabel
        savedStateHandle.set("selectedCommune", formattedLabel)
        val code = formattedLabel.split("_").firstOrNull() ?: ""
        selectedCommuneCode = code
        selectedFokontany = ""; selectedBvCode = ""
        listOf("selectedFokontany", "selectedBvCode").forEach { savedStateHandle.remove<String>(it) }
        if (code.isNotEmpty()) loadFokontany(code)
    }

    /**
     * The BV code comes from the first fokontany in the current list whose label matches. No match
     * gives an empty code, which validateForm reports as a missing Bureau de Vote.
     */
    override fun onFokontanySelected(label: String) {
        selectedFokontany = label
        savedStateHandle.set("selectedFokontany", label)
        // Picks a code of at most 12 characters: code_bv if it fits, otherwise code_fokontany if
        // present and it fits, else code_bv anyway. A null code_fokontany counts as length 99.
        // E.g. a 14-character code_bv with a 12-character code_fokontany yields the latter; if
        // both are 14 long, code_bv is kept.
        selectedBvCode = _fokontany.value.find { it.fokontany_label == label }?.let { fok ->
            if (fok.code_bv.length <= 12) fok.code_bv else if (fok.code_fokontany?.length ?: 99 <= 12) fok.code_fokontany!! else fok.code_bv
        } ?: ""
        savedStateHandle.set("selectedBvCode", selectedBvCode)
    }

    /**
     * Each updater sets the Compose state that redraws the view and writes the same key to the
     * handle, so the value survives process death.
     */
    override fun updateNom(v: String) { nom = v; savedStateHandle.set("nom", v) }
    override fun updatePrenom(v: String) { prenom = v; savedStateHandle.set("prenom", v) }
    override fun updateSexe(v: String) { sexe = v; savedStateHandle.set("sexe", v) }
    override fun updateDateNaiss(v: String) { dateNaiss = v; savedStateHandle.set("dateNaiss", v) }
    override fun updateNevers(v: String) { nevers = v; savedStateHandle.set("nevers", v) }
    override fun updateIsNevers(v: Boolean) { isNevers = v; savedStateHandle.set("isNevers", v) }
    override fun updateLieuNaiss(v: String) { lieuNaiss = v; savedStateHandle.set("lieuNaiss", v) }
    override fun updateProfession(v: String) { profession = v; savedStateHandle.set("profession", v) }
    /**
     * Ticking the box fills profession with the literal "sans profession". Unticking clears it
     * only while it still holds that literal, so a profession typed afterwards is kept.
     */
    override fun updateIsSansProfession(v: Boolean) {
        isSansProfession = v
        savedStateHandle.set("isSansProfession", v)
        if (v) updateProfession("sans profession") else if (profession == "sans profession") updateProfession("")
    }
    override fun updateAdresse(v: String) { adresse = v; savedStateHandle.set("adresse", v) }
    override fun updateNomPere(v: String) { nomPere = v; savedStateHandle.set("nomPere", v) }
    override fun updateIsPereFeu(v: Boolean) { isPereFeu = v; savedStateHandle.set("isPereFeu", v) }
    /**
     * Marking the father unknown writes "PI" and clears the deceased flag, both through their
     * updaters, so the handle follows. Unmarking clears the name only while it still equals "PI".
     * The mother's toggle below does the same with "MI".
     */
    override fun updateIsPereInconnu(v: Boolean) {
        isPereInconnu = v
        savedStateHandle.set("isPereInconnu", v)
        if (v) { updateNomPere("PI"); updateIsPereFeu(false) } else if (nomPere == "PI") updateNomPere("")
    }
    override fun updateNomMere(v: String) { nomMere = v; savedStateHandle.set("nomMere", v) }
    override fun updateIsMereFeu(v: Boolean) { isMereFeu = v; savedStateHandle.set("isMereFeu", v) }
    override fun updateIsMereInconnu(v: Boolean) {
        isMereInconnu = v
        savedStateHandle.set("isMereInconnu", v)
        if (v) { updateNomMere("MI"); updateIsMereFeu(false) } else if (nomMere == "MI") updateNomMere("")
    }
    override fun updateCin(v: String) { cin = v; savedStateHandle.set("cin", v) }
    override fun updateNserieCin(v: String) { nserieCin = v; savedStateHandle.set("nserieCin", v) }
    override fun updateDateDeliv(v: String) { dateDeliv = v; savedStateHandle.set("dateDeliv", v) }
    override fun updateLieuDeliv(v: String) { lieuDeliv = v; savedStateHandle.set("lieuDeliv", v) }
    override fun updateEmail(v: String) { email = v; savedStateHandle.set("email", v) }
    override fun updateTel(v: String) { tel = v; savedStateHandle.set("tel", v) }
    override fun updateHameau(v: String) { hameau = v; savedStateHandle.set("hameau", v) }
    override fun updateHandicap(v: String) { handicap = v; savedStateHandle.set("handicap", v) }
    override fun updateRectoUri(v: Uri?) { rectoUri = v; savedStateHandle.set("rectoUri", v?.toString()) }
    override fun updateVersoUri(v: Uri?) { versoUri = v; savedStateHandle.set("versoUri", v?.toString()) }

    /**
     * Runs every check whatever the earlier ones found, so the returned list holds one message per
     * failing rule, in check order. fieldErrors maps each failing field to its message, and an
     * empty list means the form may be sent.
     */
    override fun validateForm(): List<String> {
        val errors = mutableListOf<String>()
        val newFieldErrors = mutableMapOf<String, String>()

        // 1. Validation du code BV (obligatoire et uniquement des chiffres)
        if (selectedBvCode.isBlank()) {
            // A blank code means no matching fokontany is selected; a non-blank code containing
            // any non-digit character fails the second branch instead.
            val msg = "Bureau de Vote obligatoire"
            errors.add(msg)
            newFieldErrors["bv"] = msg
        } else if (!selectedBvCode.all { it.isDigit() }) {
            val msg = "Le code BV doit être numérique"
            errors.add(msg)
            newFieldErrors["bv"] = msg
        }

        // 2. Nom
        if (nom.isBlank()) {
            val msg = "Le nom est obligatoire"
            errors.add(msg)
            newFieldErrors["nom"] = msg
        }

        // 3. Sexe (obligatoire)
        if (sexe.isBlank()) {
            val msg = "Veuillez sélectionner le sexe"
            errors.add(msg)
            newFieldErrors["sexe"] = msg
        }

        // 4. CIN (obligatoire et 12 caractères)
        if (cin.isBlank()) {
            val msg = "Le numéro CIN est obligatoire"
            errors.add(msg)
            newFieldErrors["cin"] = msg
        } else if (cin.length != 12) {
            val msg = "Le CIN doit comporter exactement 12 chiffres"
            errors.add(msg)
            newFieldErrors["cin"] = msg
        }

        // 5. Date de naissance et âge (18 ans)
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // With isNevers only a birth year is checked, in order: exactly 4 characters, not after
        // the current year, not before 1900, then an age of at least 18 by year difference. A
        // non-numeric 4-character entry becomes 0 and fails the 1900 check. The year difference
        // ignores month and day, so someone turning 18 later this year passes.
        if (isNevers) {
            val yearInt = nevers.toIntOrNull() ?: 0
            if (nevers.length != 4) {
                val msg = "L'année doit comporter 4 chiffres"
                errors.add(msg)
                newFieldErrors["nevers"] = msg
            } else if (yearInt > currentYear) {
                val msg = "L'année ne peut pas être supérieure à $currentYear"
                errors.add(msg)
                newFieldErrors["nevers"] = msg
            } else if (yearInt < 1900) {
                val msg = "Année invalide"
                errors.add(msg)
                newFieldErrors["nevers"] = msg
            } else if (currentYear - yearInt < 18) {
                val msg = "L'électeur doit avoir au moins 18 ans"
                errors.add(msg)
                newFieldErrors["nevers"] = msg
            }
        } else {
            if (dateNaiss.isBlank()) {
                val msg = "La date de naissance est obligatoire"
                errors.add(msg)
                newFieldErrors["dateNaiss"] = msg
            } else {
                try {
                    // The parse expects day/month/year separated by slashes; text that can't be
                    // parsed throws, and the catch below reports it as an invalid date.
                    val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    val birthDate = sdf.parse(dateNaiss)
                    if (birthDate != null) {
                        // The cutoff is today minus 18 years. Only a birth date strictly after it
                        // is rejected, so someone whose 18th birthday is today passes.
                        val calendar = Calendar.getInstance()
                        calendar.add(Calendar.YEAR, -18)
                        if (birthDate.after(calendar.time)) {
                            val msg = "L'électeur doit avoir au moins 18 ans"
                            errors.add(msg)
                            newFieldErrors["dateNaiss"] = msg
                        }
                    }
                } catch (e: Exception) {
                    val msg = "Date de naissance invalide"
                    errors.add(msg)
                    newFieldErrors["dateNaiss"] = msg
                }
            }
        }

        // 6. Lieu de naissance (obligatoire)
        if (lieuNaiss.isBlank()) {
            val msg = "Le lieu de naissance est obligatoire"
            errors.add(msg)
            newFieldErrors["lieuNaiss"] = msg
        }

        // 7. Lieu de délivrance (obligatoire)
        if (lieuDeliv.isBlank()) {
            val msg = "Le lieu de délivrance est obligatoire"
            errors.add(msg)
            newFieldErrors["lieuDeliv"] = msg
        }

        // Photos requises
        if (rectoUri == null) {
            // Only the presence of each URI is checked here; whether it can be read comes out
            // later, when persistUri copies it.
            val msg = "Photo Recto CIN manquante"
            errors.add(msg)
            newFieldErrors["recto"] = msg
        }
        if (versoUri == null) {
            val msg = "Photo Verso CIN manquante"
            errors.add(msg)
            newFieldErrors["verso"] = msg
        }

        // Assigning the Compose-backed map makes every field that shows an error redraw.
        _fieldErrors = newFieldErrors
        return errors
    }

    /**
     * Returns uiState to Idle without touching the form fields or the saved state.
     */
    override fun resetState() { _uiState.value = PreInscriptionUiState.Idle }

    // Permet à la vue de relancer l'envoi des photos d'un électeur déjà enregistré
    override fun retryPhotoUpload(electeur: Electeur) {
        // Resends only the photos, since the registration itself was accepted earlier. On success
        // it runs the same cleanup as submitForm: delete the pending row, delete both encrypted
        // files, clear the form. On failure the row and files stay, so this can be called again
        // with the same Electeur.
        viewModelScope.launch {
            _uiState.value = PreInscriptionUiState.Loading

            val photosEnvoyees = uploadPhotosFromElecteur(electeur)

            if (photosEnvoyees) {
                electeurDao.deleteElecteur(electeur)
                listOfNotNull(electeur.cinRecto, electeur.cinVerso).forEach { File(it).delete() }
                clearForm()
                _uiState.value = PreInscriptionUiState.Success("Photos envoyées avec succès", electeur)
            } else {
                _uiState.value = PreInscriptionUiState.PhotoError("L'envoi des photos a encore échoué. Veuillez réessayer.", electeur)
            }
        }
    }

    /**
     * Validation runs before the Loading guard, so invalid input yields an Error state with the
     * messages joined by newlines. A second submit while one is running is ignored by the guard.
     */
    override fun submitForm(observation: String) {
        val errors = validateForm()
        if (errors.isNotEmpty()) {
            _uiState.value = PreInscriptionUiState.Error(errors.joinToString("\n"))
            return
        }
        if (_uiState.value is PreInscriptionUiState.Loading) return

        viewModelScope.launch {
            _uiState.value = PreInscriptionUiState.Loading

            // 🔥 ÉTAPE 1 : TEST DE PROXIMITÉ (Ping du serveur)
            try {
                // A failing probe ends the coroutine before any data is built or sent, and the
                // form stays filled.
                apiService.checkConnection()
            } catch (e: Exception) {
                // Si on est ici, le serveur est injoignable. On ne switch pas d'écran.
                val raison = when (e) {
                    is SocketTimeoutException -> "Délai d'attente dépassé"
                    is ConnectException -> "Connexion refusée"
                    is UnknownHostException -> "Serveur introuvable"
                    else -> "Erreur réseau"
                }
                // Every probe failure carries the "CONNEXION_ERROR:" prefix, the same prefix used
                // for network failures during the real request below.
                _uiState.value = PreInscriptionUiState.Error("CONNEXION_ERROR: $raison")
                return@launch // On arrête tout ici.
            }

            // ÉTAPE 2 : Préparation des données (seulement si le serveur a répondu)
            val cleanCin = cin.trim()
            // Any value not containing "Masculin", compared case-insensitively, is sent as
            // "Feminin"; validateForm has already rejected a blank value.
            val safeSexe = if (sexe.contains("Masculin", ignoreCase = true)) "Masculin" else "Feminin"
            // One timestamp per submission, used both as dRecensement in the request and as the
            // local record's dateinscription.
            val currentDate = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Date())

            // Maps the handicap label to the code string the request carries; a label outside
            // these four, including the default "Sans", gives "0".
            val handicapCodeNum = when (handicap) {
                "Aveugle" -> "3"
                "Sourde" -> "1"
                "Muet" -> "2"
                "Autre" -> "4"
                else -> "0"
            }

            try {
                // Each parent name goes through formatParent once, and the result is reused in
                // both the request and the local record, so both hold the same parent string.
                val finalNomPere = formatParent(nomPere, "PI", isPereFeu)
                val finalNomMere = formatParent(nomMere, "MI", isMereFeu)
                // The literal "sans profession" is compared after lowercasing and sent in
                // lowercase; any other profession is trimmed and uppercased. E.g. "Sans
                // Profession" becomes "sans profession", while " agent " becomes "AGENT".
                val finalProfession = if (profession.lowercase() == "sans profession") "sans profession" else profession.trim().uppercase()
                val cleanCodeBv = selectedBvCode.trim()

                // ÉTAPE 3 : L'envoi officiel
                val request = PreInscriptionRequest(
                    codeBv = cleanCodeBv,
                    numUserInfo = "10",
                    nom = nom.trim().uppercase(),
                    prenom = prenom.trim().uppercase(),
                    sexe = safeSexe,
                    dateNaiss = if (dateNaiss.isNotEmpty()) "$dateNaiss 00:00:00" else "",
                    nevers = nevers,
                    lieuNaiss = lieuNaiss.trim().uppercase(),
                    cin = cleanCin,
                    dateDeliv = if (dateDeliv.isNotEmpty()) "$dateDeliv 00:00:00" else "",
                    lieuDeliv = lieuDeliv.trim().uppercase(),
                    profession = finalProfession,
                    adresse = adresse.trim().uppercase(),
                    nomPere = finalNomPere,
                    nomMere = finalNomMere,
                    dRecensement = currentDate,
                    observation = observation,
                    email = email.trim(),
                    tel = tel.trim(),
                    numDossier = "",
                    hameau = hameau.trim().uppercase(),
                    handicap = handicapCodeNum
                )

                // The text fields go trimmed and uppercased, and dateNaiss and dateDeliv get a "
                // 00:00:00" suffix only when non-empty, so "dd/MM/yyyy" becomes "dd/MM/yyyy
                // 00:00:00". An HTTP 409 reply is recognised in the catch below through Retrofit's
                // HttpException.
                val response = apiService.registerVoter(request)

                // Only a record the server accepted is saved locally. The save copies and encrypts
                // both photos, and the upload then reads them back from those files; the row and
                // files survive a failed upload for retryPhotoUpload.
                if (response.success) {
                    // Sauvegarde locale APRÈS succès serveur
                    val electeur = saveAndGetElecteur(
                        codeBv = cleanCodeBv,
                        nom = nom.uppercase(),
                        prenom = prenom.uppercase(),
                        sexe = safeSexe,
                        dateNaiss = dateNaiss,
                        nevers = nevers,
                        lieuNaiss = lieuNaiss.uppercase(),
                        cin = cleanCin,
                        dateDeliv = dateDeliv,
                        lieuDeliv = lieuDeliv.uppercase(),
                        profession = finalProfession,
                        adresse = adresse.uppercase(),
                        nomPere = finalNomPere,
                        nomMere = finalNomMere,
                        observation = observation,
                        email = email,
                        tel = tel,
                        rectoUri = rectoUri,
                        versoUri = versoUri,
                        dateInscription = currentDate,
                        hameau = hameau.uppercase(),
                        handicap = handicapCodeNum
                    )
                    // A server-returned id replaces the local fallback num_dossier on the
                    // in-memory object only; the stored row keeps the local id. This object is the
                    // one carried in the Success or PhotoError state.
                    response.idfelect?.let { electeur.num_dossier = it }

                    // Envoi des photos
                    val photosEnvoyees = uploadPhotosFromElecteur(electeur)
                    // Full success cleans up in a fixed order: the pending row, then both photo
                    // files, then the form. PhotoError carries the Electeur, which is the argument
                    // retryPhotoUpload expects.
                    if (photosEnvoyees) {
                        electeurDao.deleteElecteur(electeur)
                        listOfNotNull(electeur.cinRecto, electeur.cinVerso).forEach { File(it).delete() }
                        clearForm()
                        _uiState.value = PreInscriptionUiState.Success(response.message ?: "Envoyé avec succès", electeur)
                    } else {
                        _uiState.value = PreInscriptionUiState.PhotoError("Données envoyées, mais échec de l'envoi des photos. Veuillez réessayer.", electeur)
                    }
                } else {
                    // A rejected request changes no local data and keeps the form filled; the
                    // server message is shown when present.
                    _uiState.value = PreInscriptionUiState.Error(response.message ?: "Le serveur a rejeté la demande")
                }

            } catch (e: Exception) {
                // Gestion des erreurs pendant l'envoi effectif
                if (e is HttpException && e.code() == 409) {
                    // An HTTP 409 is read as already registered: the form is cleared and the
                    // distinct AlreadyRegistered state is set. Every other exception, including
                    // one raised by the local save after the server accepted, leaves the form
                    // filled.
                    clearForm()
                    _uiState.value = PreInscriptionUiState.AlreadyRegistered("Cette information est déjà enregistrée sur le serveur")
                } else {
                    // Network exceptions share the CONNEXION_ERROR prefix with the probe failures;
                    // any other exception shows its localized message.
                    val typeErreur = when (e) {
                        is UnknownHostException,
                        is SocketTimeoutException,
                        is ConnectException -> "CONNEXION_ERROR: Impossible de joindre le serveur"
                        else -> "Erreur : ${e.localizedMessage}"
                    }
                    _uiState.value = PreInscriptionUiState.Error(typeErreur)
                }
            }
        }
    }

    // Nettoie tous les champs du formulaire
    private fun clearForm() {
        // Lists every saved key. A key left out here would bring its old value back after process
        // death, even though the screen shows the field cleared.
        val keys = listOf(
            "selectedRegion", "selectedDistrict", "selectedCommune", "selectedFokontany",
            "selectedBvCode", "nom", "prenom", "sexe", "dateNaiss", "nevers", "isNevers", "lieuNaiss",
            "profession", "isSansProfession", "adresse", "nomPere", "isPereFeu", "isPereInconnu", "nomMere",
            "isMereFeu", "isMereInconnu", "cin", "nserieCin",
            "dateDeliv", "lieuDeliv", "email", "tel", "rectoUri", "versoUri", "hameau", "handicap"
        )
        // remove<Any> discards each entry whatever type it held: strings, booleans and URI strings
        // alike.
        keys.forEach { savedStateHandle.remove<Any>(it) }

        // Réinitialisation explicite des propriétés pour que la vue Compose se rafraîchisse
        selectedRegion = ""; selectedDistrict = ""; selectedCommune = ""; selectedFokontany = ""
        // Removing the handle entries does not reset the Compose properties, because they were
        // only seeded from the handle. They are assigned directly here, bypassing the update*
        // methods and their handle writes.
        selectedBvCode = ""; nom = ""; prenom = ""; cin = ""; nserieCin = ""
        dateNaiss = ""; nevers = ""; lieuNaiss = ""; dateDeliv = ""; lieuDeliv = ""
        profession = ""; adresse = ""; nomPere = ""; nomMere = ""; email = ""; tel = ""
        rectoUri = null; versoUri = null
        isNevers = false; isPereFeu = false; isPereInconnu = false; isMereFeu = false; isMereInconnu = false
        isSansProfession = false
        hameau = ""; handicap = "Sans"; sexe = ""

        // Réinitialiser les listes de localisation (optionnel, mais propre)
        _districts.value = emptyList()
        // The region list is kept, since it is loaded once in init and the first picker must stay
        // usable; the lower levels refill on the next selection.
        _communes.value = emptyList()
        _fokontany.value = emptyList()
    }

    // Enregistre l'électeur localement et renvoie l'objet Electeur créé
    private suspend fun saveAndGetElecteur(
        codeBv: String, nom: String, prenom: String, sexe: String, dateNaiss: String, nevers: String,
        lieuNaiss: String, cin: String, dateDeliv: String, lieuDeliv: String, profession: String,
        adresse: String, nomPere: String, nomMere: String, observation: String, email: String, tel: String,
        rectoUri: Uri?, versoUri: Uri?, dateInscription: String, hameau: String, handicap: String
    ): Electeur {
        // The photo copies run inside apply because withContext suspends, and apply is inline, so
        // the suspending calls execute in this suspend function.
        val electeur = Electeur().apply {
            this.code_bv = codeBv; this.nom = nom; this.prenom = prenom; this.sexe = sexe
            this.dateNaiss = dateNaiss; this.nevers = nevers; this.lieuNaiss = lieuNaiss; this.cinElect = cin
            this.dateDeliv = dateDeliv; this.lieuDeliv = lieuDeliv; this.profession = profession
            this.adresse = adresse; this.nomPere = nomPere; this.nomMere = nomMere
            this.observation = observation; this.email = email; this.tel = tel
            // Each photo is copied, encrypted, into app storage under a name built from the CIN,
            // off the main thread. If the copy fails, the path is null and the photo upload later
            // returns false.
            this.cinRecto = rectoUri?.let { withContext(Dispatchers.IO) { persistUri(it, "recto_$cin") } }
            this.cinVerso = versoUri?.let { withContext(Dispatchers.IO) { persistUri(it, "verso_$cin") } }
            this.dateinscription = dateInscription; this.hameau = hameau; this.handicap = handicap
        }

        // L'ID auto-généré est assigné à l'objet avant de le sauvegarder à nouveau
        val localId = electeurDao.insertElecteur(electeur)
        // The first insert returns the generated row id, which is written into idElect and, as a
        // string, into num_dossier. The second insert stores the object again carrying both, so an
        // id of 42 gives idElect 42 and num_dossier "42". What the second insert does with the
        // existing row depends on the DAO's conflict strategy.
        electeur.idElect = localId.toInt()
        electeur.num_dossier = localId.toString() // On utilise l'ID local comme fallback pour le num_dossier
        electeurDao.insertElecteur(electeur)

        return electeur // Renvoie l'objet Electeur mis à jour avec son ID
    }

    /**
     * Copies the content behind the URI into filesDir as "<fileName>.jpg", encrypting it with
     * mainKey as it streams. Any exception, from the resolver, the key or the cipher, returns
     * null. EncryptedFile will not open an output over an existing file, so a leftover file with
     * the same CIN-based name also yields null. If the resolver gives no stream, nothing is
     * written but the path is still returned, and the upload later fails on the missing file.
     */
    private fun persistUri(uri: Uri, fileName: String): String? {
        return try {
            val file = File(getApplication<Application>().filesDir, "$fileName.jpg")
            getApplication<Application>().contentResolver.openInputStream(uri)?.use { input ->
                val encryptedFile = EncryptedFile.Builder(getApplication(), file, mainKey, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build()
                encryptedFile.openFileOutput().use { output -> input.copyTo(output) }
            }
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    // Envoie au serveur les photos chiffrées de l'électeur
    private suspend fun uploadPhotosFromElecteur(electeur: Electeur): Boolean {
        // Returns false without sending anything when a path is null or its file no longer exists;
        // otherwise the result is the server's success flag. Any exception, from decryption or the
        // network, is logged and becomes false, so callers only see a boolean.
        return try {
            // Vérifier que les chemins des fichiers existent
            val rectoPath = electeur.cinRecto
            if (rectoPath == null) {
                Log.e("PreInscriptionVM", "Recto path is null")
                return false
            }

            val versoPath = electeur.cinVerso
            if (versoPath == null) {
                Log.e("PreInscriptionVM", "Verso path is null")
                return false
            }

            val rectoFile = File(rectoPath)
            val versoFile = File(versoPath)

            if (!rectoFile.exists()) {
                Log.e("PreInscriptionVM", "Recto file not found at $rectoPath")
                return false
            }

            if (!versoFile.exists()) {
                Log.e("PreInscriptionVM", "Verso file not found at $versoPath")
                return false
            }

            // Nom, prénom et CIN servent de base aux noms de fichiers
            val baseFileName = (electeur.nom + "_" + electeur.prenom + "_" + electeur.cinElect).replace(" ", "_")
            // The base name joins nom, prenom and CIN with underscores and turns spaces into
            // underscores. E.g. "X", "Y Z" and "123456789012" give "X_Y_Z_123456789012", and the
            // parts are named with an "R_" or "V_" prefix and ".jpg". A null nom or prenom appears
            // as "null", by Kotlin string concatenation.
            Log.d("PreInscriptionVM", "Uploading photos for $baseFileName")

            // The text parts fall back to empty strings for null values, unlike the file names
            // built above.
            val cinBody = (electeur.cinElect ?: "").toRequestBody("text/plain".toMediaTypeOrNull())
            val nomBody = (electeur.nom ?: "").toRequestBody("text/plain".toMediaTypeOrNull())
            val prenomBody = (electeur.prenom ?: "").toRequestBody("text/plain".toMediaTypeOrNull())

            // getEncryptedFileBody decrypts each file fully into memory, so the parts carry the
            // plain JPEG bytes rather than the ciphertext on disk.
            val rectoPart = MultipartBody.Part.createFormData("recto", "R_$baseFileName.jpg", getEncryptedFileBody(rectoFile))
            val versoPart = MultipartBody.Part.createFormData("verso", "V_$baseFileName.jpg", getEncryptedFileBody(versoFile))

            val response = apiService.uploadPhotos(cinBody, nomBody, prenomBody, rectoPart, versoPart)

            // Debug - vérifier la réponse
            Log.d("PreInscriptionVM", "Upload response: success=${response.success}, message=${response.message}, error=${response.error}")

            // Only the server's success flag decides the result; message and error are logged but
            // not returned.
            response.success
        } catch (e: Exception) {
            Log.e("PreInscriptionVM", "Photo upload exception", e)
            false
        }
    }

    // Envoi des photos à partir des URI (non utilisée dans ce flux)
    private suspend fun uploadPhotos(nom: String, prenom: String, cin: String, rectoUri: Uri, versoUri: Uri) {
        try {
            val rectoFile = File(rectoUri.path ?: return)
            val versoFile = File(versoUri.path ?: return)
            if (rectoFile.exists() && versoFile.exists()) {
                val cinBody = cin.toRequestBody("text/plain".toMediaTypeOrNull())
                val nomBody = nom.toRequestBody("text/plain".toMediaTypeOrNull())
                val prenomBody = prenom.toRequestBody("text/plain".toMediaTypeOrNull())
                apiService.uploadPhotos(cinBody, nomBody, prenomBody,
                    MultipartBody.Part.createFormData("recto", "R_$cin.jpg", rectoFile.asRequestBody("image/jpeg".toMediaTypeOrNull())),
                    MultipartBody.Part.createFormData("verso", "V_$cin.jpg", versoFile.asRequestBody("image/jpeg".toMediaTypeOrNull())))
            }
        } catch (e: Exception) {}
    }

    /**
     * Opens the file through EncryptedFile with the same key and scheme that persistUri used; a
     * different key or scheme would fail authentication here. The whole plaintext is read into a
     * byte array, its size is logged, and it is wrapped as an image/jpeg body. Errors are logged
     * and rethrown, and uploadPhotosFromElecteur's catch turns them into false.
     */
    @Throws(IOException::class, GeneralSecurityException::class)
    private fun getEncryptedFileBody(f: File): RequestBody {
        try {
            val encryptedFile = EncryptedFile.Builder(getApplication(), f, mainKey, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build()
            val bytes = encryptedFile.openFileInput().use { it.readBytes() }
            Log.d("PreInscriptionVM", "Read ${bytes.size} bytes from encrypted file ${f.name}")
            return bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
        } catch (e: Exception) {
            Log.e("PreInscriptionVM", "Error reading encrypted file ${f.name}", e)
            throw e
        }
    }

    // Normalise le nom de façon sûre en gérant les cas avec ou sans parenthèses
    private fun formatParent(name: String?, defaultType: String, isFeuCheck: Boolean): String {
        // Nettoyage de base
        var cleanName = (name ?: "").trim().uppercase()

        // Détection intelligente : On cherche les formes ouvertes ET fermées
        val detectedFeu = isFeuCheck ||
                cleanName.contains(" FEU") ||
                cleanName.endsWith(" F") ||
                cleanName.contains("(F)") ||
                cleanName.contains(" FEUE")

        // On nettoie toutes les variations possibles pour ne garder que le nom de base
        cleanName = cleanName
            .replace("PÈRE", "PERE")
            .replace("MÈRE", "MERE")
            .replace("(FEUE)", "")
            .replace("(FEU)", "")
            .replace("(F)", "")
            .removeSuffix(" FEUE")
            .removeSuffix(" FEU")
            .removeSuffix(" F")
            .replace("(", "")
            .replace(")", "")
            .trim()

        // Logique de remplacement par défaut
        if (cleanName.isEmpty() || cleanName == "PI" || cleanName == "MI") {
            // After stripping, an empty name or the PI/MI marker becomes defaultType, so the
            // unknown toggles produce exactly "PI" or "MI". A name containing INCONNU is replaced
            // the same way, and neither case gets a deceased suffix.
            cleanName = defaultType
        } else if (cleanName.contains("INCONNU")) {
            cleanName = defaultType
        } else if (detectedFeu) {
            // Ajout de la mention (Feu) ou (Feue)
            val suffix = if (defaultType == "MI") " (Feue)" else " (Feu)"
            // Deceased is detected before stripping, from the checkbox or from " FEU", " FEUE",
            // "(F)" or a trailing " F" in the text. The markers are stripped and one suffix is
            // added back: "(Feue)" when defaultType is "MI", "(Feu)" otherwise. E.g. " jean feu "
            // becomes "JEAN (Feu)", and "marie (f)" as mother becomes "MARIE (Feue)".
            cleanName += suffix
        }

        return cleanName
    }
}
