/*
 * Opens a table, then sends 84. It expects the fallback to table wait and a full update, shown by
 * a second sign-on with VersionTo "0". It opens the table again and sends A1 inside F0, which
 * leads to a third sign-on and VersionTo equal to Version.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galronor.common.Mod_Init;
import galronor.semoor.FormMain;

import org.junit.Test;

/**
 * Job 16, pushes 84 and A1 (in F0): the tablet has no su, so power off / reboot fail and the
 * code's own fallback runs: table-wait screen, then a full (84) or difference (A1) update.
 */
public class PowerPushTest extends AppCase {
	@Test
	public void powerOffAndOnFallBackToTableWaitAndAnUpdate() throws Exception {
		FormMain main = bootToTableWait();
		server.command("push BC 1");
		// Opening the table first puts the app on the menu view, so the fallback's return to table
		// wait can be seen.
		assertTrue(host.pumpUntil(() -> PushTest.view(main).equals("menuMain1.xml"), 5000));

		server.command("push 84");
		assertTrue(host.pumpUntil(() -> PushTest.view(main).equals("viewCustomerModeTableWait.xml"), 5000));
		// The second sign-on, with the UpdateUrl lane no longer busy, marks the end of the update.
		assertTrue(host.pumpUntil(() -> logins() == 2 && !Mod_Init.isLaneBusy.containsKey("UpdateUrl"), 20000));
		assertEquals("0", Mod_Init.VersionTo);

		server.command("push BC 1");
		assertTrue(host.pumpUntil(() -> PushTest.view(main).equals("menuMain1.xml"), 5000));
		server.command("push F0 A1");
		assertTrue(host.pumpUntil(() -> PushTest.view(main).equals("viewCustomerModeTableWait.xml"), 5000));
		assertTrue(host.pumpUntil(() -> logins() == 3, 20000));
		assertEquals(Mod_Init.Version, Mod_Init.VersionTo);
	}

	/** Sign-ons (4B) the stand-in answered: one after each update. */
	private long logins() {
		return server.lines().stream().filter(l -> l.startsWith("-> 4B 00")).count();
	}
}
