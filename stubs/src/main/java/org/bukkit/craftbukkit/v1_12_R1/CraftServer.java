// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * The server: its worlds, players and entities, the plugin manager and the scheduler. Creating one makes it the
 * server that Bukkit answers for. Time moves only through tick.
 */
public class CraftServer implements PluginManager, BukkitScheduler {
	private final List<CraftWorld> worlds = new ArrayList<>();
	private final List<CraftPlayer> players = new ArrayList<>();
	private final List<CraftEntity> entities = new ArrayList<>();
	private final List<Handler> handlers = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;
	private int lastTaskId;

	public CraftServer() { Bukkit.setServer(this); }

	public CraftWorld createWorld(String name) {
		CraftWorld world = new CraftWorld(name);
		worlds.add(world);
		return world;
	}

	/** A player who joins at the location and stays online. */
	public CraftPlayer addPlayer(String name, boolean op, Location location) {
		CraftPlayer player = new CraftPlayer(name, op, location);
		players.add(player);
		return player;
	}

	/**
	 * Returns the live list, which callers can change, unlike the server, which gives an
	 * unmodifiable view.
	 */
	public List<CraftPlayer> getOnlinePlayers() { return players; }
	public List<CraftEntity> getEntities() { return entities; }

	public Player getPlayer(UUID id) {
		for (CraftPlayer player : players) if (player.getUniqueId().equals(id)) return player;
		return null;
	}

	public CraftWorld getWorld(String name) {
		for (CraftWorld world : worlds) if (world.getName().equals(name)) return world;
		return null;
	}

	public Entity getEntity(UUID id) {
		for (CraftEntity entity : entities) if (entity.getUniqueId().equals(id)) return entity;
		return null;
	}

	/** The data folder is named after the plugin and lies beside the jar or classes folder. */
	public Plugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		URL description = loader.findResource("plugin.yml");
		if (description == null) throw new IllegalArgumentException(file + " has no plugin.yml");
		Map<String, Object> yml;
		try (InputStream in = description.openStream()) {
			yml = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File(file.getAbsoluteFile().getParentFile(), (String) yml.get("name")));
		return plugin;
	}

	/**
	 * Calls onEnable each time, even on an enabled plugin, and fires no PluginEnableEvent, unlike
	 * Bukkit, which skips plugins already enabled.
	 */
	public void enablePlugin(Plugin plugin) { ((JavaPlugin) plugin).onEnable(); }

	/**
	 * onDisable runs even on a plugin that is not enabled, which Bukkit would skip.
	 */
	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).onDisable();
		handlers.removeIf(handler -> handler.plugin == plugin);
		for (Task task : tasks) if (task.plugin == plugin) task.cancel();
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are found here, so a private or protected @EventHandler is skipped,
		// where Bukkit registers those too.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterCount() == 1) handlers.add(new Handler(plugin, listener, method, annotation));
		}
		handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
	}

	/** Calls each handler that takes this event, by priority; an exception from one reaches the caller. */
	public void callEvent(Event event) {
		for (Handler handler : new ArrayList<>(handlers)) {
			if (!handler.method.getParameterTypes()[0].isInstance(event) || handler.annotation.ignoreCancelled() && event.isCancelled())
				continue;
			try {
				handler.method.invoke(handler.listener, event);
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * A period of 0 runs the task once here, while the Bukkit scheduler treats it as 1 and repeats
	 * every tick.
	 */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, period).id; }
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0).id; }
	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0); }

	public void cancelTask(int taskId) {
		for (Task task : tasks) if (task.id == taskId) task.cancel();
	}

	/** A task never runs inside the call that schedules it: a delay of 0 runs it on the next tick. */
	private Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period);
		tasks.add(task);
		return task;
	}

	/** Each tick every living entity's effects lose a tick, then the tasks that are due run. */
	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			for (CraftEntity entity : new ArrayList<>(entities))
				if (entity instanceof CraftLivingEntity) ((CraftLivingEntity) entity).tickEffects();
			for (Task task : new ArrayList<>(tasks)) {
				if (task.cancelled || task.next > currentTick) continue;
				task.runnable.run();
				if (task.period > 0) task.next += task.period;
				else task.cancelled = true;
			}
			tasks.removeIf(task -> task.cancelled);
		}
	}

	private static class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;
		final EventHandler annotation;

		Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.annotation = annotation;
		}
	}

	private class Task implements BukkitTask {
		final int id = ++lastTaskId;
		final Plugin plugin;
		final Runnable runnable;
		final long period;
		long next;
		boolean cancelled;

		Task(Plugin plugin, Runnable runnable, long next, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}

		public void cancel() { cancelled = true; }
		public boolean isCancelled() { return cancelled; }
	}
}
