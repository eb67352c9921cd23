/*
 * Exercises PreInscriptionViewModel without any screen: filledForm builds a form that passes
 * validation, and submitAndWait pumps the main looper until the state leaves Idle and Loading. A
 * submission reaches the mock server as a ping, the ins_electemp record, then an upl_cni upload of
 * both photos. The tests check the mapped JSON fields, what stays in the local database and files
 * after each outcome, the form reset after success, and what a shared SavedStateHandle brings back
 * into a new view model. Validation is checked key by key in fieldErrors.
 */
package com.example.inscriptiononline

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.example.inscriptiononline.ui.preinscription.PreInscriptionUiState
import com.example.inscriptiononline.ui.preinscription.PreInscriptionViewModel
import com.google.crypto.tink.proto.EncryptedKeyset
import java.io.File
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PreInscriptionTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Distinct byte markers, so the upload body and the stored files can be searched for each
     * photo's bytes.
     */
    private val rectoBytes = "recto-jpeg-bytes".toByteArray()
    private val versoBytes = "verso-jpeg-bytes".toByteArray()

    private fun filledForm(saved: SavedStateHandle = SavedStateHandle()) = PreInscriptionViewModel(app, saved).apply {
        // The BV code is set directly, not through the place pickers.
        selectedBvCode = "110101010101"
        // "Rakoto " has a trailing space; the request expects it trimmed and upper-cased as
        // "RAKOTO".
        updateNom("Rakoto "); updatePrenom("Jean"); updateSexe("Masculin"); updateDateNaiss("12/03/1985")
        updateLieuNaiss("Antananarivo"); updateIsSansProfession(true); updateAdresse("Lot 1"); updateHameau("Ambony")
        updateNomPere("Paul Fanja"); updateIsPereFeu(true); updateIsMereInconnu(true)
        updateCin("101011234567"); updateDateDeliv("01/02/2005"); updateLieuDeliv("Antananarivo"); updateHandicap("Aveugle")
        // Plain files in cacheDir given as file URIs, holding the marker bytes.
        updateRectoUri(Uri.fromFile(File(app.cacheDir, "r.jpg").apply { writeBytes(rectoBytes) }))
        updateVersoUri(Uri.fromFile(File(app.cacheDir, "v.jpg").apply { writeBytes(versoBytes) }))
    }

    private fun PreInscriptionViewModel.submitAndWait(): PreInscriptionUiState {
        submitForm()
        // Loading and Idle both mean the submission has not finished.
        idleUntil { uiState.value !is PreInscriptionUiState.Loading && uiState.value !is PreInscriptionUiState.Idle }
        return uiState.value
    }

    @Test
    fun submissionSendsTheMappedRequestAndTheDecryptedPhotosThenDeletesTheLocalCopy() {
        answers["ins_electemp"] = { json("""{"success":true,"message":"Pré-inscription enregistrée","idfelect":"555"}""") }
        answers["upl_cni"] = { json("""{"success":true}""") }

        val saved = SavedStateHandle()
        // The cast fails the test if the state is anything but Success.
        val state = filledForm(saved).submitAndWait() as PreInscriptionUiState.Success

        assertEquals("Pré-inscription enregistrée", state.message)
        // The server's idfelect becomes the record's num_dossier.
        assertEquals("555", state.electeur.num_dossier)
        // Requests arrive in order: ping, then the record, then the photo upload.
        assertEquals("ping", server.takeRequest().path!!.removePrefix("/"))
        val sent = JSONObject(server.takeRequest().body.readUtf8())
        // Examples of the mapping: dates get a 00:00:00 time, the sans-profession flag gives "sans
        // profession", the dead-father flag appends "(Feu)", the unknown-mother flag gives "MI",
        // and "Aveugle" gives handicap "3".
        val expected = mapOf(
            "CODE_BV" to "110101010101", "NUM_USERINFO" to "10", "NOMELECT" to "RAKOTO", "PRENOMELECT" to "JEAN",
            "SEXE" to "Masculin", "DATENAISS" to "12/03/1985 00:00:00", "CINELECT" to "101011234567",
            "DATEDELIV" to "01/02/2005 00:00:00", "PROFESSION" to "sans profession", "NOMPEREELECT" to "PAUL FANJA (Feu)",
            "NOMMEREELECT" to "MI", "HANDICAP" to "3", "HAMAU" to "AMBONY", "OBSERVATION" to " Preinscription mobile"
        )
        expected.forEach { (key, value) -> assertEquals(key, value, sent.getString(key)) }
        // Only checked for presence, since its value depends on when the form is sent.
        assertTrue(sent.getString("DRECENSEMENT").isNotBlank())

        val upload = server.takeRequest().body.readByteArray()
        // The raw upload body must contain both photos' marker bytes.
        assertTrue(upload.contains(rectoBytes) && upload.contains(versoBytes))
        // After a successful upload no record is left on the phone.
        assertTrue(pending().isEmpty())

        // After process death, the restored form is empty: none of this voter's choices come back.
        val restored = PreInscriptionViewModel(app, saved)
        // A new view model built from the same handle starts with these four fields at their
        // defaults.
        assertEquals(listOf("", false, false, false), with(restored) { listOf(sexe, isPereFeu, isMereInconnu, isSansProfession) })
    }

    @Test
    fun aChangedPlaceIsNotRestoredWithTheOldLowerLevels() {
        val saved = SavedStateHandle(mapOf("selectedRegion" to "11_ANALAMANGA", "selectedDistrict" to "1101_ANTANANARIVO",
            "selectedCommune" to "110101_ANTANANARIVO I", "selectedFokontany" to "Analakely", "selectedBvCode" to "110101010101"))
        // Changing the region has to clear district, commune, fokontany and BV code in the saved
        // state, as the next view model shows.
        PreInscriptionViewModel(app, saved).onRegionSelected("21_VAKINANKARATRA")
        with(PreInscriptionViewModel(app, saved)) {
            assertEquals(listOf("21_VAKINANKARATRA", "", "", "", ""), listOf(selectedRegion, selectedDistrict, selectedCommune, selectedFokontany, selectedBvCode))
            onDistrictSelected("2101_ANTSIRABE I"); onCommuneSelected("210101_ANTSIRABE")
        }
        // Written straight into the handle to give the commune lower levels to clear.
        saved["selectedFokontany"] = "Mahazoarivo"; saved["selectedBvCode"] = "210101010101"
        // A commune change clears fokontany and BV code but keeps the district.
        PreInscriptionViewModel(app, saved).onCommuneSelected("210102_ANTANAMBAO")
        with(PreInscriptionViewModel(app, saved)) {
            assertEquals(listOf("2101_ANTSIRABE I", "210102_ANTANAMBAO", "", ""), listOf(selectedDistrict, selectedCommune, selectedFokontany, selectedBvCode))
        }
    }

    @Test
    fun aFailedPhotoUploadKeepsTheRecordUntilTheRetrySucceeds() {
        answers["ins_electemp"] = { json("""{"success":true,"idfelect":"556"}""") }
        answers["upl_cni"] = { json("""{"success":false,"error":"disque plein"}""") }
        val vm = filledForm()

        // The record is accepted but upl_cni answers success false, which gives PhotoError.
        val failed = vm.submitAndWait() as PreInscriptionUiState.PhotoError
        // The record stays on the phone while its photos are not uploaded.
        assertEquals(1, pending().size)
        assertEquals("RAKOTO", vm.nom.trim().uppercase())
        // The copies kept on the phone are encrypted, under a key set that is itself encrypted.
        assertFalse(File(app.filesDir, "recto_101011234567.jpg").readBytes().contains(rectoBytes))
        // The single preference entry holds the key set as a hex string.
        val keyset = app.getSharedPreferences("__androidx_security_crypto_encrypted_file_pref__", Context.MODE_PRIVATE)
            .all.values.single() as String
        // Each pair of hex digits becomes one byte, e.g. "0a1f" gives 0x0a and 0x1f, and the bytes
        // must parse as an EncryptedKeyset with keyset info.
        assertTrue(EncryptedKeyset.parseFrom(keyset.chunked(2).map { it.toInt(16).toByte() }.toByteArray()).hasKeysetInfo())

        answers["upl_cni"] = { json("""{"success":true}""") }
        // The retry is given the electeur from the failed state.
        vm.retryPhotoUpload(failed.electeur)
        idleUntil { vm.uiState.value is PreInscriptionUiState.Success }
        assertTrue(pending().isEmpty())
        // Once the retry succeeds the record is deleted and the form is cleared.
        assertEquals("", vm.nom)
    }

    @Test
    fun refusalsShowTheServerAnswerAndSendNoPhotos() {
        answers["ins_electemp"] = { json("""{"success":false,"message":"Cet électeur est déjà inscrit"}""") }
        // A refusal with a message shows that message as an Error.
        assertEquals(PreInscriptionUiState.Error("Cet électeur est déjà inscrit"), filledForm().submitAndWait())

        // A 409 with no message gives AlreadyRegistered, and the CIN field is then cleared.
        answers["ins_electemp"] = { json("""{"success":false}""", 409) }
        val vm = filledForm()
        assertTrue(vm.submitAndWait() is PreInscriptionUiState.AlreadyRegistered)
        assertEquals("", vm.cin)

        // Two submissions of ping plus ins_electemp make four requests; no upl_cni was sent.
        assertEquals(4, server.requestCount)
        assertTrue(pending().isEmpty())
    }

    @Test
    fun anUnreachableServerGivesTheConnectionErrorAndKeepsTheForm() {
        // Shut down before submitting, so even the ping fails.
        server.shutdown()
        val vm = filledForm()
        val state = vm.submitAndWait() as PreInscriptionUiState.Error
        assertTrue(state.message.startsWith("CONNEXION_ERROR:"))
        // The form keeps its values and nothing is stored locally.
        assertEquals("101011234567", vm.cin)
        assertTrue(pending().isEmpty())
    }

    @Test
    fun validationRules() {
        val vm = PreInscriptionViewModel(app, SavedStateHandle())
        vm.validateForm()
        // An empty form gives errors under these nine keys.
        assertEquals(setOf("bv", "nom", "sexe", "cin", "dateNaiss", "lieuNaiss", "lieuDeliv", "recto", "verso"), vm.fieldErrors.keys)

        val form = filledForm()
        assertEquals(emptyList<String>(), form.validateForm())

        // Builds a fresh valid form, applies one change and returns that one field's error.
        fun errorOf(key: String, change: PreInscriptionViewModel.() -> Unit): String? {
            val vm = filledForm().apply(change)
            vm.validateForm()
            return vm.fieldErrors[key]
        }
        // Ages are computed from the current year so these cases hold in any year: year − 17 is
        // too young and year − 18 passes.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // A letter in the BV code is refused.
        assertEquals("Le code BV doit être numérique", errorOf("bv") { selectedBvCode = "11010101A" })
        assertEquals("Le nom est obligatoire", errorOf("nom") { updateNom(" ") })
        assertEquals("Veuillez sélectionner le sexe", errorOf("sexe") { updateSexe("") })
        // Eleven digits, one short of the twelve required.
        assertEquals("Le CIN doit comporter exactement 12 chiffres", errorOf("cin") { updateCin("10101123456") })
        assertEquals("L'électeur doit avoir au moins 18 ans", errorOf("dateNaiss") { updateDateNaiss("01/01/${year - 17}") })
        assertEquals("Date de naissance invalide", errorOf("dateNaiss") { updateDateNaiss("le 3 mars") })
        // With the year-only birth option the same age rule applies to that year.
        assertEquals("L'électeur doit avoir au moins 18 ans", errorOf("nevers") { updateIsNevers(true); updateNevers("${year - 17}") })
        assertEquals(null, errorOf("nevers") { updateIsNevers(true); updateNevers("${year - 18}") })
        // A two-digit year is refused before any age check.
        assertEquals("L'année doit comporter 4 chiffres", errorOf("nevers") { updateIsNevers(true); updateNevers("85") })
        assertEquals("Photo Verso CIN manquante", errorOf("verso") { updateVersoUri(null) })
    }
}
