package me.lorrario.distantfarm;

import java.io.Serializable;

import org.bukkit.block.Block;

/**
 * A tracked plant: where its block stands, what kind it is and the ticks it has stored toward
 * growth. Stored in plants.dat, so the position is kept as numbers and not as the block.
 */
public abstract class SerializableLocation implements Serializable {

	public enum PLANT {
		CROPS, NETHER_WART, MELON
	}

	private static final long serialVersionUID = 2163207651380436112L;

	private int x;
	private int y;
	private int z;
	long storedTicks;
	PLANT type;

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public int getZ() {
		return this.z;
	}

	public abstract boolean isMaxed();

	public abstract void grow(Block block);

	/*
	 * The two hashes give the same string for one position, so a plant added by its location is
	 * found and removed by its block.
	 */
	public static String getBlockHash(Block block) {
		// The world is no part of the hash; a plant is looked up under its chunk's record, whose
		// key names the world.
		return block.getX() + "," + block.getY() + "," + block.getZ();
	}

	public static String getLocationHash(SerializableLocation location) {
		return location.getX() + "," + location.getY() + "," + location.getZ();
	}

	/**
	 * Subclasses set the type; storedTicks starts at 0.
	 */
	public SerializableLocation(Block block) {
		this.x = block.getX();
		this.y = block.getY();
		this.z = block.getZ();
	}
}
