package gov.va.ccrs.helpers;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import gov.va.ccrs.interfaces.executor.CcrsConfigProperties;

import java.io.File;

import org.apache.log4j.Level;

/**
 * Downloads the CCRA files from the SFTP server.
 */
public class sFTPHelper {

	/**
	 * This is static: once set, it applies to every later download in the process.
	 */
	private static CcrsConfigProperties conf = null;

	/**
	 * Settings are taken from conf when given, else from config.properties on the classpath.
	 */
	public static void withConfigObject(CcrsConfigProperties config) {
		conf = config;
	}

	/**
	 * Downloads each file of sftpFolder whose name ends with CompressfileExt into targetFolder.
	 */
	public static void getsFTPFiles() throws Exception {
		String targetFolder = setting("targetFolder");
		String fileExt = setting("CompressfileExt");
		new File(targetFolder).mkdirs();
		// sftpPort is kept as text and must be a decimal number, or parseInt throws before
		// connecting.
		Session session = new JSch().getSession(setting("sftpUser"), setting("sftpHost"), Integer.parseInt(setting("sftpPort")));
		session.setPassword(setting("sftpPassword"));
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect();
		try {
			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			sftp.cd(setting("sftpFolder"));
			for (ChannelSftp.LsEntry entry : sftp.ls(".")) {
				// Directories are skipped. The suffix match is case-sensitive, so with ".gz" a
				// file "A.GZ" is left.
				if (!entry.getAttrs().isDir() && entry.getFilename().endsWith(fileExt)) {
					sftp.get(entry.getFilename(), new File(targetFolder, entry.getFilename()).getPath());
					LogHelper.Log(Level.INFO, "Downloaded " + entry.getFilename());
				}
			}
			sftp.disconnect();
		} finally {
			session.disconnect();
		}
	}

	private static String setting(String name) throws Exception {
		return conf != null ? (String) conf.getProperty(name) : TextFileHelper.configProperty(name);
	}
}
