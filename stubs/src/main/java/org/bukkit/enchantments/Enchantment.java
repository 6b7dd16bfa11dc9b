// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.enchantments;

public abstract class Enchantment {
	public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment() {};
}
