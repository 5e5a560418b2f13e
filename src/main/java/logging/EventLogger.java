/*
 * Builds a method-entry trace one parameter at a time. addParameter adds name=value pairs, and
 * send closes the parenthesis and logs with the class name as tag.
 */
package logging;

import timber.log.Timber;

/**
 * Hugo-style method-entry trace: "⇢ method(name=value, ...)", written at verbose level only while
 * {@link Logger#debugEnabled} is on.
 */
public class EventLogger {
    private final String className;
    private final StringBuilder text;
    private int count;

    public EventLogger(String className, String methodName) {
        this.className = className;
        this.text = new StringBuilder("\u21E2 ").append(methodName).append('(');
    }

    public EventLogger addParameter(String name, Object value) {
        // count grows on every call, so only the second and later pairs get a comma, as in "a=1,
        // b=2".
        if (count++ > 0) {
            text.append(", ");
        }
        text.append(name).append('=').append(value);
        return this;
    }

    public void send() {
        if (Logger.debugEnabled) {
            Timber.tag(className).v("%s)", text);
        }
    }
}
