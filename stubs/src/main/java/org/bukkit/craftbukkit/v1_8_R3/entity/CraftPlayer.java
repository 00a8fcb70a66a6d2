// Stand-in (stubs/) for the server's class of this name in build v1_8_R3: only what the plug-in uses, not the real server.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import org.bukkit.craftbukkit.BaseCraftPlayer;

public class CraftPlayer extends BaseCraftPlayer {

	public CraftPlayer(String name) {
		super(name);
	}
}
