package gov.va.ccrs.helpers;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Writes the batch's log messages through log4j (see log4j.properties).
 */
public class LogHelper {

	/**
	 * Levels and appenders for these messages are set under the name gov.va.ccrs.
	 */
	private static final Logger LOGGER = Logger.getLogger("gov.va.ccrs");

	public static void Log(Level level, String message) {
		LOGGER.log(level, message);
	}

	public static void Log(Level level, Throwable exception) {
		// The stack trace is logged even when the message is null.
		LOGGER.log(level, exception.getMessage(), exception);
	}
}
