// Example (stubs/): does a server's part with the stand-in server, then calls each of the plug-in's packet jobs once.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.BaseCraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import app.anni.AnniPlugin;
import app.anni.effect.SoundData;
import app.packet.PacketSender;

/**
 * Arguments: a server build, such as v1_8_R3, and one or more player names. Each packet that a
 * player's connection gets is printed as one line.
 */
public final class ExampleServer {

	public static void main(String[] args) throws Exception {
		BaseCraftServer.start(args[0], Arrays.copyOfRange(args, 1, args.length));

		// As a server would: load the class that plugin.yml names as main, and enable it.
		String main = null;
		try (BufferedReader yml = new BufferedReader(new InputStreamReader(
				ExampleServer.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8))) {
			for (String line; (line = yml.readLine()) != null;) {
				if (line.startsWith("main:")) {
					main = line.substring("main:".length()).trim();
				}
			}
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(main).getConstructor().newInstance();
		plugin.onEnable();

		// As the rest of the game would: register two teams and call each job once.
		AnniPlugin packetSenders = (AnniPlugin) plugin;
		PacketSender sender = packetSenders.getPacketSender();
		if (sender == null) {
			return;
		}
		List<Player> players = new ArrayList<Player>(Bukkit.getOnlinePlayers());
		Player first = players.get(0);
		Player last = players.get(players.size() - 1);
		packetSenders.getTeamPlayers().put("red", new ArrayList<Player>(players));
		packetSenders.getTeamPlayers().put("blue", new ArrayList<Player>());

		sender.respawn(first);
		String sound = args[0].startsWith("v1_8") ? "random.orb" : "entity.experience_orb.pickup";
		sender.playSound(first, new SoundData(sound), 10.5, 64, -3.2, 0.5f, 1.5f);
		sender.playBlockBreakEffect(first, new Block(new Location(10, 64, -4), Material.STONE));
		sender.createObjective(first, "status", "Status");
		sender.setScore(first, "Nexus: 75", "status", 5);
		sender.removeScore(first, "Nexus: 75", "status", 5);
		sender.createTeam(first, players, "red", "[Red] ");
		sender.removePlayerFromTeam(last, "red");
		sender.addPlayerToTeam(last, "blue");
		sender.movePlayerToTeam(last, "blue", "red");
		sender.sendActionBar(first, "Phase 1");
	}
}
