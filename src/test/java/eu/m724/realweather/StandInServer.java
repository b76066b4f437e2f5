package eu.m724.realweather;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Runs the packaged plugin in the stand-in server from stubs/, with the network stand-in beside
 * it, and reads what the server prints.
 */
class StandInServer implements AutoCloseable {
	static final Path STUBS = Path.of("stubs").toAbsolutePath();
	static final Path KEYS = STUBS.resolve("target/keys");
	static final Path JAR = Path.of("target/realweather.jar").toAbsolutePath();
	/** The network stand-in's data, a copy of stubs/data that tests may add releases to */
	static final Path DATA;
	/**
	 * Assigned only inside the synchronized startNetwork and shared by every StandInServer.
	 */
	private static Process network;
	private static PrintWriter networkInput;

	static {
		try {
			DATA = Files.createTempDirectory("standin-data");
			// Files.walk visits each directory before its contents, so target directories exist
			// before files are copied into them; copying a directory creates an empty one.
			try (var files = Files.walk(STUBS.resolve("data"))) {
				for (Path file : files.toList())
					Files.copy(file, DATA.resolve(STUBS.resolve("data").relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			// A failure here fails class initialization, so every test that uses this class
			// errors.
			throw new RuntimeException(e);
		}
	}

	private final Path dir;
	private Process process;
	private PrintWriter input;
	/**
	 * Filled by the reader thread and drained by until, poll and expect; LinkedBlockingQueue lets
	 * poll wait with a timeout across the two threads.
	 */
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

	/**
	 * @param files pairs of a path in the plugin's data folder and its content. Files not named
	 * are the bundled defaults with every module off.
	 */
	StandInServer(String... files) throws IOException {
		// An odd number of strings throws ArrayIndexOutOfBoundsException when the last path has no
		// content.
		this(true, files);
	}

	/** With no data folder, for the plugin's first run */
	static StandInServer firstRun() throws IOException {
		return new StandInServer(false);
	}

	private StandInServer(boolean writeConfig, String... files) throws IOException {
		dir = Files.createTempDirectory("server");
		Files.createDirectories(dir.resolve("plugins"));
		Files.copy(JAR, dir.resolve("plugins/realweather.jar"));
		// firstRun stops here, leaving no plugin data folder.
		if (!writeConfig) return;
		Files.createDirectories(dataFolder().resolve("modules"));
		config("config.yml", "enabled: true\ndebug: 0\nupdater: {notify: false, channel: release}");
		config("map.yml", Files.readString(Path.of("src/main/resources/map.yml")));
		for (String module : new String[] {"weather", "thunder", "time"})
			config("modules/" + module + ".yml", "enabled: false");
		// The caller's files are written after the defaults, so they replace them.
		for (int i = 0; i < files.length; i += 2)
			config(files[i], files[i + 1]);
	}

	void config(String path, String content) throws IOException {
		Files.writeString(dataFolder().resolve(path), content);
	}

	Path dataFolder() {
		return dir.resolve("plugins/RealWeather");
	}

	Path pluginJar() {
		return dir.resolve("plugins/realweather.jar");
	}

	/** Starts the server, with the network stand-in if it is not running, and waits until it is up. */
	StandInServer start(String... jvmOptions) throws IOException {
		startNetwork();
		// Drops any output left from an earlier run of this object, so waits start fresh.
		lines.clear();
		List<String> command = new ArrayList<>(List.of(java(), "-Djdk.net.hosts.file=" + STUBS.resolve("hosts"),
				"-Djavax.net.ssl.trustStore=" + KEYS.resolve("truststore.p12"), "-Djavax.net.ssl.trustStorePassword=changeit"));
		command.addAll(List.of(jvmOptions));
		command.addAll(List.of("-cp", STUBS.resolve("target/server.jar").toString(), "stubserver.StubServer"));
		// Error output is merged into standard output, and the working directory makes plugins/
		// resolve inside dir.
		process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		// Auto-flush sends each line to the server at once.
		input = new PrintWriter(process.getOutputStream(), true);
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = out.readLine()) != null;) {
					System.out.println("  | " + line);
					lines.add(line);
				}
			} catch (IOException e) {
				// the server ended
			}
		});
		// Daemon, so a reader left on a dead stream never keeps the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		return this;
	}

	void send(String line) {
		input.println(line);
	}

	/** @return the lines printed until one that matches, that one last */
	List<String> until(String regex) throws InterruptedException {
		Pattern pattern = Pattern.compile(regex);
		List<String> seen = new ArrayList<>();
		// The wait is capped at 20 seconds; polling in 100 ms steps lets the deadline be checked
		// while no output arrives.
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			String line = lines.poll(100, TimeUnit.MILLISECONDS);
			if (line == null) continue;
			seen.add(line);
			if (pattern.matcher(line).find()) return seen;
		}
		// fail throws, so the null return is never reached.
		fail("No line matched " + regex);
		return null;
	}

	/** Repeats the action every half second until a line matches, and returns that line */
	String poll(Runnable action, String regex) throws InterruptedException {
		Pattern pattern = Pattern.compile(regex);
		// 40 rounds of 500 ms give 20 seconds. Unmatched lines are discarded here, unlike in
		// until, which returns them.
		for (int i = 0; i < 40; i++) {
			action.run();
			for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
				String line = lines.poll(50, TimeUnit.MILLISECONDS);
				if (line != null && pattern.matcher(line).find()) return line;
			}
		}
		fail("No line matched " + regex);
		return null;
	}

	String expect(String regex) throws InterruptedException {
		List<String> seen = until(regex);
		return seen.get(seen.size() - 1);
	}

	@Override
	public void close() throws InterruptedException {
		send("stop");
		// Waits up to 10 seconds for a clean stop and then kills the process; the object can be
		// started again afterwards.
		if (!process.waitFor(10, TimeUnit.SECONDS)) process.destroyForcibly();
	}

	static synchronized void startNetwork() throws IOException {
		if (network != null && network.isAlive()) return;
		network = new ProcessBuilder(java(), "-cp", STUBS.resolve("target/server.jar").toString(), "stubserver.NetworkStandIn",
				DATA.toString(), KEYS.toString()).redirectErrorStream(true).start();
		networkInput = new PrintWriter(network.getOutputStream(), true);
		BufferedReader out = new BufferedReader(new InputStreamReader(network.getInputStream()));
		for (String line; !"ready".equals(line = out.readLine());) {
			if (line == null) throw new IOException("The network stand-in did not start");
			System.out.println("  network | " + line);
		}
		Thread drain = new Thread(() -> out.lines().forEach(line -> System.out.println("  network | " + line)));
		drain.setDaemon(true);
		drain.start();
	}

	static synchronized void stopNetwork() throws InterruptedException {
		networkInput.close();
		network.waitFor(10, TimeUnit.SECONDS);
	}

	static void strike(double latitude, double longitude) {
		// Writes the pair as one line in Double's string form, for example "51.5 0.03125".
		networkInput.println(latitude + " " + longitude);
	}

	static String java() {
		return Path.of(System.getProperty("java.home"), "bin", "java").toString();
	}
}
