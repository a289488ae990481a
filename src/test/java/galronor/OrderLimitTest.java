/*
 * Sets the per-order limit to 3 and tries to go past both limits. Dessert refuses a third at its
 * group limit, and sushi refuses a fourth unit overall. Each refusal shows its message box and
 * leaves the quantity unchanged.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galronor.model.Order;
import galronor.semoor.FormMenuMain;
import galronor.semoor.FormMessageBox1;

import org.junit.Test;

/** The limits on adding dishes: the group's orderlimit_num per table (dessert: 2) and ini.xml orderlimit units per order. */
public class OrderLimitTest extends MenuCase {
	@Test
	public void groupLimitAndOrderLimitRefuseTheAddWithTheirMessages() throws Exception {
		// orderlimit 3 caps the whole order at three units.
		FormMenuMain menu = openMenu("orderlimit", "3");
		tapMenu("top1-5.xml");
		tapMenu("501");
		tapMenu("501");
		// The third dessert is over the group's limit of 2: the message box opens and nothing is
		// added.
		tapMenu("501");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1, 3000));
		assertEquals("Dessert: up to 2 per table.", host.button("message").getText());
		host.tapButton("dialog.ok");
		assertEquals(2, Order.QuantitySum());
		// the bottom bar's + on the last dish keeps to the same group limit
		host.tapButton("bottom_OrderAdd");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1, 3000));
		host.tapButton("dialog.ok");
		assertEquals(2, Order.QuantitySum());

		tapMenu("top1-1.xml");
		// Two desserts plus this sushi make 3; the next tap reaches orderlimit.
		tapMenu("101");
		assertEquals(3, Order.QuantitySum());
		tapMenu("101");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1, 3000));
		assertEquals("Up to 3 items per order.", host.button("message").getText());
		host.tapButton("dialog.ok");
		assertEquals(3, Order.QuantitySum());
		// A refused add leaves the menu on the page it was showing.
		assertEquals("main1-1-1.xml", menu.m_Frames.main.NowXmlFile);
	}
}
