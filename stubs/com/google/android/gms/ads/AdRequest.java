// Stand-in for play-services-ads' com.google.android.gms.ads.AdRequest (not served here): with no ad server,
// a request carries nothing (keywords are taken and dropped); it names the load error codes the stand-in reports.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
