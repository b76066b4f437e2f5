/*
 * Turns wall-clock time into game ticks in two static steps, secondsOfDay and then ticksOf, which
 * AsyncPlayerTimeTask and LocalTimeCommand reuse. run applies the result for the map's point to
 * every mapped world.
 */
package eu.m724.realweather.time;

import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Sets the time of every mapped world from the map's point.
 */
public class SyncTimeUpdateTask extends BukkitRunnable {
    private TimeConfig timeConfig;

    private Mapper mapper = GlobalConstants.getMapper();

    SyncTimeUpdateTask(TimeConfig timeConfig) {
        this.timeConfig = timeConfig;
    }

    /**
     * @return seconds since midnight of the time at this longitude, sped up by scale. The real
     * time is UTC shifted by 15 degrees an hour.
     */
    public static long secondsOfDay(double longitude, double scale) {
        // The 240 seconds per degree is 3600 / 15. At 12:00 UTC with scale 1 and longitude -90,
        // 43200 - 21600 = 21600, which is 06:00. floorMod puts negative sums into the range 0 to
        // 86399.
        double seconds = System.currentTimeMillis() / 1000.0 * scale + longitude * 240;
        return Math.floorMod((long) seconds, 86400);
    }

    /**
     * A game day is 24000 ticks and tick 0 is 06:00, so an hour is 1000 ticks.
     */
    public static long ticksOf(long secondsOfDay) {
        // One tick is 3.6 seconds. Noon, 43200, gives 12000 - 6000 = 6000, and midnight gives
        // -6000, which floorMod turns into 18000.
        return Math.floorMod(secondsOfDay * 10 / 36 - 6000, 24000);
    }

    @Override
    public void run() {
        long ticks = ticksOf(secondsOfDay(mapper.getPoint().longitude, timeConfig.scale));
        mapper.getWorlds().forEach(w -> w.setTime(ticks));
    }
}
