// Stand-in (stubs/) for the server's class of this name in build v1_8_R2: only what the plug-in uses, not the real server.
package net.minecraft.server.v1_8_R2;

import net.minecraft.server.BaseBlockPosition;

public class BlockPosition extends BaseBlockPosition {

	public BlockPosition(double x, double y, double z) {
		super(x, y, z);
	}
}
