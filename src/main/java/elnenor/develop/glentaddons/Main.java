/*
 * Plugin entry point that wires the addon together. onEnable stores the singleton first, loads the
 * YAML config, creates the ecplus data folder, registers the four listeners and starts one
 * repeating task. Every 2 ticks that task handles each online player who is not invisible:
 * regeneration gets its particles turned off and a single custom particle is spawned instead. The
 * same task also expires ultrabow entries. getMessage turns config strings into colored chat text
 * with placeholder substitution. onDisable calls TippedArrowEvents.disable and removes flight from
 * survival and adventure players.
 */
package elnenor.develop.glentaddons;

import elnenor.develop.glentaddons.addons.InteractEvents;
import elnenor.develop.glentaddons.addons.PotionEvents;
import elnenor.develop.glentaddons.addons.TippedArrowEvents;
import elnenor.develop.glentaddons.utils.YamlUtils;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Particle;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Main extends JavaPlugin {
	
	public static Main instance;
	
	public YamlConfiguration config;
	
	public void onEnable() {
		// This is set before listeners are registered because their handlers reach the plugin and
		// its config through getInstance.
		instance = this;
        loadConfig();
		loadEcplus();
		Bukkit.getPluginManager().registerEvents(new CommandListener(), this);
		Bukkit.getPluginManager().registerEvents(new TippedArrowEvents(), this);
		Bukkit.getPluginManager().registerEvents(new PotionEvents(), this);
		Bukkit.getPluginManager().registerEvents(new InteractEvents(), this);
		runSchedulers();
	}

	private void runSchedulers() {
		// Runs on the main thread with no initial delay and a period of 2 ticks.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			public void run() {
				for (Player p : Bukkit.getOnlinePlayers()) {
					// Invisible players are skipped so the extra particle does not reveal them.
					if (!p.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
						if (p.hasPotionEffect(PotionEffectType.REGENERATION)) {
							PotionEffect pe = p.getPotionEffect(PotionEffectType.REGENERATION);
							// The effect is re-added with the same duration, amplifier and ambient
							// flag but particles off, so each effect is swapped only once and
							// later runs skip it.
							if (pe.hasParticles()) {
								p.removePotionEffect(PotionEffectType.REGENERATION);
								p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, pe.getDuration(), pe.getAmplifier(), pe.isAmbient(), false));
							}
							// Spawns one particle 0.95 blocks above the feet, spread by 0.5, 0.7
							// and 0.5 on the three axes, at speed 0.
							p.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, p.getLocation().clone().add(0, .95, 0), 1, .5, .7, .5, 0);
						}
					}
					CommandListener.checkUltrabow(p);
				}
			}
		}, 0, 2);
	}
	
	public void onDisable() {
		TippedArrowEvents.disable();
		for (Player p : Bukkit.getOnlinePlayers()) {
			// Creative and spectator players keep their flight.
			if (p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE) {
				if (p.getAllowFlight()) {
					p.setAllowFlight(false);
				}
			}
		}
	}
	
	private void loadEcplus() {
		File f = new File(this.getDataFolder() + "/ecplus");
		if (!f.exists()) f.mkdirs();
	}

	public void loadConfig() {
        config = YamlUtils.load("config");
	}
	
	/**
	 * Overrides JavaPlugin's getConfig, so any code calling getConfig gets the YAML loaded by
	 * loadConfig.
	 */
	public YamlConfiguration getConfig() {
		return config;
	}
	
	public static Main getInstance() {
		return instance;
	}
	
	/**
	 * Extra args are placeholder and value pairs: getMessage(path, "%n", "5") replaces every "%n"
	 * with "5", and an odd count makes args[i+1] go out of bounds.
	 */
	public String getMessage(String path, String... args) {
		String message = ChatColor.translateAlternateColorCodes('&', config.getString(path));
		for (int i = 0; i < args.length; i+=2) {
			message = message.replace(args[i], args[i+1]+"");
		}
		return message;
	}
}
