/*
 * Turns a JSON object of voter fields into a CeniElecteur and back, reading and writing 22
 * string-valued keys. fromJson matches each key to its position in options and stores the value in
 * a local. It records which keys were seen in the bitmask mask0, and toJson writes the same keys
 * in that order. When every key is present, the primary constructor is called directly. Otherwise
 * a reflective constructor, looked up once and cached in constructorRef, receives the mask so that
 * absent fields get their declared defaults.
 */
package com.example.inscriptiononline.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CeniElecteurJsonAdapter(moshi: Moshi) : JsonAdapter<CeniElecteur>() {

    /**
     * The order of these keys fixes the index that selectName returns. The when branches in
     * fromJson and the bit positions in mask0 depend on that index, so inserting or reordering a
     * key means renumbering those branches and masks and keeping toJson in the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "idfelect",
        "code_bv",
        "nomelect",
        "prenomelect",
        "sexe",
        "datenaiss",
        "nevers",
        "lieunaiss",
        "cinelect",
        "datedeliv",
        "lieudeliv",
        "profession",
        "adresse",
        "nompereelect",
        "nommereelect",
        "num_serie_cin",
        "libelle_region",
        "libelle_district",
        "libelle_commune",
        "libelle_fokontany",
        "libelle_bv",
        "num_dossier",
    )

    /**
     * One adapter serves all 22 fields for both reading and writing, so a JSON null is accepted
     * for any key and gives a null property rather than an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "idElect")

    /**
     * Holds the constructor that takes the mask after its first reflective lookup, so later
     * partial objects skip getDeclaredConstructor. Volatile makes a value stored by one thread
     * visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<CeniElecteur>? = null

    override fun fromJson(reader: JsonReader): CeniElecteur {
        // Every local starts as null, so a key read with a JSON null and a key that never appears
        // both leave null here. Only mask0 tells the two cases apart.
        var idElect: String? = null
        var codeBv: String? = null
        var nom: String? = null
        var prenom: String? = null
        var sexe: String? = null
        var dateNaiss: String? = null
        var nevers: String? = null
        var lieuNaiss: String? = null
        var cinElect: String? = null
        var dateDeliv: String? = null
        var lieuDeliv: String? = null
        var profession: String? = null
        var adresse: String? = null
        var nomPere: String? = null
        var nomMere: String? = null
        var nserieCin: String? = null
        var libelleRegion: String? = null
        var libelleDistrict: String? = null
        var libelleCommune: String? = null
        var libelleFokontany: String? = null
        var libelleBv: String? = null
        var numDossier: String? = null
        // Chaque champ lu met son bit de mask0 à zéro
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key gives -1, and skipName and skipValue then consume it together with
            // its whole value. A repeated key overwrites the earlier value; its bit is already
            // clear, so the mask does not change.
            when (reader.selectName(options)) {
                // Bit n matches option index n: idfelect is bit 0 (0x1) and num_dossier is bit 21
                // (0x200000). A key present with a null value still clears its bit, so the null is
                // passed on instead of the default.
                0 -> { idElect = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x1.inv() }
                1 -> { codeBv = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x2.inv() }
                2 -> { nom = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x4.inv() }
                3 -> { prenom = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x8.inv() }
                4 -> { sexe = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x10.inv() }
                5 -> { dateNaiss = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x20.inv() }
                6 -> { nevers = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x40.inv() }
                7 -> { lieuNaiss = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x80.inv() }
                8 -> { cinElect = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x100.inv() }
                9 -> { dateDeliv = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x200.inv() }
                10 -> { lieuDeliv = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x400.inv() }
                11 -> { profession = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x800.inv() }
                12 -> { adresse = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x1000.inv() }
                13 -> { nomPere = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x2000.inv() }
                14 -> { nomMere = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x4000.inv() }
                15 -> { nserieCin = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x8000.inv() }
                16 -> { libelleRegion = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x10000.inv() }
                17 -> { libelleDistrict = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x20000.inv() }
                18 -> { libelleCommune = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x40000.inv() }
                19 -> { libelleFokontany = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x80000.inv() }
                20 -> { libelleBv = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x100000.inv() }
                21 -> { numDossier = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x200000.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Tous les champs lus : constructeur principal
        if (mask0 == 0xffc00000.toInt()) {
            // Clearing 22 bits from -1 leaves only bits 22 to 31 set, which is 0xffc00000. For
            // example, if only sexe was missing, bit 0x10 stays set and mask0 is 0xffc00010, so
            // the reflective path below is taken.
            return CeniElecteur(
                idElect, codeBv, nom, prenom, sexe, dateNaiss, nevers, lieuNaiss, cinElect,
                dateDeliv, lieuDeliv, profession, adresse, nomPere, nomMere, nserieCin,
                libelleRegion, libelleDistrict, libelleCommune, libelleFokontany,
                libelleBv, numDossier
            )
        }
        // Sinon, constructeur synthétique appliquant les valeurs par défaut selon mask0
        val localConstructor = constructorRef ?: CeniElecteur::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // The arguments are the 22 values, then mask0, then null for the marker parameter. Each
        // set bit in mask0 makes the constructor use that property's default instead of the passed
        // argument. An exception thrown by the constructor arrives wrapped in
        // InvocationTargetException.
        return localConstructor.newInstance(
            idElect, codeBv, nom, prenom, sexe, dateNaiss, nevers, lieuNaiss, cinElect,
            dateDeliv, lieuDeliv, profession, adresse, nomPere, nomMere, nserieCin,
            libelleRegion, libelleDistrict, libelleCommune, libelleFokontany,
            libelleBv, numDossier, mask0, null
        )
    }

    /**
     * Writes every property under its JSON key, in the same order as options. A null CeniElecteur
     * is rejected; callers who need null support wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: CeniElecteur?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("idfelect"); nullableStringAdapter.toJson(writer, value.idElect)
        writer.name("code_bv"); nullableStringAdapter.toJson(writer, value.code_bv)
        writer.name("nomelect"); nullableStringAdapter.toJson(writer, value.nom)
        writer.name("prenomelect"); nullableStringAdapter.toJson(writer, value.prenom)
        writer.name("sexe"); nullableStringAdapter.toJson(writer, value.sexe)
        writer.name("datenaiss"); nullableStringAdapter.toJson(writer, value.dateNaiss)
        writer.name("nevers"); nullableStringAdapter.toJson(writer, value.nevers)
        writer.name("lieunaiss"); nullableStringAdapter.toJson(writer, value.lieuNaiss)
        writer.name("cinelect"); nullableStringAdapter.toJson(writer, value.cinElect)
        writer.name("datedeliv"); nullableStringAdapter.toJson(writer, value.dateDeliv)
        writer.name("lieudeliv"); nullableStringAdapter.toJson(writer, value.lieuDeliv)
        writer.name("profession"); nullableStringAdapter.toJson(writer, value.profession)
        writer.name("adresse"); nullableStringAdapter.toJson(writer, value.adresse)
        writer.name("nompereelect"); nullableStringAdapter.toJson(writer, value.nomPere)
        writer.name("nommereelect"); nullableStringAdapter.toJson(writer, value.nomMere)
        writer.name("num_serie_cin"); nullableStringAdapter.toJson(writer, value.nserieCin)
        writer.name("libelle_region"); nullableStringAdapter.toJson(writer, value.libelleRegion)
        writer.name("libelle_district"); nullableStringAdapter.toJson(writer, value.libelleDistrict)
        writer.name("libelle_commune"); nullableStringAdapter.toJson(writer, value.libelleCommune)
        writer.name("libelle_fokontany"); nullableStringAdapter.toJson(writer, value.libelleFokontany)
        writer.name("libelle_bv"); nullableStringAdapter.toJson(writer, value.libelleBv)
        writer.name("num_dossier"); nullableStringAdapter.toJson(writer, value.numDossier)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the adapter and its target type; 34 is only the builder's
     * starting capacity.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("CeniElecteur").append(')')
    }
}
