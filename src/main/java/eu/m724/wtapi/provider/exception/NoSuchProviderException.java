/*
 * Checked exception that Providers raises when no provider matches the requested name.
 */
package eu.m724.wtapi.provider.exception;

public class NoSuchProviderException extends Exception {
	private static final long serialVersionUID = -2740598348303023762L;
}
