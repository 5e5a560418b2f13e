/*
 * get locks on the class, not the instance, so it is serialised with writers that take the same
 * class lock.
 */
package core.common.cleaner.ads;

import java.util.HashMap;

/** The native ad slots by placement; writers lock on this class. */
public class NativeAdCache {
    public final HashMap<String, NativeAdSlot> slots = new HashMap<>();

    public NativeAdSlot get(String placement) {
        synchronized (NativeAdCache.class) {
            return slots.get(placement);
        }
    }
}
