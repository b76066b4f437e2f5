/*
 * Starts lightning from a thunder provider when enabled: init looks the provider up by the
 * configured name and initialises it, then hands it to a ThunderTask scheduled every
 * config.refresh ticks; getLatency reads the provider's latency.
 */
package eu.m724.realweather.thunder;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.wtapi.provider.Providers;
import eu.m724.wtapi.provider.exception.NoSuchProviderException;
import eu.m724.wtapi.provider.exception.ProviderException;
import eu.m724.wtapi.provider.thunder.ThunderProvider;

import org.bukkit.plugin.Plugin;

public class ThunderMaster {
    private ThunderConfig config;
    private ThunderProvider provider;
    private ThunderTask thunderTask;
    private Plugin plugin = GlobalConstants.getPlugin();

    public ThunderMaster(ThunderConfig config) {
        this.config = config;
    }

    public void init() throws ProviderException, NoSuchProviderException {
        // When disabled, nothing is created or scheduled and provider stays null.
        if (!config.enabled) return;

        provider = Providers.getThunderProvider(config.provider, null);
        provider.init();

        // Start processing strikes
        thunderTask = new ThunderTask(provider);
        // The task registers its strike handler and starts the provider before its first run.
        thunderTask.init();
        thunderTask.runTaskTimer(plugin, 0L, config.refresh);

        DebugLogger.info("thunder loaded", 1);
    }

    public long getLatency() {
        return provider.getLatency();
    }
}
