/*
 * Orders again from the history of ticket 1001: the dish-add screen lists the earlier dishes, and
 * taps on a history row build the new order. The checks read the store's log of the history
 * request and of the accepted order.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galronor.semoor.FormDishAddo;
import galronor.semoor.FormMain;
import galronor.semoor.FormOrder;

import org.junit.Test;

/** Job 10 in the free layout: order again from the ticket's history; the new order reaches the stand-in. */
public class ReorderTest extends BillCase {
	@Test
	public void aPastDishIsPickedFromTheHistoryAndOrderedAgain() throws Exception {
		openMenu();
		orderSalmonTwiceAndTuna();
		host.tapButton("dishAddo");
		assertTrue(serverSaw("history of ticket 1001 para 0", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormDishAddo, 3000));
		assertEquals("Salmon", shown("dish_name_his", null).get(0).getText());
		assertEquals("Tuna", shown("dish_name_his", null).get(1).getText());
		// Three taps on the Tuna history row pick three; the tap on the picked row below leaves
		// two, the x2 the store later logs.
		tap(shown("dish_name_his", null).get(1));
		tap(shown("dish_name_his", null).get(1));
		tap(shown("dish_name_his", null).get(1));
		// a tap on the picked row takes one back
		tap(shown("dish_name", null).get(0));
		look("tuna-twice");
		host.tapButton("funcOrder");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMain, 3000));
		assertTrue(host.button("order").getEnabled());
		host.tapButton("order");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrder, 3000));
		host.tapButton("ok");
		// Store.net41 notes each row as [row] id name xQTY @sent price, and its summary gives 2 ×
		// 400 = 800 for this order and 1800 for the ticket, so the earlier rows came to 1000.
		assertTrue(serverSaw("[1] 102 Tuna x2 @400;", 5000));
		assertTrue(serverSaw("order 800, ticket total 1800", 2000));
	}
}
