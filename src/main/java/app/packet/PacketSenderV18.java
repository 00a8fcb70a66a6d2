/*
 * Builds raw server packets for a 1.8 server and writes them straight to players' connections. It
 * covers respawns, sounds, particles, block-break effects, sidebar scores, team membership and
 * action-bar text. Every packet is created empty and then filled field by field through
 * setPacketField, which writes the packet class's single-letter fields by reflection, so each
 * letter passed must match this server build. The team methods also keep the plugin's team map in
 * step with what they send, and createObjective sends its display packet only after the objective
 * itself. The add, remove and move team calls broadcast to every online player; the other methods
 * address one player.
 */
package app.packet;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.v1_8_R3.BlockPosition;
import net.minecraft.server.v1_8_R3.ChatComponentText;
import net.minecraft.server.v1_8_R3.EnumParticle;
import net.minecraft.server.v1_8_R3.IScoreboardCriteria;
import net.minecraft.server.v1_8_R3.PacketPlayInClientCommand;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;
import net.minecraft.server.v1_8_R3.PacketPlayOutNamedSoundEffect;
import net.minecraft.server.v1_8_R3.PacketPlayOutScoreboardDisplayObjective;
import net.minecraft.server.v1_8_R3.PacketPlayOutScoreboardObjective;
import net.minecraft.server.v1_8_R3.PacketPlayOutScoreboardScore;
import net.minecraft.server.v1_8_R3.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_8_R3.PacketPlayOutWorldEvent;
import net.minecraft.server.v1_8_R3.PacketPlayOutWorldParticles;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import app.anni.AnniPlugin;
import app.anni.effect.ParticleEffect;
import app.anni.effect.SoundData;

/**
 * Implements PacketSender against the v1_8_R3 server classes; every Player argument is cast to
 * CraftPlayer, so a player object from another build fails with ClassCastException.
 */
public final class PacketSenderV18 implements PacketSender, Listener {

	/**
	 * Plugin whose team map and scoreboard-line map the team and score methods update.
	 */
	private AnniPlugin plugin;

	public PacketSenderV18(AnniPlugin miniAnni) {
		plugin = miniAnni;
		// Registers this object as an event listener under the given plugin during construction.
		plugin.getServer().getPluginManager().registerEvents(this, miniAnni);
	}

	@Override
	public final void respawn(Player p) {
		CraftPlayer cp = (CraftPlayer) p;
		PacketPlayInClientCommand packet = new PacketPlayInClientCommand(
				PacketPlayInClientCommand.EnumClientCommand.PERFORM_RESPAWN);
		// Passes an inbound respawn client-command to the player's own connection handler, so the
		// server processes it as though the client had sent it; nothing goes out over the network
		// here.
		cp.getHandle().playerConnection.a(packet);
	}

	private void sendParticles(Player plr, ParticleEffect particle, boolean longDistance, double X, double Y, double Z,
			float offSetX, float offSetY, float offSetZ, float speed, int count) {
		PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles();
		// valueOf is evaluated before setPacketField is entered, so a name that matches no
		// EnumParticle constant throws IllegalArgumentException out of this method and nothing is
		// sent.
		setPacketField(packet, "a", EnumParticle.valueOf(particle.getName()));
		// Coordinates are narrowed from double to float before they are written.
		setPacketField(packet, "b", Float.valueOf((float) X));
		setPacketField(packet, "c", Float.valueOf((float) Y));
		setPacketField(packet, "d", Float.valueOf((float) Z));
		setPacketField(packet, "e", Float.valueOf(offSetX));
		setPacketField(packet, "f", Float.valueOf(offSetY));
		setPacketField(packet, "g", Float.valueOf(offSetZ));
		setPacketField(packet, "h", Float.valueOf(speed));
		setPacketField(packet, "i", Integer.valueOf(count));
		setPacketField(packet, "j", Boolean.valueOf(longDistance));
		((CraftPlayer) plr).getHandle().playerConnection.sendPacket(packet);
	}

	@Override
	public final void playSound(Player plr, SoundData soundData, double x, double y,
			double z, float volume, float pitch) {
		PacketPlayOutNamedSoundEffect soundPaket = new PacketPlayOutNamedSoundEffect();
		setPacketField(soundPaket, "a", soundData.getName());
		// Position is sent as a fixed-point int of eight units per block, truncated toward zero: x
		// = 10.5 gives 84, and x = -0.3 gives -2.
		setPacketField(soundPaket, "b", (int) (x * 8));
		setPacketField(soundPaket, "c", (int) (y * 8));
		setPacketField(soundPaket, "d", (int) (z * 8));
		setPacketField(soundPaket, "e", Float.valueOf(volume));
		// Pitch is scaled by 63 and truncated, so 1.0 becomes 63 and 0.5 becomes 31.
		setPacketField(soundPaket, "f", (int) (pitch * 63));
		((CraftPlayer) plr).getHandle().playerConnection.sendPacket(soundPaket);
	}

	@Override
	public final void playBlockBreakEffect(Player plr, Block block) {
		PacketPlayOutWorldEvent packet = new PacketPlayOutWorldEvent();
		setPacketField(packet, "a", 2001);
		// The position is built from the location's double coordinates, and the effect goes only
		// to plr without changing the block itself.
		setPacketField(packet, "b", new BlockPosition((block.getLocation().getX()), block.getLocation().getY(), block
				.getLocation().getZ()));
		// The block is identified by its numeric material id, read when this runs.
		setPacketField(packet, "c", block.getType().getId());
		setPacketField(packet, "d", false);
		((CraftPlayer) plr).getHandle().playerConnection.sendPacket(packet);
	}

	@Override
	public final void createObjective(Player p, String objectiveName, String displayName) {
		PacketPlayOutScoreboardObjective packet = new PacketPlayOutScoreboardObjective();
		setPacketField(packet, "a", objectiveName);
		setPacketField(packet, "b", displayName);
		setPacketField(packet, "c", IScoreboardCriteria.EnumScoreboardHealthDisplay.INTEGER);
		setPacketField(packet, "d", 0);
		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
		// The display packet names the objective, so it is sent only after the creation packet.
		displayObjective(p, objectiveName);
	}

	/**
	 * Assigns the named objective to display slot 1 for this one player.
	 */
	private void displayObjective(Player p, String name) {
		PacketPlayOutScoreboardDisplayObjective packet = new PacketPlayOutScoreboardDisplayObjective();
		setPacketField(packet, "a", 1);
		setPacketField(packet, "b", name);
		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
	}

	@Override
	public final void removeScore(Player p, String s, String objectiveName, int value) {
		PacketPlayOutScoreboardScore packet = new PacketPlayOutScoreboardScore();
		setPacketField(packet, "a", s);
		setPacketField(packet, "b", objectiveName);
		setPacketField(packet, "c", value);
		setPacketField(packet, "d",
				PacketPlayOutScoreboardScore.EnumScoreboardAction.REMOVE);
		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
	}

	@Override
	public final void setScore(Player p, String s, String objectiveName, int value) {
		PacketPlayOutScoreboardScore packet = new PacketPlayOutScoreboardScore();
		setPacketField(packet, "a", s);
		setPacketField(packet, "b", objectiveName);
		setPacketField(packet, "c", value);
		setPacketField(packet, "d",
				PacketPlayOutScoreboardScore.EnumScoreboardAction.CHANGE);
		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
	}

	/**
	 * Sends REMOVE and then CHANGE for the same entry, and then records s in the plugin's line map
	 * under "line" plus the score; for example, value 5 stores it under "line5".
	 */
	private void updateScore(Player p, String s, String objectiveName, int value) {
		removeScore(p, s, objectiveName, value);
		setScore(p, s, objectiveName, value);
		plugin.getScoreboardLines().put("line" + value, s);
	}

	@Override
	public final void createTeam(Player sender, List<Player> players, String teamName, String prefix) {
		// Sends the team definition only to sender, using the team name as both identifier and
		// display name. Exceptions that escape setPacketField, such as from a null entry in
		// players, are swallowed by the empty catch, and then nothing is sent.
		try {
			PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();
			setPacketField(packet, "a", teamName);
			setPacketField(packet, "b", teamName);
			setPacketField(packet, "c", prefix);
			Collection<String> col = Lists.newArrayList();
			for(Player p : players) {
				col.add(p.getName());
			}
			// Player names go in field g and the mode goes in h on this build.
			setPacketField(packet, "g", col);
			setPacketField(packet, "e", "always");
			setPacketField(packet, "h", 0);
			setPacketField(packet, "i", 149);
			((CraftPlayer) sender).getHandle().playerConnection.sendPacket(packet);
		} catch(Exception e) {
			
		}
	}

	@Override
	public final void addPlayerToTeam(Player plr, String teamName) {
		try {
			PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();
			// The map is updated before the packet is filled, so if get returns null the call
			// throws here, the catch swallows it and nothing is sent.
			plugin.getTeamPlayers().get(teamName).add(plr);
			setPacketField(packet, "a", teamName);
			// Appends to the collection that the new packet already holds in field g, rather than
			// setting a new one as createTeam does. If the lookup fails, getPacketField returns
			// null and the resulting exception ends the method silently.
			Collection collection = (Collection) getPacketField(packet, "g").get(packet);
	        collection.add(plr.getName());
			setPacketField(packet, "e", "always");
			// Mode 3 here, against 0 in createTeam and 4 in the removal paths.
			setPacketField(packet, "h", 3);
			setPacketField(packet, "i", 149);
			// Broadcast to every online player, unlike createTeam, which reaches only its sender.
			for (Player p : Bukkit.getOnlinePlayers()) {
				((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
			}
		} catch(Exception e) {
			
		}
	}

	@Override
	public final void removePlayerFromTeam(Player plr, String teamName) {
		try {
			PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();
			setPacketField(packet, "a", teamName);
			setPacketField(packet, "b", teamName);
			Collection collection = (Collection) getPacketField(packet, "g").get(packet);
	        collection.add(plr.getName());
			setPacketField(packet, "e", "always");
			setPacketField(packet, "h", 4);
			setPacketField(packet, "i", 149);
			// The map removal runs after the packet is filled but before the broadcast, so a
			// missing team stops the call here and no player receives the packet.
			plugin.getTeamPlayers().get(teamName).remove(plr);
			for (Player p : Bukkit.getOnlinePlayers()) {
				((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
			}
		} catch(Exception e) {
			
		}
	}

	@Override
	public final void movePlayerToTeam(Player plr, String firstTeam, String secondTeam) {
		try {
			PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();
			setPacketField(packet, "a", firstTeam);
			setPacketField(packet, "b", firstTeam);
			Collection collection = (Collection) getPacketField(packet, "g").get(packet);
			collection.add(plr.getName());
			plugin.getTeamPlayers().get(firstTeam).remove(plr);
			setPacketField(packet, "e", "always");
			setPacketField(packet, "h", 4);
			setPacketField(packet, "i", 149);
			for (Player p : Bukkit.getOnlinePlayers()) {
				((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
			}

			// The second packet sets only the team identifier and no display name, as
			// addPlayerToTeam does.
			PacketPlayOutScoreboardTeam packet2 = new PacketPlayOutScoreboardTeam();
			plugin.getTeamPlayers().get(secondTeam).add(plr);
			setPacketField(packet2, "a", secondTeam);
			Collection collection2 = (Collection) getPacketField(packet2, "g").get(packet2);
			collection2.add(plr.getName());
			setPacketField(packet2, "e", "always");
			setPacketField(packet2, "h", 3);
			setPacketField(packet2, "i", 149);
			for (Player p : Bukkit.getOnlinePlayers()) {
				((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet2);
			}
		} catch(Exception e) {
			
		}
	}

	@Override
	public final void sendActionBar(Player p, String msg) {
		PacketPlayOutChat packet = new PacketPlayOutChat();
		setPacketField(packet, "a", new ChatComponentText(msg));
		// The text is sent as a plain ChatComponentText with position byte 2.
		setPacketField(packet, "b", (byte)2);
		((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
	}

	/**
	 * Looks up the field declared on the packet's own runtime class, opens access and writes the
	 * boxed value, which Field.set unboxes for primitive fields. Any failure, such as a wrong
	 * letter or type, only prints a stack trace, so the caller goes on and sends the packet with
	 * that field unchanged.
	 */
	private static void setPacketField(Object packet, String fieldname, Object value) {
		try {
			Field field = packet.getClass().getDeclaredField(fieldname);
			field.setAccessible(true);
			field.set(packet, value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Does the same lookup as setPacketField but returns the Field for the caller to read; a
	 * missing field yields null without printing anything.
	 */
	private static Field getPacketField(Object packet, String fieldname) {
		try {
			Field field = packet.getClass().getDeclaredField(fieldname);
			field.setAccessible(true);
			return field;
		} catch (Exception e) {
			return null;
		}
	}

}
