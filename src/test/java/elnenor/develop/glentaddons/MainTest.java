/*
 * Checks what enabling and disabling the plugin do, and what it does to regeneration each tick.
 * Enabling writes the bundled config.yml and an ecplus folder into the data folder, but a
 * config.yml already there is kept as written, and getMessage turns its & codes into §. Disabling
 * takes flight from the player in the default game mode but not from the one in creative. Each
 * tick, regeneration loses its particles and a single green particle is shown instead.
 */
package elnenor.develop.glentaddons;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.GameMode;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class MainTest extends ServerTest {

	@Test
	void enablingWritesTheConfigOnceAndDisablingTakesFlightFromSurvival() throws Exception {
		File config = new File(DATA, "config.yml");
		assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("time: 30"));
		assertTrue(new File(DATA, "ecplus").isDirectory());
		restart("permission-message: '&cнельзя'");
		// The restart keeps the written file unchanged instead of overwriting it with the bundled
		// defaults.
		assertEquals("permission-message: '&cнельзя'", new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
		assertEquals("§cнельзя", Main.getInstance().getMessage("permission-message"));

		op.setGameMode(GameMode.CREATIVE);
		op.setAllowFlight(true);
		player.setAllowFlight(true);
		server.disablePlugin(plugin);
		assertTrue(op.getAllowFlight());
		assertFalse(player.getAllowFlight());
	}

	@Test
	void regenerationLosesItsParticlesAndShowsAGreenOne() {
		op.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 2, true, true));
		player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 2));
		player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 100, 0));
		// After one tick op's regeneration has been re-added without particles, keeping amplifier
		// 2 and ambient and at 99 of its 100 ticks. The invisible player keeps the particles and
		// gets no green one, so the only particle appears 0.95 above op's feet.
		server.tick(1);
		PotionEffect regeneration = op.getPotionEffect(PotionEffectType.REGENERATION);
		assertFalse(regeneration.hasParticles());
		assertEquals(99, regeneration.getDuration());
		assertEquals(2, regeneration.getAmplifier());
		assertTrue(regeneration.isAmbient());
		assertTrue(player.getPotionEffect(PotionEffectType.REGENERATION).hasParticles());
		assertEquals("[particle VILLAGER_HAPPY x1 at 0.5,64.95,0.5]", world.seen.toString());
	}
}
