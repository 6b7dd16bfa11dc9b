/*
 * Gives items scripted behavior through NBT. An item's "interact" entries each list Bukkit action
 * names under "action" and steps under "execute"; the steps are sound, velocity, addPotionEffect,
 * saveLocation and tpLocation. On a main-hand interaction, every entry whose action matches runs
 * its steps in order, and the handler then either keeps the item or consumes one. Velocity and
 * teleport steps put a timed task into saveFall, and while that task is pending the player's next
 * fall damage is cancelled. saveLocation writes a "location" compound into a copy of the item, and
 * tpLocation reads it back.
 */
package elnenor.develop.glentaddons.addons;

import elnenor.develop.glentaddons.Main;
import elnenor.develop.glentaddons.utils.ItemUtils;
import elnenor.develop.glentaddons.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class InteractEvents implements Listener {
	
	/**
	 * Keyed by player name; an entry leaves the map when its task fires or when it absorbs a fall,
	 * so at most one fall is cancelled per window.
	 */
	Map<String, BukkitTask> saveFall = new HashMap<>();
	
	@EventHandler
	public void EntityDamageEvent(EntityDamageEvent e) {
		if (e.getEntity() instanceof Player && e.getCause() == EntityDamageEvent.DamageCause.FALL) {
			Player p = (Player) e.getEntity();
			if (saveFall.containsKey(p.getName())) {
				e.setCancelled(true);
				saveFall.get(p.getName()).cancel();
				saveFall.remove(p.getName());
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOWEST)
	public void PlayerInteractEvent(PlayerInteractEvent e) {
		// The event fires once per hand, so skipping the off hand handles each interaction once.
		if (e.getHand() == EquipmentSlot.OFF_HAND) return;
		Player p = e.getPlayer();
		ItemStack is = p.getInventory().getItemInMainHand();
		if (is == null) return;
		NBTTagCompound tag = ItemUtils.getNBT(is);
		if (tag == null) return;
		NBTTagCompound[] tags = ItemUtils.getNBTArray(tag, "interact");
		if (tags == null) return;
		// In the world named "lobby", any item carrying interact data is blocked before any action
		// is matched.
		if (p.getWorld().getName().equals("lobby")) {
			p.sendMessage("§cИзвини, но эти предметы запрещены на спавне и PvP арене");
			e.setCancelled(true);
			return;
		}
		boolean matched = false;
		// 1: keep the item, 2: consume one
		int keepOrConsume = 0;
		for (NBTTagCompound t : tags) {
			// NBT type 8 reads the list as strings; 10, used for potion effects, reads compounds.
			NBTTagList list = t.getList("action", 8);
			int i = 0;
			while (i < list.size() && !list.getString(i).equals(e.getAction().name())) i++;
			// If the search ran to the end, this entry's actions do not include the current one.
			if (i == list.size()) continue;
			// A matching action counts even when the entry has no execute list, which later makes
			// the item consumable.
			if (!matched) matched = true;
			NBTTagCompound[] arr = ItemUtils.getNBTArray(t, "execute");
			if (arr == null) continue;
			for (NBTTagCompound t2 : arr) {
				// These are separate ifs, so one step compound can trigger several of them, always
				// in this order.
				if (t2.hasKey("sound")) {
					Utils.playSound(p, t2.getString("sound"));
				} if (t2.hasKey("velocity")) {
					Utils.velocity(p, t2.getString("velocity"));
					// The old task is cancelled first; otherwise, when it fired, it would remove
					// the new entry under the same name early.
					if (saveFall.containsKey(p.getName()))
						saveFall.get(p.getName()).cancel();
					saveFall.put(p.getName(), Bukkit.getScheduler().runTaskLater(Main.getInstance(), new Runnable() {
						public void run() {
							saveFall.remove(p.getName());
						}
					}, 200));
				} if (t2.hasKey("addPotionEffect")) {
					Utils.addPotionEffect(t2.getList("addPotionEffect", 10), p);
				} if (t2.hasKey("saveLocation")) {
					ItemStack savedItem = saveLocation(is, p);
					if (savedItem != null) {
						is = savedItem;
						// The enchantment is added to the stored copy, which replaces the held
						// item. The flag is set to 1 even when saving fails, so the item is kept
						// either way.
						is.addUnsafeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, 1);
						p.getInventory().setItemInMainHand(is);
					}
					keepOrConsume = 1;
				} if (t2.hasKey("tpLocation")) {
					// A successful teleport leaves keepOrConsume untouched, so the item is consumed
					// unless another step set 1.
					if (tpLocation(is, p)) continue;
					// A failed teleport, because no location is saved or its world is not loaded,
					// keeps the item.
					keepOrConsume = 1;
				}
			}
		}
		// An item with only a sound step has matched true and the flag still 0, so the flag
		// becomes 2 and one item is used up.
		if (matched && keepOrConsume == 0) keepOrConsume = 2;
		if (keepOrConsume == 2) is.setAmount(is.getAmount()-1);
	}
	
	private boolean tpLocation(ItemStack is, Player p) {
		net.minecraft.server.v1_12_R1.ItemStack itemStack = CraftItemStack.asNMSCopy(is);
		NBTTagCompound tag = itemStack.getTag();
		if (tag != null) {
			if (tag.hasKey("location")) {
				NBTTagCompound d = tag.getCompound("location");
				// Bukkit returns null for a world name that is not loaded, and the method then
				// falls through to the hint message.
				World w = Bukkit.getWorld(d.getString("world"));
				if (w != null) {
					if (saveFall.containsKey(p.getName()))
						saveFall.get(p.getName()).cancel();
					// Teleporting gives a shorter fall-protection window of 100 ticks, against 200
					// for velocity steps.
					saveFall.put(p.getName(), Bukkit.getScheduler().runTaskLater(Main.getInstance(), new Runnable() {
						public void run() {
							saveFall.remove(p.getName());
						}
					}, 100));
					p.teleport(new Location(w, d.getDouble("x"), d.getDouble("y"), d.getDouble("z"), d.getFloat("yaw"), d.getFloat("pitch")));
					p.sendMessage("§aТелепортация!");
					return true;
				}
			}
		}
		p.sendMessage("§eЧтобы сохранить позицию, нажмите правой кнопкой пыши (ПКМ)");
		return false;
    }

	/**
	 * Returns a new Bukkit copy carrying the player's current location, or null when the item has
	 * no tag or already has a location, so a saved location is never overwritten.
	 */
	private ItemStack saveLocation(ItemStack is, Player p) {
		Location loc = p.getLocation();
		net.minecraft.server.v1_12_R1.ItemStack itemStack = CraftItemStack.asNMSCopy(is);
		NBTTagCompound tag = itemStack.getTag();
		if (tag == null) return null;
		if (!tag.hasKey("location")) {
			NBTTagCompound d = new NBTTagCompound();
			d.setString("world", loc.getWorld().getName());
			d.setDouble("x", loc.getX());
			d.setDouble("y", loc.getY());
			d.setDouble("z", loc.getZ());
			d.setFloat("yaw", loc.getYaw());
			d.setFloat("pitch", loc.getPitch());
			tag.set("location", d);
			// Only the NMS copy is modified, so the caller has to put the returned stack into the
			// player's hand.
			itemStack.setTag(tag);
			is = CraftItemStack.asBukkitCopy(itemStack);
			p.sendMessage("§aПозиция сохранена!\n§aЧтобы телепортироваться на позицию, нажмите левой кнопкой пыши (ЛКМ)");
			return is;
		}
		p.sendMessage("§cПредмет уже имеет сохранённую локацию!");
		return null;
	}

}
