package elnenor.develop.glentaddons.utils;

import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagList;

import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

public class ItemUtils {
	public static NBTTagCompound getNBT(ItemStack is) {
		// null when the item has no tag
		return CraftItemStack.asNMSCopy(is).getTag();
	}
	
	public static NBTTagCompound[] getNBTArray(NBTTagCompound tag, String key) {
		// The compounds (NBT type 10) of the list under key, in order; null when the key is absent.
		if (!tag.hasKey(key)) return null;
		NBTTagList list = tag.getList(key, 10);
		NBTTagCompound[] arr = new NBTTagCompound[list.size()];
		for (int i = 0; i < arr.length; i++) arr[i] = list.get(i);
		return arr;
	}
}
