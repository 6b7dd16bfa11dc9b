// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static CraftServer server;

	public static CraftServer getServer() { return server; }
	/**
	 * Setting the server again replaces it here, unlike Bukkit, which throws when a server is
	 * already set.
	 */
	public static void setServer(CraftServer server) { Bukkit.server = server; }
	public static PluginManager getPluginManager() { return server; }
	public static BukkitScheduler getScheduler() { return server; }
	public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
	public static Player getPlayer(UUID id) { return server.getPlayer(id); }
	public static World getWorld(String name) { return server.getWorld(name); }
	public static Entity getEntity(UUID id) { return server.getEntity(id); }
}
