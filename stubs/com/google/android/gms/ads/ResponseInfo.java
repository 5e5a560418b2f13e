// Stand-in for play-services-ads' com.google.android.gms.ads.ResponseInfo (not served here): names the
// adapter that served an ad (the stand-in serves its ads as AdMob's own network).
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
