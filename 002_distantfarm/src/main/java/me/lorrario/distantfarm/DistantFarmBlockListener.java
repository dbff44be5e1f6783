/*
 * Keeps the plugin's chunk map in step with planting and harvesting. Placing crops in any world,
 * or nether wart in a Nether world, finds or creates the chunk entry by getChunkHash, replaces any
 * old record at that block and stores the entry back. Breaking a block drops its record and
 * removes the chunk entry once both lists are empty. Cancelled events return early, so blocked
 * actions leave no record.
 */
package me.lorrario.distantfarm;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Tracks placed and broken crops and nether warts
 * 
 */
public class DistantFarmBlockListener extends BlockListener {
	private DistantFarm plugin;

	public DistantFarmBlockListener(final DistantFarm plugin) {
		this.plugin = plugin;
	}

	@Override
	public void onBlockPlace(BlockPlaceEvent event) {
		if(event.isCancelled()) {
			return;
		}
		Block block = event.getBlock();
		World world = block.getWorld();

		if (block.getType() == Material.CROPS) {
			Chunk chunk = block.getChunk();
			SerializableChunk distantfarmChunk;
			String hash = SerializableChunk.getChunkHash(chunk);

			// A new entry starts with lastSeen set to now by the constructor.
			if (!this.plugin.getChunkList().containsKey(hash)) {
				distantfarmChunk = new SerializableChunk(world, chunk.getX(),
						chunk.getZ());
			} else {
				distantfarmChunk = plugin.getChunkList().get(hash);
			}
			// The old record at this block is dropped, so a replanted block starts again from the
			// fresh location object.
			if (distantfarmChunk.containsCrops(block))
				distantfarmChunk.removeCrops(block);
			distantfarmChunk.addCrops(new CropsLocation(block));
			// Needed for new entries; for an existing one it stores the same object again.
			this.plugin.getChunkList().put(hash, distantfarmChunk);
		} else if (block.getType() == Material.NETHER_WARTS
				&& world.getEnvironment() == World.Environment.NETHER) {
			Chunk chunk = block.getChunk();
			SerializableChunk distantfarmChunk;
			String hash = SerializableChunk.getChunkHash(chunk);

			if (!this.plugin.getChunkList().containsKey(hash)) {
				distantfarmChunk = new SerializableChunk(world, chunk.getX(),
						chunk.getZ());
			} else {
				distantfarmChunk = this.plugin.getChunkList().get(hash);
			}
			if (distantfarmChunk.containsNetherWarts(block))
				distantfarmChunk.removeNetherWarts(block);
			distantfarmChunk.addNetherWarts(new NetherWartLocation(block));
			this.plugin.getChunkList().put(hash, distantfarmChunk);
		}
	}

	@Override
	public void onBlockBreak(BlockBreakEvent event) {
		if(event.isCancelled()) {
			return;
		}
		Block block = event.getBlock();
		Chunk chunk = block.getChunk();
		String hash = SerializableChunk.getChunkHash(chunk);

		if (this.plugin.getChunkList().containsKey(hash)) {
			SerializableChunk distantfarmChunk = this.plugin.getChunkList()
					.get(hash);
			// Crops are checked first; a block is in only one list, as placement adds by block
			// type.
			if (distantfarmChunk.containsCrops(block)) {
				distantfarmChunk.removeCrops(block);
			} else if (distantfarmChunk.containsNetherWarts(block)) {
				distantfarmChunk.removeNetherWarts(block);
			}
			// Empty entries are removed so the map and saved file keep only chunks with something
			// to grow.
			if (distantfarmChunk.isEmpty())
				this.plugin.getChunkList().remove(hash);
		}
	}
}
