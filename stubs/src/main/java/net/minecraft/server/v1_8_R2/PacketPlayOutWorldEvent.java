// Stand-in (stubs/) for the server's class of this name in build v1_8_R2: only what the plug-in uses, not the real server.
package net.minecraft.server.v1_8_R2;

public class PacketPlayOutWorldEvent {

	private int a;
	private BlockPosition b;
	private int c;
	private boolean d;
}
