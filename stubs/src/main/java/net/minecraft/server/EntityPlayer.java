// Stand-in (stubs/) for the server: the part of its classes that no build changes, extended by each build's class. Not the real server.
package net.minecraft.server;

public class EntityPlayer {

	public final PlayerConnection playerConnection;

	public EntityPlayer(String name) {
		playerConnection = new PlayerConnection(name);
	}
}
