// Stand-in for the MoPub SDK's com.mopub.nativeads.MediaViewBinder (not served here): a ViewBinder whose
// main image is a media layout.
package com.mopub.nativeads;

public class MediaViewBinder {
    public static class Builder extends ViewBinder.Builder<Builder> {
        public Builder(int layoutId) {
            super(layoutId);
        }

        /**
         * Stored as mainImageId here, not a separate media id.
         */
        public Builder mediaLayoutId(int id) {
            return mainImageId(id);
        }
    }
}
