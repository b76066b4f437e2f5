/*
 * Fetches real weather on a background thread and hands it to the game. In dynamic mode each run
 * requests weather in bulk for every eligible player, otherwise one weather for the mapper's
 * point; results are stored, announced with AsyncWeatherUpdateEvent and applied by a main-thread
 * task. Each run then schedules a fresh instance with a quota-based or retry delay, and the class
 * also answers player joins.
 */
package eu.m724.realweather.weather;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;
import eu.m724.realweather.weather.event.AsyncWeatherUpdateEvent;
import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.object.Weather;
import eu.m724.wtapi.provider.weather.WeatherProvider;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class AsyncWeatherRetriever extends BukkitRunnable implements Listener {
    private WeatherProvider weatherProvider;

    /**
     * Read from GlobalConstants each time an instance is built, so GlobalConstants must be
     * initialised before the first one is created.
     */
    private boolean dynamic = GlobalConstants.getWeatherConfig().dynamic;
    private Mapper mapper = GlobalConstants.getMapper();
    private Plugin plugin = GlobalConstants.getPlugin();
    private Server server = plugin.getServer();
    private PlayerWeatherDirectory playerWeatherDirectory = GlobalConstants.getPlayerWeatherDirectory();

    public AsyncWeatherRetriever(WeatherProvider weatherProvider) {
        this.weatherProvider = weatherProvider;
    }

    @Override
    public void run() {
        DebugLogger.info("Weather retrieval", 3);

        long delay = 20 * 60 * 5; // [ticks], 5 minutes

        if (dynamic) {
            // list of players eligible for dynamic weather
            // dynamic, has permission, has world in worlds
            List<Player> players = server.getOnlinePlayers().stream()
                .filter(this::isEligible)
                .collect(Collectors.toUnmodifiableList());

            // map each player to its location
            Coordinates[] coordinates = players.stream()
                .map(player -> mapper.locationToCoordinates(player.getLocation()))
                .toArray(Coordinates[]::new);

            CompletableFuture<Weather[]> weathersFuture = weatherProvider.getWeatherBulk(coordinates);

            // spread the provider's hourly quota over all eligible players
            float hourly = (float) weatherProvider.getQuotaHourly() / (weatherProvider.getBulkLimit() * players.size());
            // Example: hourly quota 1000, bulk limit 10 and 20 players give hourly = 1000 / 200 =
            // 5, so 72000 / 5 = 14400 ticks (12 minutes). With no eligible players and a positive
            // quota the divisor is zero, hourly becomes infinite and this value becomes 0, leaving
            // the 6000-tick floor below.
            int minTickDelay = (int)(72000f / hourly); // 72000 ticks represent an hour
            
            delay = Math.max(6000, minTickDelay); // a constant: 6000 represents 5 minutes

            try {
                // join blocks this background thread until the bulk request finishes; a failed
                // request surfaces as the CompletionException caught below.
                Weather[] weathers = weathersFuture.join();
                // The coordinates were built from the same players list in the same order, so
                // weathers[i] is taken as belonging to players.get(i).
                for (int i = 0; i < weathers.length; i++) {
                    Player player = players.get(i);
                    Weather weather = weathers[i];
                    
                    playerWeatherDirectory.weathers.put(player, weather);

                    AsyncWeatherUpdateEvent event = new AsyncWeatherUpdateEvent(player, weather);
                    server.getPluginManager().callEvent(event);
                }

                // Player weather changes go through runTask so they run on the server's main
                // thread.
                new DynamicWeatherApplier(players, weathers).runTask(plugin);
            } catch (CompletionException e) {
                DebugLogger.info("failed to retrieve weather data", 1);
                if (DebugLogger.getDebugLevel() > 0) e.printStackTrace();
                // After a failure the next attempt comes after 200 ticks (10 seconds) instead of
                // the quota-based delay.
                delay = 20 * 10; // STAND BY
            }
        } else {
            Coordinates point = mapper.getPoint();

            CompletableFuture<Weather> weatherFuture = weatherProvider.getWeather(point);

            try {
                Weather weather = weatherFuture.join();

                // A null player is passed because this weather applies to every mapped world
                // rather than to one player.
                AsyncWeatherUpdateEvent event = new AsyncWeatherUpdateEvent(null, weather);
                server.getPluginManager().callEvent(event);

                new BukkitRunnable() {
                    @Override
                    public void run() {
                        mapper.getWorlds().forEach(world -> {
                            world.setStorm(weather.isRaining());
                            world.setThundering(weather.isThundering());
                        });
                    }
                }.runTask(plugin);
            } catch (CompletionException e) {
                DebugLogger.info("failed to retrieve weather data", 1);
                if (DebugLogger.getDebugLevel() > 0) e.printStackTrace();
                delay = 20 * 10; // STAND BY
            }
        }

        // schedule new instance
        DebugLogger.info("Scheduling restart with delay %d", 3, delay);
        // A new instance per round lets the delay differ each time; this instance itself is not
        // repeated.
        new AsyncWeatherRetriever(weatherProvider).runTaskLaterAsynchronously(plugin, delay);
    }

    /**
     * Eligible for dynamic weather: has permission, has world in worlds
     */
    private boolean isEligible(Player player) {
        return player.hasPermission("realweather.dynamic") && mapper.getWorlds().contains(player.getWorld());
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // get player and their coordinates
        
        Player player = event.getPlayer();
        // the same players as in the periodic retrieval
        if (!isEligible(player)) return;
        // Looks up weather for the joining player right away instead of waiting for the next
        // round; it only records and announces it, without setting player weather here.
        Coordinates coordinates = mapper.locationToCoordinates(player.getLocation());
        CompletableFuture<Weather> weatherFuture = weatherProvider.getWeather(coordinates);

        DebugLogger.info("A player joined so I requested weather", 3);

        // thenAccept runs on whichever thread completes the future, so this event may be called
        // off the main thread.
        weatherFuture.thenAccept(weather -> {
            // update their probable weather
            playerWeatherDirectory.weathers.put(player, weather);

            // call event
            AsyncWeatherUpdateEvent weatherEvent = new AsyncWeatherUpdateEvent(player, weather);
            server.getPluginManager().callEvent(weatherEvent);
        });
    }
}
