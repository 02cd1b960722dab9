// Stand-in for the Bukkit API, written for this project (no registry serves the real one).
package org.bukkit.configuration.file;

import java.util.Map;

/**
 * Settings read from YAML: a dotted path such as "strength.cooldown" is looked up in the values
 * and, when missing or of another type there, in the defaults; false or 0 where neither has it.
 */
public class FileConfiguration {
	private final Object values;
	private final Object defaults;
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public FileConfiguration(Object values, Object defaults) {
		this.values = values;
		this.defaults = defaults;
	}

	public boolean getBoolean(String path) {
		Object value = get(path, Boolean.class);
		return value instanceof Boolean && (Boolean) value;
	}

	public int getInt(String path) {
		Object value = get(path, Number.class);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public FileConfigurationOptions options() {
		return options;
	}

	private Object get(String path, Class<?> type) {
		Object value = find(values, path);
		return type.isInstance(value) ? value : find(defaults, path);
	}

	private static Object find(Object node, String path) {
		for (String key : path.split("\\.")) {
			if (!(node instanceof Map)) {
				return null;
			}
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}
}
