// Stand-in of the Minecraft server's API, for running the plugin where no server can be had.
package net.minecraft.server.v1_12_R1;

import java.util.HashMap;
import java.util.Map;

/** Numbers are kept as Integer, Float or Double; strings, lists and compounds as tags. */
public class NBTTagCompound extends NBTBase {
	private final Map<String, Object> map = new HashMap<>();

	public boolean hasKey(String key) { return map.containsKey(key); }
	public int getInt(String key) { return number(key).intValue(); }
	public float getFloat(String key) { return number(key).floatValue(); }
	public double getDouble(String key) { return number(key).doubleValue(); }

	private Number number(String key) {
		Object value = map.get(key);
		return value instanceof Number ? (Number) value : 0;
	}

	public String getString(String key) {
		Object value = map.get(key);
		return value instanceof NBTTagString ? ((NBTTagString) value).data : "";
	}

	public NBTTagCompound getCompound(String key) {
		Object value = map.get(key);
		return value instanceof NBTTagCompound ? (NBTTagCompound) value : new NBTTagCompound();
	}

	/**
	 * A stored empty list counts as element type 0, so asking for type 10 gives a new empty list
	 * in this stub, unlike the server, which returns the stored empty list itself.
	 */
	public NBTTagList getList(String key, int type) {
		Object value = map.get(key);
		return value instanceof NBTTagList && ((NBTTagList) value).elementType() == type ? (NBTTagList) value : new NBTTagList();
	}

	public void setString(String key, String value) { map.put(key, new NBTTagString(value)); }
	public void setInt(String key, int value) { map.put(key, value); }
	public void setFloat(String key, float value) { map.put(key, value); }
	public void setDouble(String key, double value) { map.put(key, value); }
	public void set(String key, NBTBase value) { map.put(key, value); }
	public byte getTypeId() { return 10; }

	public NBTBase clone() {
		NBTTagCompound copy = new NBTTagCompound();
		map.forEach((key, value) -> copy.map.put(key, value instanceof NBTBase ? ((NBTBase) value).clone() : value));
		return copy;
	}

	public boolean equals(Object o) { return o instanceof NBTTagCompound && ((NBTTagCompound) o).map.equals(map); }
	public int hashCode() { return map.hashCode(); }
}
