// Stand-in for the Bukkit API's PluginCommand: a command declared in plugin.yml and its executor.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
	private final Plugin owningPlugin;
	private CommandExecutor executor;

	public PluginCommand(String name, String usage, String permission, Plugin owner) {
		super(name, usage, permission);
		this.owningPlugin = owner;
	}

	/**
	 * Unlike Bukkit, no fallback to the owning plugin when null or unset.
	 */
	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public CommandExecutor getExecutor() {
		return executor;
	}

	public Plugin getPlugin() {
		return owningPlugin;
	}
}
