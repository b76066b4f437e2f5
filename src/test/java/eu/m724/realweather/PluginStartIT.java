package eu.m724.realweather;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;

/** Start and debug log */
class PluginStartIT {
	@Test
	void firstRunWritesDefaultsThenNextStartEnables() throws Exception {
		// firstRun leaves out the data folder, so the plugin writes its default files and disables
		// itself.
		StandInServer server = StandInServer.firstRun();
		// One StandInServer object serves two runs in the same directory; close only stops the
		// process, and start clears the old output.
		try (server) {
			server.start();
			server.expect("Signature of this JAR: CN=RealWeather");
			server.expect("input your API keys and settings");
			server.expect("Disabling RealWeather");
			for (String file : new String[] {"config.yml", "map.yml", "modules/weather.yml", "modules/thunder.yml", "modules/time.yml"})
				assertTrue(Files.exists(server.dataFolder().resolve(file)), file);
		}
		// the admin edits the written files
		server.config("modules/weather.yml", "enabled: false");
		try (server) {
			server.start();
			assertFalse(server.until("Done").stream().anyMatch(line -> line.contains("Disabling") || line.contains("Exception")));
			server.send("geo 1 1");
			// Latitude 1 and longitude 1 give z = -1000 and x = 1000.
			server.expect("x: 1000.000000, z: -1000.000000");
		}
	}

	@Test
	void debugLevelShowsOrHidesMessages() throws Exception {
		try (StandInServer server = new StandInServer("config.yml", "enabled: true\ndebug: 1\nupdater: {notify: false, channel: release}")) {
			server.start();
			server.expect("loading mapper");
		}
		try (StandInServer server = new StandInServer("config.yml", "enabled: true\ndebug: 0\nupdater: {notify: false, channel: release}")) {
			server.start();
			// With debug 0, DebugLogger drops every message above level 0, so no loading line
			// appears before Done.
			assertFalse(server.until("Done").stream().anyMatch(line -> line.contains("loading")));
		}
	}

	@Test
	void disabledByAdmin() throws Exception {
		try (StandInServer server = new StandInServer("config.yml", "enabled: false")) {
			server.start();
			server.expect("plugin disabled by admin");
			server.expect("Disabling RealWeather");
		}
	}

	@Test
	void configErrorsAndFailingProviderDisable() throws Exception {
		// An unknown provider name is reported as a config error.
		try (StandInServer server = new StandInServer("modules/weather.yml", "enabled: true\nprovider: nosuch\napiKey: stand-in-key")) {
			server.start();
			server.expect("There are errors in your config:");
			server.expect("Disabling RealWeather");
		}
		// A known provider given the key "refused" fails when the provider is initialized instead.
		try (StandInServer server = new StandInServer("modules/weather.yml", "enabled: true\nprovider: openweathermap\napiKey: refused")) {
			server.start();
			server.expect("Couldn't initialize provider!");
			server.expect("Disabling RealWeather");
		}
	}

	@Test
	void jarSignedWithAnotherKeyIsRefused() throws Exception {
		StandInServer server = new StandInServer("config.yml", "enabled: true");
		Path keystore = Files.createTempDirectory("otherkey").resolve("other.p12");
		// Creates an EC key pair under the subject name CN=Other in a new keystore inside a
		// temporary directory.
		run("keytool", "-genkeypair", "-alias", "other", "-keyalg", "EC", "-dname", "CN=Other", "-keystore", keystore.toString(), "-storepass", "otherpass");
		// copy without the project's signature, then sign with the other key
		try (JarFile jar = new JarFile(StandInServer.JAR.toFile());
				JarOutputStream out = new JarOutputStream(Files.newOutputStream(server.pluginJar()))) {
			for (JarEntry entry : jar.stream().toList()) {
				// Skips the .SF and .EC signature files in META-INF so the copy carries no earlier
				// signature block; the manifest is copied as it is.
				if (entry.getName().matches("META-INF/[^/]+\\.(SF|EC)")) continue;
				out.putNextEntry(new JarEntry(entry.getName()));
				jar.getInputStream(entry).transferTo(out);
			}
		}
		// jarsigner re-signs the copy in place with the other key.
		run("jarsigner", "-keystore", keystore.toString(), "-storepass", "otherpass", server.pluginJar().toString(), "other");
		try (server) {
			server.start();
			server.expect("Signature of this JAR: CN=Other");
			server.expect("Key is not valid");
			server.expect("Disabling RealWeather");
		}
	}

	private static void run(String tool, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", tool).toString()));
		command.addAll(List.of(args));
		// Runs the JDK tool from the running Java home, sharing this process's console, and fails
		// unless the tool exits with 0.
		assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
	}
}
