package eu.m724.wtapi.provider.weather;

import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.object.Weather;
import eu.m724.wtapi.provider.exception.ProviderException;

import java.util.concurrent.CompletableFuture;

public abstract class WeatherProvider {
	/**
	 * Test connection to the provider
	 */
	abstract public void init() throws ProviderException;

	abstract public CompletableFuture<Weather> getWeather(Coordinates coordinates);

	abstract public CompletableFuture<Weather[]> getWeatherBulk(Coordinates[] coordinates);

	abstract public int getQuotaHourly();

	abstract public int getBulkLimit();

	/**
	 * Estimate optimal update delay
	 */
	public int estimateDelay() {
		// With a quota of 1370: 685 / 3,600,000 is about 0.00019, which rounds up to 1. Any quota
		// from 1 to 7,200,000 yields 1, and 0 yields 0.
		return (int) Math.ceil((getQuotaHourly() / 2D) / 60D / 60D / 1000D);
	}
}
