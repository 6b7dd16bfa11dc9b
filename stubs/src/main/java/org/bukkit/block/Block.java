// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
	int getTypeId();
	boolean setTypeId(int type);
	void setType(Material type);
	Location getLocation();
	BlockFace getFace(Block block);
	Block getRelative(BlockFace face);
}
