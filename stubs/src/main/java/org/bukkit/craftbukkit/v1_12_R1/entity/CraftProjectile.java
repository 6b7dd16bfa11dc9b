// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import org.bukkit.Location;
import org.bukkit.entity.Projectile;
import org.bukkit.projectiles.ProjectileSource;

public abstract class CraftProjectile extends CraftEntity implements Projectile {
	private final ProjectileSource shooter;

	public CraftProjectile(ProjectileSource shooter, Location location) {
		super(location, 0.5);
		this.shooter = shooter;
	}

	public ProjectileSource getShooter() { return shooter; }
}
