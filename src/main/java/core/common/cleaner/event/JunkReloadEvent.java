/*
 * A plain immutable message: subscribers read its one final flag and pick between the two
 * reactions described below.
 */
package core.common.cleaner.event;

/**
 * Posted on the EventBus for the open junk screens: {@code cleaned} when a clean they did not start
 * (the junk notification's clean action) has finished, otherwise the list is to be read again.
 */
public class JunkReloadEvent {
    public final boolean cleaned;

    public JunkReloadEvent(boolean cleaned) {
        this.cleaned = cleaned;
    }
}
