package org.bukkit.block;

/**
 * Stand-in for the Bukkit API: the four sides of a block, as x and z offsets.
 */
public enum BlockFace {
	NORTH(-1, 0), EAST(0, -1), SOUTH(1, 0), WEST(0, 1);

	private final int modX;
	private final int modZ;

	BlockFace(int modX, int modZ) {
		this.modX = modX;
		this.modZ = modZ;
	}

	public int getModX() {
		return modX;
	}

	public int getModZ() {
		return modZ;
	}
}
