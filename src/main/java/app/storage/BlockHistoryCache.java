package app.storage;

import a9.h_2;
import a9.l_2;

import android.text.TextUtils;
import android.util.SparseArray;

import co.jalvanor.ncleaner.core.db.BlockHistoryEntity;

import j2.BlockHistoryDb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import k2.JunkItem;

import o9.k_2;

import q9.p_2;
import q9.v_2;

/**
 * Per-uid cache of JunkItems keyed by string. The holder class gives one shared instance.
 */
public class BlockHistoryCache {

    public static class InstanceHolder {
        public static final BlockHistoryCache instance = new BlockHistoryCache();
    }

    public final SparseArray<HashMap<String, JunkItem>> cacheByUid = new SparseArray<>();

    private BlockHistoryCache() {}

    public JunkItem[] queryEntries(int uid, String pkgName) {
        Map<String, JunkItem> cached = getOrCreateMap(uid);
        JunkItem[] results;
        // The per-uid map is locked only while it is copied, so later map changes do not alter
        // results.
        synchronized (cached) {
            Collection<JunkItem> bvs = cached.values();
            if (bvs.size() > 0) {
                // A null or empty package name returns every cached entry for the uid.
                if (TextUtils.isEmpty(pkgName)) {
                    results = bvs.toArray(new JunkItem[0]);
                } else {
                    List<JunkItem> col = new ArrayList<>(bvs.size());
                    for (JunkItem bv : bvs) {
                        if (TextUtils.equals(bv.packageName, pkgName)) {
                            col.add(bv);
                        }
                    }
                    results = col.toArray(new JunkItem[0]);
                }
            } else {
                results = new JunkItem[0];
            }
        }
        // For the shared uid the entries come from the block history table
        if (uid == 65534) {
            r8.e_2 flow;
            if (TextUtils.isEmpty(pkgName)) {
                t9.b_2<Object> dataStore = BlockHistoryDb.InstanceHolder.instance.dataStore;
                k_2[] attributes = new k_2[0];
                v_2 query = ((t9.j_2) dataStore).a(BlockHistoryEntity.class, attributes);
                p_2<Long> order = BlockHistoryEntity.TIME.U();
                r9.j_2 select = (r9.j_2) query;
                select.D(order);
                // Capped at 4000 rows across all packages, and at 2000 for a single package. Both
                // are ordered by TIME.
                select.C(4000);
                t9.d_2 result = (t9.d_2) select.get();
                Objects.requireNonNull(result);
                flow = new h_2<>(new t9.c_2(result)).l(BlockHistoryDb.scheduler);
            } else {
                t9.b_2<Object> dataStore = BlockHistoryDb.InstanceHolder.instance.dataStore;
                k_2[] attributes = new k_2[0];
                v_2 query = ((t9.j_2) dataStore).a(BlockHistoryEntity.class, attributes);
                q9.e_2 condition = (q9.e_2) BlockHistoryEntity.PKG.b0(pkgName);
                r9.p_2 where = ((r9.j_2) query).H(condition);
                p_2<Long> order = BlockHistoryEntity.TIME.U();
                where.d.D(order);
                where.d.C(2000);
                t9.d_2 result = (t9.d_2) where.d.get();
                Objects.requireNonNull(result);
                flow = new h_2<>(new t9.c_2(result)).l(BlockHistoryDb.scheduler);
            }
            r8.e_2 flow2 = flow.h(KindDispatcher.ENTITY_MAPPER);
            JunkItem junkItem = new JunkItem();
            w8.a_2.f_2 f2 = new w8.a_2.f_2<>(junkItem);
            r8.e_2 flow3 = new l_2<>(flow2, f2).f(MultiFunction.ROW_ID_READER);
            PurchaseDispatcher pd = PurchaseDispatcher.KEY_SELECTOR;
            w8.a_2.e_2 nop = w8.a_2.e_2.INSTANCE;
            List<JunkItem> list = (List) new a9.c_2<>(flow3, pd, nop).n().a();
            JunkItem[] results2;
            // A null or empty list gives an empty array, never null.
            if (list != null && list.size() > 0) {
                results2 = list.toArray(new JunkItem[0]);
            } else {
                results2 = new JunkItem[0];
            }
            // Prefer the cached instance over the one loaded from the database
            for (int j = 0; j < results2.length; j++) {
                JunkItem r = results2[j];
                for (JunkItem first : results) {
                    if (TextUtils.equals(first.getKey(), r.getKey())) {
                        results2[j] = first;
                        break;
                    }
                }
            }
            return results2;
        }
        return results;
    }

    public final HashMap<String, JunkItem> getOrCreateMap(int uid) {
        HashMap<String, JunkItem> value;
        // Creating the map under this lock means two callers for the same uid get the same map.
        // Maps are never removed.
        synchronized (cacheByUid) {
            value = cacheByUid.get(uid);
            if (value == null) {
                value = new HashMap<>();
                cacheByUid.put(uid, value);
            }
        }
        return value;
    }

}
