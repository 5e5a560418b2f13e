/*
 * Wraps a banner view, inflated from a layout, so it can be served as a native ad. The a method
 * reads the server extras and builds a VideoBannerAd. It registers that ad as the banner's
 * listener, starts the load and schedules a timeout. The shared notified flag lets the native
 * listener hear one outcome: whichever of first load, first failure or timeout comes first. Later
 * failures only trigger refreshes, up to a retry cap. Auto-refresh can be held off until prepare,
 * and b tears the ad down only when invalidation on destroy is enabled.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import app.main.res.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class VideoNative extends CustomEventNative {
    /**
     * Current wrapper, set by a and dropped by b once it has been destroyed.
     */
    public VideoBannerAd ad;
    /**
     * Starts at -1 so the first incrementAndGet in the constructor hands out instance id 0.
     */
    public static final AtomicLong instanceCounter;
    /**
     * Defaults to true and can be overridden by the "enable_invalidate" extra; when false, b
     * leaves the ad alive.
     */
    public boolean invalidateOnDestroy;

    static {
        instanceCounter = new AtomicLong(-1);
    }

    public static String getLogTag() {
        return "VideoNative";
    }

    public VideoNative() {
        this.invalidateOnDestroy = true;
    }

    /**
     * Precondition: a non-empty "placement_id" extra; without it the load fails at once with
     * NETWORK_NO_FILL and is logged.
     */
    @Override
    public void a(final Context context, final CustomEventNative.CustomEventNativeListener customEventNativeListener, final Map<String, Object> map, final Map<String, String> map2) {
        if (map2.get("placement_id") != null && map2.get("placement_id").length() > 0) {
            final String s = map2.get("placement_id");
            long long1 = 0L;
            try {
                final String s2 = map2.get("retries");
                // Only plain digit strings are parsed, so "-1" or "3x" keep 0 retries; "7" parses
                // to 7 and is later capped to 5.
                if (!TextUtils.isEmpty(s2) && TextUtils.isDigitsOnly(s2)) {
                    long1 = Long.parseLong(s2);
                }
            }
            catch (Throwable t) {}
            // Default of 300000 ms (five minutes) stays when the extra is missing or not a number;
            // zero or negative values become 0 in the constructor.
            long totalTime = 300000L;
            try {
                final String s3 = map2.get("timeout");
                if (!TextUtils.isEmpty(s3)) {
                    totalTime = Long.parseLong(s3);
                }
            }
            catch (Throwable t2) {}
            try {
                final String s4 = map2.get("enable_invalidate");
                if (!TextUtils.isEmpty(s4)) {
                    // parseBoolean gives true only for "true" in any letter case, so any other
                    // non-empty value turns invalidation off.
                    this.invalidateOnDestroy = Boolean.parseBoolean(s4);
                }
            }
            catch (Throwable t3) {}
            // A missing or empty "refresh_control" means true, which keeps auto-refresh off until
            // prepare.
            boolean boolean1;
            try {
                final String s5 = map2.get("refresh_control");
                if (!TextUtils.isEmpty(s5)) {
                    boolean1 = Boolean.parseBoolean(s5);
                }
                else {
                    boolean1 = true;
                }
            }
            catch (Throwable t4) {
                boolean1 = true;
            }
            // Inflated with no parent; the size is pinned to the 250-high format here and again
            // after each load.
            final MoPubView adUnitId = (MoPubView)LayoutInflater.from(context).inflate(R.layout.mopub_banner, null);
            adUnitId.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250);
            adUnitId.setAdUnitId(s);
            ad = new VideoBannerAd(adUnitId, totalTime, long1, boolean1, customEventNativeListener);
            // Routes the view's load, fail and click callbacks into the wrapper before loading
            // starts.
            ad.bannerView.setBannerAdListener(ad);
            if (!TextUtils.isEmpty(ad.bannerView.getAdUnitId())) {
                ad.bannerView.getAdUnitId();
                final MoPubView bannerView = ad.bannerView;
                bannerView.loadAd();
            }
            // Posted even when no load was started; destroy removes it.
            ad.handler.postDelayed(ad.timeoutTask, ad.timeoutMillis);
        }
        else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, getLogTag(), NativeErrorCode.NETWORK_NO_FILL.getIntCode(), NativeErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * Does nothing when no ad exists or invalidation is disabled; clearing the field makes a
     * second call return early.
     */
    @Override
    public void b() {
        if (ad == null) {
            return;
        }
        if (invalidateOnDestroy) {
            ad.invalidate();
            ad.destroy();
            ad = null;
        }
    }

    /**
     * Adapts banner callbacks to native-ad results; its handler, timeout task and notified flag
     * are shared across these callbacks.
     */
    public static class VideoBannerAd extends BaseNativeAd implements MoPubView.BannerAdListener
    {
        /**
         * The no-argument Handler binds to the constructing thread's Looper, so construction must
         * happen on a thread that has one.
         */
        public Handler handler;
        public boolean autoRefresh;
        public MoPubView bannerView;
        /**
         * Counts failures after an outcome was reported and is reset to 0 on each successful load.
         */
        public final AtomicInteger failureCount;
        public long instanceId;
        public final CustomEventNativeListener listener;
        public final AtomicBoolean notified;
        public long timeoutMillis;
        public Runnable timeoutTask;
        /**
         * Retry cap after clamping; it is never above 5.
         */
        public long maxFailures;

        public VideoBannerAd(final MoPubView bannerView, final long timeout, final long retries, final boolean autoRefresh, final CustomEventNativeListener listener) {
            this.handler = new Handler();
            this.notified = new AtomicBoolean(false);
            this.failureCount = new AtomicInteger(0);
            // Reports a timeout if no result was delivered in time
            this.timeoutTask = new Runnable() {
                public void run() {
                    if (!notified.getAndSet(true)) {
                        try {
                            destroy();
                            listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                        }
                        catch (Throwable t) {}
                    }
                }
            };
            this.bannerView = bannerView;
            this.autoRefresh = autoRefresh;
            // When true, the view's own refresh stays off until prepare turns it on; when false,
            // the view's setting is left as is.
            if (autoRefresh) {
                bannerView.setAutorefreshEnabled(false);
            }
            long maxFailures;
            // Example: retries 8 gives maxFailures 5, and retries 3 gives 3.
            if (retries > 5L) {
                maxFailures = 5L;
            }
            else {
                maxFailures = retries;
            }
            this.maxFailures = maxFailures;
            this.listener = listener;
            // A timeout of 0 makes the task run as soon as the handler's looper reaches it.
            if (timeout <= 0L) {
                timeoutMillis = 0L;
            }
            else {
                timeoutMillis = timeout;
            }
            // Ids rise by one for every wrapper built in the process.
            instanceId = instanceCounter.incrementAndGet();
        }

        @Override
        public void clear(final View view) {
        }

        /**
         * Called from the timeout task, from the first failure and from b. Detaching the listener
         * before destroying the view stops late callbacks from reaching this wrapper.
         */
        @Override
        public void destroy() {
            MoPubLog.AdLogEvent log = MoPubLog.AdLogEvent.CUSTOM;
            final Object[] array = new Object[1];
            final int index = 0;
            VideoNative.getLogTag();
            array[index] = "VideoNative Destroy() called";
            MoPubLog.log(log, array);
            this.invalidate();
            this.handler.removeCallbacks(this.timeoutTask);
            if (this.bannerView != null) {
                this.bannerView.setBannerAdListener(null);
                this.bannerView.destroy();
            }
        }

        /**
         * Only a click on the owned view calls c() and then forces a fresh banner load.
         */
        @Override
        public void onBannerClicked(final MoPubView bannerView) {
            final MoPubLog.AdapterLogEvent event = MoPubLog.AdapterLogEvent.CLICKED;
            final Object[] array = new Object[1];
            final int index = 0;
            VideoNative.getLogTag();
            array[index] = "VideoNative";
            MoPubLog.log(event, array);
            if (bannerView == this.bannerView) {
                this.c();
                this.bannerView.forceRefresh();
            }
        }

        @Override
        public void onBannerCollapsed(final MoPubView moPubView) {
        }

        @Override
        public void onBannerExpanded(final MoPubView moPubView) {
        }

        /**
         * Callbacks are ignored once invalidated. Logging happens before the view check, so
         * failures from other views are still logged.
         */
        @Override
        public void onBannerFailed(final MoPubView bannerView, final MoPubErrorCode moPubErrorCode) {
            if (this.isInvalidated()) {
                return;
            }
            MoPubLog.AdapterLogEvent event = MoPubLog.AdapterLogEvent.LOAD_FAILED;
            final Object[] array = new Object[3];
            final int index = 0;
            VideoNative.getLogTag();
            array[index] = "VideoNative";
            array[1] = moPubErrorCode.getIntCode();
            array[2] = moPubErrorCode;
            MoPubLog.log(event, array);
            if (bannerView != this.bannerView) {
                return;
            }
            // The first outcome goes to the listener; the timeout and first-failure paths both
            // detach the listener in destroy, so the retry branch below follows a reported load.
            if (!this.notified.getAndSet(true)) {
                // Maps MoPubErrorCode constants by their ordinal position
                switch (moPubErrorCode.ordinal()) {
                    case 3:
                    case 4: {
                        this.listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                        break;
                    }
                    case 5: {
                        this.listener.onNativeAdFailed(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);
                        break;
                    }
                    case 11: {
                        this.listener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                        break;
                    }
                    case 13: {
                        this.listener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                        break;
                    }
                    case 16: {
                        this.listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                        break;
                    }
                    case 17: {
                        this.listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                        break;
                    }
                    case 18: {
                        this.listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                        break;
                    }
                    default: {
                        this.listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                        break;
                    }
                }
                // Destroying after reporting also cancels the pending timeout.
                this.destroy();
            }
            else if (this.failureCount.incrementAndGet() <= this.maxFailures) {
                this.failureCount.get();
                this.bannerView.forceRefresh();
            }
        }

        /**
         * The first load reports success; later loads from refreshes only reset the failure count
         * and re-show the view.
         */
        @Override
        public void onBannerLoaded(final MoPubView bannerView) {
            final MoPubLog.AdapterLogEvent event = MoPubLog.AdapterLogEvent.LOAD_SUCCESS;
            final Object[] array = new Object[1];
            final int index = 0;
            VideoNative.getLogTag();
            array[index] = "VideoNative";
            MoPubLog.log(event, array);
            bannerView.getAdUnitId();
            if (this.isInvalidated()) {
                return;
            }
            if (bannerView == this.bannerView) {
                if (!this.notified.getAndSet(true)) {
                    this.listener.onNativeAdLoaded(this);
                }
                this.failureCount.set(0);
                // 0 is View.VISIBLE.
                this.bannerView.setVisibility(0);
                this.bannerView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250);
            }
        }

        /**
         * Logs the show, calls d() and, when refresh_control was true, turns on the auto-refresh
         * that the constructor switched off.
         */
        @Override
        public void prepare(final View view) {
            final MoPubLog.AdLogEvent event = MoPubLog.AdLogEvent.SHOW_SUCCESS;
            final Object[] array = new Object[1];
            final int index = 0;
            VideoNative.getLogTag();
            array[index] = "VideoNative";
            MoPubLog.log(event, array);
            this.d();
            if (this.autoRefresh) {
                this.bannerView.setAutorefreshEnabled(true);
            }
        }
    }

}
