/*
 * Checks potion addons, read from the addons compound in an item's NBT, for drunk potions
 * (PlayerItemConsumeEvent) and thrown splash potions (ProjectileLaunchEvent and
 * PotionSplashEvent). Drunk addons include velocity, back, saveWithDeath, god and attackSelf;
 * splash addons include a countdown, effects on those hit, sort-inv and boom. Timed addons count
 * in ticks and show an ACTION_BAR countdown on each tick, so many assertions read the last thing a
 * player was shown. The lobby world refuses both drinking and throwing.
 */
package elnenor.develop.glentaddons;

import static org.bukkit.potion.PotionEffectType.DAMAGE_RESISTANCE;
import static org.bukkit.potion.PotionEffectType.SLOW;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftSplashPotion;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.SplashPotion;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.projectiles.ProjectileSource;
import org.junit.jupiter.api.Test;

class PotionEventsTest extends ServerTest {

	/**
	 * The addons text is YAML and is placed under the potion's addons key.
	 */
	private PlayerItemConsumeEvent drink(CraftPlayer p, String addons) {
		return fire(new PlayerItemConsumeEvent(p, item(Material.POTION, 1, "{addons: " + addons + "}")));
	}

	private void attack(LivingEntity attacker, LivingEntity target) {
		fire(new EntityDamageByEntityEvent(attacker, target, DamageCause.ENTITY_ATTACK, 4));
	}

	@Test
	void velocityComesATickLaterAndTheLobbyRefuses() {
		drink(op, "{velocity: '0,2,0'}");
		// The velocity is set by a task on the next tick, not during the event, so it is still
		// zero until the first tick.
		assertEquals("0.0,0.0,0.0", op.getVelocity().toString());
		server.tick(1);
		assertEquals("0.0,2.0,0.0", op.getVelocity().toString());

		player.teleport(new Location(lobby, 0, 64, 0));
		assertTrue(drink(player, "{velocity: '0,2,0'}").isCancelled());
		assertEquals("§cИзвини, но эти зелья запрещены на спавне и PvP арене", last(player.seen));
	}

	@Test
	void backReturnsToWhereItWasDrunkUnderACountdown() throws Exception {
		drink(op, "{time: {cooldown: 2, name: '§aНазад'}, back: {before: {title: '10|40|10|§eНазад|§7скоро',"
				+ " sound: 'ENTITY_PLAYER_LEVELUP:1:1'}, after: {title: '10|40|10|§aНа месте|§7готово'}}}");
		// The before title and sound are shown as soon as the potion is drunk.
		assertEquals("[title §eНазад / §7скоро, sound ENTITY_PLAYER_LEVELUP]", op.seen.toString());
		op.teleport(new Location(world, 50, 70, 50));
		server.tick(1);
		// cooldown counts ticks: with 2, one tick in the countdown shows 0:00, and on the second
		// tick op is moved back to where it drank, although it has moved since.
		assertEquals("ACTION_BAR §aНазад §f(0:00)", last(op.seen));
		server.tick(1);
		assertEquals("0.5,64.0,0.5", op.getLocation().toString());
		assertEquals("title §aНа месте / §7готово", last(op.seen));
		// After 150 ms of real time and 20 more ticks, an empty ACTION_BAR message clears the
		// countdown.
		Thread.sleep(150);
		server.tick(20);
		assertEquals("ACTION_BAR ", last(op.seen));
	}

	@Test
	void saveWithDeathGivesTheEffectsBackATickAfterRespawn() {
		op.addPotionEffect(new PotionEffect(SLOW, 200, 1));
		drink(op, "{time: {cooldown: 100, name: '§bЗащита'}, saveWithDeath: {}}");
		server.tick(10);
		fire(new PlayerDeathEvent(op));
		op.removePotionEffect(SLOW);
		fire(new PlayerRespawnEvent(op));
		assertFalse(op.hasPotionEffect(SLOW));
		server.tick(1);
		// The effects are saved at death: slowness had 200 − 10 = 190 ticks left then, and it
		// comes back with 190 one tick after the respawn, not during it.
		assertEquals(190, op.getPotionEffect(SLOW).getDuration());
	}

	@Test
	void godKillsMoreSurelyAsItRunsDown() {
		drink(op, "{time: {cooldown: 1000000, name: '§6Бог'}, god: 1.0}");
		// god 1.0 gives resistance at amplifier 10, and health stays at 20 while that resistance
		// is full length.
		assertEquals(10, op.getPotionEffect(DAMAGE_RESISTANCE).getAmplifier());
		server.tick(1);
		assertEquals(20, op.getHealth());
		op.removePotionEffect(DAMAGE_RESISTANCE);
		op.addPotionEffect(new PotionEffect(DAMAGE_RESISTANCE, 21, 10));
		server.tick(20);
		// With the god timer still running, a resistance that has only 21 ticks left ends with op
		// at health 0 after 20 ticks.
		assertEquals(0, op.getHealth());
	}

	@Test
	void attackSelfHitsBackUntilADeathDropsItsTimer() {
		drink(op, "{time: {cooldown: 200, name: '§cОтвет'}, attackSelf: {addPotionTargets: [{Id: 2, Amplifier: 6, Duration: 60}], damage-slef: 0.5}}");
		drink(op, "{time: {cooldown: 200, name: '§aНазад'}, back: {}}");
		attack(mob, op);
		// Attacking op gives the attacker the listed effect (amplifier 6) and takes 4 × 0.5 = 2 of
		// its 20 health, leaving 18.
		assertEquals(6, mob.getPotionEffect(SLOW).getAmplifier());
		assertEquals(18, mob.getHealth());
		fire(new PlayerDeathEvent(op));
		// After op's death the attackSelf timer is gone, so the same attack costs mob nothing
		// more.
		attack(mob, op);
		assertEquals(18, mob.getHealth());
		server.tick(1);
		// The back timer survives the death: 200 ticks shows as 0:10 or 0:09 one tick later.
		assertTrue(last(op.seen).matches("ACTION_BAR §aНазад §f\\(0:(09|10)\\)"));
	}

	@Test
	void slownessAboveFourStopsShortUpwardMoves() {
		Location from = op.getLocation();
		op.addPotionEffect(new PotionEffect(SLOW, 100, 4));
		assertFalse(fire(new PlayerMoveEvent(op, from, from.clone().add(0, 1, 0))).isCancelled());
		op.removePotionEffect(SLOW);
		op.addPotionEffect(new PotionEffect(SLOW, 100, 5));
		// At amplifier 5 a one-block rise is cancelled, while at 4 it passes, and a five-block
		// rise passes even at 5.
		assertTrue(fire(new PlayerMoveEvent(op, from, from.clone().add(0, 1, 0))).isCancelled());
		assertFalse(fire(new PlayerMoveEvent(op, from, from.clone().add(0, 5, 0))).isCancelled());
	}

	private CraftSplashPotion thrown(String addons) {
		// Every thrown potion is launched by op, so op is its shooter.
		CraftSplashPotion potion = (CraftSplashPotion) op.launchProjectile(SplashPotion.class);
		potion.setItem(item(Material.SPLASH_POTION, 1, "{addons: " + addons + "}"));
		return potion;
	}

	private static ItemStack[] stacks() {
		// The 36 storage slots hold amounts 1 to 36, so a shuffle shows up as the same amounts in
		// another order.
		ItemStack[] items = new ItemStack[36];
		for (int i = 0; i < items.length; i++) items[i] = new ItemStack(Material.STONE, i + 1);
		return items;
	}

	private static int[] amounts(CraftPlayer p) { return Arrays.stream(p.getInventory().getStorageContents()).mapToInt(ItemStack::getAmount).toArray(); }

	@Test
	void aThrowInTheLobbyIsRefused() {
		op.teleport(new Location(lobby, 0, 64, 0));
		// In the lobby the throw itself is cancelled, before any splash.
		assertTrue(fire(new ProjectileLaunchEvent(thrown("{boom: 1.0}"))).isCancelled());
		assertEquals("§cИзвини, но эти зелья запрещены на спавне и PvP арене", last(op.seen));
	}

	@Test
	void aSplashCountsDownThenActsOnThoseHitButNotTheThrower() {
		op.getInventory().setStorageContents(stacks());
		player.getInventory().setStorageContents(stacks());
		fire(new PotionSplashEvent(thrown("{cooldown: {time: 40, title: '10|40|10|§cВзрыв|§eчерез %time%', sound: 'ENTITY_PLAYER_LEVELUP:1:1',"
				+ " name: '§cВзрыв'}, addPotionTargets: [{Id: 2, Amplifier: 1, Duration: 100}], sort-inv: 1, boom: 2.0}"), Arrays.asList(op, player, mob)));
		// Hit players other than the thrower are shown the countdown: 40 ticks appears in %time%
		// as 2 seconds, worded by TimeUtils.
		assertEquals("[title §cВзрыв / §eчерез 2 секунды, sound ENTITY_PLAYER_LEVELUP]", player.seen.toString());
		server.tick(1);
		assertTrue(last(player.seen).startsWith("ACTION_BAR §cВзрыв §f(0:0"));
		server.tick(38);
		assertFalse(player.hasPotionEffect(SLOW));
		// The effects and explosions come on the 40th tick, not the 39th, and they fall on player
		// and mob but not on op, who threw the potion.
		server.tick(1);
		assertEquals(1, player.getPotionEffect(SLOW).getAmplifier());
		assertEquals(100, mob.getPotionEffect(SLOW).getDuration());
		// boom explodes at each hit entity other than the thrower: player at x 4.5 and mob at x
		// 8.5.
		assertEquals("[explosion 2.0 at 4.5,64.0,0.5, explosion 2.0 at 8.5,64.0,0.5]", world.seen.toString());
		int[] shuffled = amounts(player);
		// player's storage no longer matches op's untouched 1 to 36, yet it sorts back into it, so
		// sort-inv only reorders.
		assertFalse(Arrays.equals(amounts(op), shuffled));
		Arrays.sort(shuffled);
		assertArrayEquals(amounts(op), shuffled);
		assertTrue(op.seen.isEmpty());
		assertFalse(op.hasPotionEffect(SLOW));

		world.seen.clear();
		// A splash whose shooter is not an entity still acts on the entities it hit, here one
		// explosion at player a tick later.
		CraftSplashPotion fromDispenser = new CraftSplashPotion(new ProjectileSource() {
			public <T extends Projectile> T launchProjectile(Class<? extends T> type) { return null; }
		}, player.getLocation());
		fromDispenser.setItem(item(Material.SPLASH_POTION, 1, "{addons: {boom: 1.0}}"));
		fire(new PotionSplashEvent(fromDispenser, Arrays.asList(player)));
		server.tick(1);
		assertEquals("[explosion 1.0 at 4.5,64.0,0.5]", world.seen.toString());
	}

	@Test
	void sortInvShufflesEveryTime() {
		player.getInventory().setStorageContents(stacks());
		// This test only checks that 2000 shuffles in a row, a tick apart, throw nothing.
		for (int i = 0; i < 2000; i++) {
			fire(new PotionSplashEvent(thrown("{sort-inv: 1}"), Arrays.asList(player)));
			server.tick(1);
		}
	}
}
