package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import galronor.model.Order;
import galronor.semoor.FormOrder;

import org.junit.Test;

/**
 * A 41 the stand-in rejects for short stock comes back on the row with the app's message and the
 * quantity left; an order whose lines were all taken back to 0 is not sent.
 */
public class OrderErrorTest extends MenuCase {
	@Test
	public void shortStockIsShownOnTheRowAndAnEmptyOrderIsNotSent() throws Exception {
		openMenu();
		tapMenu("top1-1.xml");
		tapMenu("101");
		tapMenu("101");
		// Stock is cut after the two taps and before sending, so the server's check refuses the
		// quantity of 2.
		server.command("stock 101 1");
		look("menu-ordered");
		host.tapButton("order");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrder, 3000));
		host.tapButton("ok");
		assertTrue(serverSaw("-> 41 01", 5000));
		host.pump(500);
		assertTrue(host.top() instanceof FormOrder);
		assertEquals("Only 1 of Salmon left.", host.button("err").getText());

		// Two taps take Salmon from 2 to 0.
		host.tapButton("sub");
		host.tapButton("sub");
		assertEquals(0, Order.QuantitySum());
		host.tapButton("ok");
		host.pump(1500);
		// Only one 41 was logged, so the second ok sent nothing.
		assertEquals(1, server.lines().stream().filter(l -> l.startsWith("<- 41")).count());
		assertTrue(host.top() instanceof FormOrder);
		host.tapButton("back");
		look("menu-empty-again");
		// With nothing ordered, the menu's order button is disabled again.
		assertFalse(host.button("order").getEnabled());
	}
}
