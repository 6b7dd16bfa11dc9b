// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class EntityShootBowEvent extends Event {
	private final LivingEntity entity;
	private final float force;
	private Entity projectile;

	public EntityShootBowEvent(LivingEntity shooter, Entity projectile, float force) {
		entity = shooter;
		this.projectile = projectile;
		this.force = force;
	}

	public LivingEntity getEntity() { return entity; }
	public Entity getProjectile() { return projectile; }
	public void setProjectile(Entity projectile) { this.projectile = projectile; }
	public float getForce() { return force; }
}
