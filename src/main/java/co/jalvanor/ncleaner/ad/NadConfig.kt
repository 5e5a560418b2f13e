package co.jalvanor.ncleaner.ad

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Native ad config (remote key `nad_config`). Absent keys keep these defaults: a reload 20 s after
 * each impression and no free minutes.
 */
@JsonClass(generateAdapter = true)
data class NadConfig(
    @Json(name = "enable") val enable: Boolean = false,
    @Json(name = "admob_id") val admobId: String? = null,
    @Json(name = "free_m") val freeMinutes: Long = 0L,
    @Json(name = "reload_s") val reloadSeconds: Long = 20L,
)
