/*
 * Maps rows of the SQLite table electeurs to and from Electeur objects through the Room runtime,
 * implementing the ElecteurDao interface. Writes go through two adapter objects built once in the
 * constructor: one binds all 31 columns into an INSERT OR REPLACE, and the other binds only
 * idElect into a DELETE. Every read prepares a SELECT statement, resolves each column index by
 * name, steps through the rows and copies each column into a new Electeur, turning SQL NULL into
 * Kotlin null. One-shot work runs inside performSuspending, while getAllElecteurs and
 * getPendingCount return Flows from createFlow that run their query again whenever the electeurs
 * table is invalidated. All methods share the single RoomDatabase held in __db, and each closes
 * its prepared statement in a finally block.
 */
package com.example.inscriptiononline.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.inscriptiononline.ui.modele.Electeur
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * The RoomDatabase passed to the constructor is the only source of connections for this class;
 * both adapters and every query method borrow connections from it, so an instance is tied to that
 * one database for its whole lifetime.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ElecteurDao_Impl(
  __db: RoomDatabase,
) : ElecteurDao {
  /**
   * Shared by every method. It is handed to performSuspending and createFlow, which obtain a
   * connection, apply the read-only or transaction mode and, for createFlow, register interest in
   * the electeurs table.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insertElecteur. The column list in its createQuery and the
   * indices in its bind must stay in the same order, because the statement is filled purely by
   * position.
   */
  private val __insertAdapterOfElecteur: EntityInsertAdapter<Electeur>

  /**
   * Reused by deleteElecteur. It reads only idElect from the entity, so two Electeur objects with
   * the same idElect delete the same row.
   */
  private val __deleteAdapterOfElecteur: EntityDeleteOrUpdateAdapter<Electeur>
  /**
   * The constructor parameter has the same name as the field, so the assignments use this. to
   * reach the fields. The adapters are plain objects that hold no connection; they receive one on
   * each call.
   */
  init {
    this.__db = __db
    // Anonymous subclass: createQuery supplies the SQL, and bind fills its 31 placeholders from
    // one Electeur on each call.
    this.__insertAdapterOfElecteur = object : EntityInsertAdapter<Electeur>() {
      // nullif(?, 0) turns an idElect of 0 into NULL before it reaches the table. For an integer
      // primary key column, SQLite then assigns a fresh key, while any other value is written as
      // given. OR REPLACE means that a row colliding on a key or unique value is deleted and the
      // new row written in its place, instead of the insert failing. Example: saving an entity
      // with idElect 0 creates a new row, say with key 15; saving another entity with idElect 15
      // then overwrites row 15 with the new field values.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `electeurs` (`idElect`,`code_bv`,`numelect`,`nFiche`,`nom`,`prenom`,`sexe`,`profession`,`adresse`,`dateNaiss`,`nevers`,`lieuNaiss`,`nomPere`,`nomMere`,`cinElect`,`nserieCin`,`dateDeliv`,`lieuDeliv`,`ficheElect`,`cinRecto`,`cinVerso`,`photoProfile`,`observation`,`docreference`,`num_userinfo`,`dateinscription`,`email`,`tel`,`num_dossier`,`hameau`,`handicap`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder positions are 1-based and follow the column list in createQuery: 1 is idElect,
      // 2 is code_bv, and so on through 31 for handicap. Each nullable String is read once into a
      // local and then bound either as SQL NULL or as text.
      protected override fun bind(statement: SQLiteStatement, entity: Electeur) {
        // idElect is an Int, and widening it to Long loses nothing. The nullif in the SQL then
        // decides whether the value becomes NULL.
        statement.bindLong(1, entity.idElect.toLong())
        val _tmpCode_bv: String? = entity.code_bv
        // A null property is written as SQL NULL rather than as empty text, and the read methods
        // map NULL back to null, so a null value survives a write and a read unchanged. The same
        // null-or-text choice repeats for every column up to position 31.
        if (_tmpCode_bv == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpCode_bv)
        }
        val _tmpNumelect: String? = entity.numelect
        if (_tmpNumelect == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpNumelect)
        }
        val _tmpNFiche: String? = entity.nFiche
        if (_tmpNFiche == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpNFiche)
        }
        val _tmpNom: String? = entity.nom
        if (_tmpNom == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNom)
        }
        val _tmpPrenom: String? = entity.prenom
        if (_tmpPrenom == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPrenom)
        }
        val _tmpSexe: String? = entity.sexe
        if (_tmpSexe == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpSexe)
        }
        val _tmpProfession: String? = entity.profession
        if (_tmpProfession == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpProfession)
        }
        val _tmpAdresse: String? = entity.adresse
        if (_tmpAdresse == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpAdresse)
        }
        // dateNaiss and nevers (positions 10 and 11), together with nom and prenom (positions 5
        // and 6), are the four columns findDuplicate compares. Storing NULL in any of them means
        // that row can never match there, because NULL = ? is never true in SQL.
        val _tmpDateNaiss: String? = entity.dateNaiss
        if (_tmpDateNaiss == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpDateNaiss)
        }
        val _tmpNevers: String? = entity.nevers
        if (_tmpNevers == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpNevers)
        }
        val _tmpLieuNaiss: String? = entity.lieuNaiss
        if (_tmpLieuNaiss == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpLieuNaiss)
        }
        val _tmpNomPere: String? = entity.nomPere
        if (_tmpNomPere == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpNomPere)
        }
        val _tmpNomMere: String? = entity.nomMere
        if (_tmpNomMere == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpNomMere)
        }
        // cinElect at position 15 is the column getElecteurByCin filters on. Storing null here
        // makes the row unreachable through that lookup.
        val _tmpCinElect: String? = entity.cinElect
        if (_tmpCinElect == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpCinElect)
        }
        val _tmpNserieCin: String? = entity.nserieCin
        if (_tmpNserieCin == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpNserieCin)
        }
        val _tmpDateDeliv: String? = entity.dateDeliv
        if (_tmpDateDeliv == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpDateDeliv)
        }
        val _tmpLieuDeliv: String? = entity.lieuDeliv
        if (_tmpLieuDeliv == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpLieuDeliv)
        }
        val _tmpFicheElect: String? = entity.ficheElect
        if (_tmpFicheElect == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpFicheElect)
        }
        val _tmpCinRecto: String? = entity.cinRecto
        if (_tmpCinRecto == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpCinRecto)
        }
        val _tmpCinVerso: String? = entity.cinVerso
        if (_tmpCinVerso == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpCinVerso)
        }
        val _tmpPhotoProfile: String? = entity.photoProfile
        if (_tmpPhotoProfile == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpPhotoProfile)
        }
        val _tmpObservation: String? = entity.observation
        if (_tmpObservation == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpObservation)
        }
        val _tmpDocreference: String? = entity.docreference
        if (_tmpDocreference == null) {
          statement.bindNull(24)
        } else {
          statement.bindText(24, _tmpDocreference)
        }
        val _tmpNum_userinfo: String? = entity.num_userinfo
        if (_tmpNum_userinfo == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpNum_userinfo)
        }
        val _tmpDateinscription: String? = entity.dateinscription
        if (_tmpDateinscription == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, _tmpDateinscription)
        }
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(27)
        } else {
          statement.bindText(27, _tmpEmail)
        }
        val _tmpTel: String? = entity.tel
        if (_tmpTel == null) {
          statement.bindNull(28)
        } else {
          statement.bindText(28, _tmpTel)
        }
        val _tmpNum_dossier: String? = entity.num_dossier
        if (_tmpNum_dossier == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmpNum_dossier)
        }
        val _tmpHameau: String? = entity.hameau
        if (_tmpHameau == null) {
          statement.bindNull(30)
        } else {
          statement.bindText(30, _tmpHameau)
        }
        // Position 31 is the last placeholder. Adding a column means extending both the column
        // list in createQuery and this sequence of binds; otherwise indices and columns drift
        // apart.
        val _tmpHandicap: String? = entity.handicap
        if (_tmpHandicap == null) {
          statement.bindNull(31)
        } else {
          statement.bindText(31, _tmpHandicap)
        }
      }
    }
    // The delete adapter's handle binds one entity, runs the statement and returns the count of
    // changed rows, which deleteElecteur discards.
    this.__deleteAdapterOfElecteur = object : EntityDeleteOrUpdateAdapter<Electeur>() {
      // Matches on idElect alone. If no row has that id, the statement changes nothing and raises
      // no error.
      protected override fun createQuery(): String =
          "DELETE FROM `electeurs` WHERE `idElect` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Electeur) {
        // Only the key is bound, so the entity's other fields may hold any values, even stale
        // ones, without changing which row is removed.
        statement.bindLong(1, entity.idElect.toLong())
      }
    }
  }

  /**
   * The arguments to performSuspending mean read-only false and in-transaction true, so the insert
   * runs on a writable connection inside a transaction. insertAndReturnId prepares the adapter's
   * SQL, binds the entity, steps the statement and returns the row id of the written row. When
   * idElect was 0, that id is the key SQLite chose.
   */
  public override suspend fun insertElecteur(electeur: Electeur): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfElecteur.insertAndReturnId(_connection, electeur)
    // The id comes back as a Long, even though Electeur.idElect is an Int.
    _result
  }

  /**
   * Runs in the same writable, transactional mode as the insert. It completes normally whether
   * zero rows or one row was removed.
   */
  public override suspend fun deleteElecteur(electeur: Electeur): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfElecteur.handle(_connection, electeur)
  }

  /**
   * Nothing runs until the Flow is collected. Each collection runs the query once, then again
   * after every write that invalidates electeurs, and emits a fresh list each time.
   */
  public override fun getAllElecteurs(): Flow<List<Electeur>> {
    // Sorted by idElect in descending order, so the highest id comes first. When keys are assigned
    // in rising order, the most recently inserted electeur leads the list.
    val _sql: String = "SELECT * FROM electeurs ORDER BY idElect DESC"
    // The false argument means the query is not wrapped in a transaction. arrayOf("electeurs")
    // names the only table whose changes trigger another run.
    return createFlow(__db, false, arrayOf("electeurs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement on every path, including when getColumnIndexOrThrow
      // throws or a row fails to map, so a failed run does not leave the statement open.
      try {
        // Indices are looked up by name once per run, before stepping. The mapping below therefore
        // does not depend on the physical column order returned by SELECT *. A renamed or missing
        // column makes this call throw instead of reading the wrong field.
        val _columnIndexOfIdElect: Int = getColumnIndexOrThrow(_stmt, "idElect")
        val _columnIndexOfCodeBv: Int = getColumnIndexOrThrow(_stmt, "code_bv")
        val _columnIndexOfNumelect: Int = getColumnIndexOrThrow(_stmt, "numelect")
        val _columnIndexOfNFiche: Int = getColumnIndexOrThrow(_stmt, "nFiche")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfPrenom: Int = getColumnIndexOrThrow(_stmt, "prenom")
        val _columnIndexOfSexe: Int = getColumnIndexOrThrow(_stmt, "sexe")
        val _columnIndexOfProfession: Int = getColumnIndexOrThrow(_stmt, "profession")
        val _columnIndexOfAdresse: Int = getColumnIndexOrThrow(_stmt, "adresse")
        val _columnIndexOfDateNaiss: Int = getColumnIndexOrThrow(_stmt, "dateNaiss")
        val _columnIndexOfNevers: Int = getColumnIndexOrThrow(_stmt, "nevers")
        val _columnIndexOfLieuNaiss: Int = getColumnIndexOrThrow(_stmt, "lieuNaiss")
        val _columnIndexOfNomPere: Int = getColumnIndexOrThrow(_stmt, "nomPere")
        val _columnIndexOfNomMere: Int = getColumnIndexOrThrow(_stmt, "nomMere")
        val _columnIndexOfCinElect: Int = getColumnIndexOrThrow(_stmt, "cinElect")
        val _columnIndexOfNserieCin: Int = getColumnIndexOrThrow(_stmt, "nserieCin")
        val _columnIndexOfDateDeliv: Int = getColumnIndexOrThrow(_stmt, "dateDeliv")
        val _columnIndexOfLieuDeliv: Int = getColumnIndexOrThrow(_stmt, "lieuDeliv")
        val _columnIndexOfFicheElect: Int = getColumnIndexOrThrow(_stmt, "ficheElect")
        val _columnIndexOfCinRecto: Int = getColumnIndexOrThrow(_stmt, "cinRecto")
        val _columnIndexOfCinVerso: Int = getColumnIndexOrThrow(_stmt, "cinVerso")
        val _columnIndexOfPhotoProfile: Int = getColumnIndexOrThrow(_stmt, "photoProfile")
        val _columnIndexOfObservation: Int = getColumnIndexOrThrow(_stmt, "observation")
        val _columnIndexOfDocreference: Int = getColumnIndexOrThrow(_stmt, "docreference")
        val _columnIndexOfNumUserinfo: Int = getColumnIndexOrThrow(_stmt, "num_userinfo")
        val _columnIndexOfDateinscription: Int = getColumnIndexOrThrow(_stmt, "dateinscription")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfTel: Int = getColumnIndexOrThrow(_stmt, "tel")
        val _columnIndexOfNumDossier: Int = getColumnIndexOrThrow(_stmt, "num_dossier")
        val _columnIndexOfHameau: Int = getColumnIndexOrThrow(_stmt, "hameau")
        val _columnIndexOfHandicap: Int = getColumnIndexOrThrow(_stmt, "handicap")
        // Stays empty when the table has no rows, so collectors receive an empty list rather than
        // null.
        val _result: MutableList<Electeur> = mutableListOf()
        // step moves to the next row and returns false after the last one, so the loop visits each
        // row exactly once.
        while (_stmt.step()) {
          val _item: Electeur
          // Built with the no-argument constructor and then filled through its mutable properties,
          // so this mapping needs Electeur to offer both.
          _item = Electeur()
          // SQLite's getLong returns 0 for a NULL cell, and toInt keeps only the low 32 bits of
          // the stored value. Ids inside the Int range come back unchanged.
          _item.idElect = _stmt.getLong(_columnIndexOfIdElect).toInt()
          // Each text column is checked with isNull first, so a stored NULL becomes Kotlin null.
          // The same pattern repeats for all thirty text columns.
          _item.code_bv = if (_stmt.isNull(_columnIndexOfCodeBv)) null else _stmt.getText(_columnIndexOfCodeBv)
          _item.numelect = if (_stmt.isNull(_columnIndexOfNumelect)) null else _stmt.getText(_columnIndexOfNumelect)
          _item.nFiche = if (_stmt.isNull(_columnIndexOfNFiche)) null else _stmt.getText(_columnIndexOfNFiche)
          _item.nom = if (_stmt.isNull(_columnIndexOfNom)) null else _stmt.getText(_columnIndexOfNom)
          _item.prenom = if (_stmt.isNull(_columnIndexOfPrenom)) null else _stmt.getText(_columnIndexOfPrenom)
          _item.sexe = if (_stmt.isNull(_columnIndexOfSexe)) null else _stmt.getText(_columnIndexOfSexe)
          _item.profession = if (_stmt.isNull(_columnIndexOfProfession)) null else _stmt.getText(_columnIndexOfProfession)
          _item.adresse = if (_stmt.isNull(_columnIndexOfAdresse)) null else _stmt.getText(_columnIndexOfAdresse)
          _item.dateNaiss = if (_stmt.isNull(_columnIndexOfDateNaiss)) null else _stmt.getText(_columnIndexOfDateNaiss)
          _item.nevers = if (_stmt.isNull(_columnIndexOfNevers)) null else _stmt.getText(_columnIndexOfNevers)
          _item.lieuNaiss = if (_stmt.isNull(_columnIndexOfLieuNaiss)) null else _stmt.getText(_columnIndexOfLieuNaiss)
          _item.nomPere = if (_stmt.isNull(_columnIndexOfNomPere)) null else _stmt.getText(_columnIndexOfNomPere)
          _item.nomMere = if (_stmt.isNull(_columnIndexOfNomMere)) null else _stmt.getText(_columnIndexOfNomMere)
          _item.cinElect = if (_stmt.isNull(_columnIndexOfCinElect)) null else _stmt.getText(_columnIndexOfCinElect)
          _item.nserieCin = if (_stmt.isNull(_columnIndexOfNserieCin)) null else _stmt.getText(_columnIndexOfNserieCin)
          _item.dateDeliv = if (_stmt.isNull(_columnIndexOfDateDeliv)) null else _stmt.getText(_columnIndexOfDateDeliv)
          _item.lieuDeliv = if (_stmt.isNull(_columnIndexOfLieuDeliv)) null else _stmt.getText(_columnIndexOfLieuDeliv)
          _item.ficheElect = if (_stmt.isNull(_columnIndexOfFicheElect)) null else _stmt.getText(_columnIndexOfFicheElect)
          _item.cinRecto = if (_stmt.isNull(_columnIndexOfCinRecto)) null else _stmt.getText(_columnIndexOfCinRecto)
          _item.cinVerso = if (_stmt.isNull(_columnIndexOfCinVerso)) null else _stmt.getText(_columnIndexOfCinVerso)
          _item.photoProfile = if (_stmt.isNull(_columnIndexOfPhotoProfile)) null else _stmt.getText(_columnIndexOfPhotoProfile)
          _item.observation = if (_stmt.isNull(_columnIndexOfObservation)) null else _stmt.getText(_columnIndexOfObservation)
          _item.docreference = if (_stmt.isNull(_columnIndexOfDocreference)) null else _stmt.getText(_columnIndexOfDocreference)
          _item.num_userinfo = if (_stmt.isNull(_columnIndexOfNumUserinfo)) null else _stmt.getText(_columnIndexOfNumUserinfo)
          _item.dateinscription = if (_stmt.isNull(_columnIndexOfDateinscription)) null else _stmt.getText(_columnIndexOfDateinscription)
          _item.email = if (_stmt.isNull(_columnIndexOfEmail)) null else _stmt.getText(_columnIndexOfEmail)
          _item.tel = if (_stmt.isNull(_columnIndexOfTel)) null else _stmt.getText(_columnIndexOfTel)
          _item.num_dossier = if (_stmt.isNull(_columnIndexOfNumDossier)) null else _stmt.getText(_columnIndexOfNumDossier)
          _item.hameau = if (_stmt.isNull(_columnIndexOfHameau)) null else _stmt.getText(_columnIndexOfHameau)
          _item.handicap = if (_stmt.isNull(_columnIndexOfHandicap)) null else _stmt.getText(_columnIndexOfHandicap)
          // Rows are appended in the order the statement returns them, which here is the ORDER BY
          // order.
          _result.add(_item)
        }
        // The list is the lambda's value, and createFlow emits it to the collector.
        _result
      } finally {
        // Releases the prepared statement before the connection is handed back to Room.
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot snapshot. Unlike getAllElecteurs, it returns a single list and does not follow
   * later changes to the table.
   */
  public override suspend fun getAllElecteursStatic(): List<Electeur> {
    // There is no ORDER BY, so SQL leaves the row order unspecified. Callers that need a stable
    // order must sort the result themselves.
    val _sql: String = "SELECT * FROM electeurs"
    // Read-only true and transaction false: the query may run on a read connection and cannot
    // change the table.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Uses the same name-based index lookup and row mapping as getAllElecteurs. A change to
        // the column set has to be made in every copy of this block.
        val _columnIndexOfIdElect: Int = getColumnIndexOrThrow(_stmt, "idElect")
        val _columnIndexOfCodeBv: Int = getColumnIndexOrThrow(_stmt, "code_bv")
        val _columnIndexOfNumelect: Int = getColumnIndexOrThrow(_stmt, "numelect")
        val _columnIndexOfNFiche: Int = getColumnIndexOrThrow(_stmt, "nFiche")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfPrenom: Int = getColumnIndexOrThrow(_stmt, "prenom")
        val _columnIndexOfSexe: Int = getColumnIndexOrThrow(_stmt, "sexe")
        val _columnIndexOfProfession: Int = getColumnIndexOrThrow(_stmt, "profession")
        val _columnIndexOfAdresse: Int = getColumnIndexOrThrow(_stmt, "adresse")
        val _columnIndexOfDateNaiss: Int = getColumnIndexOrThrow(_stmt, "dateNaiss")
        val _columnIndexOfNevers: Int = getColumnIndexOrThrow(_stmt, "nevers")
        val _columnIndexOfLieuNaiss: Int = getColumnIndexOrThrow(_stmt, "lieuNaiss")
        val _columnIndexOfNomPere: Int = getColumnIndexOrThrow(_stmt, "nomPere")
        val _columnIndexOfNomMere: Int = getColumnIndexOrThrow(_stmt, "nomMere")
        val _columnIndexOfCinElect: Int = getColumnIndexOrThrow(_stmt, "cinElect")
        val _columnIndexOfNserieCin: Int = getColumnIndexOrThrow(_stmt, "nserieCin")
        val _columnIndexOfDateDeliv: Int = getColumnIndexOrThrow(_stmt, "dateDeliv")
        val _columnIndexOfLieuDeliv: Int = getColumnIndexOrThrow(_stmt, "lieuDeliv")
        val _columnIndexOfFicheElect: Int = getColumnIndexOrThrow(_stmt, "ficheElect")
        val _columnIndexOfCinRecto: Int = getColumnIndexOrThrow(_stmt, "cinRecto")
        val _columnIndexOfCinVerso: Int = getColumnIndexOrThrow(_stmt, "cinVerso")
        val _columnIndexOfPhotoProfile: Int = getColumnIndexOrThrow(_stmt, "photoProfile")
        val _columnIndexOfObservation: Int = getColumnIndexOrThrow(_stmt, "observation")
        val _columnIndexOfDocreference: Int = getColumnIndexOrThrow(_stmt, "docreference")
        val _columnIndexOfNumUserinfo: Int = getColumnIndexOrThrow(_stmt, "num_userinfo")
        val _columnIndexOfDateinscription: Int = getColumnIndexOrThrow(_stmt, "dateinscription")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfTel: Int = getColumnIndexOrThrow(_stmt, "tel")
        val _columnIndexOfNumDossier: Int = getColumnIndexOrThrow(_stmt, "num_dossier")
        val _columnIndexOfHameau: Int = getColumnIndexOrThrow(_stmt, "hameau")
        val _columnIndexOfHandicap: Int = getColumnIndexOrThrow(_stmt, "handicap")
        val _result: MutableList<Electeur> = mutableListOf()
        // An empty table yields an empty list, not null.
        while (_stmt.step()) {
          val _item: Electeur
          _item = Electeur()
          // The id is narrowed from Long to Int here, just as in getAllElecteurs.
          _item.idElect = _stmt.getLong(_columnIndexOfIdElect).toInt()
          _item.code_bv = if (_stmt.isNull(_columnIndexOfCodeBv)) null else _stmt.getText(_columnIndexOfCodeBv)
          _item.numelect = if (_stmt.isNull(_columnIndexOfNumelect)) null else _stmt.getText(_columnIndexOfNumelect)
          _item.nFiche = if (_stmt.isNull(_columnIndexOfNFiche)) null else _stmt.getText(_columnIndexOfNFiche)
          _item.nom = if (_stmt.isNull(_columnIndexOfNom)) null else _stmt.getText(_columnIndexOfNom)
          _item.prenom = if (_stmt.isNull(_columnIndexOfPrenom)) null else _stmt.getText(_columnIndexOfPrenom)
          _item.sexe = if (_stmt.isNull(_columnIndexOfSexe)) null else _stmt.getText(_columnIndexOfSexe)
          _item.profession = if (_stmt.isNull(_columnIndexOfProfession)) null else _stmt.getText(_columnIndexOfProfession)
          _item.adresse = if (_stmt.isNull(_columnIndexOfAdresse)) null else _stmt.getText(_columnIndexOfAdresse)
          _item.dateNaiss = if (_stmt.isNull(_columnIndexOfDateNaiss)) null else _stmt.getText(_columnIndexOfDateNaiss)
          _item.nevers = if (_stmt.isNull(_columnIndexOfNevers)) null else _stmt.getText(_columnIndexOfNevers)
          _item.lieuNaiss = if (_stmt.isNull(_columnIndexOfLieuNaiss)) null else _stmt.getText(_columnIndexOfLieuNaiss)
          _item.nomPere = if (_stmt.isNull(_columnIndexOfNomPere)) null else _stmt.getText(_columnIndexOfNomPere)
          _item.nomMere = if (_stmt.isNull(_columnIndexOfNomMere)) null else _stmt.getText(_columnIndexOfNomMere)
          _item.cinElect = if (_stmt.isNull(_columnIndexOfCinElect)) null else _stmt.getText(_columnIndexOfCinElect)
          _item.nserieCin = if (_stmt.isNull(_columnIndexOfNserieCin)) null else _stmt.getText(_columnIndexOfNserieCin)
          _item.dateDeliv = if (_stmt.isNull(_columnIndexOfDateDeliv)) null else _stmt.getText(_columnIndexOfDateDeliv)
          _item.lieuDeliv = if (_stmt.isNull(_columnIndexOfLieuDeliv)) null else _stmt.getText(_columnIndexOfLieuDeliv)
          _item.ficheElect = if (_stmt.isNull(_columnIndexOfFicheElect)) null else _stmt.getText(_columnIndexOfFicheElect)
          _item.cinRecto = if (_stmt.isNull(_columnIndexOfCinRecto)) null else _stmt.getText(_columnIndexOfCinRecto)
          _item.cinVerso = if (_stmt.isNull(_columnIndexOfCinVerso)) null else _stmt.getText(_columnIndexOfCinVerso)
          _item.photoProfile = if (_stmt.isNull(_columnIndexOfPhotoProfile)) null else _stmt.getText(_columnIndexOfPhotoProfile)
          _item.observation = if (_stmt.isNull(_columnIndexOfObservation)) null else _stmt.getText(_columnIndexOfObservation)
          _item.docreference = if (_stmt.isNull(_columnIndexOfDocreference)) null else _stmt.getText(_columnIndexOfDocreference)
          _item.num_userinfo = if (_stmt.isNull(_columnIndexOfNumUserinfo)) null else _stmt.getText(_columnIndexOfNumUserinfo)
          _item.dateinscription = if (_stmt.isNull(_columnIndexOfDateinscription)) null else _stmt.getText(_columnIndexOfDateinscription)
          _item.email = if (_stmt.isNull(_columnIndexOfEmail)) null else _stmt.getText(_columnIndexOfEmail)
          _item.tel = if (_stmt.isNull(_columnIndexOfTel)) null else _stmt.getText(_columnIndexOfTel)
          _item.num_dossier = if (_stmt.isNull(_columnIndexOfNumDossier)) null else _stmt.getText(_columnIndexOfNumDossier)
          _item.hameau = if (_stmt.isNull(_columnIndexOfHameau)) null else _stmt.getText(_columnIndexOfHameau)
          _item.handicap = if (_stmt.isNull(_columnIndexOfHandicap)) null else _stmt.getText(_columnIndexOfHandicap)
          _result.add(_item)
        }
        // The finished list becomes the value of performSuspending, which resumes the suspended
        // caller with it.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row whose idElect equals id, or null when no row matches.
   */
  public override suspend fun getElecteurById(id: Int): Electeur? {
    // There is no LIMIT in this query. The method steps only once, so if several rows shared the
    // id, only the first one returned would be read.
    val _sql: String = "SELECT * FROM electeurs WHERE idElect = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding happens before the first step. The single placeholder is index 1, and id is
        // widened to Long without loss.
        _stmt.bindLong(_argIndex, id.toLong())
        // Column names are known as soon as the statement is prepared, so the lookups can run
        // before any row has been stepped.
        val _columnIndexOfIdElect: Int = getColumnIndexOrThrow(_stmt, "idElect")
        val _columnIndexOfCodeBv: Int = getColumnIndexOrThrow(_stmt, "code_bv")
        val _columnIndexOfNumelect: Int = getColumnIndexOrThrow(_stmt, "numelect")
        val _columnIndexOfNFiche: Int = getColumnIndexOrThrow(_stmt, "nFiche")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfPrenom: Int = getColumnIndexOrThrow(_stmt, "prenom")
        val _columnIndexOfSexe: Int = getColumnIndexOrThrow(_stmt, "sexe")
        val _columnIndexOfProfession: Int = getColumnIndexOrThrow(_stmt, "profession")
        val _columnIndexOfAdresse: Int = getColumnIndexOrThrow(_stmt, "adresse")
        val _columnIndexOfDateNaiss: Int = getColumnIndexOrThrow(_stmt, "dateNaiss")
        val _columnIndexOfNevers: Int = getColumnIndexOrThrow(_stmt, "nevers")
        val _columnIndexOfLieuNaiss: Int = getColumnIndexOrThrow(_stmt, "lieuNaiss")
        val _columnIndexOfNomPere: Int = getColumnIndexOrThrow(_stmt, "nomPere")
        val _columnIndexOfNomMere: Int = getColumnIndexOrThrow(_stmt, "nomMere")
        val _columnIndexOfCinElect: Int = getColumnIndexOrThrow(_stmt, "cinElect")
        val _columnIndexOfNserieCin: Int = getColumnIndexOrThrow(_stmt, "nserieCin")
        val _columnIndexOfDateDeliv: Int = getColumnIndexOrThrow(_stmt, "dateDeliv")
        val _columnIndexOfLieuDeliv: Int = getColumnIndexOrThrow(_stmt, "lieuDeliv")
        val _columnIndexOfFicheElect: Int = getColumnIndexOrThrow(_stmt, "ficheElect")
        val _columnIndexOfCinRecto: Int = getColumnIndexOrThrow(_stmt, "cinRecto")
        val _columnIndexOfCinVerso: Int = getColumnIndexOrThrow(_stmt, "cinVerso")
        val _columnIndexOfPhotoProfile: Int = getColumnIndexOrThrow(_stmt, "photoProfile")
        val _columnIndexOfObservation: Int = getColumnIndexOrThrow(_stmt, "observation")
        val _columnIndexOfDocreference: Int = getColumnIndexOrThrow(_stmt, "docreference")
        val _columnIndexOfNumUserinfo: Int = getColumnIndexOrThrow(_stmt, "num_userinfo")
        val _columnIndexOfDateinscription: Int = getColumnIndexOrThrow(_stmt, "dateinscription")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfTel: Int = getColumnIndexOrThrow(_stmt, "tel")
        val _columnIndexOfNumDossier: Int = getColumnIndexOrThrow(_stmt, "num_dossier")
        val _columnIndexOfHameau: Int = getColumnIndexOrThrow(_stmt, "hameau")
        val _columnIndexOfHandicap: Int = getColumnIndexOrThrow(_stmt, "handicap")
        // Declared as a val and assigned in exactly one branch. Kotlin's definite-assignment rule
        // ensures it is set once before being returned.
        val _result: Electeur?
        if (_stmt.step()) {
          // step returns true only when a row exists. The fields are then copied in the same way
          // as in the list queries.
          _result = Electeur()
          _result.idElect = _stmt.getLong(_columnIndexOfIdElect).toInt()
          _result.code_bv = if (_stmt.isNull(_columnIndexOfCodeBv)) null else _stmt.getText(_columnIndexOfCodeBv)
          _result.numelect = if (_stmt.isNull(_columnIndexOfNumelect)) null else _stmt.getText(_columnIndexOfNumelect)
          _result.nFiche = if (_stmt.isNull(_columnIndexOfNFiche)) null else _stmt.getText(_columnIndexOfNFiche)
          _result.nom = if (_stmt.isNull(_columnIndexOfNom)) null else _stmt.getText(_columnIndexOfNom)
          _result.prenom = if (_stmt.isNull(_columnIndexOfPrenom)) null else _stmt.getText(_columnIndexOfPrenom)
          _result.sexe = if (_stmt.isNull(_columnIndexOfSexe)) null else _stmt.getText(_columnIndexOfSexe)
          _result.profession = if (_stmt.isNull(_columnIndexOfProfession)) null else _stmt.getText(_columnIndexOfProfession)
          _result.adresse = if (_stmt.isNull(_columnIndexOfAdresse)) null else _stmt.getText(_columnIndexOfAdresse)
          _result.dateNaiss = if (_stmt.isNull(_columnIndexOfDateNaiss)) null else _stmt.getText(_columnIndexOfDateNaiss)
          _result.nevers = if (_stmt.isNull(_columnIndexOfNevers)) null else _stmt.getText(_columnIndexOfNevers)
          _result.lieuNaiss = if (_stmt.isNull(_columnIndexOfLieuNaiss)) null else _stmt.getText(_columnIndexOfLieuNaiss)
          _result.nomPere = if (_stmt.isNull(_columnIndexOfNomPere)) null else _stmt.getText(_columnIndexOfNomPere)
          _result.nomMere = if (_stmt.isNull(_columnIndexOfNomMere)) null else _stmt.getText(_columnIndexOfNomMere)
          _result.cinElect = if (_stmt.isNull(_columnIndexOfCinElect)) null else _stmt.getText(_columnIndexOfCinElect)
          _result.nserieCin = if (_stmt.isNull(_columnIndexOfNserieCin)) null else _stmt.getText(_columnIndexOfNserieCin)
          _result.dateDeliv = if (_stmt.isNull(_columnIndexOfDateDeliv)) null else _stmt.getText(_columnIndexOfDateDeliv)
          _result.lieuDeliv = if (_stmt.isNull(_columnIndexOfLieuDeliv)) null else _stmt.getText(_columnIndexOfLieuDeliv)
          _result.ficheElect = if (_stmt.isNull(_columnIndexOfFicheElect)) null else _stmt.getText(_columnIndexOfFicheElect)
          _result.cinRecto = if (_stmt.isNull(_columnIndexOfCinRecto)) null else _stmt.getText(_columnIndexOfCinRecto)
          _result.cinVerso = if (_stmt.isNull(_columnIndexOfCinVerso)) null else _stmt.getText(_columnIndexOfCinVerso)
          _result.photoProfile = if (_stmt.isNull(_columnIndexOfPhotoProfile)) null else _stmt.getText(_columnIndexOfPhotoProfile)
          _result.observation = if (_stmt.isNull(_columnIndexOfObservation)) null else _stmt.getText(_columnIndexOfObservation)
          _result.docreference = if (_stmt.isNull(_columnIndexOfDocreference)) null else _stmt.getText(_columnIndexOfDocreference)
          _result.num_userinfo = if (_stmt.isNull(_columnIndexOfNumUserinfo)) null else _stmt.getText(_columnIndexOfNumUserinfo)
          _result.dateinscription = if (_stmt.isNull(_columnIndexOfDateinscription)) null else _stmt.getText(_columnIndexOfDateinscription)
          _result.email = if (_stmt.isNull(_columnIndexOfEmail)) null else _stmt.getText(_columnIndexOfEmail)
          _result.tel = if (_stmt.isNull(_columnIndexOfTel)) null else _stmt.getText(_columnIndexOfTel)
          _result.num_dossier = if (_stmt.isNull(_columnIndexOfNumDossier)) null else _stmt.getText(_columnIndexOfNumDossier)
          _result.hameau = if (_stmt.isNull(_columnIndexOfHameau)) null else _stmt.getText(_columnIndexOfHameau)
          _result.handicap = if (_stmt.isNull(_columnIndexOfHandicap)) null else _stmt.getText(_columnIndexOfHandicap)
        } else {
          // When no row matches, the method returns null rather than throwing.
          _result = null
        }
        _result
      } finally {
        // Closes the statement whether a row was found, none was found, or mapping threw.
        _stmt.close()
      }
    }
  }

  /**
   * Finds one electeur by the exact text of cinElect. A miss yields null.
   */
  public override suspend fun getElecteurByCin(cin: String): Electeur? {
    // LIMIT 1 stops SQLite after the first match. If several rows share a cin, only one is
    // returned, and the query does not fix which one.
    val _sql: String = "SELECT * FROM electeurs WHERE cinElect = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // cin is bound as text. Because the parameter is a non-null String, this lookup can never
        // find rows whose cinElect is NULL.
        _stmt.bindText(_argIndex, cin)
        val _columnIndexOfIdElect: Int = getColumnIndexOrThrow(_stmt, "idElect")
        val _columnIndexOfCodeBv: Int = getColumnIndexOrThrow(_stmt, "code_bv")
        val _columnIndexOfNumelect: Int = getColumnIndexOrThrow(_stmt, "numelect")
        val _columnIndexOfNFiche: Int = getColumnIndexOrThrow(_stmt, "nFiche")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfPrenom: Int = getColumnIndexOrThrow(_stmt, "prenom")
        val _columnIndexOfSexe: Int = getColumnIndexOrThrow(_stmt, "sexe")
        val _columnIndexOfProfession: Int = getColumnIndexOrThrow(_stmt, "profession")
        val _columnIndexOfAdresse: Int = getColumnIndexOrThrow(_stmt, "adresse")
        val _columnIndexOfDateNaiss: Int = getColumnIndexOrThrow(_stmt, "dateNaiss")
        val _columnIndexOfNevers: Int = getColumnIndexOrThrow(_stmt, "nevers")
        val _columnIndexOfLieuNaiss: Int = getColumnIndexOrThrow(_stmt, "lieuNaiss")
        val _columnIndexOfNomPere: Int = getColumnIndexOrThrow(_stmt, "nomPere")
        val _columnIndexOfNomMere: Int = getColumnIndexOrThrow(_stmt, "nomMere")
        val _columnIndexOfCinElect: Int = getColumnIndexOrThrow(_stmt, "cinElect")
        val _columnIndexOfNserieCin: Int = getColumnIndexOrThrow(_stmt, "nserieCin")
        val _columnIndexOfDateDeliv: Int = getColumnIndexOrThrow(_stmt, "dateDeliv")
        val _columnIndexOfLieuDeliv: Int = getColumnIndexOrThrow(_stmt, "lieuDeliv")
        val _columnIndexOfFicheElect: Int = getColumnIndexOrThrow(_stmt, "ficheElect")
        val _columnIndexOfCinRecto: Int = getColumnIndexOrThrow(_stmt, "cinRecto")
        val _columnIndexOfCinVerso: Int = getColumnIndexOrThrow(_stmt, "cinVerso")
        val _columnIndexOfPhotoProfile: Int = getColumnIndexOrThrow(_stmt, "photoProfile")
        val _columnIndexOfObservation: Int = getColumnIndexOrThrow(_stmt, "observation")
        val _columnIndexOfDocreference: Int = getColumnIndexOrThrow(_stmt, "docreference")
        val _columnIndexOfNumUserinfo: Int = getColumnIndexOrThrow(_stmt, "num_userinfo")
        val _columnIndexOfDateinscription: Int = getColumnIndexOrThrow(_stmt, "dateinscription")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfTel: Int = getColumnIndexOrThrow(_stmt, "tel")
        val _columnIndexOfNumDossier: Int = getColumnIndexOrThrow(_stmt, "num_dossier")
        val _columnIndexOfHameau: Int = getColumnIndexOrThrow(_stmt, "hameau")
        val _columnIndexOfHandicap: Int = getColumnIndexOrThrow(_stmt, "handicap")
        val _result: Electeur?
        if (_stmt.step()) {
          // The found row is mapped with the same null-aware copies used elsewhere.
          _result = Electeur()
          _result.idElect = _stmt.getLong(_columnIndexOfIdElect).toInt()
          _result.code_bv = if (_stmt.isNull(_columnIndexOfCodeBv)) null else _stmt.getText(_columnIndexOfCodeBv)
          _result.numelect = if (_stmt.isNull(_columnIndexOfNumelect)) null else _stmt.getText(_columnIndexOfNumelect)
          _result.nFiche = if (_stmt.isNull(_columnIndexOfNFiche)) null else _stmt.getText(_columnIndexOfNFiche)
          _result.nom = if (_stmt.isNull(_columnIndexOfNom)) null else _stmt.getText(_columnIndexOfNom)
          _result.prenom = if (_stmt.isNull(_columnIndexOfPrenom)) null else _stmt.getText(_columnIndexOfPrenom)
          _result.sexe = if (_stmt.isNull(_columnIndexOfSexe)) null else _stmt.getText(_columnIndexOfSexe)
          _result.profession = if (_stmt.isNull(_columnIndexOfProfession)) null else _stmt.getText(_columnIndexOfProfession)
          _result.adresse = if (_stmt.isNull(_columnIndexOfAdresse)) null else _stmt.getText(_columnIndexOfAdresse)
          _result.dateNaiss = if (_stmt.isNull(_columnIndexOfDateNaiss)) null else _stmt.getText(_columnIndexOfDateNaiss)
          _result.nevers = if (_stmt.isNull(_columnIndexOfNevers)) null else _stmt.getText(_columnIndexOfNevers)
          _result.lieuNaiss = if (_stmt.isNull(_columnIndexOfLieuNaiss)) null else _stmt.getText(_columnIndexOfLieuNaiss)
          _result.nomPere = if (_stmt.isNull(_columnIndexOfNomPere)) null else _stmt.getText(_columnIndexOfNomPere)
          _result.nomMere = if (_stmt.isNull(_columnIndexOfNomMere)) null else _stmt.getText(_columnIndexOfNomMere)
          _result.cinElect = if (_stmt.isNull(_columnIndexOfCinElect)) null else _stmt.getText(_columnIndexOfCinElect)
          _result.nserieCin = if (_stmt.isNull(_columnIndexOfNserieCin)) null else _stmt.getText(_columnIndexOfNserieCin)
          _result.dateDeliv = if (_stmt.isNull(_columnIndexOfDateDeliv)) null else _stmt.getText(_columnIndexOfDateDeliv)
          _result.lieuDeliv = if (_stmt.isNull(_columnIndexOfLieuDeliv)) null else _stmt.getText(_columnIndexOfLieuDeliv)
          _result.ficheElect = if (_stmt.isNull(_columnIndexOfFicheElect)) null else _stmt.getText(_columnIndexOfFicheElect)
          _result.cinRecto = if (_stmt.isNull(_columnIndexOfCinRecto)) null else _stmt.getText(_columnIndexOfCinRecto)
          _result.cinVerso = if (_stmt.isNull(_columnIndexOfCinVerso)) null else _stmt.getText(_columnIndexOfCinVerso)
          _result.photoProfile = if (_stmt.isNull(_columnIndexOfPhotoProfile)) null else _stmt.getText(_columnIndexOfPhotoProfile)
          _result.observation = if (_stmt.isNull(_columnIndexOfObservation)) null else _stmt.getText(_columnIndexOfObservation)
          _result.docreference = if (_stmt.isNull(_columnIndexOfDocreference)) null else _stmt.getText(_columnIndexOfDocreference)
          _result.num_userinfo = if (_stmt.isNull(_columnIndexOfNumUserinfo)) null else _stmt.getText(_columnIndexOfNumUserinfo)
          _result.dateinscription = if (_stmt.isNull(_columnIndexOfDateinscription)) null else _stmt.getText(_columnIndexOfDateinscription)
          _result.email = if (_stmt.isNull(_columnIndexOfEmail)) null else _stmt.getText(_columnIndexOfEmail)
          _result.tel = if (_stmt.isNull(_columnIndexOfTel)) null else _stmt.getText(_columnIndexOfTel)
          _result.num_dossier = if (_stmt.isNull(_columnIndexOfNumDossier)) null else _stmt.getText(_columnIndexOfNumDossier)
          _result.hameau = if (_stmt.isNull(_columnIndexOfHameau)) null else _stmt.getText(_columnIndexOfHameau)
          _result.handicap = if (_stmt.isNull(_columnIndexOfHandicap)) null else _stmt.getText(_columnIndexOfHandicap)
        } else {
          // When no row carries that cin, the caller receives null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks for an existing electeur with the same nom, prenom, dateNaiss and nevers, and returns
   * the first match or null. None of the other fields play any part in the check.
   */
  public override suspend fun findDuplicate(
    nom: String,
    prenom: String,
    dateNaiss: String,
    nevers: String,
  ): Electeur? {
    // All four equalities must hold at once. A stored NULL in any of these columns never equals a
    // bound value. Text is compared as stored, so a date written in another format, or a name with
    // different spacing, does not count as a duplicate. Example: a row holding nom "A" and prenom
    // "B" matches only a call that passes "A" and "B" together with the same two other strings.
    val _sql: String = "SELECT * FROM electeurs WHERE nom = ? AND prenom = ? AND dateNaiss = ? AND nevers = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Arguments bind by position in the order of the WHERE clause: 1 nom, 2 prenom, 3
        // dateNaiss, 4 nevers. Swapping two binds would quietly compare the wrong columns.
        _stmt.bindText(_argIndex, nom)
        _argIndex = 2
        _stmt.bindText(_argIndex, prenom)
        _argIndex = 3
        _stmt.bindText(_argIndex, dateNaiss)
        _argIndex = 4
        _stmt.bindText(_argIndex, nevers)
        // The column lookups follow the binds. Binding does not change the result columns, so this
        // order has no effect on the indices.
        val _columnIndexOfIdElect: Int = getColumnIndexOrThrow(_stmt, "idElect")
        val _columnIndexOfCodeBv: Int = getColumnIndexOrThrow(_stmt, "code_bv")
        val _columnIndexOfNumelect: Int = getColumnIndexOrThrow(_stmt, "numelect")
        val _columnIndexOfNFiche: Int = getColumnIndexOrThrow(_stmt, "nFiche")
        val _columnIndexOfNom: Int = getColumnIndexOrThrow(_stmt, "nom")
        val _columnIndexOfPrenom: Int = getColumnIndexOrThrow(_stmt, "prenom")
        val _columnIndexOfSexe: Int = getColumnIndexOrThrow(_stmt, "sexe")
        val _columnIndexOfProfession: Int = getColumnIndexOrThrow(_stmt, "profession")
        val _columnIndexOfAdresse: Int = getColumnIndexOrThrow(_stmt, "adresse")
        val _columnIndexOfDateNaiss: Int = getColumnIndexOrThrow(_stmt, "dateNaiss")
        val _columnIndexOfNevers: Int = getColumnIndexOrThrow(_stmt, "nevers")
        val _columnIndexOfLieuNaiss: Int = getColumnIndexOrThrow(_stmt, "lieuNaiss")
        val _columnIndexOfNomPere: Int = getColumnIndexOrThrow(_stmt, "nomPere")
        val _columnIndexOfNomMere: Int = getColumnIndexOrThrow(_stmt, "nomMere")
        val _columnIndexOfCinElect: Int = getColumnIndexOrThrow(_stmt, "cinElect")
        val _columnIndexOfNserieCin: Int = getColumnIndexOrThrow(_stmt, "nserieCin")
        val _columnIndexOfDateDeliv: Int = getColumnIndexOrThrow(_stmt, "dateDeliv")
        val _columnIndexOfLieuDeliv: Int = getColumnIndexOrThrow(_stmt, "lieuDeliv")
        val _columnIndexOfFicheElect: Int = getColumnIndexOrThrow(_stmt, "ficheElect")
        val _columnIndexOfCinRecto: Int = getColumnIndexOrThrow(_stmt, "cinRecto")
        val _columnIndexOfCinVerso: Int = getColumnIndexOrThrow(_stmt, "cinVerso")
        val _columnIndexOfPhotoProfile: Int = getColumnIndexOrThrow(_stmt, "photoProfile")
        val _columnIndexOfObservation: Int = getColumnIndexOrThrow(_stmt, "observation")
        val _columnIndexOfDocreference: Int = getColumnIndexOrThrow(_stmt, "docreference")
        val _columnIndexOfNumUserinfo: Int = getColumnIndexOrThrow(_stmt, "num_userinfo")
        val _columnIndexOfDateinscription: Int = getColumnIndexOrThrow(_stmt, "dateinscription")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfTel: Int = getColumnIndexOrThrow(_stmt, "tel")
        val _columnIndexOfNumDossier: Int = getColumnIndexOrThrow(_stmt, "num_dossier")
        val _columnIndexOfHameau: Int = getColumnIndexOrThrow(_stmt, "hameau")
        val _columnIndexOfHandicap: Int = getColumnIndexOrThrow(_stmt, "handicap")
        val _result: Electeur?
        if (_stmt.step()) {
          // Only the first match is read, which agrees with the LIMIT 1 in the query.
          _result = Electeur()
          _result.idElect = _stmt.getLong(_columnIndexOfIdElect).toInt()
          _result.code_bv = if (_stmt.isNull(_columnIndexOfCodeBv)) null else _stmt.getText(_columnIndexOfCodeBv)
          _result.numelect = if (_stmt.isNull(_columnIndexOfNumelect)) null else _stmt.getText(_columnIndexOfNumelect)
          _result.nFiche = if (_stmt.isNull(_columnIndexOfNFiche)) null else _stmt.getText(_columnIndexOfNFiche)
          _result.nom = if (_stmt.isNull(_columnIndexOfNom)) null else _stmt.getText(_columnIndexOfNom)
          _result.prenom = if (_stmt.isNull(_columnIndexOfPrenom)) null else _stmt.getText(_columnIndexOfPrenom)
          _result.sexe = if (_stmt.isNull(_columnIndexOfSexe)) null else _stmt.getText(_columnIndexOfSexe)
          _result.profession = if (_stmt.isNull(_columnIndexOfProfession)) null else _stmt.getText(_columnIndexOfProfession)
          _result.adresse = if (_stmt.isNull(_columnIndexOfAdresse)) null else _stmt.getText(_columnIndexOfAdresse)
          _result.dateNaiss = if (_stmt.isNull(_columnIndexOfDateNaiss)) null else _stmt.getText(_columnIndexOfDateNaiss)
          _result.nevers = if (_stmt.isNull(_columnIndexOfNevers)) null else _stmt.getText(_columnIndexOfNevers)
          _result.lieuNaiss = if (_stmt.isNull(_columnIndexOfLieuNaiss)) null else _stmt.getText(_columnIndexOfLieuNaiss)
          _result.nomPere = if (_stmt.isNull(_columnIndexOfNomPere)) null else _stmt.getText(_columnIndexOfNomPere)
          _result.nomMere = if (_stmt.isNull(_columnIndexOfNomMere)) null else _stmt.getText(_columnIndexOfNomMere)
          _result.cinElect = if (_stmt.isNull(_columnIndexOfCinElect)) null else _stmt.getText(_columnIndexOfCinElect)
          _result.nserieCin = if (_stmt.isNull(_columnIndexOfNserieCin)) null else _stmt.getText(_columnIndexOfNserieCin)
          _result.dateDeliv = if (_stmt.isNull(_columnIndexOfDateDeliv)) null else _stmt.getText(_columnIndexOfDateDeliv)
          _result.lieuDeliv = if (_stmt.isNull(_columnIndexOfLieuDeliv)) null else _stmt.getText(_columnIndexOfLieuDeliv)
          _result.ficheElect = if (_stmt.isNull(_columnIndexOfFicheElect)) null else _stmt.getText(_columnIndexOfFicheElect)
          _result.cinRecto = if (_stmt.isNull(_columnIndexOfCinRecto)) null else _stmt.getText(_columnIndexOfCinRecto)
          _result.cinVerso = if (_stmt.isNull(_columnIndexOfCinVerso)) null else _stmt.getText(_columnIndexOfCinVerso)
          _result.photoProfile = if (_stmt.isNull(_columnIndexOfPhotoProfile)) null else _stmt.getText(_columnIndexOfPhotoProfile)
          _result.observation = if (_stmt.isNull(_columnIndexOfObservation)) null else _stmt.getText(_columnIndexOfObservation)
          _result.docreference = if (_stmt.isNull(_columnIndexOfDocreference)) null else _stmt.getText(_columnIndexOfDocreference)
          _result.num_userinfo = if (_stmt.isNull(_columnIndexOfNumUserinfo)) null else _stmt.getText(_columnIndexOfNumUserinfo)
          _result.dateinscription = if (_stmt.isNull(_columnIndexOfDateinscription)) null else _stmt.getText(_columnIndexOfDateinscription)
          _result.email = if (_stmt.isNull(_columnIndexOfEmail)) null else _stmt.getText(_columnIndexOfEmail)
          _result.tel = if (_stmt.isNull(_columnIndexOfTel)) null else _stmt.getText(_columnIndexOfTel)
          _result.num_dossier = if (_stmt.isNull(_columnIndexOfNumDossier)) null else _stmt.getText(_columnIndexOfNumDossier)
          _result.hameau = if (_stmt.isNull(_columnIndexOfHameau)) null else _stmt.getText(_columnIndexOfHameau)
          _result.handicap = if (_stmt.isNull(_columnIndexOfHandicap)) null else _stmt.getText(_columnIndexOfHandicap)
        } else {
          // No row agrees on all four values, so the method returns null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of rows in electeurs and emits again after each change to the table. The
   * query has no WHERE clause, so every row is counted, whatever its fields hold.
   */
  public override fun getPendingCount(): Flow<Int> {
    // COUNT(*) always yields exactly one row, so the value read below is the total, which is 0 for
    // an empty table.
    val _sql: String = "SELECT COUNT(*) FROM electeurs"
    // Uses the same invalidation trigger as getAllElecteurs, so an insert through insertElecteur
    // updates both flows.
    return createFlow(__db, false, arrayOf("electeurs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // Column 0 is read by position, because the aggregate is the only column in the result.
        if (_stmt.step()) {
          // SQLite returns the count as a Long, and it is narrowed to Int to match the Flow's
          // element type.
          _result = _stmt.getLong(0).toInt()
        } else {
          // Fallback so the lambda always yields an Int, even if step reports no row.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table with one statement. Collectors of getAllElecteurs and getPendingCount then
   * receive an empty list and 0.
   */
  public override suspend fun deleteAll(): Unit {
    // There is no WHERE clause, so every row is removed, whatever its contents.
    val _sql: String = "DELETE FROM electeurs"
    // Runs writable and transactional, like the other writes, so it completes in full or not at
    // all.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step executes the DELETE. Its boolean result is ignored, because a DELETE
        // returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Room queries this companion to learn which type converters the DAO depends on.
   */
  public companion object {
    /**
     * Empty because every column maps to Int or String, which SQLite binds and reads directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
