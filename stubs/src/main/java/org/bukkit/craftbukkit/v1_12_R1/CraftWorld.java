// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.entity.LightningStrike;

/** A world: a block type id per position, AIR (0) where none was set; particles, explosions and lightning are kept in seen. */
public class CraftWorld implements World {
	public final List<String> seen = new ArrayList<>();
	private final String name;
	private final Map<String, Integer> blocks = new HashMap<>();

	public CraftWorld(String name) { this.name = name; }

	public String getName() { return name; }
	public Block getBlockAt(int x, int y, int z) { return new CraftBlock(x, y, z); }

	public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
		seen.add("particle " + particle + " x" + count + " at " + location);
	}

	/**
	 * Always gives true and changes no block or entity, unlike the server, whose explosion can
	 * break blocks and hurt entities.
	 */
	public boolean createExplosion(Location location, float power) {
		seen.add("explosion " + power + " at " + location);
		return true;
	}

	/**
	 * The strike here sets no fire and damages no entity, as a server's strike can.
	 */
	public LightningStrike strikeLightning(Location location) {
		seen.add("lightning at " + location);
		return new CraftLightningStrike(location);
	}

	private static class CraftLightningStrike extends CraftEntity implements LightningStrike {
		CraftLightningStrike(Location location) { super(location, 0); }
	}

	private class CraftBlock implements Block {
		private final int x, y, z;

		CraftBlock(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public int getTypeId() { return blocks.getOrDefault(x + "," + y + "," + z, 0); }

		public boolean setTypeId(int type) {
			blocks.put(x + "," + y + "," + z, type);
			return true;
		}

		public void setType(Material type) { setTypeId(type.getId()); }
		public Location getLocation() { return new Location(CraftWorld.this, x, y, z); }

		public BlockFace getFace(Block block) {
			Location to = block.getLocation();
			for (BlockFace face : BlockFace.values())
				if (x + face.getModX() == to.getBlockX() && y + face.getModY() == to.getBlockY() && z + face.getModZ() == to.getBlockZ()) return face;
			return null;
		}

		public Block getRelative(BlockFace face) { return getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ()); }
	}
}
