/*
 * Reads the mapper settings from a configuration section into public fields in a single
 * fromConfiguration call. Nothing is validated, so missing keys come through as the section's
 * defaults, otherwise as an empty list or 0.0.
 */
package eu.m724.realweather.mapper;

import eu.m724.wtapi.object.Coordinates;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

/**
 * map.yml: the mapped worlds, how many blocks make a degree, and the point used where weather or
 * time is not per player.
 */
public class MapperConfig {
	public List<String> worlds;
	public double scaleLatitude;
	public double scaleLongitude;
	public Coordinates point;

	public static MapperConfig fromConfiguration(ConfigurationSection configuration) {
		MapperConfig config = new MapperConfig();
		config.worlds = configuration.getStringList("worlds");
		config.scaleLatitude = configuration.getDouble("scale.latitude");
		config.scaleLongitude = configuration.getDouble("scale.longitude");
		// Without point keys or defaults, the point is latitude 0, longitude 0.
		config.point = new Coordinates(configuration.getDouble("point.latitude"), configuration.getDouble("point.longitude"));
		return config;
	}
}
