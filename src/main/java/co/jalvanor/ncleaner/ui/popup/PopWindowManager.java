/*
 * Holds the system WindowManager and a list of PopWindow instances. showWindow does not build a
 * window itself. It posts a ShowWindowTask to the shared handler, carrying this manager, the
 * thread flag, the window class and the args, so the window appears asynchronously after the call
 * returns.
 */
package co.jalvanor.ncleaner.ui.popup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import app.util.ListenerAdapter;

import co.jalvanor.ncleaner.main.NCleanerApplication;

import task.ShowWindowTask;

import java.util.ArrayList;

public class PopWindowManager {
    public interface PopWindowCallback {
        void onWindowDismissed(PopWindow window);

        boolean onKey(int keyCode);
    }

    static public PopWindowManager instance = null;

    public PopWindowCallback listener;
    public WindowManager windowManager = null;
    public ArrayList<PopWindow> windows = null;

    public PopWindowManager() {
        windowManager = (WindowManager) NCleanerApplication.instance.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windows = new ArrayList<>();
    }

    public void showWindow(Class<? extends PopWindow> clazz, boolean mainThread, Bundle args) {
        ((Handler) ListenerAdapter.getInstance().handler).post(new ShowWindowTask(this, mainThread, clazz, args, null));
    }
}
