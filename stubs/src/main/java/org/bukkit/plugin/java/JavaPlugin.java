// Stand-in for the Bukkit API's JavaPlugin. As on a server, it is set up from the class loader that
// the stand-in server loaded it with: description, data folder plugins/<name>, logger and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import stubserver.PluginClassLoader;

public abstract class JavaPlugin implements Plugin {
	private final PluginClassLoader classLoader;
	private final PluginDescriptionFile description;
	private final File dataFolder;
	private final Logger logger;
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private boolean enabled;

	public JavaPlugin() {
		classLoader = (PluginClassLoader) getClass().getClassLoader();
		description = classLoader.description;
		dataFolder = new File("plugins", description.getName());
		// A plain logger, where Bukkit's PluginLogger prefixes each message with the plugin's
		// name.
		logger = Logger.getLogger(description.getName());
		description.getCommands().forEach((name, properties) -> commands.put(name, new PluginCommand(name,
				(String) properties.get("usage"), (String) properties.get("permission"), this)));
	}

	@Override
	public File getDataFolder() {
		return dataFolder;
	}

	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}

	@Override
	public Server getServer() {
		return Bukkit.getServer();
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	/**
	 * Exact name only, where Bukkit lowercases it and also tries the plugin-prefixed form.
	 */
	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public InputStream getResource(String filename) {
		try {
			URL url = classLoader.findResource(filename);
			if (url == null) return null;
			URLConnection connection = url.openConnection();
			connection.setUseCaches(false);
			return connection.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (enabled) onEnable();
		else onDisable();
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}
}
