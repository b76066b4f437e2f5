/*
 * Answers the admin command. With arguments it either forwards an update subcommand or rejects the
 * input. With none it prints the plugin version and whether weather, thunder and time are on, read
 * from the shared configs.
 */
package eu.m724.realweather.commands;

import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.updater.Updater;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /rwadmin shows the plugin's status, /rwadmin update ... is handed to UpdateCommand.
 */
public class AdminCommand implements CommandExecutor {
	private UpdateCommand updateCommand;

	public AdminCommand(Updater updater) {
		this.updateCommand = new UpdateCommand(updater);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (args.length > 0) {
			// UpdateCommand reads its action from args[1], so the arguments are handed on unchanged.
			if (args[0].equals("update")) return updateCommand.onCommand(sender, command, label, args);
			// Returning false makes Bukkit send the command's usage message, for example for
			// /rwadmin foo.
			return false;
		}

		sender.sendMessage("RealWeather " + GlobalConstants.getPlugin().getDescription().getVersion());
		sender.sendMessage("Weather: " + (GlobalConstants.getWeatherConfig().enabled ? "on" : "off"));
		// The thunder manager is asked for its latency only when thunder is enabled.
		if (GlobalConstants.getThunderConfig().enabled) {
			sender.sendMessage("Thunder: on, latency %d ms".formatted(GlobalConstants.getThunderMaster().getLatency()));
		} else {
			sender.sendMessage("Thunder: off");
		}
		sender.sendMessage("Time: " + (GlobalConstants.getTimeConfig().enabled ? "on" : "off"));
		return true;
	}
}
