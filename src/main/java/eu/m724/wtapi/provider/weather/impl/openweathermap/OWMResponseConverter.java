/*
 * Converts one OpenWeatherMap current-weather JSON object into a Weather. The first condition code
 * sets the thunderstorm, drizzle, rain, snow and sleet severities and the shower flag. The
 * remaining fields are copied from fixed paths, with light normalisation. Country and gust may be
 * absent. Any other member that is missing makes the Gson accessor chain throw.
 */
package eu.m724.wtapi.provider.weather.impl.openweathermap;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.object.Severity;
import eu.m724.wtapi.object.Weather;

public class OWMResponseConverter {
	static Weather convert(JsonObject json) {
		Weather weather = new Weather();

		// Only the first entry of the weather array is used, and an empty array throws.
		int conditionCode = json
			.getAsJsonArray("weather")
			.get(0).getAsJsonObject()
			.getAsJsonPrimitive("id")
			.getAsInt();

		// Codes in the 200s set thunderstorm severity, paired with rain for 200 to 202 and with
		// drizzle for 230 to 232. The 300s set drizzle, the 500s set rain, and the 600s set snow
		// or sleet. Any code not listed, such as 800, leaves every severity and the shower flag
		// untouched.
		switch (conditionCode) {
			case 200 -> {
				weather.thunderstormSeverity = Severity.LIGHT;
				weather.rainSeverity = Severity.LIGHT;
			}
			case 201 -> {
				weather.thunderstormSeverity = Severity.MODERATE;
				weather.rainSeverity = Severity.MODERATE;
			}
			case 202 -> {
				weather.thunderstormSeverity = Severity.HEAVY;
				weather.rainSeverity = Severity.HEAVY;
			}
			// Codes 210 to 221 set thunderstorm severity alone, with no precipitation.
			case 210 -> weather.thunderstormSeverity = Severity.LIGHT;
			case 211 -> weather.thunderstormSeverity = Severity.MODERATE;
			case 212 -> weather.thunderstormSeverity = Severity.HEAVY;
			case 221 -> weather.thunderstormSeverity = Severity.MODERATE;
			case 230 -> {
				weather.thunderstormSeverity = Severity.LIGHT;
				weather.drizzleSeverity = Severity.LIGHT;
			}
			case 231 -> {
				weather.thunderstormSeverity = Severity.MODERATE;
				weather.drizzleSeverity = Severity.MODERATE;
			}
			case 232 -> {
				weather.thunderstormSeverity = Severity.HEAVY;
				weather.drizzleSeverity = Severity.HEAVY;
			}
			case 300 -> weather.drizzleSeverity = Severity.LIGHT;
			case 301 -> weather.drizzleSeverity = Severity.MODERATE;
			case 302 -> weather.drizzleSeverity = Severity.HEAVY;
			case 310 -> weather.drizzleSeverity = Severity.LIGHT;
			case 311 -> weather.drizzleSeverity = Severity.MODERATE;
			case 312 -> weather.drizzleSeverity = Severity.HEAVY;
			// Codes 313 and 314 set rain as well as drizzle, and also set the shower flag.
			case 313 -> {
				weather.rainSeverity = Severity.MODERATE;
				weather.drizzleSeverity = Severity.MODERATE;
				weather.shower = true;
			}
			case 314 -> {
				weather.rainSeverity = Severity.HEAVY;
				weather.drizzleSeverity = Severity.HEAVY;
				weather.shower = true;
			}
			case 321 -> {
				weather.drizzleSeverity = Severity.MODERATE;
				weather.shower = true;
			}
			case 500 -> weather.rainSeverity = Severity.LIGHT;
			case 501 -> weather.rainSeverity = Severity.MODERATE;
			// Codes 502, 503 and 504 share one branch, and all three map to heavy rain.
			case 502, 503, 504 -> weather.rainSeverity = Severity.HEAVY;
			case 511 -> weather.rainSeverity = Severity.MODERATE;
			case 520 -> {
				weather.rainSeverity = Severity.LIGHT;
				weather.shower = true;
			}
			case 521 -> {
				weather.rainSeverity = Severity.MODERATE;
				weather.shower = true;
			}
			case 522 -> {
				weather.rainSeverity = Severity.HEAVY;
				weather.shower = true;
			}
			case 531 -> {
				weather.rainSeverity = Severity.MODERATE;
				weather.shower = true;
			}
			case 600 -> weather.snowSeverity = Severity.LIGHT;
			case 601 -> weather.snowSeverity = Severity.MODERATE;
			case 602 -> weather.snowSeverity = Severity.HEAVY;
			// Codes 611 to 613 set sleet, and 612 and 613 also set the shower flag.
			case 611 -> weather.sleetSeverity = Severity.MODERATE;
			case 612 -> {
				weather.sleetSeverity = Severity.LIGHT;
				weather.shower = true;
			}
			case 613 -> {
				weather.sleetSeverity = Severity.MODERATE;
				weather.shower = true;
			}
			// Codes 615 and 616 set rain and snow together, at the same level.
			case 615 -> {
				weather.rainSeverity = Severity.LIGHT;
				weather.snowSeverity = Severity.LIGHT;
			}
			case 616 -> {
				weather.rainSeverity = Severity.MODERATE;
				weather.snowSeverity = Severity.MODERATE;
			}
			case 620 -> {
				weather.snowSeverity = Severity.LIGHT;
				weather.shower = true;
			}
			case 621 -> {
				weather.snowSeverity = Severity.MODERATE;
				weather.shower = true;
			}
			case 622 -> {
				weather.snowSeverity = Severity.HEAVY;
				weather.shower = true;
			}
		}

		String city = json.getAsJsonPrimitive("name").getAsString();
		if (city.equals("Globe") || city.equals(""))
			city = null;

		// The country member may be absent. In that case the address gets a null country instead
		// of the conversion failing.
		JsonPrimitive countryJson = json.getAsJsonObject("sys").getAsJsonPrimitive("country");
		String country = countryJson != null ? countryJson.getAsString() : null;
		weather.coordinates = new Coordinates(
			json.getAsJsonObject("coord").getAsJsonPrimitive("lat").getAsDouble(),
			json.getAsJsonObject("coord").getAsJsonPrimitive("lon").getAsDouble()
		).setAddress(country, city);

		weather.temperature = json.getAsJsonObject("main").getAsJsonPrimitive("temp").getAsFloat();
		weather.temperatureApparent = json.getAsJsonObject("main").getAsJsonPrimitive("feels_like").getAsFloat();

		// When a gust value is present it replaces the sustained speed. For example, speed 8.0
		// with gust 12.5 stores 12.5.
		weather.windSpeed = json.getAsJsonObject("wind").getAsJsonPrimitive("speed").getAsFloat();
		JsonPrimitive gust = json.getAsJsonObject("wind").getAsJsonPrimitive("gust");
		if (gust != null)
			weather.windSpeed = gust.getAsFloat();

		// Percentages become fractions: humidity 65 becomes 0.65, and cloudiness 100 becomes 1.0.
		weather.humidity = json.getAsJsonObject("main").getAsJsonPrimitive("humidity").getAsInt() / 100.f;
		weather.cloudiness = json.getAsJsonObject("clouds").getAsJsonPrimitive("all").getAsInt() / 100.f;

		// Sunrise and sunset are stored as the raw numbers from the response, without conversion.
		weather.sunrise = json.getAsJsonObject("sys").getAsJsonPrimitive("sunrise").getAsLong();
		weather.sunset = json.getAsJsonObject("sys").getAsJsonPrimitive("sunset").getAsLong();

		// The description comes from the same first weather entry as the condition code.
		weather.description = json
				.getAsJsonArray("weather")
				.get(0).getAsJsonObject()
				.getAsJsonPrimitive("description")
				.getAsString();

		return weather;
	}
}
