/*
 * Installs with isSushi and watami_flg, picks table 2 from the table list and confirms it. It then
 * types a guest count on the keypad and checks that a single 40 request opens table 2 for 3
 * guests.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galronor.common.Mod_Init;
import galronor.semoor.FormTableSelect;
import galronor.semoor.FormTableSelectConfirm;
import galronor.semoor.R;

import org.junit.Test;

/** Job 4 with a guest count (ini.xml isSushi 1, watami_flg): the table is chosen, the guest count typed, and 40 opens it. */
public class GuestCountTest extends MenuCase {
	@Test
	public void chosenTableOpensWithTheTypedGuestCount() throws Exception {
		install("isSushi", "1", "watami_flg", "1");
		host.tapButton("start");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormTableSelect, 5000));
		host.tapButton("table2");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormTableSelectConfirm, 5000));
		host.tapButton("dialog.ok");
		host.pump(500);
		look("guest-count");
		host.click(R.id.btn_0); // 0 alone is refused
		host.click(R.id.okbtn);
		host.click(R.id.btn_3);
		host.click(R.id.okbtn);
		assertTrue(serverSaw("open table 2 guests 3", 5000));
		assertTrue(serverSaw("-> 40 00", 3000));
		// g_FormMenuMain being set shows that the menu came up after the 40 reply.
		assertTrue(host.pumpUntil(() -> Mod_Init.g_FormMenuMain != null, 5000));
		// Exactly one 40 request reached the server, so the refused 0 sent nothing.
		assertEquals(1, server.lines().stream().filter(l -> l.startsWith("<- 40")).count());
	}
}
