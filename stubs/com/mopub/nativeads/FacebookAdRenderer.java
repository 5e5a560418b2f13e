// Stand-in for MoPub's Facebook Audience Network adapter com.mopub.nativeads.FacebookAdRenderer (not served
// here): renders like the static renderer, with its own binder builder names.
package com.mopub.nativeads;

public class FacebookAdRenderer extends MoPubStaticNativeAdRenderer {
    public FacebookAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }

    public static class FacebookViewBinder {
        public static class Builder extends ViewBinder.Builder<Builder> {
            public Builder(int layoutId) {
                super(layoutId);
            }

            /**
             * Here the media view id is just the main image id, not a network media view.
             */
            public Builder mediaViewId(int id) {
                return mainImageId(id);
            }

            public Builder adIconViewId(int id) {
                return iconImageId(id);
            }

            public Builder adChoicesRelativeLayoutId(int id) {
                return addExtra("ad_choices_container", id);
            }
        }
    }
}
