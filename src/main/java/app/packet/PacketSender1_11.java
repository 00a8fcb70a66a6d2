/*
 * Sends scoreboard, team, sound, particle, block-break, action-bar and respawn packets to players
 * on a server built against the v1_11_R1 internals. Each method creates an empty packet and fills
 * its private fields one at a time through setPacketField, which finds each field by its short
 * name using reflection, then writes the packet to a player's connection. The team methods also
 * keep the plugin's team-player map in line with what clients are told, and updateScore reads the
 * plugin's line map to learn what text a scoreboard line shows. createObjective defines the
 * objective and then displays it, in that order.
 */
package app.packet;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.v1_11_R1.BlockPosition;
import net.minecraft.server.v1_11_R1.ChatComponentText;
import net.minecraft.server.v1_11_R1.EnumParticle;
import net.minecraft.server.v1_11_R1.IScoreboardCriteria;
import net.minecraft.server.v1_11_R1.MinecraftKey;
import net.minecraft.server.v1_11_R1.PacketPlayInClientCommand;
import net.minecraft.server.v1_11_R1.PacketPlayOutChat;
import net.minecraft.server.v1_11_R1.PacketPlayOutNamedSoundEffect;
import net.minecraft.server.v1_11_R1.PacketPlayOutScoreboardDisplayObjective;
import net.minecraft.server.v1_11_R1.PacketPlayOutScoreboardObjective;
import net.minecraft.server.v1_11_R1.PacketPlayOutScoreboardScore;
import net.minecraft.server.v1_11_R1.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_11_R1.PacketPlayOutWorldEvent;
import net.minecraft.server.v1_11_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_11_R1.SoundCategory;
import net.minecraft.server.v1_11_R1.SoundEffect;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

import app.anni.AnniPlugin;
import app.anni.effect.ParticleEffect;
import app.anni.effect.SoundData;

/**
 * Implements PacketSender for one server internals package, so its imports and reflected field
 * names belong to that package.
 */
public final class PacketSender1_11 implements PacketSender {

    /**
     * Plugin whose shared maps are read and changed here: getScoreboardLines maps "line"+score to
     * the text shown, and getTeamPlayers maps a team name to its players.
     */
    private AnniPlugin miniAnni;

    public PacketSender1_11(AnniPlugin miniAnni) {
        this.miniAnni = miniAnni;
    }

    /**
     * Passes a client-command packet to the connection's handler as if the client had sent it, so
     * the server runs its own respawn for that player.
     */
    @Override
    public final void respawn(Player p) {
        ((CraftPlayer) p).getHandle().playerConnection.a(new PacketPlayInClientCommand(PacketPlayInClientCommand.EnumClientCommand.PERFORM_RESPAWN));
    }

    /**
     * Fields a to j are filled in a fixed order: particle type, position cast from double to
     * float, the three offsets, speed, count, and last the flag b.
     */
    private void spawnParticles(Player p, ParticleEffect particle, boolean b, double X, double Y, double Z, float offSetX, float offSetY, float offSetZ, float speed, int count) {
        PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles();
        // The particle is looked up by its name through enum valueOf, so an unknown name throws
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
     * The sound is looked up in the SoundEffect registry by the key built from soundData's name,
     * and it is always sent in the VOICE category, whatever the sound.
     */
    @Override
    public final void playSound(Player p, SoundData soundData, double x, double y, double z, float volume, float pitch) {
        PacketPlayOutNamedSoundEffect packet = new PacketPlayOutNamedSoundEffect();

        setPacketField(packet, "a", SoundEffect.a.get(new MinecraftKey(soundData.getName())));
        setPacketField(packet, "b", SoundCategory.VOICE);
        // coordinates are sent as fixed-point values (multiplied by 8)
        setPacketField(packet, "c", (int) (x * 8.0D));
        // For example, x = 10.5 becomes 84, and the int cast truncates toward zero, so -0.3 gives
        // -2.4 and then -2.
        setPacketField(packet, "d", (int) (y * 8.0D));
        setPacketField(packet, "e", (int) (z * 8.0D));
        setPacketField(packet, "f", volume);
        setPacketField(packet, "g", pitch);

        ((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * Sends a world-event packet only to p, so other players do not see the effect; field c
     * carries the block's numeric type id.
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
     * Sends the objective to p alone with a fixed INTEGER display type, then calls
     * displayObjective so the client shows it in a slot.
     */
    @Override
    public final void createObjective(Player p, String objectiveName, String displayName) {
        PacketPlayOutScoreboardObjective packet = new PacketPlayOutScoreboardObjective();
        setPacketField(packet, "a", objectiveName);
        setPacketField(packet, "b", displayName);
        setPacketField(packet, "c", IScoreboardCriteria.EnumScoreboardHealthDisplay.INTEGER);
        setPacketField(packet, "d", 0);
        ((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
        // This runs after the objective packet is sent, so the display packet names an objective
        // that p has already been sent.
        displayObjective(p, objectiveName);
    }

    /**
     * Assigns objectiveName to display slot 1 for p only.
     */
    private void displayObjective(Player p, String objectiveName) {
        PacketPlayOutScoreboardDisplayObjective packet = new PacketPlayOutScoreboardDisplayObjective();
        setPacketField(packet, "a", 1);
        setPacketField(packet, "b", objectiveName);
        ((CraftPlayer) p).getHandle().playerConnection.sendPacket(packet);
    }

    /**
     * The score packet uses action REMOVE; name must match the entry text exactly for the client
     * to know which line to drop.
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
     * Same fields as removeScore, but with action CHANGE, which adds the entry or updates its
     * score.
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

    private void updateScore(Player p, String name, String objectiveName, int score) {
        // Removes the text this map last recorded for the line rather than the new name, so the
        // old text does not stay beside the new one.
        removeScore(p, miniAnni.getScoreboardLines().get("line" + score), objectiveName, score);
        setScore(p, name, objectiveName, score);
        // Stored only after both packets are sent, so the next update of this line removes this
        // name.
        miniAnni.getScoreboardLines().put("line" + score, name);
    }

    /**
     * Sends a create-team packet only to sender, unlike the add, remove and move methods, which
     * send to every online player. Any exception is swallowed, so nothing is sent.
     */
    @Override
    public final void createTeam(Player sender, List<Player> players, String teamName, String prefix) {
        try {
            PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();
            setPacketField(packet, "a", teamName);
            setPacketField(packet, "b", teamName);
            setPacketField(packet, "c", prefix);
            // Players are sent by name, so the team list holds name strings in the same order as
            // players.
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
     * Changes the plugin's team map first, then tells every online player. If teamName has no map
     * entry, get returns null, the add throws, and the catch drops the whole update.
     */
    @Override
    public final void addPlayerToTeam(Player p, String teamName) {
        try {
            PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();
            miniAnni.getTeamPlayers().get(teamName).add(p);
            setPacketField(packet, "a", teamName);
            // Adds to the collection that the fresh packet already holds in field h rather than
            // setting a new list. If getPacketField returns null, the get throws and nothing is
            // sent.
            Collection<String> collection = (Collection<String>) getPacketField(packet, "h").get(packet);
            collection.add(p.getName());
            setPacketField(packet, "e", "always");
            // mode 3: add players to team
            setPacketField(packet, "i", 3);
            setPacketField(packet, "j", 149);
            // Each online player gets the same packet object.
            for (Player player : Bukkit.getOnlinePlayers()) {
                ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a mode 4 packet that names only p, so other members stay on the team.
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
            // The map removal comes after the packet is built but before it is sent, so a missing
            // team entry throws here and no client is told.
            miniAnni.getTeamPlayers().get(teamName).remove(p);
            for (Player player : Bukkit.getOnlinePlayers()) {
                ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends two packets to every online player: mode 4 takes p out of oldTeamName, then mode 3
     * adds p to newTeamName. Each step also updates the plugin's team map.
     */
    @Override
    public final void movePlayerToTeam(Player p, String oldTeamName, String newTeamName) {
        try {
            PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam();
            setPacketField(packet, "a", oldTeamName);
            setPacketField(packet, "b", oldTeamName);
            Collection<String> collection = (Collection<String>) getPacketField(packet, "h").get(packet);
            collection.add(p.getName());
            // If oldTeamName has no map entry, this throws before anything is sent, and the catch
            // ends the move.
            miniAnni.getTeamPlayers().get(oldTeamName).remove(p);
            setPacketField(packet, "e", "always");
            setPacketField(packet, "i", 4);
            setPacketField(packet, "j", 149);
            for (Player player : Bukkit.getOnlinePlayers()) {
                ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
            }
            // The removal has already been sent at this point, so a failure from here on leaves p
            // out of the old team on clients and in the map, but not in the new one.
            PacketPlayOutScoreboardTeam packet2 = new PacketPlayOutScoreboardTeam();
            // The map entry for newTeamName is changed before the add packet is built, matching
            // addPlayerToTeam.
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
     * Sends the text only to p as a plain, unformatted chat component.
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
        // The field is looked up only in the packet's own class, not in its superclasses. If it is
        // missing or has the wrong type, the stack trace is printed and the packet keeps that
        // field's default.
        try {
            Field f = packet.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(packet, argument);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the field made accessible, for callers that read its current value instead of
     * setting it.
     */
    private static Field getPacketField(Object packet, String field) {
        try {
            Field f = packet.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f;
        } catch (Exception e) {
        }
        // Reached only when the lookup fails, so a caller that calls get on the result throws
        // NullPointerException.
        return null;
    }
}
