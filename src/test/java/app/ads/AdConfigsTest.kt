/*
 * Checks how AdConfigs turns Remote Config values into the three ad config objects. The in-app
 * defaults must give enabled configs with fixed default numbers. Given JSON is parsed by its short
 * keys: missing keys fall back to defaults and unknown keys are ignored. JSON that is cut off,
 * holds null or is empty gives null. Values go in as Remote Config defaults, so no fetch is
 * needed.
 */
package app.ads

import co.jalvanor.ncleaner.ad.IadConfig
import co.jalvanor.ncleaner.ad.NadConfig
import co.jalvanor.ncleaner.ad.OadConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ad configs as the app reads them from Remote Config (its in-app defaults, or given JSON). */
@RunWith(RobolectricTestRunner::class)
class AdConfigsTest {

    /**
     * Sets the key through setDefaultsAsync, which is not waited on; the getters then read the
     * value back as a JSON string.
     */
    private fun given(key: String, json: String) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>(key to json))
    }

    @Test
    fun appDefaultsGiveEnabledConfigsWithDefaultValues() {
        // res/xml/remote_config_defaults.xml: {"enable":true} for each, the interstitial with its scenes
        assertEquals(IadConfig(enable = true, admobId = null, freeMinutes = 0, reloadSeconds = 60,
            expireSeconds = 1800, scene = listOf("cleaner", "cleaner_detail", "result", "hider")),
            AdConfigs.getIadConfig())
        assertEquals(NadConfig(enable = true, admobId = null, freeMinutes = 0, reloadSeconds = 20),
            AdConfigs.getNadConfig())
        assertEquals(OadConfig(enable = true, admobId = null, intervalMinutes = 10, freeMinutes = 0),
            AdConfigs.getOadConfig())
    }

    @Test
    fun givenJsonIsParsedAndAbsentKeysTakeDefaults() {
        given("iad_config", """{"enable":true,"admob_id":"iad-unit","free_m":2,"reload_s":30,
            "expire_s":600,"scene":["result","hider"],"unknown":{"a":1}}""")
        // No enable key here, and the expected NadConfig has enable false, so an absent enable
        // reads as false while admob_id and reload_s are taken as given.
        given("nad_config", """{"admob_id":"nad-unit","reload_s":45}""")
        given("oad_config", """{"enable":true,"interval_m":3}""")

        assertEquals(IadConfig(true, "iad-unit", 2, 30, 600, listOf("result", "hider")), AdConfigs.getIadConfig())
        assertEquals(NadConfig(false, "nad-unit", 0, 45), AdConfigs.getNadConfig())
        assertEquals(OadConfig(true, null, 3, 0), AdConfigs.getOadConfig())
    }

    @Test
    fun badJsonGivesNoConfig() {
        given("iad_config", """{"enable":tru""")
        given("nad_config", """{"enable":null}""")
        given("oad_config", "")

        assertNull(AdConfigs.getIadConfig())
        assertNull(AdConfigs.getNadConfig())
        assertNull(AdConfigs.getOadConfig())
    }
}
