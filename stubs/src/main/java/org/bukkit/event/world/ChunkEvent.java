package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;

/**
 * Stand-in for the Bukkit API: an event about one chunk.
 */
public abstract class ChunkEvent extends Event {
	private final Chunk chunk;

	protected ChunkEvent(Type type, Chunk chunk) {
		super(type);
		this.chunk = chunk;
	}

	public Chunk getChunk() {
		return chunk;
	}
}
