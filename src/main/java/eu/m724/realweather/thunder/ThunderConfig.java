/*
 * Copies the thunder settings out of a configuration section. Absent keys read as false, null or 0
 * unless the section has defaults, so a refresh of 0 can come from a missing key.
 */
package eu.m724.realweather.thunder;

import org.bukkit.configuration.ConfigurationSection;

/**
 * modules/thunder.yml
 */
public class ThunderConfig {
    public boolean enabled;
    public String provider;
    /**
     * Ticks between checks for new strikes
     */
    public int refresh;

    public static ThunderConfig fromConfiguration(ConfigurationSection configuration) {
        ThunderConfig config = new ThunderConfig();
        config.enabled = configuration.getBoolean("enabled");
        config.provider = configuration.getString("provider");
        config.refresh = configuration.getInt("refresh");
        return config;
    }
}
