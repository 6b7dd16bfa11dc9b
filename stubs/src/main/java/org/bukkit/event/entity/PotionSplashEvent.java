// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;

public class PotionSplashEvent extends ProjectileHitEvent {
	private final List<LivingEntity> affected;

	public PotionSplashEvent(ThrownPotion potion, Collection<LivingEntity> affected) {
		super(potion, null, null);
		this.affected = new ArrayList<>(affected);
	}

	public ThrownPotion getPotion() { return (ThrownPotion) getEntity(); }
	public Collection<LivingEntity> getAffectedEntities() { return new ArrayList<>(affected); }

	/** An intensity of 0 or less takes the entity off the affected list. */
	public void setIntensity(LivingEntity entity, double intensity) {
		if (intensity <= 0) affected.remove(entity);
	}
}
