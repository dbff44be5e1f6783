package me.lorrario.distantfarm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.ConsoleServer;

/**
 * Runs the plugin of the module under test on the stand-in server, with its worlds "world" and
 * "world_nether", and drives it with the server's typed commands.
 */
public abstract class ServerHarness {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected ConsoleServer server;
	protected DistantFarm plugin;

	@Before
	public void start() throws IOException {
		enable(folder.getRoot());
	}

	protected void enable(File serverFolder) throws IOException {
		server = new ConsoleServer(serverFolder);
		plugin = new DistantFarm();
		server.enable(plugin, "DistantFarm");
	}

	protected void run(String... lines) throws InterruptedException {
		for (String line : lines) {
			server.run(line);
		}
	}

	protected Block block(String world, int x, int y, int z) {
		return server.getServer().getWorld(world).getBlockAt(x, y, z);
	}

	protected SerializableChunk chunk(String hash) {
		return plugin.getChunkList().get(hash);
	}

	/** Sets the block and hands on a placement of it that is already cancelled. */
	protected void placeCancelled(String world, int x, int y, int z, Material type) {
		Block block = block(world, x, y, z);
		block.setType(type);
		BlockPlaceEvent event = new BlockPlaceEvent(block);
		event.setCancelled(true);
		server.getServer().getPluginManager().callEvent(event);
	}

	/** Wet farmland under (x, 64, z) and its eight neighbours. */
	protected void farmland(int x, int z) throws InterruptedException {
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				run("place world " + (x + dx) + " 63 " + (z + dz) + " SOIL 7");
			}
		}
	}

	/** Unloads the chunk, as if that many milliseconds ago, and loads it again. */
	protected void away(String world, int chunkX, int chunkZ, long millis) throws InterruptedException {
		run("unload " + world + " " + chunkX + " " + chunkZ);
		chunk(world + "," + chunkX + "," + chunkZ).lastSeen -= millis;
		run("load " + world + " " + chunkX + " " + chunkZ);
	}

	protected File dataFile(String name) {
		return new File(plugin.getDataFolder(), name);
	}

	/** Moves the stop time in time.dat back, as if the server had been down that much longer. */
	protected void stoppedEarlier(long millis) throws Exception {
		long stoppedAt;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dataFile("time.dat")))) {
			stoppedAt = (Long) in.readObject();
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dataFile("time.dat")))) {
			out.writeObject(stoppedAt - millis);
		}
	}
}
