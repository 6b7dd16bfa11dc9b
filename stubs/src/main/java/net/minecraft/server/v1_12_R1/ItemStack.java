// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package net.minecraft.server.v1_12_R1;

import org.bukkit.Material;

public class ItemStack {
	private final Material type;
	private final int count;
	private NBTTagCompound tag;

	public ItemStack(Material type, int count) {
		this.type = type;
		this.count = count;
	}

	public Material getType() { return type; }
	public int getCount() { return count; }
	public NBTTagCompound getTag() { return tag; }
	public void setTag(NBTTagCompound tag) { this.tag = tag; }
}
