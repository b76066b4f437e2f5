/*
 * Weather provider that fetches current conditions from OpenWeatherMap over HTTP, one asynchronous
 * request per coordinate pair. Each successful body is turned into a Weather through
 * OWMResponseConverter. Error status codes become provider exceptions inside the returned future.
 * init makes a blocking probe request, so a bad key surfaces early.
 */
package eu.m724.wtapi.provider.weather.impl.openweathermap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.object.Weather;
import eu.m724.wtapi.provider.exception.AuthorizationException;
import eu.m724.wtapi.provider.exception.ProviderException;
import eu.m724.wtapi.provider.exception.QuotaExceededException;
import eu.m724.wtapi.provider.exception.ServerProviderException;
import eu.m724.wtapi.provider.weather.WeatherProvider;

import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class OpenWeatherMapProvider extends WeatherProvider {
	private String apiKey;

	public OpenWeatherMapProvider(String apiKey) {
		this.apiKey = apiKey;
	}

	@Override
	public void init() throws ProviderException {
		// make dummy request for earth globe
		CompletableFuture<Weather> weatherFuture = getWeather(new Coordinates(0, 0));

		try {
			// join wraps failures in CompletionException. A ProviderException cause is rethrown as
			// itself, and any other cause propagates still wrapped.
			weatherFuture.join();
		} catch (CompletionException e) {
			if (e.getCause() instanceof ProviderException)
				throw (ProviderException) e.getCause();
			throw e;
		}
	}

	@Override
	public CompletableFuture<Weather> getWeather(Coordinates coordinates) {
		// %f prints six decimals, so 0 becomes 0.000000. Locale.ROOT keeps the decimal point in
		// every server locale.
		String url = String.format(Locale.ROOT, "https://api.openweathermap.org/data/2.5/weather?lat=%f&lon=%f&appid=%s", coordinates.latitude, coordinates.longitude, apiKey);
		HttpRequest request = HttpRequest.newBuilder()
			.uri(URI.create(url))
			.build();

		// A new HttpClient, using the system default proxy selector, is built for each request.
		CompletableFuture<HttpResponse<String>> responseFuture = HttpClient.newBuilder()
			.proxy(ProxySelector.getDefault())
			.build()
			.sendAsync(request, HttpResponse.BodyHandlers.ofString());

		// Runs when the response arrives. A 401 fails the future with AuthorizationException and a
		// 429 with QuotaExceededException. Any other non-200 code fails it with
		// ServerProviderException, for example "status code 500".
		return responseFuture.thenApply(response -> {
			int code = response.statusCode();
			if (code == 401)
				throw new AuthorizationException("invalid api key");
			if (code == 429)
				throw new QuotaExceededException("ratelimited", 1000);
			if (code != 200)
				throw new ServerProviderException("status code %d".formatted(code));

			JsonObject jsonResponse = JsonParser.parseString(response.body()).getAsJsonObject();
			return OWMResponseConverter.convert(jsonResponse);
		});
	}

	@Override
	public CompletableFuture<Weather[]> getWeatherBulk(Coordinates[] coordinatesArray) {
		// bulk is emulated with one request per coordinates
		ArrayList<CompletableFuture<Weather>> weatherFutures = new ArrayList<>();

		for (var coordinates : coordinatesArray) {
			weatherFutures.add(getWeather(coordinates));
		}

		// The array stage completes only after every request finishes, and keeps the input order.
		// It fails if any request failed. An empty input yields an empty array.
		return CompletableFuture.allOf(weatherFutures.toArray(new CompletableFuture[0]))
			.thenApply(v -> weatherFutures.stream()
				.map( CompletableFuture::join )
				.toArray(Weather[]::new));
	}

	@Override
	public int getQuotaHourly() {
		// Fixed hourly quota, from which estimateDelay in WeatherProvider derives the update
		// delay.
		return 1370;
	}

	@Override
	public int getBulkLimit() {
		// do not use bulk
		return 1;
	}
}
