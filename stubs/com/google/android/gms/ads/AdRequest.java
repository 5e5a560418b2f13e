// Stand-in for play-services-ads' com.google.android.gms.ads.AdRequest (not served here): the app sends plain
// requests, so it carries nothing; it names the load error codes the stand-in reports.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
