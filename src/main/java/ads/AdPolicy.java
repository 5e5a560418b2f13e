/*
 * Ads are allowed exactly when JunkCleanSettings does not report the user as ad-free, read fresh
 * on every call.
 */
package ads;

import settings.JunkCleanSettings;

/** The app's rule for the ad manager: ads are served unless the user is ad-free. */
public class AdPolicy {
    public boolean allowsAds() {
        return !JunkCleanSettings.isAdFree();
    }
}
