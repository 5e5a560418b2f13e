/*
 * Keeps at most one overlay heads-up, tracked in window. show first dismisses the current one,
 * builds a HeadsupWindow with one menu item per supported type, adds it to the WindowManager and
 * posts a timed dismiss on a main-looper handler. dismiss acts only on the window that is still
 * current, so a late timeout or state callback for a replaced window does nothing; it also clears
 * the data's pending flag that show set.
 */
package co.jalvanor.ncleaner.core.service.module.headsup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.config.prefs.PreferenceConfig;
import co.jalvanor.ncleaner.ui.headsup.HeadsupMenuItem;
import co.jalvanor.ncleaner.ui.headsup.HeadsupWindow;
import co.jalvanor.ncleaner.ui.notifications.headsup.HeadsupData;

/**
 * Shows one heads-up window at a time over the screen. It goes when tapped, swiped away, or after
 * the stored timeout.
 */
public class HeadsupManager {
    private final Context context;
    private final WindowManager windowManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HeadsupWindow window;

    public HeadsupManager(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show(HeadsupData data) {
        // Removing the old window first also cancels its timeout, since dismiss clears every
        // callback on the handler.
        dismiss(window);
        final HeadsupWindow shown = new HeadsupWindow(context);
        shown.headsupView.setData(data);
        shown.headsupView.mainView.setOnClickListener(shown.clickHandler);
        // The main view takes the whole width: the items get a width of their own, past its end.
        int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.headsup_menu_item_width);
        for (int type : HeadsupWindow.getSupportTypes()) {
            HeadsupMenuItem item = new HeadsupMenuItem(context, type);
            item.setOnClickListener(shown.clickHandler);
            shown.addView(item, new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // 3: swiped away, 4: dismissed by a tap or the menu.
        shown.setOnHeadsupStateChangedListener((state, previousState) -> {
            if (state == 3 || state == 4) {
                dismiss(shown);
            }
        });
        data.pending.set(true);
        windowManager.addView(shown, createLayoutParams(shown));
        window = shown;
        // Example: with the default 4000 ms the window goes after 4 s unless a tap or swipe
        // dismissed it first.
        handler.postDelayed(() -> dismiss(shown), PreferenceConfig.getTimeout());
    }

    private void dismiss(HeadsupWindow shown) {
        // The identity check makes a repeat dismiss, such as a swipe followed by the timeout, do
        // nothing, so removeView runs once per window.
        if (shown != null && shown == window) {
            window = null;
            handler.removeCallbacksAndMessages(null);
            shown.headsupView.data.pending.set(false);
            windowManager.removeView(shown);
        }
    }

    private WindowManager.LayoutParams createLayoutParams(HeadsupWindow shown) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        params.y = shown.topMargin;
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on; older versions use
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // NOT_FOCUSABLE leaves key input to the app below; LAYOUT_IN_SCREEN measures y from the
        // top of the screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        return params;
    }
}
