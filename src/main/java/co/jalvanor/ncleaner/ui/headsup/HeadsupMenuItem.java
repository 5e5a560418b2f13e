/*
 * A centred text label for one heads-up menu action; the type it is built with is fixed and read
 * back through getType by whoever handles its click.
 */
package co.jalvanor.ncleaner.ui.headsup;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import co.jalvanor.ncleaner.R;

/**
 * An action behind the heads-up window, revealed by a horizontal drag: type 0 dismisses the
 * heads-up, type 1 hands it on.
 */
public class HeadsupMenuItem extends TextView {
    private final int type;

    public HeadsupMenuItem(Context context, int type) {
        super(context);
        this.type = type;
        setGravity(Gravity.CENTER);
        // Any type other than 0 gets the open label.
        setText(type == 0 ? R.string.hu_menu_dismiss : R.string.hu_menu_open);
    }

    public int getType() {
        return type;
    }
}
