// Part of the stand-in Minecraft server: a player, whose messages and action bar are printed.
package stubserver;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WeatherType;
import org.bukkit.entity.Player;

class StubPlayer implements Player {
	private final String name;
	private final boolean op;
	private final StubServer server;
	private volatile Location location;
	private volatile WeatherType playerWeather;
	private volatile Long playerTime;

	StubPlayer(String name, boolean op, Location location, StubServer server) {
		this.name = name;
		this.op = op;
		this.location = location;
		this.server = server;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		System.out.printf("[to %s] %s%n", name, message);
	}

	@Override
	public boolean hasPermission(String permission) {
		// Ops hold every permission in this stub, even one defaulting to false, which a server
		// withholds from ops.
		return op || server.grantedByDefault(permission);
	}

	@Override
	public Location getLocation() {
		return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
	}

	@Override
	public World getWorld() {
		return location.getWorld();
	}

	@Override
	public boolean teleport(Location location) {
		this.location = location;
		System.out.printf("[teleport] %s to %s %.1f %.1f %.1f%n", name, location.getWorld().getName(), location.getX(), location.getY(), location.getZ());
		return true;
	}

	@Override
	public void setPlayerWeather(WeatherType type) {
		playerWeather = type;
	}

	@Override
	public void setPlayerTime(long time, boolean relative) {
		// A relative time is added once to the world's current time here, while a server keeps it
		// following the world's clock.
		playerTime = relative ? ((StubWorld) getWorld()).time + time : time;
	}

	@Override
	public Spigot spigot() {
		return new Spigot() {
			@Override
			public void sendMessage(BaseComponent... components) {
				StubPlayer.this.sendMessage(BaseComponent.toPlainText(components));
			}

			@Override
			public void sendMessage(ChatMessageType position, BaseComponent... components) {
				System.out.printf("[%s to %s] %s%n", position, name, BaseComponent.toPlainText(components));
			}
		};
	}

	@Override
	public String toString() {
		return "player %s: %s %.1f %.1f %.1f, weather %s, time %s".formatted(name, location.getWorld().getName(),
				location.getX(), location.getY(), location.getZ(), playerWeather, playerTime);
	}
}
