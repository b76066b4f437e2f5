/*
 * Copies the time settings from a configuration section without checks. A missing scale reads as
 * 0.0 unless defaulted, and with scale 0 secondsOfDay keeps only the longitude offset, so the
 * clock stands still.
 */
package eu.m724.realweather.time;

import org.bukkit.configuration.ConfigurationSection;

/**
 * modules/time.yml
 */
public class TimeConfig {
    public boolean enabled;
    /**
     * Time at each player's own coordinates instead of the map's point
     */
    public boolean dynamic;
    /**
     * How many times faster than real time the time passes
     */
    public double scale;

    public static TimeConfig fromConfiguration(ConfigurationSection configuration) {
        TimeConfig config = new TimeConfig();
        config.enabled = configuration.getBoolean("enabled");
        config.dynamic = configuration.getBoolean("dynamic");
        config.scale = configuration.getDouble("scale");
        return config;
    }
}
