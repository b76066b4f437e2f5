/*
 * Runs time with scale 1 and dynamic on. It reads a player's local time, the player time and the
 * world time, and recomputes each one from the current UTC second. A second test checks the
 * warning for scale 5.
 */
package eu.m724.realweather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Real time in the worlds and per player, and /localtime */
class TimeIT {
	@Test
	void worldAndPlayersFollowRealTime() throws Exception {
		try (StandInServer server = new StandInServer("modules/time.yml", "enabled: true\ndynamic: true\nscale: 1")) {
			server.start().expect("Done");
			server.send("join carol -90000 0");
			server.send("as carol localtime");
			Matcher local = Pattern.compile("Local time: (\\d\\d):(\\d\\d)").matcher(server.expect("\\[to carol\\] Local time"));
			assertTrue(local.find());
			// poll resends status until the player time appears, because it is only set once the
			// per-player task has run.
			long playerTime = number(server.poll(() -> server.send("status"), "player carol: .*time \\d+"), "time (\\d+)");
			server.send("status");
			long worldTime = number(server.expect("world world: time"), "time (\\d+)");

			// tick 0 is 06:00 and an hour is 1000 ticks; the point is at longitude -0.12
			double utcSeconds = System.currentTimeMillis() / 1000.0 % 86400;
			// Longitude -0.12 shifts the time by -28.8 seconds and 3.6 seconds make one tick, so
			// the tolerance of 10 ticks is 36 seconds.
			assertEquals(Math.floorMod((long) ((utcSeconds - 0.12 * 240) / 3.6) - 6000, 24000), worldTime, 10);
			// x -90000 is longitude -90, a shift of -21600 seconds, or six hours.
			assertEquals(Math.floorMod((long) ((utcSeconds - 90 * 240) / 3.6) - 6000, 24000), playerTime, 10);
			long localTicks = Math.floorMod((Long.parseLong(local.group(1)) * 60 + Long.parseLong(local.group(2))) * 1000 / 60 - 6000, 24000);
			// HH:MM drops the seconds, up to 60 seconds or about 16.7 ticks, hence the wider
			// tolerance of 25.
			assertEquals(playerTime, localTicks, 25);

			server.send("localtime");
			server.expect("Only a player can use this command");
		}
	}

	@Test
	void scaleThatDoesNotDivide72IsWarned() throws Exception {
		try (StandInServer server = new StandInServer("modules/time.yml", "enabled: true\ndynamic: false\nscale: 5")) {
			server.start();
			server.expect("Warning: RealTime scale is not optimal");
		}
	}

	private static long number(String line, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(line);
		assertTrue(matcher.find(), line);
		return Long.parseLong(matcher.group(1));
	}
}
