package org.bukkit;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

/**
 * Stand-in for the Bukkit API: a world of blocks held in memory. A block is AIR until set.
 */
public class World {
	public enum Environment {
		NORMAL, NETHER
	}

	private final String name;
	private final Environment environment;
	private final Map<String, Block> blocks = new HashMap<String, Block>();

	public World(String name, Environment environment) {
		this.name = name;
		this.environment = environment;
	}

	public String getName() {
		return name;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(this, x, y, z));
	}

	public int getBlockTypeIdAt(int x, int y, int z) {
		return getBlockAt(x, y, z).getTypeId();
	}

	public Collection<Block> getBlocks() {
		return blocks.values();
	}

	/**
	 * A stand-in tree: a LOG, with the tree's kind as its data, where the tree starts. It grows only
	 * when the block above is air; else nothing changes.
	 */
	public boolean generateTree(Location location, TreeType type) {
		// Bukkit builds a whole tree, which needs room around it and suitable ground.
		Block start = getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
		if (start.getRelative(0, 1, 0).getType() != Material.AIR) {
			return false;
		}
		start.setTypeIdAndData(Material.LOG.getId(), (byte) type.ordinal(), false);
		return true;
	}
}
