package org.bukkit.event;

/**
 * Stand-in for the Bukkit API: what a plugin registers for a type of event.
 */
public interface Listener {
}
