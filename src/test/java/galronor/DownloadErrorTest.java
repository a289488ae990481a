/*
 * Starts the app with no store server reachable and waits up to a minute for FormMessageBox1. Its
 * message extra must be the app's own download-error key, not some other failure text.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galronor.semoor.FormMessageBox1;

import org.junit.Test;

/** Job 2's error path: with the store server unreachable the app shows its own download error. */
public class DownloadErrorTest extends AppCase {
	@Test
	public void unreachableServerShowsDownloadError() throws Exception {
		AppHost.prepareStorage(true);
		host.start();
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1, 60000));
		assertEquals("FormUpdate/downloadErr1", host.top().getIntent().getStringExtra("message"));
	}
}
