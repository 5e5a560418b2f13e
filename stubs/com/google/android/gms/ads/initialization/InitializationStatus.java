// Stand-in for play-services-ads' InitializationStatus (not served here): the stand-in has no mediation
// adapters to report on, and the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
