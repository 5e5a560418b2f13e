/*
 * Serves as the base for full-screen overlay windows that are added through the system
 * WindowManager rather than through an activity. Subclasses put their view in rootView and handle
 * the onShow, onRefresh, onHide and onClose callbacks. A PopWindowManager must be assigned to
 * manager before the window can be dismissed. dismiss does not remove anything directly: it posts
 * a DispatchRunnable, carrying that manager and this window, to the shared handler, so removal
 * happens later on that handler's thread. createLayoutParams builds portrait, immersive,
 * translucent overlay parameters sized to the physical display.
 */
package co.jalvanor.ncleaner.ui.popup;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.dispatch.DispatchRunnable;

import app.util.ListenerAdapter;

import co.jalvanor.ncleaner.main.NCleanerApplication;

import java.util.Objects;

abstract public class PopWindow {
    static public class PopWindowException extends RuntimeException {
        public PopWindowException(String message) {
            super(message);
        }
    }

    /**
     * The constructor installs this as keyListener. It consumes only the down event of the back
     * key, so the matching up event and all other keys pass on unhandled.
     */
    public class BackKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                dismiss();
                // Returning true marks the event handled, so no other listener reacts to this back
                // press.
                return true;
            }

            return false;
        }
    }

    public Context context = null;
    public View rootView = null;
    public View.OnKeyListener keyListener = null;

    /**
     * Must be non-null when dismiss runs, because dismiss passes it to Objects.requireNonNull and
     * throws NullPointerException before posting anything.
     */
    public PopWindowManager manager = null;
    public Bundle args = null;

    /**
     * While this is true, dismiss posts nothing, so a window that is already dismissing is not
     * queued for removal twice.
     */
    public boolean dismissing = false;

    /**
     * Takes the application context, so NCleanerApplication.instance must be set before any window
     * is constructed, or this throws NullPointerException.
     */
    public PopWindow() {
        context = NCleanerApplication.instance.getApplicationContext();

        keyListener = new BackKeyListener();
    }

    abstract public void onShow();

    abstract public void onRefresh();

    abstract public void onHide();

    abstract public void onClose();

    public View findViewById(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }

        return null;
    }

    public void dismiss() {
        PopWindowManager windowManager = this.manager;
        Objects.requireNonNull(windowManager);
        if (!dismissing) {
            ((Handler) ListenerAdapter.getInstance().handler).post(new DispatchRunnable(windowManager, this));
        }
    }

    public WindowManager.LayoutParams createLayoutParams() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        final int osVersion = Build.VERSION.SDK_INT;

        // getRealSize reports the full physical display, including the areas under the status and
        // navigation bars.
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Uses the longer side, so the height fits portrait whatever the current rotation. For
        // example, a 1080x2340 display reported in landscape as 2340x1080 still yields 2340.
        params.height = Math.max(point.x, point.y);

        params.gravity = Gravity.TOP;

        // Together these flags let the content draw under translucent system bars and extend past
        // the normal screen limits.
        params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // From API 26 the window is TYPE_APPLICATION_OVERLAY and from API 24 TYPE_PHONE, which
        // need the draw-over-other-apps permission. Earlier releases use TYPE_TOAST.
        if (osVersion >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (osVersion >= Build.VERSION_CODES.N) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        // Hides the status and navigation bars and lays out as if they were absent. Sticky
        // immersive mode lets a swipe reveal them only briefly.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // A translucent pixel format lets transparent parts of the view show whatever lies beneath
        // the overlay.
        params.format = PixelFormat.TRANSLUCENT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.packageName = context.getPackageName();

        return params;
    }
}
