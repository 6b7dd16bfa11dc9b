// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.entity;

public interface SplashPotion extends ThrownPotion {
}
