// Stand-in (stubs/) for the server's class of this name in build v1_10_R1: only what the plug-in uses, not the real server.
package org.bukkit.craftbukkit.v1_10_R1;

import org.bukkit.craftbukkit.BaseCraftServer;
import org.bukkit.craftbukkit.BaseCraftPlayer;

public class CraftServer extends BaseCraftServer {

	/**
	 * A build that the plug-in has no sender for.
	 */
	public CraftServer(String... playerNames) {
		super(BaseCraftPlayer::new, playerNames);
	}
}
