/*
 * Keeps the plugin's chunk map in step with planting and harvesting: placing crops, a sapling, a
 * melon stem, or nether warts in the Nether records the block in its chunk's SerializableChunk,
 * creating that record when the chunk has none, and breaking a recorded block removes it. Records
 * are found by SerializableChunk.getChunkHash, and a record left empty by a break is dropped from
 * the map. Cancelled events are ignored, so only changes that really happen are tracked.
 */
package me.lorrario.distantfarm;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;

public class DistantFarmBlockListener extends BlockListener {

	private DistantFarm plugin;

	public DistantFarmBlockListener( DistantFarm instance ) {
		plugin = instance;
	}

	@Override
	public void onBlockPlace( BlockPlaceEvent event ) {
		if ( event.isCancelled() )
			return;

		Block block = event.getBlock();
		World world = block.getWorld();
		if ( block.getType() == Material.CROPS ) {
			Chunk chunk = block.getChunk();
			SerializableChunk distantFarmChunk;
			String chunkHash = SerializableChunk.getChunkHash( chunk );
			
			// A new record enters the map only through the put below; an existing one is the same
			// object, so that put rewrites its entry unchanged.
			if ( !plugin.getChunkList().containsKey( chunkHash ) ) {
				distantFarmChunk = new SerializableChunk( world, chunk.getX(), chunk.getZ() );
			} else {
				distantFarmChunk = plugin.getChunkList().get( chunkHash );
			}
			
			// Any entry already held for this block is removed first, so the add below does not
			// sit beside an older entry for the same spot.
			if ( distantFarmChunk.containsCrops( block ) ) {
				distantFarmChunk.removeCrops( block );
			}
			distantFarmChunk.addCrops( new CropsLocation( block ) );
			plugin.getChunkList().put( chunkHash, distantFarmChunk );
		} 
		
		else if ( block.getType() == Material.SAPLING ) {
			Chunk chunk = block.getChunk();
			SerializableChunk distantFarmChunk;
			String chunkHash = SerializableChunk.getChunkHash( chunk );
			
			if ( !plugin.getChunkList().containsKey( chunkHash ) ) {
				distantFarmChunk = new SerializableChunk( world, chunk.getX(), chunk.getZ() );
			} else {
				distantFarmChunk = plugin.getChunkList().get( chunkHash );
			}
			
			if ( distantFarmChunk.containsSapling( block ) ) {
				distantFarmChunk.removeSapling( block );
			}
			distantFarmChunk.addSapling( new SaplingLocation( block ) );
			plugin.getChunkList().put( chunkHash, distantFarmChunk );
		}
		
		else if ( block.getType() == Material.MELON_STEM ) {
			Chunk chunk = block.getChunk();
			SerializableChunk distantFarmChunk;
			String chunkHash = SerializableChunk.getChunkHash( chunk );
			
			if ( !plugin.getChunkList().containsKey( chunkHash ) ) {
				distantFarmChunk = new SerializableChunk( chunk.getWorld(), chunk.getX(), chunk.getZ() );
			} else {
				distantFarmChunk = plugin.getChunkList().get( chunkHash );
			}
			
			if ( distantFarmChunk.containsMelon( block ) ) {
				distantFarmChunk.removeMelon( block );
			}
			distantFarmChunk.addMelon( new MelonLocation( block ) );
			plugin.getChunkList().put( chunkHash, distantFarmChunk );
		}
		
		else if ( block.getType() == Material.NETHER_WARTS && world.getEnvironment() == World.Environment.NETHER ) {
			Chunk chunk = block.getChunk();
			SerializableChunk distantFarmChunk;
			String chunkHash = SerializableChunk.getChunkHash( chunk );
			
			if ( !plugin.getChunkList().containsKey( chunkHash ) ) {
				distantFarmChunk = new SerializableChunk( world, chunk.getX(), chunk.getZ() );
			} else {
				distantFarmChunk = plugin.getChunkList().get( chunkHash );
			}
			
			if ( distantFarmChunk.containsNetherWart( block ) ) {
				distantFarmChunk.removeNetherWart( block );
			}
		
			distantFarmChunk.addNetherWart( new NetherWartLocation( block ) );
			plugin.getChunkList().put( chunkHash, distantFarmChunk );
		}
		
	}

	@Override
	public void onBlockBreak( BlockBreakEvent event ) {
		if ( event.isCancelled() )
			return;

		Block block = event.getBlock();
		Chunk chunk = block.getChunk();
		SerializableChunk distantFarmChunk;
		String chunkHash = SerializableChunk.getChunkHash( chunk );
		
		// A break in a chunk with no record needs no work, and returning here also avoids creating
		// empty records.
		if ( !plugin.getChunkList().containsKey( chunkHash ) ) 
			return;

		distantFarmChunk = plugin.getChunkList().get( chunkHash );

		// At most one kind is removed per break, checked as crops, sapling, nether wart, then
		// melon.
		if ( distantFarmChunk.containsCrops( block ) ) {
			distantFarmChunk.removeCrops( block );
		} else if ( distantFarmChunk.containsSapling( block ) ) {
			distantFarmChunk.removeSapling( block );
		} else if ( distantFarmChunk.containsNetherWart( block ) ) {
			distantFarmChunk.removeNetherWart( block );
		} else if ( distantFarmChunk.containsMelon( block ) ) {
			distantFarmChunk.removeMelon( block );
		}
		// Dropping empty records keeps the map, and so plants.dat, limited to chunks that still
		// hold tracked plants.
		if ( distantFarmChunk.isEmpty() ) {
			plugin.getChunkList().remove( chunkHash );
		}
	}
}
