// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import org.bukkit.Location;
import org.bukkit.entity.SplashPotion;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

public class CraftSplashPotion extends CraftProjectile implements SplashPotion {
	private ItemStack item;

	public CraftSplashPotion(ProjectileSource shooter, Location location) { super(shooter, location); }

	public ItemStack getItem() { return item; }
	public void setItem(ItemStack item) { this.item = item; }
}
