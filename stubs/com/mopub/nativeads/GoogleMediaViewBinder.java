// Stand-in for MoPub's AdMob adapter binder com.mopub.nativeads.GoogleMediaViewBinder (not served here): a
// ViewBinder whose main image is a media view, with an AdChoices container.
package com.mopub.nativeads;

public class GoogleMediaViewBinder {
    public static class Builder extends ViewBinder.Builder<Builder> {
        public Builder(int layoutId) {
            super(layoutId);
        }

        public Builder mediaViewId(int id) {
            return mainImageId(id);
        }

        public Builder adChoicesRelativeLayoutId(int id) {
            return addExtra("ad_choices_container", id);
        }
    }
}
