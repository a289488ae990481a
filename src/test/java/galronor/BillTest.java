/*
 * Sends Salmon twice and Tuna, opens history and checks the rows and totals against the server's
 * 1000. It then splits the bill in FormAccountAA by 3, by an empty entry and by 0, and goes back
 * through FormAccount to FormMain.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import galronor.model.Btn;
import galronor.semoor.FormAccount;
import galronor.semoor.FormAccountAA;
import galronor.semoor.FormMain;

import org.junit.Test;

/** Job 9 in the free layout: history after an order of several dishes, then the bill split by 3, by nothing and by 0. */
public class BillTest extends BillCase {
	@Test
	public void historyShowsTheStoresLinesAndTotalAndTheSplitRoundsUp() throws Exception {
		openMenu();
		orderSalmonTwiceAndTuna();
		host.tapButton("history");
		// History is requested with E7 first, and only then is FormAccount awaited.
		assertTrue(serverSaw("-> E7 00", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormAccount, 3000));
		look("history");
		List<Btn> names = shown("name", null);
		assertEquals(2, names.size());
		assertTrue(names.get(0).getText().endsWith("Salmon"));
		assertTrue(names.get(1).getText().endsWith("Tuna"));
		assertEquals("2", shown("quantity", null).get(0).getText());
		assertEquals("$300", shown("sum", null).get(0).getText());
		// the stand-in's total (2 x 300 + 400); no guest count from BC, so one share is the whole sum
		assertEquals("$1000", shown("sum", "lab").get(0).getText());
		assertEquals("$1000", shown("aa", "lab").get(0).getText());

		host.tapButton("aa");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormAccountAA, 3000));
		host.tapButton("3");
		host.tapButton("dialog.callback");
		look("split-by-3");
		// 1000 / 3 = 333.33, rounded up to 334 so three shares cover the bill. No err button is
		// visible.
		assertEquals("$334", host.button("aa").getText());
		assertEquals(null, host.button("err"));
		host.tapButton("ce");
		host.tapButton("dialog.callback");
		// An empty entry leaves the amount blank and shows err.
		assertEquals("", host.button("aa").getText());
		assertTrue(host.button("err").getVisible());
		host.tapButton("0");
		host.tapButton("dialog.callback");
		look("split-by-0");
		// Dividing by 0 likewise leaves the amount blank.
		assertEquals("", host.button("aa").getText());
		host.tapButton("dialog.ok");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormAccount, 3000));
		host.tapButton("back");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMain, 3000));
	}
}
