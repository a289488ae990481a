/*
 * Checks push 29 against the scripted server with shared-table mode on. push BC 1 sets ticket
 * 1001. A 29 for table 2 then changes nothing. A 29 for table 1 clears TicketID and opens
 * FormMessageBox1 with the aiseki prompt.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.semoor.FormMessageBox1;

import org.junit.Test;

/** Job 16, push 29 in shared-table mode (LOCAL.XML isAiseki): the table is reset and the guests are told. */
public class AisekiPushTest extends FixedLayoutCase {
	@Test
	public void sharedTableResetClearsTheTicket() throws Exception {
		install("isAiseki", "1");
		startToTableWait();
		assertTrue(Mod_Init.bAiseki);
		server.command("push BC 1");
		// pumpUntil polls the condition for up to 5000 ms while the app runs.
		assertTrue(host.pumpUntil(() -> "1001".equals(Mod_Common.TicketID), 5000));
		// another table's reset leaves this one alone
		server.command("push 29 2");
		// A fixed one-second pump is used here, because the test expects no change to wait for.
		host.pump(1000);
		assertEquals("1001", Mod_Common.TicketID);
		server.command("push 29 1");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1, 5000));
		assertEquals("", Mod_Common.TicketID);
		assertEquals("viewStaffCall/prompt_aiseki", host.top().getIntent().getStringExtra("message"));
		shot("reset");
	}
}
