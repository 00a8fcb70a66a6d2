// Stand-in (stubs/) for the server: the part of its classes that no build changes, extended by each build's class. Not the real server.
package org.bukkit.craftbukkit;

import org.bukkit.entity.Player;

import net.minecraft.server.EntityPlayer;

public class BaseCraftPlayer implements Player {

	private final String name;
	private final EntityPlayer handle;

	public BaseCraftPlayer(String name) {
		this.name = name;
		this.handle = new EntityPlayer(name);
	}

	@Override
	public String getName() {
		return name;
	}

	public EntityPlayer getHandle() {
		return handle;
	}
}
