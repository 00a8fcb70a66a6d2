/*
 * Checks that enabling the plug-in picks the packet sender by server build. Each supported build
 * is started, and the sender's simple class name must match its row. An unsupported build must
 * leave the sender null and log exactly one warning line.
 */
package app.anni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.craftbukkit.BaseCraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class AnniPluginTest {

	@ParameterizedTest
	@CsvSource({ "v1_8_R1, PacketSenderR1", "v1_8_R2, PacketSenderR2", "v1_8_R3, PacketSenderV18",
			"v1_9_R1, PacketSenderV19", "v1_9_R2, PacketSender2", "v1_11_R1, PacketSender1_11",
			"v1_12_R1, PacketSender1_12" })
	void eachBuildGetsItsOwnSender(String build, String senderClass) throws Exception {
		BaseCraftServer.start(build, "Alice");
		AnniPlugin plugin = new AnniPlugin();
		plugin.onEnable();
		assertEquals(senderClass, plugin.getPacketSender().getClass().getSimpleName());
	}

	@Test
	void aBuildNotInTheTableGetsNoSenderAndTheNotSupportedLine() throws Exception {
		// v1_10_R1 has no case in onEnable's switch, so the default branch runs.
		BaseCraftServer.start("v1_10_R1", "Alice");
		AnniPlugin plugin = new AnniPlugin();
		final List<String> lines = new ArrayList<String>();
		// The handler has to be added before onEnable, because the warning is logged there;
		// publish keeps only each record's message.
		plugin.getLogger().addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				lines.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		plugin.onEnable();
		assertNull(plugin.getPacketSender());
		assertEquals(Arrays.asList("Server build v1_10_R1 is not supported."), lines);
	}
}
