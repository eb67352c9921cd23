/*
 * Reads and writes PreInscriptionResponse as a JSON object with the keys success, message, error
 * and idfelect. fromJson matches each key through the options table, fills local variables and
 * records in a bit mask which nullable keys appeared. When all three appeared it calls the primary
 * constructor; otherwise it calls the Kotlin synthetic default constructor, found by reflection
 * once and then cached. success is required on both paths. toJson writes the four keys in a fixed
 * order.
 */
package com.example.inscriptiononline.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PreInscriptionResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PreInscriptionResponse>() {
    /**
     * selectName returns the index of a key in this list, so the order must match the when
     * branches below: 0 success, 1 message, 2 error, 3 idfelect.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("success", "message", "error", "idfelect")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, kotlin.collections.emptySet(), "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, kotlin.collections.emptySet(), "message")

    /**
     * Volatile so a constructor looked up on one thread is visible to the others; a race between
     * threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PreInscriptionResponse>? = null

    override fun fromJson(reader: JsonReader): PreInscriptionResponse {
        var success = false
        // Presence is tracked separately because false is also a valid value of success.
        var successSet = false

        var message: String? = null

        var error: String? = null

        var idfelect: String? = null

        // Pour construire l'objet comme le fait Moshi : un bit effacé par champ nullable lu
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key not in options gives -1; both the name and its value are skipped, so
                    // parsing goes on at the next key.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for success is rejected rather than left as false.
                    val v = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("success", "success", reader)
                    success = v
                    successSet = true
                }

                1 -> {
                    // Clearing the bit marks message as supplied; a bit still set tells the
                    // synthetic constructor to use that parameter's default instead.
                    message = nullableStringAdapter.fromJson(reader)
                    // bit 1 => ~(1 shl 1)
                    mask0 = mask0 and (1 shl 1).inv()
                }

                2 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    // bit 2 => ~(1 shl 2)
                    mask0 = mask0 and (1 shl 2).inv()
                }

                3 -> {
                    idfelect = nullableStringAdapter.fromJson(reader)
                    // bit 3 => ~(1 shl 3)
                    mask0 = mask0 and (1 shl 3).inv()
                }
            }
        }
        reader.endObject()

        // Si tous les champs nullables ont été fournis => mask0 == -15
        if (mask0 == -15) {
            // Example: all three nullable keys present clears bits 1, 2 and 3, so -1 becomes -15
            // and the primary constructor is used directly.
            if (!successSet) {
                throw Util.missingProperty("success", "success", reader)
            }

            // Tous les champs ont été lus => constructeur principal
            return PreInscriptionResponse(
                success = success,
                message = message, // --> peut être null
                error = error,
                idfelect = idfelect
            )
        }

        // Sinon (mask0 != -15), on doit appeler la constructeur par DEFAULT_CONSTRUCTOR_MARKER
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // The parameters are the four properties plus the int mask and the marker, which is
            // the shape Kotlin gives a constructor with default arguments.
            localConstructor = PreInscriptionResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType, // mask0
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = localConstructor
        }

        if (!successSet) {
            throw Util.missingProperty("success", "success", reader)
        }

        // On lance la "synthetic default constructor" qui gère la valeurs par défaut
        val result = localConstructor.newInstance(
            success,
            message,
            error,
            idfelect,
            mask0,             // paramètre int
            null               // DefaultConstructorMarker (null)
        )
        return result
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: PreInscriptionResponse?) {
        // Null is refused here, so a caller must wrap this adapter with nullSafe to write a null
        // value.
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value.error)
        writer.name("idfelect")
        nullableStringAdapter.toJson(writer, value.idfelect)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 44 equals the length of the final text: 21 + 22 + 1 characters.
        val sb = StringBuilder(44)
        sb.append("GeneratedJsonAdapter(").append("PreInscriptionResponse").append(')')
        return sb.toString()
    }
}
