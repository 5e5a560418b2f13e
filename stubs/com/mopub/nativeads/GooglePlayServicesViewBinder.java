// Stand-in for MoPub's Google Play services adapter binder com.mopub.nativeads.GooglePlayServicesViewBinder
// (not served here): a ViewBinder whose main image is a media layout.
package com.mopub.nativeads;

public class GooglePlayServicesViewBinder {
    public static class Builder extends ViewBinder.Builder<Builder> {
        public Builder(int layoutId) {
            super(layoutId);
        }

        /**
         * Stored as mainImageId here; the SDK keeps it separately.
         */
        public Builder mediaLayoutId(int id) {
            return mainImageId(id);
        }
    }
}
