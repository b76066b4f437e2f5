/*
 * Base of the provider exceptions here; as a RuntimeException, callers are not forced to declare
 * or catch it.
 */
package eu.m724.wtapi.provider.exception;

/**
 * A provider failed. Unchecked, as it is also thrown inside the providers' futures.
 */
public class ProviderException extends RuntimeException {
	private static final long serialVersionUID = 4527396175244712317L;

	public ProviderException(String message) {
		super(message);
	}
}
