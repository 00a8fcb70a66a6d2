// Stand-in (stubs/) for the server's class of this name in build v1_9_R1: only what the plug-in uses, not the real server.
package net.minecraft.server.v1_9_R1;

public enum SoundCategory {
	VOICE
}
