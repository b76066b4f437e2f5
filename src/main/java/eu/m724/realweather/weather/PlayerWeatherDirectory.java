/*
 * Maps each Player to a Weather in a ConcurrentHashMap, which rejects null keys and values.
 * getWeather(null) therefore throws NullPointerException, and an entry must be removed rather than
 * set to null.
 */
package eu.m724.realweather.weather;

import eu.m724.wtapi.object.Weather;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Each player's last retrieved weather. Written by async tasks.
 */
public class PlayerWeatherDirectory {
    public Map<Player, Weather> weathers = new ConcurrentHashMap<>();

    /**
     * @return the player's last weather, or null if none was retrieved yet
     */
    public Weather getWeather(Player player) {
        return weathers.get(player);
    }
}
