// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
	void registerEvents(Listener listener, Plugin plugin);
	void callEvent(Event event);
	/** Reads plugin.yml from the jar or classes folder and creates its main class. */
	Plugin loadPlugin(File file) throws Exception;
	void enablePlugin(Plugin plugin);
	/** Calls onDisable, then drops the plugin's listeners and cancels its tasks. */
	void disablePlugin(Plugin plugin);
}
