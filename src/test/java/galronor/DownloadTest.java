package galronor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import galronor.common.Cls_Download;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_Init;
import galronor.semoor.FormMain;

import org.junit.Test;

/** Job 2: the store data download at FormMain's start, sign-on (4B) and the stock list (A0). */
public class DownloadTest extends AppCase {
	private List<String> dataGets() {
		return server.lines().stream().filter(l -> l.startsWith("HTTP GET /semoor/data/")).collect(Collectors.toList());
	}

	@Test
	public void startDownloadsStoreDataSignsOnAndLoadsStock() throws Exception {
		FormMain main = bootToTableWait();
		File served = new File(BASE, "stubs/data/master.xml");
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(AppHost.ROOT, "master.xml").toPath()));
		assertTrue(serverSaw("<- 4B", 1) && serverSaw("<- A0", 1));
		assertEquals("1", Mod_Init.getClientID());
		assertEquals(0, Mod_CommonSpe.getUnderStock(Mod_Init.understock, "103").quantity);
		assertEquals(20, Mod_CommonSpe.getUnderStock(Mod_Init.understock, "101").quantity);
		String local = new String(Files.readAllBytes(new File(AppHost.ROOT, "LOCAL.XML").toPath()), "UTF-8");
		assertTrue(local.contains("<version value=\"" + Mod_Init.Version + "\""));

		// unchanged files are not fetched again; a file changed on the tablet is, by its SHA-1
		int before = dataGets().size();
		try (FileWriter w = new FileWriter(new File(AppHost.ROOT, "master.xml"), true)) {
			w.write("<!-- changed -->");
		}
		main.sendMsg(6);
		host.pumpUntil(() -> server.lines().stream().filter(l -> l.contains("update.php?apk")).count() == 2, 30000);
		List<String> gets = dataGets();
		assertEquals(before + 1, gets.size());
		assertTrue(gets.get(before).contains("master.xml"));
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(AppHost.ROOT, "master.xml").toPath()));

		// a file the store does not have is a failed download, not a received one
		assertEquals(-1, new Cls_Download().downloadFileOverWrite("http://" + Mod_Init.getUpdateIp() + "/semoor/data/none.png", Mod_Init.getPathUpdate() + "none.png"));
	}
}
