package com.example.inscriptiononline

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKey
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.example.inscriptiononline.data.SyncWorker
import com.example.inscriptiononline.data.local.AppDatabase
import com.example.inscriptiononline.ui.modele.Electeur
import java.io.File
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

// A screen tall enough that the landing's logo leaves the sync chip uncovered.
@Config(qualifiers = "h780dp")
class SyncTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val dao get() = AppDatabase.getDatabase(app).electeurDao()
    private val photo = "jpeg-bytes-of-the-card".toByteArray()

    /** A record left on the phone, its photos encrypted as the form keeps them. */
    private fun pendingRecord(change: Electeur.() -> Unit = {}) = runBlocking {
        val key = MasterKey.Builder(app).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        fun encrypted(name: String) = File(app.filesDir, name).also {
            EncryptedFile.Builder(app, it, key, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build()
                .openFileOutput().use { out -> out.write(photo) }
        }.absolutePath
        dao.insertElecteur(Electeur().apply {
            code_bv = "11010102010101"; nom = "Rakoto"; prenom = "Jean"; sexe = "Masculin"; dateNaiss = "12/03/1985"
            cinElect = "101011234567"; dateDeliv = "01/02/2005"; nomPere = "paul fanja (f)"; nomMere = ""
            dateinscription = "16/12/2026 10:00:00"; num_dossier = "12"
            cinRecto = encrypted("recto_${System.nanoTime()}.jpg"); cinVerso = encrypted("verso_${System.nanoTime()}.jpg")
            change()
        })
    }

    private fun runWorker(): ListenableWorker.Result = runBlocking { TestListenableWorkerBuilder<SyncWorker>(app).build().doWork() }

    private fun requests(): List<RecordedRequest> = List(server.requestCount) { server.takeRequest() }

    @Test
    fun tappingThePendingChipRunsTheSyncAndEmptiesTheQueue() {
        answers["ins_electemp"] = { json("""{"success":true,"idfelect":"12"}""") }
        answers["upl_cni"] = { json("""{"success":true}""") }
        pendingRecord()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.inscriptiononline.androidx-startup")
        launchApp().use {
            waitForText("1 en attente (cliquer pour synchroniser)")
            compose.onNodeWithText("1 en attente (cliquer pour synchroniser)").performClick()
            compose.waitUntil(30_000) {
                reportNetworkConnected()
                compose.onAllNodes(hasText("Synchronisé")).fetchSemanticsNodes().isNotEmpty()
            }
            assertTrue(pending().isEmpty())
            assertTrue(requests().last().body.readByteArray().contains(photo))
        }
    }

    @Test
    fun eachRecordIsDeletedOrKeptForRetryByTheServersAnswer() {
        var uploads = 0
        answers["upl_cni"] = { uploads++; json("""{"success":true}""") }

        // Accepted: the request is mapped from the record, the photos go decrypted, the record goes.
        // Nothing of the voter reaches the log.
        answers["ins_electemp"] = { json("""{"success":true}""") }
        pendingRecord()
        val logged = mutableListOf<String>()
        val okHttpLog = Logger.getLogger("okhttp3.OkHttpClient")
        val log = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        okHttpLog.addHandler(log)
        assertEquals(ListenableWorker.Result.success(), runWorker())
        okHttpLog.removeHandler(log)
        assertTrue(logged.none { it.contains("101011234567") })
        val sent = requests()
        val request = JSONObject(sent.first().body.readUtf8())
        mapOf(
            "CODE_BV" to "110101020101", "NUM_USERINFO" to "10", "NOMELECT" to "RAKOTO", "SEXE" to "Masculin",
            "DATENAISS" to "12/03/1985 00:00:00", "DATEDELIV" to "01/02/2005 00:00:00", "NOMPEREELECT" to "(F) PAUL FANJA",
            "NOMMEREELECT" to "MI", "HAMAU" to "0", "HANDICAP" to "0", "OBSERVATION" to "Recensement mobile",
            "DRECENSEMENT" to "16/12/2026 10:00:00", "NUM_DOSSIER" to "12", "NEVERS" to ""
        ).forEach { (key, value) -> assertEquals(key, value, request.getString(key)) }
        assertTrue(sent.last().body.readByteArray().contains(photo))
        assertTrue(pending().isEmpty())

        // Already registered ("déjà"): the photos still go, then the record goes.
        answers["ins_electemp"] = { json("""{"success":false,"message":"Électeur déjà inscrit"}""") }
        pendingRecord { sexe = "Féminin"; nomPere = "PI" }
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(2, uploads)
        assertTrue(pending().isEmpty())

        // 409 (and 400): the record goes without its photos.
        answers["ins_electemp"] = { json("""{"success":false}""", 409) }
        pendingRecord()
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(2, uploads)
        assertTrue(pending().isEmpty())

        // A plain refusal keeps the record and retries later, without photos.
        answers["ins_electemp"] = { json("""{"success":false,"message":"Dossier incomplet"}""") }
        pendingRecord()
        assertEquals(ListenableWorker.Result.retry(), runWorker())
        assertEquals(2, uploads)
        assertEquals(1, pending().size)

        // A failed upload keeps the record too.
        answers["ins_electemp"] = { json("""{"success":true}""") }
        answers["upl_cni"] = { uploads++; json("""{"success":false,"error":"disque plein"}""") }
        assertEquals(ListenableWorker.Result.retry(), runWorker())
        assertEquals(3, uploads)
        assertEquals(1, pending().size)

        // A photo that can't be decrypted is not sent, and its record stays.
        runBlocking { dao.deleteElecteur(pending().single()) }
        answers["upl_cni"] = { uploads++; json("""{"success":true}""") }
        pendingRecord { cinRecto = File(app.filesDir, "plain.jpg").apply { writeBytes(photo) }.absolutePath }
        assertEquals(ListenableWorker.Result.retry(), runWorker())
        assertEquals(3, uploads)
        assertEquals(1, pending().size)
    }
}
