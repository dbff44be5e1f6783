package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;

/**
 * Stand-in for the Bukkit API: the base of a plugin. The server that loads it hands it the server
 * and its data folder before enabling it.
 */
public abstract class JavaPlugin {
	private Server server;
	private File dataFolder;

	public final void initialize(Server server, File dataFolder) {
		this.server = server;
		this.dataFolder = dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/**
	 * Abstract here, unlike Bukkit, where both have empty bodies.
	 */
	public abstract void onEnable();

	public abstract void onDisable();
}
