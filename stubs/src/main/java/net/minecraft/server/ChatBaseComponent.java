// Stand-in (stubs/) for the server: the part of its classes that no build changes, extended by each build's class. Not the real server.
package net.minecraft.server;

public class ChatBaseComponent {

	private final String text;

	public ChatBaseComponent(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
