// Stand-in (stubs/) for the server: the part of its classes that no build changes, extended by each build's class. Not the real server.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public abstract class BaseCraftServer implements Server {

	private final PluginManager pluginManager = new PluginManager();
	private final List<Player> onlinePlayers = new ArrayList<Player>();

	/**
	 * Starts the server with the named players online, each made by the build's own player class.
	 */
	protected BaseCraftServer(Function<String, Player> playerOfBuild, String... playerNames) {
		for (String name : playerNames) {
			onlinePlayers.add(playerOfBuild.apply(name));
		}
		Bukkit.setServer(this);
	}

	/**
	 * Starts the server of a build, such as v1_8_R3, with the named players online.
	 */
	public static Server start(String build, String... playerNames) throws ReflectiveOperationException {
		return (Server) Class.forName("org.bukkit.craftbukkit." + build + ".CraftServer").getConstructor(String[].class)
				.newInstance((Object) playerNames);
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return onlinePlayers;
	}
}
