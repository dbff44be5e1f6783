package org.bukkit.block;

/**
 * Stand-in for the Bukkit API: HELL for nether worlds, PLAINS elsewhere.
 */
public enum Biome {
	PLAINS, HELL
}
