/*
 * Implements AppDatabase for Room: it creates, drops and validates the localisation and electeurs
 * tables, registers them for change tracking and hands out one lazily created DAO of each kind.
 * Room calls createOpenDelegate when the database is opened: createAllTables runs on a fresh file,
 * onValidateSchema compares the tables on disk with the expected column lists, and onOpen starts
 * invalidation tracking. The schema version and identity hash in the delegate must agree with the
 * SQL in createAllTables and with the column maps used in validation, so a change to either entity
 * means changing all three places together.
 */
package com.example.inscriptiononline.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first call to localisationDao and reused for the life of this database instance.
   */
  private val _localisationDao: Lazy<LocalisationDao> = lazy {
    LocalisationDao_Impl(this)
  }

  private val _electeurDao: Lazy<ElecteurDao> = lazy {
    ElecteurDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 4 matches the version in the @Database annotation; the first hash is the same value
    // stored in room_master_table below, which Room compares on open to detect a schema that
    // differs from this code.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "85772e35bba55dc77819bdb2e3325fab", "8e4c1f6283039c5be389b1b00741550a") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS lets this run on a file that already holds the table without failing;
        // every column except id is nullable TEXT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `localisation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `region_label` TEXT, `code_region` TEXT, `district_label` TEXT, `code_district` TEXT, `commune_label` TEXT, `code_commune` TEXT, `fokontany_label` TEXT, `code_fokontany` TEXT, `cv_label` TEXT, `code_cv` TEXT, `bv_label` TEXT, `code_bv` TEXT)")
        // idElect is the only NOT NULL column; with AUTOINCREMENT, SQLite does not reuse the ids
        // of deleted rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `electeurs` (`idElect` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code_bv` TEXT, `numelect` TEXT, `nFiche` TEXT, `nom` TEXT, `prenom` TEXT, `sexe` TEXT, `profession` TEXT, `adresse` TEXT, `dateNaiss` TEXT, `nevers` TEXT, `lieuNaiss` TEXT, `nomPere` TEXT, `nomMere` TEXT, `cinElect` TEXT, `nserieCin` TEXT, `dateDeliv` TEXT, `lieuDeliv` TEXT, `ficheElect` TEXT, `cinRecto` TEXT, `cinVerso` TEXT, `photoProfile` TEXT, `observation` TEXT, `docreference` TEXT, `num_userinfo` TEXT, `dateinscription` TEXT, `email` TEXT, `tel` TEXT, `num_dossier` TEXT, `hameau` TEXT, `handicap` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // A fixed row id of 42 with INSERT OR REPLACE keeps exactly one stored hash, which is
        // overwritten on each create.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '85772e35bba55dc77819bdb2e3325fab')")
      }

      // Only the two entity tables are dropped, and room_master_table stays. No migrations are
      // supplied here, so with the builder's destructive fallback a version change runs this and
      // then createAllTables, losing every stored row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `localisation`")
        connection.execSQL("DROP TABLE IF EXISTS `electeurs`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Must run on every open so the invalidation tracker can observe writes to the tables
        // listed in createInvalidationTracker.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes the triggers Room adds for full-text tables before a migration; this database
        // declares none, since the shadow table map below is empty.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // At the first table that differs, returns a failure carrying the expected and found table
      // descriptions; localisation is checked before electeurs.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsLocalisation: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments here are name, SQL type, not-null flag and primary-key position: id
        // is NOT NULL and the first key column, while every other column has false and 0. A
        // default value of null means none.
        _columnsLocalisation.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsLocalisation.put("region_label", TableInfo.Column("region_label", "TEXT", false, 0,
            null, 1))
        _columnsLocalisation.put("code_region", TableInfo.Column("code_region", "TEXT", false, 0,
            null, 1))
        _columnsLocalisation.put("district_label", TableInfo.Column("district_label", "TEXT", false,
            0, null, 1))
        _columnsLocalisation.put("code_district", TableInfo.Column("code_district", "TEXT", false,
            0, null, 1))
        _columnsLocalisation.put("commune_label", TableInfo.Column("commune_label", "TEXT", false, 0,
            null, 1))
        _columnsLocalisation.put("code_commune", TableInfo.Column("code_commune", "TEXT", false, 0,
            null, 1))
        _columnsLocalisation.put("fokontany_label", TableInfo.Column("fokontany_label", "TEXT",
            false, 0, null, 1))
        _columnsLocalisation.put("code_fokontany", TableInfo.Column("code_fokontany", "TEXT", false,
            0, null, 1))
        _columnsLocalisation.put("cv_label", TableInfo.Column("cv_label", "TEXT", false, 0, null,
            1))
        _columnsLocalisation.put("code_cv", TableInfo.Column("code_cv", "TEXT", false, 0, null, 1))
        _columnsLocalisation.put("bv_label", TableInfo.Column("bv_label", "TEXT", false, 0, null, 1))
        _columnsLocalisation.put("code_bv", TableInfo.Column("code_bv", "TEXT", false, 0, null, 1))
        val _foreignKeysLocalisation: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocalisation: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLocalisation: TableInfo = TableInfo("localisation", _columnsLocalisation,
            _foreignKeysLocalisation, _indicesLocalisation)
        val _existingLocalisation: TableInfo =
            read(connection, "localisation")
        // Equality covers columns, foreign keys and indices, so adding a column or index to the
        // entity without the same change in createAllTables fails validation.
        if (!_infoLocalisation.equals(_existingLocalisation)) {
          return ValidationResult(false, """
              |localisation(com.example.inscriptiononline.ui.modele.Localisation).
              | Expected:
              |""".trimMargin() + _infoLocalisation + """
              |
              | Found:
              |""".trimMargin() + _existingLocalisation)
        }
        // Same check for electeurs: 31 columns, with idElect as the only NOT NULL column and the
        // primary key.
        val _columnsElecteurs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsElecteurs.put("idElect", TableInfo.Column("idElect", "INTEGER", true, 1, null, 1))
        _columnsElecteurs.put("code_bv", TableInfo.Column("code_bv", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("numelect", TableInfo.Column("numelect", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("nFiche", TableInfo.Column("nFiche", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("nom", TableInfo.Column("nom", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("prenom", TableInfo.Column("prenom", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("sexe", TableInfo.Column("sexe", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("profession", TableInfo.Column("profession", "TEXT", false, 0, null,
            1))
        _columnsElecteurs.put("adresse", TableInfo.Column("adresse", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("dateNaiss", TableInfo.Column("dateNaiss", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("nevers", TableInfo.Column("nevers", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("lieuNaiss", TableInfo.Column("lieuNaiss", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("nomPere", TableInfo.Column("nomPere", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("nomMere", TableInfo.Column("nomMere", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("cinElect", TableInfo.Column("cinElect", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("nserieCin", TableInfo.Column("nserieCin", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("dateDeliv", TableInfo.Column("dateDeliv", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("lieuDeliv", TableInfo.Column("lieuDeliv", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("ficheElect", TableInfo.Column("ficheElect", "TEXT", false, 0, null,
            1))
        _columnsElecteurs.put("cinRecto", TableInfo.Column("cinRecto", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("cinVerso", TableInfo.Column("cinVerso", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("photoProfile", TableInfo.Column("photoProfile", "TEXT", false, 0,
            null, 1))
        _columnsElecteurs.put("observation", TableInfo.Column("observation", "TEXT", false, 0, null,
            1))
        _columnsElecteurs.put("docreference", TableInfo.Column("docreference", "TEXT", false, 0,
            null, 1))
        _columnsElecteurs.put("num_userinfo", TableInfo.Column("num_userinfo", "TEXT", false, 0,
            null, 1))
        _columnsElecteurs.put("dateinscription", TableInfo.Column("dateinscription", "TEXT", false,
            0, null, 1))
        _columnsElecteurs.put("email", TableInfo.Column("email", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("tel", TableInfo.Column("tel", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("num_dossier", TableInfo.Column("num_dossier", "TEXT", false, 0, null,
            1))
        _columnsElecteurs.put("hameau", TableInfo.Column("hameau", "TEXT", false, 0, null, 1))
        _columnsElecteurs.put("handicap", TableInfo.Column("handicap", "TEXT", false, 0, null, 1))
        val _foreignKeysElecteurs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesElecteurs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoElecteurs: TableInfo = TableInfo("electeurs", _columnsElecteurs,
            _foreignKeysElecteurs, _indicesElecteurs)
        val _existingElecteurs: TableInfo = read(connection, "electeurs")
        if (!_infoElecteurs.equals(_existingElecteurs)) {
          return ValidationResult(false, """
              |electeurs(com.example.inscriptiononline.ui.modele.Electeur).
              | Expected:
              |""".trimMargin() + _infoElecteurs + """
              |
              | Found:
              |""".trimMargin() + _existingElecteurs)
        }
        // Reached only when both tables match.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // These two table names are the ones observers can watch; the empty maps mean there are no
    // shadow tables and no views.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "localisation", "electeurs")
  }

  public override fun clearAllTables() {
    // false tells Room there are no foreign keys to disable while clearing, since neither table
    // declares any; rows are deleted while the tables are kept.
    super.performClear(false, "localisation", "electeurs")
  }

  /**
   * Maps each DAO interface to the type converter classes its implementation needs, so Room can
   * check that they were given to the builder.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(LocalisationDao::class, LocalisationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ElecteurDao::class, ElecteurDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty because no auto-migration specs exist, and createAutoMigrations below likewise returns
   * none.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each call returns the same DAO instance from the lazy holder.
   */
  public override fun localisationDao(): LocalisationDao = _localisationDao.value

  public override fun electeurDao(): ElecteurDao = _electeurDao.value
}
