package org.bukkit;

/**
 * Stand-in for the Bukkit API: the block types the plugin compares, with their ids.
 */
public enum Material {
	AIR(0), SAPLING(6), LOG(17), CROPS(59), SOIL(60), MELON_BLOCK(103), MELON_STEM(105), NETHER_WARTS(115);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}
