/*
 * Starts MainActivity under Robolectric, drains the main looper and prints a text outline of the
 * visible view tree, headed by the application and activity class names. The test is skipped
 * unless the launch system property is true, so normal runs pass with no output.
 */
package co.jalvanor.ncleaner.main;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import co.jalvanor.ncleaner.ui.main.MainActivity;

/**
 * Starts the app as the launcher does (the manifest's application, then MainActivity) and prints
 * what the home screen shows. Runs only when asked:
 * mvn -B -q test -Dtest=LaunchApp -Dlaunch=true
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void printHomeScreen() {
        // Assume turns a missing property into a skipped test, not a failure.
        Assume.assumeTrue(Boolean.getBoolean("launch"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles first so anything posted during setup is in the tree before it is printed.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("\n" + activity.getApplication().getClass().getSimpleName()
                + " > " + activity.getClass().getSimpleName() + "\n");
        print(activity.getWindow().getDecorView(), 0, out);
        System.out.println(out);
    }

    private static void print(View view, int depth, StringBuilder out) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        String line = null;
        // CompoundButton is checked first because it is also a TextView; switches print as [on] or
        // [off] before their text.
        if (view instanceof CompoundButton) {
            line = "[" + (((CompoundButton) view).isChecked() ? "on" : "off") + "] " + ((TextView) view).getText();
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line = ((TextView) view).getText().toString();
        } else if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            StringBuilder items = new StringBuilder("toolbar menu:");
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) items.append(" ").append(menu.getItem(i).getTitle());
            }
            line = items.toString();
        } else if (view.isClickable() && view.getId() != View.NO_ID) {
            line = "card " + view.getResources().getResourceEntryName(view.getId()) + ":";
        }
        if (line != null) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(line.trim()).append('\n');
            // Only printed views add a level of indent, so wrappers that print nothing leave their
            // children at the same depth.
            depth++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth, out);
            }
        }
    }
}
