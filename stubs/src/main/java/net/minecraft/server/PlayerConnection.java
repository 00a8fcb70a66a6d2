// Stand-in (stubs/) for the server: the part of its classes that no build changes, extended by each build's class. Not the real server.
package net.minecraft.server;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A player's connection. It keeps, in order, the packets sent to the client and the inbound packets
 * handed to it, and prints each as one line.
 */
public class PlayerConnection {

	private final String playerName;
	private final List<Object> sentPackets = new ArrayList<Object>();
	private final List<Object> handledPackets = new ArrayList<Object>();

	public PlayerConnection(String playerName) {
		this.playerName = playerName;
	}

	public void sendPacket(Object packet) {
		sentPackets.add(packet);
		System.out.println(playerName + " " + describe(packet));
	}

	/**
	 * Handles an inbound packet as if the client had sent it.
	 */
	public void a(Object packet) {
		handledPackets.add(packet);
		System.out.println(playerName + " " + describe(packet));
	}

	public List<Object> getSentPackets() {
		return sentPackets;
	}

	public List<Object> getHandledPackets() {
		return handledPackets;
	}

	/**
	 * The packet's class and each of its fields by letter with its value, such as
	 * "PacketPlayOutChat a=Hello b=2".
	 */
	public static String describe(Object packet) {
		StringBuilder text = new StringBuilder(packet.getClass().getSimpleName());
		Field[] fields = packet.getClass().getDeclaredFields();
		Arrays.sort(fields, Comparator.comparing(Field::getName));
		for (Field field : fields) {
			field.setAccessible(true);
			try {
				text.append(' ').append(field.getName()).append('=').append(field.get(packet));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return text.toString();
	}
}
