package org.bukkit;

/**
 * Stand-in for the Bukkit API: static access to the running server, which the server sets when it
 * starts.
 */
public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static void setServer(Server running) {
		server = running;
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}
}
