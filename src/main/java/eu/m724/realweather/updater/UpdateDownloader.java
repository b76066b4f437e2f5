/*
 * Downloads an update file over HTTP into a temporary file and checks its SHA-256 digest against
 * an expected hex string. downloadAndVerify chains the asynchronous download with hashing and
 * comparison, so the returned future yields the file only when the digest matches and otherwise
 * completes exceptionally.
 */
package eu.m724.realweather.updater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class UpdateDownloader {
    public CompletableFuture<File> downloadAndVerify(String url, String sha256hex) {
        // Runs after the download completes; checked exceptions are wrapped in
        // CompletionException, so the returned future fails with them as its cause, and a digest
        // mismatch shows up as a SignatureException.
        return download(url).thenApply(file -> {
            try {
                byte[] hash = computeFileSha256Hash(file);
                boolean matches = compareBytesHex(hash, sha256hex);

                if (!matches) {
                    throw new SignatureException();
                }

                return file;
            } catch (IOException | SignatureException e) {
                throw new CompletionException(e);
            }
        });
    }

    /**
     * Download the requested URL into a temporary file
     * @param url URL to download
     * @return File that was downloaded
     */
    private CompletableFuture<File> download(String url) {
        var request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .header("User-Agent", "rwu/1") // FIXME get these from constants class
            .build();

        // A new client is built per call; it follows redirects except from HTTPS to HTTP and uses
        // the JVM's default proxy selector.
        var responseFuture = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .proxy(ProxySelector.getDefault())
            .build()
            .sendAsync(request, HttpResponse.BodyHandlers.ofInputStream());

        // With an input-stream body handler the response future completes once headers arrive, and
        // the body is streamed to disk in this stage.
        return responseFuture.thenApply(response -> {
            File downloadFile = null;
            try (InputStream bodyStream = response.body()) {
                // The file goes in the default temporary directory with prefix realweather and,
                // since the suffix is null, a .tmp suffix.
                downloadFile = Files.createTempFile("realweather", null).toFile();
                try (FileOutputStream fileStream = new FileOutputStream(downloadFile)) {
                    bodyStream.transferTo(fileStream);
                }
            } catch (IOException e) {
                // A partial file is not kept.
                if (downloadFile != null) downloadFile.delete();
                throw new CompletionException(e);
            }
            return downloadFile;
        });
    }

    private byte[] computeFileSha256Hash(File file) throws IOException {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is always available, so this shouldn't happen
            throw new RuntimeException(e);
        }

        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // Hashing in 16 KiB chunks keeps memory use fixed regardless of file size.
            byte[] buffer = new byte[16384];
            int len;
            while ((len = fileInputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }

        return digest.digest();
    }

    /**
     * Like {@code Arrays.equals()} but compares hex to bytes
     * @param bytes SHA256 hash byte array
     * @param hecks SHA256 hash hex string
     * @return whether the hashes match
     */
    private boolean compareBytesHex(byte[] bytes, String hecks) {
        // parseHex accepts upper or lower case digits and throws IllegalArgumentException on an
        // odd length or a non-hex character, which also fails the future in downloadAndVerify.
        return Arrays.equals(bytes, HexFormat.of().parseHex(hecks));
    }
}
