package org.bukkit.event.block;

import org.bukkit.block.Block;

/**
 * Stand-in for the Bukkit API: a player breaks this block; it still holds its type.
 */
public class BlockBreakEvent extends BlockEvent {
	public BlockBreakEvent(Block broken) {
		super(Type.BLOCK_BREAK, broken);
	}
}
