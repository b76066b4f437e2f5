/*
 * Unchecked subclass of ProviderException that only passes its message on.
 */
package eu.m724.wtapi.provider.exception;

/**
 * The provider's server answered with an error.
 */
public class ServerProviderException extends ProviderException {
	private static final long serialVersionUID = 6011573427166153950L;

	public ServerProviderException(String message) {
		super(message);
	}
}
