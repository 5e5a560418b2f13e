/*
 * Reads an IadConfig from JSON by hand. fromJson matches each key against options, reads the value
 * with the adapter for its type and clears that key's bit in mask0. When all six keys were seen it
 * calls the primary constructor; otherwise it calls the Kotlin defaults constructor, looked up by
 * reflection once and kept in constructorRef, whose mask argument makes absent keys take
 * IadConfig's defaults. Writing throws.
 */
package co.jalvanor.ncleaner.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [IadConfig]: absent keys take the data class defaults, an explicit null for a
 * non-null field fails.
 */
class IadConfigJsonAdapter(moshi: Moshi) : JsonAdapter<IadConfig>() {
    /**
     * selectName returns the position of the key in this list, 0 to 5, or -1 for any other key;
     * the positions are also the bit numbers in mask0.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("enable", "admob_id", "free_m", "reload_s", "expire_s", "scene")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "enable")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "admobId")
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "freeMinutes")
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "scene")

    @Volatile
    private var constructorRef: Constructor<IadConfig>? = null

    override fun fromJson(reader: JsonReader): IadConfig {
        // Starting values are placeholders: a key left unread keeps its bit set and the defaults
        // constructor ignores the value, so an absent reload_s gives 60, not this 0.
        var enable: Boolean? = false
        var admobId: String? = null
        var freeMinutes: Long? = 0L
        var reloadSeconds: Long? = 0L
        var expireSeconds: Long? = 0L
        var scene: List<String>? = null
        // Each cleared bit marks a property read from the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    enable = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("enable", "enable", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // Only admob_id accepts JSON null; it still clears bit 2, so the field is set
                    // from the JSON instead of defaulted.
                    admobId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    freeMinutes = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("freeMinutes", "free_m", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    reloadSeconds = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("reloadSeconds", "reload_s", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    expireSeconds = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("expireSeconds", "expire_s", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    scene = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("scene", "scene", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -64 is -1 with bits 0 to 5 cleared, i.e. all six keys read. If only scene were missing,
        // mask0 would be -64 | 0x20 = -32 and the reflective path runs.
        if (mask0 == -64) {
            return IadConfig(enable!!, admobId, freeMinutes!!, reloadSeconds!!, expireSeconds!!, scene!!)
        }
        // Missing properties take their defaults through the synthetic defaults constructor
        val localConstructor: Constructor<IadConfig> = this.constructorRef
            ?: IadConfig::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The last two arguments are the mask, whose set bits pick the parameters to default, and
        // the marker parameter, passed as null.
        return localConstructor.newInstance(
            enable, admobId, freeMinutes, reloadSeconds, expireSeconds, scene, mask0, null
        )
    }

    override fun toJson(writer: JsonWriter, value: IadConfig?) {
        // Configs are only read.
        throw UnsupportedOperationException()
    }

    override fun toString(): String = "GeneratedJsonAdapter(IadConfig)"
}
