// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

public abstract class PotionEffectType {
	private static final Map<Integer, PotionEffectType> byId = new HashMap<>();

	public static final PotionEffectType SLOW = byId(2), REGENERATION = byId(10), DAMAGE_RESISTANCE = byId(11), INVISIBILITY = byId(14);

	private static PotionEffectType byId(int id) {
		PotionEffectType type = new PotionEffectType() {};
		byId.put(id, type);
		return type;
	}

	public static PotionEffectType getById(int id) { return byId.get(id); }
}
