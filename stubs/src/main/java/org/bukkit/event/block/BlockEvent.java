package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/**
 * Stand-in for the Bukkit API: an event about one block, which a listener may cancel.
 */
public abstract class BlockEvent extends Event {
	private final Block block;
	private boolean cancelled;

	protected BlockEvent(Type type, Block block) {
		super(type);
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
