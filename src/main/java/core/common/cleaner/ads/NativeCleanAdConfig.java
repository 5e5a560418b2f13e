/*
 * Supplies the fixed placement name, unit id and network name that AdConfig asks for, so a slot
 * for the clean result card can be requested with them.
 */
package core.common.cleaner.ads;

import core.common.ads.AdConfig;

/** The MoPub native ad on the junk clean result card. */
public class NativeCleanAdConfig implements AdConfig {
    /** MoPub's published test unit for native ads. */
    public static final String UNIT_ID = "11a17b188668469fb0412708c3d16813";

    @Override
    public String getPlacement() {
        return "nc_native_clean";
    }

    @Override
    public String getUnitId() {
        return UNIT_ID;
    }

    @Override
    public String getName() {
        return "mopub_native";
    }
}
