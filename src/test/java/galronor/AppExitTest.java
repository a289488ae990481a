/*
 * Logs in to settings and taps exit. It accepts either an AppExit thrown on the host thread or a
 * worker thread parked in checkExit, since both set exited.
 */
package galronor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: the settings' exit button ends the app. */
public class AppExitTest extends AppCase {
	@Test
	public void exitEndsTheApp() throws Exception {
		bootToTableWait();
		SettingsTest.login(host);
		try {
			host.tapButton("exit");
			host.pump(1000);
		} catch (AppHost.AppExit end) {
			// System.exit on the main thread
		}
		assertTrue(host.exited());
	}
}
