// Stand-in (stubs/) for the server's class of this name in build v1_12_R1: only what the plug-in uses, not the real server.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutChat {

	private ChatComponentText a;
	private byte b;
}
