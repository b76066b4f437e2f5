package eu.m724.realweather;

import org.junit.jupiter.api.Test;

/** Lightning from the feed stand-in, and /rwadmin's status */
class ThunderIT {
	@Test
	void strikesNearPlayersBecomeLightningAndSurviveReconnect() throws Exception {
		try (StandInServer server = new StandInServer("modules/thunder.yml", "enabled: true\nprovider: blitzortung\nrefresh: 5")) {
			server.start().expect("Done");
			server.send("join alice 0 -51500");
			server.send("rwadmin");
			server.expect("Thunder: on, latency 0 ms");

			// the first strike is far from every loaded chunk
			StandInServer.strike(10, 10);
			// Longitude 0.03125 times 1000 is x 31.25, printed as block 31, and latitude 51.5
			// gives z -51500.
			StandInServer.strike(51.5, 0.03125);
			server.expect("^\\[lightning\\] world 31 65 -51500$");
			server.send("rwadmin");
			server.expect("Thunder: on, latency \\d+ ms");

			StandInServer.stopNetwork();
			server.expect("Closed");
			StandInServer.startNetwork();
			// poll repeats the strike until lightning appears, since the time the reconnect takes
			// is not known.
			server.poll(() -> StandInServer.strike(51.5, 0), "^\\[lightning\\] world 0 65 -51500$");
		}
	}
}
