/*
 * A rule record with a final value, action and type, plus one mutable item slot; handlers key
 * their rules by value in a map.
 */
package handler;

import android.text.TextUtils;

import java.util.Objects;

/**
 * One rule of a handler: {@code value} is a package name (junk cleaner, 65534) or a notification
 * key (system hider, 65532); {@code action} 1 lets the package's notifications through, 2 blocks
 * them, 3 hides the keyed notification; {@code type} is the handler. {@code item} optionally holds
 * the notification the rule was made for and takes no part in equality.
 */
public class FilterRule {
    public final String value;
    public final int action;
    public final int type;
    public Object item;

    public FilterRule(String value, int action, int type) {
        this(value, action, type, null);
    }

    public FilterRule(String value, int action, int type, Object item) {
        this.value = value;
        this.action = action;
        this.type = type;
        this.item = item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilterRule)) return false;
        FilterRule r = (FilterRule) o;
        // TextUtils.equals treats two null values as equal, so two rules with null values can
        // match.
        return action == r.action && type == r.type && TextUtils.equals(value, r.value);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal rules hash alike. item is left out of
        // both, so setting it later does not move a rule within a hash set.
        return Objects.hash(value, action, type);
    }
}
