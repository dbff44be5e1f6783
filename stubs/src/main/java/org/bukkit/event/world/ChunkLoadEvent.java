package org.bukkit.event.world;

import org.bukkit.Chunk;

/**
 * Stand-in for the Bukkit API: a chunk was loaded.
 */
public class ChunkLoadEvent extends ChunkEvent {
	public ChunkLoadEvent(Chunk chunk) {
		super(Type.CHUNK_LOAD, chunk);
	}
}
