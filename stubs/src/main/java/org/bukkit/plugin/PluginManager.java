// Stand-in for the Bukkit API, written for this project (no registry serves the real one).
package org.bukkit.plugin;

import org.bukkit.permissions.Permission;

public interface PluginManager {
	void addPermission(Permission perm);

	void removePermission(Permission perm);
}
