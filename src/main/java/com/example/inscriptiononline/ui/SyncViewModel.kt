/*
 * Gives the UI a Flow of the local DAO's pending count and a way to queue a one-off SyncWorker run
 * on WorkManager that waits for a connected network.
 */
package com.example.inscriptiononline.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.inscriptiononline.data.SyncWorker
import com.example.inscriptiononline.data.local.AppDatabase
import kotlinx.coroutines.flow.Flow

class SyncViewModel(application: Application) : AndroidViewModel(application) {
    private val db = AppDatabase.getDatabase(application)
    private val electeurDao = db.electeurDao()

    val pendingCount: Flow<Int> = electeurDao.getPendingCount()

    fun triggerSync() {
        // Until a network is connected, WorkManager keeps the request enqueued rather than running
        // it offline.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val syncRequest = OneTimeWorkRequest.Builder(SyncWorker::class.java)
            .setConstraints(constraints)
            .build()

        // REPLACE cancels any unfinished "ManualSync" request before enqueuing this one, so
        // repeated taps leave a single manual sync queued.
        WorkManager.getInstance(getApplication<Application>())
            .enqueueUniqueWork(
                "ManualSync",
                ExistingWorkPolicy.REPLACE,
                syncRequest
            )
    }
}
