/*
 * Abstract lightning source with an init, start and stop lifecycle, a tick method its owner calls
 * repeatedly, handlers that receive strike Coordinates, and delay and latency figures.
 */
package eu.m724.wtapi.provider.thunder;

import eu.m724.wtapi.object.Coordinates;
import eu.m724.wtapi.provider.exception.ProviderException;

import java.util.function.Consumer;

public abstract class ThunderProvider {
	abstract public void init() throws ProviderException;

	abstract public void start() throws ProviderException;

	abstract public void stop();

	abstract public void tick();

	abstract public void registerStrikeHandler(Consumer<Coordinates> handler);

	abstract public int getDelay();

	abstract public long getLatency();
}
