/*
 * Applies fetched weather to individual players on the main thread: for each index it pairs
 * players.get(i) with weathers[i], so weathers needs at least as many entries as the list.
 */
package eu.m724.realweather.weather;

import eu.m724.realweather.DebugLogger;
import eu.m724.wtapi.object.Weather;

import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.WeatherType;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class DynamicWeatherApplier extends BukkitRunnable {

    private List<Player> players;
    private Weather[] weathers;

    public DynamicWeatherApplier(List<Player> players, Weather[] weathers) {
        this.players = players;
        this.weathers = weathers;
    }

    @Override
    public void run() {
        DebugLogger.info("applying weather for %d players", 2, players.size());

        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            Weather weather = weathers[i];

            // actionbar
            if (player.hasPermission("realweather.actionbar")) {
                // Shows latitude and longitude with six decimals, the "city, country" address and
                // the provider's description; fromLegacy turns legacy colour codes in that text
                // into components.
                String text = String.format("%f %f (%s) - %s", weather.coordinates.latitude, weather.coordinates.longitude, weather.coordinates.getAddress(), weather.description);
                BaseComponent component = TextComponent.fromLegacy(text);
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, component);
                DebugLogger.info("%s has actionbar permission so they received status", 2, player.getName());
            }

            // actual weather
            if (weather.isRaining()) {
                player.setPlayerWeather(WeatherType.DOWNFALL);
            } else {
                player.setPlayerWeather(WeatherType.CLEAR);
            }
        }
    }
}
