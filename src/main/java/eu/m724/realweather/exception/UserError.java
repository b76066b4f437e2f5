package eu.m724.realweather.exception;

/**
 * Errors such as incorrect config
 */
public class UserError extends Error {
	public UserError(String message) {
		super(message);
	}

	private static final long serialVersionUID = 7152429719832602384L;

}
