/*
 * Runs the weather module against NetworkStandIn's weather API: statically, one point's weather
 * and a stopped weather cycle go to the mapped world only; dynamically, each player gets the
 * weather of their own position.
 */
package eu.m724.realweather;

import org.junit.jupiter.api.Test;

/** Static and dynamic weather, from the weather stand-in's places */
class WeatherIT {
	@Test
	void staticWeatherOfThePointIsSetInMappedWorlds() throws Exception {
		try (StandInServer server = new StandInServer("modules/weather.yml",
				"enabled: true\nprovider: openweathermap\napiKey: stand-in-key\ndynamic: false")) {
			// in a locale that writes decimal commas
			server.start("-Duser.language=de", "-Duser.country=DE").expect("Done");
			// the point, 51.5 -0.12, is nearest to London, where it rains
			server.poll(() -> server.send("status"), "world world: .*storm true, thundering false, rules \\{doDaylightCycle=true, doWeatherCycle=false\\}");
			// The nether keeps its storm off and its weather cycle on, as it is not mapped.
			server.expect("world world_nether: .*storm false, thundering false, rules \\{doDaylightCycle=true, doWeatherCycle=true\\}");
		}
	}

	@Test
	void dynamicWeatherOfEachPlayer() throws Exception {
		try (StandInServer server = new StandInServer("modules/weather.yml",
				"enabled: true\nprovider: openweathermap\napiKey: stand-in-key\ndynamic: true")) {
			// a tick of 1 ms, so the retrieval that waits 6000 ticks comes after 6 seconds
			server.start("-Dstubserver.tickMillis=1").expect("Done");
			// As the action bar below shows, alice stands at latitude 51.5, longitude 0; bob
			// stands near Paris.
			server.send("join alice 0 -51500 op");
			server.send("join bob 2350 -48850");
			// fetched and stored on join
			server.poll(() -> server.send("as bob geo"), "Address: Paris, FR");

			server.expect("\\[ACTION_BAR to alice\\] 51.500000 0.000000 \\(London, GB\\) - moderate rain");
			server.send("status");
			server.expect("player alice: .*weather DOWNFALL");
			server.expect("player bob: .*weather CLEAR");
		}
	}
}
