package app.mireria;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import co.jalvanor.ncleaner.ui.junk.MireRiaSettingsActivity;
import co.jalvanor.ncleaner.ui.setting.NcSettingAdapter;

import java.util.List;
import java.util.Objects;

import io.reactivex.functions.Function;
import handler.FilterRule;
/* First-commit lines kept out of the build (see README):
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import app.database.DatabaseHelper;
import app.database.HelperFunction;
import app.database.PersistedEvent;
import app.database.StoreConfig;
import app.database.StoreConfigImpl;
import app.database.TimeFunction;
import app.encoding.PayloadEncoding;
import app.event.EncodedPayload;
import app.event.EventInternal;
import app.event.EventInternalImpl;
import app.event.LogEventRecord;
import app.logging.EventLogger;
import app.metrics.ClientMetrics;
import app.metrics.DroppedEvent;
import app.metrics.GlobalMetrics;
import app.metrics.LogSourceMetrics;
import app.metrics.StorageMetrics;
import app.metrics.StorageSize;
import app.priority.PriorityMapping;
import app.remote.ConfigSnapshot;
import app.remote.RemoteConfig;
import app.dispatch.CallbackDispatcher;
import app.storage.KindDispatcher;
import app.transport.EventSender;
*/

/**
 * Kind 0 (the only kind) builds a settings item for an installed package; the constructor fixes
 * kind and the three fields.
 */
public final class DbTask implements Function {
    public final int kind;
    public final Object first, second, third;

    @Override
    public Object apply(Object input) {
        switch (kind) {
            // Builds a settings item for an installed package
            case 0:
                MireRiaSettingsActivity activity = (MireRiaSettingsActivity) first;
                PackageManager packageManager = (PackageManager) second;
                List rules = (List) third;
                PackageInfo packageInfo = (PackageInfo) input;
                Objects.requireNonNull(activity);
                String appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                String packageName = packageInfo.packageName;
                boolean matches = false;
                // Linear scan per package, so building all items costs packages × records
                // comparisons.
                for (Object rule : rules) {
                    if (TextUtils.equals(((FilterRule) rule).value, packageName)) {
                        matches = true;
                        break;
                    }
                }

                // The last flag is true only when the package is absent from the records list.
/* First-commit lines kept out of the build (see README):

            case 2:
                DatabaseHelper helper = (DatabaseHelper) first;
                String createTable = (String) second;
                String queryString = (String) third;
                SQLiteDatabase db = (SQLiteDatabase) input;

                PayloadEncoding encoding = DatabaseHelper.DEFAULT_ENCODING;
                Objects.requireNonNull(helper);

                // The statement in second runs before the query in third, so the query can see
                // what the statement creates.
                db.compileStatement(createTable).execute();
                Cursor tables = db.rawQuery(queryString, null);
                DatabaseHelper.withCursor(
                        tables,
                        new HelperFunction(helper, 2)
                );

                // Runs after the cursor has been handled, and removes every event with 16 or more
                // attempts.
                db.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;

            // Reads persisted events from the cursor
            case 3:
                DatabaseHelper eventHelper = (DatabaseHelper) first;
                List<PersistedEvent> persistedEvents = (List) third;
                LogEventRecord logEventRecord = (LogEventRecord) second;
                Cursor cursor = (Cursor) input;

                PayloadEncoding defaultEncoding = DatabaseHelper.DEFAULT_ENCODING;
                Objects.requireNonNull(eventHelper);
                // Column order is fixed: 0 id, 1 transport name, 2 timestamp, 3 uptime, 4 encoding
                // name, 5 inline payload, 6 code, 7 inline flag. The query must select them in
                // this order.
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    boolean inline = cursor.getInt(7) != 0;
                    EventInternal.Builder builder = EventInternal.builder();
                    builder.setTransportName(cursor.getString(1));
                    builder.setTimestampMillis(cursor.getLong(2));
                    builder.setUptimeMillis(cursor.getLong(3));
                    if (inline) {
                        String string = cursor.getString(4);
                        // A null encoding name falls back to DEFAULT_ENCODING instead of failing.
                        PayloadEncoding newFlags = string == null ? DatabaseHelper.DEFAULT_ENCODING : new PayloadEncoding(string);
                        byte[] blob = cursor.getBlob(5);
                        EncodedPayload encodedPayload = new EncodedPayload(newFlags, blob);
                        builder.setPayload(encodedPayload);
                    } else {
                        String string = cursor.getString(4);
                        PayloadEncoding newFlags = string == null ? DatabaseHelper.DEFAULT_ENCODING : new PayloadEncoding(string);

                        // Non-inline payloads are rebuilt from event_payloads rows ordered by
                        // sequence_num, the chunks written by the insert branch below.
                        byte[] payloadBytes = (byte[]) DatabaseHelper.withCursor(
                                eventHelper.getDb().query(
                                        "event_payloads",
                                        new String[]{"bytes"},
                                        "event_id = ?",
                                        new String[]{String.valueOf(eventId)},
                                        null,
                                        null,
                                        "sequence_num"
                                ),
                                KindDispatcher.READ_BYTES
                        );
                        builder.setPayload(new EncodedPayload(newFlags, payloadBytes));
                    }

                    // getInt() returns 0 for NULL, so the code is set only when the column holds a
                    // value and 0 is not mistaken for a real code.
                    if (!cursor.isNull(6)) {
                        Integer integer = cursor.getInt(6);
                        ((EventInternalImpl.Builder) builder).code = integer;
                    }

                    EventInternal build = builder.build();
                    // Results go into the caller's list, and this branch returns null.
                    persistedEvents.add(new PersistedEvent(eventId, logEventRecord, build));
                }

                return null;

            // Collects dropped-event counts and storage figures into client metrics
            case 4:
                DatabaseHelper metricsHelper = (DatabaseHelper) first;
                Map<String, List<DroppedEvent>> droppedEvents = (Map<String, List<DroppedEvent>>) second;
                ClientMetrics.ClientMetricsBuilder metricsBuilder = (ClientMetrics.ClientMetricsBuilder) third;
                Cursor metricsCursor = (Cursor) input;

                PayloadEncoding metricsEncoding = DatabaseHelper.DEFAULT_ENCODING;
                Objects.requireNonNull(metricsHelper);

                DroppedEvent.DropReason unknownReason = DroppedEvent.DropReason.REASON_UNKNOWN;

                DroppedEvent droppedEvent;
                // Columns: 0 transport name, 1 drop reason code, 2 the value stored as the
                // DroppedEvent's first argument.
                while (metricsCursor.moveToNext()) {
                    String transportName = metricsCursor.getString(0);
                    int reasonCode = metricsCursor.getInt(1);
                    DroppedEvent.DropReason reason;
                    switch (reasonCode) {
                        case 0:
                            reason = DroppedEvent.DropReason.REASON_UNKNOWN;
                            break;

                        case 1:
                            reason = DroppedEvent.DropReason.MESSAGE_TOO_OLD;
                            break;

                        case 2:
                            reason = DroppedEvent.DropReason.CACHE_FULL;
                            break;

                        case 3:
                            reason = DroppedEvent.DropReason.PAYLOAD_TOO_BIG;
                            break;

                        case 4:
                            reason = DroppedEvent.DropReason.MAX_RETRIES_REACHED;
                            break;

                        case 5:
                            reason = DroppedEvent.DropReason.INVALID_PAYLOD;
                            break;

                        case 6:
                            reason = DroppedEvent.DropReason.SERVER_ERROR;
                            break;

                        // Unknown reason codes are logged and counted as REASON_UNKNOWN rather
                        // than dropped.
                        default:
                            EventLogger.log("SQLiteEventStore", "%d is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", reasonCode);
                            reason = unknownReason;
                    }
                    long eventId = metricsCursor.getLong(2);
                    // Groups rows by transport name and creates the list the first time a name
                    // appears.
                    if (!droppedEvents.containsKey(transportName)) {
                        droppedEvents.put(transportName, new ArrayList<>());
                    }

                    List<DroppedEvent> transportEvents = droppedEvents.get(transportName);
                    droppedEvent = new DroppedEvent(eventId, reason);
                    transportEvents.add(droppedEvent);
                }

                // Adds one LogSourceMetrics per transport, each wrapping its list in an
                // unmodifiable view.
                for (Map.Entry<String, List<DroppedEvent>> entry : droppedEvents.entrySet()) {
                    LogSourceMetrics logSourceMetrics = new LogSourceMetrics(
                            entry.getKey(),
                            Collections.unmodifiableList(entry.getValue())
                    );
                    metricsBuilder.logSourceMetrics.add(logSourceMetrics);
                }

                final long currentTimeMillis = metricsHelper.clock.getTime();
                SQLiteDatabase metricsDb = metricsHelper.getDb();
                // endTransaction() in finally ends the transaction even when the read throws. It
                // only commits after setTransactionSuccessful().
                metricsDb.beginTransaction();
*/
                return new NcSettingAdapter.AppEntry(appName, packageName, !matches);

/* First-commit lines kept out of the build (see README):
                GlobalMetrics globalMetrics;
                try {
                    globalMetrics = (GlobalMetrics) DatabaseHelper.withCursor(
                            metricsDb.rawQuery(
                                    "SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1",
                                    new String[0]

                            ),
                            new TimeFunction(currentTimeMillis, 1)
                    );
                    metricsDb.setTransactionSuccessful();
                } finally {
                    metricsDb.endTransaction();
                }

                metricsBuilder.globalMetrics = globalMetrics;
                int storageMetricsDefault = StorageMetrics.DEFAULT_VALUE;
                long pageCount = metricsHelper.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong();
                // Database size is page_size × page_count. For example, 4096 × 250 = 1,024,000
                // bytes.
                long databaseSize = metricsHelper.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                // The reported limit comes from StoreConfig.DEFAULT, not from helper.config, which
                // the insert branch checks.
                long storageSize = ((StoreConfigImpl) StoreConfig.DEFAULT).maxStorageBytes;
                StorageSize storageSizeM = new StorageSize(databaseSize, storageSize);
                metricsBuilder.storageMetrics = new StorageMetrics(storageSizeM);
                metricsBuilder.clientName = metricsHelper.clientNameProvider.get();
                return new ClientMetrics(
                        metricsBuilder.globalMetrics,
                        Collections.unmodifiableList(metricsBuilder.logSourceMetrics),
                        metricsBuilder.storageMetrics,
                        metricsBuilder.clientName
                );

            // Persists an event, or records it as dropped when the store is full
*/
            default:
/* First-commit lines kept out of the build (see README):
                DatabaseHelper insertHelper = (DatabaseHelper) first;
                EventInternal event = (EventInternal) second;
                LogEventRecord record = (LogEventRecord) third;
                SQLiteDatabase database = (SQLiteDatabase) input;
                PayloadEncoding insertEncoding = DatabaseHelper.DEFAULT_ENCODING;
                long pageCount2 = insertHelper.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong();

                Long rowId;
                // Store is full when page_size × page_count ≥ max storage bytes. The event is then
                // counted as one CACHE_FULL drop and -1 is returned without inserting anything.
                if (insertHelper.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount2
                        >= insertHelper.config.getMaxStorageBytes()) {
                    insertHelper.recordDroppedEvent(1L, DroppedEvent.DropReason.CACHE_FULL, event.getTransportName());
                    rowId = -1L;
                } else {
                    // Reuses the existing transport context row. Otherwise it inserts one with
                    // next_request_ms 0, adding extras only when present.
                    Long existingContextId = insertHelper.getTransportContextId(database, record);
                    long contextId;
                    if (existingContextId != null) {
                        contextId = existingContextId;
                    } else {
                        ContentValues contextValues = new ContentValues();
                        contextValues.put("backend_name", record.getBackendName());
                        int priority = PriorityMapping.toValue(record.getPriority());
                        contextValues.put("priority", priority);
                        contextValues.put("next_request_ms", 0);
                        if (record.getExtras() != null) {
                            byte[] extras = record.getExtras();
                            // Flag 0 is Base64.DEFAULT.
                            String encodedExtras = Base64.encodeToString(extras, 0);
                            contextValues.put("extras", encodedExtras);
                        }
                        contextId = database.insert("transport_contexts", null, contextValues);
                    }
                    int maxSize = insertHelper.config.getMaxBlobBytes();

                    EncodedPayload encodedPayload = event.getPayload();
                    byte[] bytes = encodedPayload.bytes;
                    // Payloads up to max blob bytes are stored inline. Larger ones leave an empty
                    // array in events.payload.
                    boolean inlinePayload = bytes.length <= maxSize;
                    ContentValues values = new ContentValues();
                    values.put("context_id", contextId);
                    values.put("transport_name", event.getTransportName());
                    values.put("timestamp_ms", event.getTimestampMillis());
                    values.put("uptime_ms", event.getUptimeMillis());
                    PayloadEncoding payloadEncoding = encodedPayload.encoding;
                    String encodingName = payloadEncoding.name;
                    values.put("payload_encoding", encodingName);
                    values.put("code", event.getCode());
                    values.put("num_attempts", 0);
                    values.put("inline", inlinePayload);
                    byte[] blob = inlinePayload ? bytes : new byte[0];
                    values.put("payload", blob);
                    // This row id becomes event_id for the payload chunks and metadata rows below.
                    long insertedId = database.insert("events", null, values);

                    // Payloads over the inline limit are stored in numbered chunks
                    if (!inlinePayload) {
                        long chunkSize = maxSize;

                        double originBytes = bytes.length;
                        double size = chunkSize;

                        // Chunk count is ceil(length / maxSize). For example, 2500 bytes with a
                        // 1000 limit give 3 chunks of 1000, 1000 and 500, numbered 1 to 3.
                        int count = (int) Math.ceil(originBytes / size);
                        for (int chunk = 1; chunk <= count; chunk++) {
                            byte[] chunkBytes = Arrays.copyOfRange(
                                    bytes, 
                                    (chunk - 1) * maxSize, 
                                    Math.min(chunk * maxSize, bytes.length)
                            );
                            ContentValues chunkValues = new ContentValues();
                            chunkValues.put("event_id", insertedId);
                            chunkValues.put("sequence_num", chunk);
                            chunkValues.put("bytes", chunkBytes);
                            database.insert("event_payloads", null, chunkValues);
                        }
                    }

                    // Writes one event_metadata row per metadata entry.
                    for (Map.Entry<String, String> entry : Collections.unmodifiableMap(event.getMetadata()).entrySet()) {
                        ContentValues metadataValues = new ContentValues();
                        metadataValues.put("event_id", insertedId);
                        metadataValues.put("name", entry.getKey());
                        metadataValues.put("value", entry.getValue());
                        database.insert("event_metadata", null, metadataValues);
                    }

                    rowId = insertedId;
                }

*/
                return null;
        }
    }

/* First-commit lines kept out of the build (see README):
    @Override
    public Object execute() {
        // The event is persisted before the schedule call is made.
        EventSender sender = (EventSender) first;
        LogEventRecord logEventRecord = (LogEventRecord) second;
        EventInternal eventInternal = (EventInternal) third;
        sender.eventStore.persist(logEventRecord, eventInternal);
        sender.scheduler.schedule(logEventRecord, 1);
        return null;
    }

    @Override
    public Object then(Task task) {
        RemoteConfig remoteConfig = (RemoteConfig) first;
        Task task1 = (Task) second;
        Task task2 = (Task) third;
        Objects.requireNonNull(remoteConfig);
        // Resolves to FALSE when task1 failed or has no snapshot. It is also FALSE when task2
        // holds a snapshot of the same version. Otherwise task1's snapshot is put into activeStore
        // and continued on the executor. The task argument itself is never read.
        return (task1.isSuccessful() && task1.getResult() != null) ? ((task2.isSuccessful() && ((ConfigSnapshot) task2.getResult()) != null && ((ConfigSnapshot) task1.getResult()).version.equals(((ConfigSnapshot) task2.getResult()).version)) ? Tasks.forResult(Boolean.FALSE) : remoteConfig.activeStore.put((ConfigSnapshot) task1.getResult()).continueWith(remoteConfig.executor, new CallbackDispatcher(remoteConfig))) : Tasks.forResult(Boolean.FALSE);
    }

*/
    public DbTask(MireRiaSettingsActivity activity, PackageManager packageManager, List rules) {
        this.kind = 0;
        this.first = activity;
        this.second= packageManager;
        this.third = rules;
    }
/* First-commit lines kept out of the build (see README):

    public DbTask(EventSender sender, LogEventRecord logEventRecord, EventInternal eventInternal) {
        this.kind = 1;
        this.first = sender;
        this.second = logEventRecord;
        this.third = eventInternal;
    }
*/
    /**
     * Kind 5 is served by the default branch of apply().
     */
/*
    public DbTask(DatabaseHelper helper, EventInternal event, LogEventRecord record) {
        this.kind = 5;
        this.first = helper ;
        this.second = event;
        this.third = record;
    }

    public DbTask(DatabaseHelper helper, String createTable, String queryString) {
        this.kind = 2;
        this.first = helper;
        this.second = createTable;
        this.third = queryString;
    }

*/
    /**
     * The list goes in third and the record in second, matching what case 3 reads.
     */
/*
    public DbTask(DatabaseHelper helper, List persistedEvents, LogEventRecord record) {
        this.kind = 3;
        this.first = helper;
        this.third = persistedEvents;
        this.second = record;
    }

    public DbTask(DatabaseHelper helper, Map droppedEvents, ClientMetrics.ClientMetricsBuilder metricsBuilder) {
        this.kind = 4;
        this.first = helper;
        this.second = droppedEvents;
        this.third = metricsBuilder;
    }

    public DbTask(RemoteConfig remoteConfig, Task task1, Task task2) {
        this.kind = 6;
        this.first = remoteConfig;
        this.second = task1;
        this.third = task2;
    }
*/
}
