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
	 * Estimate optimal update delay, in milliseconds
	 */
	public int estimateDelay() {
		// Half the hourly quota spread over an hour: with a quota of 1370, 3,600,000 / 685 is about
		// 5255.5, which rounds up to 5256.
		return (int) Math.ceil(60D * 60D * 1000D / (getQuotaHourly() / 2D));
	}
}
