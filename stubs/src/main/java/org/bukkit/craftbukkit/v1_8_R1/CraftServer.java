// Stand-in (stubs/) for the server's class of this name in build v1_8_R1: only what the plug-in uses, not the real server.
package org.bukkit.craftbukkit.v1_8_R1;

import org.bukkit.craftbukkit.BaseCraftServer;
import org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer;

public class CraftServer extends BaseCraftServer {

	public CraftServer(String... playerNames) {
		super(CraftPlayer::new, playerNames);
	}
}
