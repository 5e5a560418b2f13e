/*
 * Read by NativeAdListener for analytics: getName and getPlacement label its events.
 */
package core.common.ads;

/** One ad placement of the old junk screens: its key, the network's ad unit and a name for the logs. */
public interface AdConfig {
    String getPlacement();

    String getUnitId();

    String getName();
}
