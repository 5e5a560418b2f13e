package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.HashMap;
/* First-commit lines kept out of the build (see README):
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import com.google.android.ads.mediationtestsuite.dataobjects.NetworkConfig;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.ads.nonagon.signalgeneration.zzaa;
import com.google.android.gms.ads.nonagon.signalgeneration.zzf;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.internal.ads.zzajk;
import com.google.android.gms.internal.ads.zzcfi;
import com.google.android.gms.internal.ads.zzcga;
import com.google.android.gms.measurement.internal.zzfy;
import com.google.android.gms.measurement.internal.zzkz;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import breadcrumb.MessageHandler;
import lifecycle.DelegateAction;
import provider.SettingsProvider;
import settings.DefaultSettingsParser;
import settings.SettingsParser;
import settings.SettingsV3Parser;
*/

/**
 * The shared main-thread Handler: getInstance() is built with type 0, whose handler is a Handler
 * on the main looper.
 */
public class ListenerAdapter {
    public Object handler;
    public static volatile ListenerAdapter instance;

    public static ListenerAdapter getInstance() {
        if (instance == null) {
            synchronized (ListenerAdapter.class) {
                if (instance == null) {
                    // The shared instance is built with type 0, so its handler is a main-thread
                    // Handler.
                    instance = new ListenerAdapter(0);
                }
            }
        }
        return instance;
    }

    // 按类型创建handler：1为队列，2为映射，14不创建，其它为主线程Handler
    public ListenerAdapter(int type) {
        if (type == 1) {
            this.handler = new ArrayDeque<>();
        } else if (type == 2) {
            this.handler = new HashMap<>();
        } else if (type != 14) {
/* First-commit lines kept out of the build (see README):
        }
    }

    @Override
    public void setListener(MessageHandler callback) {
        this.delegate = callback;
    }

    public ListenerAdapter(NetworkConfig networkConfig) {
        this.delegate = networkConfig;
    }

    @Override
    public Map<String, String> getAdParameters() {
        Map<String, String> params = new HashMap<>();

        // ad_unit and adapter_name are added only when present; format and adapter_class are
        // always set.
        if (((NetworkConfig) this.delegate).d() != null) {
            params.put("ad_unit", ((NetworkConfig) this.delegate).d());
        }

        params.put("format", ((NetworkConfig) this.delegate).f().e().getFormatString());
        params.put("adapter_class", ((NetworkConfig) this.delegate).f().d());

        if (((NetworkConfig) this.delegate).k() != null) {
            params.put("adapter_name", ((NetworkConfig) this.delegate).k());
        }

        return params;
    }

    @Override
    public String getEventName() {
        return "show_ad";
    }

    @Override
    public void onEvent(String event, android.os.Bundle extras) {
        // delegate must be a MessageHandler or null here. Type 14 leaves it null until setListener
        // is called; any other object throws ClassCastException.
        MessageHandler callback = (MessageHandler) this.delegate;

        if (callback != null) {
            try {
                String json = buildEventJson(event, extras);
                callback.handle("$A$:" + json);
            } catch (JSONException ignored) {
            }
        }
    }

    // 将事件通过json方式返回
    public static String buildEventJson(String eventName, Bundle parameters) throws JSONException {
        JSONObject ret = new JSONObject();
        JSONObject paramObject = new JSONObject();

        for (String key : parameters.keySet()) {
            // JSONObject.put with a null value removes the key, so bundle entries holding null are
            // left out. parameters must not be null.
            paramObject.put(key, parameters.get(key));
        }

        ret.put("name", eventName);
        ret.put("parameters", paramObject);

        return ret.toString();
    }

    public ListenerAdapter(zzcga zzcga) {
        this.delegate = zzcga;
    }

    @Override
    public void zza(zzajk callback) {
        ((zzcga) this.delegate).zze(callback);
    }

    public ListenerAdapter(zzkz measurementManagerService) {
        this.delegate = measurementManagerService;
    }

    @Override
    public void logEvent(String name, int code, Throwable throwable, byte[] bytes, Map map) {
        ((zzkz) this.delegate).h(name, code, throwable, bytes, map);
    }

    public ListenerAdapter(zzaa signalGenerator) {
        this.delegate = signalGenerator;
    }

    @Override
    public void zzb(Object o) {
        zzcfi.zze("Initialized webview successfully for SDKCore.");
    }

    @Override
    public void zza(Throwable throwable) {
        // The failure is reported first, then recorded with the throwable's message as the reason;
        // that message may be null.
        zzt.zzo().zzt(throwable, "SignalGeneratorImpl.initializeWebViewForSignalCollection");

        zzaa signalGenerator = (zzaa) this.delegate;
        zzf.zzc(signalGenerator.m, signalGenerator.e, "sgf", new Pair<>("sgf_reason", throwable.getMessage()));

        zzcfi.zzh("Failed to initialize webview for loading SDKCore. ", throwable);
    }

    public ListenerAdapter(TaskCompletionSource taskCompletionSource) {
        this.delegate = taskCompletionSource;
    }

    @Override
    public void onCanceled() {
        ((TaskCompletionSource) this.delegate).a.c();
    }

    public ListenerAdapter(OnTokenCanceledListener onTokenCanceledListener) {
        this.delegate = onTokenCanceledListener;
    }

*/
    /**
     * The result value is ignored, and any success becomes a cancellation of the wrapped listener.
     */
/*
    @Override
    public void onSuccess(Object o) {
        OnTokenCanceledListener cancelListener = (OnTokenCanceledListener) this.delegate;
        cancelListener.onCanceled();
    }

    public ListenerAdapter(Collection collection) {
        this.delegate = collection;
    }

    @Override
    public Object then(Task task) {
        // Copies the delegate collection at the moment the task completes; the task's own result
        // is not used.
        ArrayList list = new ArrayList<>();
        list.addAll((Collection) this.delegate);
        return Tasks.forResult(list);
    }

    public ListenerAdapter(DeferredLifecycleHelper deferredLifecycleHelper) {
        this.delegate =  deferredLifecycleHelper;
    }

    @Override
    public void onDelegateCreated(LifecycleDelegate lifecycleDelegate) {
        DeferredLifecycleHelper callback = (DeferredLifecycleHelper) this.delegate;

        // Stored before the replay because each queued action reads it back from the helper.
        // Actions run in queue order, and the queue is cleared afterwards so none runs twice.
        callback.a = lifecycleDelegate;

        Iterator iterator = callback.c.iterator();

        while (iterator.hasNext()) {
            DelegateAction action = (DelegateAction) iterator.next();
            action.run(((DeferredLifecycleHelper) this.delegate).a);
        }

        ((DeferredLifecycleHelper) this.delegate).c.clear();
        ((DeferredLifecycleHelper) this.delegate).b = null;
    }

    // 根据settings_version选择解析方式：3使用v3版本，其它使用默认版本
    public ListenerAdapter(SettingsProvider previousSettings) {
        this.delegate = previousSettings;
    }

    public SettingsParser parseSettings(JSONObject json) throws JSONException {
        // getInt throws JSONException when settings_version is missing or not numeric.
        int settingsVersion = (int) json.getInt("settings_version");

        SettingsParser parsedSettings;
        // Only version 3 picks the v3 parser. Any other value, including a higher one, uses the
        // default parser.
        if ((long) settingsVersion != 3L) {
            parsedSettings = new DefaultSettingsParser();
        } else {
            parsedSettings = new SettingsV3Parser();
*/
            this.handler = new Handler(Looper.getMainLooper());
        }
/* First-commit lines kept out of the build (see README):

        return parsedSettings.parse(((SettingsProvider) this.delegate), json);
    }

    public ListenerAdapter(zzfy zzfy) {
        this.delegate = zzfy;
    }

    @Override
    public boolean zza() {
        // Level 3 is Log.DEBUG, and it is checked only when zzL() returns true.
        if (!((zzfy) this.delegate).zzL()) {
            return false;
        } else {
            String tagName = ((zzfy) this.delegate).zzay().zzq();
            return Log.isLoggable(tagName, 3);
        }
    }

    public ListenerAdapter(com.google.android.gms.common.api.internal.a_2 client) {
        this.delegate = client;
    }

*/
    /**
     * 出错回调
     * @param connectionResult
     */
/*
    @Override
    public void zaa(ConnectionResult connectionResult) {
        ((com.google.android.gms.common.api.internal.a_2) this.delegate).m.lock();

        // All three connection callbacks change the delegate's fields only while holding its lock
        // m, which finally releases even if f throws.
        try {
            ((com.google.android.gms.common.api.internal.a_2) this.delegate).j = connectionResult;
            com.google.android.gms.common.api.internal.a_2.f((com.google.android.gms.common.api.internal.a_2) this.delegate);
        } finally {
            ((com.google.android.gms.common.api.internal.a_2) this.delegate).m.unlock();
        }

    }

    @Override
    public void zab(Bundle bundle) {
        ((com.google.android.gms.common.api.internal.a_2) this.delegate).m.lock();

        try {
            // The first bundle is kept as it is, and later non-null bundles are merged into it. A
            // null first bundle leaves i null.
            if (((com.google.android.gms.common.api.internal.a_2) this.delegate).i == null) {
                ((com.google.android.gms.common.api.internal.a_2) this.delegate).i = bundle;
            } else if (bundle != null) {
                ((com.google.android.gms.common.api.internal.a_2) this.delegate).i.putAll(bundle);
            }

            ((com.google.android.gms.common.api.internal.a_2) this.delegate).j = ConnectionResult.RESULT_SUCCESS;
            com.google.android.gms.common.api.internal.a_2.f((com.google.android.gms.common.api.internal.a_2) this.delegate);
        } finally {
            ((com.google.android.gms.common.api.internal.a_2) this.delegate).m.unlock();
        }

    }

    @Override
    public void zac(int cause, boolean lost) {
        ((com.google.android.gms.common.api.internal.a_2) this.delegate).m.lock();

        try {
            // When l is already set, or k is missing or unsuccessful, the suspension goes to b and
            // the stored results are cleared. Otherwise l is set and e is told instead.
            if (((com.google.android.gms.common.api.internal.a_2) this.delegate).l || ((com.google.android.gms.common.api.internal.a_2) this.delegate).k == null || !((com.google.android.gms.common.api.internal.a_2) this.delegate).k.isSuccess()) {
                ((com.google.android.gms.common.api.internal.a_2) this.delegate).l = false;
                ((com.google.android.gms.common.api.internal.a_2) this.delegate).b.zac(cause, lost);
                ((com.google.android.gms.common.api.internal.a_2) this.delegate).k = null;
                ((com.google.android.gms.common.api.internal.a_2) this.delegate).j = null;
                return;
            }

            ((com.google.android.gms.common.api.internal.a_2) this.delegate).l = true;
            ((com.google.android.gms.common.api.internal.a_2) this.delegate).e.onConnectionSuspended(cause);
        } finally {
            ((com.google.android.gms.common.api.internal.a_2) this.delegate).m.unlock();
        }

*/
    }
}
