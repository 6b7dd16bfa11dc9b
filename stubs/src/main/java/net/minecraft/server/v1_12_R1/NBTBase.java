// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package net.minecraft.server.v1_12_R1;

public abstract class NBTBase {
	/** 3 int, 5 float, 6 double, 8 string, 9 list, 10 compound. */
	public abstract byte getTypeId();

	/** A deep copy. */
	public abstract NBTBase clone();
}
