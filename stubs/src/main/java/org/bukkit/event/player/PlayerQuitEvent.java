// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
	public PlayerQuitEvent(Player who) { super(who); }
}
