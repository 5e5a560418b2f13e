package co.jalvanor.ncleaner.ad

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * App-open ad config (remote key `oad_config`). Absent keys keep these defaults: a 10-minute
 * interval between shows and no free minutes.
 */
@JsonClass(generateAdapter = true)
data class OadConfig(
    @Json(name = "enable") val enable: Boolean = false,
    @Json(name = "admob_id") val admobId: String? = null,
    @Json(name = "interval_m") val intervalMinutes: Long = 10L,
    @Json(name = "free_m") val freeMinutes: Long = 0L,
)
