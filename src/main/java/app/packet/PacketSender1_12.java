/*
 * Sends scoreboard, team, sound, particle, block-break, action-bar and respawn packets to players
 * on a server built against the v1_12_R1 internals. Every method creates an empty packet and fills
 * its private fields by their short names through reflection in setPacketField, then writes the
 * packet to a player's connection. The team methods change the plugin's team-player map as they
 * send, and updateScore records each line's text in the plugin's line map. createObjective first
 * defines an objective for a player and then displays it.
 */
package app.packet;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.v1_12_R1.BlockPosition;
import net.minecraft.server.v1_12_R1.ChatComponentText;
import net.minecraft.server.v1_12_R1.EnumParticle;
import net.minecraft.server.v1_12_R1.IScoreboardCriteria;
import net.minecraft.server.v1_12_R1.MinecraftKey;
import net.minecraft.server.v1_12_R1.PacketPlayInClientCommand;
import net.minecraft.server.v1_12_R1.PacketPlayOutChat;
import net.minecraft.server.v1_12_R1.PacketPlayOutNamedSoundEffect;
import net.minecraft.server.v1_12_R1.PacketPlayOutScoreboardDisplayObjective;
import net.minecraft.server.v1_12_R1.PacketPlayOutScoreboardObjective;
import net.minecraft.server.v1_12_R1.PacketPlayOutScoreboardScore;
import net.minecraft.server.v1_12_R1.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_12_R1.PacketPlayOutWorldEvent;
import net.minecraft.server.v1_12_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_12_R1.SoundCategory;
import net.minecraft.server.v1_12_R1.SoundEffect;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

import app.anni.AnniPlugin;
import app.anni.effect.ParticleEffect;
import app.anni.effect.SoundData;

/**
 * Implements PacketSender for one server internals package, so its imports and reflected field
 * names belong to that package.
 */
public final class PacketSender1_12 implements PacketSender {

    /**
     * Plugin whose shared maps are used here: getScoreboardLines keyed by "line"+score, and
     * getTeamPlayers keyed by team name.
     */
    private AnniPlugin miniAnni;

    public PacketSender1_12(AnniPlugin miniAnni) {
        this.miniAnni = miniAnni;
    }

    /**
     * Passes an incoming client-command packet to the connection's handler, so the server performs
     * the respawn as though the client had asked for it.
     */
    @Override
    public final void respawn(Player p) {
        ((CraftPlayer) p).getHandle().playerConnection.a(new PacketPlayInClientCommand(PacketPlayInClientCommand.EnumClientCommand.PERFORM_RESPAWN));
    }

    /**
     * Fields a to j take the particle type, the position cast to float, the offsets, the speed,
     * the count, and finally the flag b.
     */
    private void spawnParticles(Player p, ParticleEffect particle, boolean b, double X, double Y, double Z, float offSetX, float offSetY, float offSetZ, float speed, int count) {
        PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles();
        // Enum valueOf is used on the particle name, so a name with no matching constant throws
        // IllegalArgumentException, which is not caught here.
        setPacketField(packet, "a", EnumParticle.valueOf(particle.getName()));
        setPacketField(packet, "b", (float) X);
        setPacketField(packet, "c", (float) Y);
        setPacketField(packet, "d", (float) Z);
        setPacketField(packet, "e", offSetX);
        setPacketField(packet, "f", offSetY);
        setPacketField(packet, "g", offSetZ);
        setPacketField(packet, "h", speed);
        setPacketField(packet, "i", count);
        setPacketField(packet, "j", b);

        ((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * The sound is looked up in the SoundEffect registry by a key made from soundData's name, and
     * it is always sent in the VOICE category.
     */
    @Override
    public final void playSound(Player p, SoundData soundData, double x, double y, double z, float volume, float pitch) {
        PacketPlayOutNamedSoundEffect packet = new PacketPlayOutNamedSoundEffect();

        setPacketField(packet, "a", SoundEffect.a.get(new MinecraftKey(soundData.getName())));
        setPacketField(packet, "b", SoundCategory.VOICE);
        // coordinates are sent as fixed-point values (multiplied by 8)
        setPacketField(packet, "c", (int) (x * 8.0D));
        // Worked example: x = 3.25 gives 26; the int cast truncates toward zero, so -1.1 gives
        // -8.8 and then -8.
        setPacketField(packet, "d", (int) (y * 8.0D));
        setPacketField(packet, "e", (int) (z * 8.0D));
        setPacketField(packet, "f", volume);
        setPacketField(packet, "g", pitch);
        ((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Only p receives this world event; field c carries the block's numeric type id, and the block
     * position is built from its location coordinates.
     */
    @Override
    public final void playBlockBreakEffect(Player p, Block b) {
        PacketPlayOutWorldEvent packet = new PacketPlayOutWorldEvent();
        setPacketField(packet, "a", 2001);
        setPacketField(packet, "b", new BlockPosition(b.getLocation().getX(), b.getLocation().getY(), b.getLocation().getZ()));
        setPacketField(packet, "c", b.getType().getId());
        setPacketField(packet, "d", false);
        ((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Defines the objective for p with a fixed INTEGER display type and then calls
     * displayObjective, so the objective exists on p's client before it is put in a slot.
     */
    @Override
    public final void createObjective(Player p, String objectiveName, String displayName) {
        PacketPlayOutScoreboardObjective packet = new PacketPlayOutScoreboardObjective();
        setPacketField(packet, "a", objectiveName);
        setPacketField(packet, "b", displayName);
        setPacketField(packet, "c", IScoreboardCriteria.EnumScoreboardHealthDisplay.INTEGER);
        setPacketField(packet, "d", 0);
        ((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
        displayObjective(p, objectiveName);
    }

    /**
     * Places objectiveName in display slot 1 for p only.
     */
    private void displayObjective(Player p, String objectiveName) {
        PacketPlayOutScoreboardDisplayObjective packet = new PacketPlayOutScoreboardDisplayObjective();
        setPacketField(packet, "a", 1);
        setPacketField(packet, "b", objectiveName);
        ((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Action REMOVE: the client drops the entry whose text equals name under objectiveName.
     */
    @Override
    public final void removeScore(Player p, String name, String objectiveName, int score) {
        PacketPlayOutScoreboardScore packet = new PacketPlayOutScoreboardScore();
        setPacketField(packet, "a", name);
        setPacketField(packet, "b", objectiveName);
        setPacketField(packet, "c", score);
        setPacketField(packet, "d", PacketPlayOutScoreboardScore.EnumScoreboardAction.REMOVE);
        ((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Action CHANGE: the entry is created or its score updated, using the same fields as
     * removeScore.
     */
    @Override
    public final void setScore(Player p, String name, String objectiveName, int score) {
        PacketPlayOutScoreboardScore packet = new PacketPlayOutScoreboardScore();
        setPacketField(packet, "a", name);
        setPacketField(packet, "b", objectiveName);
        setPacketField(packet, "c", score);
        setPacketField(packet, "d", PacketPlayOutScoreboardScore.EnumScoreboardAction.CHANGE);
        ((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Sends REMOVE and then CHANGE for the same name at score, so the entry is re-added with that
     * score. The name is then recorded under "line"+score, for example "line3" for score 3.
     */
    private void updateScore(Player p, String name, String objectiveName, int score) {
        removeScore(p, name, objectiveName, score);
        setScore(p, name, objectiveName, score);
        miniAnni.getScoreboardLines().put("line" + score, name);
    }

    /**
     * The create-team packet, with the member names and prefix, goes only to sender. A thrown
     * exception is swallowed and nothing is sent.
     */
    @Override
    public final void createTeam(Player sender, List<Player> players, String teamName, String prefix) {
        try {
            PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();
            setPacketField(packet, "a", teamName);
            setPacketField(packet, "b", teamName);
            setPacketField(packet, "c", prefix);
            // Members are sent as their names, collected in the order of players.
            Collection<String> col = Lists.newArrayList();
            for (Player p : players) {
                col.add(p.getName());
            }
            setPacketField(packet, "h", col);
            setPacketField(packet, "e", "always");
            // mode 0: create team
            setPacketField(packet, "i", 0);
            setPacketField(packet, "j", 149);
            ((CraftPlayer) sender).getHandle().playerConnection.sendPacket(packet);
        } catch (Exception ignored) {
        }
    }

    /**
     * The plugin's map is changed before any packet is sent. A team name with no entry makes get
     * return null, and the add's NullPointerException is swallowed, so the update is skipped.
     */
    @Override
    public final void addPlayerToTeam(Player p, String teamName) {
        try {
            PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();
            miniAnni.getTeamPlayers().get(teamName).add(p);
            setPacketField(packet, "a", teamName);
            // Adds p's name in place to the collection that the new packet already holds in field
            // h. A null field from getPacketField makes get throw, and nothing is sent.
            Collection<String> collection = (Collection<String>) getPacketField(packet, "h").get(packet);
            collection.add(p.getName());
            setPacketField(packet, "e", "always");
            // mode 3: add players to team
            setPacketField(packet, "i", 3);
            setPacketField(packet, "j", 149);
            // The one packet instance is sent to every online player.
            for (Player player : Bukkit.getOnlinePlayers()) {
                ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The mode 4 packet lists only p, so the rest of the team is untouched on clients.
     */
    @Override
    public final void removePlayerFromTeam(Player p, String teamName) {
        try {
            PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();
            setPacketField(packet, "a", teamName);
            setPacketField(packet, "b", teamName);
            Collection<String> collection = (Collection<String>) getPacketField(packet, "h").get(packet);
            collection.add(p.getName());
            setPacketField(packet, "e", "always");
            // mode 4: remove players from team
            setPacketField(packet, "i", 4);
            setPacketField(packet, "j", 149);
            // This runs before sending, so an unknown teamName throws here and no client receives
            // the removal.
            miniAnni.getTeamPlayers().get(teamName).remove(p);
            for (Player player : Bukkit.getOnlinePlayers()) {
                ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * First sends every online player a mode 4 removal from oldTeamName, then a mode 3 add to
     * newTeamName, changing the plugin's team map at each step.
     */
    @Override
    public final void movePlayerToTeam(Player p, String oldTeamName, String newTeamName) {
        try {
            PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();
            setPacketField(packet, "a", oldTeamName);
            setPacketField(packet, "b", oldTeamName);
            Collection<String> collection = (Collection<String>) getPacketField(packet, "h").get(packet);
            collection.add(p.getName());
            // If oldTeamName has no map entry, the exception here comes before any packet is sent.
            miniAnni.getTeamPlayers().get(oldTeamName).remove(p);
            setPacketField(packet, "e", "always");
            setPacketField(packet, "i", 4);
            setPacketField(packet, "j", 149);
            for (Player player : Bukkit.getOnlinePlayers()) {
                ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
            }
            // The removal has already reached clients at this point, so a failure below leaves p
            // in neither team on clients or in the map.
            PacketPlayOutScoreboardTeam packet2 = new PacketPlayOutScoreboardTeam();
            // The map entry for newTeamName is updated before its packet is built, in the same
            // order as addPlayerToTeam.
            miniAnni.getTeamPlayers().get(newTeamName).add(p);
            setPacketField(packet2, "a", newTeamName);
            Collection<String> collection1 = (Collection<String>) getPacketField(packet2, "h").get(packet2);
            collection1.add(p.getName());
            setPacketField(packet2, "e", "always");
            setPacketField(packet2, "i", 3);
            setPacketField(packet2, "j", 149);
            for (Player player : Bukkit.getOnlinePlayers()) {
                ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet2);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Wraps the text in a plain chat component and sends it only to p.
     */
    @Override
    public final void sendActionBar(Player p, String text) {
        PacketPlayOutChat packet = new PacketPlayOutChat();
        setPacketField(packet, "a", new ChatComponentText(text));
        // chat position 2: action bar
        setPacketField(packet, "b", (byte) 2);
        ((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
    }

    // Sets a private packet field by reflection.
    private static void setPacketField(Object packet, String field, Object argument) {
        // Looks only at fields declared by the packet's own class. If the name is missing or the
        // value does not fit the field, the stack trace is printed and the field keeps its default
        // value, and the caller still sends the packet.
        try {
            Field f = packet.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(packet, argument);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an accessible field so that callers can read and change the packet's current value,
     * such as the collection in h.
     */
    private static Field getPacketField(Object packet, String field) {
        try {
            Field f = packet.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f;
        } catch (Exception e) {
        }
        // Returned only on a failed lookup, so callers that call get on the result throw
        // NullPointerException.
        return null;
    }
}
