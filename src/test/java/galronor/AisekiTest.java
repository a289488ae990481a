/*
 * One long scenario test run against the scripted server. LOCAL.XML gets isAiseki before startup,
 * five cards are seated, and the test walks the verify, order, move, leave and pay screens. Each
 * step is checked by the commands the server saw (serverSaw) and by its state dump. state returns
 * that dump, and readCard types a number into the open card dialog and confirms it. The steps
 * build on each other: the closing checks expect 13 to have moved and 14 to have paid.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galronor.common.Mod_Init;
import galronor.common.Xml_Local;
import galronor.semoor.FormAisekiTableActivity;
import galronor.semoor.FormMain;
import galronor.semoor.FormMessageBox1;
import galronor.semoor.FormOrder;
import galronor.semoor.R;
import galronor.semoor.VerifyCardActivity;
import galronor.semoor.aisekiDismissActivity;
import galronor.semoor.aisekiPayActivity;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

/**
 * Job 13 in shared-table mode (LOCAL.XML isAiseki, as FormCommunication writes it): five cards seated at table 1
 * are verified (26/2a), two of them order (41 with the card), one moves to table 2 (21/2C), one leaves paying
 * (28), one pays singly and the rest together (28); an unknown card gets the card dialog's own message.
 */
public class AisekiTest extends MenuCase {
	private String state() {
		return server.command("state");
	}

	/** The card dialog: the number typed in, then confirm. */
	private void readCard(String no) throws Exception {
		((EditText) Mod_Init.m_FormCardRead.findViewById(R.id.card_no)).setText("");
		host.type(no);
		host.click(R.id.Button_confirm);
	}

	@Test
	public void cardsAreVerifiedOrderMoveLeaveAndPay() throws Exception {
		AppHost.prepareStorage(true);
		// SDCardRoot points at the prepared folder only while LOCAL.XML is written, and is set
		// back to empty before the app starts.
		Mod_Init.SDCardRoot = AppHost.ROOT.getPath() + "/";
		Xml_Local.WriteLocalXml("isAiseki", "1");
		Mod_Init.SDCardRoot = "";
		startToTableWait();
		assertTrue(Mod_Init.bAiseki);
		// Each command seats one card with its sex at table 1. The state checks show 0 for 11, 13
		// and 15, and 1 for 12 and 14.
		for (String c : new String[] { "11 0", "12 1", "13 0", "14 1", "15 0" }) server.command("card " + c + " 1");

		// verify: a heartbeat asks for the unverified cards (26 flag 0); all five ticked, then confirmed (2a)
		assertTrue(host.pumpUntil(() -> host.top() instanceof VerifyCardActivity, 40000));
		assertTrue(serverSaw("cards of table 1 flag 0", 1000));
		for (int id : new int[] { R.id.chk_card01, R.id.chk_card02, R.id.chk_card03, R.id.chk_card05, R.id.chk_card06 }) host.click(id);
		assertTrue(host.pumpUntil(() -> host.top().findViewById(R.id.Button_confirm).isShown(), 3000));
		host.click(R.id.Button_confirm);
		assertTrue(serverSaw("verify cards [11, 12, 13, 14, 15] at table 1", 3000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMain, 3000));
		assertTrue(state().contains("15 sex 0 table 1 ticket  verified"));

		// order: the men's button sends the last men's card, the women's button the last women's card
		host.tapButton("start");
		assertTrue(host.pumpUntil(() -> Mod_Init.g_FormMenuMain != null, 5000));
		host.pump(500);
		tapMenu("101");
		host.tapButton("order");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrder && host.button("ok_female").getEnabled(), 5000));
		host.tapButton("ok");
		// ok sent card 15, the last man seated. The women's order below goes out as 14.
		assertTrue(serverSaw("ticket 1001 card 15: [1] 101 Salmon x1", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMain, 8000));
		tapMenu("102");
		host.tapButton("order");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrder && host.button("ok_female").getEnabled(), 5000));
		host.tapButton("ok_female");
		assertTrue(serverSaw("ticket 1001 card 14: [1] 102 Tuna x1", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMain, 8000));
		// 14 now holds ticket 1001. The final state check shows 15 holds it too, while 11 and 12
		// hold none.
		assertTrue(state().contains("14 sex 1 table 1 ticket 1001 verified"));

		// move: on a dish page's bottom bar, leave, continue, card 13 to table 2 (21, 2C)
		tapMenu("top1-1.xml");
		host.tapButton("aiseki_dismiss");
		assertTrue(host.pumpUntil(() -> host.top() instanceof aisekiDismissActivity, 5000));
		host.click(R.id.btn_continue);
		readCard("13");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormAisekiTableActivity, 5000));
		GridView grid = host.top().findViewById(R.id.table_gridview);
		assertTrue(host.pumpUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 1, 5000));
		// Table 1's tile still counts all five seated cards: three men and two women.
		assertEquals("男3名、女2名", ((TextView) grid.getChildAt(0).findViewById(R.id.txtnum)).getText().toString());
		// This is a fixed screen point on the second tile; the name check below confirms that the
		// tap hit it.
		host.tap(305, 110); // Table 2
		assertEquals("Table 2", ((TextView) host.top().findViewById(R.id.txt_tablename)).getText().toString());
		host.click(R.id.Button_confirm);
		assertTrue(serverSaw("seat card 13 at table 2", 3000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof aisekiDismissActivity, 3000));
		assertTrue(state().contains("13 sex 0 table 2 "));

		// leave: an unknown card is refused by the dialog, card 14 pays and leaves (28 2,0)
		host.click(R.id.btn_pay);
		readCard("99");
		assertEquals("該当カードがこのテーブルに関連つけていません。", AppHost.lastToast());
		readCard("14");
		assertTrue(serverSaw("settle type 2 gender 0 card 14", 3000));
		assertTrue(serverSaw("paid 14", 1000));
		// The leave screen fetched its list again, and the reply no longer contains 14.
		assertTrue(serverSaw("11:0;12:1;15:0", 3000)); // the list refreshed without 14
		host.pump(500);
		host.click(R.id.btn_back);

		// pay: card 15 alone (28 2,1), then 11 for all the rest (28 0,0); the screen closes when none is left
		host.tapButton("aiseki_payment");
		assertTrue(host.pumpUntil(() -> host.top() instanceof aisekiPayActivity, 5000));
		host.click(R.id.btn_single);
		readCard("15");
		assertTrue(serverSaw("paid 15", 3000));
		host.pump(500);
		host.click(R.id.btn_all);
		readCard("11");
		assertTrue(serverSaw("paid 11 12", 3000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMain, 3000));
		String st = state();
		// The newline after 13's verified shows that the moved card was never marked paid.
		for (String card : new String[] { "11 sex 0 table 1 ticket  verified paid", "12 sex 1 table 1 ticket  verified paid",
				"13 sex 0 table 2 ticket  verified\n", "14 sex 1 table 1 ticket 1001 verified paid", "15 sex 0 table 1 ticket 1001 verified paid" }) {
			assertTrue(st, st.contains(card));
		}
		// nothing left to pay at this table: FormMain's own message
		host.tapButton("aiseki_payment");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1, 5000));
		assertEquals("未会計カードはありません。", host.top().getIntent().getStringExtra("message"));
	}
}
