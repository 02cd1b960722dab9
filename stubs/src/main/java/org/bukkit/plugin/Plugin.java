// Stand-in for the Bukkit API, written for this project (no registry serves the real one).
package org.bukkit.plugin;

public interface Plugin {
}
