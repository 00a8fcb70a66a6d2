// Stand-in (stubs/) for the server's class of this name in build v1_12_R1: only what the plug-in uses, not the real server.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutWorldParticles {

	private EnumParticle a;
	private float b;
	private float c;
	private float d;
	private float e;
	private float f;
	private float g;
	private float h;
	private int i;
	private boolean j;
}
