/*
 * Opens table 4 with ini flag tw_mt_menu_dsp_flg set to 2 and adds Salmon and Tuna within the
 * single dish pager. It then has the server mark tuna out of stock, so the first order is refused
 * and kept; stock is restored and the order is sent again. Finally it uses staff call and history
 * from the dish screen and the way back to the group grid.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galronor.model.Order;
import galronor.semoor.FormDishSelect;
import galronor.semoor.FormHistory;
import galronor.semoor.FormMenu;
import galronor.semoor.FormMessageBox1;
import galronor.semoor.FormMessageBox2;
import galronor.semoor.FormOrderOk;
import galronor.semoor.R;

import org.junit.Test;

/** Jobs 4, 5, 7-9, 11 on the _mt layout 4 (its _dsp dish screen): link pages inside the dish pager, a refused and a sent order, then staff call and history from the dish screen. */
public class FixedLayout4Test extends FixedLayoutCase {
	@Test
	public void tableGroupsTwoPagesOrderAndTheDishScreenButtons() throws Exception {
		openTable("4", "tw_mt_menu_dsp_flg", "2");
		openSushi();
		// layout 4 pages every group in one pager: Sushi's two link pages, then one page each
		assertEquals("1/6", text(R.id.txt_page));
		// Page 1/6 means 6 pages: Sushi's 2 plus 4 more. Page 2 is reached inside the same
		// dish_listview, using btn_next.
		addSalmonAndTuna(R.id.dish_listview, R.id.btn_next, "2/6");
		// the store runs out of tuna meanwhile: the order comes back refused and stays
		server.command("stock 102 0");
		host.click(R.id.btn_order);
		// Status 01 instead of 00 marks the refusal. After its message box, both lines are still
		// in Order.OrderList, so the same order can be sent again.
		assertTrue(serverSaw("-> 41 01", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1, 5000));
		host.tapButton("dialog.ok");
		assertEquals(2, Order.OrderList.size());
		server.command("stock 102 10");
		// With stock back at 10, sendOrder resends the kept lines and expects the 00 reply.
		sendOrder();
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrderOk, 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormDishSelect, 8000));

		host.click(R.id.staffcall_layout);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox2, 5000));
		host.tapButton("dialog.ok");
		assertTrue(serverSaw("-> AA 00", 5000));
		host.pump(500);
		host.click(R.id.textView_btn);
		host.click(R.id.history_layout);
		assertTrue(serverSaw("-> E7 00", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormHistory, 5000));
		// From FormHistory, btn_top and then top_menu_layout lead back to the group grid.
		host.click(R.id.btn_top);
		host.click(R.id.top_menu_layout);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMenu, 5000));
	}
}
