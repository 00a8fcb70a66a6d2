package app.anni;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import app.packet.PacketSender;
import app.packet.PacketSender1_11;
import app.packet.PacketSender1_12;
import app.packet.PacketSender2;
import app.packet.PacketSenderR1;
import app.packet.PacketSenderR2;
import app.packet.PacketSenderV18;
import app.packet.PacketSenderV19;

/**
 * The plug-in's main class. It holds the team registry and the stored sidebar lines, which the
 * packet sender keeps in step with the packets it sends.
 */
public class AnniPlugin extends JavaPlugin {

	/**
	 * Team name to the players in that team.
	 */
	private final Map<String, List<Player>> teamPlayers = new HashMap<String, List<Player>>();

	/**
	 * Sidebar lines by key, such as "line5" for score 5.
	 */
	private final Map<String, String> scoreboardLines = new HashMap<String, String>();

	private PacketSender packetSender;

	/**
	 * Creates the sender for the server's build, which is the last part of the server class's
	 * package: org.bukkit.craftbukkit.v1_8_R3.CraftServer runs build v1_8_R3.
	 */
	@Override
	public void onEnable() {
		String serverPackage = getServer().getClass().getPackage().getName();
		String build = serverPackage.substring(serverPackage.lastIndexOf('.') + 1);
		switch (build) {
		case "v1_8_R1":
			packetSender = new PacketSenderR1(this);
			break;
		case "v1_8_R2":
			packetSender = new PacketSenderR2(this);
			break;
		case "v1_8_R3":
			packetSender = new PacketSenderV18(this);
			break;
		case "v1_9_R1":
			packetSender = new PacketSenderV19(this);
			break;
		case "v1_9_R2":
			packetSender = new PacketSender2(this);
			break;
		case "v1_11_R1":
			packetSender = new PacketSender1_11(this);
			break;
		case "v1_12_R1":
			packetSender = new PacketSender1_12(this);
			break;
		default:
			getLogger().warning("Server build " + build + " is not supported.");
		}
	}

	public Map<String, List<Player>> getTeamPlayers() {
		return teamPlayers;
	}

	public Map<String, String> getScoreboardLines() {
		return scoreboardLines;
	}

	public PacketSender getPacketSender() {
		return packetSender;
	}
}
