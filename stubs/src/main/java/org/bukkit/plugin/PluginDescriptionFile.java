// Stand-in for the Bukkit API's PluginDescriptionFile: what plugin.yml says of a plugin.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
	private final Map<String, Object> map;

	/**
	 * Checks no field, where Bukkit throws InvalidDescriptionException on missing ones.
	 */
	public PluginDescriptionFile(Reader reader) {
		this.map = new Yaml().load(reader);
	}

	public String getName() {
		return (String) map.get("name");
	}

	public String getVersion() {
		return String.valueOf(map.get("version"));
	}

	public String getMain() {
		return (String) map.get("main");
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>) map.getOrDefault("commands", Map.of());
	}
}
