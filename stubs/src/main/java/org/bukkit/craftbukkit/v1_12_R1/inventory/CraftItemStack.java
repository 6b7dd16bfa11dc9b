// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import net.minecraft.server.v1_12_R1.NBTTagCompound;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** An item that carries an NBT tag; each conversion copies the tag, so neither side sees the other's edits. */
public class CraftItemStack extends ItemStack {
	private final NBTTagCompound tag;

	private CraftItemStack(Material type, int amount, NBTTagCompound tag) {
		super(type, amount);
		this.tag = tag;
	}

	private static NBTTagCompound copy(NBTTagCompound tag) { return tag == null ? null : (NBTTagCompound) tag.clone(); }

	public static net.minecraft.server.v1_12_R1.ItemStack asNMSCopy(ItemStack original) {
		net.minecraft.server.v1_12_R1.ItemStack stack = new net.minecraft.server.v1_12_R1.ItemStack(original.getType(), original.getAmount());
		if (original instanceof CraftItemStack) stack.setTag(copy(((CraftItemStack) original).tag));
		return stack;
	}

	public static ItemStack asBukkitCopy(net.minecraft.server.v1_12_R1.ItemStack original) {
		return new CraftItemStack(original.getType(), original.getCount(), copy(original.getTag()));
	}
}
