/*
 * Serves the localisation table as a cascade of lookups: regions, then the districts of a chosen
 * code_region, then the communes of a code_district, then the fokontany with their code_bv for a
 * code_commune. Each step returns distinct rows sorted by label, mapped into small row classes
 * whose fields match the selected columns. insertAll, deleteAll and getCount let a caller replace
 * the table's contents and check whether it is filled.
 */
package com.example.inscriptiononline.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.inscriptiononline.ui.modele.Localisation

@Dao
interface LocalisationDao {

    /**
     * With LIMIT 1, only one row comes back when several share a code_bv, and null when none
     * match.
     */
    @Query("SELECT * FROM localisation WHERE code_bv = :codeBv LIMIT 1")
    suspend fun getLocalisationByBv(codeBv: String): Localisation?

    @Query("""
        SELECT DISTINCT region_label, code_region FROM localisation
        WHERE region_label IS NOT NULL AND code_region IS NOT NULL
        ORDER BY region_label
    """)
    suspend fun getRegions(): List<RegionInfo>

    @Query("""
        SELECT DISTINCT district_label, code_district FROM localisation
        WHERE code_region = :codeRegion
        ORDER BY district_label
    """)
    suspend fun getDistricts(codeRegion: String): List<DistrictInfo>

    @Query("""
        SELECT DISTINCT commune_label, code_commune FROM localisation
        WHERE code_district = :codeDistrict
        ORDER BY commune_label
    """)
    suspend fun getCommunes(codeDistrict: String): List<CommuneInfo>

    @Query("""
        SELECT DISTINCT fokontany_label, code_bv, code_fokontany FROM localisation
        WHERE code_commune = :codeCommune
        ORDER BY fokontany_label
    """)
    suspend fun getFokontanyWithBv(codeCommune: String): List<FokontanyBv>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(localisations: List<Localisation>)

    @Query("DELETE FROM localisation")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM localisation")
    suspend fun getCount(): Int
}
