/*
 * Stand-in for the CCRA's SFTP server, for tests and a local run: Apache MINA SSHD serving a local
 * folder over SFTP on localhost, with the port, user and password of config.properties.
 * Run: SftpServerStub FOLDER
 */
package gov.va.ccrs.stubs;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class SftpServerStub {

	public static SshServer start(Path folder) throws Exception {
		Properties config = new Properties();
		try (InputStream input = SftpServerStub.class.getClassLoader().getResourceAsStream("config.properties")) {
			config.load(input);
		}
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("localhost");
		server.setPort(Integer.parseInt(config.getProperty("sftpPort")));
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) ->
				user.equals(config.getProperty("sftpUser")) && password.equals(config.getProperty("sftpPassword")));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(folder.toAbsolutePath()));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Paths.get(args[0]));
		System.out.println("Serving " + args[0] + " over SFTP; Ctrl+C stops.");
		Thread.currentThread().join();
	}
}
