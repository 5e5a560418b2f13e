/*
 * Reads a BadConfig from a JSON object and throws on any attempt to write one. fromJson matches
 * each key against options by index, reads its value with a shared adapter and clears one mask bit
 * per key it sees, skipping unknown keys. When all four keys were present it calls the plain
 * constructor. Otherwise it looks up the Kotlin defaults constructor by reflection, caches it in
 * constructorRef and passes the mask so that missing properties take their declared defaults.
 */
package co.jalvanor.ncleaner.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BadConfigJsonAdapter(moshi: Moshi) : JsonAdapter<BadConfig>() {
    @Volatile
    private var constructorRef: Constructor<BadConfig>? = null
    /**
     * The order of these names sets the indices that selectName returns in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enable", "admob_id","adaptive","free_m")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "enable")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "admobId")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "freeMinutes")

    override fun fromJson(reader: JsonReader): BadConfig {
        // These starting values are only placeholders, because the defaults constructor ignores
        // the value of any property whose mask bit is still set.
        var enable: Boolean? = false
        var admobId: String? = null
        var adaptive: Boolean? = false
        var freeMinutes: Long? = 0L
        // Each cleared bit marks a property read from the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for enable, adaptive or free_m throws, but admob_id may be null.
                    enable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enable", "enable", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    admobId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    adaptive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adaptive", "adaptive", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    freeMinutes = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("freeMinutes", "free_m", reader)
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -16 has every bit set except the low four, so it means all four keys were read; JSON
        // holding only "enable" leaves the mask at -2 and takes the defaults path.
        if (mask0 == -16) {
            return BadConfig(enable!!, admobId, adaptive!!, freeMinutes!!)
        }
        // Missing properties take their defaults through the synthetic defaults constructor
        val localConstructor: Constructor<BadConfig> = this.constructorRef
            ?: BadConfig::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // For example, a missing free_m keeps bit 8 set, so freeMinutes becomes 5 instead of the
        // placeholder 0.
        return localConstructor.newInstance(enable, admobId, adaptive, freeMinutes, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: BadConfig?) = throw UnsupportedOperationException()

    override fun toString(): String = "GeneratedJsonAdapter(BadConfig)"
}
