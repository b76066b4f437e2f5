// Stand-in for the Bukkit API's ConfigurationSection, with the getters the plugin calls.
package org.bukkit.configuration;

import java.util.List;

public interface ConfigurationSection {
	Object get(String path);

	String getString(String path);

	int getInt(String path);

	double getDouble(String path);

	boolean getBoolean(String path);

	List<String> getStringList(String path);

	ConfigurationSection getConfigurationSection(String path);
}
