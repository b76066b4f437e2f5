/*
 * Drops a message while baseLogger is null or its level exceeds debugLevel, otherwise formats it
 * with String.formatted and logs it at INFO; with debugLevel 1, levels 0 and 1 pass.
 */
package eu.m724.realweather;

import java.util.logging.Logger;

/**
 * Logs a message when its level is at most the debug level from config.yml. Silent until
 * onEnable has set the base logger.
 */
public class DebugLogger {
	static Logger baseLogger;
	static int debugLevel;

	public static int getDebugLevel() {
		return debugLevel;
	}

	public static void info(String format, int level, Object... args) {
		if (baseLogger == null || level > debugLevel) return;
		baseLogger.info(format.formatted(args));
	}
}
