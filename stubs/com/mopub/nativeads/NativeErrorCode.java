// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeErrorCode (not served here): why a native request
// failed.
package com.mopub.nativeads;

/**
 * Only two SDK codes here.
 */
public enum NativeErrorCode {
    NATIVE_ADAPTER_CONFIGURATION_ERROR,
    NETWORK_INVALID_STATE
}
