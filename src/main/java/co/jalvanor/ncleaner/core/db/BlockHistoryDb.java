/*
 * Opens a requery store over the SQLite file ncleaner.db (schema version 1, model Models.DEFAULT)
 * and writes and deletes BlockHistory rows through its blocking view. The shared instance lives in
 * InstanceHolder; scheduler has a single thread, so work put on it runs one task at a time in
 * submission order.
 */
package co.jalvanor.ncleaner.core.db;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Executors;

import app.storage.JunkItem;
import co.jalvanor.ncleaner.main.NCleanerApplication;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import io.requery.android.sqlite.DatabaseSource;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveSupport;
import io.requery.sql.EntityDataStore;

/**
 * The block history database (table BlockHistory) and the scheduler its queries run on.
 */
public class BlockHistoryDb {

    public static class InstanceHolder {
        /** Opened on first use with the application context. */
        public static BlockHistoryDb instance = new BlockHistoryDb(NCleanerApplication.instance);
    }

    public static final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    public final ReactiveEntityStore<Object> dataStore;

    public BlockHistoryDb(Context context) {
        DatabaseSource source = new DatabaseSource(context, Models.DEFAULT, "ncleaner.db", 1);
        dataStore = ReactiveSupport.toReactiveStore(new EntityDataStore<Object>(source.getConfiguration()));
    }

    /** Stores a blocked notification: its key goes in the uuid column. */
    public void insert(JunkItem item) {
        BlockHistoryEntity entity = new BlockHistoryEntity();
        entity.modelProxy.set(BlockHistoryEntity.PKG, item.packageName);
        entity.modelProxy.set(BlockHistoryEntity.TITLE, item.title);
        entity.modelProxy.set(BlockHistoryEntity.DES, item.subtitle);
        entity.modelProxy.set(BlockHistoryEntity.TIME, item.time);
        entity.modelProxy.set(BlockHistoryEntity.UUID, item.getKey());
        // toBlocking makes this insert hold the calling thread until the row is written.
        dataStore.toBlocking().insert(entity);
    }

    /**
     * Deletes every row whose uuid is one of the keys, 999 at a time: SQLite before 3.32 (Android 11
     * and older) takes at most 999 parameters in a statement.
     */
    public void delete(List<String> keys) {
        // Example: 2,100 keys run three deletes, over keys 0 to 998, 999 to 1997 and 1998 to 2099;
        // an empty list runs none.
        for (int i = 0; i < keys.size(); i += 999) {
            dataStore.toBlocking().delete(BlockHistoryEntity.class)
                    .where(BlockHistoryEntity.UUID.in(keys.subList(i, Math.min(i + 999, keys.size())))).get().value();
        }
    }
}
