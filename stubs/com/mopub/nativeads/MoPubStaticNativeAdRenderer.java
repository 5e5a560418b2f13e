// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubStaticNativeAdRenderer (not served here): inflates
// the binder's layout and puts a native ad's title, text, call to action, icon and main image into the
// binder's views (ids of 0, or views the layout lacks, are skipped).
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MoPubStaticNativeAdRenderer {
    final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    /**
     * Unlike the SDK, no images are downloaded and the privacy information icon is never set; icon
     * and main image both get the same placeholder drawable.
     */
    void renderAdView(View view, NativeAd ad) {
        setText(view, viewBinder.titleId, ad.getTitle());
        setText(view, viewBinder.textId, ad.getText());
        setText(view, viewBinder.callToActionId, ad.getCallToAction());
        setImage(view, viewBinder.iconImageId, ad);
        setImage(view, viewBinder.mainImageId, ad);
    }

    private static void setText(View view, int id, String text) {
        View target = id == 0 ? null : view.findViewById(id);
        if (target instanceof TextView) {
            ((TextView) target).setText(text);
        }
    }

    private static void setImage(View view, int id, NativeAd ad) {
        View target = id == 0 ? null : view.findViewById(id);
        if (target instanceof ImageView) {
            ((ImageView) target).setImageDrawable(ad.placeholderImage());
        }
    }
}
