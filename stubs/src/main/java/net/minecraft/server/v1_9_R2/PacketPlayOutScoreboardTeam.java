// Stand-in (stubs/) for the server's class of this name in build v1_9_R2: only what the plug-in uses, not the real server.
package net.minecraft.server.v1_9_R2;

import java.util.ArrayList;
import java.util.Collection;

public class PacketPlayOutScoreboardTeam {

	private String a;
	private String b;
	private String c;
	private String e;
	private Collection<String> h = new ArrayList<String>();
	private int i;
	private int j;
}
