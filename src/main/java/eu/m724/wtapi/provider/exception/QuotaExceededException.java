/*
 * Carries retryMs, a wait in milliseconds set at construction and exposed as a public final int,
 * which reaches about 24 days at most.
 */
package eu.m724.wtapi.provider.exception;

/**
 * The provider's quota is used up; retry after the given time.
 */
public class QuotaExceededException extends ProviderException {
	private static final long serialVersionUID = -6622935104732781453L;

	public final int retryMs;

	public QuotaExceededException(String message, int retryMs) {
		super(message);
		this.retryMs = retryMs;
	}
}
