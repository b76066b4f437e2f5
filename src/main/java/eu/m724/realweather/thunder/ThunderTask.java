package eu.m724.realweather.thunder;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.mapper.Mapper;
import eu.m724.wtapi.provider.thunder.ThunderProvider;
import eu.m724.wtapi.provider.thunder.impl.blitzortung.TimedStrike;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Collects strikes reported by the provider in a list. Each run turns the strikes that are due into
 * lightning.
 */
class ThunderTask extends BukkitRunnable {
    private ThunderProvider thunderProvider;
    
    private Mapper mapper = GlobalConstants.getMapper();
    
    private ArrayList<TimedStrike> strikes = new ArrayList<>();

    public ThunderTask(ThunderProvider thunderProvider) {
        this.thunderProvider = thunderProvider;
    }

    /**
     * Start listening for strikes
     */
    public void init() {
        // Each reported strike is stamped with the current time plus the provider's delay.
        thunderProvider.registerStrikeHandler(c ->
            strikes.add(new TimedStrike(
                System.currentTimeMillis() + thunderProvider.getDelay(),
                c
            ))
        );

        thunderProvider.start();
        DebugLogger.info("thunderprovider started", 3);
    }

    @Override
    public void run() {
        DebugLogger.info("thundertask running", 3);
        // Make the provider check for new lightning strikes on this tick
        thunderProvider.tick();

        // Iterate over the queued strikes that are due and strike that lightning
        while (strikes.size() > 0 && strikes.get(0).timestamp <= System.currentTimeMillis()) {
            // The list is drained from index 0, so strikes are handled in the order they arrived.
            // Strikes not yet due wait for a later run.
            TimedStrike strike = strikes.get(0); // next strike, always the oldest in the list
            strikes.remove(0);

            DebugLogger.info("strike: %f %f", 2, strike.coordinates.latitude, strike.coordinates.longitude);
            mapper.getWorlds().forEach(w -> {
                // Determine where in this world the lighning has hit
                Location location = mapper.coordinatesToLocation(w, strike.coordinates);
                DebugLogger.info("in %s that converts to: %d %d", 2, w.getName(), location.getBlockX(), location.getBlockZ());
                // Shifting by 4 turns block coordinates into chunk coordinates (16 blocks per
                // chunk). For example, x 37 gives chunk 2 and x -1 gives chunk -1. Lightning only
                // strikes in loaded chunks, so no chunk is loaded for it.
                if (w.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
                    // One block above the highest block, so the bolt lands on the surface.
                    location.setY(w.getHighestBlockYAt(location) + 1);
                    w.strikeLightning(location);
                    DebugLogger.info("spawnd lightning in %s on y level %d", 2, w.getName(), location.getBlockY());
                }
            });
        }
    }
}
