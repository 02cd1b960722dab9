// Stand-in for the Bukkit API, written for this project (no registry serves the real one).
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	/**
	 * The argument is ignored; in Bukkit, true makes saving also write the defaults.
	 */
	public FileConfigurationOptions copyDefaults(boolean value) {
		return this;
	}
}
