/*
 * Bukkit event holding a Player, which may be null, and a Weather. The static HandlerList is
 * shared by every instance, as Bukkit requires.
 */
package eu.m724.realweather.weather.event;

import eu.m724.wtapi.object.Weather;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired off the main thread when weather was retrieved for a player, or for the map's point when
 * the player is null.
 */
public class AsyncWeatherUpdateEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Weather weather;

    public AsyncWeatherUpdateEvent(Player player, Weather weather) {
        // true marks the event as asynchronous, and Bukkit rejects it if it is fired from the main
        // thread.
        super(true);
        this.player = player;
        this.weather = weather;
    }

    public Player getPlayer() {
        return player;
    }

    public Weather getWeather() {
        return weather;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit finds this static method by reflection when it registers listeners for the event.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
