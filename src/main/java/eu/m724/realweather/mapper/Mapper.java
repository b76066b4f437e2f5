/*
 * Keeps the list of loaded worlds whose names appear in the mapper config, kept current by world
 * load and unload events once registerEvents is called, and runs the registered consumers as
 * worlds enter or leave that list. locationToCoordinates and coordinatesToLocation are inverse
 * linear scalings by the configured blocks per degree.
 */
package eu.m724.realweather.mapper;

import eu.m724.realweather.GlobalConstants;
import eu.m724.wtapi.object.Coordinates;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.Plugin;

/**
 * Maps coordinates onto the mapped worlds: x grows with longitude, z grows southward.
 */
public class Mapper implements Listener {
	private MapperConfig config = GlobalConstants.getMapperConfig();
	/**
	 * CopyOnWriteArrayList lets callers of getWorlds iterate the returned list while worlds load
	 * or unload without a ConcurrentModificationException.
	 */
	private List<World> worlds = new CopyOnWriteArrayList<>();
	private List<Consumer<World>> worldLoadConsumers = new ArrayList<>();
	private List<Consumer<World>> worldUnloadConsumers = new ArrayList<>();

	/**
	 * Field initializers run first, so config has already been read from GlobalConstants here.
	 * Worlds loaded before construction are taken from Bukkit, and later ones arrive through
	 * onWorldLoad.
	 */
	public Mapper() {
		Bukkit.getWorlds().stream()
			.filter(w -> config.worlds.contains(w.getName()))
			.forEach(worlds::add);
	}

	public void registerEvents(Plugin plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	/**
	 * Runs for each mapped world already loaded, and for each that loads later.
	 */
	public void registerWorldLoadConsumer(Consumer<World> consumer) {
		worldLoadConsumers.add(consumer);
		// Running the consumer on worlds already mapped means a caller gets the same calls whether
		// its worlds loaded before or after registration.
		worlds.forEach(consumer);
	}

	public void registerWorldUnloadConsumer(Consumer<World> consumer) {
		worldUnloadConsumers.add(consumer);
	}

	public Coordinates locationToCoordinates(Location location) {
		// With 1000 blocks a degree, x 2350 and z -48850 give latitude 48.85 and longitude 2.35. A
		// scale of 0 yields infinite or NaN values, because double division does not throw.
		return new Coordinates(-location.getZ() / config.scaleLatitude, location.getX() / config.scaleLongitude);
	}

	public Location coordinatesToLocation(World world, Coordinates coordinates) {
		// The returned location always has y 0.
		return new Location(world, coordinates.longitude * config.scaleLongitude, 0, -coordinates.latitude * config.scaleLatitude);
	}

	/**
	 * @return the mapped worlds that are loaded
	 */
	public List<World> getWorlds() {
		return worlds;
	}

	public Coordinates getPoint() {
		return config.point;
	}

	@EventHandler
	public void onWorldLoad(WorldLoadEvent event) {
		World world = event.getWorld();
		if (!config.worlds.contains(world.getName())) return;
		worlds.add(world);
		worldLoadConsumers.forEach(c -> c.accept(world));
	}

	@EventHandler
	public void onWorldUnload(WorldUnloadEvent event) {
		World world = event.getWorld();
		// remove returns false for a world that was never mapped, so unload consumers only see
		// worlds that were in the list.
		if (!worlds.remove(world)) return;
		worldUnloadConsumers.forEach(c -> c.accept(world));
	}
}
