package elnenor.develop.glentaddons;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_12_R1.NBTBase;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagList;
import net.minecraft.server.v1_12_R1.NBTTagString;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.yaml.snakeyaml.Yaml;

/** Starts the plugin on a new stand-in server for each test, the way a server loads it: through plugin.yml. */
abstract class ServerTest {
	static final File DATA = new File("target/GlentAddons");
	private static int players;

	CraftServer server;
	CraftWorld world, lobby;
	/** An operator, who has glentaddons.ultrabow, and a player without it; new names each test. */
	CraftPlayer op, player;
	CraftLivingEntity mob;
	Plugin plugin;

	@BeforeEach
	void start() throws Exception {
		server = new CraftServer();
		world = server.createWorld("world");
		lobby = server.createWorld("lobby");
		players++;
		op = server.addPlayer("op" + players, true, new Location(world, 0.5, 64, 0.5));
		player = server.addPlayer("player" + players, false, new Location(world, 4.5, 64, 0.5));
		mob = new CraftLivingEntity(new Location(world, 8.5, 64, 0.5), 1.95);
		plugin = server.loadPlugin(new File("target/classes"));
		server.enablePlugin(plugin);
	}

	/** The data folder goes too, so the next test or the example starts with the bundled config. */
	@AfterEach
	void stop() throws Exception {
		server.disablePlugin(plugin);
		Files.walk(DATA.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
	}

	/** Disables the plugin, writes config.yml and loads and enables it again. */
	void restart(String config) throws Exception {
		server.disablePlugin(plugin);
		Files.write(new File(DATA, "config.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
		plugin = server.loadPlugin(new File("target/classes"));
		server.enablePlugin(plugin);
	}

	<T extends Event> T fire(T event) {
		server.callEvent(event);
		return event;
	}

	/** An item whose NBT tag is written as YAML: whole numbers become ints, others doubles. */
	static ItemStack item(Material type, int amount, String tag) {
		net.minecraft.server.v1_12_R1.ItemStack stack = new net.minecraft.server.v1_12_R1.ItemStack(type, amount);
		stack.setTag((NBTTagCompound) nbt(new Yaml().load(tag)));
		return CraftItemStack.asBukkitCopy(stack);
	}

	@SuppressWarnings("unchecked")
	private static NBTBase nbt(Object value) {
		if (value instanceof Map) {
			NBTTagCompound compound = new NBTTagCompound();
			((Map<String, Object>) value).forEach((key, v) -> {
				if (v instanceof Integer) compound.setInt(key, (Integer) v);
				else if (v instanceof Double) compound.setDouble(key, (Double) v);
				else compound.set(key, nbt(v));
			});
			return compound;
		}
		if (value instanceof List) {
			NBTTagList list = new NBTTagList();
			for (Object v : (List<?>) value) list.add(nbt(v));
			return list;
		}
		return new NBTTagString(String.valueOf(value));
	}

	static String last(List<String> seen) { return seen.isEmpty() ? null : seen.get(seen.size() - 1); }
}
