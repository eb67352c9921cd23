/*
 * Reads and writes a CeniResponse object in which the data list and the success flag are both
 * required. Each value is handled by an adapter obtained from moshi; the list adapter passes
 * element parsing to whatever adapter moshi supplies for CeniElecteur.
 */
package com.example.inscriptiononline.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CeniResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CeniResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "success")

    private val listOfCeniElecteurAdapter: JsonAdapter<List<CeniElecteur>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CeniElecteur::class.java), emptySet(), "data")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    override fun fromJson(reader: JsonReader): CeniResponse {
        var dataValue: List<CeniElecteur>? = null
        var successValue: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key present with a JSON null throws unexpectedNull at once. Unknown keys are
            // skipped with their values, and a repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> dataValue = listOfCeniElecteurAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                1 -> successValue = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are found only after the whole object has been consumed. missingProperty
        // checks data first, then success.
        return CeniResponse(
            data = dataValue ?: throw Util.missingProperty("data_", "data", reader),
            success = successValue ?: throw Util.missingProperty("success", "success", reader)
        )
    }

    /**
     * Always writes both keys, data first. A null response is rejected rather than written as JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, value: CeniResponse?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("data")
        listOfCeniElecteurAdapter.toJson(writer, value.data)
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.endObject()
    }

    override fun toString(): String = buildString(capacity = 34) {
        append("GeneratedJsonAdapter(").append("CeniResponse").append(')')
    }
}
