package gov.va.ccrs.helpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Reads dates of the feed.
 */
public class DateHelper {

	/**
	 * Returns the date that text gives in the pattern, or null when text is empty or not in it.
	 */
	public static Date toDate(String text, String pattern) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		try {
			LocalDate date = LocalDate.parse(text, DateTimeFormatter.ofPattern(pattern));
			// The instant is midnight in the JVM's default zone. For example, 2020-03-15 in UTC+1
			// is 2020-03-14T23:00Z.
			return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
		} catch (DateTimeParseException e) {
			// A bad format gives null, as empty text does, so callers cannot tell the two apart.
			return null;
		}
	}
}
