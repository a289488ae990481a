/*
 * Moves semoor.xml to the semoor.xml.1 backup name before the start, so the app finds only the
 * backup; after table wait, semoor.xml must match the moved bytes exactly.
 */
package galronor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import galronor.semoor.FormMain;

import org.junit.Test;

/** Job 1, a missing semoor.xml: the start restores it from the backup an earlier start made. */
public class StartRestoreTest extends AppCase {
	@Test
	public void missingSemoorXmlIsRestoredFromBackup() throws Exception {
		AppHost.prepareStorage(true);
		File semoor = new File(AppHost.ROOT, "semoor.xml");
		byte[] content = Files.readAllBytes(semoor.toPath());
		Files.move(semoor.toPath(), new File(AppHost.ROOT, "semoor.xml.1").toPath());
		assertTrue(startToTableWait() instanceof FormMain);
		assertArrayEquals(content, Files.readAllBytes(semoor.toPath()));
	}
}
