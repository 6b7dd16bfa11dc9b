// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player: what they are shown or hear is kept in order in seen; slot 0 is the main hand. */
public class CraftPlayer extends CraftLivingEntity implements Player {
	public final List<String> seen = new ArrayList<>();
	private final String name;
	private final boolean op;
	private final ItemStack[] storage = new ItemStack[36];
	private ItemStack offHand;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean allowFlight;

	public CraftPlayer(String name, boolean op, Location location) {
		super(location, 1.8);
		this.name = name;
		this.op = op;
	}

	public String getName() { return name; }

	/** No plugin declares a permission here, so only an operator has one. */
	public boolean hasPermission(String name) { return op; }

	public void sendMessage(String message) { seen.add(message); }
	public GameMode getGameMode() { return gameMode; }
	/**
	 * Leaves allowFlight alone, where the server grants flight in creative and spectator and takes
	 * it away in survival and adventure.
	 */
	public void setGameMode(GameMode mode) { gameMode = mode; }
	public boolean getAllowFlight() { return allowFlight; }
	public void setAllowFlight(boolean flight) { allowFlight = flight; }
	public boolean isOnline() { return Bukkit.getOnlinePlayers().contains(this); }
	public void playSound(Location location, Sound sound, float volume, float pitch) { seen.add("sound " + sound); }
	public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { seen.add("title " + title + " / " + subtitle); }

	public Player.Spigot spigot() {
		return new Player.Spigot() {
			public void sendMessage(ChatMessageType position, BaseComponent component) { seen.add(position + " " + component.toPlainText()); }
		};
	}

	public PlayerInventory getInventory() {
		return new PlayerInventory() {
			public ItemStack getItemInMainHand() { return storage[0]; }
			public void setItemInMainHand(ItemStack item) { storage[0] = item; }
			public ItemStack getItemInOffHand() { return offHand; }
			public void setItemInOffHand(ItemStack item) { offHand = item; }
			public ItemStack[] getStorageContents() { return storage.clone(); }
			public void setStorageContents(ItemStack[] items) { System.arraycopy(items, 0, storage, 0, items.length); }
		};
	}
}
