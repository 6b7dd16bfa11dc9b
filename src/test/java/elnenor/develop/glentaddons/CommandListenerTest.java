/*
 * Checks /ultrabow: a player with the permission gets an enable message and a deadline in
 * CommandListener.ultrabow, and any other player gets the permission message. While the deadline
 * holds, a fully drawn bow shot becomes a fireball. Events go through ServerTest's fire, which
 * returns the event so that cancellation and the projectile can be read afterwards. The last test
 * restarts the plugin with a zero-second config to watch the scheduler end the ultrabow.
 */
package elnenor.develop.glentaddons;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class CommandListenerTest extends ServerTest {

	@Test
	void ultrabowNeedsThePermissionAndSetsADeadline() {
		long before = System.currentTimeMillis();
		// The mixed case and trailing space show that matching ignores both, and cancelling the
		// event keeps the server from treating the text as an unknown command.
		assertTrue(fire(new PlayerCommandPreprocessEvent(op, "/UltraBow ")).isCancelled());
		assertEquals("§aУльтралук включён: натяни лук до конца, и он выстрелит огненным шаром!", last(op.seen));
		long deadline = CommandListener.ultrabow.get(op.getName());
		// The deadline is a millisecond time 30000 ms (the bundled ultrabow.time of 30 seconds)
		// after the command, so it lies between the clock read before plus 30000 and the clock now
		// plus 30000.
		assertTrue(deadline >= before + 30000 && deadline <= System.currentTimeMillis() + 30000);

		assertTrue(fire(new PlayerCommandPreprocessEvent(player, "/ultrabow")).isCancelled());
		assertEquals("§cИзвини, но у тебя нет на это прав", last(player.seen));
		assertFalse(CommandListener.ultrabow.containsKey(player.getName()));

		// /spawn ultrabow is a different command, so it stays uncancelled and op has still seen
		// only the first message.
		assertFalse(fire(new PlayerCommandPreprocessEvent(op, "/spawn ultrabow")).isCancelled());
		assertEquals(1, op.seen.size());
	}

	private Entity shoot(float force) {
		Arrow arrow = op.launchProjectile(Arrow.class);
		return fire(new EntityShootBowEvent(op, arrow, force)).getProjectile();
	}

	@Test
	void aFullyDrawnUltrabowShootsAFireball() {
		assertTrue(shoot(1f) instanceof Arrow);
		fire(new PlayerCommandPreprocessEvent(op, "/ultrabow"));
		Entity shot = shoot(1f);
		assertTrue(shot instanceof Fireball);
		// The fireball moves along op's facing direction scaled by 1.5.
		Vector launched = op.getLocation().getDirection().multiply(1.5);
		assertEquals(launched.toString(), shot.getVelocity().toString());
		// A half draw (0.5) keeps the arrow even while the ultrabow is on.
		assertTrue(shoot(0.5f) instanceof Arrow);
	}

	@Test
	void theUltrabowEndsOnTheSchedulerRunAfterItsDeadline() throws Exception {
		// time 0 puts the deadline at the moment of the command, so the first scheduler tick
		// already finds it passed; & colour codes in the messages come out as §.
		restart("ultrabow: {time: 0, message: '&aвкл', cancel: '&cвыкл'}\npermission-message: нет");
		fire(new PlayerCommandPreprocessEvent(op, "/ultrabow"));
		assertEquals("§aвкл", last(op.seen));
		server.tick(1);
		assertEquals("§cвыкл", last(op.seen));
		assertFalse(CommandListener.ultrabow.containsKey(op.getName()));
		assertTrue(shoot(1f) instanceof Arrow);
		server.tick(10);
		// Ten more ticks add no message, so the cancel message is sent only once.
		assertEquals(2, op.seen.size());
	}
}
