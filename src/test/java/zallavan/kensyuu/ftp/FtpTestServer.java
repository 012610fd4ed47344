package zallavan.kensyuu.ftp;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import zallavan.kensyuu.AppKensyuuApplication;
import zallavan.kensyuu.ConfigStore;

/**
 * The FTP server the app's settings point at: Apache FtpServer on 127.0.0.1, a free port and a temp
 * home. User "kensa"/"pw" may write; "viewer"/"pw" may only read.
 */
public class FtpTestServer implements AutoCloseable {
	public final File home;
	public final int port;
	private final FtpServer server;

	public FtpTestServer() throws Exception {
		home = Files.createTempDirectory("ftphome").toFile();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user("kensa", true));
		factory.getUserManager().save(user("viewer", false));
		server = factory.createServer();
		server.start();
		// The port is known only once the server has started, since port 0 was requested.
		port = factory.getListener("default").getPort();
	}

	private BaseUser user(String name, boolean write) {
		BaseUser user = new BaseUser();
		user.setName(name);
		user.setPassword("pw");
		user.setHomeDirectory(home.getPath());
		List<Authority> auth = new ArrayList<>();
		// Without WritePermission the authority list is empty, so Apache FtpServer refuses uploads
		// for that user.
		if (write) auth.add(new WritePermission());
		user.setAuthorities(auth);
		return user;
	}

	/** The FTP settings as FtpSettingView saves them, pointed at this server (passive mode, SJIS). */
	public void configure(String account, String password) {
		ConfigStore cs = AppKensyuuApplication.configStore2;
		cs.setString("FTPURI", "127.0.0.1");
		cs.setString("FTPSERVERFOLDER", "/master/");
		cs.setString("個別データ保管", "/up/");
		cs.setString("ACCOUNT", account);
		cs.setString("PASSWORD", password);
		cs.putBool("PASVMODE", true);
		cs.putBool("FTPSMODE", false);
		cs.setString("MOJI_CODE", "0");
		// The port is kept on the application class rather than in the config store, which is why
		// close() resets it there.
		AppKensyuuApplication.ftpPort = String.valueOf(port);
	}

	public File put(String remotePath, byte[] content) throws Exception {
		File f = new File(home, remotePath);
		// Missing folders are created, so a path such as "master/a.txt" works on a fresh home.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
		return f;
	}

	@Override
	public void close() {
		server.stop();
		AppKensyuuApplication.ftpPort = "21";
	}
}
