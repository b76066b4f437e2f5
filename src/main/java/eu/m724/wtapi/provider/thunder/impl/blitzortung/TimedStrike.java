/*
 * Mutable pair of a millisecond timestamp and strike coordinates, queued by BlitzortungProvider
 * until tick delivers it.
 */
package eu.m724.wtapi.provider.thunder.impl.blitzortung;

import eu.m724.wtapi.object.Coordinates;

public class TimedStrike {
	public long timestamp;
	public Coordinates coordinates;

	public TimedStrike(long timestamp, Coordinates coordinates) {
		this.timestamp = timestamp;
		this.coordinates = coordinates;
	}
}
