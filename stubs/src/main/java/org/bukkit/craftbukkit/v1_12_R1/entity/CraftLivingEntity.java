// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.SplashPotion;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A living mob; players build on it. Health runs from 0 to 20. */
public class CraftLivingEntity extends CraftEntity implements LivingEntity {
	private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
	private double health = 20;

	public CraftLivingEntity(Location location, double height) { super(location, height); }

	/** Without force an effect never replaces one of the same type. */
	public boolean addPotionEffect(PotionEffect effect) { return effects.putIfAbsent(effect.getType(), effect) == null; }

	public boolean addPotionEffects(Collection<PotionEffect> added) {
		boolean all = true;
		for (PotionEffect effect : added) all &= addPotionEffect(effect);
		return all;
	}

	public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
	public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
	public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
	public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
	public double getHealth() { return health; }

	public void setHealth(double health) {
		if (health < 0 || health > getMaxHealth()) throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", not " + health);
		this.health = health;
	}

	public double getMaxHealth() { return 20; }
	public void damage(double amount, Entity source) { setHealth(Math.max(0, health - amount)); }
	public boolean isDead() { return super.isDead() || health <= 0; }

	/** One tick of the server: every effect loses a tick and ends at 0. */
	public void tickEffects() {
		effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier(), e.isAmbient(), e.hasParticles()));
		effects.values().removeIf(e -> e.getDuration() <= 0);
	}

	/** The projectile starts at the eyes and moves the way the entity looks. */
	@SuppressWarnings("unchecked")
	public <T extends Projectile> T launchProjectile(Class<? extends T> type) {
		Location eyes = getLocation().add(0, getHeight() * 0.85, 0);
		CraftProjectile projectile = type == Fireball.class ? new CraftFireball(this, eyes)
				: type == SplashPotion.class ? new CraftSplashPotion(this, eyes) : new CraftArrow(this, eyes);
		projectile.setVelocity(eyes.getDirection());
		return (T) projectile;
	}
}
