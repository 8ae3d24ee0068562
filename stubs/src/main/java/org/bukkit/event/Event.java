/*
 * Stand-in for Paper's org.bukkit.event.Event. The stand-in server finds handlers by reflection,
 * so events carry no handler lists.
 */
package org.bukkit.event;

public abstract class Event {

    private final boolean async;

    protected Event() {
        this(false);
    }

    protected Event(boolean isAsync) {
        this.async = isAsync;
    }

    public final boolean isAsynchronous() {
        return async;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
