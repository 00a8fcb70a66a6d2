package app.packet;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.v1_9_R2.BlockPosition;
import net.minecraft.server.v1_9_R2.ChatComponentText;
import net.minecraft.server.v1_9_R2.EnumParticle;
import net.minecraft.server.v1_9_R2.IScoreboardCriteria;
import net.minecraft.server.v1_9_R2.MinecraftKey;
import net.minecraft.server.v1_9_R2.PacketPlayInClientCommand;
import net.minecraft.server.v1_9_R2.PacketPlayOutChat;
import net.minecraft.server.v1_9_R2.PacketPlayOutNamedSoundEffect;
import net.minecraft.server.v1_9_R2.PacketPlayOutScoreboardDisplayObjective;
import net.minecraft.server.v1_9_R2.PacketPlayOutScoreboardObjective;
import net.minecraft.server.v1_9_R2.PacketPlayOutScoreboardScore;
import net.minecraft.server.v1_9_R2.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_9_R2.PacketPlayOutWorldEvent;
import net.minecraft.server.v1_9_R2.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_9_R2.SoundCategory;
import net.minecraft.server.v1_9_R2.SoundEffect;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

import app.anni.AnniPlugin;
import app.anni.effect.ParticleEffect;
import app.anni.effect.SoundData;

/**
 * Class used for sending Packets for the 1.9 server.
 */
@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
public final class PacketSender2 implements PacketSender {

	/**
	 * Instance of the main class.
	 */
	private AnniPlugin plugin;

	public PacketSender2(AnniPlugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * Makes the Player respawn.
	 * 
	 * @param p
	 *            Player to respawn.
	 */
	@Override
	public final void respawn(Player p) {
		// This is an incoming client-command packet, so it is handed to the connection's a method
		// rather than sent with sendPacket like every other packet here.
		PacketPlayInClientCommand packet = new PacketPlayInClientCommand(PacketPlayInClientCommand.EnumClientCommand.PERFORM_RESPAWN);

		((CraftPlayer) p).getHandle().playerConnection.a(packet);
	}

	/**
	 * Sends packet for particle effect.
	 * 
	 * @param p
	 *            Player to send packet to.
	 * @param particle
	 *            Particle effect to display.
	 * @param b
	 *            The displayed particle will be visible from any distance.
	 * @param X
	 *            X coordinate of particle source.
	 * @param Y
	 *            Y coordinate of particle source.
	 * @param Z
	 *            Z coordinate of particle source.
	 * @param offSetX
	 *            X coordinate of particle offset.
	 * @param offSetY
	 *            Y coordinate of particle offset.
	 * @param offSetZ
	 *            Z coordinate of particle offset.
	 * @param speed
	 *            Speed of particle movement.
	 * @param count
	 *            Amount of particles to display.
	 */
	private void spawnParticles(Player p, ParticleEffect particle, boolean b, double X, double Y, double Z, float offSetX, float offSetY, float offSetZ, float speed, int count) {
		PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles();

		// Enum valueOf throws IllegalArgumentException when the effect name matches no constant.
		// That happens before setPacketField is entered, so it reaches the caller uncaught.
		PacketSender2.setPacketField(packet, "a", EnumParticle.valueOf(particle.getName()));
		// Source coordinates are narrowed from double to float, which loses precision far from the
		// origin.
		PacketSender2.setPacketField(packet, "b", Float.valueOf((float) X));
		PacketSender2.setPacketField(packet, "c", Float.valueOf((float) Y));
		PacketSender2.setPacketField(packet, "d", Float.valueOf((float) Z));
		PacketSender2.setPacketField(packet, "e", Float.valueOf(offSetX));
		PacketSender2.setPacketField(packet, "f", Float.valueOf(offSetY));
		PacketSender2.setPacketField(packet, "g", Float.valueOf(offSetZ));
		PacketSender2.setPacketField(packet, "h", Float.valueOf(speed));
		PacketSender2.setPacketField(packet, "i", Integer.valueOf(count));
		PacketSender2.setPacketField(packet, "j", Boolean.valueOf(b));

		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
	}

	/**
	 * Sends packet for playing sound effect.
	 * 
	 * @param p
	 *            Player to send packet to.
	 * @param soundData
	 *            Sound effect to play.
	 * @param x
	 *            X coordinate of sound source.
	 * @param y
	 *            Y coordinate of sound source.
	 * @param z
	 *            Z coordinate of sound source.
	 * @param volume
	 *            Volume of sound played.
	 * @param pitch
	 *            Pitch of sound played.
	 */
	@Override
	public final void playSound(Player p, SoundData soundData, double x, double y, double z, float volume, float pitch) {
		PacketPlayOutNamedSoundEffect packet = new PacketPlayOutNamedSoundEffect();

		PacketSender2.setPacketField(packet, "a", SoundEffect.a.get(new MinecraftKey(soundData.getName())));
		PacketSender2.setPacketField(packet, "b", SoundCategory.VOICE);
		// Coordinates are sent as fixed-point values in eighths of a block. The cast truncates
		// toward zero, so x = 10.3 becomes 82 and x = -0.1 becomes 0.
		PacketSender2.setPacketField(packet, "c", Integer.valueOf((int) (x * 8.0D)));
		PacketSender2.setPacketField(packet, "d", Integer.valueOf((int) (y * 8.0D)));
		PacketSender2.setPacketField(packet, "e", Integer.valueOf((int) (z * 8.0D)));
		PacketSender2.setPacketField(packet, "f", Float.valueOf(volume));
		// Pitch is scaled by 63 and truncated, so a pitch of 1.0 becomes 63 and 0.5 becomes 31.
		PacketSender2.setPacketField(packet, "g", Integer.valueOf((int) (pitch * 63.0F)));

		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
	}

	/**
	 * Sends packet that will make client show block breaking animation without
	 * actually breaking the block.
	 * 
	 * @param p
	 *            Player to send packet to.
	 * @param b
	 *            Block that will show breaking animation.
	 */
	@Override
	public final void playBlockBreakEffect(Player p, Block b) {
		PacketPlayOutWorldEvent packet = new PacketPlayOutWorldEvent();

		PacketSender2.setPacketField(packet, "a", Integer.valueOf(2001));
		PacketSender2.setPacketField(packet, "b", new BlockPosition(b.getLocation().getX(), b.getLocation().getY(), b.getLocation().getZ()));
		// The block's type is read at call time, so call this before the block is changed, or the
		// client is told the new type's id.
		PacketSender2.setPacketField(packet, "c", Integer.valueOf(b.getType().getId()));
		PacketSender2.setPacketField(packet, "d", Boolean.valueOf(false));

		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
	}

	/**
	 * Sends packet that will display objective in the side scoreboard.
	 * 
	 * @param p
	 *            Player to send packet to.
	 * @param objectiveName
	 *            Name of objective to display.
	 * @param displayName
	 *            DisplayName of objective to display.
	 */
	@Override
	public final void createObjective(Player p, String objectiveName, String displayName) {
		PacketPlayOutScoreboardObjective packet = new PacketPlayOutScoreboardObjective();

		PacketSender2.setPacketField(packet, "a", objectiveName);
		PacketSender2.setPacketField(packet, "b", displayName);
		PacketSender2.setPacketField(packet, "c", IScoreboardCriteria.EnumScoreboardHealthDisplay.INTEGER);
		PacketSender2.setPacketField(packet, "d", Integer.valueOf(0));

		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);

		// The display packet refers to the objective by name, so it must follow the objective
		// packet.
		showObjective(p, objectiveName);
	}

	/**
	 * Used by createObjective(Player p, String objectiveName, String
	 * displayName); to send packet that will display objective in the side
	 * scoreboard.
	 * 
	 * @param p
	 *            Player to send packet to.
	 * @param objectiveName
	 *            Name of objective to display.
	 */
	private void showObjective(Player p, String objectiveName) {
		PacketPlayOutScoreboardDisplayObjective packet = new PacketPlayOutScoreboardDisplayObjective();

		// Slot 1 is the slot this class uses for the side scoreboard.
		PacketSender2.setPacketField(packet, "a", Integer.valueOf(1));
		PacketSender2.setPacketField(packet, "b", objectiveName);

		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
	}

	/**
	 * Sends packet that will remove the score in the side scoreboard.
	 * 
	 * @param p
	 *            Player to send packet to.
	 * @param name
	 *            Entry name of the score.
	 * @param objectiveName
	 *            Objective name of score to remove.
	 * @param score
	 *            Score to remove.
	 */
	@Override
	public final void removeScore(Player p, String name, String objectiveName, int score) {
		PacketPlayOutScoreboardScore packet = new PacketPlayOutScoreboardScore();

		PacketSender2.setPacketField(packet, "a", name);
		PacketSender2.setPacketField(packet, "b", objectiveName);
		PacketSender2.setPacketField(packet, "c", Integer.valueOf(score));
		PacketSender2.setPacketField(packet, "d", PacketPlayOutScoreboardScore.EnumScoreboardAction.REMOVE);

		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
	}

	/**
	 * Sends packet that will update the score in the side scoreboard.
	 * 
	 * @param p
	 *            Player to send packet to.
	 * @param name
	 *            Entry name of the score.
	 * @param objectiveName
	 *            Objective name of score to update.
	 * @param score
	 *            Score to update.
	 */
	@Override
	public final void setScore(Player p, String name, String objectiveName, int score) {
		PacketPlayOutScoreboardScore packet = new PacketPlayOutScoreboardScore();

		PacketSender2.setPacketField(packet, "a", name);
		PacketSender2.setPacketField(packet, "b", objectiveName);
		PacketSender2.setPacketField(packet, "c", Integer.valueOf(score));
		PacketSender2.setPacketField(packet, "d", PacketPlayOutScoreboardScore.EnumScoreboardAction.CHANGE);

		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
	}

	/**
	 * Updates a line of the status scoreboard and remembers its contents.
	 * 
	 * @param p
	 *            Player to send packet to.
	 * @param name
	 *            Entry name of the score.
	 * @param objectiveName
	 *            Objective name of score to update.
	 * @param score
	 *            Score to update.
	 */
	private void updateScoreLine(Player p, String name, String objectiveName, int score) {
		removeScore(p, name, objectiveName, score);
		setScore(p, name, objectiveName, score);

		// Lines are keyed by score; for example, score 5 is stored as "line5". A second name with
		// the same score replaces the first in the map.
		this.plugin.getScoreboardLines().put("line" + score, name);
	}

	/**
	 * Creates a team with players and a given name as well as a given prefix.
	 * 
	 * @param sender
	 *            Player to send packet to.
	 * @param players
	 *            Players involved.
	 * @param teamName
	 *            Team name.
	 * @param prefix
	 *            Team prefix.
	 */
	@Override
	public final void createTeam(Player sender, List<Player> players, String teamName, String prefix) {
		try {
			PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();

			PacketSender2.setPacketField(packet, "a", teamName);
			PacketSender2.setPacketField(packet, "b", teamName);
			PacketSender2.setPacketField(packet, "c", prefix);

			// Only player names go into the packet, so the team is keyed by name on the client.
			Collection col = Lists.newArrayList();
			for (Player p : players) {
				col.add(p.getName());
			}

			PacketSender2.setPacketField(packet, "h", col);

			PacketSender2.setPacketField(packet, "e", "always");
			// Mode 0 creates the team with the listed names as initial members; an empty players
			// list creates an empty team.
			PacketSender2.setPacketField(packet, "i", Integer.valueOf(0));
			PacketSender2.setPacketField(packet, "j", Integer.valueOf(149));

			((CraftPlayer) sender).getHandle().playerConnection.sendPacket(packet);
		} catch (Exception e) {
		}
	}

	/**
	 * Add a player to an existing team.
	 * 
	 * @param p
	 *            Player to add to the team.
	 * @param teamName
	 *            Name of team to add the player to.
	 */
	@Override
	public final void addPlayerToTeam(Player p, String teamName) {
		try {
			PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();

			// Stored members are updated before the packet is built. A team name with no entry
			// throws a NullPointerException here, which is swallowed, so nothing is sent.
			this.plugin.getTeamPlayers().get(teamName).add(p);
			PacketSender2.setPacketField(packet, "a", teamName);

			((Collection) PacketSender2.getPacketField(packet, "h").get(packet)).add(p.getName());

			PacketSender2.setPacketField(packet, "e", "always");
			// Mode 3 is what this class sends when adding members and 4 when removing them.
			// addPlayerToTeam, removePlayerFromTeam and movePlayerToTeam must stay consistent with that.
			PacketSender2.setPacketField(packet, "i", Integer.valueOf(3));
			PacketSender2.setPacketField(packet, "j", Integer.valueOf(149));

			// Membership changes go to every online player, while createTeam sends only to its
			// single sender.
			for (Player player : Bukkit.getOnlinePlayers()) {
				((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Removes a player from an existing team.
	 * 
	 * @param p
	 *            Player to remove from team.
	 * @param teamName
	 *            Name of team to remove the player from.
	 */
	@Override
	public final void removePlayerFromTeam(Player p, String teamName) {
		try {
			PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();

			PacketSender2.setPacketField(packet, "a", teamName);
			PacketSender2.setPacketField(packet, "b", teamName);

			((Collection) PacketSender2.getPacketField(packet, "h").get(packet)).add(p.getName());

			PacketSender2.setPacketField(packet, "e", "always");
			PacketSender2.setPacketField(packet, "i", Integer.valueOf(4));
			PacketSender2.setPacketField(packet, "j", Integer.valueOf(149));

			// The stored member list changes only after every field has been set. If the team has
			// no entry, the exception is thrown here and nothing is sent.
			this.plugin.getTeamPlayers().get(teamName).remove(p);

			for (Player player : Bukkit.getOnlinePlayers()) {
				((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Moves player from one team to another.
	 * 
	 * @param p
	 *            Player to move.
	 * @param oldTeamName
	 *            Team to move the player from.
	 * @param newTeamName
	 *            Team to move the player to.
	 */
	@Override
	public final void movePlayerToTeam(Player p, String oldTeamName, String newTeamName) {
		try {
			PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();

			PacketSender2.setPacketField(packet, "a", oldTeamName);
			PacketSender2.setPacketField(packet, "b", oldTeamName);

			((Collection) PacketSender2.getPacketField(packet, "h").get(packet)).add(p.getName());

			// The old team's stored members change before any packet goes out, so a failure after
			// this line leaves the stored state ahead of what clients were told.
			this.plugin.getTeamPlayers().get(oldTeamName).remove(p);

			PacketSender2.setPacketField(packet, "e", "always");
			PacketSender2.setPacketField(packet, "i", Integer.valueOf(4));
			PacketSender2.setPacketField(packet, "j", Integer.valueOf(149));

			for (Player player : Bukkit.getOnlinePlayers()) {
				((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
			}
			PacketPlayOutScoreboardTeam packet2 = new PacketPlayOutScoreboardTeam();

			// The removal from the old team has already been stored and broadcast at this point.
			// If the new team has no entry in getTeamPlayers, the NullPointerException here is
			// swallowed and the player ends up in neither team.
			this.plugin.getTeamPlayers().get(newTeamName).add(p);
			PacketSender2.setPacketField(packet2, "a", newTeamName);

			((Collection) PacketSender2.getPacketField(packet2, "h").get(packet2)).add(p.getName());

			PacketSender2.setPacketField(packet2, "e", "always");
			PacketSender2.setPacketField(packet2, "i", Integer.valueOf(3));
			PacketSender2.setPacketField(packet2, "j", Integer.valueOf(149));

			for (Player player : Bukkit.getOnlinePlayers()) {
				((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet2);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends packet to display a message above the hotbar.
	 * 
	 * @param p
	 *            Player to send packet to.
	 * @param text
	 *            Text to display.
	 */
	@Override
	public final void sendActionBar(Player p, String text) {
		PacketPlayOutChat packet = new PacketPlayOutChat();

		PacketSender2.setPacketField(packet, "a", new ChatComponentText(text));
		// Position byte 2 places the text above the hotbar instead of in the chat window.
		PacketSender2.setPacketField(packet, "b", Byte.valueOf((byte) 2));

		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
	}

	/**
	 * Sets field value to parameter value.
	 * 
	 * @param packet
	 *            The Packet which contains the field.
	 * @param field
	 *            The field to set.
	 * @param argument
	 *            The value to set the field to.
	 */
	private static void setPacketField(Object packet, String field, Object argument) {
		try {
			// getDeclaredField sees only fields declared on the packet's own class, not inherited
			// ones, and the names must match this server build exactly. On any failure the stack
			// trace is printed and the field keeps its default, but the caller still sends the
			// packet.
			Field reflectField = packet.getClass().getDeclaredField(field);
			reflectField.setAccessible(true);
			reflectField.set(packet, argument);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the accessible field, or null if it cannot be found.
	 * 
	 * @param packet
	 *            The Packet which contains the field.
	 * @param field
	 *            The field to get.
	 */
	private static Field getPacketField(Object packet, String field) {
		// Returns null instead of throwing when the field is absent. Every caller calls get on the
		// result, so a missing field ends in a NullPointerException that the caller's catch block
		// swallows, and no packet is sent.
		try {
			Field f = packet.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f;
		} catch (Exception e) {
			return null;
		}
	}

}
