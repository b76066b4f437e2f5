/*
 * Unchecked through ProviderException, so a catch of ProviderException also catches it.
 */
package eu.m724.wtapi.provider.exception;

/**
 * The provider refused the API key.
 */
public class AuthorizationException extends ProviderException {
	private static final long serialVersionUID = -3416738810392861652L;

	public AuthorizationException(String message) {
		super(message);
	}
}
