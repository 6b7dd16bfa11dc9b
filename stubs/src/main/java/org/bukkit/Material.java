// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), WATER(8), LAVA(10), LONG_GRASS(31), YELLOW_FLOWER(37), RED_ROSE(38), FIRE(51), ICE(79),
	ARROW(262), POTION(373), SPLASH_POTION(438), SPECTRAL_ARROW(439), TIPPED_ARROW(440);

	private final int id;

	Material(int id) { this.id = id; }

	public int getId() { return id; }
}
