/*
 * Drives the plugin through the harness's typed commands and checks both the per-chunk plant
 * records it keeps and the block data it writes when a chunk comes back. Records are looked up by
 * a "world,chunkX,chunkZ" hash, where chunk coordinates are block coordinates shifted right by
 * four. Time away is faked by pulling a record's lastSeen back between an unload and a load.
 * Downtime is faked by pulling the stop time in time.dat back between stop and enable. Each test
 * starts from a freshly enabled plugin in an empty temporary folder.
 */
package me.lorrario.distantfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.Test;

/**
 * DistantFarm 0.2 on the stand-in server.
 */
public class DistantFarmTest extends ServerHarness {

	@Test
	public void enableMovesLastSeenOnByTheDowntimeAndRegistersListeners() throws Exception {
		// The unload stamps lastSeen, so the record has a time for the downtime to move.
		run("place world 1 64 1 CROPS", "unload world 0 0");
		long lastSeen = chunk("world,0,0").lastSeen;
		server.stop();
		stoppedEarlier(3600000L);
		enable(folder.getRoot());
		long moved = chunk("world,0,0").lastSeen - lastSeen;
		// One hour was taken off the stop time; the upper bound leaves a minute for the real time
		// between stop and enable.
		assertTrue(moved >= 3600000L && moved < 3660000L);
		// A new placement is still recorded, so the block listener was registered again.
		run("place world 2 64 1 CROPS");
		assertTrue(chunk("world,0,0").containsCrops(block("world", 2, 64, 1)));
	}

	@Test
	public void placingTracksEachPlantUnderItsChunk() throws Exception {
		run("place world 1 64 1 CROPS", "place world 2 64 1 SAPLING", "place world 3 64 1 MELON_STEM",
				"place world 4 64 1 NETHER_WARTS", "place world_nether 1 64 1 NETHER_WARTS", "place world 40 64 1 CROPS");
		SerializableChunk chunk = chunk("world,0,0");
		assertTrue(chunk.containsCrops(block("world", 1, 64, 1)));
		assertTrue(chunk.containsSapling(block("world", 2, 64, 1)));
		assertTrue(chunk.containsMelon(block("world", 3, 64, 1)));
		// Nether wart placed in the normal world is not recorded.
		assertTrue(chunk.getNetherWartList().isEmpty());
		assertTrue(chunk("world_nether,0,0").containsNetherWart(block("world_nether", 1, 64, 1)));
		// x 40 shifted right by four is chunk 2.
		assertTrue(chunk("world,2,0").containsCrops(block("world", 40, 64, 1)));

		// x 80 falls in chunk 5, and a cancelled placement must leave no record there.
		placeCancelled("world", 80, 64, 1, Material.CROPS);
		assertNull(chunk("world,5,0"));
	}

	@Test
	public void breakingForgetsThePlantAndThenTheEmptyChunk() throws Exception {
		// Breaking at 99, 64, 99, where nothing was placed, must leave the records alone.
		run("place world 1 64 1 CROPS", "place world 2 64 1 MELON_STEM", "break world 1 64 1", "break world 99 64 99");
		SerializableChunk chunk = chunk("world,0,0");
		assertFalse(chunk.containsCrops(block("world", 1, 64, 1)));
		run("break world 2 64 1");
		// With its last plant gone, the chunk's record is removed rather than left empty.
		assertNull(chunk("world,0,0"));
	}

	@Test
	public void unloadingStampsWhenTheChunkWasLastSeen() throws Exception {
		run("place world 1 64 1 CROPS");
		long before = System.currentTimeMillis();
		// Chunk 5, 5 holds no plants, so unloading it must not create a record.
		run("unload world 0 0", "unload world 5 5");
		long lastSeen = chunk("world,0,0").lastSeen;
		assertTrue(lastSeen >= before && lastSeen <= System.currentTimeMillis());
		assertNull(chunk("world,5,5"));
	}

	@Test
	public void cropsGrowInTheLightByTheFarmlandAndKeepTheirTicksInTheDark() throws Exception {
		farmland(1, 1);
		farmland(5, 5);
		// The soil at y 70 stands above the crop at 5, 64, 5, so that crop's light level is 0; it
		// also has no farmland beneath it.
		run("place world 1 64 1 CROPS", "place world 5 64 5 CROPS", "place world 5 70 5 SOIL");
		// 900 s is 18000 ticks; nine wet farmland blocks give a stage every 5738 ticks.
		away("world", 0, 0, 900000L);
		// 18000 / 5738 is 3 whole stages.
		assertEquals(3, block("world", 1, 64, 1).getData());
		assertEquals(0, block("world", 5, 64, 5).getData());
		SerializableChunk chunk = chunk("world,0,0");
		// The dark crop banks all 18000 ticks, within one tick.
		assertEquals(18000L, chunk.getCropsList().get("5,64,5").storedTicks, 1L);
		assertTrue(chunk.getCropsList().containsKey("1,64,1"));
	}

	@Test
	public void saplingsGrowIntoTreesOfTheirKindWhereThereIsRoom() throws Exception {
		// Sapling data 0, 1 and 2 pick tree kinds 0, 1 and 2, which the world writes as a LOG with
		// that kind as its data. The soil at 7, 65, 1 fills the space above that sapling, so no
		// tree can grow there.
		run("place world 1 64 1 SAPLING 0", "place world 3 64 1 SAPLING 1", "place world 5 64 1 SAPLING 2",
				"place world 7 64 1 SAPLING 1", "place world 7 65 1 SOIL", "place world 9 64 1 SAPLING 10",
				"place world 11 64 1 SAPLING 3");
		away("world", 0, 0, 3600000L);
		for (int kind = 0; kind <= 2; kind++) {
			assertEquals("LOG " + kind, server.run("show world " + (1 + 2 * kind) + " 64 1"));
		}
		assertEquals("SAPLING 1", server.run("show world 7 64 1"));
		// Data 10 is expected to give kind 2, and data 3 no tree at all.
		assertEquals("LOG 2", server.run("show world 9 64 1"));
		assertEquals("SAPLING 3", server.run("show world 11 64 1"));
		SerializableChunk chunk = chunk("world,0,0");
		// Only the saplings at x 7 and x 11 stay recorded.
		assertEquals(2, chunk.getSaplingList().size());
		// The blocked sapling keeps no stored ticks.
		assertEquals(0L, chunk.getSaplingList().get("7,64,1").storedTicks);
	}

	@Test
	public void melonStemsGrowThenSetOneMelonBesideThemOnFarmland() throws Exception {
		farmland(1, 1);
		run("place world 1 64 1 MELON_STEM");
		// Two hours away, over two loads, take the stem to its top stage 7.
		away("world", 0, 0, 3600000L);
		away("world", 0, 0, 3600000L);
		assertEquals(7, block("world", 1, 64, 1).getData());
		int melons = 0;
		// These are the four sides in x and z at the stem's height.
		for (Block side : new Block[] { block("world", 0, 64, 1), block("world", 2, 64, 1), block("world", 1, 64, 0),
				block("world", 1, 64, 2) }) {
			melons += side.getType() == Material.MELON_BLOCK ? 1 : 0;
		}
		assertEquals(1, melons);
	}

	@Test
	public void netherWartGrowsInHell() throws Exception {
		run("place world_nether 1 64 1 NETHER_WARTS");
		// 2500 s is 50000 ticks, at about 24600 ticks a stage.
		away("world_nether", 0, 0, 2500000L);
		// 50000 / 24600 is 2 whole stages.
		assertEquals(2, block("world_nether", 1, 64, 1).getData());
	}

	@Test
	public void plantsGrownOutOrGoneAreDroppedEvenAfterALongAbsence() throws Exception {
		farmland(1, 1);
		farmland(8, 8);
		run("place world 1 64 1 CROPS", "place world 8 64 8 MELON_STEM", "place world 12 64 12 CROPS",
				"place world_nether 1 64 1 NETHER_WARTS");
		// Turning this block to air leaves its record pointing at a block that is no longer a
		// crop.
		block("world", 12, 64, 12).setType(Material.AIR);
		long hours52 = 52L * 3600000L;
		away("world", 0, 0, hours52);
		away("world_nether", 0, 0, hours52);
		// After 52 hours each plant is at its top stage: 7 for crops and stems, 3 for nether wart.
		assertEquals(7, block("world", 1, 64, 1).getData());
		assertEquals(7, block("world", 8, 64, 8).getData());
		assertEquals(3, block("world_nether", 1, 64, 1).getData());
		SerializableChunk chunk = chunk("world,0,0");
		// Both crop records are gone, the grown one and the one turned to air, while the stem's
		// record stays.
		assertTrue(chunk.getCropsList().isEmpty());
		assertEquals(1, chunk.getMelonList().size());
		// The nether chunk held only the grown wart, so its record is gone too.
		assertNull(chunk("world_nether,0,0"));
	}

	@Test
	public void disableSavesAndTheNextEnableRestoresTheRecords() throws Exception {
		run("place world 1 64 1 CROPS");
		server.stop();
		// Stopping must write all three data files into plugins/DistantFarm.
		for (String name : new String[] { "plants.dat", "time.dat", "version.dat" }) {
			assertTrue(name, dataFile(name).exists());
		}
		enable(folder.getRoot());
		assertTrue(chunk("world,0,0").containsCrops(block("world", 1, 64, 1)));
	}

	@Test
	public void dataWrittenByVersion01LoadsAndGrowsOn() throws Exception {
		// A server folder left by DistantFarm 0.1: wheat at (1, 64, 1) on wet farmland, its chunk
		// unloaded, then the server stopped.
		Path fixture = Paths.get(getClass().getResource("/v01-server").toURI());
		// Files.walk yields the fixture root first, which maps onto the existing temporary root
		// and is skipped. It yields each directory before its contents, so copying a directory
		// creates it before its files are copied into it.
		try (Stream<Path> files = Files.walk(fixture)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = folder.getRoot().toPath().resolve(fixture.relativize(file).toString());
				if (!Files.exists(copy)) {
					Files.copy(file, copy);
				}
			}
		}
		enable(folder.getRoot());
		// Saplings and melon stems placed after loading join the restored chunk record.
		run("place world 3 64 3 SAPLING", "place world 4 64 3 MELON_STEM");
		SerializableChunk chunk = chunk("world,0,0");
		assertEquals(2, chunk.getSaplingList().size() + chunk.getMelonList().size());
		away("world", 0, 0, 900000L);
		// The restored wheat grows three stages in 900 s, as in the farmland test.
		assertEquals(3, block("world", 1, 64, 1).getData());
	}

	@Test
	public void unreadablePlantsFileStartsWithNoRecords() throws Exception {
		// These bytes are not an object stream, so reading plants.dat fails.
		Files.write(dataFile("plants.dat").toPath(), "not serialized".getBytes());
		enable(folder.getRoot());
		assertTrue(plugin.getChunkList().isEmpty());
		run("place world 1 64 1 CROPS");
		assertTrue(chunk("world,0,0").containsCrops(block("world", 1, 64, 1)));
	}
}
