package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Stand-in for the Bukkit API: one block of a world, with a type and a data byte.
 */
public class Block {
	private final World world;
	private final int x;
	private final int y;
	private final int z;
	private Material type = Material.AIR;
	private byte data;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Chunk getChunk() {
		return new Chunk(world, x >> 4, z >> 4);
	}

	public Location getLocation() {
		return new Location(x, y, z);
	}

	public Material getType() {
		return type;
	}

	public int getTypeId() {
		return type.getId();
	}

	public byte getData() {
		return data;
	}

	public void setData(byte data) {
		this.data = data;
	}

	/** A new type starts with data 0. */
	public void setType(Material type) {
		setTypeIdAndData(type.getId(), (byte) 0, true);
	}

	public void setTypeIdAndData(int typeId, byte data, boolean applyPhysics) {
		this.type = Material.getMaterial(typeId);
		this.data = data;
	}

	public Block getRelative(int modX, int modY, int modZ) {
		return world.getBlockAt(x + modX, y + modY, z + modZ);
	}

	public Block getRelative(BlockFace face) {
		return getRelative(face.getModX(), 0, face.getModZ());
	}

	/** 15 when only air stands above this block up to the top of the world, else 0. */
	public byte getLightLevel() {
		// Unlike Bukkit, which reports the world's actual light from 0 to 15, this gives only 15
		// or 0.
		for (int above = y + 1; above <= 127; above++) {
			if (world.getBlockTypeIdAt(x, above, z) != Material.AIR.getId()) {
				return 0;
			}
		}
		return 15;
	}

	public Biome getBiome() {
		return world.getEnvironment() == World.Environment.NETHER ? Biome.HELL : Biome.PLAINS;
	}
}
