/*
 * Does nothing unless Mod_Init.bUploadLog is set, and works on a new thread so the caller is not
 * blocked. transferLog connects and logs in. It then walks back from today over the seven day-log
 * paths given by Mod_File.getLogFile and uploads each file that exists. Failures are logged, and
 * the connection is closed in every case.
 */
package galronor.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Uploads the day logs of the last 7 days to the update server by FTP (port 21, anonymous,
 * binary) on its own thread, as <MAC>_yyyy-MM-dd.log.
 */
public class Mod_Ftp {

	public static void transferOneWeekLogToServer() {
		if (!Mod_Init.bUploadLog) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				transferLog();
			}
		}.start();
	}

	private static void transferLog() {
		String host = Mod_Init.getUpdateIp();
		FTPClient ftp = new FTPClient();
		try {
			ftp.setConnectTimeout(5 * 1000);
			ftp.connect(host, 21);
			// A connection exists even when the server's greeting is negative; the finally block
			// disconnects it.
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				Mod_File.WriteLog("FTP connect refused:" + host + " " + ftp.getReplyString());
				return;
			}
			if (!ftp.login("anonymous", "anonymous")) {
				Mod_File.WriteLog("FTP login failed:" + host + " " + ftp.getReplyString());
				return;
			}
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			// Passive mode makes the client open the data connections itself.
			ftp.enterLocalPassiveMode();

			String mac = Mod_Init.getMacAddr2();
			long now = System.currentTimeMillis();
			for (int i = 0; i < 7; i++) {
				// Example: i = 0 is today's log and i = 6 the log from six days earlier. 24L keeps
				// the product in long arithmetic.
				File file = new File(Mod_File.getLogFile(new Date(now - i * 24L * 60 * 60 * 1000)));
				if (!file.exists()) {
					continue;
				}
				// With an empty MAC the file keeps its plain name; otherwise "<mac>_" is put in
				// front.
				String remote = mac.equals("") ? file.getName() : mac + "_" + file.getName();
				InputStream input = new FileInputStream(file);
				try {
					if (!ftp.storeFile(remote, input)) {
						Mod_File.WriteLog("FTP upload failed:" + remote + " " + ftp.getReplyString());
					}
				} finally {
					input.close();
				}
			}
			ftp.logout();
		} catch (Exception e) {
			Mod_File.WriteLog("FTP transfer log error:" + host + " " + e.toString());
		} finally {
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (Exception e) {
				}
			}
		}
	}
}
