// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit;

public enum Sound {
	ENTITY_PLAYER_LEVELUP
}
