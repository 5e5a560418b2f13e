// Stand-in base (no SDK class of this name) for play-services-ads' full-screen ads, AppOpenAd and
// InterstitialAd (not served here). A load posts its result to the main thread: an ad, or an invalid-request
// error for an empty ad unit id. show() opens AdActivity over the given activity and reports the ad shown; the
// ad is dismissed when AdActivity finishes (its close button, Back) or on dismiss().
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class FullScreenAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final SparseArray<FullScreenAd> SHOWN = new SparseArray<>();
    private static int lastId;

    private FullScreenContentCallback callback;
    private int id;
    private boolean dismissed;

    /** Delivers ad to callback, or fails when adUnitId is empty. */
    protected static <A extends FullScreenAd> void deliver(String adUnitId, A ad, AdLoadCallback<A> callback) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: missing ad unit ID.", AdError.DOMAIN));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    /** The ad AdActivity shows, by the id in its intent. */
    public static FullScreenAd find(int id) {
        return SHOWN.get(id);
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Placeholder headline that AdActivity shows. */
    public abstract String getHeadline();

    /** An ad shows once; a second show, or a show on a finishing activity, fails. */
    public void show(Activity activity) {
        if (id != 0) {
            fail(FullScreenContentCallback.ERROR_CODE_AD_REUSED, "The ad has already been shown.");
            return;
        }
        // Checks only this activity; the SDK reports APP_NOT_FOREGROUND when the whole app is not
        // in the foreground.
        if (activity.isFinishing() || activity.isDestroyed()) {
            fail(FullScreenContentCallback.ERROR_CODE_APP_NOT_FOREGROUND, "The app is not in the foreground.");
            return;
        }
        id = ++lastId;
        SHOWN.put(id, this);
        activity.startActivity(new Intent(activity, AdActivity.class).putExtra(AdActivity.EXTRA_AD_ID, id));
        // Impression is posted together with the show, not when AdActivity has drawn the ad.
        MAIN.post(() -> {
            FullScreenContentCallback c = callback;
            if (c != null) {
                c.onAdShowedFullScreenContent();
                c.onAdImpression();
            }
        });
    }

    /** Closes the shown ad (once). */
    public void dismiss() {
        // The SDK's full-screen ads have no public dismiss() or click(); these exist only in this
        // stub.
        if (id == 0 || dismissed) {
            return;
        }
        dismissed = true;
        SHOWN.remove(id);
        MAIN.post(() -> {
            FullScreenContentCallback c = callback;
            if (c != null) {
                c.onAdDismissedFullScreenContent();
            }
        });
    }

    /** A click on the shown ad. */
    public void click() {
        FullScreenContentCallback c = callback;
        if (c != null && !dismissed) {
            c.onAdClicked();
        }
    }

    private void fail(int code, String message) {
        MAIN.post(() -> {
            FullScreenContentCallback c = callback;
            if (c != null) {
                c.onAdFailedToShowFullScreenContent(new AdError(code, message, AdError.DOMAIN));
            }
        });
    }
}
