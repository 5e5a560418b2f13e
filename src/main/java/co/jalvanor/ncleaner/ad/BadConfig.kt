/*
 * Holds ad settings that Moshi reads from the JSON keys given in each @Json name. A key missing
 * from the JSON keeps the default shown here; for example, freeMinutes becomes 5.
 */
package co.jalvanor.ncleaner.ad

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class BadConfig(
    @Json(name = "enable") var enable: Boolean = false,
    @Json(name = "admob_id") var admobId: String? = null,
    @Json(name = "adaptive") var adaptive: Boolean = true,
    @Json(name = "free_m") val freeMinutes: Long = 5L,
)
