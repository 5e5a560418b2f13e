/*
 * Builds one Moshi with no custom adapters when the companion loads and hands the same instance to
 * every caller.
 */
package app.util

import com.squareup.moshi.Moshi

/**
 * The app's one [Moshi]: the ad configs' adapters are found by name (`<Class>JsonAdapter`).
 */
class JsonHolder private constructor() {
    private val moshi: Moshi = Moshi.Builder().build()

    fun moshi(): Moshi = moshi

    companion object {
        @JvmField
        val instance = JsonHolder()
    }
}
