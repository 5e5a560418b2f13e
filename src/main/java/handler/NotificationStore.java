/*
 * A plain holder owned by one handler: the map keeps insertion order, and callers take the
 * matching lock around every access.
 */
package handler;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The rules of one handler, keyed by their value, guarded by {@code lock}.
 */
public class NotificationStore {
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final LinkedHashMap<String, FilterRule> records = new LinkedHashMap<>();
}
