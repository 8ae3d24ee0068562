/*
 * Stand-in for Paper's org.bukkit.event.Listener: a marker for classes holding event handlers.
 */
package org.bukkit.event;

public interface Listener {
}
