// Stand-in (stubs/) for the server's class of this name in build v1_9_R2: only what the plug-in uses, not the real server.
package net.minecraft.server.v1_9_R2;

public class PacketPlayInClientCommand {

	private EnumClientCommand a;

	public PacketPlayInClientCommand(EnumClientCommand command) {
		a = command;
	}

	public enum EnumClientCommand {
		PERFORM_RESPAWN
	}
}
