/*
 * Applies effects to players and entities from compact config strings: a sound as
 * name:volume:pitch, a title as fadeIn|stay|fadeOut|title|subtitle, and a velocity as x,y,z.
 * Potion effects come from an NBT list instead. A malformed string ends in a parse or index
 * exception rather than being ignored.
 */
package elnenor.develop.glentaddons.utils;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class Utils {
	public static Player serverPlayer() {
		// Returns whichever online player the collection yields first, or null when nobody is
		// online.
		Optional<?extends Player> player = Bukkit.getOnlinePlayers().stream().findFirst();
		if (!player.isPresent()) return null;
		return player.get();
	}
	
	public static void playSound(Player p, String str) {
		if (p == null || str == null) return;
		String[] arr = str.split(":");
		p.playSound(p.getLocation(), Sound.valueOf(arr[0]), Float.parseFloat(arr[1]), Float.parseFloat(arr[2]));
	}
	
	public static void sendTitle(Player p, String str) {
		if (p == null || str == null) return;
		// The pipe is escaped because split takes a regex. For example, "10|70|20|Hi|There" shows
		// Hi over There with 10, 70 and 20 ticks of fade-in, stay and fade-out.
		String[] arr = str.split("\\|");
		p.sendTitle(arr[3], arr[4], Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
	}
	
	public static void velocity(LivingEntity entity, String vectorStr) {
		double[] coord = Arrays.stream(vectorStr.split(",")).mapToDouble(Double::parseDouble).toArray();
		entity.setVelocity(new Vector(coord[0], coord[1], coord[2]));
	}
	
	public static void addPotionEffect(NBTTagList list, LivingEntity... affectedEntities) {
		PotionEffect[] potionEffects = new PotionEffect[list.size()];
		
		for (int i = 0; i < list.size(); i++) {
			NBTTagCompound effect = list.get(i);
			int id = effect.getInt("Id");
			int amplifier = effect.getInt("Amplifier");
			int duration = effect.getInt("Duration");
			
			potionEffects[i] = new PotionEffect(PotionEffectType.getById(id), duration, amplifier);
		}
		
		for (LivingEntity entity : affectedEntities) {
			for (PotionEffect effect : potionEffects) {
				// An existing effect is kept only if it is at least as long and as strong as the
				// new one. One of 200 ticks at amplifier 1 loses to one of 100 ticks at amplifier
				// 2, and it is removed first so the new effect can take its place.
				if (entity.hasPotionEffect(effect.getType())) {
					PotionEffect potionEffect = entity.getPotionEffect(effect.getType());
					if (potionEffect.getDuration() >= effect.getDuration() && potionEffect.getAmplifier() >= effect.getAmplifier()) continue;
					
					entity.removePotionEffect(effect.getType());
				}
				
				entity.addPotionEffect(effect);
			}
		}
	}
}
