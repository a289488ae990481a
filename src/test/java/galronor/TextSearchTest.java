/*
 * A manager opens table 2 for three guests from the picker, then orders Cola found by search and
 * Salmon from the first parent group in one order. After the order screen the picker comes back
 * with table 2 shown in use.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.ListView;

import galronor.semoor.FormOrderOk;
import galronor.semoor.FormTextSearch;
import galronor.semoor.FormTextSearch_TableActivity;
import galronor.semoor.R;

import org.junit.Test;

/** Jobs 4-8 in the text-search layout: a manager opens a free table, dishes found by search and by group are ordered. */
public class TextSearchTest extends TextSearchCase {
	@Test
	public void managerOpensFreeTableOrdersSearchedAndGroupDishes() throws Exception {
		startToTablePicker();
		// Row 1 of the list is table 2; btn_3 below sets the three guests of the 40 request.
		tapRow(R.id.listView1, 1);
		tapRow(R.id.manager_listview, 0);
		key("1234");
		host.click(R.id.btnconfirm);
		host.click(R.id.btn_3);
		host.click(R.id.okbtn);
		assertTrue(serverSaw("open table 2 guests 3;0;0", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormTextSearch, 10000));
		host.pump(500);

		search("cola");
		host.click(R.id.img_close);
		tap(cell(0));
		GridView parents = (GridView) host.top().findViewById(R.id.parentgroup_gridview);
		tap(parents.getChildAt(0));
		assertEquals("Salmon", cellName(0));
		tap(cell(0));
		host.click(R.id.btnorder);
		host.tapButton("dialog.ok");
		// Store.net41's note lists the rows in the order sent: the searched Cola first, then
		// Salmon.
		assertTrue(serverSaw("table 2 ticket 1002: [1] 302 Cola x1 @200; [2] 101 Salmon x1 @300;", 10000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrderOk, 5000));

		assertTrue(host.pumpUntil(() -> host.top() instanceof FormTextSearch_TableActivity, 10000));
		// netBE's summary ends in "U in use"; this waits for the one list answered with two tables
		// in use.
		assertTrue(host.pumpUntil(() -> server.lines().stream().filter(l -> l.contains("2 in use")).count() == 1, 5000));
		host.pump(300);
		assertTrue(((FormTextSearch_TableActivity) host.top()).has_TableInfo.containsKey("2"));
		ListView tables = (ListView) host.top().findViewById(R.id.listView1);
		// Row 1, table 2, must carry this background colour once the table is in use.
		assertEquals(0xFF6965A9, ((ColorDrawable) tables.getChildAt(1).getBackground()).getColor());
	}
}
