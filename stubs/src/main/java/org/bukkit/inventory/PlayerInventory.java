// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.inventory;

import org.bukkit.Material;

public interface PlayerInventory {
	ItemStack getItemInMainHand();
	void setItemInMainHand(ItemStack item);
	int first(Material material);
	ItemStack getItem(int index);
	ItemStack[] getStorageContents();
	void setStorageContents(ItemStack[] items);
}
