// Stand-in (stubs/) for the server: the part of its classes that no build changes, extended by each build's class. Not the real server.
package net.minecraft.server;

/**
 * A registry key. Two keys of one build are equal when their names are.
 */
public class BaseMinecraftKey {

	private final String name;

	public BaseMinecraftKey(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && ((BaseMinecraftKey) other).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
