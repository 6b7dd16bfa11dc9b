/*
 * Checks tipped-arrow addons: shooting a TIPPED_ARROW whose NBT holds addons attaches that
 * compound, together with the draw force, to the arrow as addons metadata. The arrow's later
 * damage and hit events then act on it through effects such as damage-boost, take-health,
 * teleport, boom, lighting, create-water, create-lava, burn and freeze. Freezing centres an entity
 * in two ice blocks with gravity off, and it ends when its ticks run out, the entity leaves its
 * block, its ice is removed, a player quits or the plugin is disabled. In the lobby the shot is
 * refused.
 */
package elnenor.develop.glentaddons;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.v1_12_R1.NBTTagCompound;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class TippedArrowEventsTest extends ServerTest {

	private EntityShootBowEvent shoot(CraftPlayer shooter, String addons, float force) {
		ItemStack[] items = new ItemStack[36];
		// The tipped arrows sit in storage slot 5, with every other slot empty.
		items[5] = item(Material.TIPPED_ARROW, 16, "{addons: " + addons + "}");
		shooter.getInventory().setStorageContents(items);
		return fire(new EntityShootBowEvent(shooter, shooter.launchProjectile(Arrow.class), force));
	}

	/** The operator's fully drawn shot, moved to where it lands. */
	private Entity arrowAt(String addons, double x, double y, double z) {
		Entity arrow = shoot(op, addons, 1f).getProjectile();
		arrow.teleport(new Location(world, x, y, z));
		return arrow;
	}

	private void hit(Entity arrow, Entity entity, Block block) { fire(new ProjectileHitEvent((Arrow) arrow, entity, block)); }

	private int block(int x, int y, int z) { return world.getBlockAt(x, y, z).getTypeId(); }

	private boolean suffocationCancelled(Entity entity) { return fire(new EntityDamageEvent(entity, DamageCause.SUFFOCATION, 1)).isCancelled(); }

	@Test
	void theShotCarriesTheAddonsWithTheForceButNotInTheLobby() {
		NBTTagCompound addons = (NBTTagCompound) shoot(op, "{boom: 3.0}", 0.8f).getProjectile().getMetadata("addons").get(0).value();
		assertEquals(3.0, addons.getDouble("boom"));
		// The draw force is stored in the attached compound next to the item's addons.
		assertEquals(0.8f, addons.getFloat("force"));
		ItemStack[] items = op.getInventory().getStorageContents();
		items[2] = new ItemStack(Material.ARROW, 8);
		op.getInventory().setStorageContents(items);
		// A plain arrow in slot 2, before slot 5, is the one taken as shot, so no addons are
		// attached.
		assertFalse(fire(new EntityShootBowEvent(op, op.launchProjectile(Arrow.class), 1f)).getProjectile().hasMetadata("addons"));
		// An arrow in the off hand is taken ahead of storage, so its boom 5.0 is used.
		op.getInventory().setItemInOffHand(item(Material.TIPPED_ARROW, 1, "{addons: {boom: 5.0}}"));
		addons = (NBTTagCompound) fire(new EntityShootBowEvent(op, op.launchProjectile(Arrow.class), 1f)).getProjectile().getMetadata("addons").get(0).value();
		assertEquals(5.0, addons.getDouble("boom"));

		player.teleport(new Location(lobby, 0, 64, 0));
		EntityShootBowEvent refused = shoot(player, "{boom: 3.0}", 1f);
		assertTrue(refused.isCancelled());
		// The refused shot is cancelled and carries no addons.
		assertFalse(refused.getProjectile().hasMetadata("addons"));
		assertEquals("§cИзвини, но эти стрелы запрещены на спавне и PvP арене", last(player.seen));
	}

	@Test
	void damageBoostMultipliesAndTakeHealthDrainsByTheForce() {
		Entity boosted = shoot(op, "{damage-boost: 1.5}", 1f).getProjectile();
		// damage-boost 1.5 multiplies the arrow's damage: 6 × 1.5 = 9.
		assertEquals(9, fire(new EntityDamageByEntityEvent(boosted, mob, DamageCause.PROJECTILE, 6)).getDamage());
		hit(boosted, mob, null);
		assertTrue(boosted.isDead());

		Entity draining = shoot(op, "{take-health: 0.5}", 0.8f).getProjectile();
		// With take-health the arrow's own damage is cancelled, and the effect happens on the hit
		// instead.
		assertTrue(fire(new EntityDamageByEntityEvent(draining, mob, DamageCause.PROJECTILE, 6)).isCancelled());
		op.setHealth(15);
		hit(draining, mob, null);
		// 0.5 × force 0.8 = 0.4 of 20, which is 8 health taken from mob (20 to 12) and given to
		// op, whose 15 + 8 is capped at 20.
		assertEquals(12, mob.getHealth(), 1e-6);
		assertEquals(20, op.getHealth());
		assertTrue(world.seen.get(0).startsWith("particle FLAME x15") && world.seen.get(1).startsWith("particle VILLAGER_HAPPY x15"));
	}

	@Test
	void teleportBoomAndLightningActWhereTheArrowLands() {
		op.teleport(new Location(world, 0.5, 64, 0.5, 90, 0));
		Entity arrow = arrowAt("{teleport: 1, boom: 2.0, lighting: 1}", 20.5, 65, 3.5);
		hit(arrow, null, null);
		// teleport moves the shooter to where the arrow lands, keeping op's yaw of 90.
		assertEquals("20.5,65.0,3.5", op.getLocation().toString());
		assertEquals(90, op.getLocation().getYaw(), 1e-3);
		// The explosion comes before the lightning, both at the landing point, and the arrow is
		// removed.
		assertEquals("[explosion 2.0 at 20.5,65.0,3.5, lightning at 20.5,65.0,3.5]", world.seen.toString());
		assertTrue(arrow.isDead());
	}

	@Test
	void waterAndLavaGoOnlyIntoAirGrassOrFlowers() {
		hit(arrowAt("{create-water: 1}", 2.5, 64, 2.5), mob, null);
		// When an entity is hit, water (id 8) goes at the entity's block, 8,64,0, not at the
		// arrow's 2,64,2.
		assertEquals(8, block(8, 64, 0));
		assertEquals(0, block(2, 64, 2));
		world.getBlockAt(3, 64, 3).setType(Material.LONG_GRASS);
		hit(arrowAt("{create-lava: 1}", 3.5, 64.2, 3.5), null, null);
		// Lava (id 10) replaces the grass at the arrow's block; y 64.2 falls in block 64.
		assertEquals(10, block(3, 64, 3));
		world.getBlockAt(4, 64, 4).setType(Material.STONE);
		hit(arrowAt("{create-lava: 1}", 4.5, 64, 4.5), null, null);
		// Stone is not replaced, so it stays id 1.
		assertEquals(1, block(4, 64, 4));
	}

	@Test
	void burnSetsTheTargetAlightOrFireOnTheFaceHit() {
		hit(arrowAt("{burn: 100}", 8.5, 65, 0.5), mob, null);
		assertEquals(100, mob.getFireTicks());
		Block wall = world.getBlockAt(7, 64, 7);
		wall.setType(Material.STONE);
		hit(arrowAt("{burn: 100}", 8.2, 64.5, 7.5), null, wall);
		// With no entity hit, fire (id 51) is placed at the arrow's own block 8,64,7, next to the
		// stone it hit at x 7.
		assertEquals(51, block(8, 64, 7));
	}

	@Test
	void freezeHoldsAnEntityInIceForItsTicks() {
		mob.teleport(new Location(world, 10.3, 64, 10.8));
		hit(arrowAt("{freeze: 40}", 10.3, 65, 10.8), mob, null);
		// freeze centres mob on its block (10.3, 10.8 becomes 10.5, 10.5), turns off its gravity
		// and puts ice (79) at its feet and head.
		assertEquals("10.5,64.0,10.5", mob.getLocation().toString());
		assertFalse(mob.hasGravity());
		assertEquals(79, block(10, 64, 10));
		assertEquals(79, block(10, 65, 10));
		assertTrue(suffocationCancelled(mob));
		mob.teleport(new Location(world, 10.8, 64, 10.5));
		// A move within the same block is undone on the next tick.
		server.tick(1);
		assertEquals("10.5,64.0,10.5", mob.getLocation().toString());
		server.tick(39);
		assertFalse(mob.hasGravity());
		server.tick(1);
		// Freeze 40 still holds after 40 ticks and lets go on the 41st, removing both ice blocks
		// and no longer cancelling suffocation.
		assertTrue(mob.hasGravity());
		assertEquals(0, block(10, 64, 10) + block(10, 65, 10));
		assertFalse(suffocationCancelled(mob));
	}

	@Test
	void aFrozenEntityIsLetGoWhenMovedOrItsIceIsGone() {
		hit(arrowAt("{freeze: 400}", 8.5, 65, 0.5), mob, null);
		// Moving to another block (x 11) lets mob go on the next tick and removes its ice.
		mob.teleport(new Location(world, 11.5, 64, 0.5));
		server.tick(1);
		assertTrue(mob.hasGravity());
		assertEquals(0, block(8, 64, 0) + block(8, 65, 0));

		hit(arrowAt("{freeze: 400}", 4.5, 65, 0.5), player, null);
		assertEquals("title §f / §b §lВАС ЗАМОРОЗИЛИ!", last(player.seen));
		// Removing a frozen player's ice by other means also lets it go on the next tick.
		world.getBlockAt(4, 64, 0).setType(Material.AIR);
		world.getBlockAt(4, 65, 0).setType(Material.AIR);
		server.tick(1);
		assertTrue(player.hasGravity());
	}

	@Test
	void aFrozenPlayerBreaksOnlyItsOwnIceAndIsLetGoOnQuitOrDisable() {
		hit(arrowAt("{freeze: 400}", 4.5, 65, 0.5), player, null);
		world.getBlockAt(5, 64, 0).setType(Material.ICE);
		// Breaking other ice is allowed; breaking its own ice is cancelled, and that block is left
		// as air.
		assertFalse(fire(new BlockBreakEvent(world.getBlockAt(5, 64, 0), player)).isCancelled());
		assertTrue(fire(new BlockBreakEvent(world.getBlockAt(4, 64, 0), player)).isCancelled());
		assertEquals(0, block(4, 64, 0));
		// Quitting lets the player go at once and removes the rest of its ice.
		fire(new PlayerQuitEvent(player));
		assertTrue(player.hasGravity());
		assertEquals(0, block(4, 65, 0));

		hit(arrowAt("{freeze: 400}", 8.5, 65, 0.5), mob, null);
		// Disabling the plugin lets every frozen entity go, here mob, and clears its ice.
		server.disablePlugin(plugin);
		assertTrue(mob.hasGravity());
		assertEquals(0, block(8, 64, 0) + block(8, 65, 0));
	}
}
