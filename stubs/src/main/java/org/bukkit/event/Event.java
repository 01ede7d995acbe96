// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.event;

/**
 * An event passed to listeners; a cancelled one stays cancelled for the caller to read.
 */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Any event can be cancelled here, while in Bukkit only Cancellable ones can.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
