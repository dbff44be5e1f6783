/*
 * Keeps a map of tracked farm chunks that other code grows when a chunk loads, and saves it with
 * the shutdown time across restarts. onEnable reads the saved time and map, moves each chunk's
 * lastSeen forward by the downtime, then registers the block and world listeners. onDisable writes
 * both files again. The listeners reach the same live map through getChunkList, so it must exist
 * before events arrive. Each file is deleted after a good read, so a stop without onDisable leaves
 * nothing to load next time.
 */
package me.lorrario.distantfarm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.world.WorldListener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class DistantFarm extends JavaPlugin {
	private final Logger log = Logger.getLogger("Minecraft");
	private final BlockListener blockListener = new DistantFarmBlockListener(
			this);
	private final WorldListener worldListener = new DistantFarmWorldListener(
			this);
	private PluginManager pm;
	private HashMap<String, SerializableChunk> chunkList;

	/**
	 * Returns the live map itself, so the listeners' changes are what saveData writes.
	 */
	public HashMap<String, SerializableChunk> getChunkList() {
		return chunkList;
	}

	public void onEnable() {
		long timeNow = (new Date()).getTime();
		long timeThen = this.loadTime();

		// loadTime gives the current time when no time was read, so the data is still read.
		if (timeThen > 0 && this.loadData()) {
			this.log.info("[DistantFarm] data loaded correctly.");
		}
		// loadData leaves the map unset when reading throws, and every listener call dereferences
		// it, so an empty map is made here.
		if (chunkList == null) {
			chunkList = new HashMap<String, SerializableChunk>();
		}
		// Example: lastSeen 1000, saved stop time 5000, restart at 9000 gives lastSeen 5000, so
		// the 4000 ms offline are not grown.
		for (SerializableChunk chunk : chunkList.values()) {
			// Moves each chunk's last-seen time forward by the downtime; none if no time was read.
			chunk.lastSeen += (timeNow - timeThen);
		}
		pm = getServer().getPluginManager();
		pm.registerEvent(Event.Type.BLOCK_PLACE, blockListener,
				Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.BLOCK_BREAK, blockListener,
				Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.BLOCK_FROMTO, blockListener,
				Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.CHUNK_UNLOAD, worldListener,
				Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.CHUNK_LOAD, worldListener,
				Event.Priority.Normal, this);
		this.log.info("[DistantFarm] v0.1[Alpha] enabled.");
	}

	public void onDisable() {
		this.saveData();
		this.saveTime();
		this.log.info("[DistantFarm] v0.1[Alpha] disabled.");
	}

	public void saveTime() {
		if (!this.getDataFolder().exists())
			this.getDataFolder().mkdir();

		try {
			FileOutputStream fileOut = new FileOutputStream(
					this.getDataFolder().getPath() + File.separator + "time.dat");
			ObjectOutputStream out = new ObjectOutputStream(fileOut);

			// The time is written as a boxed Long, which loadTime casts back; both must keep that
			// type.
			out.writeObject((new Date()).getTime());
			out.flush();
			out.close();
			fileOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the current time when no file exists or reading fails, so no downtime is counted.
	 */
	public long loadTime() {
		Long time = (new Date()).getTime();

		if (!this.getDataFolder().exists())
			this.getDataFolder().mkdir();

		File file = new File(this.getDataFolder().getPath() + File.separator
				+ "time.dat");

		if (file.exists()) {
			try {
				FileInputStream fileIn = new FileInputStream(this
						.getDataFolder().getPath()
						+ File.separator
						+ "time.dat");
				ObjectInputStream in = new ObjectInputStream(fileIn);

				// The cast matches the Long written by saveTime; any other stored type lands in
				// the catch and keeps the current time.
				time = (Long) in.readObject();
				in.close();
				fileIn.close();
				// Removing the file means a later start without a clean stop finds none and counts
				// no downtime.
				file.delete();
			} catch (Exception e) {
				this.log.info("[DistantFarm] Error while loading file.");
			}
		}
		return time;
	}

	public void saveData() {
		if (!this.getDataFolder().exists())
			this.getDataFolder().mkdir();

		try {
			FileOutputStream fileOut = new FileOutputStream(
					this.getDataFolder().getPath() + File.separator
							+ "plants.dat");
			ObjectOutputStream out = new ObjectOutputStream(fileOut);

			// The whole map is serialized, so the chunk and location classes must stay
			// Serializable with unchanged serialVersionUIDs for loadData to read it back.
			out.writeObject(this.chunkList);
			out.flush();
			out.close();
			fileOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean loadData() {
		if (!this.getDataFolder().exists())
			this.getDataFolder().mkdir();

		File file = new File(this.getDataFolder().getPath() + File.separator
				+ "plants.dat");

		if (file.exists()) {
			try {
				FileInputStream fileIn = new FileInputStream(this
						.getDataFolder().getPath()
						+ File.separator
						+ "plants.dat");
				ObjectInputStream in = new ObjectInputStream(fileIn);

				this.chunkList = (HashMap<String, SerializableChunk>) in
						.readObject();
				in.close();
				fileIn.close();
				file.delete();
			} catch (Exception e) {
				this.log.info("[DistantFarm] Error while loading file.");
				// On false, onEnable skips the success message and relies on its own null check
				// for the map.
				return false;
			}
		} else
			this.chunkList = new HashMap<String, SerializableChunk>();
		return true;
	}
}
