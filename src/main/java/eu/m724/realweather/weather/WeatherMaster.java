/*
 * Starts the weather feature at plugin setup: when enabled it builds and initialises the
 * configured provider, which may throw before anything is scheduled, starts the first asynchronous
 * retrieval and registers that same instance as the join listener.
 */
package eu.m724.realweather.weather;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;
import eu.m724.wtapi.provider.Providers;
import eu.m724.wtapi.provider.exception.NoSuchProviderException;
import eu.m724.wtapi.provider.exception.ProviderException;
import eu.m724.wtapi.provider.weather.WeatherProvider;

import org.bukkit.GameRule;
import org.bukkit.plugin.Plugin;

public class WeatherMaster {
    private WeatherConfig config;
    private WeatherProvider provider;

    private Mapper mapper = GlobalConstants.getMapper();
    private Plugin plugin = GlobalConstants.getPlugin();

    public WeatherMaster(WeatherConfig config) {
        this.config = config;
    }

    public void init() throws ProviderException, NoSuchProviderException {
        if (!config.enabled) return;

        // load provider
        provider = Providers.getWeatherProvider(config.provider, config.apiKey);
        provider.init();

        // create async retrieving instance
        AsyncWeatherRetriever retriever = new AsyncWeatherRetriever(provider);
        retriever.runTaskAsynchronously(plugin);
        plugin.getServer().getPluginManager().registerEvents(retriever, plugin);

        // Vanilla weather cycling is switched off on each mapped world while it is loaded, so it
        // can't override the fetched weather, and switched back on when the world unloads.
        mapper.registerWorldLoadConsumer(world -> world.setGameRule(GameRule.DO_WEATHER_CYCLE, false));
        mapper.registerWorldUnloadConsumer(world -> world.setGameRule(GameRule.DO_WEATHER_CYCLE, true));

        DebugLogger.info("weather loaded", 1);
    }
}
