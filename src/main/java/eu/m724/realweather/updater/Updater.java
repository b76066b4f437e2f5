/*
 * Checks a metadata server for newer plugin versions, tells permitted players on join, and
 * downloads and installs updates on request. init validates the configured channel and fetches the
 * current version's metadata, then, if notify is set, schedules this runnable asynchronously and
 * registers it as a join listener. Each run calls checkForNewVersion, which stores a newer version
 * in latestMetadata and sets a cache expiry, then builds updateMessage for onPlayerJoin.
 * installUpdate waits on the future from the latest downloadUpdate call and moves the file over
 * the plugin jar.
 */
package eu.m724.realweather.updater;

import eu.m724.realweather.DebugLogger;
import eu.m724.realweather.GlobalConstants;
import eu.m724.realweather.exception.UserError;
import eu.m724.realweather.updater.metadata.MetadataRetriever;
import eu.m724.realweather.updater.metadata.MetadataServerException;
import eu.m724.realweather.updater.metadata.VersionMetadata;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Updater extends BukkitRunnable implements Listener {
    private UpdaterConfig updaterConfig;

    private MetadataRetriever metadataRetriever;
    private UpdateDownloader updateDownloader;

    private Plugin plugin = GlobalConstants.getPlugin();

    private File jarFile;

    private CompletableFuture<File> downloadFuture;

    private VersionMetadata currentMetadata;
    private VersionMetadata latestMetadata;
    /**
     * Millisecond time until which getLatestVersion answers from latestMetadata; it starts at 0,
     * so the first call always checks.
     */
    private long checkCacheExpires;
    /**
     * Stays null until a run finds an update; onPlayerJoin sends nothing while it is null.
     */
    private BaseComponent updateMessage = null;
    private BaseComponent updateActionMessage = new ComponentBuilder("To update: ").color(ChatColor.YELLOW)
        .append("/rwadmin update").color(ChatColor.AQUA).build();

    public Updater(UpdaterConfig updaterConfig) {
        this.updaterConfig = updaterConfig;
        metadataRetriever = new MetadataRetriever(plugin, updaterConfig.channel);
    }

    public void init() {
        try {
            // TODO make this async
            DebugLogger.info("probing for channels...", 1);
            // join blocks the calling thread until the server answers; a failure surfaces as
            // CompletionException.
            List<String> channels = metadataRetriever.getChannels().join();
            if (!channels.contains(updaterConfig.channel)) {
                throw new UserError("Invalid channel: %s. Valid ones are: %s".formatted(updaterConfig.channel, String.join(", ", channels)));
            }

            currentMetadata = metadataRetriever.getCurrentVersionMetadata().join();

            DebugLogger.info("current: %d", 1, currentMetadata.id);
        } catch (CompletionException e) {
            // A failure without a status, such as a network error, counts as a server error.
            int statusCode = e.getCause() instanceof MetadataServerException exception ? exception.getStatusCode() : 500;

            // A status below 500 ends init here, so jarFile, updateDownloader and the scheduled
            // checks are never set up and the updater stays inactive.
            if (statusCode < 500) {
                DebugLogger.info("Update server returned unexpected status code: %d", 0, statusCode);
                if (plugin.getDescription().getVersion().endsWith("SNAPSHOT")) {
                    DebugLogger.info("Ignore as you're running a development snapshot.", 0);
                } else {
                    DebugLogger.info("This is probably critical. RealWeather will continue without updater.", 0);
                    DebugLogger.info("Try restarting the server. If that doesn't help, contact support.", 0); // TODO maybe put the guide here?
                }
                return;
            } else {
                // A 5xx status is treated as temporary, and setup continues. A later check requests
                // the current version again.
                DebugLogger.info("Unable to contact the update server! %d", 0, statusCode);
                DebugLogger.info("As it's a server error, it's probably temporary and not a configuration issue, so proceeding.", 0);
            }
        }

        try {
            // The jar location comes from where the plugin's class was loaded; installUpdate
            // overwrites this file.
            jarFile = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            // ignore this we know it'll never happen.
        }

        updateDownloader = new UpdateDownloader();

        if (updaterConfig.notify) {
            // Check for update every 3 hours
            runTaskTimerAsynchronously(plugin, 0L, 216000L);
            // Notify special players
            plugin.getServer().getPluginManager().registerEvents(this, plugin);
            DebugLogger.info("updater will notify", 1);
        }

        DebugLogger.info("updater loaded", 1);
    }

    public CompletableFuture<File> downloadUpdate() {
        // Null means no newer version has been found yet, so there is nothing to download.
        if (latestMetadata == null) return null;
        
        String url = metadataRetriever.getFileUrl(latestMetadata.label, latestMetadata.fileUrl);
        // The future is kept so installUpdate can wait on this same download.
        downloadFuture = updateDownloader.downloadAndVerify(url, latestMetadata.sha256);
        return downloadFuture;
    }

    public boolean installUpdate() {
        File downloadedFile = null;
        try {
            // Wait for download to finish
            downloadedFile = downloadFuture.join();
            // Replace old .jar with new file
            Files.move(downloadedFile.toPath(), jarFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (CompletionException | IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Clearing the future means each install needs a fresh downloadUpdate call; a failed
            // download or move returns false.
            downloadFuture = null;
        }
        return true;
    }

    public CompletableFuture<VersionMetadata> getLatestVersion() {
        // While the cache is valid the stored value is returned; latestMetadata only changes when
        // a newer version is found, so after a check without one it stays as before.
        if (System.currentTimeMillis() < checkCacheExpires) {
            return CompletableFuture.completedFuture(latestMetadata);
        }
        
        // Any failure of the check yields null instead of an exceptional future.
        return checkForNewVersion().handle((result, ex) -> ex != null ? null : result);
    }

    private CompletableFuture<VersionMetadata> checkForNewVersion() {
        // TODO invalidate current cache and return null
        
        CompletableFuture<VersionMetadata> latestMetadataFuture = metadataRetriever.getLatestVersionMetadata();
        // After a server error at init the current version is still unknown, so it is requested too.
        if (currentMetadata == null)
            latestMetadataFuture = metadataRetriever.getCurrentVersionMetadata()
                .thenCombine(latestMetadataFuture, (current, latest) -> { currentMetadata = current; return latest; });

        // When currentMetadata was missing, thenCombine has set it before this stage runs. The
        // lambda's latestMetadata shadows the field, which is assigned only when the fetched id is
        // higher. Example: current id 5 and latest id 7 stores 7 and caches for 3 hours
        // (10,800,000 ms); latest id 5 returns null and caches for 1 hour.
        return latestMetadataFuture.thenApply(latestMetadata -> {
            DebugLogger.info("Current version: %s (%d)", 2, currentMetadata.label, currentMetadata.id);
            DebugLogger.info("Latest version: %s (%d)", 2, latestMetadata.label, latestMetadata.id);

            if (currentMetadata.id < latestMetadata.id) {
                // new update found!!
                this.latestMetadata = latestMetadata;
                checkCacheExpires = System.currentTimeMillis() + (1000 * 60 * 60 * 3); // 3 hour cache
                return latestMetadata;
            } else {
                checkCacheExpires = System.currentTimeMillis() + (1000 * 60 * 60); // 1 hour cache
                return null;
            }
        });
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Ignore if not permitted
        if (!player.hasPermission("realweather.update.notify")) return;

        if (updateMessage != null) {
            player.spigot().sendMessage(updateMessage);
            // Only show the update action to admins
            if (player.hasPermission("realweather.admin")) {
                player.spigot().sendMessage(updateActionMessage);
            }
        }
    }

    
    /**
     * Runs on an asynchronous scheduler thread, so blocking on join does not stall the server
     * tick.
     */
    public void run() {
        DebugLogger.info("Checking for update...", 2);

        CompletableFuture<VersionMetadata> newVersionFuture = checkForNewVersion();
        try {
            newVersionFuture.join();
        } catch (CompletionException e) {
            // A failure without a status, such as a network error, counts as a server error.
            int statusCode = e.getCause() instanceof MetadataServerException exception ? exception.getStatusCode() : 500;
            // Failures are only logged; the method goes on with whatever latestMetadata holds, so
            // an update found by an earlier run is still announced.
            DebugLogger.info("Couldn't check for updates: %d", 0, statusCode);
        }

        // No update known, nothing to announce
        if (latestMetadata == null) return;

        // The message is rebuilt on each run that knows of an update, with the newer label and its
        // date next to the current label.
        updateMessage = new ComponentBuilder("An update is available!\n").color(ChatColor.YELLOW)
            .append("RealWeather ").color(ChatColor.GOLD)
            .append(latestMetadata.label).color(ChatColor.AQUA).bold(true)
            .append(" released ").color(ChatColor.GOLD)
            .append(latestMetadata.getFormattedDate()).color(ChatColor.AQUA)
            .append("\nCurrent: ").color(ChatColor.GRAY)
            .append(currentMetadata.label).color(ChatColor.DARK_AQUA)
            .build();

        // Both messages are also logged as plain text at level 0.
        DebugLogger.info(updateMessage.toPlainText(), 0);
        DebugLogger.info(updateActionMessage.toPlainText(), 0);
    }
}
