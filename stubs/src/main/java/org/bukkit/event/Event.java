// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.event;

/** The cancelled flag sits here, for the events that the plugin cancels and the ones it doesn't alike. */
public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
