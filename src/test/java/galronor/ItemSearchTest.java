package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import galronor.model.Order;
import galronor.semoor.FormMain;
import galronor.semoor.FormOrder;
import galronor.semoor.FormOrderOk;

import org.junit.Test;

/** Job 6 by code (LOCAL.XML isItemSearch 1): the table opens on the item-search keypad, a dish is found by its number and ordered. */
public class ItemSearchTest extends MenuCase {
	@Test
	public void dishTypedByNumberIsAddedAndOrdered() throws Exception {
		AppHost.prepareStorage(true);
		File local = new File(AppHost.ROOT, "LOCAL.XML");
		String xml = new String(Files.readAllBytes(local.toPath()), "UTF-8");
		// The replace only acts on this exact text with value 0; any other spelling leaves the
		// file unchanged, and the view check below then fails.
		Files.write(local.toPath(), xml.replace("<isItemSearch value=\"0\"/>", "<isItemSearch value=\"1\"/>").getBytes("UTF-8"));
		FormMain main = startToTableWait();
		host.tapButton("start");
		assertTrue(serverSaw("-> BC 00", 5000));
		// The start tap opens the search keypad instead of the menu only because of the flag
		// written above.
		assertTrue(host.pumpUntil(() -> main.LayoutMain.getNowXmlFile().equals("viewItemSearch.xml"), 5000));
		host.pump(300);

		// A lone 9 matches no dish, so the error text shows; c clears the entry before 101 is
		// typed.
		host.tapButton("9");
		assertEquals("No item with this number.", host.button("err").getText());
		host.tapButton("c");
		host.tapButton("1");
		host.tapButton("0");
		host.tapButton("1");
		assertEquals("Salmon", host.button("dish_name").getText());
		// Screen pixels on the keypad view; the quantity starts at 1, so one + gives 2.
		host.tap(370, 312); // + on the quantity
		assertEquals("2", host.button("dish_num").getText());
		host.tap(325, 445); // add to order
		assertEquals(2, Order.QuantitySum());
		// After the add, the name field is empty again, ready for the next number.
		assertEquals("", host.button("dish_name").getText());
		look("search-added");

		host.tapButton("order");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrder, 3000));
		host.tapButton("ok");
		assertTrue(serverSaw("[1] 101 Salmon x2 @300;", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrderOk, 3000));
		// When the confirmation screen closes, FormMain is back on the search view instead of
		// table wait.
		assertTrue(host.pumpUntil(() -> host.top() == main, 6000));
		assertEquals("viewItemSearch.xml", main.LayoutMain.getNowXmlFile());
	}
}
