/*
 * Opens table 2 with tw_mt_showmoney_flg, orders Salmon at 300 and Tuna at 400, waits for the dish
 * screen to come back and opens history. The server must report 2 rows totalling 700, and
 * FormHistory must show that total and one list row per line.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import galronor.semoor.FormDishSelect;
import galronor.semoor.FormHistory;
import galronor.semoor.FormOrderOk;
import galronor.semoor.R;

import org.junit.Test;

/** Job 9 on the _mt layout 2 with the money shown (ini tw_mt_showmoney_flg): FormHistory lists the stand-in's lines and total. */
public class HistoryTest extends FixedLayoutCase {
	@Test
	public void historyListsTheLinesAndTheStoresTotal() throws Exception {
		openTable("2", "tw_mt_showmoney_flg", "1");
		openSushi();
		orderSalmonAndTuna(R.id.llayout_free, R.id.btn_next_free, "2/2");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrderOk, 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormDishSelect, 8000));
		host.click(R.id.history_layout);
		// 300 + 400 = 700, the two lines just ordered.
		assertTrue(serverSaw("2 rows, total 700", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormHistory, 5000));
		// The pump lets the ListView create its row views; getChildAt below only returns rows that
		// exist.
		host.pump(500);
		shot("history");
		assertEquals("$700", text(R.id.txt_totalamount));
		ListView list = host.top().findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0's name column reads Salmon with a trailing tab, and row 1's col6 shows Tuna's 400
		// with a dollar sign.
		assertEquals("Salmon\t", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.col3)).getText().toString());
		assertEquals("$400", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.col6)).getText().toString());
	}
}
