/* Stand-in of the Forge host (net.minecraftforge), written from the mod's call sites: the base of all events.
 * Only events that override isCancelable() (here RightClickBlock) may be cancelled; the others
 * throw UnsupportedOperationException from setCanceled(true), as the host does. */
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }

    private boolean canceled;

    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(
                    "Attempted to call Event#setCanceled() on a non-cancelable event of type: "
                            + getClass().getName());
        }
        canceled = cancel;
    }
}
