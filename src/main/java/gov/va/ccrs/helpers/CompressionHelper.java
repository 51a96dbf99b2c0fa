package gov.va.ccrs.helpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Level;

/**
 * Decompresses the files downloaded from the CCRA.
 */
public class CompressionHelper {

	/**
	 * Writes the gunzipped content of the file beside it, named without its extension, so
	 * "x.json.gz" gives "x.json". A failure is logged.
	 */
	public static void gzUnzip(String path) {
		try (InputStream input = new GZIPInputStream(new FileInputStream(path))) {
			// REPLACE_EXISTING lets a later run overwrite the file unzipped before.
			Files.copy(input, Paths.get(path.substring(0, path.lastIndexOf('.'))), StandardCopyOption.REPLACE_EXISTING);
			LogHelper.Log(Level.INFO, "Unzipped " + path);
		} catch (IOException e) {
			LogHelper.Log(Level.ERROR, "Failed to unzip " + path);
			LogHelper.Log(Level.ERROR, e);
		}
	}
}
