/*
 * Reads a JSON object into an OadConfig using Moshi; writing is not supported. fromJson matches
 * each key against the fixed options list and decodes its value with the matching adapter. It
 * clears one bit in mask0 for each of the four fields it sees. If all four were present, it calls
 * the constructor directly. Otherwise it passes the mask to the constructor that fills in
 * defaults, which it looks up by reflection once and caches.
 */
package co.jalvanor.ncleaner.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [OadConfig].
 */
class OadConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OadConfig>() {
  /**
   * The order here fixes the indexes that selectName returns: 0 enable, 1 admob_id, 2 interval_m,
   * 3 free_m; any other key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("enable", "admob_id",
      "interval_m", "free_m")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "enable")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "admobId")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "intervalMinutes")

  /**
   * Cached after the first reflective lookup and marked volatile so other threads see it; if two
   * threads race, both just look it up again and store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<OadConfig>? = null

  override fun toString(): String = "GeneratedJsonAdapter(OadConfig)"

  override fun fromJson(reader: JsonReader): OadConfig {
    var enable: Boolean? = false
    var admobId: String? = null
    var intervalMinutes: Long? = 0L
    var freeMinutes: Long? = 0L
    // Bits 0 to 3 start set and each is cleared when its key is read; with only "enable" and
    // "free_m" present, bits 1 and 2 stay set, so the mask does not equal 0xfffffff0 at the end.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // enable
          enable = booleanAdapter.fromJson(reader)
          // A key present with a JSON null fails here; an absent key instead keeps the field's
          // default through the mask.
          if (enable == null) {
            throw Util.unexpectedNull("enable", "enable", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // admobId
          admobId = nullableStringAdapter.fromJson(reader)
          // An explicit null still clears bit 1, so null is passed to the constructor rather than
          // the declared default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // intervalMinutes
          intervalMinutes = longAdapter.fromJson(reader)
          if (intervalMinutes == null) {
            throw Util.unexpectedNull("intervalMinutes", "interval_m", reader)
          }
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // freeMinutes
          freeMinutes = longAdapter.fromJson(reader)
          if (freeMinutes == null) {
            throw Util.unexpectedNull("freeMinutes", "free_m", reader)
          }
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when bits 0 to 3 are all cleared, meaning every field came from the JSON.
    return if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      OadConfig(
          enable = enable!!,
          admobId = admobId,
          intervalMinutes = intervalMinutes!!,
          freeMinutes = freeMinutes!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor = this.constructorRef ?:
          OadConfig::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The synthetic constructor uses the set bits of mask0 to replace those arguments with their
      // defaults; the trailing null fills the marker parameter.
      localConstructor.newInstance(
          enable,
          admobId,
          intervalMinutes,
          freeMinutes,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: OadConfig?) {
    // Writing is not supported by this adapter.
    throw UnsupportedOperationException()
  }
}
