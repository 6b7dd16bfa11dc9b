// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

/** An entity of the stand-in server; it is in the server's entity list from its creation until remove(). */
public class CraftEntity implements Entity {
	private final UUID id = UUID.randomUUID();
	private final double height;
	private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
	private Location location;
	private Vector velocity = new Vector(0, 0, 0);
	private boolean gravity = true, removed;
	private int fireTicks;

	public CraftEntity(Location location, double height) {
		this.location = location.clone();
		this.height = height;
		Bukkit.getServer().getEntities().add(this);
	}

	public Location getLocation() { return location.clone(); }
	public World getWorld() { return location.getWorld(); }

	/**
	 * Always succeeds, even after remove(), where the server refuses dead entities and ones with
	 * passengers.
	 */
	public boolean teleport(Location location) {
		this.location = location.clone();
		return true;
	}

	public UUID getUniqueId() { return id; }
	public double getHeight() { return height; }
	public void setGravity(boolean gravity) { this.gravity = gravity; }
	public boolean hasGravity() { return gravity; }
	public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
	public Vector getVelocity() { return velocity.clone(); }

	public void remove() {
		removed = true;
		Bukkit.getServer().getEntities().remove(this);
	}

	public boolean isDead() { return removed; }
	public void setFireTicks(int ticks) { fireTicks = ticks; }
	public int getFireTicks() { return fireTicks; }
	/**
	 * Keeps one value per key, where Bukkit keeps one per owning plugin.
	 */
	public void setMetadata(String key, MetadataValue value) { metadata.put(key, Collections.singletonList(value)); }
	public List<MetadataValue> getMetadata(String key) { return metadata.getOrDefault(key, Collections.emptyList()); }
	public boolean hasMetadata(String key) { return metadata.containsKey(key); }
}
