package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.model.Btn;
import galronor.model.Order;
import galronor.semoor.FormOrder;

import org.junit.Test;

/**
 * The order lines of the 41 body: a dish's sub-choices follow it as sub lines (flag 1) with the
 * master price of the sub dish, and a memo "id!count|…" is sent as each memo code repeated count
 * times; FormOrder totals them with the master prices.
 */
public class OrderLineTest extends MenuCase {
	@Test
	public void subChoicesBecomeSubLinesAndMemosAreRepeatedCodes() throws Exception {
		openMenu();
		// The second argument holds the sub choices and the third the memos, as the expected
		// string below shows.
		Order.Add("401", "601!1|603!2", "", "", 2, true, -1);
		Order.Add("104", "", "A01!2|B01!1", "", 1, true, -1);
		// Every line begins with CRLF. The sub lines carry flag 1 and their master prices, 601 at
		// 0 and 603 at 50. The memo A01!2|B01!1 becomes A01A01B01.
		assertEquals("\r\n1,401,2.0,900.0,0,,0,,1"
				+ "\r\n1,601,1,0.0,1,,0,"
				+ "\r\n1,603,2,50.0,1,,0,"
				+ "\r\n1,104,1.0,500.0,0,A01A01B01,0,,1", Order.getOrderString());

		// Reloads so the menu shows lines that were added outside its buttons.
		Mod_Init.g_FormMenuMain.LoadData();
		look("menu-ordered");
		host.tapButton("order");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrder, 3000));
		host.pump(500);
		// 2 x (900 + 2 x 50) + (500 + 2 x 0 + 100)
		java.lang.reflect.Field total = FormOrder.class.getDeclaredField("sum");
		total.setAccessible(true);
		assertEquals(Mod_Common.ToPrice(2600), ((Btn) total.get(host.top())).getText());
		host.tapButton("ok");
		assertTrue(serverSaw("[1] 401 Lunch set x2 @900 +sub 601 x1 +sub 603 x2; [2] 104 Eel x1 @500 memo A01A01B01;", 5000));
		assertTrue(serverSaw("order 2600", 3000));
	}
}
