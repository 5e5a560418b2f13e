package co.jalvanor.ncleaner.ad

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Interstitial ad config (remote key `iad_config`). Absent keys keep these defaults: no free
 * minutes, a reload 60 s after a dismiss, expiry after 1800 s, and no scene.
 */
@JsonClass(generateAdapter = true)
data class IadConfig(
    @Json(name = "enable") val enable: Boolean = false,
    @Json(name = "admob_id") val admobId: String? = null,
    @Json(name = "free_m") val freeMinutes: Long = 0L,
    @Json(name = "reload_s") val reloadSeconds: Long = 60L,
    @Json(name = "expire_s") val expireSeconds: Long = 1800L,
    @Json(name = "scene") val scene: List<String> = emptyList(),
)
