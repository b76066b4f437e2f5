/*
 * Converts the sender's position to a longitude through the shared Mapper and prints the scaled
 * time of day there as HH:MM, using the same secondsOfDay as the time tasks.
 */
package eu.m724.realweather.commands;

import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;
import eu.m724.realweather.time.SyncTimeUpdateTask;
import eu.m724.realweather.time.TimeConfig;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Tells a player the local time at his position, as the time module computes it.
 */
public class LocalTimeCommand implements CommandExecutor {
	/**
	 * Both fields are read once when the executor is built, so it must be created after the shared
	 * time config and mapper are set.
	 */
	private TimeConfig timeConfig = GlobalConstants.getTimeConfig();
	private Mapper mapper = GlobalConstants.getMapper();

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!(sender instanceof Player player)) {
			sender.sendMessage("Only a player can use this command");
			return true;
		}

		double longitude = mapper.locationToCoordinates(player.getLocation()).longitude;
		long seconds = SyncTimeUpdateTask.secondsOfDay(longitude, timeConfig.scale);
		// For 66600 seconds, 66600 / 3600 = 18 and 66600 / 60 % 60 = 30, giving 18:30; leftover
		// seconds are dropped.
		sender.sendMessage("Local time: %02d:%02d".formatted(seconds / 3600, seconds / 60 % 60));
		return true;
	}
}
