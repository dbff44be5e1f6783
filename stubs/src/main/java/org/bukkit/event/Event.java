package org.bukkit.event;

/**
 * Stand-in for the Bukkit API: an event, handed by the PluginManager to the listeners registered
 * for its type.
 */
public abstract class Event {
	public enum Type {
		BLOCK_PLACE, BLOCK_BREAK, BLOCK_FROMTO, CHUNK_LOAD, CHUNK_UNLOAD
	}

	public enum Priority {
		Normal
	}

	private final Type type;

	protected Event(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
