// Stand-in for the MoPub SDK's com.mopub.nativeads.ViewBinder (MoPub is retired and not served here): the
// layout of a native ad and the ids of the views its assets go into. Its Builder is also the base of the
// other networks' binder builders, whose extra view ids the stand-in keeps but does not fill.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class ViewBinder {
    public final int layoutId;
    public final int mainImageId;
    public final int iconImageId;
    public final int titleId;
    public final int textId;
    public final int callToActionId;
    public final int privacyInformationIconImageId;
    public final Map<String, Integer> extras;

    ViewBinder(Builder<?> builder) {
        layoutId = builder.layoutId;
        mainImageId = builder.mainImageId;
        iconImageId = builder.iconImageId;
        titleId = builder.titleId;
        textId = builder.textId;
        callToActionId = builder.callToActionId;
        privacyInformationIconImageId = builder.privacyInformationIconImageId;
        extras = builder.extras;
    }

    /**
     * Generic here so the adapter binders' builders can extend it, storing media ids as
     * mainImageId and the rest in extras; in the SDK those binders are separate classes with their
     * own fields.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<B>> {
        final int layoutId;
        int mainImageId;
        int iconImageId;
        int titleId;
        int textId;
        int callToActionId;
        int privacyInformationIconImageId;
        final Map<String, Integer> extras = new HashMap<>();

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public B mainImageId(int id) {
            mainImageId = id;
            return (B) this;
        }

        public B iconImageId(int id) {
            iconImageId = id;
            return (B) this;
        }

        public B titleId(int id) {
            titleId = id;
            return (B) this;
        }

        public B textId(int id) {
            textId = id;
            return (B) this;
        }

        public B callToActionId(int id) {
            callToActionId = id;
            return (B) this;
        }

        public B privacyInformationIconImageId(int id) {
            privacyInformationIconImageId = id;
            return (B) this;
        }

        public B addExtra(String key, int id) {
            extras.put(key, id);
            return (B) this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
