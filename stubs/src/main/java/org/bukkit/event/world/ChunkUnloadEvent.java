package org.bukkit.event.world;

import org.bukkit.Chunk;

/**
 * Stand-in for the Bukkit API: a chunk is unloading.
 */
public class ChunkUnloadEvent extends ChunkEvent {
	public ChunkUnloadEvent(Chunk chunk) {
		super(Type.CHUNK_UNLOAD, chunk);
	}
}
