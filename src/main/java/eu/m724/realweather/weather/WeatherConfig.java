/*
 * Copies the weather settings from a configuration section without checks. Missing keys read as
 * false or null unless defaulted, so a missing provider or apiKey arrives as null.
 */
package eu.m724.realweather.weather;

import org.bukkit.configuration.ConfigurationSection;

/**
 * modules/weather.yml
 */
public class WeatherConfig {
    public boolean enabled;
    public String provider;
    public String apiKey;
    /**
     * Weather at each player's own coordinates instead of the map's point
     */
    public boolean dynamic;

    public static WeatherConfig fromConfiguration(ConfigurationSection configuration) {
        WeatherConfig config = new WeatherConfig();
        config.enabled = configuration.getBoolean("enabled");
        config.provider = configuration.getString("provider");
        config.apiKey = configuration.getString("apiKey");
        config.dynamic = configuration.getBoolean("dynamic");
        return config;
    }
}
