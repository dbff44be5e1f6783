package org.bukkit.event.block;

import org.bukkit.event.Listener;

/**
 * Stand-in for the Bukkit API: block events; a plugin overrides those it handles.
 */
public class BlockListener implements Listener {
	public void onBlockPlace(BlockPlaceEvent event) {
	}

	public void onBlockBreak(BlockBreakEvent event) {
	}
}
