/*
 * Runs the same table-open and two-page order as layout 1, but on layout 2, where the dish screen
 * stays under the order-OK screen. It then tries FormMenu's staff-call and pay buttons, each of
 * which asks for confirmation in FormMessageBox2 before anything goes to the server.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galronor.semoor.FormDishSelect;
import galronor.semoor.FormHistory;
import galronor.semoor.FormMenu;
import galronor.semoor.FormMessageBox1;
import galronor.semoor.FormMessageBox2;
import galronor.semoor.FormOrderOk;
import galronor.semoor.R;

import org.junit.Test;

/** Jobs 4, 5, 7-9, 11 on the _mt layout 2: FormMenu, FormDishSelect, then staff call, check-out and history. */
public class FixedLayout2Test extends FixedLayoutCase {
	@Test
	public void tableGroupsTwoPagesOrderAndTheMenuButtons() throws Exception {
		openTable("2");
		openSushi();
		assertEquals("1/2", text(R.id.txt_page));
		orderSalmonAndTuna(R.id.llayout_free, R.id.btn_next_free, "2/2");
		// layouts 2 and 4 keep the dishes open under the order-OK screen
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrderOk, 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormDishSelect, 8000));
		host.click(R.id.top_menu_layout);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMenu, 5000));

		// Staff call sends AA only after OK is tapped in the confirm box. The 500 ms pump lets the
		// following screen draw before its screenshot and before textView_btn is clicked.
		host.click(R.id.staffcall_layout);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox2, 5000));
		host.tapButton("dialog.ok");
		assertTrue(serverSaw("-> AA 00", 5000));
		host.pump(500);
		shot("staff-called");
		host.click(R.id.textView_btn);

		// Pay takes two boxes: a FormMessageBox2 confirm, then a FormMessageBox1 notice. Only
		// after both does E7 go out and FormHistory open.
		host.click(R.id.pay_layout);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox2, 5000));
		host.tapButton("dialog.ok");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1, 5000));
		host.tapButton("dialog.ok");
		assertTrue(serverSaw("-> E7 00", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormHistory, 5000));
	}
}
