// Stand-in for the Bukkit API, written for this project (no registry serves the real one).
package org.bukkit.command;

import org.bukkit.permissions.Permission;

public interface CommandSender {
	void sendMessage(String message);

	String getName();

	boolean hasPermission(String name);

	boolean hasPermission(Permission perm);
}
