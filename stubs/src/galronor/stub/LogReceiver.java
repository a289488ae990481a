/*
 * Runs an Apache FtpServer whose only user is anonymous, with write rights and dir as home, and
 * passive data connections on the same host address as the control listener. Each finished upload
 * is reported through the consumer with the client address, file name and stored size; stop ends
 * the server.
 */
package galronor.stub;

// Store-server stand-in: the FTP server on port 21 that receives the tablets' weekly log upload
// (Mod_Ftp, anonymous login, binary STOR), one log line per file received.

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class LogReceiver {

	private final FtpServer server;

	/** Starts the FTP server on host:port; uploads are stored in dir and reported to log. */
	public LogReceiver(String host, int port, final File dir, final Consumer<String> log) throws Exception {
		dir.mkdirs();
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(dir.getAbsolutePath());
		List<Authority> rights = new ArrayList<Authority>();
		rights.add(new WritePermission());
		anonymous.setAuthorities(rights);
		users.save(anonymous);

		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(host);
		listener.setPort(port);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress(host);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		factory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("log", new DefaultFtplet() {
			@Override
			public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) throws FtpException, IOException {
				File f = new File(dir, request.getArgument());
				log.accept("<- FTP log upload from " + session.getClientAddress().getAddress().getHostAddress() + ": "
						+ request.getArgument() + ", " + f.length() + " bytes, stored in " + f.getPath());
				return FtpletResult.DEFAULT;
			}
		})));
		server = factory.createServer();
		server.start();
	}

	public void stop() {
		server.stop();
	}
}
