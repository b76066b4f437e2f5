// Part of the stand-in Minecraft server: a flat world whose surface block is at y 64, with the
// chunks around its players loaded.
package stubserver;

import java.util.Map;
import java.util.TreeMap;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.LightningStrike;

class StubWorld implements World {
	static final int SURFACE = 64;
	static final int VIEW_DISTANCE = 4; // [chunks]

	private final String name;
	private final StubServer server;
	private final Map<String, Object> gameRules = new TreeMap<>();
	volatile boolean storm, thundering;
	/**
	 * Time and weather change only through the setters in this stub; no tick advances the time or
	 * changes the weather, even with the cycle rules on, as a server's ticks would.
	 */
	volatile long time;

	StubWorld(String name, StubServer server) {
		this.name = name;
		this.server = server;
		gameRules.put(GameRule.DO_DAYLIGHT_CYCLE.getName(), true);
		gameRules.put(GameRule.DO_WEATHER_CYCLE.getName(), true);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Block getHighestBlockAt(Location location) {
		Location block = new Location(this, location.getBlockX(), SURFACE, location.getBlockZ());
		return () -> block;
	}

	@Override
	public int getHighestBlockYAt(Location location) {
		return SURFACE;
	}

	@Override
	public boolean isChunkLoaded(int x, int z) {
		return server.getOnlinePlayers().stream().anyMatch(player -> player.getWorld() == this
				&& Math.abs((player.getLocation().getBlockX() >> 4) - x) <= VIEW_DISTANCE
				&& Math.abs((player.getLocation().getBlockZ() >> 4) - z) <= VIEW_DISTANCE);
	}

	@Override
	public LightningStrike strikeLightning(Location location) {
		System.out.printf("[lightning] %s %d %d %d%n", name, location.getBlockX(), location.getBlockY(), location.getBlockZ());
		return new LightningStrike() {};
	}

	@Override
	public synchronized <T> boolean setGameRule(GameRule<T> rule, T newValue) {
		gameRules.put(rule.getName(), newValue);
		return true;
	}

	@Override
	public void setStorm(boolean hasStorm) {
		storm = hasStorm;
	}

	@Override
	public void setThundering(boolean thundering) {
		this.thundering = thundering;
	}

	@Override
	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public synchronized String toString() {
		return "world %s: time %d, storm %b, thundering %b, rules %s".formatted(name, time, storm, thundering, gameRules);
	}
}
