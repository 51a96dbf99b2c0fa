package gov.va.ccrs.helpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Writes the import's text report: the lines that tell which files and referrals were rejected.
 */
public class TextFileHelper {

	private static final String REPORT_NAME = "ccra-import-report.txt";

	/**
	 * Appends the line to the report, kept in the logs folder (filePath of config.properties).
	 */
	public static void WriteText(String text) throws IOException {
		File report = new File(configProperty("filePath"), REPORT_NAME);
		// The logs folder is created on the first write, so it needs no setup.
		report.getParentFile().mkdirs();
		// Append mode keeps the lines of earlier runs, so the report grows across batches.
		try (FileWriter writer = new FileWriter(report, true)) {
			writer.write(text + System.lineSeparator());
		}
	}

	/**
	 * Returns the named setting of config.properties on the classpath.
	 */
	static String configProperty(String name) throws IOException {
		Properties prop = new Properties();
		try (InputStream input = Thread.currentThread().getContextClassLoader().getResourceAsStream("config.properties")) {
			prop.load(input);
		}
		// The result is null when config.properties lacks the key.
		return prop.getProperty(name);
	}
}
