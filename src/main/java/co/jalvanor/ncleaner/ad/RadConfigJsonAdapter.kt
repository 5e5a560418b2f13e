/*
 * Reads a RadConfig from a JSON object and throws on any attempt to write one. Each key is matched
 * by its index in options and read with a shared adapter, and one mask bit is cleared per property
 * seen, while unknown keys are skipped. When all five keys are present the normal constructor is
 * used. Otherwise the defaults constructor is found by reflection once, kept in constructorRef,
 * and given the mask so that absent properties get their declared values.
 */
package co.jalvanor.ncleaner.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RadConfig>() {
    /**
     * Volatile lets a constructor cached by one thread be seen by the others; two threads that
     * race may each look it up, and either result is used the same way.
     */
    @Volatile
    private var constructorRef: Constructor<RadConfig>? = null
    /**
     * The index of each name here is the case number that fromJson handles for it.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("enable", "admob_id", "expire_s", "reload_s", "free_m")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "enable")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "admobId")
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "expireSeconds")

    override fun fromJson(reader: JsonReader): RadConfig {
        // These values are only placeholders; for any key that was not read, the defaults
        // constructor uses the class default instead.
        var enable: Boolean? = false
        var admobId: String? = null
        var expireSeconds: Long? = 0L
        var reloadSeconds: Long? = 0L
        var freeMinutes: Long? = 0L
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
                    admobId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    expireSeconds = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("expireSeconds", "expire_s", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    reloadSeconds = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("reloadSeconds", "reload_s", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    freeMinutes = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("freeMinutes", "free_m", reader)
                    // 0x10 is the fifth bit, for the fifth property, freeMinutes.
                    mask0 = mask0 and 0x10.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -32 has every bit set except the low five, which happens only when all five keys were
        // read.
        if (mask0 == -32) {
            return RadConfig(
                enable = enable!!,
                admobId = admobId,
                expireSeconds = expireSeconds!!,
                reloadSeconds = reloadSeconds!!,
                freeMinutes = freeMinutes!!
            )
        }
        // Missing properties take their defaults through the synthetic defaults constructor
        val localConstructor: Constructor<RadConfig> = this.constructorRef
            ?: RadConfig::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // For example, {"enable":true,"reload_s":30} clears bits 1 and 8, leaving mask -10, so
        // expireSeconds becomes 1800 and freeMinutes becomes 20 from their defaults.
        return localConstructor.newInstance(enable, admobId, expireSeconds, reloadSeconds, freeMinutes, mask0, null)
    }

    /**
     * Only reading is supported, and every call to write throws.
     */
    override fun toJson(writer: JsonWriter, value: RadConfig?) = throw UnsupportedOperationException()

    override fun toString(): String = "GeneratedJsonAdapter(RadConfig)"
}
