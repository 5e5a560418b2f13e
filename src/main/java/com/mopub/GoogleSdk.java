/*
 * Starts the Mobile Ads SDK at most once per process, with the app id when one is given, tracked
 * by a shared atomic flag.
 */
package com.mopub;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleSdk {
    public static final String APP_ID_KEY = "app_id";

    public static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void initialize(Context context, String appId) {
        // The flag turns true before MobileAds runs, so a throwing start is never retried.
        boolean previouslyInitialized = initialized.getAndSet(true);
        if (!previouslyInitialized) {
            //Google initialization
            if (!TextUtils.isEmpty(appId)) {
                MobileAds.initialize(context, appId);
            } else {
                MobileAds.initialize(context);
            }
        }
    }

    public static boolean isInitialized(){
        return initialized.get();
    }

}
