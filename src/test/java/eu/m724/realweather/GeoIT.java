package eu.m724.realweather;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Map and /geo, with 1000 blocks a degree (map.yml) */
class GeoIT {
	@Test
	void geoConvertsBothWaysAndTeleports() throws Exception {
		try (StandInServer server = new StandInServer()) {
			server.start().expect("Done");
			server.send("geo 51.5 -0.12");
			// Latitude 51.5 gives z = -51.5 * 1000 = -51500, and longitude -0.12 gives x = -120.
			server.expect("^Position: x: -120.000000, z: -51500.000000");

			server.send("join alice 2350 -48850 op");
			server.send("as alice geo");
			server.expect("lat: 48.850000, lon: 2.350000");
			server.expect("Address: Weather not retrieved yet");

			server.send("as alice geo 40.5 -74.25 tp");
			server.expect("\\[teleport\\] alice to world -74250.0 65.0 -40500.0");
			server.send("as alice geo");
			server.expect("lat: 40.500000, lon: -74.250000");

			// wrapped past the date line
			server.send("as alice geo 0 190");
			// Longitude 190 wraps to 190 - 360 = -170, so x is -170000.
			server.expect("x: -170000.000000");
		}
	}

	@Test
	void wrongInputGetsItsMessage() throws Exception {
		try (StandInServer server = new StandInServer()) {
			server.start().expect("Done");
			server.send("geo");
			server.expect("Add arguments to use this command in console");
			server.send("geo 51.5");
			server.expect("Not enough arguments");
			server.send("geo north east");
			server.expect("Arguments should be latitude and longitude");
			// tp needs its permission
			server.send("join bob 0 0");
			server.send("as bob geo 1 1 tp");
			server.send("as bob geo");
			// The second geo prints an Address line that marks the end of the first command's
			// output, so no teleport line before it means the tp was refused.
			assertFalse(server.until("Address:").stream().anyMatch(line -> line.contains("[teleport]")));
		}
	}
}
