// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
	boolean addPotionEffect(PotionEffect effect);
	boolean addPotionEffects(Collection<PotionEffect> effects);
	boolean hasPotionEffect(PotionEffectType type);
	PotionEffect getPotionEffect(PotionEffectType type);
	void removePotionEffect(PotionEffectType type);
	Collection<PotionEffect> getActivePotionEffects();
	double getHealth();
	void setHealth(double health);
	double getMaxHealth();
	void damage(double amount, Entity source);
}
