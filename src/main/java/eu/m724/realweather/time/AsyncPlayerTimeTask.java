/*
 * On each run, keeps the online players that have the dynamic permission and stand in a mapped
 * world, maps each one's x to a longitude and sets a per-player clock using SyncTimeUpdateTask's
 * formulas. timeConfig is passed in, while mapper and plugin are read from GlobalConstants at
 * construction.
 */
package eu.m724.realweather.time;

import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Gives each eligible player the time of his own coordinates.
 */
public class AsyncPlayerTimeTask extends BukkitRunnable {
    private TimeConfig timeConfig;

    private Mapper mapper = GlobalConstants.getMapper();
    private Plugin plugin = GlobalConstants.getPlugin();

    AsyncPlayerTimeTask(TimeConfig timeConfig) {
        this.timeConfig = timeConfig;
    }

    @Override
    public void run() {
        // eligible as for dynamic weather: has permission, has world in worlds
        plugin.getServer().getOnlinePlayers().stream()
            .filter(player -> player.hasPermission("realweather.dynamic"))
            .filter(player -> mapper.getWorlds().contains(player.getWorld()))
            .forEach(player -> {
                double longitude = mapper.locationToCoordinates(player.getLocation()).longitude;
                // false makes the player time absolute rather than an offset from the world's
                // time, so it does not follow SyncTimeUpdateTask's world clock.
                player.setPlayerTime(SyncTimeUpdateTask.ticksOf(SyncTimeUpdateTask.secondsOfDay(longitude, timeConfig.scale)), false);
            });
    }
}
