/*
 * Runs each job of the sender that onEnable picks, on every supported build, and compares what
 * each player's connection got as one line per packet, built by PlayerConnection.describe. start
 * must run first in each test, since it sets the plug-in, sender, players and build flag that the
 * helpers read. Team tests also check the plug-in's team registry, which the sender updates
 * alongside the packets it sends.
 */
package app.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.BaseCraftPlayer;
import org.bukkit.craftbukkit.BaseCraftServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import app.anni.AnniPlugin;
import app.anni.effect.SoundData;
import net.minecraft.server.PlayerConnection;

/**
 * Each job on each server build, started as a server does: the build's server with Alice and Bob
 * online, the plug-in enabled, and the job called through its packet sender.
 */
class PacketSenderTest {

	/**
	 * A composed annotation: a test marked with it runs once per build string, which it receives
	 * as its only argument.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@ParameterizedTest
	@ValueSource(strings = { "v1_8_R1", "v1_8_R2", "v1_8_R3", "v1_9_R1", "v1_9_R2", "v1_11_R1", "v1_12_R1" })
	@interface EachBuild {
	}

	private AnniPlugin plugin;
	private PacketSender sender;
	private Player alice;
	private Player bob;
	/**
	 * True on any 1.8 build; team() reads it to shift the expected field letters.
	 */
	private boolean v18;

	private void start(String build) throws Exception {
		BaseCraftServer.start(build, "Alice", "Bob");
		plugin = new AnniPlugin();
		plugin.onEnable();
		sender = plugin.getPacketSender();
		List<Player> online = new ArrayList<Player>(Bukkit.getOnlinePlayers());
		// Index 0 is taken as Alice and 1 as Bob, in the order the names were given to start; the
		// expected member lists depend on that order.
		alice = online.get(0);
		bob = online.get(1);
		v18 = build.startsWith("v1_8");
	}

	private static PlayerConnection connection(Player p) {
		return ((BaseCraftPlayer) p).getHandle().playerConnection;
	}

	private static List<String> described(List<Object> packets) {
		List<String> described = new ArrayList<String>();
		for (Object packet : packets) {
			described.add(PlayerConnection.describe(packet));
		}
		return described;
	}

	private static List<String> sent(Player p) {
		return described(connection(p).getSentPackets());
	}

	/**
	 * A team packet as builds from 1.9 on lay it out; 1.8 builds hold members, mode and flags in the
	 * letters g, h and i instead of h, i and j.
	 */
	private String team(String fields) {
		// On a 1.8 build, "a=red h=[Bob] i=4 j=149" becomes "a=red g=[Bob] h=4 i=149". The
		// replacements run h, then i, then j, so a letter just renamed is not renamed again, and
		// the leading space keeps text inside a value from matching.
		return "PacketPlayOutScoreboardTeam "
				+ (v18 ? fields.replace(" h=", " g=").replace(" i=", " h=").replace(" j=", " i=") : fields);
	}

	private void registerTeams() {
		// ArrayLists, not the fixed-size lists from Arrays.asList, so the sender can add and
		// remove members; blue starts empty.
		plugin.getTeamPlayers().put("red", new ArrayList<Player>(Arrays.asList(alice, bob)));
		plugin.getTeamPlayers().put("blue", new ArrayList<Player>());
	}

	@EachBuild
	void respawnHandsTheClientCommandToThePlayersOwnConnection(String build) throws Exception {
		start(build);
		// Respawn is handed inbound to the player's own connection, so nothing goes out to the
		// client.
		sender.respawn(alice);
		assertEquals(Arrays.asList("PacketPlayInClientCommand a=PERFORM_RESPAWN"),
				described(connection(alice).getHandledPackets()));
		assertEquals(Collections.emptyList(), sent(alice));
	}

	/**
	 * Rows give the build, the sound name it knows, and the expected fields. Positions 10.5, 64
	 * and -3.2 are expected as 84, 512 and -25, each value times 8 with -25.6 cut to -25; pitch 2
	 * is expected as 126 or 127 up to 1.9 and as 2.0 after.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"v1_8_R1  | random.orb                   | b=84 c=512 d=-25 e=0.5 f=126",
			"v1_8_R2  | random.orb                   | b=84 c=512 d=-25 e=0.5 f=126",
			"v1_8_R3  | random.orb                   | b=84 c=512 d=-25 e=0.5 f=126",
			"v1_9_R1  | entity.experience_orb.pickup | b=VOICE c=84 d=512 e=-25 f=0.5 g=127",
			"v1_9_R2  | entity.experience_orb.pickup | b=VOICE c=84 d=512 e=-25 f=0.5 g=126",
			"v1_11_R1 | entity.experience_orb.pickup | b=VOICE c=84 d=512 e=-25 f=0.5 g=2.0",
			"v1_12_R1 | entity.experience_orb.pickup | b=VOICE c=84 d=512 e=-25 f=0.5 g=2.0" })
	void playSoundSendsSoundPositionVolumeAndPitchAsTheBuildEncodesThem(String build, String sound, String fields)
			throws Exception {
		start(build);
		sender.playSound(alice, new SoundData(sound), 10.5, 64, -3.2, 0.5f, 2f);
		assertEquals(Arrays.asList("PacketPlayOutNamedSoundEffect a=" + sound + " " + fields), sent(alice));
	}

	@EachBuild
	void playBlockBreakEffectSendsEvent2001WithPositionAndBlockId(String build) throws Exception {
		start(build);
		// Event 2001 carries the block position, expected as (10, 64, -4), and STONE as c=1.
		sender.playBlockBreakEffect(alice, new Block(new Location(10, 64, -4), Material.STONE));
		assertEquals(Arrays.asList("PacketPlayOutWorldEvent a=2001 b=(10, 64, -4) c=1 d=false"), sent(alice));
	}

	@EachBuild
	void createObjectiveSendsTheObjectiveThenShowsItInTheSidebar(String build) throws Exception {
		start(build);
		sender.createObjective(alice, "status", "Status");
		assertEquals(Arrays.asList("PacketPlayOutScoreboardObjective a=status b=Status c=INTEGER d=0",
				"PacketPlayOutScoreboardDisplayObjective a=1 b=status"), sent(alice));
	}

	@EachBuild
	void setScoreAndRemoveScoreSendChangeAndRemove(String build) throws Exception {
		start(build);
		// The two packets must differ only in action d, CHANGE then REMOVE.
		sender.setScore(alice, "Nexus: 75", "status", 5);
		sender.removeScore(alice, "Nexus: 75", "status", 5);
		assertEquals(Arrays.asList("PacketPlayOutScoreboardScore a=Nexus: 75 b=status c=5 d=CHANGE",
				"PacketPlayOutScoreboardScore a=Nexus: 75 b=status c=5 d=REMOVE"), sent(alice));
	}

	@EachBuild
	void createTeamGoesToTheGivenPlayerOnlyWithAllMemberNames(String build) throws Exception {
		start(build);
		// Only the given player gets the team, with mode i=0 and both member names.
		sender.createTeam(alice, Arrays.asList(alice, bob), "red", "[Red]");
		assertEquals(Arrays.asList(team("a=red b=red c=[Red] e=always h=[Alice, Bob] i=0 j=149")), sent(alice));
		assertEquals(Collections.emptyList(), sent(bob));
	}

	@EachBuild
	void addPlayerToTeamTellsEveryoneAndRegistersThePlayer(String build) throws Exception {
		start(build);
		registerTeams();
		// Every online player gets the i=3 packet for Bob, and blue's registry list must then hold
		// only Bob.
		sender.addPlayerToTeam(bob, "blue");
		for (Player p : Arrays.asList(alice, bob)) {
			assertEquals(Arrays.asList(team("a=blue b=null c=null e=always h=[Bob] i=3 j=149")), sent(p));
		}
		assertEquals(Arrays.asList(bob), plugin.getTeamPlayers().get("blue"));
	}

	@EachBuild
	void removePlayerFromTeamTellsEveryoneWhoLeavesAndUnregistersThePlayer(String build) throws Exception {
		start(build);
		registerTeams();
		// Removal is sent with i=4 to everyone, and afterwards red keeps only Alice.
		sender.removePlayerFromTeam(bob, "red");
		for (Player p : Arrays.asList(alice, bob)) {
			assertEquals(Arrays.asList(team("a=red b=red c=null e=always h=[Bob] i=4 j=149")), sent(p));
		}
		assertEquals(Arrays.asList(alice), plugin.getTeamPlayers().get("red"));
	}

	@EachBuild
	void movePlayerToTeamTellsEveryoneOfTheRemovalThenTheAddition(String build) throws Exception {
		start(build);
		registerTeams();
		// For each player, the removal from red must come before the addition to blue.
		sender.movePlayerToTeam(bob, "red", "blue");
		for (Player p : Arrays.asList(alice, bob)) {
			assertEquals(Arrays.asList(team("a=red b=red c=null e=always h=[Bob] i=4 j=149"),
					team("a=blue b=null c=null e=always h=[Bob] i=3 j=149")), sent(p));
		}
		assertEquals(Arrays.asList(alice), plugin.getTeamPlayers().get("red"));
		assertEquals(Arrays.asList(bob), plugin.getTeamPlayers().get("blue"));
	}

	@EachBuild
	void teamJobsOnATeamThatIsNotRegisteredSendNothingAndLeaveTheRegistry(String build) throws Exception {
		start(build);
		registerTeams();
		// The lists are copied, so any change the sender makes to a team list shows up in the
		// comparison.
		Map<String, List<Player>> before = new HashMap<String, List<Player>>();
		for (Map.Entry<String, List<Player>> team : plugin.getTeamPlayers().entrySet()) {
			before.put(team.getKey(), new ArrayList<Player>(team.getValue()));
		}
		// green is not registered, so each call must send nothing, even a move into the registered
		// blue team.
		sender.addPlayerToTeam(bob, "green");
		sender.removePlayerFromTeam(bob, "green");
		sender.movePlayerToTeam(bob, "green", "blue");
		assertEquals(before, plugin.getTeamPlayers());
		for (Player p : Arrays.asList(alice, bob)) {
			assertEquals(Collections.emptyList(), sent(p));
		}
	}

	@EachBuild
	void sendActionBarSendsTheTextAtPosition2(String build) throws Exception {
		start(build);
		// The action bar is expected at position b=2.
		sender.sendActionBar(alice, "Phase 1");
		assertEquals(Arrays.asList("PacketPlayOutChat a=Phase 1 b=2"), sent(alice));
	}
}
