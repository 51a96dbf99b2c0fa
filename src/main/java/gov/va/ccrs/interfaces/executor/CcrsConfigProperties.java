/*
 * Plain holder for the batch's eight settings, all kept as text. CcrsExecutor fills it from an
 * external properties file by calling each key's setter. sFTPHelper reads it back through
 * getProperty, using the same key names as config.properties.
 */
package gov.va.ccrs.interfaces.executor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

/**
 * The batch's settings, with the keys of config.properties: targetFolder, filePath,
 * CompressfileExt and the SFTP server's sftpHost, sftpPort, sftpUser, sftpPassword, sftpFolder.
 */
public class CcrsConfigProperties {

	private String targetFolder;
	private String filePath;
	private String compressfileExt;
	private String sftpHost;
	/**
	 * Kept as text. sFTPHelper turns it into a number with Integer.parseInt, so a non-numeric or
	 * missing port fails there.
	 */
	private String sftpPort;
	private String sftpUser;
	private String sftpPassword;
	private String sftpFolder;

	/**
	 * Returns the named setting, read through its getter.
	 */
	public Object getProperty(String name) throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, IntrospectionException {
		// PropertyDescriptor capitalises the key's first letter to find getter and setter.
		// "targetFolder" resolves to getTargetFolder, and "CompressfileExt" to getCompressfileExt.
		// A name without both methods throws IntrospectionException. A setting never set returns
		// null.
		return new PropertyDescriptor(name, CcrsConfigProperties.class).getReadMethod().invoke(this);
	}

	public String getTargetFolder() {
		return targetFolder;
	}

	public void setTargetFolder(String targetFolder) {
		this.targetFolder = targetFolder;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getCompressfileExt() {
		return compressfileExt;
	}

	public void setCompressfileExt(String compressfileExt) {
		this.compressfileExt = compressfileExt;
	}

	public String getSftpHost() {
		return sftpHost;
	}

	public void setSftpHost(String sftpHost) {
		this.sftpHost = sftpHost;
	}

	public String getSftpPort() {
		return sftpPort;
	}

	public void setSftpPort(String sftpPort) {
		this.sftpPort = sftpPort;
	}

	public String getSftpUser() {
		return sftpUser;
	}

	public void setSftpUser(String sftpUser) {
		this.sftpUser = sftpUser;
	}

	public String getSftpPassword() {
		return sftpPassword;
	}

	public void setSftpPassword(String sftpPassword) {
		this.sftpPassword = sftpPassword;
	}

	public String getSftpFolder() {
		return sftpFolder;
	}

	public void setSftpFolder(String sftpFolder) {
		this.sftpFolder = sftpFolder;
	}
}
