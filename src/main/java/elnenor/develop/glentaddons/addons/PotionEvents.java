/*
 * Adds custom behaviour to potions whose item NBT carries an "addons" compound. Drinking one can
 * push the player, teleport them back after a delay, keep their effects through a death, grant a
 * risky resistance buff, or arm a reaction when they are hit. Splashing one can, after an optional
 * cooldown, give extra effects, shuffle inventories or cause explosions on those hit. Timed states
 * live in timeEvents as tag-to-expiry entries per player: a once-per-second task shows them on the
 * action bar and prunes them, and the damage and death handlers read them. saveEffects and effects
 * carry potion effects from a death to the following respawn, and most actions are blocked or
 * skipped in the world named "lobby".
 */
package elnenor.develop.glentaddons.addons;

import elnenor.develop.glentaddons.Main;
import elnenor.develop.glentaddons.utils.ItemUtils;
import elnenor.develop.glentaddons.utils.TimeUtils;
import elnenor.develop.glentaddons.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftSplashPotion;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class PotionEvents implements Listener {

	/**
	 * Potion effects captured at death, keyed by player name, until the respawn handler restores
	 * them; dropped on quit or after restore.
	 */
	Map<String, Collection<PotionEffect>> effects = new HashMap<>();
	/**
	 * Per player UUID, each active timed state's tag maps to its expiry in epoch milliseconds; the
	 * tag's "name" is shown on the action bar, and "save" = 1 keeps the entry through death.
	 */
	Map<UUID, Map<NBTTagCompound, Long>> timeEvents = new HashMap<>();
	/**
	 * By player name, the pending task that ends a saveWithDeath window; while a key is present, a
	 * death keeps the player's potion effects.
	 */
	Map<String, BukkitTask> saveEffects = new HashMap<>();
	
	public PotionEvents() {
		// Starts at once and repeats every 20 ticks, about once a second.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getInstance(), new Runnable() {
			@Override
			public void run() {
				long date = (new Date()).getTime();
				// Loops over array copies of the key sets so entries can be removed mid-loop
				// without a ConcurrentModificationException; offline players are skipped but keep
				// their entries.
				for (Object key: timeEvents.keySet().toArray()) {
					Player p = Bukkit.getPlayer((UUID) key);
					if (p != null && p.isOnline()) {
						List<String> actionbar = new ArrayList<>();
						for (Object keyTag: timeEvents.get(key).keySet().toArray()) {
							long time = timeEvents.get(key).get(keyTag);
							// An expired entry is dropped with no end message; each live entry
							// adds one labelled countdown.
							if (time <= date)
								timeEvents.get(key).remove(keyTag);
							else { 
								NBTTagCompound tag = (NBTTagCompound) keyTag;
								// Remaining milliseconds as minutes and seconds, read in UTC: 75000 ms
								// shows as "1:15". Only the minute-of-hour is formatted, so an hour or
								// more wraps.
								SimpleDateFormat format = new SimpleDateFormat("m:ss");
								format.setTimeZone(TimeZone.getTimeZone("UTC"));
								actionbar.add(tag.getString("name")+" \u00a7f("+format.format(new Date(time-date))+")");
							}
						}
						// Parts are joined with three spaces; once nothing is left, an empty
						// message clears the bar and the player's map is removed, so later passes
						// skip them.
						if (actionbar.size() > 0)
				            p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(String.join("   ", actionbar)));
						else {
							p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(""));
							timeEvents.remove(key);
						}
					}
				}
				
			}
		}, 0, 20);
	}
	
	@EventHandler(ignoreCancelled = true)
	public void ProjectileLaunchEvent(ProjectileLaunchEvent e) {
		if (e.getEntity() instanceof CraftSplashPotion) {
			CraftSplashPotion potion = (CraftSplashPotion) e.getEntity();
			// Only splash potions thrown by players in the lobby world are stopped; elsewhere the
			// splash handler runs their addons.
			if (potion.getWorld().getName().equals("lobby") && potion.getShooter() instanceof Player) {
				NBTTagCompound tag = ItemUtils.getNBT(potion.getItem());
				if (tag != null) 
					if (tag.hasKey("addons")) {
						((Player) potion.getShooter()).sendMessage("§cИзвини, но эти зелья запрещены на спавне и PvP арене");
						e.setCancelled(true);
					}
			}
		}
	}
	
	@EventHandler
	public void PlayerMoveEvent(PlayerMoveEvent e) {
		// Cancels upward moves while Slowness has an amplifier above 4 (level 6 or higher), which
		// stops jumping and climbing. The same-world check comes first because Location.distance
		// throws across worlds, and moves of 5 blocks or more are left alone.
		if (e.getTo().getWorld() == e.getFrom().getWorld() && e.getTo().getY() > e.getFrom().getY() 
				&& e.getTo().distance(e.getFrom()) < 5) 
			if (e.getPlayer().hasPotionEffect(PotionEffectType.SLOW))
				if (e.getPlayer().getPotionEffect(PotionEffectType.SLOW).getAmplifier() > 4) 
					e.setCancelled(true);
	}
	
	@EventHandler
	public void PlayerDeathEvent(PlayerDeathEvent e) {
		Player p = e.getEntity();
		// During a saveWithDeath window the current effects are stored for respawn, and timed
		// entries are then not pruned at all.
		if (saveEffects.containsKey(p.getName()))
			effects.put(p.getName(), p.getActivePotionEffects());
		
		else if (timeEvents.containsKey(p.getUniqueId())) {
			// Otherwise only entries with "save" = 1 (from back and from splash cooldowns) survive
			// the death; if none remain, the player's map is removed.
			for (Object keyTag: timeEvents.get(p.getUniqueId()).keySet().toArray())
				if (((NBTTagCompound)keyTag).getInt("save") != 1)
					timeEvents.get(p.getUniqueId()).remove(keyTag);
			if (timeEvents.get(p.getUniqueId()).size() == 0)
				timeEvents.remove(p.getUniqueId());
		}
	}
	
	@EventHandler
	public void PlayerQuitEvent(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		// A player who quits before respawning loses the saved effects.
		if (effects.containsKey(p.getName()))
			effects.remove(p.getName());
	}
	
	@EventHandler
	public void PlayerRespawnEvent(PlayerRespawnEvent e) {
		Player p = e.getPlayer();
		
		// Restores one tick after the respawn event; the saved set is removed after being added,
		// so it is restored only once.
		Bukkit.getScheduler().runTaskLater(Main.getInstance(), new Runnable() {
			@Override
			public void run() {
				if (effects.containsKey(p.getName())) {
					p.addPotionEffects(effects.get(p.getName()));
					effects.remove(p.getName());
				}
			}
		}, 1);
	}
		
	
	@EventHandler(ignoreCancelled = true)
	public void PlayerItemConsumeEvent(PlayerItemConsumeEvent e) {
		Player p = e.getPlayer();
		NBTTagCompound tag = ItemUtils.getNBT(e.getItem());
		// Items without NBT or without addons are ignored. In the lobby the drink is cancelled, so
		// the potion is not used up and gives no vanilla effect.
		if (tag != null) 
			if (tag.hasKey("addons")) {
				
				if (p.getWorld().getName().equals("lobby")) {
					p.sendMessage("§cИзвини, но эти зелья запрещены на спавне и PvP арене");
					e.setCancelled(true);
				}
				else {
				
					NBTTagCompound addons = tag.getCompound("addons");
					
					                    
	                // velocity does not use the time settings and runs whatever other keys are
	                // present.
	                if (addons.hasKey("velocity"))
	                	velocity(p, addons.getString("velocity"));
	                
				    // time is in ticks and name labels the action-bar entry; without a "time"
				    // compound they stay 0 and "", so the timed entries below expire on the first
				    // display pass.
				    int time = 0;                	
                	String name = "";
					if (addons.hasKey("time")) {
						NBTTagCompound timeTag = addons.getCompound("time");
						time = timeTag.getInt("cooldown");
						name = timeTag.getString("name");
					}
	                
	                // One potion may carry several keys; each adds its own entry with the same
	                // time and name.
	                if (addons.hasKey("back"))
	                	back(p, addons.getCompound("back"), time, name);
	                
	                if (addons.hasKey("saveWithDeath"))
	                	saveWithDeath(p, addons.getCompound("saveWithDeath"), time, name);
	                
	                if (addons.hasKey("god"))
	                	god(p, addons.getDouble("god"), time, name);
	                
	                if (addons.hasKey("attackSelf"))
	                	attackSelf(p, addons.getCompound("attackSelf"), time, name);
				}
			}
	}
	
	/**
	 * When a player with timed entries is hit by a living entity, the reactions stored in
	 * attackSelf tags are applied back to the attacker.
	 */
	@EventHandler(ignoreCancelled = true)
	public void EntityDamageByEntityEvent(EntityDamageByEntityEvent e) {
		if (e.getEntity() instanceof Player && e.getDamager() instanceof LivingEntity) {
			Player p = (Player) e.getEntity();
			if (timeEvents.containsKey(p.getUniqueId())) {
				LivingEntity entity = (LivingEntity) e.getDamager();
				// Every entry is checked, but only tags stored whole by attackSelf can carry these
				// keys; the others hold just a name and sometimes "save".
				for (NBTTagCompound tag: timeEvents.get(p.getUniqueId()).keySet()) {
					if (tag.hasKey("addPotionTargets"))
						addPotionTargets(tag, entity);
					if (tag.hasKey("sort-inv"))
						sortinv(entity);
					if (tag.hasKey("boom"))
						boom(tag.getFloat("boom"), entity); 
					if (tag.hasKey("damage-slef")) {
						double damage = tag.getDouble("damage-slef");
						// Reflects a multiple of the incoming damage, with the player as the
						// source: a factor of 0.5 on a hit of 8 deals 4 back. Attackers already at
						// 0 health are skipped.
						if (entity.getHealth() > 0)
							entity.damage(e.getDamage()*damage, p);
					}
				}
			}
		}
	}
	
	private void attackSelf(Player p, NBTTagCompound compound, int time, String name) {
		// Ticks become milliseconds at 50 ms per tick: a time of 600 ticks expires 30000 ms from
		// now.
		long date = (new Date()).getTime()+time*50L;
		if (!timeEvents.containsKey(p.getUniqueId()))
			timeEvents.put(p.getUniqueId(), new HashMap<>());
		// The potion's own attackSelf compound is the stored key, so its reaction keys are read on
		// each hit until the entry expires.
		compound.setString("name", name);
		timeEvents.get(p.getUniqueId()).put(compound, date);
	}
	
	/**
	 * Gives Resistance with amplifier 10 for time ticks, then once a second rolls a chance to kill
	 * the player; the chance grows as the effect runs down.
	 */
	private void god(Player p, double max_chance, int time, String name) {
		long date = (new Date()).getTime()+time*50L;
		if (!timeEvents.containsKey(p.getUniqueId()))
			timeEvents.put(p.getUniqueId(), new HashMap<>());
		NBTTagCompound compound = new NBTTagCompound();
		compound.setString("name", name);
		timeEvents.get(p.getUniqueId()).put(compound, date);
		
		// Any current Resistance is removed first, because addPotionEffect without force is
		// refused while an effect of that type is active.
		PotionEffect potionEffect = new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, time, 10);
		if (p.hasPotionEffect(potionEffect.getType()))
			p.removePotionEffect(potionEffect.getType());
		p.addPotionEffect(potionEffect);
		
		// A one-element array holds the task id so the anonymous runnable can cancel itself, since
		// a captured local must be effectively final.
		final int[] scheduler = {-1};
		scheduler[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getInstance(), new Runnable() {
					@Override
					public void run() {
						boolean cancel = false;
						// The loop ends when the player is dead, the Resistance has run out, or it
						// was replaced by one with another amplifier; its action-bar entry is then
						// removed.
						if (p.isDead() || p.getHealth() == 0)
							cancel = true;
						else if (!p.hasPotionEffect(potionEffect.getType())) 
							cancel = true;
						else if (p.getPotionEffect(potionEffect.getType()).getAmplifier() != 10)
							cancel = true;
							
						

						if (cancel) {
							Bukkit.getScheduler().cancelTask(scheduler[0]);
							if(timeEvents.containsKey(p.getUniqueId()))
								if (timeEvents.get(p.getUniqueId()).containsKey(compound))
									timeEvents.get(p.getUniqueId()).remove(compound);
						}
						else {
							double random = (new Random()).nextDouble();
							double random2 = (new Random()).nextDouble();
							
							// The chance rises linearly with the elapsed share of the effect:
							// max_chance 0.5, time 200 and 100 ticks left give 0.5 × (1 − 100/200)
							// = 0.25.
							double chance = max_chance * (1 - ((double) p.getPotionEffect(potionEffect.getType()).getDuration()/time));
							
							// Succeeds when random falls in a window of width chance that starts
							// at random2 × (1 − chance). While chance is at most 1 the window
							// stays inside [0, 1], so a roll succeeds with probability chance
							// (0.25 in the example); success kills the player and ends the loop.
							if (random <= random2 * (1 - chance) + chance && random > random2 * (1 - chance)) {
								p.setHealth(0);
								Bukkit.getScheduler().cancelTask(scheduler[0]);
								if(timeEvents.containsKey(p.getUniqueId()))
									if (timeEvents.get(p.getUniqueId()).containsKey(compound))
										timeEvents.get(p.getUniqueId()).remove(compound);
							}
						}
					}
				}, 0, 20);

	}
	
	/**
	 * Opens a window of time ticks in which a death keeps potion effects; drinking again cancels
	 * the pending end task and restarts the window.
	 */
	private void saveWithDeath(Player p, NBTTagCompound save, int time, String name) {
		long date = (new Date()).getTime()+time*50L;
		if (!timeEvents.containsKey(p.getUniqueId()))
			timeEvents.put(p.getUniqueId(), new HashMap<>());
		NBTTagCompound compound = new NBTTagCompound();
		compound.setString("name", name);
		timeEvents.get(p.getUniqueId()).put(compound, date);
		
		if (saveEffects.containsKey(p.getName())) {
			BukkitTask task = saveEffects.get(p.getName());
			if (!task.isCancelled())
				task.cancel();
		}
		
        // Optional "before" and "after" compounds each give a title and a sound; empty strings are
        // skipped.
        if (save.hasKey("before")) {
        	NBTTagCompound before = save.getCompound("before");
        	String title = before.getString("title");
        	if (!title.equals(""))
        		Utils.sendTitle(p, title);
        	String sound = before.getString("sound");
        	if (!sound.equals(""))
        		Utils.playSound(p, sound);
        }
        
        
		// After time ticks, the after title and sound play and the name leaves saveEffects, which
		// ends the window.
		BukkitTask task = Bukkit.getScheduler().runTaskLater(Main.getInstance(), new Runnable() {
			@Override
			public void run() {
		        if (save.hasKey("after")) {
		        	NBTTagCompound after = save.getCompound("after");
		        	String title = after.getString("title");
		        	if (!title.equals(""))
		        		Utils.sendTitle(p, title);
		        	String sound = after.getString("sound");
		        	if (!sound.equals(""))
		        		Utils.playSound(p, sound);
		        }
				saveEffects.remove(p.getName());					
			}
		}, time);
		// Stored as soon as the task is scheduled, so a death right after drinking is already
		// covered.
		saveEffects.put(p.getName(), task);
	}
	
	/**
	 * Records where the player stands now and teleports them back there after time ticks.
	 */
	private void back(Player p, NBTTagCompound back, int time, String name) {
		
		long date = (new Date()).getTime()+time*50L;
		if (!timeEvents.containsKey(p.getUniqueId()))
			timeEvents.put(p.getUniqueId(), new HashMap<>());
		NBTTagCompound compound = new NBTTagCompound();
		compound.setString("name", name);
		// "save" = 1 keeps this countdown through a death.
		compound.setInt("save", 1);
		timeEvents.get(p.getUniqueId()).put(compound, date);

		final Location loc = p.getLocation().clone();
		
        if (back.hasKey("before")) {
        	NBTTagCompound before = back.getCompound("before");
        	String title = before.getString("title");
        	if (!title.equals(""))
        		Utils.sendTitle(p, title);
        	String sound = before.getString("sound");
        	if (!sound.equals(""))
        		Utils.playSound(p, sound);
        }
        
		// Teleports first, then shows the after title and sound.
		Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
			@Override
			public void run() {		
				p.teleport(loc);
		        if (back.hasKey("after")) {
		        	NBTTagCompound after = back.getCompound("after");
		        	String title = after.getString("title");
		        	if (!title.equals(""))
		        		Utils.sendTitle(p, title);
		        	String sound = after.getString("sound");
		        	if (!sound.equals(""))
		        		Utils.playSound(p, sound);
		        }
			}
		}, time);
		
	}
	
	
	/**
	 * Applies Utils.velocity with the stored string one tick after the drink.
	 */
	private void velocity(final Player p, final String vectorStr) {
		Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
			@Override
			public void run() {
				Utils.velocity(p, vectorStr);
			}
		}, 1);
	}

	/**
	 * LOWEST priority runs this before other listeners of the event.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void PotionSplashEvent(PotionSplashEvent e) {
		NBTTagCompound tag = ItemUtils.getNBT(e.getPotion().getItem());
		if (tag != null) {
			if (tag.hasKey("addons")) {
				// Setting intensity to 0 removes the shooter from the affected set, so the thrower
				// gets neither the vanilla effects nor the addon actions below.
				if (e.getPotion().getShooter() instanceof LivingEntity)
					e.setIntensity((LivingEntity) e.getPotion().getShooter(), 0);
				NBTTagCompound addons = tag.getCompound("addons");
				
				long tick = 0;
				
				// A cooldown delays the actions by its "time" in ticks; hit players get its title
				// and sound now, plus an action-bar countdown.
				if (addons.hasKey("cooldown")) {
					NBTTagCompound cooldown = addons.getCompound("cooldown");
					tick = cooldown.getInt("time");
					// The value passed for %time% is tick/20 with integer division, so 150 ticks
					// gives 7.
					String title = cooldown.getString("title").replace("%time%", TimeUtils.getTimeInSeconds(tick/20));
					String sound = cooldown.getString("sound");
					
					NBTTagCompound compound = new NBTTagCompound();
					compound.setString("name", cooldown.getString("name"));
					// One compound, with "save" = 1, is shared by all hit players, so each
					// countdown survives death.
					compound.setInt("save", 1);
					long date = (new Date()).getTime()+tick*50;
					for (LivingEntity entity: e.getAffectedEntities()) {
						if (entity instanceof Player) {
							Player p = (Player) entity;
							if (!title.equals(""))
								Utils.sendTitle(p, title);
							if (!sound.equals(""))
								Utils.playSound(p, sound);
							// With a time of 0, the title and sound still play but no countdown is
							// added.
							if (tick > 0) {
								if (!timeEvents.containsKey(p.getUniqueId()))
									timeEvents.put(p.getUniqueId(), new HashMap<>());
								timeEvents.get(p.getUniqueId()).put(compound, date);
							}
						}
					}
				}
				
				// Runs after tick ticks on the entities hit at splash time, so each action
				// re-checks whether players are online or in the lobby.
				Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
					@Override
					public void run() {
						LivingEntity[] arr = e.getAffectedEntities().toArray(new LivingEntity[e.getAffectedEntities().size()]);
						
						if (addons.hasKey("addPotionTargets"))
							addPotionTargets(addons, arr);
						if (addons.hasKey("sort-inv"))
							sortinv(arr);
						if (addons.hasKey("boom"))
							boom(addons.getFloat("boom"), arr);
					}
				}, tick);
			}
		}
	}
	
	/**
	 * Explodes at each living entity hit; offline players, players in the lobby and dead entities
	 * are skipped.
	 */
	private void boom(float power, LivingEntity... affectedEntities) {
		for (LivingEntity entity: affectedEntities) {
			if (entity instanceof Player) {
				Player p = (Player) entity;
				if (!p.isOnline() || p.getWorld().getName().equals("lobby")) 
					continue;
			}
			if (!entity.isDead()) 
				entity.getWorld().createExplosion(entity.getLocation(), power);
		}
	}
	
	/**
	 * Shuffles the storage slots of each online player outside the lobby; entities that are not
	 * players are ignored.
	 */
	private void sortinv(LivingEntity... affectedEntities) {
		for (LivingEntity entity: affectedEntities) {
			if (entity instanceof Player) {
				Player p = (Player) entity;
				if (p.isOnline() && !p.getWorld().getName().equals("lobby")) {
					ItemStack[] items = p.getInventory().getStorageContents();
					// Shuffles the array itself through its list view, so the order does not depend
					// on the items.
					Collections.shuffle(Arrays.asList(items));
					p.getInventory().setStorageContents(items);
				}
			}
		}
	}

	/**
	 * Reads the "addPotionTargets" list of effect compounds and applies each effect to every
	 * entity, except offline players and anything in the lobby.
	 */
	private void addPotionTargets(final NBTTagCompound addons, LivingEntity... affectedEntities) {
		// Type 10 asks for compound elements in NBT tag numbering.
		NBTTagList list = addons.getList("addPotionTargets", 10);
		for (int i = 0; i < list.size(); i++) {
			NBTTagCompound effect = list.get(i);
				
			// Each element gives a numeric effect Id, a Duration in ticks and an Amplifier.
			PotionEffectType type = PotionEffectType.getById(effect.getInt("Id"));

			// Missing values default to 1 tick and amplifier 0 (level I).
			int duration = 1;
			if (effect.hasKey("Duration"))
				duration = effect.getInt("Duration");
			
			int amplifier = 0;
			if (effect.hasKey("Amplifier"))
				amplifier = effect.getInt("Amplifier");
			PotionEffect potion = new PotionEffect(type, duration, amplifier);
			
			for (LivingEntity entity: affectedEntities) {
				if (entity instanceof Player && !((Player) entity).isOnline())
					continue;
				if (entity.getWorld().getName().equals("lobby"))
					continue;
				
				// The current effect of the type is removed first, since addPotionEffect without
				// force is refused while one is active, so the listed effect always replaces it.
				if (entity.hasPotionEffect(type))
					entity.removePotionEffect(type);
				entity.addPotionEffect(potion);
			}
			
		}
	}
	
}
