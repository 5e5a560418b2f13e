/*
 * Holds ad timing settings read by Moshi from the named JSON keys. A missing key keeps the default
 * shown here, such as an expireSeconds of 1800 or a reloadSeconds of 60.
 */
package co.jalvanor.ncleaner.ad

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class RadConfig(
    @Json(name = "enable") var enable: Boolean = false,
    @Json(name = "admob_id") var admobId: String? = null,
    @Json(name = "expire_s") val expireSeconds: Long = 1800L,
    @Json(name = "reload_s") val reloadSeconds: Long = 60L,
    @Json(name = "free_m") val freeMinutes: Long = 20L,
)
