/*
 * Drives the plugin through the harness's typed commands to check its crop and nether wart
 * records, their growth, and what happens to its data files across a stop and enable. Records are
 * read by their "world,chunkX,chunkZ" hash. Time away is faked by pulling a record's lastSeen back
 * between an unload and a load.
 */
package me.lorrario.distantfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.bukkit.Material;
import org.junit.Test;

/**
 * DistantFarm 0.1 on the stand-in server: crops and nether wart only.
 */
public class DistantFarmTest extends ServerHarness {

	@Test
	public void placingAndBreakingKeepTheRecordsOfCropsAndNetherWart() throws Exception {
		run("place world 1 64 1 CROPS", "place world 2 64 1 CROPS", "place world 4 64 1 NETHER_WARTS",
				"place world_nether 1 64 1 NETHER_WARTS", "place world 3 64 1 SAPLING");
		SerializableChunk chunk = chunk("world,0,0");
		assertTrue(chunk.containsCrops(block("world", 2, 64, 1)));
		// Only the two crops are counted; the sapling and the normal-world wart are not.
		assertEquals(2, chunk.getCropsList().size());
		assertTrue(chunk.getNetherWartList().isEmpty());
		assertTrue(chunk("world_nether,0,0").containsNetherWarts(block("world_nether", 1, 64, 1)));

		placeCancelled("world", 80, 64, 1, Material.CROPS);
		assertNull(chunk("world,5,0"));

		run("break world 1 64 1");
		// The chunk object fetched before the breaks still shows this break.
		assertFalse(chunk.containsCrops(block("world", 1, 64, 1)));
		run("break world 2 64 1");
		assertNull(chunk("world,0,0"));
	}

	@Test
	public void loadingGrowsCropsAndNetherWartForTheTimeAway() throws Exception {
		farmland(1, 1);
		run("place world 1 64 1 CROPS", "place world_nether 1 64 1 NETHER_WARTS");
		away("world", 0, 0, 900000L);
		away("world_nether", 0, 0, 2500000L);
		// 900 s gives three crop stages on nine wet farmland blocks, and 2500 s gives two wart
		// stages.
		assertEquals(3, block("world", 1, 64, 1).getData());
		assertEquals(2, block("world_nether", 1, 64, 1).getData());
		assertTrue(chunk("world,0,0").containsCrops(block("world", 1, 64, 1)));
	}

	@Test
	public void restartRestoresRecordsMovedOnByTheDowntimeAndDeletesTheFilesOnceRead() throws Exception {
		run("place world 1 64 1 CROPS", "unload world 0 0");
		long lastSeen = chunk("world,0,0").lastSeen;
		server.stop();
		// Stopping writes no version.dat.
		assertFalse(dataFile("version.dat").exists());
		stoppedEarlier(3600000L);
		enable(folder.getRoot());
		long moved = chunk("world,0,0").lastSeen - lastSeen;
		// One hour was taken off the stop time; the upper bound leaves a minute for the real time
		// between stop and enable.
		assertTrue(moved >= 3600000L && moved < 3660000L);
		// Once read on enable, both files are deleted.
		assertFalse(dataFile("time.dat").exists() || dataFile("plants.dat").exists());
		run("place world 2 64 1 CROPS");
		assertTrue(chunk("world,0,0").containsCrops(block("world", 2, 64, 1)));
	}
}
