/*
 * When enabled, drives in-game time from the configured scale: init schedules a world time update
 * task, and also a per-player asynchronous task when dynamic is set, both at the same tick period.
 * It turns the daylight cycle off in each world the mapper reports as loaded and back on when it
 * unloads.
 */
package eu.m724.realweather.time;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;

import org.bukkit.GameRule;
import org.bukkit.plugin.Plugin;

public class TimeMaster {
    private TimeConfig timeConfig;
    
    private Mapper mapper = GlobalConstants.getMapper();
    
    private Plugin plugin = GlobalConstants.getPlugin();

    public TimeMaster(TimeConfig timeConfig) {
        this.timeConfig = timeConfig;
    }

    public void init() {
        if (!timeConfig.enabled) return;

        // Server ticks between updates of the in-game time
        long period = (long) (72.0 / timeConfig.scale);

        // Warn if the period can't be expressed exactly in whole ticks
        if (timeConfig.scale * period != 72) {
            // Example: scale 72 gives period 1 and passes; scale 60 gives (long) 1.2 = 1, and 60 *
            // 1 = 60, so the warning is logged.
            DebugLogger.info("Warning: RealTime scale is not optimal. Time will be out of sync.", 0);
        }

        // Permless time management
        new SyncTimeUpdateTask(timeConfig).runTaskTimer(plugin, 0, period);

        // Per-user time management
        if (timeConfig.dynamic) {
            new AsyncPlayerTimeTask(timeConfig)
                .runTaskTimerAsynchronously(plugin, 0, period);
        }

        mapper.registerWorldLoadConsumer(w -> {
            w.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
        });
        mapper.registerWorldUnloadConsumer(w -> {
            w.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, true);
        });

        DebugLogger.info("time loaded, update every %d ticks", 1, period);
    }
}
