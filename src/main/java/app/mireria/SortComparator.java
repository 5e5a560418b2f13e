/*
 * Comparator chosen by kind. Kind 0 orders JunkItem by size, largest first. Other kinds, such as
 * REVERSE_NAME, order File by name in reverse.
 */
package app.mireria;

import java.io.File;
import java.util.Comparator;

import app.storage.JunkItem;

public final class SortComparator implements Comparator {
    public final int kind;

    public static final SortComparator REVERSE_NAME = new SortComparator(1);

    @Override
    public final int compare(final Object item1, final Object item2) {
        switch (kind) {
            default:return ((File)item2).getName().compareTo(((File)item1).getName());
            // Sizes 10 and 30 give 30 - 10 = 20, so 30 sorts first.
            case 0: return (int) (((JunkItem)item2).size - ((JunkItem)item1).size);
        }
    }

    public SortComparator(int kind) {
        this.kind = kind;
    }
}
