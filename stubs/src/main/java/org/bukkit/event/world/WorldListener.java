package org.bukkit.event.world;

import org.bukkit.event.Listener;

/**
 * Stand-in for the Bukkit API: world events; a plugin overrides those it handles.
 */
public class WorldListener implements Listener {
	public void onChunkLoad(ChunkLoadEvent event) {
	}

	public void onChunkUnload(ChunkUnloadEvent event) {
	}
}
