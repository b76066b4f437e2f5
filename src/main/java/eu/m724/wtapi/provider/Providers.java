/*
 * Factory that turns a provider name into a new thunder or weather provider instance. Names are
 * compared after lowercasing, and an unknown name raises NoSuchProviderException instead of
 * returning null.
 */
package eu.m724.wtapi.provider;

import eu.m724.wtapi.provider.exception.NoSuchProviderException;
import eu.m724.wtapi.provider.thunder.ThunderProvider;
import eu.m724.wtapi.provider.thunder.impl.blitzortung.BlitzortungProvider;
import eu.m724.wtapi.provider.weather.WeatherProvider;
import eu.m724.wtapi.provider.weather.impl.openweathermap.OpenWeatherMapProvider;

public class Providers {
	public static ThunderProvider getThunderProvider(String name, String apiKey) throws NoSuchProviderException {
		// Lowercasing makes the match case-insensitive, so "Blitzortung" also matches. A null name
		// throws NullPointerException.
		return switch (name.toLowerCase()) {
			case "blitzortung" -> new BlitzortungProvider();
			default -> throw new NoSuchProviderException();
		};
	}

	public static WeatherProvider getWeatherProvider(String name, String apiKey) throws NoSuchProviderException {
		return switch (name.toLowerCase()) {
			case "openweathermap" -> new OpenWeatherMapProvider(apiKey);
			default -> throw new NoSuchProviderException();
		};
	}
}
