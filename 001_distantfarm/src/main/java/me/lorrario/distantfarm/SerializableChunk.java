/*
 * Tracks, for one chunk, the crop, sapling, nether wart and melon-stem blocks whose growth should
 * catch up later, and applies that growth in growChunk. Each of the four maps is keyed by a
 * location string from SerializableLocation, so add, contains and remove must produce the same key
 * for the same block. growChunk turns the wall-clock time since lastSeen into ticks and adds them
 * to each entry's stored ticks. It drops entries whose block changed type and, except for melons,
 * entries that report being maxed. After loading saved data, versionUpdate must run before use so
 * the sapling and melon maps are not null.
 */
package me.lorrario.distantfarm;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;

public class SerializableChunk implements Serializable {
	String world;
	int x, z;
	/**
	 * Milliseconds since the epoch, from Date.getTime; growChunk measures elapsed time from this
	 * value.
	 */
	long lastSeen;
	private HashMap<String, CropsLocation> cropsList;
	private HashMap<String, SaplingLocation> saplingList;
	private HashMap<String, NetherWartLocation> netherwartList;
	private HashMap<String, MelonLocation> melonList;

	/**
	 * A fixed UID lets streams written with this value keep deserializing after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = 5082074980550331073L;

	public HashMap<String, CropsLocation> getCropsList() {
		return this.cropsList;
	}

	public HashMap<String, SaplingLocation> getSaplingList() {
		return this.saplingList;
	}

	public HashMap<String, NetherWartLocation> getNetherWartList() {
		return this.netherwartList;
	}

	public HashMap<String, MelonLocation> getMelonList() {
		return this.melonList;
	}

	public boolean containsCrops(Block block) {
		return this.cropsList.containsKey(SerializableLocation.getBlockHash(block));
	}

	/**
	 * Stored under getLocationHash but looked up and removed under getBlockHash, so both must
	 * yield the same string for the same coordinates, or contains and remove miss the entry.
	 */
	public void addCrops(CropsLocation location) {
		this.cropsList.put(SerializableLocation.getLocationHash(location), location);
	}

	public void removeCrops(Block block) {
		this.cropsList.remove(SerializableLocation.getBlockHash(block));
	}

	public boolean containsSapling(Block block) {
		return this.saplingList.containsKey(SerializableLocation.getBlockHash(block));
	}

	public void addSapling(SaplingLocation location) {
		this.saplingList.put(SerializableLocation.getLocationHash(location), location);
	}

	public void removeSapling(Block block) {
		this.saplingList.remove(SerializableLocation.getBlockHash(block));
	}

	public boolean containsNetherWart(Block block) {
		return this.netherwartList.containsKey(SerializableLocation.getBlockHash(block));
	}

	public void addNetherWart(NetherWartLocation location) {
		this.netherwartList.put(SerializableLocation.getLocationHash(location), location);
	}

	public void removeNetherWart(Block block) {
		this.netherwartList.remove(SerializableLocation.getBlockHash(block));
	}

	public boolean containsMelon(Block block) {
		return this.melonList.containsKey(SerializableLocation.getBlockHash(block));
	}

	public void addMelon(MelonLocation location) {
		this.melonList.put(SerializableLocation.getLocationHash(location), location);
	}

	public void removeMelon(Block block) {
		this.melonList.remove(SerializableLocation.getBlockHash(block));
	}

	/**
	 * For example, a chunk at x 3, z -5 in a world named "world" gives "world,3,-5".
	 */
	public static String getChunkHash(Chunk chunk) {
		return chunk.getWorld().getName() + "," + chunk.getX() + "," + chunk.getZ();
	}

	public boolean isEmpty() {
		// True only when all four maps are empty.
		if (this.cropsList.isEmpty() && this.saplingList.isEmpty() && this.netherwartList.isEmpty() && this.melonList.isEmpty()) {
			return true;
		}
		return false;
	}

	// Backwards compatibility when loading serialized chunks
	public void versionUpdate() {
		// Only these two maps are filled in, so the crops and nether wart maps must already be
		// present in any loaded data.
		if (this.saplingList == null)
			this.saplingList = new HashMap<String, SaplingLocation>();
		if (this.melonList == null)
			this.melonList = new HashMap<String, MelonLocation>();
	}

	public void growChunk(Chunk chunk) {
		World world = Bukkit.getWorld(this.world);
		// The loops iterate these copies while removeCrops and the other removers change the real
		// maps; removing from a live map while iterating it would throw
		// ConcurrentModificationException.
		HashMap<String, CropsLocation> tmpCropsList = new HashMap<String, CropsLocation>(this.cropsList);
		HashMap<String, SaplingLocation> tmpSaplingList = new HashMap<String, SaplingLocation>(this.saplingList);
		HashMap<String, NetherWartLocation> tmpNetherwartList = new HashMap<String, NetherWartLocation>(this.netherwartList);
		HashMap<String, MelonLocation> tmpMelonList = new HashMap<String, MelonLocation>(this.melonList);
		long timeNow = new Date().getTime();
		// One tick is 50 ms (20 per second), so 60000 ms elapsed gives 1200 ticks; integer
		// division drops any remainder.
		long ticksPassed = (timeNow - this.lastSeen) / 50L;

		if (!tmpCropsList.isEmpty()) {
			Iterator<CropsLocation> iterator = tmpCropsList.values().iterator();
			while (iterator.hasNext()) {
				CropsLocation crops = iterator.next();
				Block block = world.getBlockAt(crops.getX(), crops.getY(), crops.getZ());
				// A block that is no longer crops, for example because it was harvested or
				// replaced, is untracked without growing.
				if (block.getType() == Material.CROPS) {
					crops.storedTicks += ticksPassed;
					crops.grow(block);
					if (crops.isMaxed())
						this.removeCrops(block);
				} else
					this.removeCrops(block);
			}
		}

		if (!tmpSaplingList.isEmpty()) {
			Iterator<SaplingLocation> iterator = tmpSaplingList.values().iterator();
			while (iterator.hasNext()) {
				SaplingLocation sapling = iterator.next();
				Block block = world.getBlockAt(sapling.getX(), sapling.getY(), sapling.getZ());
				if (block.getType() == Material.SAPLING) {
					sapling.storedTicks += ticksPassed;
					sapling.grow(block);
					if (sapling.isMaxed())
						this.removeSapling(block);
				} else
					this.removeSapling(block);
			}
		}

		if (!tmpNetherwartList.isEmpty()) {
			Iterator<NetherWartLocation> iterator = tmpNetherwartList.values().iterator();
			while (iterator.hasNext()) {
				NetherWartLocation netherWarts = iterator.next();
				Block block = world.getBlockAt(netherWarts.getX(), netherWarts.getY(), netherWarts.getZ());
				// Nether wart grows only while the block is still wart and its biome is HELL;
				// otherwise the entry is removed.
				if (block.getType() == Material.NETHER_WARTS && block.getBiome() == Biome.HELL) {
					netherWarts.storedTicks += ticksPassed;
					netherWarts.grow(block);
					if (netherWarts.isMaxed())
						this.removeNetherWart(block);
				} else
					this.removeNetherWart(block);
			}
		}

		if (!tmpMelonList.isEmpty()) {
			Iterator<MelonLocation> iterator = tmpMelonList.values().iterator();
			while (iterator.hasNext()) {
				MelonLocation melon = iterator.next();
				Block block = world.getBlockAt(melon.getX(), melon.getY(), melon.getZ());
				// Melon stems are never removed for being maxed; they stay tracked as long as the
				// stem block exists.
				if (block.getType() == Material.MELON_STEM) {
					melon.storedTicks += ticksPassed;
					melon.grow(block);
				} else
					this.removeMelon(block);
			}
		}
	}

	/**
	 * All four maps start empty, and the world is kept by name so the object can be serialized.
	 */
	public SerializableChunk(World world, int x, int z) {
		this.world = world.getName();
		this.x = x;
		this.z = z;
		// A chunk planted while loaded counts its growth from now, not from 1970.
		this.lastSeen = (new Date()).getTime();
		this.cropsList = new HashMap<String, CropsLocation>();
		this.saplingList = new HashMap<String, SaplingLocation>();
		this.netherwartList = new HashMap<String, NetherWartLocation>();
		this.melonList = new HashMap<String, MelonLocation>();
	}
}
