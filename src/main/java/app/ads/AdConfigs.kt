/*
 * Reads five ad settings from remote config, each stored as JSON text under its own key, and
 * parses each into its config class with the shared Moshi instance. Every getter fetches and
 * parses anew on each call. If parsing throws, the getter returns null instead, so callers must
 * supply their own defaults.
 */
package app.ads

import android.annotation.SuppressLint
import co.jalvanor.ncleaner.ad.BadConfig
import co.jalvanor.ncleaner.ad.IadConfig
import co.jalvanor.ncleaner.ad.NadConfig
import co.jalvanor.ncleaner.ad.OadConfig
import co.jalvanor.ncleaner.ad.RadConfig
import app.util.JsonHolder
import remoteconfig.RemoteConfig

object AdConfigs {

    /**
     * The lint suppression covers keeping the remote config singleton in a static field.
     */
    @SuppressLint("StaticFieldLeak")
    private val remoteConfig = RemoteConfig.getInstance()

    fun getIadConfig(): IadConfig? = kotlin.runCatching {
        JsonHolder.instance.moshi().adapter(IadConfig::class.java).fromJson(
            remoteConfig.getString("iad_config")
        )
    }.getOrNull()

    fun getNadConfig(): NadConfig? = kotlin.runCatching {
        JsonHolder.instance.moshi().adapter(NadConfig::class.java).fromJson(
            remoteConfig.getString("nad_config")
        )
    }.getOrNull()

    fun getOadConfig(): OadConfig? = kotlin.runCatching {
        JsonHolder.instance.moshi().adapter(OadConfig::class.java).fromJson(
            remoteConfig.getString("oad_config")
        )
    }.getOrNull()

    fun getBadConfig(): BadConfig? = kotlin.runCatching {
        JsonHolder.instance.moshi().adapter(BadConfig::class.java).fromJson(
            remoteConfig.getString("bad_config")
        )
    }.getOrNull()

    fun getRadConfig(): RadConfig? = kotlin.runCatching {
        JsonHolder.instance.moshi().adapter(RadConfig::class.java).fromJson(
            remoteConfig.getString("rad_config")
        )
    }.getOrNull()
}
