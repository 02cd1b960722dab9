// Stand-in for the Bukkit API, written for this project (no registry serves the real one).
package org.bukkit;

public enum ChatColor {
	/**
	 * Two colours only; Bukkit's ChatColor has every code.
	 */
	RED('c'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
