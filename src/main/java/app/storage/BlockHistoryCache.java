/*
 * Keeps one in-memory map of JunkItems for each integer type and answers queries for a type,
 * optionally narrowed to one package name. For type 65534 the result is read from the block
 * history database instead, newest first, then mapped, filtered and de-duplicated. Any database
 * row whose key matches a cached item is replaced by that cached instance. getOrCreateMap supplies
 * each per-type map and creates it on first use, and InstanceHolder gives access to the single
 * instance.
 */
package app.storage;

import android.text.TextUtils;
import android.util.SparseArray;

import co.jalvanor.ncleaner.core.db.BlockHistoryEntity;

import io.reactivex.Flowable;
import io.requery.meta.QueryAttribute;
import io.requery.query.Condition;
import io.requery.query.OrderingExpression;
import io.requery.query.Selection;
import io.requery.query.element.QueryElement;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveResult;

import co.jalvanor.ncleaner.core.db.BlockHistoryDb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;


/**
 * Per-type cache of JunkItems keyed by string. The holder class gives one shared instance.
 */
public class BlockHistoryCache {

    public static class InstanceHolder {
        /**
         * The JVM initialises this field on first access to InstanceHolder, so the cache is
         * created lazily and only once.
         */
        public static final BlockHistoryCache instance = new BlockHistoryCache();
    }

    /**
     * The outer SparseArray is locked on itself in getOrCreateMap. Each inner map is locked on
     * itself in queryEntries.
     */
    public final SparseArray<HashMap<String, JunkItem>> cacheByType = new SparseArray<>();

    private BlockHistoryCache() {}

    /**
     * Always returns an array, which is empty rather than null when nothing matches.
     */
    public JunkItem[] queryEntries(int type, String packageName) {
        Map<String, JunkItem> cached = getOrCreateMap(type);
        JunkItem[] results;
        // The per-type map is locked only while it is copied, so later map changes do not alter
        // results.
        synchronized (cached) {
            Collection<JunkItem> items = cached.values();
            if (items.size() > 0) {
                // A null or empty package name returns every cached entry for the type.
                if (TextUtils.isEmpty(packageName)) {
                    results = items.toArray(new JunkItem[0]);
                } else {
                    List<JunkItem> matching = new ArrayList<>(items.size());
                    for (JunkItem item : items) {
                        // TextUtils.equals treats two nulls as equal, but packageName is non-empty
                        // here, so items with a null packageName never match.
                        if (TextUtils.equals(item.packageName, packageName)) {
                            matching.add(item);
                        }
                    }
                    results = matching.toArray(new JunkItem[0]);
                }
            } else {
                results = new JunkItem[0];
            }
        }
        // For the junk cleaner type the entries come from the block history table
        if (type == 65534) {
            Flowable<BlockHistoryEntity> flow;
            // With no package name, the query scans every row and keeps the 4000 newest. With a
            // package name, it keeps the 2000 newest rows whose PKG equals it.
            if (TextUtils.isEmpty(packageName)) {
                ReactiveEntityStore<Object> dataStore = BlockHistoryDb.InstanceHolder.instance.dataStore;
                QueryAttribute[] attributes = new QueryAttribute[0];
                Selection<ReactiveResult<BlockHistoryEntity>> query = dataStore.select(BlockHistoryEntity.class, attributes);
                OrderingExpression<Long> order = BlockHistoryEntity.TIME.desc();
                QueryElement<ReactiveResult<BlockHistoryEntity>> select = (QueryElement<ReactiveResult<BlockHistoryEntity>>) query;
                select.orderBy(order);
                select.limit(4000);
                ReactiveResult<BlockHistoryEntity> result = select.get();
                Objects.requireNonNull(result);
                // subscribeOn moves the database work onto BlockHistoryDb.scheduler. The
                // blockingGet below still makes this method wait until the query finishes.
                flow = result.flowable().subscribeOn(BlockHistoryDb.scheduler);
            } else {
                ReactiveEntityStore<Object> dataStore = BlockHistoryDb.InstanceHolder.instance.dataStore;
                QueryAttribute[] attributes = new QueryAttribute[0];
                Selection<ReactiveResult<BlockHistoryEntity>> query = dataStore.select(BlockHistoryEntity.class, attributes);
                Condition<?, ?> condition = BlockHistoryEntity.PKG.eq(packageName);
                QueryElement<ReactiveResult<BlockHistoryEntity>> where = (QueryElement<ReactiveResult<BlockHistoryEntity>>) query;
                where.where(condition);
                OrderingExpression<Long> order = BlockHistoryEntity.TIME.desc();
                where.orderBy(order);
                where.limit(2000);
                ReactiveResult<BlockHistoryEntity> result = where.get();
                Objects.requireNonNull(result);
                flow = result.flowable().subscribeOn(BlockHistoryDb.scheduler);
            }
            Flowable<JunkItem> mapped = flow.map(KindDispatcher.blockHistoryMapper);
            JunkItem placeholder = new JunkItem();
            // An error in the query or the mapping ends the stream with a freshly built JunkItem
            // instead of throwing, so rows after the error are lost. HAS_ID_FILTER keeps only
            // items whose id is not -1.
            Flowable<JunkItem> withId = mapped.onErrorReturnItem(placeholder).filter(MultiFunction.HAS_ID_FILTER);
            PurchaseDispatcher keyOf = PurchaseDispatcher.itemKey;
            // distinct keeps the first item for each key from PurchaseDispatcher.itemKey. Because
            // rows arrive ordered by TIME descending, that item is the newest row for the key.
            List<JunkItem> list = (List) withId.distinct(keyOf).toList().blockingGet();
            JunkItem[] stored;
            if (list != null && list.size() > 0) {
                stored = list.toArray(new JunkItem[0]);
            } else {
                stored = new JunkItem[0];
            }
            // Prefer the cached instance over the one loaded from the database
            for (int j = 0; j < stored.length; j++) {
                JunkItem storedItem = stored[j];
                for (JunkItem cachedItem : results) {
                    if (TextUtils.equals(cachedItem.getKey(), storedItem.getKey())) {
                        stored[j] = cachedItem;
                        break;
                    }
                }
            }
            // Cached items that have no database row are left out of the result for this type.
            return stored;
        }
        return results;
    }

    public final HashMap<String, JunkItem> getOrCreateMap(int type) {
        HashMap<String, JunkItem> value;
        // Creating the map under this lock means two callers for the same type get the same map.
        // Maps are never removed.
        synchronized (cacheByType) {
            value = cacheByType.get(type);
            if (value == null) {
                value = new HashMap<>();
                cacheByType.put(type, value);
            }
        }
        return value;
    }

}
