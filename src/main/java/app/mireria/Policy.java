/*
 * A constant holder that cannot be instantiated; JunkItem types and the junk screens compare
 * handler ids against it.
 */
package app.mireria;

/** Ids of the notification handlers the junk screens read. */
public final class Policy {
    /** The junk cleaner's handler and the uid of its stored items. */
    public static final int JUNK_TYPE = 65534;

    private Policy() {
    }
}
