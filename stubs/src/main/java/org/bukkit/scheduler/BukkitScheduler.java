// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
	BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
	void cancelTask(int taskId);
}
