// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package net.minecraft.server.v1_12_R1;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
	private final List<NBTBase> list = new ArrayList<>();

	public int size() { return list.size(); }
	public NBTTagCompound get(int i) { return (NBTTagCompound) list.get(i); }
	public String getString(int i) { return ((NBTTagString) list.get(i)).data; }
	public void add(NBTBase tag) { list.add(tag); }
	public byte getTypeId() { return 9; }

	/** The type of the list's elements; 0 while it is empty. */
	int elementType() { return list.isEmpty() ? 0 : list.get(0).getTypeId(); }

	public NBTBase clone() {
		NBTTagList copy = new NBTTagList();
		for (NBTBase tag : list) copy.add(tag.clone());
		return copy;
	}

	public boolean equals(Object o) { return o instanceof NBTTagList && ((NBTTagList) o).list.equals(list); }
	public int hashCode() { return list.hashCode(); }
}
