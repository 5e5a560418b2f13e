/*
 * Groups JunkItem rules under an integer type; a null rules array is replaced by an empty one, so
 * rules is never null.
 */
package app.policy;

import app.storage.JunkItem;
import app.util.RuleContainer;

public class RuleGroup implements RuleContainer {
    public final int type;
    public final JunkItem[] rules;

    public RuleGroup(int type, JunkItem[] rules) {
        this.type = type;
        if (rules == null) {
            rules = new JunkItem[0];
        }
        this.rules = rules;
    }
}
