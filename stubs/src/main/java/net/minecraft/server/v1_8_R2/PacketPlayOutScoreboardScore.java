// Stand-in (stubs/) for the server's class of this name in build v1_8_R2: only what the plug-in uses, not the real server.
package net.minecraft.server.v1_8_R2;

public class PacketPlayOutScoreboardScore {

	private String a;
	private String b;
	private int c;
	private EnumScoreboardAction d;

	public enum EnumScoreboardAction {
		CHANGE, REMOVE
	}
}
