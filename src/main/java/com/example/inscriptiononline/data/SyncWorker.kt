/*
 * Pushes voter records stored on the device to the server in the background, then uploads each
 * voter's two encrypted ID-card photos, and deletes a local record only once the server has
 * accepted it. doWork reads every stored record and turns each one into a normalized
 * PreInscriptionRequest for registerVoter. After a registration is accepted, uploadPhotos decrypts
 * the two photo files through getDecryptedRequestBody, using the lazily built master key, and
 * sends them as a multipart request. Records are handled one at a time, and a failure on one does
 * not stop the rest. Any record left behind makes the job return retry, so WorkManager runs it
 * again later on the remaining rows.
 */
package com.example.inscriptiononline.data

import android.content.Context
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKey
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.inscriptiononline.data.api.CeniApiService
import com.example.inscriptiononline.data.api.PreInscriptionRequest
import com.example.inscriptiononline.data.local.AppDatabase
import com.example.inscriptiononline.data.local.ElecteurDao
import com.example.inscriptiononline.ui.modele.Electeur
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

class SyncWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    /**
     * These are built once per worker instance, when the worker is constructed, and are shared by
     * every record in a run.
     */
    private val apiService = CeniApiService.create()
    private val db = AppDatabase.getDatabase(appContext)
    private val electeurDao = db.electeurDao()
    
    // Clé maître créée à la première utilisation
    private val mainKey by lazy {
        // The key is built only when the first photo is decrypted. If it differs from the key the
        // photos were written with, decryption throws and that record's upload fails.
        MasterKey.Builder(appContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
    }

    override suspend fun doWork(): Result {
        // A failed database read returns retry rather than failure, so the job is scheduled again.
        val pendingElecteurs = try {
            electeurDao.getAllElecteursStatic()
        } catch (e: Exception) {
            return Result.retry()
        }
        if (pendingElecteurs.isEmpty()) return Result.success()

        // This is cleared by any record that stays in the database, and it decides between success
        // and retry at the end.
        var allSuccess = true

        for (electeur in pendingElecteurs) {
            try {
                // 1. Tronquer le code_bv à 12 caractères
                val rawCodeBv = electeur.code_bv ?: ""
                // Only the first 12 characters are kept, so a 15-character code such as
                // "BV0012345678901" becomes "BV0012345678". A null code becomes an empty string.
                val safeCodeBv = if (rawCodeBv.length > 12) rawCodeBv.substring(0, 12) else rawCodeBv

                // 2. Normaliser le sexe
                val sexe = electeur.sexe ?: ""
                // Any value containing "masculin" in any case maps to "Masculin". Everything else,
                // including null or an empty value, becomes "Feminin".
                val formattedSexe = if (sexe.contains("Masculin", ignoreCase = true)) "Masculin" else "Feminin"

                // 3. Formater les dates (ajout de " 00:00:00")
                val formatDate = { date: String? ->
                    if (date.isNullOrBlank()) "" else "$date 00:00:00"
                }

                // 4. Formater les noms des parents
                val formatParent = { name: String?, type: String ->
                    val raw = name?.trim()?.uppercase() ?: ""
                    val isFeu = raw.contains(" FEU") || raw.endsWith(" F") || raw.contains("(F)")
                    val n = raw.replace("PÈRE", "PERE").replace("MÈRE", "MERE")
                        .replace("(F)", "").removeSuffix(" FEU").removeSuffix(" F")
                        .replace("(", "").replace(")", "").trim()
                    
                    if (n.isEmpty() || n == "PI" || n == "MI" || n.contains("INCONNU")) type
                    else if (isFeu) "(F) $n" else n
                }

                // The parent formatter traces like this: "paul feu" becomes "PAUL FEU", is flagged
                // by " FEU", is stripped to "PAUL" and is sent as "(F) PAUL". A null, blank or
                // "inconnu" name is sent as the placeholder "PI" or "MI" instead.
                val request = PreInscriptionRequest(
                    codeBv = safeCodeBv,
                    numUserInfo = "10",
                    nom = electeur.nom?.trim()?.uppercase() ?: "",
                    prenom = electeur.prenom?.trim()?.uppercase() ?: "",
                    sexe = formattedSexe,
                    dateNaiss = formatDate(electeur.dateNaiss),
                    nevers = electeur.nevers ?: "",
                    lieuNaiss = electeur.lieuNaiss?.trim()?.uppercase() ?: "",
                    cin = electeur.cinElect ?: "",
                    dateDeliv = formatDate(electeur.dateDeliv),
                    lieuDeliv = electeur.lieuDeliv?.trim()?.uppercase() ?: "",
                    profession = electeur.profession?.trim()?.uppercase() ?: "",
                    adresse = electeur.adresse?.trim()?.uppercase() ?: "",
                    nomPere = formatParent(electeur.nomPere, "PI"),
                    nomMere = formatParent(electeur.nomMere, "MI"),
                    dRecensement = electeur.dateinscription ?: "",
                    observation = electeur.observation ?: "Recensement mobile",
                    email = electeur.email?.trim() ?: "",
                    tel = electeur.tel?.trim() ?: "",
                    numDossier = electeur.num_dossier ?: "",
                    hameau = electeur.hameau ?: "0",
                    handicap = electeur.handicap ?: "0"
                )

                // Appel direct à la fonction suspendue
                val response = apiService.registerVoter(request)
                // An accepted registration still needs both photos uploaded before the record is
                // deleted. Otherwise the record stays and the whole registration is sent again on
                // the next run.
                if (response.success) {
                    val uploadSuccess = uploadPhotos(electeur)
                    if (uploadSuccess) {
                        electeurDao.deleteElecteur(electeur)
                    } else {
                        allSuccess = false
                    }
                } else {
                    // Cas : Serveur répond mais refuse (ex: déjà inscrit)
                    val alreadyRegistered = response.message?.contains("déjà", ignoreCase = true) == true ||
                        response.error?.contains("déjà", ignoreCase = true) == true
                    // A refusal whose message or error contains "déjà" counts as already
                    // registered and follows the same path as an accepted one.
                    if (alreadyRegistered) {
                        val uploadSuccess = uploadPhotos(electeur)
                        if (uploadSuccess) {
                            electeurDao.deleteElecteur(electeur)
                        } else {
                            allSuccess = false
                        }
                    } else {
                        // Any other refusal keeps the record for the next run.
                        allSuccess = false 
                    }
                }
            } catch (e: Exception) {
                // An HTTP 409 or 400 deletes the record without uploading its photos. Any other
                // exception, network errors included, keeps the record.
                if (e is HttpException && (e.code() == 409 || e.code() == 400)) {
                    electeurDao.deleteElecteur(electeur)
                } else {
                    allSuccess = false
                }
            }
        }

        // The job returns retry if even one record remained, even when others were deleted.
        return if (allSuccess) Result.success() else Result.retry()
    }

    /**
     * The result is true only when both paths are set, both files exist, both decrypt, and the
     * server reports success. Every other case returns false, and the record is kept.
     */
    private suspend fun uploadPhotos(electeur: Electeur): Boolean {
        val rectoPath = electeur.cinRecto
        val versoPath = electeur.cinVerso
        
        if (rectoPath == null || versoPath == null) return false
        
        val rectoFile = File(rectoPath)
        val versoFile = File(versoPath)
        
        if (!rectoFile.exists() || !versoFile.exists()) return false

        return try {
            // Null parts show up as "null" in this name. For example, nom "A", prenom "B C" and
            // cin "123" give "A_B_C_123", so the recto part is named "R_A_B_C_123.jpg".
            val baseFileName = "${electeur.nom}_${electeur.prenom}_${electeur.cinElect}".replace(" ", "_")
            
            // Décryptage à la volée
            // A photo that can't be decrypted fails the upload, so the record and its photos stay.
            val rectoBody = getDecryptedRequestBody(rectoFile) ?: return false
            val versoBody = getDecryptedRequestBody(versoFile) ?: return false

            val rectoPart = MultipartBody.Part.createFormData("recto", "R_$baseFileName.jpg", rectoBody)
            val versoPart = MultipartBody.Part.createFormData("verso", "V_$baseFileName.jpg", versoBody)

            // Unlike the file name, the text parts turn null into an empty string.
            val cinBody = (electeur.cinElect ?: "").toRequestBody("text/plain".toMediaTypeOrNull())
            val nomBody = (electeur.nom ?: "").toRequestBody("text/plain".toMediaTypeOrNull())
            val prenomBody = (electeur.prenom ?: "").toRequestBody("text/plain".toMediaTypeOrNull())

            val response = apiService.uploadPhotos(cinBody, nomBody, prenomBody, rectoPart, versoPart)
            response.success
        } catch (e: Exception) {
            false
        }
    }

    private fun getDecryptedRequestBody(file: File): RequestBody? {
        return try {
            // The file must have been written with the same AES256_GCM_HKDF_4KB scheme and master
            // key, or opening or reading it throws.
            val encryptedFile = EncryptedFile.Builder(
                applicationContext,
                file,
                mainKey,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
            ).build()

            // The whole decrypted photo is held in memory as one byte array before it is wrapped
            // as the request body.
            val decryptedBytes = encryptedFile.openFileInput().use { it.readBytes() }
            decryptedBytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
        } catch (e: Exception) {
            // Null fails the upload: the still-encrypted bytes are no photo, and the record must stay.
            null
        }
    }
}
