/*
 * Starts on storage without the SemoorII folder and waits up to 60 s for the app to end. It then
 * checks that the install put a sample of data files in place, in the root and in its sys and
 * theme1 folders.
 */
package galronor;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Job 1, first run: no SemoorII folder, so the app installs its data from SemoorII.zip and ends. */
public class StartInstallTest extends AppCase {
	@Test
	public void firstRunInstallsDataAndEnds() throws Exception {
		AppHost.prepareStorage(false);
		host.start();
		assertTrue(host.pumpUntil(host::exited, 60000));
		for (String f : new String[] {"semoor.xml", "LOCAL.XML", "ini.xml", "language.xml", "sys/fvSound.xml", "theme1/btn.bmp"}) {
			assertTrue(f, new File(AppHost.ROOT, f).isFile());
		}
	}
}
