/*
 * Copies the updater settings from a configuration section without checks; a missing notify reads
 * as false and a missing channel as null, unless the section supplies defaults.
 */
package eu.m724.realweather.updater;

import org.bukkit.configuration.ConfigurationSection;

/**
 * The updater section of config.yml
 */
public class UpdaterConfig {
    /**
     * Check for updates every 3 hours and tell permitted players on join
     */
    public boolean notify;
    public String channel;

    public static UpdaterConfig fromConfiguration(ConfigurationSection configuration) {
        UpdaterConfig config = new UpdaterConfig();
        config.notify = configuration.getBoolean("notify");
        config.channel = configuration.getString("channel");
        return config;
    }
}
