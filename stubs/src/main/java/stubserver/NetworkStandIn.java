// Stand-in for the three outside servers the plugin calls, on this machine (names mapped by
// stubs/hosts, certificate made with keytool when missing):
// - the weather API (https, 127.0.0.2): /data/2.5/weather answers the weather of the place in
//   DATA/places.csv nearest to lat and lon, for a key listed in DATA/apikeys.txt;
// - the update server (https, 127.0.0.2): serves the files under DATA/updates;
// - the lightning feed (wss, 127.0.0.3): after a client's {"a":111}, sends it each strike typed on
//   standard input as "LAT LON", as LZW-encoded JSON.
// Usage: NetworkStandIn DATA_DIR KEY_DIR (KEY_DIR gets keystore.p12 and the clients' truststore.p12);
// it stops when its standard input ends.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class NetworkStandIn {
	private static final String PASSWORD = "changeit";
	private static final String UPDATES_PATH = "/exampleuser/realweather-metadata/raw/branch/master/data/";

	private final Path data;

	NetworkStandIn(Path data) {
		this.data = data;
	}

	public static void main(String[] args) throws Exception {
		NetworkStandIn standIn = new NetworkStandIn(Path.of(args[0]));
		SSLContext ssl = sslContext(new File(args[1]));

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/data/2.5/weather", standIn::weather);
		https.createContext(UPDATES_PATH, standIn::updateFile);
		https.start();

		Set<WebSocket> subscribers = ConcurrentHashMap.newKeySet();
		WebSocketServer feed = new WebSocketServer(new InetSocketAddress("127.0.0.3", 443)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				subscribers.remove(conn);
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
				if (message.replace(" ", "").equals("{\"a\":111}")) subscribers.add(conn);
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
				ex.printStackTrace();
			}

			@Override
			public void onStart() {
				System.out.println("ready");
			}
		};
		feed.setReuseAddr(true);
		feed.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
		feed.start();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split(" +");
			if (words.length != 2) continue;
			// A strike carries only time, lat and lon here, where the real feed's messages carry
			// more fields.
			String json = "{\"time\":%d,\"lat\":%s,\"lon\":%s}".formatted(System.currentTimeMillis() * 1000000,
					Double.parseDouble(words[0]), Double.parseDouble(words[1]));
			subscribers.forEach(conn -> conn.send(encode(json)));
			System.out.println("strike sent to " + subscribers.size() + " clients");
		}
		System.exit(0);
	}

	/** Makes the certificate for the stand-in's names with keytool when missing. */
	private static SSLContext sslContext(File keyDir) throws Exception {
		File keystore = new File(keyDir, "keystore.p12");
		if (!keystore.exists()) {
			keyDir.mkdirs();
			String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
			String names = "dns:localhost,dns:api.openweathermap.org,dns:git.example,dns:ws1.blitzortung.org,dns:ws7.blitzortung.org,dns:ws8.blitzortung.org";
			File cert = new File(keyDir, "standin.cer");
			run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=standin", "-ext", "SAN=" + names,
					"-validity", "3650", "-keystore", keystore.getPath(), "-storepass", PASSWORD);
			run(keytool, "-exportcert", "-alias", "standin", "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
			run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(),
					"-keystore", new File(keyDir, "truststore.p12").getPath(), "-storepass", PASSWORD);
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream stream = new FileInputStream(keystore)) {
			store.load(stream, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		return ssl;
	}

	private static void run(String... command) throws Exception {
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0)
			throw new IOException("failed: " + String.join(" ", command));
	}

	/** LZW: codes below 256 are characters, higher ones the entries added while encoding. */
	static String encode(String input) {
		Map<String, Integer> dictionary = new HashMap<>();
		StringBuilder output = new StringBuilder();
		int nextCode = 256;
		String current = "";
		for (char c : input.toCharArray()) {
			String next = current + c;
			if (next.length() == 1 || dictionary.containsKey(next)) {
				current = next;
				continue;
			}
			output.append(code(current, dictionary));
			dictionary.put(next, nextCode++);
			current = String.valueOf(c);
		}
		if (!current.isEmpty()) output.append(code(current, dictionary));
		return output.toString();
	}

	private static char code(String entry, Map<String, Integer> dictionary) {
		return entry.length() == 1 ? entry.charAt(0) : (char) (int) dictionary.get(entry);
	}

	private void weather(HttpExchange exchange) throws IOException {
		Map<String, String> query = exchange.getRequestURI().getRawQuery() == null ? Map.of()
				: Arrays.stream(exchange.getRequestURI().getRawQuery().split("&")).map(pair -> pair.split("=", 2))
						.collect(Collectors.toMap(pair -> pair[0], pair -> URLDecoder.decode(pair.length > 1 ? pair[1] : "", StandardCharsets.UTF_8), (a, b) -> b));
		if (!query.containsKey("lat") || !query.containsKey("lon")) {
			respond(exchange, 400, "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}");
			return;
		}
		if (!Files.readAllLines(data.resolve("apikeys.txt")).contains(query.get("appid"))) {
			respond(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
			return;
		}
		// Parameters such as units and lang are ignored and the table's numbers returned as they
		// stand, where the real API converts them.
		double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));

		// columns: city,country,lat,lon,condition id,description,temp,feels_like,humidity,wind speed,wind gust,clouds
		String[] place = null;
		double nearest = Double.MAX_VALUE;
		for (String line : Files.readAllLines(data.resolve("places.csv"))) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] columns = line.split(",", -1);
			double dLat = Double.parseDouble(columns[2]) - lat;
			double dLon = Math.abs(Double.parseDouble(columns[3]) - lon);
			dLon = Math.min(dLon, 360 - dLon) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLon * dLon < nearest) {
				nearest = dLat * dLat + dLon * dLon;
				place = columns;
			}
		}

		// The body has only these fields; the real current-weather answer also carries others such
		// as dt, timezone and cod.
		JsonObject json = new JsonObject();
		JsonObject condition = new JsonObject();
		condition.addProperty("id", Integer.parseInt(place[4]));
		condition.addProperty("description", place[5]);
		JsonArray conditions = new JsonArray();
		conditions.add(condition);
		json.add("weather", conditions);
		json.addProperty("name", place[0]);
		JsonObject coord = new JsonObject();
		coord.addProperty("lat", lat);
		coord.addProperty("lon", lon);
		json.add("coord", coord);
		JsonObject main = new JsonObject();
		main.addProperty("temp", Double.parseDouble(place[6]));
		main.addProperty("feels_like", Double.parseDouble(place[7]));
		main.addProperty("humidity", Integer.parseInt(place[8]));
		json.add("main", main);
		JsonObject wind = new JsonObject();
		wind.addProperty("speed", Double.parseDouble(place[9]));
		if (!place[10].isEmpty()) wind.addProperty("gust", Double.parseDouble(place[10]));
		json.add("wind", wind);
		JsonObject clouds = new JsonObject();
		clouds.addProperty("all", Integer.parseInt(place[11]));
		json.add("clouds", clouds);
		// the sun is up six hours either side of the local noon
		long noon = Instant.now().truncatedTo(ChronoUnit.DAYS).getEpochSecond() + 43200 - (long) (lon * 240);
		JsonObject sys = new JsonObject();
		if (!place[1].isEmpty()) sys.addProperty("country", place[1]);
		sys.addProperty("sunrise", noon - 21600);
		sys.addProperty("sunset", noon + 21600);
		json.add("sys", sys);
		respond(exchange, 200, json.toString());
	}

	private void updateFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(UPDATES_PATH.length());
		Path file = data.resolve("updates").resolve(name).normalize();
		if (!file.startsWith(data.resolve("updates").normalize()) || !Files.isRegularFile(file)) {
			respond(exchange, 404, "Not found");
			return;
		}
		exchange.sendResponseHeaders(200, Files.size(file));
		try (OutputStream body = exchange.getResponseBody()) {
			Files.copy(file, body);
		}
	}

	/**
	 * No Content-Type header is sent, where the real API answers JSON as application/json.
	 */
	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(bytes);
		}
	}
}
