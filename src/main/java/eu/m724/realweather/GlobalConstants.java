/*
 * Holds one static reference per shared component. The fields are package-private, so only classes
 * in eu.m724.realweather can assign them, while other packages read them through getters that
 * return null until assigned. Mapper, LocalTimeCommand and both time tasks copy getter values into
 * fields when they are constructed, so they must be created only after the fields they read are
 * set.
 */
package eu.m724.realweather;

import eu.m724.realweather.mapper.Mapper;
import eu.m724.realweather.mapper.MapperConfig;
import eu.m724.realweather.thunder.ThunderConfig;
import eu.m724.realweather.thunder.ThunderMaster;
import eu.m724.realweather.time.TimeConfig;
import eu.m724.realweather.updater.UpdaterConfig;
import eu.m724.realweather.weather.PlayerWeatherDirectory;
import eu.m724.realweather.weather.WeatherConfig;

import org.bukkit.plugin.Plugin;

/**
 * State shared by the plugin's parts, published by onEnable.
 */
public class GlobalConstants {
	static Plugin plugin;
	static PlayerWeatherDirectory playerWeatherDirectory;
	static MapperConfig mapperConfig;
	static Mapper mapper;
	static WeatherConfig weatherConfig;
	static ThunderConfig thunderConfig;
	static TimeConfig timeConfig;
	static UpdaterConfig updaterConfig;
	static ThunderMaster thunderMaster;

	public static Plugin getPlugin() {
		return plugin;
	}

	public static PlayerWeatherDirectory getPlayerWeatherDirectory() {
		return playerWeatherDirectory;
	}

	public static MapperConfig getMapperConfig() {
		return mapperConfig;
	}

	public static Mapper getMapper() {
		return mapper;
	}

	public static WeatherConfig getWeatherConfig() {
		return weatherConfig;
	}

	public static ThunderConfig getThunderConfig() {
		return thunderConfig;
	}

	public static TimeConfig getTimeConfig() {
		return timeConfig;
	}

	public static ThunderMaster getThunderMaster() {
		return thunderMaster;
	}
}
