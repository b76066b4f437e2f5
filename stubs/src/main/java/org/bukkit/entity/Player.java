// Stand-in for the Bukkit API's Player, with the members the plugin calls.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WeatherType;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	Location getLocation();

	World getWorld();

	boolean teleport(Location location);

	void setPlayerWeather(WeatherType type);

	void setPlayerTime(long time, boolean relative);

	@Override
	Spigot spigot();

	class Spigot extends CommandSender.Spigot {
		public void sendMessage(ChatMessageType position, BaseComponent... components) {
			throw new UnsupportedOperationException("Not supported yet.");
		}
	}
}
