/*
 * Records one chunk's tracked crops and nether warts, keyed in the plugin's map by the "world,x,z"
 * string from getChunkHash and saved with it. Each plant map is keyed by a location hash; contains
 * and remove look up by the block's hash and add by the location's hash, so both must give one key
 * for one block. lastSeen is the wall-clock millisecond time from which growChunk measures
 * absence; the listeners and onEnable set it directly.
 */
package me.lorrario.distantfarm;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;

public class SerializableChunk implements Serializable {
	String world;
	int x;
	int z;
	long lastSeen;
	private HashMap<String, CropsLocation> cropsList;
	private HashMap<String, NetherWartLocation> netherwartList;
	private static final long serialVersionUID = 5082074980550331073L;

	public HashMap<String, CropsLocation> getCropsList() {
		return this.cropsList;
	}

	public HashMap<String, NetherWartLocation> getNetherWartList() {
		return this.netherwartList;
	}

	/* CROPS */
	public boolean containsCrops(Block block) {
		return this.cropsList.containsKey(SerializableLocation.getBlockHash(block));
	}

	public void addCrops(CropsLocation location) {
			this.cropsList.put(SerializableLocation.getLocationHash(location),
				location);
	}

	public void removeCrops(Block block) {
			this.cropsList.remove(SerializableLocation.getBlockHash(block));
	}

	/* NETHER WART */
	public boolean containsNetherWarts(Block block) {
		return this.netherwartList.containsKey(SerializableLocation.getBlockHash(block));
	}

	public void addNetherWarts(NetherWartLocation location) {
		this.netherwartList.put(SerializableLocation.getLocationHash(location),
				location);
	}

	public void removeNetherWarts(Block block) {
		this.netherwartList.remove(SerializableLocation.getBlockHash(block));
	}

	/**
	 * Example: chunk 3, -2 in a world named "world" gives "world,3,-2".
	 */
	public static String getChunkHash(Chunk chunk) {
		return chunk.getWorld().getName() + "," + chunk.getX() + ","
				+ chunk.getZ();
	}

	public boolean isEmpty() {
		if (this.cropsList.isEmpty() && this.netherwartList.isEmpty())
			return true;
		return false;
	}

	/**
	 * Turns the time since lastSeen into game ticks, adds them to each plant that is still the
	 * right block and grows it, then drops plants that are fully grown or gone. It leaves lastSeen
	 * alone, so the caller must reset it afterwards or the same time is grown again.
	 */
	public void growChunk(Chunk chunk) {
		World world = Bukkit.getWorld(this.world);
		// The loops run over copies because removeCrops and removeNetherWarts change the live
		// maps, which would throw ConcurrentModificationException mid-iteration.
		HashMap<String, CropsLocation> tmpCropsList = new HashMap<String, CropsLocation>(
				this.cropsList);
		HashMap<String, NetherWartLocation> tmpNetherwartList = new HashMap<String, NetherWartLocation>(
				this.netherwartList);
		long timeNow = (new Date()).getTime();
		// A tick is 50 ms; ten minutes away, 600000 ms, gives 12000 ticks.
		long ticksPassed = (timeNow - this.lastSeen) / 50;
		
		if(!tmpCropsList.isEmpty()) {
			for (CropsLocation crops : tmpCropsList.values()) {
				Block block = world.getBlockAt(crops.getX(), crops.getY(), crops.getZ());
				if (block.getType() == Material.CROPS) {
					crops.storedTicks += ticksPassed;
					crops.grow(block);
					if (crops.isMaxed())
						this.removeCrops(block);
				} else {
					this.removeCrops(block);
				}
			}
		}
		if(!tmpNetherwartList.isEmpty()) {
			for (NetherWartLocation netherWarts : tmpNetherwartList.values()) {
				Block block = world.getBlockAt(netherWarts.getX(), netherWarts.getY(), netherWarts.getZ());
				// Nether wart only grows here when its biome is HELL; otherwise its record is
				// dropped.
				if (block.getType() == Material.NETHER_WARTS
						&& block.getBiome() == Biome.HELL) {
					netherWarts.storedTicks += ticksPassed;
					netherWarts.grow(block);
					if (netherWarts.isMaxed())
						this.removeNetherWarts(block);
				} else {
					this.removeNetherWarts(block);
				}
			}
		}
	}
	/**
	 * Only the world's name is kept; growChunk looks the world up again through Bukkit.
	 */
	public SerializableChunk(World world, int x, int z) {
		this.world = world.getName();
		this.x = x;
		this.z = z;
		// A chunk planted while loaded counts its growth from now, not from 1970.
		this.lastSeen = (new Date()).getTime();
		this.cropsList = new HashMap<String, CropsLocation>();
		this.netherwartList = new HashMap<String, NetherWartLocation>();
	}
}
