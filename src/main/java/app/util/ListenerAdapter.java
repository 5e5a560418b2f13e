package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * The shared main-thread Handler: getInstance() is built with type 0, whose handler is a Handler
 * on the main looper.
 */
public class ListenerAdapter {
    public Object handler;
    public static ListenerAdapter instance;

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
            this.handler = new Handler(Looper.getMainLooper());
        }
    }
}
