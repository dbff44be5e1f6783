/*
 * Grows tracked plants when their chunk comes back. On load, a tracked chunk is grown for the time
 * since lastSeen, then lastSeen is set to now and the entry is removed if nothing is left. On
 * unload, an empty entry is removed and any other gets lastSeen set to now, so the next load
 * measures absence from that moment.
 */
package me.lorrario.distantfarm;

import java.util.Date;

import org.bukkit.Chunk;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldListener;

public class DistantFarmWorldListener extends WorldListener {
	private DistantFarm plugin;
	
	public DistantFarmWorldListener(final DistantFarm plugin) {
		this.plugin = plugin;
	}
	
	public void onChunkLoad(ChunkLoadEvent event) {
		Chunk chunk = event.getChunk();
		String hash = SerializableChunk.getChunkHash(chunk);
		
		if(this.plugin.getChunkList().containsKey(hash)) {
			SerializableChunk distantfarmChunk = this.plugin.getChunkList().get(hash);
			distantfarmChunk.growChunk(chunk);
			// That time is now grown, so it is not counted again if the server stops before an unload.
			distantfarmChunk.lastSeen = (new Date()).getTime();
			if(distantfarmChunk.isEmpty()) {
				this.plugin.getChunkList().remove(hash);
			}
		}
	}
	
	public void onChunkUnload(ChunkUnloadEvent event) {
		Chunk chunk = event.getChunk();
		String hash = SerializableChunk.getChunkHash(chunk);
		
		if(this.plugin.getChunkList().containsKey(hash)) {
			SerializableChunk distantfarmChunk = this.plugin.getChunkList().get(hash);

			if(distantfarmChunk.isEmpty()) {
				this.plugin.getChunkList().remove(hash);
			} else  {
				distantfarmChunk.lastSeen = (new Date()).getTime();
			}
		}
	}
}
