/*
 * Boots to the table-wait screen and checks its layout file, the start and table-name texts, and
 * the semoor.xml.1 backup the start leaves.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import galronor.semoor.FormMain;

import org.junit.Test;

/** Job 1: the start from the launcher to the table-wait screen. */
public class StartTest extends AppCase {
	@Test
	public void startShowsTableWaitScreenWithItsTexts() throws Exception {
		FormMain main = bootToTableWait();
		// The replace only drops the folder, giving viewCustomerModeTableWait.xml, which is
		// compared with the file-name part of the layout path.
		assertEquals("sys/viewCustomerModeTableWait.xml".replace("sys/", ""),
				new java.io.File(main.LayoutMain.getNowXmlFile()).getName());
		assertNotNull(host.button("start"));
		assertEquals("Touch to start ordering", host.button("start").getText());
		assertEquals("Table 1", host.button("sys_func").getText());
		// the backup the start makes when none exists
		assertTrue(new java.io.File(AppHost.ROOT, "semoor.xml.1").exists());
	}
}
