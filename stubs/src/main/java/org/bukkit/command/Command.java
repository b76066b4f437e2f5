// Stand-in for the Bukkit API's Command: a command's name, usage and permission.
package org.bukkit.command;

public abstract class Command {
	private final String name;
	private String usage;
	private String permission;

	protected Command(String name, String usage, String permission) {
		this.name = name;
		this.usage = usage == null ? "/" + name : usage;
		this.permission = permission;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}

	public String getPermission() {
		return permission;
	}
}
