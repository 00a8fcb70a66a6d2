/*
 * Sends vanilla packets for a second server build. It fills their private fields by reflection and
 * writes them to the target player's connection. Here the client-command, health-display and
 * score-action enums are nested inside packet or criteria classes. Scoreboard, sound, particle,
 * block-break and action-bar packets go to one player; team changes update the plugin's team map
 * and go to every online player. When a field write fails it is printed and the packet is still
 * sent, while the team methods swallow any exception and stop.
 */
package app.packet;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.v1_8_R2.BlockPosition;
import net.minecraft.server.v1_8_R2.ChatComponentText;
import net.minecraft.server.v1_8_R2.EnumParticle;
import net.minecraft.server.v1_8_R2.IScoreboardCriteria;
import net.minecraft.server.v1_8_R2.PacketPlayInClientCommand;
import net.minecraft.server.v1_8_R2.PacketPlayOutChat;
import net.minecraft.server.v1_8_R2.PacketPlayOutNamedSoundEffect;
import net.minecraft.server.v1_8_R2.PacketPlayOutScoreboardDisplayObjective;
import net.minecraft.server.v1_8_R2.PacketPlayOutScoreboardObjective;
import net.minecraft.server.v1_8_R2.PacketPlayOutScoreboardScore;
import net.minecraft.server.v1_8_R2.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_8_R2.PacketPlayOutWorldEvent;
import net.minecraft.server.v1_8_R2.PacketPlayOutWorldParticles;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import app.anni.AnniPlugin;
import app.anni.effect.ParticleEffect;
import app.anni.effect.SoundData;

public final class PacketSenderR2 implements PacketSender, Listener {

	private AnniPlugin plugin;
	
	/**
	 * Stores the plugin for its scoreboard-line and team-player maps and registers this instance
	 * as a listener through the plugin manager.
	 */
	public PacketSenderR2(AnniPlugin plugin) {
		
		this.plugin = plugin;
		
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	/**
	 * The PERFORM_RESPAWN command goes to the connection's a method rather than sendPacket. The
	 * server processes it as if the player had requested respawn, and no packet reaches the
	 * client.
	 */
	@Override
	public final void respawn(Player player) {
		
		((CraftPlayer) player).getHandle().playerConnection.a(new PacketPlayInClientCommand(PacketPlayInClientCommand.EnumClientCommand.PERFORM_RESPAWN));
	}
	
	/**
	 * The particle constant is found by the effect's name, and valueOf throws uncaught if none
	 * matches. Coordinates are narrowed from double to float before the offsets, speed, count and
	 * long-distance flag are stored.
	 */
	private void spawnParticles(Player player, ParticleEffect particle,
			boolean longDistance, double X, double Y, double Z, float offSetX, float offSetY, float offSetZ, float speed,
			int count) {

		PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles();

		setPacketField(packet, "a", EnumParticle.valueOf(particle.getName()));
		setPacketField(packet, "b", (float) X);
		setPacketField(packet, "c", (float) Y);
		setPacketField(packet, "d", (float) Z);
		setPacketField(packet, "e", offSetX);
		setPacketField(packet, "f", offSetY);
		setPacketField(packet, "g", offSetZ);
		setPacketField(packet, "h", speed);
		setPacketField(packet, "i", count);
		setPacketField(packet, "j", longDistance);

		((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
	}
	
	/**
	 * Coordinates are multiplied by 8 and truncated toward zero: y = 64.9 gives 519 and z = -1.2
	 * gives -9. Pitch is multiplied by 63 and truncated, so 2.0 becomes 126.
	 */
	@Override
	public final void playSound(Player clientPlayer, SoundData soundData, double x, double y, double z,
			float volume, float pitch) {
		
		PacketPlayOutNamedSoundEffect packet = new PacketPlayOutNamedSoundEffect();

		setPacketField(packet, "a", soundData.getName());
		// positions are sent as fixed-point values (1/8 block)
		setPacketField(packet, "b", (int) (x * 8.0D));
		setPacketField(packet, "c", (int) (y * 8.0D));
		setPacketField(packet, "d", (int) (z * 8.0D));
		setPacketField(packet, "e", volume);
		setPacketField(packet, "f", (int) (pitch * 63.0F));
		
		((CraftPlayer) clientPlayer).getHandle().playerConnection.sendPacket(packet);
	}
	
	@Override
	public final void playBlockBreakEffect(Player clientPlayer, Block block) {
		
		PacketPlayOutWorldEvent packet = new PacketPlayOutWorldEvent();
		
		// 2001: block break particles and sound
		setPacketField(packet, "a", 2001);
		// The position comes from the block location's doubles, and the block's numeric type id is
		// stored in c for the event.
		setPacketField(packet, "b", new BlockPosition(block.getLocation().getX(), block.getLocation().getY(), block.getLocation().getZ()));
		setPacketField(packet, "c", block.getType().getId());
		setPacketField(packet, "d", false);
		
		((CraftPlayer) clientPlayer).getHandle().playerConnection.sendPacket(packet);
	}
	
	/**
	 * The objective is defined first and then displayed, since the display packet refers to it by
	 * name. Both packets go to this player only.
	 */
	@Override
	public final void createObjective(Player player, String objName, String objDisplay) {		
		PacketPlayOutScoreboardObjective packet = new PacketPlayOutScoreboardObjective();
		setPacketField(packet, "a", objName);
		setPacketField(packet, "b", objDisplay);
		setPacketField(packet, "c", IScoreboardCriteria.EnumScoreboardHealthDisplay.INTEGER);
		setPacketField(packet, "d", 0);
		((CraftPlayer)player).getHandle().playerConnection.sendPacket(packet);		
		showObjective(player, objName);
	}
	
	private void showObjective(Player player, String objName) {	
		PacketPlayOutScoreboardDisplayObjective packet = new PacketPlayOutScoreboardDisplayObjective();		
		// display slot 1: sidebar
		setPacketField(packet, "a", 1); 
		setPacketField(packet, "b", objName);
		((CraftPlayer)player).getHandle().playerConnection.sendPacket(packet);		
	}

	/**
	 * Shares its layout with setScore; only the nested EnumScoreboardAction value in d differs.
	 */
	@Override
	public final void removeScore(Player player, String line, String objName, int score) {		
		PacketPlayOutScoreboardScore packet = new PacketPlayOutScoreboardScore();
		setPacketField(packet, "a", line);
		setPacketField(packet, "b", objName);
		setPacketField(packet, "c", score);
		setPacketField(packet, "d", PacketPlayOutScoreboardScore.EnumScoreboardAction.REMOVE);		
		((CraftPlayer)player).getHandle().playerConnection.sendPacket(packet);
	}

	@Override
	public final void setScore(Player player, String line, String objName, int score) {	
		PacketPlayOutScoreboardScore packet = new PacketPlayOutScoreboardScore();
		setPacketField(packet, "a", line);
		setPacketField(packet, "b", objName);
		setPacketField(packet, "c", score);
		setPacketField(packet, "d", PacketPlayOutScoreboardScore.EnumScoreboardAction.CHANGE);		
		((CraftPlayer)player).getHandle().playerConnection.sendPacket(packet);
	}

	/**
	 * Removes and re-adds the same line and score, then stores the line in the plugin's map under
	 * "line" followed by the score, so score 12 is stored under line12.
	 */
	private void replaceScore(Player player, String line, String objName, int score) {		
		removeScore(player, line, objName, score);
		setScore(player, line, objName, score);
		
		plugin.getScoreboardLines().put("line" + score, line);
	}
	
	/**
	 * Only clientPlayer receives this creation packet, with the name in a and b and the prefix in
	 * c. A null list or any other exception exits silently without sending.
	 */
	@Override
	public final void createTeam(Player clientPlayer, List<Player> playersToBeADD, String teamName, String teamPrefix) {
		
		try {
			
			PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();

			setPacketField(packet, "a", teamName);
			setPacketField(packet, "b", teamName);
			setPacketField(packet, "c", teamPrefix);
			
			// This list replaces the packet's g field outright and holds each member's name in
			// list order.
			Collection<String> col = Lists.newArrayList();

			for (Player p : playersToBeADD) {
				col.add(p.getName());
			}

			setPacketField(packet, "g", col);
			setPacketField(packet, "e", "always");
			// mode 0: create team
			setPacketField(packet, "h", 0);
			setPacketField(packet, "i", 149);

			((CraftPlayer) clientPlayer).getHandle().playerConnection.sendPacket(packet);
			
		} catch (Exception e) {
		}
	}

	/**
	 * Adds the player to the plugin's map first, then sends a mode 3 packet carrying only their
	 * name to every online player. Exceptions end the method silently.
	 */
	@Override
	public final void addPlayerToTeam(Player playerToBeAdded, String teamToAdd) {
		
		try {
			
			PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();
	
			plugin.getTeamPlayers().get(teamToAdd).add(playerToBeAdded);

			// The name is added to the packet's own g collection read through the reflected field.
			// If the lookup returned null, get throws and nothing is sent.
			setPacketField(packet, "a", teamToAdd);
			((Collection) getPacketField(packet, "g").get(packet)).add(playerToBeAdded.getName());
			setPacketField(packet, "e", "always");
			// mode 3: add players to team
			setPacketField(packet, "h", 3);
			setPacketField(packet, "i", 149);
	
			for (Player online : Bukkit.getOnlinePlayers()) {
				((CraftPlayer) online).getHandle().playerConnection.sendPacket(packet);
			}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * The packet is built before the map removal, and the broadcast runs only after both succeed,
	 * so a failed map lookup sends nothing.
	 */
	@Override
	public final void removePlayerFromTeam(Player playerToBeRemoved, String teamToRemove) {
		
		try {
			
			PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();
			
			setPacketField(packet, "a", teamToRemove);
			setPacketField(packet, "b", teamToRemove);
			((Collection) getPacketField(packet, "g").get(packet)).add(playerToBeRemoved.getName());
			setPacketField(packet, "e", "always");
			// mode 4: remove listed players from team
			setPacketField(packet, "h", 4);
			setPacketField(packet, "i", 149);
		
			plugin.getTeamPlayers().get(teamToRemove).remove(playerToBeRemoved);
			
			for (Player online : Bukkit.getOnlinePlayers()) {
				((CraftPlayer) online).getHandle().playerConnection.sendPacket(packet);
			}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Broadcasts a mode 4 removal from oldTeam and then a mode 3 addition to newTeam. The map is
	 * updated just before each broadcast, so a failure on newTeam leaves the player already
	 * removed from oldTeam everywhere.
	 */
	@Override
	public final void movePlayerToTeam(Player playerToBeSwitched, String oldTeam, String newTeam) {
		
		try {
			
			PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();

			setPacketField(packet, "a", oldTeam);
			setPacketField(packet, "b", oldTeam);
			((Collection) getPacketField(packet, "g").get(packet)).add(playerToBeSwitched.getName());
			plugin.getTeamPlayers().get(oldTeam).remove(playerToBeSwitched);
			setPacketField(packet, "e", "always");
			setPacketField(packet, "h", 4);
			setPacketField(packet, "i", 149);

			for (Player online : Bukkit.getOnlinePlayers()) {
				((CraftPlayer) online).getHandle().playerConnection.sendPacket(packet);
			}

			// A new packet replaces the first, so the oldTeam name and the already-filled g
			// collection are not carried into the addition.
			packet = new PacketPlayOutScoreboardTeam();
			
			plugin.getTeamPlayers().get(newTeam).add(playerToBeSwitched);
			setPacketField(packet, "a", newTeam);
			((Collection) getPacketField(packet, "g").get(packet)).add(playerToBeSwitched.getName());
			setPacketField(packet, "e", "always");
			setPacketField(packet, "h", 3);
			setPacketField(packet, "i", 149);

			for (Player online : Bukkit.getOnlinePlayers()) {
				((CraftPlayer) online).getHandle().playerConnection.sendPacket(packet);
			}
			
		} catch (Exception e) {
		}
	}

	/**
	 * The text is wrapped in a ChatComponentText and sent to this one player.
	 */
	@Override
	public final void sendActionBar(Player clientPlayer, String text) {	
		PacketPlayOutChat packet = new PacketPlayOutChat();		
		setPacketField(packet, "a", new ChatComponentText(text));
		// position 2: action bar
		setPacketField(packet, "b", (byte) 2);		
		((CraftPlayer)clientPlayer).getHandle().playerConnection.sendPacket(packet);		
	}
	
	/**
	 * Field lookup uses getDeclaredField, which ignores superclass fields. Any failure, such as an
	 * unknown name or a mismatched type, is printed and the field keeps its default value.
	 */
	private static void setPacketField(Object packet, String fieldName, Object fieldValue) {
		try {
			Field field = packet.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(packet, fieldValue);
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}
	
	/**
	 * Hands back the accessible Field itself, so callers can fetch and mutate the packet's live
	 * collection. A failed lookup returns null silently.
	 */
	private static Field getPacketField(Object packet, String fieldName) {
		try {
			Field field = packet.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			return field;		
		} catch (Exception e) {			
			return null;
		}
	}
}
