/*
 * Intercepts typed commands before the server handles them and runs the ultrabow command, which
 * records a per-player expiry time in milliseconds in the static map keyed by player name. While a
 * player's name is in the map, a full-strength bow shot fires a faster fireball instead of the
 * arrow. Main's repeating task calls checkUltrabow for every online player, and that call is what
 * removes expired entries.
 */
package elnenor.develop.glentaddons;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TippedArrow;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandListener implements Listener {
	
	static Map<String, Long> ultrabow = new HashMap<>();
	
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void PlayerCommandPreprocessEvent(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		String msg = e.getMessage();
		if (msg.contains(" ") && msg.lastIndexOf(" ") == msg.length()-1)
			msg = msg.substring(0, msg.length()-1);
		String[] args = msg.split(" ");
		// Only the first token is matched: the first slash is stripped and case is ignored, so
		// "/UltraBow extra" still runs ultrabow and any arguments are ignored.
		switch (args[0].replaceFirst("/", "").toLowerCase()) {
		case "ultrabow":
			ultrabow(p);
			// Cancelling keeps the server from processing the command any further once the plugin
			// has handled it.
			e.setCancelled(true);
			return;
		}
	}
	
	private void ultrabow(Player p) {
		if (p.hasPermission("glentaddons.ultrabow")) {
			// The expiry is now plus the configured seconds times 1000; with ultrabow.time 30 at
			// now T it stores T+30000, and running the command again overwrites the entry and
			// restarts the timer.
			ultrabow.put(p.getName(), new Date().getTime()+(Main.getInstance().getConfig().getLong("ultrabow.time")*1000));
			p.sendMessage(Main.getInstance().getMessage("ultrabow.message"));
		} else p.sendMessage(Main.getInstance().getMessage("permission-message"));
	}
	
	@EventHandler
	public void proj(EntityShootBowEvent e) {
		Projectile proj = (Projectile) e.getProjectile();
		if (proj instanceof Arrow || proj instanceof TippedArrow) {
			LivingEntity le = e.getEntity();
			if (le instanceof Player) {
				Player p = (Player) le;
				// Force 1 means a full draw, and only the key's presence is checked here, so an
				// entry counts until the next checkUltrabow call removes it.
				if (e.getForce() == 1f && ultrabow.containsKey(p.getName())) {
					Fireball fireball = p.launchProjectile(Fireball.class);
					// Replacing the event's projectile launches the fireball in place of the
					// arrow.
					e.setProjectile(fireball);
					fireball.setVelocity(fireball.getVelocity().multiply(1.5));
				}
			}
		} 
	}
	
	public static void checkUltrabow(Player p) {
		if (ultrabow.containsKey(p.getName())) {
			// An entry expires once the current time reaches the stored timestamp.
			if (new Date().getTime() >= ultrabow.get(p.getName())) {
				ultrabow.remove(p.getName());
				p.sendMessage(Main.getInstance().getMessage("ultrabow.cancel"));
			}
		}
	}
}
