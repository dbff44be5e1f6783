package me.lorrario.distantfarm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ConsoleServer;

/**
 * Runs the plugin of the module under test on the stand-in server, with its worlds "world" and
 * "world_nether", and drives it with the server's typed commands. Its tests run for both versions.
 */
public abstract class ServerHarness {
	/**
	 * Each test gets a new temporary folder as its server folder, so no data files carry over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected ConsoleServer server;
	protected DistantFarm plugin;

	@Before
	public void start() throws IOException {
		enable(folder.getRoot());
	}

	/**
	 * A new server and plugin over the same folder act as a restart: only what the data files hold
	 * carries over.
	 */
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

	/**
	 * Chunk keys are the world name and the chunk coordinates, as "world,0,0".
	 */
	protected SerializableChunk chunk(String hash) {
		return plugin.getChunkList().get(hash);
	}

	/** Sets the block and hands on a placement of it that is already cancelled. */
	protected void placeCancelled(String world, int x, int y, int z, Material type) {
		Block block = block(world, x, y, z);
		block.setType(type);
		// Fired straight to the plugin manager with the cancel already set.
		BlockPlaceEvent event = new BlockPlaceEvent(block);
		event.setCancelled(true);
		server.getServer().getPluginManager().callEvent(event);
	}

	/** Wet farmland under (x, 64, z) and its eight neighbours. */
	protected void farmland(int x, int z) throws InterruptedException {
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				// Data 7 makes the farmland moist, since CropsLocation counts any data above 0 as
				// moist.
				run("place world " + (x + dx) + " 63 " + (z + dz) + " SOIL 7");
			}
		}
	}

	/** Unloads the chunk, as if that many milliseconds ago, and loads it again. */
	protected void away(String world, int chunkX, int chunkZ, long millis) throws InterruptedException {
		run("unload " + world + " " + chunkX + " " + chunkZ);
		// This must come after the unload, which stamps lastSeen with the current time, and before
		// the load, which grows for the gap. The chunk needs a record, or this throws
		// NullPointerException.
		chunk(world + "," + chunkX + "," + chunkZ).lastSeen -= millis;
		run("load " + world + " " + chunkX + " " + chunkZ);
	}

	protected File dataFile(String name) {
		return new File(plugin.getDataFolder(), name);
	}

	/** Moves the stop time in time.dat back, as if the server had been down that much longer. */
	protected void stoppedEarlier(long millis) throws Exception {
		long stoppedAt;
		// time.dat holds one serialized Long: the stop time in milliseconds.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dataFile("time.dat")))) {
			stoppedAt = (Long) in.readObject();
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dataFile("time.dat")))) {
			out.writeObject(stoppedAt - millis);
		}
	}

	@Test
	public void aChunkStillLoadedAtStopGrowsOnlyForTheTimeSinceItWasSeen() throws Exception {
		farmland(1, 1);
		run("place world 1 64 1 CROPS");
		away("world", 0, 0, 900000L);
		// The chunk at x 40 is never unloaded.
		run("place world 40 64 1 CROPS");
		server.stop();
		enable(folder.getRoot());
		// The first crop already grew its 900 s at the load in away, and the second chunk was
		// never away, so the restart must add no growth.
		run("load world 0 0", "load world 2 0");
		assertEquals(3, block("world", 1, 64, 1).getData());
		assertEquals(0, block("world", 40, 64, 1).getData());
	}

	@Test
	public void aMissingOrUnreadableTimeFileKeepsTheRecordsAndAddsNoDowntime() throws Exception {
		run("place world 1 64 1 CROPS", "unload world 0 0");
		long lastSeen = chunk("world,0,0").lastSeen;
		server.stop();
		Files.write(dataFile("time.dat").toPath(), "not serialized".getBytes());
		enable(folder.getRoot());
		// A time file that cannot be read leaves lastSeen as saved, within a second.
		assertEquals(lastSeen, chunk("world,0,0").lastSeen, 1000L);
		server.stop();
		dataFile("time.dat").delete();
		enable(folder.getRoot());
		assertEquals(lastSeen, chunk("world,0,0").lastSeen, 1000L);
	}
}
