/*
 * Opens table 3 on fixed layout 3, checks that the layout's arrival sound file was installed, and
 * orders two dishes. It then reopens the Sushi dishes and uses the history and staff-call buttons
 * that sit on the dish screen itself.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import galronor.semoor.FormAccount;
import galronor.semoor.FormDishSelect;
import galronor.semoor.FormMenu;
import galronor.semoor.FormStaffCall;
import galronor.semoor.R;

import org.junit.Test;

/** Jobs 4, 5, 7-9, 11 on the Tainan layout (fixLayout 3): FormMenu, FormDishSelect and its staff-call and history buttons. */
public class FixedLayout3Test extends FixedLayoutCase {
	@Test
	public void tableGroupsTwoPagesOrderAndTheDishScreenButtons() throws Exception {
		openTable("3");
		// the Tainan arrival sound is installed for this layout
		assertTrue(new File(AppHost.ROOT, "sound/Touchaku.mp3").length() > 0);
		openSushi();
		assertEquals("1/2", text(R.id.txt_page));
		orderSalmonAndTuna(R.id.llayout_free, R.id.btn_next_free, "2/2");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMenu, 8000));

		openSushi();
		// On this layout, history and staff call are pressed from FormDishSelect, and back from
		// FormAccount returns to the dish screen, not to the group grid.
		host.click(R.id.history_layout);
		assertTrue(serverSaw("-> E7 00", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormAccount, 5000));
		host.tapButton("back");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormDishSelect, 5000));
		host.click(R.id.staffcall_layout);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormStaffCall, 5000));
	}
}
