/*
 * Reads and writes the localisation table, one flat row per record holding a label and a code for
 * each of the region, district, commune, fokontany, cv and bv levels. Writes go through a single
 * insert adapter built in init, which binds an entity's thirteen fields to one INSERT OR REPLACE
 * statement, and deleteAll empties the table. Reads narrow level by level: regions, then the
 * districts of a region code, then the communes of a district code, then the fokontany with their
 * bv codes for a commune code. Each of these is a DISTINCT query sorted by label, and
 * getLocalisationByBv returns one full row for a bv code. Every query runs through
 * performSuspending on the shared database and closes its prepared statement in finally, so a
 * failed bind or read does not leave the statement open.
 */
package com.example.inscriptiononline.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.inscriptiononline.ui.modele.Localisation
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class LocalisationDao_Impl(
  __db: RoomDatabase,
) : LocalisationDao {
  /**
   * Database that every method hands to performSuspending, which supplies the connection and any
   * transaction for that call.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused by insertAll for every batch; it prepares the INSERT below and calls
   * bind once per entity.
   */
  private val __insertAdapterOfLocalisation: EntityInsertAdapter<Localisation>
  init {
    this.__db = __db
    this.__insertAdapterOfLocalisation = object : EntityInsertAdapter<Localisation>() {
      // INSERT OR REPLACE overwrites a row whose key clashes with an existing one instead of
      // failing, and nullif(?, 0) sends an id of 0 as NULL instead of 0.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `localisation` (`id`,`region_label`,`code_region`,`district_label`,`code_district`,`commune_label`,`code_commune`,`fokontany_label`,`code_fokontany`,`cv_label`,`code_cv`,`bv_label`,`code_bv`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder 1 takes the id and placeholders 2 to 13 take the twelve text columns in the
      // order the query lists them; each nullable field binds NULL when absent, so a missing level
      // is stored as SQL NULL.
      protected override fun bind(statement: SQLiteStatement, entity: Localisation) {
        // The id is bound as a long, so id 0 reaches the table as NULL through nullif while id 7
        // is stored as 7.
        statement.bindLong(1, entity.id.toLong())
        val _tmpRegion_label: String? = entity.region_label
        if (_tmpRegion_label == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpRegion_label)
        }
        val _tmpCode_region: String? = entity.code_region
        if (_tmpCode_region == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCode_region)
        }
        val _tmpDistrict_label: String? = entity.district_label
        if (_tmpDistrict_label == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDistrict_label)
        }
        val _tmpCode_district: String? = entity.code_district
        if (_tmpCode_district == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpCode_district)
        }
        val _tmpCommune_label: String? = entity.commune_label
        if (_tmpCommune_label == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCommune_label)
        }
        val _tmpCode_commune: String? = entity.code_commune
        if (_tmpCode_commune == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCode_commune)
        }
        val _tmpFokontany_label: String? = entity.fokontany_label
        if (_tmpFokontany_label == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpFokontany_label)
        }
        val _tmpCode_fokontany: String? = entity.code_fokontany
        if (_tmpCode_fokontany == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCode_fokontany)
        }
        val _tmpCv_label: String? = entity.cv_label
        if (_tmpCv_label == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCv_label)
        }
        val _tmpCode_cv: String? = entity.code_cv
        if (_tmpCode_cv == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCode_cv)
        }
        val _tmpBv_label: String? = entity.bv_label
        if (_tmpBv_label == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpBv_label)
        }
        val _tmpCode_bv: String? = entity.code_bv
        if (_tmpCode_bv == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpCode_bv)
        }
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside a transaction (true), so the batch is inserted as one
   * unit and an exception part way through rolls the whole list back.
   */
  public override suspend fun insertAll(localisations: List<Localisation>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLocalisation.insert(_connection, localisations)
  }

  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM localisation"
    // Runs as a read-only call without a transaction; the same flags are used by every query
    // below.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always returns exactly one row, so an empty table yields 0 from this branch,
        // and the else branch covers only a step that finds no row.
        if (_stmt.step()) {
          val _tmp: Int
          // SQLite hands the count back as a 64-bit integer and toInt narrows it to the Int the
          // DAO returns.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRegions(): List<RegionInfo> {
    // DISTINCT applies to the label and code pair, so one label stored with two different codes
    // comes back twice, rows repeating the same pair come back once, and sorting is by label only.
    val _sql: String = "SELECT DISTINCT region_label, code_region FROM localisation ORDER BY region_label ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are fixed at 0 and 1 because the SELECT names its columns in this order, so
        // changing the column list means changing these too.
        val _columnIndexOfRegionLabel: Int = 0
        val _columnIndexOfCodeRegion: Int = 1
        val _result: MutableList<RegionInfo> = mutableListOf()
        while (_stmt.step()) {
          val _item: RegionInfo
          val _tmpRegion_label: String
          _tmpRegion_label = _stmt.getText(_columnIndexOfRegionLabel)
          val _tmpCode_region: String
          _tmpCode_region = _stmt.getText(_columnIndexOfCodeRegion)
          _item = RegionInfo(_tmpRegion_label,_tmpCode_region)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getDistricts(codeRegion: String): List<DistrictInfo> {
    // Only rows whose code_region exactly equals the argument are read, and a code that is not in
    // the table gives an empty list.
    val _sql: String = "SELECT DISTINCT district_label, code_district FROM localisation WHERE code_region = ? ORDER BY district_label ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the single placeholder; SQLite placeholders count from 1, while the result columns
        // read below count from 0.
        _stmt.bindText(_argIndex, codeRegion)
        val _columnIndexOfDistrictLabel: Int = 0
        val _columnIndexOfCodeDistrict: Int = 1
        val _result: MutableList<DistrictInfo> = mutableListOf()
        while (_stmt.step()) {
          val _item: DistrictInfo
          val _tmpDistrict_label: String
          _tmpDistrict_label = _stmt.getText(_columnIndexOfDistrictLabel)
          val _tmpCode_district: String
          _tmpCode_district = _stmt.getText(_columnIndexOfCodeDistrict)
          _item = DistrictInfo(_tmpDistrict_label,_tmpCode_district)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCommunes(codeDistrict: String): List<CommuneInfo> {
    // Same shape as getDistricts, one level down: communes are filtered by district code,
    // deduplicated on the label and code pair and sorted by label.
    val _sql: String = "SELECT DISTINCT commune_label, code_commune FROM localisation WHERE code_district = ? ORDER BY commune_label ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, codeDistrict)
        val _columnIndexOfCommuneLabel: Int = 0
        val _columnIndexOfCodeCommune: Int = 1
        val _result: MutableList<CommuneInfo> = mutableListOf()
        while (_stmt.step()) {
          val _item: CommuneInfo
          val _tmpCommune_label: String
          _tmpCommune_label = _stmt.getText(_columnIndexOfCommuneLabel)
          val _tmpCode_commune: String
          _tmpCode_commune = _stmt.getText(_columnIndexOfCodeCommune)
          _item = CommuneInfo(_tmpCommune_label,_tmpCode_commune)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getFokontanyWithBv(codeCommune: String): List<FokontanyBv> {
    // DISTINCT spans all three columns, so a fokontany linked to two bv codes appears twice, once
    // for each bv, and both entries sort together under the same label.
    val _sql: String = "SELECT DISTINCT fokontany_label, code_bv, code_fokontany FROM localisation WHERE code_commune = ? ORDER BY fokontany_label ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, codeCommune)
        val _columnIndexOfFokontanyLabel: Int = 0
        // code_bv is selected before code_fokontany, and these indices follow that order, which
        // also matches the argument order of FokontanyBv below.
        val _columnIndexOfCodeBv: Int = 1
        val _columnIndexOfCodeFokontany: Int = 2
        val _result: MutableList<FokontanyBv> = mutableListOf()
        while (_stmt.step()) {
          val _item: FokontanyBv
          val _tmpFokontany_label: String
          _tmpFokontany_label = _stmt.getText(_columnIndexOfFokontanyLabel)
          val _tmpCode_bv: String
          _tmpCode_bv = _stmt.getText(_columnIndexOfCodeBv)
          // code_fokontany is the one nullable field here, so it is checked with isNull first and
          // a NULL becomes Kotlin null instead of going through getText.
          val _tmpCode_fokontany: String?
          if (_stmt.isNull(_columnIndexOfCodeFokontany)) {
            _tmpCode_fokontany = null
          } else {
            _tmpCode_fokontany = _stmt.getText(_columnIndexOfCodeFokontany)
          }
          _item = FokontanyBv(_tmpFokontany_label,_tmpCode_bv,_tmpCode_fokontany)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getLocalisationByBv(codeBv: String): Localisation? {
    // There is no ORDER BY, so when several rows share this bv code SQLite returns whichever it
    // reaches first and LIMIT 1 keeps only that one.
    val _sql: String = "SELECT * FROM localisation WHERE code_bv = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, codeBv)
        // SELECT * fixes no column order, so each index is looked up by name, and a column missing
        // from the result throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRegionLabel: Int = getColumnIndexOrThrow(_stmt, "region_label")
        val _columnIndexOfCodeRegion: Int = getColumnIndexOrThrow(_stmt, "code_region")
        val _columnIndexOfDistrictLabel: Int = getColumnIndexOrThrow(_stmt, "district_label")
        val _columnIndexOfCodeDistrict: Int = getColumnIndexOrThrow(_stmt, "code_district")
        val _columnIndexOfCommuneLabel: Int = getColumnIndexOrThrow(_stmt, "commune_label")
        val _columnIndexOfCodeCommune: Int = getColumnIndexOrThrow(_stmt, "code_commune")
        val _columnIndexOfFokontanyLabel: Int = getColumnIndexOrThrow(_stmt, "fokontany_label")
        val _columnIndexOfCodeFokontany: Int = getColumnIndexOrThrow(_stmt, "code_fokontany")
        val _columnIndexOfCvLabel: Int = getColumnIndexOrThrow(_stmt, "cv_label")
        val _columnIndexOfCodeCv: Int = getColumnIndexOrThrow(_stmt, "code_cv")
        val _columnIndexOfBvLabel: Int = getColumnIndexOrThrow(_stmt, "bv_label")
        val _columnIndexOfCodeBv: Int = getColumnIndexOrThrow(_stmt, "code_bv")
        // When no row matches, the result stays null; otherwise every column is copied, and each
        // nullable text column is checked with isNull so that a NULL stays null.
        val _result: Localisation?
        if (_stmt.step()) {
          val _tmpId: Int
          // The id is read as a long and narrowed to the Int field of the entity.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpRegion_label: String?
          if (_stmt.isNull(_columnIndexOfRegionLabel)) {
            _tmpRegion_label = null
          } else {
            _tmpRegion_label = _stmt.getText(_columnIndexOfRegionLabel)
          }
          val _tmpCode_region: String?
          if (_stmt.isNull(_columnIndexOfCodeRegion)) {
            _tmpCode_region = null
          } else {
            _tmpCode_region = _stmt.getText(_columnIndexOfCodeRegion)
          }
          val _tmpDistrict_label: String?
          if (_stmt.isNull(_columnIndexOfDistrictLabel)) {
            _tmpDistrict_label = null
          } else {
            _tmpDistrict_label = _stmt.getText(_columnIndexOfDistrictLabel)
          }
          val _tmpCode_district: String?
          if (_stmt.isNull(_columnIndexOfCodeDistrict)) {
            _tmpCode_district = null
          } else {
            _tmpCode_district = _stmt.getText(_columnIndexOfCodeDistrict)
          }
          val _tmpCommune_label: String?
          if (_stmt.isNull(_columnIndexOfCommuneLabel)) {
            _tmpCommune_label = null
          } else {
            _tmpCommune_label = _stmt.getText(_columnIndexOfCommuneLabel)
          }
          val _tmpCode_commune: String?
          if (_stmt.isNull(_columnIndexOfCodeCommune)) {
            _tmpCode_commune = null
          } else {
            _tmpCode_commune = _stmt.getText(_columnIndexOfCodeCommune)
          }
          val _tmpFokontany_label: String?
          if (_stmt.isNull(_columnIndexOfFokontanyLabel)) {
            _tmpFokontany_label = null
          } else {
            _tmpFokontany_label = _stmt.getText(_columnIndexOfFokontanyLabel)
          }
          val _tmpCode_fokontany: String?
          if (_stmt.isNull(_columnIndexOfCodeFokontany)) {
            _tmpCode_fokontany = null
          } else {
            _tmpCode_fokontany = _stmt.getText(_columnIndexOfCodeFokontany)
          }
          val _tmpCv_label: String?
          if (_stmt.isNull(_columnIndexOfCvLabel)) {
            _tmpCv_label = null
          } else {
            _tmpCv_label = _stmt.getText(_columnIndexOfCvLabel)
          }
          val _tmpCode_cv: String?
          if (_stmt.isNull(_columnIndexOfCodeCv)) {
            _tmpCode_cv = null
          } else {
            _tmpCode_cv = _stmt.getText(_columnIndexOfCodeCv)
          }
          val _tmpBv_label: String?
          if (_stmt.isNull(_columnIndexOfBvLabel)) {
            _tmpBv_label = null
          } else {
            _tmpBv_label = _stmt.getText(_columnIndexOfBvLabel)
          }
          val _tmpCode_bv: String?
          if (_stmt.isNull(_columnIndexOfCodeBv)) {
            _tmpCode_bv = null
          } else {
            _tmpCode_bv = _stmt.getText(_columnIndexOfCodeBv)
          }
          // The arguments follow the Localisation constructor order, which is also the order in
          // which the insert binds them.
          _result = Localisation(_tmpId,_tmpRegion_label,_tmpCode_region,_tmpDistrict_label,_tmpCode_district,_tmpCommune_label,_tmpCode_commune,_tmpFokontany_label,_tmpCode_fokontany,_tmpCv_label,_tmpCode_cv,_tmpBv_label,_tmpCode_bv)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM localisation"
    // Runs as a write inside a transaction; the single step executes the DELETE, which removes
    // every row and returns nothing to read.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column here maps directly to Int or String and needs no
     * type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
