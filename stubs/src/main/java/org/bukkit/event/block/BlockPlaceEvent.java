package org.bukkit.event.block;

import org.bukkit.block.Block;

/**
 * Stand-in for the Bukkit API: a player placed this block; it already holds its new type.
 */
public class BlockPlaceEvent extends BlockEvent {
	public BlockPlaceEvent(Block placed) {
		super(Type.BLOCK_PLACE, placed);
	}
}
