// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import org.bukkit.Location;
import org.bukkit.entity.Arrow;
import org.bukkit.projectiles.ProjectileSource;

public class CraftArrow extends CraftProjectile implements Arrow {
	public CraftArrow(ProjectileSource shooter, Location location) { super(shooter, location); }
}
