/*
 * Gives tipped arrows extra effects driven by an "addons" compound in the arrow item's NBT. When a
 * player shoots, that compound and the bow force are attached to the projectile as metadata. The
 * hit and damage handlers read it back to teleport, freeze, explode, drain health, place fluids or
 * fire, strike lightning or scale damage. Freezing turns an entity's gravity off, places ice
 * around it and runs a per-tick task whose id is kept in the static schedulers map. The quit,
 * block-break, re-freeze and disable paths use that map to undo a freeze.
 */
package elnenor.develop.glentaddons.addons;

import elnenor.develop.glentaddons.Main;
import elnenor.develop.glentaddons.utils.ItemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.v1_12_R1.NBTTagCompound;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftArrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TippedArrow;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class TippedArrowEvents implements Listener
{
	/**
	 * Maps a frozen entity's UUID to its repeating task id, stored as a decimal string and read
	 * back with Integer.parseInt to cancel it; an entry exists only while that freeze task runs.
	 */
	static Map<UUID, String> schedulers = new HashMap<>();

	/**
	 * Reads the metadata attached at shooting. A take-health arrow deals no normal damage, since
	 * its effect is applied in ProjectileHitEvent; damage-boost multiplies the damage, so 6 damage
	 * with a boost of 1.5 becomes 9.
	 */
	@EventHandler(ignoreCancelled = true)
	public void EntityDamageByEntityEvent(EntityDamageByEntityEvent e)
	{
		if ((e.getDamager() instanceof TippedArrow || e.getDamager() instanceof CraftArrow)
				&& e.getDamager().hasMetadata("addons"))
		{
			NBTTagCompound tag = (NBTTagCompound) e.getDamager().getMetadata("addons").get(0).value();

			if (tag.hasKey("take-health"))
				e.setCancelled(true);

			if (tag.hasKey("damage-boost"))
				e.setDamage(e.getDamage() * tag.getDouble("damage-boost"));
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void EntityShootBowEvent(EntityShootBowEvent e)
	{
		if ((e.getProjectile() instanceof TippedArrow || e.getProjectile() instanceof CraftArrow)
				&& e.getEntity() instanceof Player)
		{
			Player p = (Player) e.getEntity();

			// Parameters come from the stack the bow draws its arrow from: the off hand, the main
			// hand, then the first arrow stack in the inventory. Only a tipped-arrow stack has them.
			List<ItemStack> stacks = new ArrayList<>(Arrays.asList(p.getInventory().getItemInOffHand(), p.getInventory().getItemInMainHand()));
			// Storage contents can hold null slots, which is why the loop below checks for null.
			stacks.addAll(Arrays.asList(p.getInventory().getStorageContents()));
			ItemStack arrowItem = null;
			// Only the first stack of any arrow type is kept; later matches are skipped because
			// arrowItem is no longer null.
			for (ItemStack stack : stacks)
				if (arrowItem == null && stack != null && Arrays.asList(Material.ARROW, Material.SPECTRAL_ARROW, Material.TIPPED_ARROW).contains(stack.getType()))
					arrowItem = stack;
			// If the first arrow stack is plain or spectral, the shot stays vanilla even when
			// tipped arrows sit later in the inventory.
			if (arrowItem == null || arrowItem.getType() != Material.TIPPED_ARROW)
				return;

			NBTTagCompound tag = ItemUtils.getNBT(arrowItem);
			if (tag == null || !tag.hasKey("addons"))
				return;

			// Cancelling the event in the "lobby" world stops the arrow from being fired at all.
			if (p.getWorld().getName().equals("lobby"))
			{
				p.sendMessage("§cИзвини, но эти стрелы запрещены на спавне и PvP арене");
				e.setCancelled(true);
				return;
			}

			// сила натяжения хранится вместе с параметрами стрелы, её читает ProjectileHitEvent
			NBTTagCompound addons = tag.getCompound("addons");
			// The force is stored on the compound that becomes the projectile's metadata;
			// take-health multiplies its fraction by it on hit.
			addons.setFloat("force", e.getForce());

			// The compound lives only as entity metadata owned by the plugin instance, so it is
			// lost if the arrow entity is unloaded.
			e.getProjectile().setMetadata("addons",
					new FixedMetadataValue(Main.getInstance(), addons));
		}
	}

	/**
	 * Releases a frozen player on quit: restores gravity, clears id-79 blocks in the feet cell and
	 * head cell, and cancels the task so it no longer runs for an offline player.
	 */
	@EventHandler(ignoreCancelled = true)
	public void PlayerQuitEvent(PlayerQuitEvent e)
	{

		Player p = e.getPlayer();
		if (schedulers.containsKey(p.getUniqueId()))
		{
			p.setGravity(true);

			Location down = p.getLocation();
			// The head point is the feet plus the entity height; with feet at y 64.0 and height
			// 1.8, the point is at y 65.8, which is block 65, so a second cell is checked.
			Location up = p.getLocation().clone().add(0, p.getHeight(), 0);

			// если так и остался где-то стоять во льду - убираем лед по возможности
			if (down.getBlock().getTypeId() == 79)
				down.getBlock().setTypeId(0);

			// если хитбокс занимает больше одной клетки
			if (up.getBlockY() > down.getBlockY())
				if (up.getBlock().getTypeId() == 79)
					up.getBlock().setTypeId(0);

			Bukkit.getScheduler().cancelTask(Integer.parseInt(schedulers.get(p.getUniqueId())));
			schedulers.remove(p.getUniqueId());
		}

	}

	/**
	 * LOWEST priority runs this before other listeners. A frozen player may only break an id-79
	 * block in their own feet or head cell; it is cleared by hand and the event is cancelled, so
	 * it drops nothing.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void BlockBreakEvent(BlockBreakEvent e)
	{
		Player p = e.getPlayer();

		if (schedulers.containsKey(p.getUniqueId()))
		{
			Location loc = e.getBlock().getLocation();

			// если игрок хочет пробить блок на котором находится или в котором находится -
			// предотвращаем
			if (loc.distance(p.getLocation().getBlock().getLocation()) == 0
					|| loc.distance(p.getLocation().clone().add(0, 1, 0).getBlock().getLocation()) == 0)
			{
				// проверка необходимо для того, чтобы не вмешиваться в геймплей, тк другие
				// блоки мы не ломаем при замораживании, только лед
				if (e.getBlock().getTypeId() == 79)
				{
					e.getBlock().setTypeId(0);
					e.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Frozen entities have gravity off while standing inside blocks, so suffocation is cancelled
	 * for any entity without gravity.
	 */
	@EventHandler(ignoreCancelled = true)
	public void EntityDamageEvent(EntityDamageEvent e)
	{
		if (e.getCause() == EntityDamageEvent.DamageCause.SUFFOCATION)
		{
			if (e.getEntity().hasGravity() == false)
				e.setCancelled(true);
		}
	}

	/**
	 * Each key present in the compound triggers its effect independently, in this order, so one
	 * hit can fire several effects; most helpers also remove the arrow.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler(ignoreCancelled = true)
	public void ProjectileHitEvent(ProjectileHitEvent e)
	{
		Projectile arrow = e.getEntity();
		if (arrow instanceof TippedArrow || arrow instanceof CraftArrow)
		{
			if (arrow.getShooter() instanceof Player && arrow.hasMetadata("addons"))
			{
				Player p = (Player) arrow.getShooter();

				NBTTagCompound tag = (NBTTagCompound) arrow.getMetadata("addons").get(0).value();

				if (tag.hasKey("teleport")) // телепорт стрела
				{
					teleport(p, arrow);
				}

				if (tag.hasKey("freeze")) // заморозка стрела
				{
					freeze(arrow, e.getHitEntity(), tag.getInt("freeze"));
				}

				if (tag.hasKey("boom")) // взрывная стрела
				{
					boom(arrow, tag.getFloat("boom"));
				}

				if (tag.hasKey("take-health")) // забор здоровья у игрока стрела
				{
					// The health fraction is scaled by bow force: 0.5 at force 0.8 drains 40%.
					takeHealth(p, arrow, e.getHitEntity(), (tag.getDouble("take-health") * tag.getFloat("force")));
				}

				if (tag.hasKey("create-water")) // создать воду
				{
					createWater(arrow, e.getHitEntity());
				}

				if (tag.hasKey("create-lava")) // создать лаву
				{
					createLava(arrow, e.getHitEntity());
				}

				if (tag.hasKey("lighting")) // создать молнию
				{
					lighting(arrow);
				}

				if (tag.hasKey("burn")) // подпалить блок/цель
				{
					burn(arrow, e.getHitBlock(), e.getHitEntity(), tag.getInt("burn"));
				}

				if (tag.hasKey("damage-boost")) // стрела с дамаг буст'ом, удаляем после попадания
				{
					arrow.remove();
				}
			}
		}

	}

	/**
	 * Freezing an entity that is already frozen first undoes the old freeze, so only one task
	 * exists per entity. A hit that is not on a living entity only removes the arrow.
	 */
	@SuppressWarnings("deprecation")
	private void freeze(Projectile arrow, Entity hitEntity, int tick)
	{
		if (hitEntity instanceof LivingEntity)
		{
			if (schedulers.containsKey(hitEntity.getUniqueId()))
			{
				Location down = hitEntity.getLocation();
				Location up = hitEntity.getLocation().clone().add(0, hitEntity.getHeight(), 0);

				// если так и остался где-то стоять во льду - убираем лед по возможности
				if (down.getBlock().getTypeId() == 79)
					down.getBlock().setTypeId(0);

				// если хитбокс занимает больше одной клетки
				if (up.getBlockY() > down.getBlockY())
					if (up.getBlock().getTypeId() == 79)
						up.getBlock().setTypeId(0);

				Bukkit.getScheduler().cancelTask(Integer.parseInt(schedulers.get(hitEntity.getUniqueId())));
				schedulers.remove(hitEntity.getUniqueId());
			}

			// Snaps to the centre of the block column at the feet; for example, x 10.7 becomes
			// 10.5.
			Location down = new Location(hitEntity.getWorld(), hitEntity.getLocation().getBlockX() + 0.5,
					hitEntity.getLocation().getBlockY(), hitEntity.getLocation().getBlockZ() + 0.5);

			hitEntity.teleport(down);

			hitEntity.setGravity(false);

			if (hitEntity instanceof Player)
				((Player) hitEntity).sendTitle("§f", "§b §lВАС ЗАМОРОЗИЛИ!", 10, 30, 10);

			// Ice is placed only where the block id is 0, so existing blocks are never replaced.
			int idDown = down.getBlock().getTypeId();

			if (idDown == 0)
				down.getBlock().setType(Material.ICE);

			Location up = down.clone().add(0, hitEntity.getHeight(), 0);
			int idUp = up.getBlock().getTypeId();

			if (up.getBlockY() > down.getBlockY())
				if (idUp == 0)
					up.getBlock().setType(Material.ICE);

			// An array lets the anonymous Runnable read its own task id and change its tick
			// counter: slot 0 holds the task id, slot 1 holds the ticks elapsed.
			int[] scheduler = new int[2];
			scheduler[0] = -1;
			scheduler[1] = 0;

			// The task runs every tick with no initial delay, so a freeze value of 60 lasts about
			// 60 ticks.
			scheduler[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getInstance(), new Runnable()
			{
				@Override
				public void run()
				{
					if (scheduler[1] >= tick)
					{
						hitEntity.setGravity(true);

						// если так и остался где-то стоять во льду - убираем лед по возможности
						if (down.getBlock().getTypeId() == 79)
							down.getBlock().setTypeId(0);

						// если хитбокс занимает больше одной клетки
						if (up.getBlockY() > down.getBlockY())
							if (up.getBlock().getTypeId() == 79)
								up.getBlock().setTypeId(0);

						Bukkit.getScheduler().cancelTask(scheduler[0]);
						schedulers.remove(hitEntity.getUniqueId());
					} else
					{
						scheduler[1]++;

						// The freeze also ends early if the entity changes world, is 2 or more
						// blocks from the anchor, or neither cell still holds id 79.
						boolean cancel = false;
						if (hitEntity.getWorld() != down.getWorld())
							cancel = true;
						else if (hitEntity.getLocation().distance(down) >= 2
								|| (down.getBlock().getTypeId() != 79 && up.getBlock().getTypeId() != 79))
							cancel = true;

						if (cancel)
						{
							hitEntity.setGravity(true);

							// если так и остался где-то стоять во льду - убираем лед по возможности
							if (down.getBlock().getTypeId() == 79)
								down.getBlock().setTypeId(0);

							// если хитбокс занимает больше одной клетки
							if (up.getBlockY() > down.getBlockY())
								if (up.getBlock().getTypeId() == 79)
									up.getBlock().setTypeId(0);

							Bukkit.getScheduler().cancelTask(scheduler[0]);
							schedulers.remove(hitEntity.getUniqueId());
						} else
						{
							// Drift over 0.1 blocks snaps the entity back to the anchor, keeping
							// its current facing.
							if (hitEntity.getLocation().distance(down) > 0.1)
							{
								down.setDirection(hitEntity.getLocation().getDirection().clone());
								hitEntity.teleport(down);

							}
						}
					}
				}
			}, 0L, 1L);

			// The map entry is written only after scheduling, because that is when the task id is
			// known.
			schedulers.put(hitEntity.getUniqueId(), scheduler[0] + "");
		}

		arrow.remove();
	}

	/**
	 * Living targets get fire ticks. Otherwise, fire goes on the face of the hit block that
	 * touches the arrow's block, and only where that neighbour's id is 0, 31, 37 or 38.
	 */
	private void burn(Projectile arrow, Block hitBlock, Entity hitEntity, int tick)
	{
		if (hitEntity instanceof LivingEntity)
		{
			LivingEntity entity = (LivingEntity) hitEntity;
			entity.setFireTicks(tick);
		} else if (hitBlock != null)
		{
			// getFace returns null when the arrow's block is not adjacent to the hit block.
			BlockFace blockFace = hitBlock.getFace(arrow.getLocation().getBlock());
			if (blockFace == null) // если грань не определилась, поджигаем сверху
				blockFace = BlockFace.UP;

			int id = hitBlock.getRelative(blockFace).getTypeId();
			if (id == 0 || id == 31 || id == 37 || id == 38) // если блок подходит
				hitBlock.getRelative(blockFace).setType(Material.FIRE);
		}
		arrow.remove();
	}

	/**
	 * Water goes at the living target's feet, or at the arrow's own position, and only replaces
	 * blocks with id 0, 31, 37 or 38.
	 */
	@SuppressWarnings("deprecation")
	private void createWater(Projectile arrow, Entity hitEntity)
	{
		Location loc = arrow.getLocation().clone();
		if (hitEntity instanceof LivingEntity)
			loc = hitEntity.getLocation().clone();

		int id = loc.getBlock().getTypeId();
		if (id == 0 || id == 31 || id == 37 || id == 38) // если блок подходит
			loc.getBlock().setType(Material.WATER);

		arrow.remove();
	}

	/**
	 * Works the same way as createWater but places lava.
	 */
	@SuppressWarnings("deprecation")
	private void createLava(Projectile arrow, Entity hitEntity)
	{
		Location loc = arrow.getLocation().clone();
		if (hitEntity instanceof LivingEntity)
			loc = hitEntity.getLocation().clone();

		int id = loc.getBlock().getTypeId();
		if (id == 0 || id == 31 || id == 37 || id == 38) // если блок подходит
			loc.getBlock().setType(Material.LAVA);

		arrow.remove();
	}

	private void lighting(Projectile arrow)
	{
		Location loc = arrow.getLocation().clone();
		loc.getWorld().strikeLightning(loc);

		arrow.remove();
	}

	/**
	 * procent is a fraction of the target's current health. With 20 health and 0.4, hp is 8: the
	 * target drops to 12 and the shooter heals 8, capped at max health. The shooter gains the full
	 * hp even when the target had less.
	 */
	private void takeHealth(Player p, Projectile arrow, Entity hitEntity, double procent)
	{
		if (hitEntity instanceof LivingEntity)
		{
			LivingEntity entity = (LivingEntity) hitEntity;

			double hp = entity.getHealth() * procent; // найдем долю от жизни

			if (entity.getHealth() > hp) // если жизней больше, чем надо забрать
				entity.setHealth(entity.getHealth() - hp);
			else
				entity.setHealth(0); // если нет, тогда умирает

			entity.getWorld().spawnParticle(Particle.FLAME,
					entity.getLocation().clone().add(0, entity.getHeight() * 0.5, 0), 15, 0.5, 0.7, 0.5, 0);

			if ((p.getHealth() + hp) > p.getMaxHealth()) // если жизней будет больше, чем положено
				p.setHealth(p.getMaxHealth());
			else
				p.setHealth(p.getHealth() + hp);

			p.getWorld().spawnParticle(Particle.VILLAGER_HAPPY,
					p.getLocation().clone().add(0, p.getHeight() * 0.5, 0), 15, 0.5, 0.7, 0.5, 0);
		}

		arrow.remove();
	}

	/**
	 * The explosion happens at the arrow's position with the stored power.
	 */
	private void boom(Projectile arrow, float power)
	{
		Location loc = arrow.getLocation().clone();
		loc.getWorld().createExplosion(loc, power);

		arrow.remove();
	}

	/**
	 * Moves the shooter to where the arrow landed, keeping the shooter's current view direction.
	 */
	private void teleport(Player p, Projectile arrow)
	{
		Location loc = arrow.getLocation().clone();
		Vector v = p.getLocation().getDirection().clone();

		loc.setDirection(v);
		p.teleport(loc); // сохраняем направление взгляда игрока

		arrow.remove();
	}

	/**
	 * Restores gravity and clears id-79 blocks for frozen entities that are still loaded;
	 * Bukkit.getEntity returns null for entities that are not loaded, and those are skipped.
	 */
	public static void disable()
	{
		for (UUID uuid : schedulers.keySet())
		{
			// The cast relies on freeze storing only LivingEntity UUIDs.
			LivingEntity entity = (LivingEntity) Bukkit.getEntity(uuid);
			if (entity == null)
				continue;

			entity.setGravity(true);

			Location down = entity.getLocation();
			Location up = entity.getLocation().clone().add(0, entity.getHeight(), 0);

			// если так и остался где-то стоять во льду - убираем лед по возможности
			if (down.getBlock().getTypeId() == 79)
				down.getBlock().setTypeId(0);

			// если хитбокс занимает больше одной клетки
			if (up.getBlockY() > down.getBlockY())
				if (up.getBlock().getTypeId() == 79)
					up.getBlock().setTypeId(0);

		}
	}
}
