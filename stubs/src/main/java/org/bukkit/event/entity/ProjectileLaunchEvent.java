// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.event.entity;

import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;

public class ProjectileLaunchEvent extends Event {
	private final Projectile projectile;

	public ProjectileLaunchEvent(Projectile what) { projectile = what; }

	public Projectile getEntity() { return projectile; }
}
