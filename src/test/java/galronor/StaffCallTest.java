package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import galronor.common.Mod_Init;
import galronor.semoor.FormMessageBox1;
import galronor.semoor.FormMessageBox2;
import galronor.semoor.FormStaffCall;
import galronor.stub.StoreServer;

import org.junit.Test;

/** Job 11 in the free layout: the staff-call screen with the store's call kinds; two counted kinds sent together, and a call sent again after a timeout. */
public class StaffCallTest extends BillCase {
	@Test
	public void twoKindsOfCallReachTheStandIn() throws Exception {
		openMenu();
		host.tapButton("staffCall");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormStaffCall, 3000));
		assertEquals("Call staff", host.button("staffCall").getText());
		tap(shown("item_add", null).get(0));
		tap(shown("item_add", null).get(0));
		tap(shown("item_add", null).get(1));
		look("water-2-chopsticks-1");
		assertEquals("2", shown("item_num", null).get(0).getText());
		assertEquals("1", shown("item_num", null).get(1).getText());
		host.tapButton("ok");
		assertTrue(serverSaw("staff call table 1 ticket 1001 opmode 3: 2 Water x2; 3 Chopsticks x1;", 5000));
		assertTrue(serverSaw("-> AA 00", 2000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1 && Mod_Init.g_FormStaffCall == null, 3000));
		host.tapButton("dialog.ok");

		// a call that timed out is sent again when the resend box is confirmed
		server.stop();
		host.tapButton("staffCall");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormStaffCall, 3000));
		tap(shown("item_add", null).get(0));
		host.tapButton("ok");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox2, 30000));
		assertEquals("FormMain/timeout", host.top().getIntent().getStringExtra("message"));
		server = StoreServer.start(new File(BASE, "stubs/data"));
		host.tapButton("dialog.ok");
		assertTrue(serverSaw("<- AA", 10000));
	}
}
