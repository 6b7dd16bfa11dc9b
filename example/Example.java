// Does a 1.12.2 server's part on the stand-in in stubs/: loads the built plugin jar, has two players
// use /ultrabow and shoot, then prints what they were shown and what their shots launched.
import java.io.File;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;

public class Example {
	/**
	 * Expects the built plugin jar's path as the first argument; without it the args[0] lookup
	 * throws before the plugin is loaded.
	 */
	public static void main(String[] args) throws Exception {
		CraftServer server = new CraftServer();
		Plugin plugin = server.loadPlugin(new File(args[0]));
		server.enablePlugin(plugin);
		CraftWorld world = server.createWorld("world");
		// The true flag makes Admin an operator, who may use /ultrabow; Steve, added without it,
		// is sent the permission message instead and is placed four blocks away facing another
		// way.
		CraftPlayer admin = server.addPlayer("Admin", true, new Location(world, 0.5, 64, 0.5));
		CraftPlayer steve = server.addPlayer("Steve", false, new Location(world, 4.5, 64, 0.5, 90, 0));
		CraftPlayer[] players = { admin, steve };
		// Each command is delivered as a PlayerCommandPreprocessEvent, which the plugin answers
		// and cancels, as CommandListenerTest checks.
		for (CraftPlayer p : players) server.callEvent(new PlayerCommandPreprocessEvent(p, "/ultrabow"));
		Entity[] shots = new Entity[2];
		for (int i = 0; i < 2; i++) {
			// Admin draws fully (force 1), so his ultrabow swaps the arrow for a fireball; Steve's
			// half draw (0.5) keeps the arrow.
			EntityShootBowEvent shot = new EntityShootBowEvent(players[i], players[i].launchProjectile(Arrow.class), i == 0 ? 1f : 0.5f);
			server.callEvent(shot);
			// The projectile is read back from the event after the listeners ran, because a
			// listener may have replaced it.
			shots[i] = shot.getProjectile();
		}
		// Five ticks let tasks the plugin scheduled run before anything is printed.
		server.tick(5);
		for (int i = 0; i < 2; i++) {
			System.out.println(players[i].getName() + " was shown: " + players[i].seen);
			System.out.println(players[i].getName() + (i == 0 ? " (full draw)" : " (half draw)") + " launched: "
					+ shots[i].getClass().getSimpleName() + " moving " + shots[i].getVelocity());
		}
		server.disablePlugin(plugin);
	}
}
