// Stand-in (stubs/) for the server's class of this name: only what the plug-in and the example use, not the real server.
package org.bukkit;

public enum Material {

	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
