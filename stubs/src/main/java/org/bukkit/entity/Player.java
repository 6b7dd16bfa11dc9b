// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.PlayerInventory;

/**
 * An interface with no bodies of its own, so each player call is answered by whatever class
 * implements it.
 */
public interface Player extends LivingEntity {
	String getName();
	boolean hasPermission(String name);
	void sendMessage(String message);
	PlayerInventory getInventory();
	GameMode getGameMode();
	boolean getAllowFlight();
	void setAllowFlight(boolean flight);
	boolean isOnline();
	void playSound(Location location, Sound sound, float volume, float pitch);
	void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
	Player.Spigot spigot();

	class Spigot {
		public void sendMessage(ChatMessageType position, BaseComponent component) {
			throw new UnsupportedOperationException("Not supported yet.");
		}
	}
}
