/*
 * Lightning provider fed by a websocket client. The client's callbacks call submitStrike to queue
 * each strike with its timestamp, and call reconnect to schedule a reconnect. Each tick performs a
 * due reconnect, then hands every due strike to all registered handlers. Nothing reaches handlers
 * unless the owner keeps calling tick.
 */
package eu.m724.wtapi.provider.thunder.impl.blitzortung;

import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.provider.exception.ProviderException;
import eu.m724.wtapi.provider.thunder.ThunderProvider;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class BlitzortungProvider extends ThunderProvider {
	BlitzortungWebsocketClient websocketClient;
	ArrayList<Consumer<Coordinates>> strikeHandlers;
	/**
	 * Copy-on-write list, so the client can append strikes while tick iterates over a snapshot and
	 * removes entries from the front.
	 */
	CopyOnWriteArrayList<TimedStrike> strikes;

	/**
	 * Epoch milliseconds after which tick reconnects. A value of 0 means no reconnect is
	 * scheduled.
	 */
	private volatile long reconnectPending;
	private final int delay;
	private long latency;
	private int latencySamplesCount;

	public BlitzortungProvider() {
		this.delay = 10000;
		this.websocketClient = new BlitzortungWebsocketClient(this);
		this.strikeHandlers = new ArrayList<>();
		this.strikes = new CopyOnWriteArrayList<>();
	}

	@Override
	public void init() throws ProviderException {
	}

	@Override
	public void start() throws ProviderException {
		try {
			websocketClient.connectBlocking();
		} catch (InterruptedException e) {
			throw new ProviderException("unexpected interruptedexception");
		}
	}

	@Override
	public void stop() {
		try {
			websocketClient.closeBlocking();
		} catch (InterruptedException e) {
			websocketClient.close();
		}
	}

	@Override
	public void registerStrikeHandler(Consumer<Coordinates> handler) {
		strikeHandlers.add(handler);
	}

	@Override
	public int getDelay() {
		return delay;
	}

	@Override
	public void tick() {
		// reconnect is not called from the onClose callback,
		// it is scheduled there and performed here
		long now = System.currentTimeMillis();
		if (reconnectPending > 0 && now > reconnectPending) {
			// Cleared first, so a reconnect scheduled while this one runs is kept.
			reconnectPending = 0;
			websocketClient.reconnect();
		}

		for (var strike : strikes) {
			if (strike.timestamp > now)
				break;

			strikeHandlers.forEach(con -> con.accept(strike.coordinates));
			strikes.remove(0);
		}
	}

	void reconnect() {
		System.out.println("reconnecting in 5 seconds");
		// Only schedules the reconnect: it happens in the first tick after 3000 ms have passed.
		reconnectPending = System.currentTimeMillis() + 3000;
	}

	void submitStrike(Coordinates coordinates, long timestamp) {
		long now = System.currentTimeMillis();
		long delay = now - timestamp;
		// Running mean of arrival delay, in whole milliseconds. Delays of 100 then 300 give
		// 0+(100-0)/1=100, then 100+(300-100)/2=200.
		latency = latency + ((delay - latency) / ++latencySamplesCount);

		strikes.add(new TimedStrike(timestamp, coordinates));
	}

	@Override
	public long getLatency() {
		return latency;
	}
}
