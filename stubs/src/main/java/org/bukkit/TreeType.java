package org.bukkit;

/**
 * Stand-in for the Bukkit API: the kinds of tree a sapling grows into, in the order of the
 * sapling's data.
 */
public enum TreeType {
	TREE, REDWOOD, BIRCH
}
