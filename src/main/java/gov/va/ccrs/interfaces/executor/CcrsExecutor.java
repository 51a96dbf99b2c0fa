package gov.va.ccrs.interfaces.executor;

import gov.va.ccrs.ccra.Ccra;

import java.beans.PropertyDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Starts one CCRA batch. Arguments, each optional: env (selects application-<env>.properties;
 * empty or absent for the packaged or external application.properties), database name, path of
 * an external settings file with the keys of config.properties (else config.properties is used).
 * A failure ends the program with a non-zero status.
 */
public class CcrsExecutor {

	public static void main(String[] args) throws Exception {
		// An empty first argument counts as no env, so a database name can be given without one.
		String env = args.length > 0 && !args[0].isEmpty() ? args[0] : null;
		String db = args.length > 1 ? args[1] : null;
		CcrsConfigProperties conf = null;
		if (args.length > 2) {
			Properties settings = new Properties();
			try (InputStream input = new FileInputStream(args[2])) {
				settings.load(input);
			}
			conf = new CcrsConfigProperties();
			for (String name : settings.stringPropertyNames()) {
				// Every key of the file must name a property of CcrsConfigProperties. An unknown
				// key throws and ends the run before the batch starts.
				new PropertyDescriptor(name, CcrsConfigProperties.class).getWriteMethod().invoke(conf, settings.getProperty(name));
			}
		}
		new Ccra(env, db, conf).processCCRA();
	}
}
