// Stand-in (stubs/) for the server: the part of its classes that no build changes, extended by each build's class. Not the real server.
package net.minecraft.server;

public class BaseBlockPosition {

	private final int a;
	private final int b;
	private final int c;

	/**
	 * The block that holds the point: each coordinate is floored, so -0.5 is block -1.
	 */
	public BaseBlockPosition(double x, double y, double z) {
		a = (int) Math.floor(x);
		b = (int) Math.floor(y);
		c = (int) Math.floor(z);
	}

	@Override
	public String toString() {
		return "(" + a + ", " + b + ", " + c + ")";
	}
}
