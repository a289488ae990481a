package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import galronor.common.Mod_Common;
import galronor.semoor.FormDoubleTableWaitActivity;
import galronor.semoor.FormMenu;
import galronor.semoor.FormMessageBox2;
import galronor.semoor.FormTableSelect;
import galronor.semoor.FormTableSelectConfirm;
import galronor.semoor.R;
import galronor.stub.StoreServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Job 14: layout 4 with isDoubleTable on an 8-inch tablet (the _8inch layouts): the left
 * table opens with BC, the right one is picked from the server's list (BE) once the register has
 * opened it, and its order goes through the confirm box.
 */
@Config(qualifiers = "w1020dp-h580dp-land-mdpi")
public class FixedLayoutDoubleTableTest extends FixedLayoutCase {
	@Test
	public void bothTablesOpenAndTheRightOneOrders() throws Exception {
		install("fixLayout", "4", "isDoubleTable", "1");
		ini("tw_mt_show_order_confirm_flg", "1");
		server = StoreServer.start(new File(BASE, "stubs/data"));
		host.screenshotsTo(new File(BASE, "target/screens/" + getClass().getSimpleName()));
		host.start();
		assertTrue(serverSaw("-> A0 00", 60000));
		host.pump(1000);
		assertTrue(host.top() instanceof FormDoubleTableWaitActivity);

		assertEquals("Table 1", text(R.id.txt_lefttablename));
		host.click(R.id.txt_lefttablename);
		assertTrue(serverSaw("<- BC seq", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMenu, 5000));
		assertEquals("Table 1", text(R.id.txt_tableName));
		host.click(R.id.layout_back);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormDoubleTableWaitActivity, 5000));

		// the register opens table 2; the right side picks it from the table list
		server.command("push BC 2");
		host.click(R.id.txt_righttablename);
		assertTrue(serverSaw("-> BE 00", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormTableSelect, 5000));
		host.tapButton("table2");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormTableSelectConfirm, 5000));
		host.tapButton("dialog.ok");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMenu, 5000));
		assertEquals("Table 2", text(R.id.txt_tableName));
		host.pump(1000);

		openSushi();
		tapPage(R.id.dish_listview, 260, 190);
		host.click(R.id.btn_order);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox2, 5000));
		host.tapButton("dialog.ok");
		assertTrue(serverSaw("accepted ticket 1002: 101 x1=300", 5000));
		// after the order-OK screen the tablet waits for its two tables again
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormDoubleTableWaitActivity, 8000));

		// back from the left table, the wait screen shows both names and the current one stays the left
		host.click(R.id.txt_lefttablename);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMenu, 5000));
		host.click(R.id.layout_back);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormDoubleTableWaitActivity, 5000));
		assertEquals("Table 2", text(R.id.txt_righttablename));
		assertEquals("Table 1", Mod_Common.getNowTableName());
	}
}
