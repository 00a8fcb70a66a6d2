// Stand-in (stubs/) for the server's class of this name in build v1_11_R1: only what the plug-in uses, not the real server.
package net.minecraft.server.v1_11_R1;

import java.util.HashMap;
import java.util.Map;

public class SoundEffect {

	/**
	 * The sound registry: a few of this build's sounds, by key.
	 */
	public static final Map<MinecraftKey, SoundEffect> a = new HashMap<MinecraftKey, SoundEffect>();

	static {
		for (String key : new String[] { "block.note.pling", "entity.experience_orb.pickup", "entity.player.levelup", "ui.button.click" }) {
			a.put(new MinecraftKey(key), new SoundEffect(new MinecraftKey(key)));
		}
	}

	private final MinecraftKey b;

	public SoundEffect(MinecraftKey key) {
		b = key;
	}

	@Override
	public String toString() {
		return b.toString();
	}
}
