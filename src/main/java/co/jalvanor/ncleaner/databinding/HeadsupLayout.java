/*
 * Binding for the notification_headsup layout: it finds the main, title and content views once,
 * and setData copies a HeadsupData into them and becomes that data's visibility listener, so later
 * HeadsupData.setVisibility calls show or hide mainView directly.
 */
package co.jalvanor.ncleaner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.ui.notifications.headsup.HeadsupData;

/**
 * Binding of notification_headsup: the main view with the title and text of the variable data,
 * shown while data is visible.
 */
public class HeadsupLayout extends ViewDataBinding {
    public final View mainView;
    public final TextView titleText;
    public final TextView contentText;
    public HeadsupData data;

    public HeadsupLayout(View root) {
        super(null, root, 0);
        mainView = root.findViewById(R.id.main_view);
        titleText = root.findViewById(R.id.noti_title);
        contentText = root.findViewById(R.id.content_text);
    }

    /** Inflates the layout into parent (when attachToParent) and binds it. */
    public static HeadsupLayout inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false and added by hand, so the View kept is the layout
        // root, not parent.
        View view = inflater.inflate(R.layout.notification_headsup, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return new HeadsupLayout(view);
    }

    public void setData(HeadsupData data) {
        this.data = data;
        titleText.setText(data.title);
        contentText.setText(data.text);
        mainView.setVisibility(data.visibility);
        // Replaces any listener the data had, so only the most recently bound layout follows it.
        data.visibilityListener = mainView::setVisibility;
    }
}
