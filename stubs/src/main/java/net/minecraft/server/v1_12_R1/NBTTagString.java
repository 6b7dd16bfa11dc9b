// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package net.minecraft.server.v1_12_R1;

public class NBTTagString extends NBTBase {
	final String data;

	public NBTTagString(String data) { this.data = data; }

	public byte getTypeId() { return 8; }
	public NBTBase clone() { return this; }
	public boolean equals(Object o) { return o instanceof NBTTagString && ((NBTTagString) o).data.equals(data); }
	public int hashCode() { return data.hashCode(); }
}
