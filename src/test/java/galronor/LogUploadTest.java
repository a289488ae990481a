package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * Job 19: WriteLog keeps one file a day under SemoorII/log/; after the update at the start the
 * logs of the last 7 days go to the stand-in's FTP receiver, older ones stay behind.
 */
public class LogUploadTest extends AppCase {
	@Test
	public void weekOfLogsIsUploadedAfterTheUpdate() throws Exception {
		AppHost.prepareStorage(true);
		File log = new File(AppHost.ROOT, "log");
		log.mkdirs();
		// The file from seven days ago lies outside the window and must not be uploaded.
		for (int day = 1; day <= 7; day++) {
			Files.write(new File(log, day(day) + ".log").toPath(), ("day -" + day + "\r\n").getBytes("UTF-8"));
		}
		File uploads = new File("uploads");
		// Empties the receiver's folder, so a file left from an earlier run cannot pass the
		// checks.
		AppHost.deleteTree(uploads);

		startToTableWait();
		// Days 0 to 6 make the seven-day window, today included.
		for (int day = 0; day <= 6; day++) {
			assertTrue(day(day), serverSaw("FTP log upload from 127.0.0.1: 020000000000_" + day(day) + ".log", 10000));
		}
		assertEquals("day -6\r\n", new String(Files.readAllBytes(new File(uploads, "020000000000_" + day(6) + ".log").toPath()), "UTF-8"));
		// today's file is the app's own log of this start
		assertTrue(new String(Files.readAllBytes(new File(uploads, "020000000000_" + day(0) + ".log").toPath()), "UTF-8")
				.contains("Programme Starting"));
		assertFalse(new File(uploads, "020000000000_" + day(7) + ".log").exists());
	}

	private static String day(int daysAgo) {
		// The multiplication is done in long, so it cannot overflow; 7 days gives 604800000 ms.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}
}
