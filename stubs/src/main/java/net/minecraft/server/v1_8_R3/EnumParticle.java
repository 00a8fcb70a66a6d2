// Stand-in (stubs/) for the server's class of this name in build v1_8_R3: only what the plug-in uses, not the real server.
package net.minecraft.server.v1_8_R3;

public enum EnumParticle {
	FLAME, HEART, CLOUD
}
