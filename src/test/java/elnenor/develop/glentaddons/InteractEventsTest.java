/*
 * Checks the interact addons of items: an item's NBT interact list pairs click actions with
 * execute steps, such as a sound, a velocity, potion effects, and saving or returning to a
 * location. A main-hand click with a listed action runs that entry's steps, uses up one item
 * except when saving a location, and cancels the next fall damage. In the lobby world the click is
 * refused with a message instead. Items are built from YAML through ServerTest.item.
 */
package elnenor.develop.glentaddons;

import static org.junit.jupiter.api.Assertions.*;

import elnenor.develop.glentaddons.utils.ItemUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class InteractEventsTest extends ServerTest {

	/**
	 * Every click comes from op; hand is the hand the event reports.
	 */
	private PlayerInteractEvent click(Action action, EquipmentSlot hand) { return fire(new PlayerInteractEvent(op, action, hand)); }

	private boolean fallDamageCancelled() { return fire(new EntityDamageEvent(op, DamageCause.FALL, 4)).isCancelled(); }

	@Test
	void aMatchingClickRunsTheStepsAndUsesTheItemUp() {
		ItemStack item = item(Material.STONE, 2, "{interact: [{action: [RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK], execute: ["
				+ "{sound: 'ENTITY_PLAYER_LEVELUP:1:1', velocity: '0,1.5,0'}, {addPotionEffect: [{Id: 2, Amplifier: 1, Duration: 100}]}]}]}");
		op.getInventory().setItemInMainHand(item);
		// A left click is not in the action list and an off-hand right click is ignored, so
		// neither uses an item nor protects from falling.
		click(Action.LEFT_CLICK_AIR, EquipmentSlot.HAND);
		click(Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND);
		assertEquals(2, item.getAmount());
		assertFalse(fallDamageCancelled());

		// This 500-tick slowness is replaced by the item's 100-tick effect, so the item's effect
		// overwrites an existing one of the same type even when it is shorter.
		op.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 500, 0));
		click(Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND);
		assertEquals("[sound ENTITY_PLAYER_LEVELUP]", op.seen.toString());
		assertEquals("0.0,1.5,0.0", op.getVelocity().toString());
		assertEquals(100, op.getPotionEffect(PotionEffectType.SLOW).getDuration());
		assertEquals(1, item.getAmount());
		// The protection covers a single fall: the first fall damage is cancelled, the next is
		// not.
		assertTrue(fallDamageCancelled());
		assertFalse(fallDamageCancelled());

		op.teleport(new Location(lobby, 0, 64, 0));
		// In the lobby the click is cancelled with the ban message, and the stack stays at 1.
		assertTrue(click(Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND).isCancelled());
		assertEquals("§cИзвини, но эти предметы запрещены на спавне и PvP арене", last(op.seen));
		assertEquals(1, item.getAmount());
	}

	@Test
	void anItemSavesALocationOnceAndTeleportsBackToIt() {
		op.getInventory().setItemInMainHand(item(Material.STONE, 3, "{interact: [{action: [RIGHT_CLICK_AIR], execute: [{saveLocation: 1}]},"
				+ " {action: [LEFT_CLICK_AIR], execute: [{tpLocation: 1}]}]}"));
		// tpLocation before anything is saved only shows a hint to right-click, and the stack
		// stays at 3.
		click(Action.LEFT_CLICK_AIR, EquipmentSlot.HAND);
		assertEquals("§eЧтобы сохранить позицию, нажмите правой кнопкой пыши (ПКМ)", last(op.seen));
		assertEquals(3, op.getInventory().getItemInMainHand().getAmount());

		op.teleport(new Location(world, 10.5, 70, -3.5, 90, 10));
		click(Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
		ItemStack saved = op.getInventory().getItemInMainHand();
		// Saving marks the item with Protection level 1 and writes a location compound holding the
		// world name, without using an item.
		assertEquals(1, saved.getEnchantmentLevel(Enchantment.PROTECTION_ENVIRONMENTAL));
		assertEquals("world", ItemUtils.getNBT(saved).getCompound("location").getString("world"));
		assertEquals(3, saved.getAmount());
		// A second save is refused, because an item keeps one saved location.
		click(Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND);
		assertEquals("§cПредмет уже имеет сохранённую локацию!", last(op.seen));

		op.teleport(new Location(world, 0, 64, 0));
		click(Action.LEFT_CLICK_AIR, EquipmentSlot.HAND);
		assertEquals("§aТелепортация!", last(op.seen));
		// The return restores the saved position and yaw 90, takes the stack from 3 to 2 and
		// protects from the next fall.
		assertEquals("10.5,70.0,-3.5", op.getLocation().toString());
		assertEquals(90, op.getLocation().getYaw());
		assertEquals(2, saved.getAmount());
		assertTrue(fallDamageCancelled());
	}
}
