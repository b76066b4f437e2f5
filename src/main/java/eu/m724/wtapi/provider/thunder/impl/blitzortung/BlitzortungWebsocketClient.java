/*
 * Websocket client that receives compressed lightning messages, decompresses and parses each one,
 * and passes its coordinates and time to the owning BlitzortungProvider. On close or error it
 * switches to the next server address and asks the provider to schedule a reconnect.
 */
package eu.m724.wtapi.provider.thunder.impl.blitzortung;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import eu.m724.wtapi.object.Coordinates;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Websocket-based lightning provider
 *
 */
class BlitzortungWebsocketClient extends WebSocketClient {
	BlitzortungProvider lightningMapsProvider;

	private static URI[] uris = {
		URI.create("wss://ws1.blitzortung.org/"),
		URI.create("wss://ws7.blitzortung.org/"),
		URI.create("wss://ws8.blitzortung.org/")
	};
	private int currentUri = 0;

	public BlitzortungWebsocketClient(BlitzortungProvider lightningMapsProvider) {
		super(uris[0]);

		this.lightningMapsProvider = lightningMapsProvider;
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		send("{\"a\":111}");
	}

	// LZW decompression of incoming messages
	public static String decode(String input) {
		// Codes below 256 are literal characters. Each later character adds a dictionary entry,
		// previous plus the first character of the current entry. A code not yet defined decodes
		// to previous plus its own first character. For example, 'a','b',256 defines 256 as "ab"
		// and yields "abab". Empty input throws ArrayIndexOutOfBoundsException.
		Map<Integer, String> dictionary = new HashMap<>();
		char[] chars = input.toCharArray();
		String current = String.valueOf(chars[0]);
		String previous = current;
		List<String> result = new ArrayList<>();
		result.add(current);
		int firstCode = 256;
		int nextCode = firstCode;

		for (int index = 1; index < chars.length; index++) {
			int code = chars[index];
			String entry = firstCode > code ? String.valueOf(chars[index]) : dictionary.getOrDefault(code, previous + current);
			result.add(entry);
			current = String.valueOf(entry.charAt(0));
			dictionary.put(nextCode++, previous + current);
			previous = entry;
		}

		return String.join("", result);
	}

	@Override
	public void onMessage(String message) {
		JsonObject json;
		try {
			// Only JSON syntax errors are dropped silently. A message that is not an object, or
			// that lacks time, lat or lon, throws instead.
			json = JsonParser.parseString(decode(message)).getAsJsonObject();
		} catch (JsonSyntaxException e) {
			return;
		}

		// Divided by 1,000,000 before submission, because the provider compares the result with
		// System.currentTimeMillis.
		long time = json.getAsJsonPrimitive("time").getAsLong() / 1000000;
		double lat = json.getAsJsonPrimitive("lat").getAsDouble();
		double lon = json.getAsJsonPrimitive("lon").getAsDouble();
		Coordinates coordinates = new Coordinates(lat, lon);
		lightningMapsProvider.submitStrike(coordinates, time);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		System.out.printf("%s Closed: %d %s\n", uri, code, reason);
		// The server index wraps around: 0 becomes 1 (ws7), then 2 (ws8), then 3 % 3 = 0 (ws1)
		// again.
		uri = uris[++currentUri % uris.length];
		lightningMapsProvider.reconnect();
	}

	@Override
	public void onError(Exception ex) {
		uri = uris[++currentUri % uris.length];
		lightningMapsProvider.reconnect();
	}
}
