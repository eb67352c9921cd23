/*
 * Converts PreInscriptionRequest objects to and from a JSON object whose keys are the uppercase
 * names in options, using Moshi's streaming reader and writer. Reading matches each key to an
 * index, fills one local slot per property through the shared String adapter and skips unknown
 * keys. It then builds the request only if all 22 properties were seen with non-null values.
 * Writing emits all 22 keys in the same fixed order. A renamed key must change in options, in both
 * error calls of fromJson and in toJson, or reading and writing will disagree.
 */
package com.example.inscriptiononline.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PreInscriptionRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PreInscriptionRequest>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson depend on this exact order; for example "SEXE" is fifth and maps to branch 4, and
     * inserting a name would shift every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "CODE_BV", "NUM_USERINFO", "NOMELECT", "PRENOMELECT", "SEXE", "DATENAISS",
        "NEVERS", "LIEUNAISS", "CINELECT", "DATEDELIV", "LIEUDELIV", "PROFESSION",
        "ADRESSE", "NOMPEREELECT", "NOMMEREELECT", "DRECENSEMENT", "OBSERVATION",
        "EMAIL", "TEL", "NUM_DOSSIER", "HAMAU", "HANDICAP"
    )
    /**
     * A single String adapter is shared by every property because all 22 properties are Strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "codeBv")
    
    /**
     * Every slot starts at null, so after the loop null means the key never appeared. An explicit
     * JSON null is rejected earlier by unexpectedNull, which gives the two cases different errors.
     */
    override fun fromJson(reader: JsonReader): PreInscriptionRequest {
        var codeBv: String? = null
        var numUserInfo: String? = null
        var nom: String? = null
        var prenom: String? = null
        var sexe: String? = null
        var dateNaiss: String? = null
        var nevers: String? = null
        var lieuNaiss: String? = null
        var cin: String? = null
        var dateDeliv: String? = null
        var lieuDeliv: String? = null
        var profession: String? = null
        var adresse: String? = null
        var nomPere: String? = null
        var nomMere: String? = null
        var dRecensement: String? = null
        var observation: String? = null
        var email: String? = null
        var tel: String? = null
        var numDossier: String? = null
        var hameau: String? = null
        var handicap: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName consumes a key that matches an entry in options and returns its index.
            // For a key that matches none it returns -1 without consuming the name, which is why
            // the -1 branch must skip the name itself.
            when (reader.selectName(options)) {
                // Each branch throws at once on a JSON null and reports both the Kotlin property
                // and the JSON key. A key that appears twice is simply reassigned, so the last
                // value wins.
                0 -> codeBv = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("codeBv", "CODE_BV", reader)
                1 -> numUserInfo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numUserInfo", "NUM_USERINFO", reader)
                2 -> nom = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nom", "NOMELECT", reader)
                3 -> prenom = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prenom", "PRENOMELECT", reader)
                4 -> sexe = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sexe", "SEXE", reader)
                5 -> dateNaiss = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateNaiss", "DATENAISS", reader)
                6 -> nevers = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nevers", "NEVERS", reader)
                7 -> lieuNaiss = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lieuNaiss", "LIEUNAISS", reader)
                8 -> cin = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cin", "CINELECT", reader)
                9 -> dateDeliv = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dateDeliv", "DATEDELIV", reader)
                10 -> lieuDeliv = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lieuDeliv", "LIEUDELIV", reader)
                11 -> profession = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("profession", "PROFESSION", reader)
                12 -> adresse = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adresse", "ADRESSE", reader)
                13 -> nomPere = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nomPere", "NOMPEREELECT", reader)
                14 -> nomMere = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nomMere", "NOMMEREELECT", reader)
                15 -> dRecensement = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dRecensement", "DRECENSEMENT", reader)
                16 -> observation = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("observation", "OBSERVATION", reader)
                17 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "EMAIL", reader)
                18 -> tel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tel", "TEL", reader)
                19 -> numDossier = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numDossier", "NUM_DOSSIER", reader)
                20 -> hameau = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hameau", "HAMAU", reader)
                21 -> handicap = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("handicap", "HANDICAP", reader)
                -1 -> {
                    // Unknown keys are discarded as a name and value pair, so extra fields in the
                    // input do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // This consumes the closing brace; the presence checks below run only after the whole
        // object has been read.
        reader.endObject()
        // Any key absent from the input throws missingProperty. For example, an object lacking
        // "EMAIL" throws for email even if every other field is present, so a partial object never
        // produces a request.
        return PreInscriptionRequest(
            codeBv = codeBv ?: throw Util.missingProperty("codeBv", "CODE_BV", reader),
            numUserInfo = numUserInfo ?: throw Util.missingProperty("numUserInfo", "NUM_USERINFO", reader),
            nom = nom ?: throw Util.missingProperty("nom", "NOMELECT", reader),
            prenom = prenom ?: throw Util.missingProperty("prenom", "PRENOMELECT", reader),
            sexe = sexe ?: throw Util.missingProperty("sexe", "SEXE", reader),
            dateNaiss = dateNaiss ?: throw Util.missingProperty("dateNaiss", "DATENAISS", reader),
            nevers = nevers ?: throw Util.missingProperty("nevers", "NEVERS", reader),
            lieuNaiss = lieuNaiss ?: throw Util.missingProperty("lieuNaiss", "LIEUNAISS", reader),
            cin = cin ?: throw Util.missingProperty("cin", "CINELECT", reader),
            dateDeliv = dateDeliv ?: throw Util.missingProperty("dateDeliv", "DATEDELIV", reader),
            lieuDeliv = lieuDeliv ?: throw Util.missingProperty("lieuDeliv", "LIEUDELIV", reader),
            profession = profession ?: throw Util.missingProperty("profession", "PROFESSION", reader),
            adresse = adresse ?: throw Util.missingProperty("adresse", "ADRESSE", reader),
            nomPere = nomPere ?: throw Util.missingProperty("nomPere", "NOMPEREELECT", reader),
            nomMere = nomMere ?: throw Util.missingProperty("nomMere", "NOMMEREELECT", reader),
            dRecensement = dRecensement ?: throw Util.missingProperty("dRecensement", "DRECENSEMENT", reader),
            observation = observation ?: throw Util.missingProperty("observation", "OBSERVATION", reader),
            email = email ?: throw Util.missingProperty("email", "EMAIL", reader),
            tel = tel ?: throw Util.missingProperty("tel", "TEL", reader),
            numDossier = numDossier ?: throw Util.missingProperty("numDossier", "NUM_DOSSIER", reader),
            hameau = hameau ?: throw Util.missingProperty("hameau", "HAMAU", reader),
            handicap = handicap ?: throw Util.missingProperty("handicap", "HANDICAP", reader)
        )
    }

    /**
     * A null value is rejected rather than written as JSON null. As the message says, callers
     * wanting nulls must use the nullSafe wrapper of this adapter.
     */
    override fun toJson(writer: JsonWriter, value_: PreInscriptionRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options and each value goes through stringAdapter,
        // so the output can be read back by fromJson with every branch matched.
        writer.beginObject()
        writer.name("CODE_BV")
        stringAdapter.toJson(writer, value_.codeBv)
        writer.name("NUM_USERINFO")
        stringAdapter.toJson(writer, value_.numUserInfo)
        writer.name("NOMELECT")
        stringAdapter.toJson(writer, value_.nom)
        writer.name("PRENOMELECT")
        stringAdapter.toJson(writer, value_.prenom)
        writer.name("SEXE")
        stringAdapter.toJson(writer, value_.sexe)
        writer.name("DATENAISS")
        stringAdapter.toJson(writer, value_.dateNaiss)
        writer.name("NEVERS")
        stringAdapter.toJson(writer, value_.nevers)
        writer.name("LIEUNAISS")
        stringAdapter.toJson(writer, value_.lieuNaiss)
        writer.name("CINELECT")
        stringAdapter.toJson(writer, value_.cin)
        writer.name("DATEDELIV")
        stringAdapter.toJson(writer, value_.dateDeliv)
        writer.name("LIEUDELIV")
        stringAdapter.toJson(writer, value_.lieuDeliv)
        writer.name("PROFESSION")
        stringAdapter.toJson(writer, value_.profession)
        writer.name("ADRESSE")
        stringAdapter.toJson(writer, value_.adresse)
        writer.name("NOMPEREELECT")
        stringAdapter.toJson(writer, value_.nomPere)
        writer.name("NOMMEREELECT")
        stringAdapter.toJson(writer, value_.nomMere)
        writer.name("DRECENSEMENT")
        stringAdapter.toJson(writer, value_.dRecensement)
        writer.name("OBSERVATION")
        stringAdapter.toJson(writer, value_.observation)
        writer.name("EMAIL")
        stringAdapter.toJson(writer, value_.email)
        writer.name("TEL")
        stringAdapter.toJson(writer, value_.tel)
        writer.name("NUM_DOSSIER")
        stringAdapter.toJson(writer, value_.numDossier)
        writer.name("HAMAU")
        stringAdapter.toJson(writer, value_.hameau)
        writer.name("HANDICAP")
        stringAdapter.toJson(writer, value_.handicap)
        writer.endObject()
    }
    
    /**
     * Returns a fixed label identifying this adapter, for example in logs or error messages.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(PreInscriptionRequest)"
    }
}
