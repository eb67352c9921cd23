/*
 * Reads and writes voter records in the Room table electeurs. Listings come newest first by
 * date_saisie, either as a Flow that re-emits on table changes or as a one-shot suspend list. The
 * pending count tracks unsynced rows, and findDuplicate lets a caller check identity before
 * inserting.
 */
package com.example.inscriptiononline.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.inscriptiononline.ui.modele.Electeur
import kotlinx.coroutines.flow.Flow

@Dao
interface ElecteurDao {
    @Query("SELECT * FROM electeurs ORDER BY date_saisie DESC")
    fun getAllElecteurs(): Flow<List<Electeur>>

    @Query("SELECT * FROM electeurs ORDER BY date_saisie DESC")
    suspend fun getAllElecteursStatic(): List<Electeur>

    /**
     * REPLACE means an insert whose primary key already exists overwrites that row; the returned
     * Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertElecteur(electeur: Electeur): Long

    @Delete
    suspend fun deleteElecteur(electeur: Electeur)

    @Query("DELETE FROM electeurs")
    suspend fun deleteAll()

    /**
     * Counts rows whose is_synced is 0, and re-emits whenever the table changes.
     */
    @Query("SELECT COUNT(*) FROM electeurs WHERE is_synced = 0")
    fun getPendingCount(): Flow<Int>

    @Query("""
        SELECT * FROM electeurs 
        WHERE nom = :nom 
          AND prenom = :prenom 
          AND date_naiss = :dateNaiss 
          AND nevers = :nevers 
        LIMIT 1
    """)
    suspend fun findDuplicate(nom: String, prenom: String, dateNaiss: String, nevers: String): Electeur?

    @Query("SELECT * FROM electeurs WHERE cin = :cin")
    suspend fun getElecteurByCin(cin: String): Electeur?

    @Query("SELECT * FROM electeurs WHERE device_id = :id")
    suspend fun getElecteurById(id: Int): Electeur?
}
