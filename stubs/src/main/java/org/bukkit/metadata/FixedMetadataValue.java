// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
	private final Object value;

	public FixedMetadataValue(Plugin owningPlugin, Object value) { this.value = value; }

	public Object value() { return value; }
}
