/*
 * Drives the updater through four server sessions that share the release data NetworkStandIn
 * serves, so their order matters. With nothing newer published, a manual check finds nothing.
 * publish then writes 1.0.1 with the true SHA-256 of its bytes, and the next session must announce
 * it to an op on join, refuse a non-op, then check, download and install until the plugin jar
 * holds exactly those bytes. A third session recovers once the update host resolves again, a
 * fourth fails on a wrong digest, and finally restores the latest metadata.
 */
package eu.m724.realweather;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/** Updater, against releases published in the update stand-in's data */
class UpdaterIT {
	/**
	 * The config.yml body each session starts with: update notices on, release channel.
	 */
	private static final String NOTIFY = "enabled: true\ndebug: 0\nupdater: {notify: true, channel: release}";
	/**
	 * NetworkStandIn serves the files under DATA/updates, so what publish writes here is what the
	 * plugin downloads.
	 */
	private static final Path RELEASES = StandInServer.DATA.resolve("updates/release");

	@Test
	void newerVersionIsAnnouncedDownloadedAndInstalled() throws Exception {
		try (StandInServer server = new StandInServer("config.yml", NOTIFY)) {
			server.start().expect("Done");
			server.send("rwadmin update");
			server.expect("No new updates");
		}

		byte[] release = "the next release".getBytes();
		// Read before anything is published, so the finally block can put it back.
		String latest = Files.readString(RELEASES.resolve("latest/meta-v1.json"));
		try {
			publish(release, HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(release)));
			try (StandInServer server = new StandInServer("config.yml", NOTIFY)) {
				server.start().expect("To update: /rwadmin update");
				server.send("join alice 0 0 op");
				server.expect("\\[to alice\\] An update is available!");
				server.expect("\\[to alice\\] To update: /rwadmin update");
				server.send("join bob 0 0");
				server.send("as bob rwadmin update");
				server.expect("\\[to bob\\] I'm sorry, but you do not have permission");

				server.send("rwadmin update");
				server.expect("RealWeather 1.0.1 released");
				server.send("rwadmin update download");
				server.expect("Download finished");
				server.send("rwadmin update install");
				server.expect("Update installed");
				assertArrayEquals(release, Files.readAllBytes(server.pluginJar()));
			}

			// the update server can't be reached at the start, and is back later
			Path hosts = Files.createTempFile("hosts", "");
			Files.writeString(hosts, "127.0.0.9 git.example\n");
			try (StandInServer server = new StandInServer("config.yml", NOTIFY)) {
				// The JDK reads names from that hosts file, and a zero TTL keeps lookups uncached,
				// so the copy below takes effect at once.
				server.start("-Djdk.net.hosts.file=" + hosts, "-Dsun.net.inetaddr.ttl=0").expect("Unable to contact the update server");
				server.expect("Couldn't check for updates");
				Files.copy(StandInServer.STUBS.resolve("hosts"), hosts, StandardCopyOption.REPLACE_EXISTING);
				server.send("rwadmin update");
				server.expect("RealWeather 1.0.1 released");
			}

			// 64 hex zeros don't match the digest of the published bytes, so the download must be
			// rejected.
			publish(release, "00".repeat(32));
			try (StandInServer server = new StandInServer("config.yml", NOTIFY)) {
				server.start().expect("To update: /rwadmin update");
				server.send("rwadmin update download");
				server.expect("Download failed");
			}
		} finally {
			Files.writeString(RELEASES.resolve("latest/meta-v1.json"), latest);
		}
	}

	@Test
	void unknownChannelIsAConfigError() throws Exception {
		try (StandInServer server = new StandInServer("config.yml", "enabled: true\nupdater: {notify: false, channel: nightly}")) {
			server.start();
			server.expect("There are errors in your config:");
			server.expect("Invalid channel: nightly. Valid ones are: release");
		}
	}

	/**
	 * Points latest at the same metadata as 1.0.1; its label is the version the announcement
	 * names.
	 */
	private static void publish(byte[] release, String sha256) throws Exception {
		Files.createDirectories(RELEASES.resolve("1.0.1"));
		Files.write(RELEASES.resolve("1.0.1/realweather-1.0.1.jar"), release);
		String meta = "{\"id\": 2, \"timestamp\": 1790000000000, \"label\": \"1.0.1\", \"fileUrl\": \"realweather-1.0.1.jar\", \"sha256\": \"%s\"}".formatted(sha256);
		Files.writeString(RELEASES.resolve("1.0.1/meta-v1.json"), meta);
		Files.writeString(RELEASES.resolve("latest/meta-v1.json"), meta);
	}
}
