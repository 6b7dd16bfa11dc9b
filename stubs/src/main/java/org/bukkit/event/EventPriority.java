// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.event;

/** Handlers are called in this order. */
public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
