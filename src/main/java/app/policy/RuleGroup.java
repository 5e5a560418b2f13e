package app.policy;

import app.storage.JunkItem;
import app.util.RuleContainer;

public class RuleGroup implements RuleContainer {
    public final int type;
    public final JunkItem[] rules;

    public RuleGroup(int type, JunkItem[] junkItemArr) {
        this.type = type;
        JunkItem[] junkItemArr2 = junkItemArr;
        // A null array becomes empty, so rules is never null.
        if (junkItemArr2 == null) {
            junkItemArr2 = new JunkItem[0];
        }
        this.rules = junkItemArr2;
    }
}
