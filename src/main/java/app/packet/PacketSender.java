package app.packet;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

import app.anni.effect.SoundData;

/**
 * Writes raw packets to players. Each server build has its own implementation, since packet classes
 * and their field letters differ between builds.
 */
public interface PacketSender {

	void respawn(Player p);

	void playSound(Player p, SoundData sound, double x, double y, double z, float volume, float pitch);

	void playBlockBreakEffect(Player p, Block b);

	/**
	 * Creates the objective and shows it in the sidebar.
	 */
	void createObjective(Player p, String objectiveName, String displayName);

	void removeScore(Player p, String name, String objectiveName, int score);

	void setScore(Player p, String name, String objectiveName, int score);

	/**
	 * Creates the team, with the names of the given players as members, for the sender alone.
	 */
	void createTeam(Player sender, List<Player> players, String teamName, String prefix);

	void addPlayerToTeam(Player p, String teamName);

	void removePlayerFromTeam(Player p, String teamName);

	void movePlayerToTeam(Player p, String oldTeamName, String newTeamName);

	void sendActionBar(Player p, String text);
}
