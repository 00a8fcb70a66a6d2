// Stand-in (stubs/) for the server's class of this name in build v1_8_R1: only what the plug-in uses, not the real server.
package net.minecraft.server.v1_8_R1;

public class PacketPlayOutNamedSoundEffect {

	private String a;
	private int b;
	private int c;
	private int d;
	private float e;
	private int f;
}
