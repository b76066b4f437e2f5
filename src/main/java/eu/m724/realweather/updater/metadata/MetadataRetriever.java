package eu.m724.realweather.updater.metadata;

import com.google.gson.Gson;

import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.bukkit.plugin.Plugin;

/**
 * Gets supported realweather-metadata versions
 * 
 */
public class MetadataRetriever {
    /**
     * Version comes from the plugin description and is used as a path segment, so it has to match
     * the folder names on the metadata server.
     */
    private String version;
    private String channel;

    /**
     * Holds the future itself, so the current version is requested once per instance, and again
     * only after that request failed.
     */
    private CompletableFuture<VersionMetadata> currentMetadataCached = null;

    /**
     * Create the retriever instance.
     * @param plugin Plugin instance (will get current version from it)
     * @param channel Channel of updates (eg. release)
     */
    public MetadataRetriever(Plugin plugin, String channel) {
        this.version = plugin.getDescription().getVersion();
        this.channel = channel;
    }
    
    public String getFileUrl(String version, String file) {
        return "https://git.example/exampleuser/realweather-metadata/raw/branch/master/data/%s/%s/%s".formatted(this.channel, version, file);
    }

    /**
     * Gets the metadata object of specified version
     * 
     * @param version version like v1.0.0-beta
     * @return CompletableFuture of VersionMetadata
     */
    private CompletableFuture<VersionMetadata> getMetadataOf(String version) {
        String url = getFileUrl(version, "meta-v1.json");

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("User-Agent", "rwu/1")
                .build();

        // A new client per request; NORMAL follows redirects except from https to http.
        CompletableFuture<HttpResponse<String>> responseFuture = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL)
                .proxy(ProxySelector.getDefault())
                .build()
                .sendAsync(request, HttpResponse.BodyHandlers.ofString());

        return responseFuture.thenApply(response -> {
            if (response.statusCode() != 200) {
                // Throwing CompletionException directly keeps thenApply from wrapping it again, so
                // join() reports MetadataServerException as the cause. An unknown version shows up
                // here as a non-200 status.
                throw new CompletionException(new MetadataServerException(response.statusCode()));
            } else {
                // Fields missing from the JSON keep their Java defaults.
                return new Gson().fromJson(response.body(), VersionMetadata.class);
            }
        });
    }

    /**
     * The channel list is plain text with one channel per line, fetched from outside any channel
     * folder.
     */
    public CompletableFuture<List<String>> getChannels() {
        String url = "https://git.example/exampleuser/realweather-metadata/raw/branch/master/data/channels.txt";

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("User-Agent", "rwu/1")
                .build();

        CompletableFuture<HttpResponse<String>> responseFuture = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL)
                .proxy(ProxySelector.getDefault())
                .build()
                .sendAsync(request, HttpResponse.BodyHandlers.ofString());

        return responseFuture.thenApply(response -> {
            if (response.statusCode() != 200) {
                throw new CompletionException(new MetadataServerException(response.statusCode()));
            } else {
                // lines() drops the line terminators and does not yield a trailing empty line.
                return response.body().lines().toList();
            }
        });
    }

    /**
     * Get the metadata object of latest version
     * 
     * @return CompletableFuture of VersionMetadata
     */
    public CompletableFuture<VersionMetadata> getLatestVersionMetadata() {
        // "latest" is requested like any other version folder name.
        return getVersionMetadata("latest");
    }

    /**
     * Get the metadata object of current version
     * 
     * @return CompletableFuture of VersionMetadata
     */
    public CompletableFuture<VersionMetadata> getCurrentVersionMetadata() {
        if (this.currentMetadataCached == null || this.currentMetadataCached.isCompletedExceptionally()) this.currentMetadataCached = getVersionMetadata(this.version);
        return this.currentMetadataCached;
    }

    /**
     * Get the VersionMetadata of the specified version. Please note that specified version is not checked
     * if it exists, if it doesn't the future completes exceptionally with a MetadataServerException.
     * 
     * @param version Version
     */
    public CompletableFuture<VersionMetadata> getVersionMetadata(String version) {
        return getMetadataOf(version);
    }
    
}
