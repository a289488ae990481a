/*
 * Opens table 1 on fixed layout 1 and switches to English. It then goes back to the group grid
 * through the dish screen's top-menu button and checks that the language was kept. After switching
 * back, it orders two dishes across the two Sushi pages and tries FormMenu's history and
 * staff-call buttons.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galronor.common.Mod_Init;
import galronor.semoor.FormAccount;
import galronor.semoor.FormMenu;
import galronor.semoor.FormStaffCall;
import galronor.semoor.R;

import org.junit.Test;

/** Jobs 4, 5, 7-9, 11 on the dim-sum layout (fixLayout 1): FormMenu, FormDishSelect, then pay/history/staff call. */
public class FixedLayout1Test extends FixedLayoutCase {
	@Test
	public void tableGroupsTwoPagesOrderAndTheMenuButtons() throws Exception {
		FormMenu first = openTable("1");
		// the language chosen stays when the menu screen opens again
		host.click(R.id.btn_eng);
		openSushi();
		host.click(R.id.top_menu_layout);
		// The check is by identity against first, so a FormMenu still on top from before does not
		// count; only a newly opened one does.
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMenu && host.top() != first, 5000));
		// After btn_eng, the stored Language value is l2, and it survives the new FormMenu.
		assertEquals("l2", Mod_Init.Language);
		host.click(R.id.btn_zh);
		openSushi();
		assertEquals("1/2", text(R.id.txt_page));
		orderSalmonAndTuna(R.id.llayout_free, R.id.btn_next_free, "2/2");
		// the order-OK screen, then back to the group grid
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMenu, 8000));

		// On this layout, history first sends E7 to the server, answered with status 00, and only
		// then shows FormAccount; back returns to the group grid.
		host.click(R.id.history_layout);
		assertTrue(serverSaw("-> E7 00", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormAccount, 5000));
		host.tapButton("back");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMenu, 5000));
		host.click(R.id.staffcall_layout);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormStaffCall, 5000));
	}
}
