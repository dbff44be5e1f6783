package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a server that runs Bukkit plugins, driven by typed commands. It holds the worlds
 * "world" and "world_nether", kept in worlds.txt in the server folder between runs, enables one
 * plugin with the data folder plugins/NAME, and turns each command into what a player or the
 * server does:
 *
 * place WORLD X Y Z MATERIAL [DATA], break WORLD X Y Z, unload WORLD CHUNKX CHUNKZ,
 * load WORLD CHUNKX CHUNKZ, wait SECONDS, show WORLD X Y Z, stop.
 */
public class ConsoleServer {
	static final String WORLDS = "worlds.txt";

	private final File folder;
	private final Server server = new Server();
	private JavaPlugin plugin;

	public ConsoleServer(File folder) throws IOException {
		this.folder = folder;
		Bukkit.setServer(server);
		server.createWorld("world", World.Environment.NORMAL);
		server.createWorld("world_nether", World.Environment.NETHER);
		File worlds = new File(folder, WORLDS);
		if (worlds.exists()) {
			for (String line : Files.readAllLines(worlds.toPath())) {
				set(line.split(" "));
			}
		}
	}

	public Server getServer() {
		return server;
	}

	/** Hands the plugin the server and its data folder, plugins/NAME, and enables it. */
	public void enable(JavaPlugin plugin, String name) {
		File plugins = new File(folder, "plugins");
		plugins.mkdirs();
		plugin.initialize(server, new File(plugins, name));
		this.plugin = plugin;
		plugin.onEnable();
	}

	/** Runs one typed command and returns what it prints, or null. */
	public String run(String line) throws InterruptedException {
		String[] word = line.trim().split("\\s+");
		switch (word[0]) {
		case "place":
			// The block is set before the event and stays if a listener cancels it, unlike a
			// Bukkit server, which reverts a cancelled placement.
			server.getPluginManager().callEvent(new BlockPlaceEvent(set(word)));
			return null;
		case "break":
			Block broken = block(word);
			server.getPluginManager().callEvent(new BlockBreakEvent(broken));
			// The block turns to air even when a listener cancelled the event, unlike a Bukkit
			// server, which then keeps the block.
			broken.setType(Material.AIR);
			return null;
		case "unload":
			server.getPluginManager().callEvent(new ChunkUnloadEvent(chunk(word)));
			return null;
		case "load":
			server.getPluginManager().callEvent(new ChunkLoadEvent(chunk(word)));
			return null;
		case "wait":
			Thread.sleep(Long.parseLong(word[1]) * 1000);
			return null;
		case "show":
			Block shown = block(word);
			return shown.getType() + " " + shown.getData();
		default:
			throw new IllegalArgumentException("no such command");
		}
	}

	/** Disables the plugin and writes the worlds' blocks. */
	public void stop() throws IOException {
		plugin.onDisable();
		try (PrintWriter out = new PrintWriter(new File(folder, WORLDS))) {
			for (World world : server.getWorlds()) {
				for (Block block : world.getBlocks()) {
					if (block.getType() != Material.AIR) {
						out.println("block " + world.getName() + " " + block.getX() + " " + block.getY() + " "
								+ block.getZ() + " " + block.getType() + " " + block.getData());
					}
				}
			}
		}
	}

	private World world(String name) {
		World world = server.getWorld(name);
		if (world == null) {
			throw new IllegalArgumentException("no world " + name);
		}
		return world;
	}

	private Block block(String[] word) {
		return world(word[1]).getBlockAt(Integer.parseInt(word[2]), Integer.parseInt(word[3]), Integer.parseInt(word[4]));
	}

	/** Sets the block that words 1 to 4 name to the material of word 5 and the data of word 6, or 0. */
	private Block set(String[] word) {
		Block block = block(word);
		byte data = word.length > 6 ? Byte.parseByte(word[6]) : 0;
		block.setTypeIdAndData(Material.valueOf(word[5]).getId(), data, false);
		return block;
	}

	private Chunk chunk(String[] word) {
		return new Chunk(world(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]));
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java -jar stubs.jar SERVER_FOLDER PLUGIN_JAR");
			System.exit(2);
		}
		File folder = new File(args[0]);
		folder.mkdirs();
		// plugin.yml holds plain "key: value" lines, which Properties reads.
		Properties description = new Properties();
		try (JarFile jar = new JarFile(args[1])) {
			description.load(jar.getInputStream(jar.getEntry("plugin.yml")));
		}
		ClassLoader loader = new URLClassLoader(new URL[] { new File(args[1]).toURI().toURL() },
				ConsoleServer.class.getClassLoader());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getProperty("main")).getDeclaredConstructor()
				.newInstance();
		ConsoleServer console = new ConsoleServer(folder);
		console.enable(plugin, description.getProperty("name"));
		System.out.println(description.getProperty("name") + " " + description.getProperty("version")
				+ " enabled. Commands: place, break, unload, load, wait, show, stop.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			if (line.isBlank()) {
				continue;
			}
			try {
				String shown = console.run(line);
				if (shown != null) {
					System.out.println(shown);
				}
			} catch (RuntimeException e) {
				System.out.println("Cannot run \"" + line.trim() + "\": " + e);
			}
		}
		console.stop();
	}
}
