package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for the Bukkit API: the server's worlds, held in memory, and its plugin manager.
 */
public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();

	public World createWorld(String name, World.Environment environment) {
		World world = new World(name, environment);
		worlds.put(name, world);
		return world;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public Collection<World> getWorlds() {
		return worlds.values();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
