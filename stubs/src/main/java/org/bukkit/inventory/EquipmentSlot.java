// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.inventory;

public enum EquipmentSlot {
	HAND, OFF_HAND
}
