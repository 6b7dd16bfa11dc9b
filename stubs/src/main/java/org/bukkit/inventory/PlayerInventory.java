// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.inventory;

public interface PlayerInventory {
	ItemStack getItemInMainHand();
	void setItemInMainHand(ItemStack item);
	ItemStack getItemInOffHand();
	void setItemInOffHand(ItemStack item);
	ItemStack[] getStorageContents();
	void setStorageContents(ItemStack[] items);
}
