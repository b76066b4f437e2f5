/*
 * Handles /geo, which converts between in-game positions and real latitude and longitude through
 * the shared Mapper. With no arguments, a player sees their own coordinates and the address stored
 * with their cached weather. With latitude and longitude arguments, it shows the matching block
 * position, and a third "tp" argument teleports a permitted player there. It returns true on every
 * path, so Bukkit never prints a usage line.
 */
package eu.m724.realweather.commands;

import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;
import eu.m724.realweather.weather.PlayerWeatherDirectory;
import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.object.Weather;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GeoCommand implements CommandExecutor {
	private PlayerWeatherDirectory playerWeatherDirectory;
	private Mapper mapper;

	public GeoCommand() {
		this.playerWeatherDirectory = GlobalConstants.getPlayerWeatherDirectory();
		this.mapper = GlobalConstants.getMapper();
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// player stays null for the console, which limits it to the argument form.
		Player player = null;
		if (sender instanceof Player)
			player = (Player) sender;

		if (args.length == 0) {
			if (player != null) {
				Location location = player.getLocation();
				
				Coordinates coordinates = mapper.locationToCoordinates(location);
				Weather weather = playerWeatherDirectory.getWeather(player);
				// The address comes from the coordinates stored on the player's cached weather,
				// not from the coordinates just computed.
				String address = formatAddress(weather);

				BaseComponent[] component = new ComponentBuilder("\nGeolocation: ").color(ChatColor.GOLD)
						.append("lat: %f, lon: %f\n".formatted(coordinates.latitude, coordinates.longitude))
						.color(ChatColor.AQUA)
						.append("Position: ").color(ChatColor.GRAY)
						.append("x: %f, z: %f\n".formatted(location.getX(), location.getZ()))
						.color(ChatColor.DARK_AQUA)
						.append("Address: ").color(ChatColor.GRAY)
						.append(address + "\n")
						.color(ChatColor.DARK_AQUA).create();
				player.spigot().sendMessage(component);
			} else {
				sender.sendMessage("Add arguments to use this command in console");
			}
		} else if (args.length >= 2) {
			double latitude, longitude;
			try {
				latitude = Double.parseDouble(args[0]);
				longitude = Double.parseDouble(args[1]);
			} catch(NumberFormatException e) {
				sender.sendMessage("Arguments should be latitude and longitude");
				// Returning true prevents Bukkit from adding its own usage text after this
				// message.
				return true;
			}
			
			Coordinates coordinates = new Coordinates(latitude, longitude);
			// console has no world of its own, so the first loaded world is used
			World world = player != null ? player.getWorld() : Bukkit.getWorlds().get(0);
			Location location = mapper.coordinatesToLocation(world, coordinates);
			BaseComponent[] component = new ComponentBuilder("\nPosition: ").color(ChatColor.GOLD)
					.append("x: %f, z: %f\n".formatted(location.getX(), location.getZ()))
					.color(ChatColor.AQUA)
					.append("Geolocation: ").color(ChatColor.GRAY)
					.append("lat: %f, lon: %f\n".formatted(coordinates.latitude, coordinates.longitude))
					.color(ChatColor.DARK_AQUA).create();
			sender.spigot().sendMessage(component);
			
			// All four conditions must hold, so "tp" from the console or with a fourth argument is
			// ignored silently.
			if (args.length == 3 && args[2].equalsIgnoreCase("tp") && player != null && player.hasPermission("realweather.command.geo.tp")) {
				// The target is the top block at that x and z, plus one upward, so the player
				// lands standing on the surface.
				Location targetLoc = location.getWorld().getHighestBlockAt(location).getLocation().add(0, 1, 0);
				player.teleport(targetLoc);
				player.sendMessage("Teleporting... The server will freeze for a second");
			}
		} else {
			// Reached only with exactly one argument.
			sender.sendMessage("Not enough arguments");
		}
		return true;
	}
	/**
	 * Builds a label from whichever parts are known. For example, city "Paris" with no country
	 * gives "Paris", country "France" with no city gives "Country: France", and neither gives
	 * "Unknown".
	 */
	private String formatAddress(Weather weather) {
		if (weather == null) return "Weather not retrieved yet";
		Coordinates coordinates = weather.coordinates;
		if (coordinates.country == null && coordinates.city == null) return "Unknown";
		if (coordinates.city == null) return "Country: " + coordinates.country;
		if (coordinates.country == null) return coordinates.city;
		return coordinates.city + ", " + coordinates.country;
	}
}
