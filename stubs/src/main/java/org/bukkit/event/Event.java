// Stand-in for the Paper API: something that happened, passed to listeners; Cancellable ones can be stopped.
package org.bukkit.event;

public abstract class Event {

    /**
     * Every event carries a cancel flag here, while in Paper only Cancellable events do.
     */
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
