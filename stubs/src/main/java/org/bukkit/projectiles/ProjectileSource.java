// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.projectiles;

import org.bukkit.entity.Projectile;

public interface ProjectileSource {
	<T extends Projectile> T launchProjectile(Class<? extends T> projectile);
}
