/*
 * Helpers on top of MenuCase for tests that need a sent order. orderSalmonTwiceAndTuna taps
 * dishes, confirms in FormOrder, and waits for the server's order line and the return to FormMain.
 * shown and tap find and press XML-screen buttons by element name and container.
 */
package galronor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import galronor.model.Btn;
import galronor.semoor.BascActivity;
import galronor.semoor.FormMain;
import galronor.semoor.FormOrder;

/** Base of the bill, re-order, staff-call and checkout tests: an order sent through the menu first, and the screens' rows by element name. */
public abstract class BillCase extends MenuCase {

	/** Salmon twice and Tuna from the welcome page, sent: 1000 at the stand-in. */
	protected void orderSalmonTwiceAndTuna() throws Exception {
		tapMenu("101");
		tapMenu("101");
		tapMenu("102");
		host.tapButton("order");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrder, 3000));
		host.tapButton("ok");
		assertTrue(serverSaw("order 1000, ticket total", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMain, 8000));
		// Once the send is done, the order button is expected to be disabled again.
		assertFalse(host.button("order").getEnabled());
	}

	/** The shown buttons of that element name (BtnType) in that container (ParentType) on the top XML screen, top to bottom. */
	protected List<Btn> shown(String type, String container) {
		List<Btn> l = new ArrayList<>();
		for (Btn b : ((BascActivity) host.top()).LayoutMain.PageView.Btns) {
			// A null container matches buttons of any ParentType.
			if (b.getVisible() && b.getBtnType().equals(type) && (container == null || b.ParentType.equals(container))) l.add(b);
		}
		// Sorting by top edge gives screen order whatever order Btns holds. Rows with the same top
		// keep their list order, since List.sort is stable.
		l.sort((a, b) -> a.getRect().top - b.getRect().top);
		return l;
	}

	protected void tap(Btn b) throws Exception {
		// The rect centre is passed as screen coordinates, which assumes the page view starts at
		// the window origin.
		host.tap(b.getRect().centerX(), b.getRect().centerY());
	}
}
