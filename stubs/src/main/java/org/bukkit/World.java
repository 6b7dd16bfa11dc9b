// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.LightningStrike;

public interface World {
	String getName();
	Block getBlockAt(int x, int y, int z);
	void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
	boolean createExplosion(Location location, float power);
	LightningStrike strikeLightning(Location location);
}
