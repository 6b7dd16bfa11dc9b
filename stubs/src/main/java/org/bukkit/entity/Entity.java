// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

public interface Entity {
	Location getLocation();
	World getWorld();
	boolean teleport(Location location);
	UUID getUniqueId();
	double getHeight();
	void setGravity(boolean gravity);
	boolean hasGravity();
	void setVelocity(Vector velocity);
	Vector getVelocity();
	void remove();
	boolean isDead();
	void setFireTicks(int ticks);
	void setMetadata(String key, MetadataValue value);
	List<MetadataValue> getMetadata(String key);
	boolean hasMetadata(String key);
}
