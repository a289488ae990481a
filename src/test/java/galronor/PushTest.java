package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_Init;
import galronor.semoor.FormLaneTimer;
import galronor.semoor.FormMain;
import galronor.semoor.FormMediaPlayActivity;
import galronor.semoor.FormMessageBox1;
import galronor.semoor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 16 in the free layout: each push typed at the stand-in brings up its screen or change. */
public class PushTest extends AppCase {
	@Test
	public void eachPushBringsUpItsScreenOrChange() throws Exception {
		FormMain main = bootToTableWait();

		// A second B0 adds a row to the open lane timer instead of opening a new one.
		server.command("push B0 1 101 2");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormLaneTimer, 5000));
		server.command("push B0 1 102 1");
		assertTrue(host.pumpUntil(() -> "Tuna ×1".equals(host.button("dish2").getText()), 3000));
		assertEquals("Salmon ×2", host.button("dish1").getText());
		// closes itself after LOCAL.XML lanewaittime
		assertTrue(host.pumpUntil(() -> host.top() == main, 8000));

		server.command("push 82 1");
		assertTrue(host.pumpUntil(() -> view(main).equals("viewClearTableWait.xml"), 5000));
		// 82 also sets this static counter to 1.
		assertEquals(1, Mod_Init.int_ClearTableWait);
		server.command("push F0 83 1");
		assertTrue(host.pumpUntil(() -> view(main).equals("viewCustomerModeTableWait.xml"), 5000));

		server.command("push BC 1");
		assertTrue(host.pumpUntil(() -> view(main).equals("menuMain1.xml"), 5000));
		assertEquals("1001", Mod_Common.TicketID);

		server.command("push 81 30 1");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1, 5000));
		// 81 with 30 gives the minutes in the message and sets the drink flag.
		assertEquals("Drinks can be ordered for 30 minutes.", host.button("message").getText());
		assertEquals(1, Mod_CommonSpe.int_NowDrinkBool);
		host.tapButton("dialog.ok");

		server.command("stock 101 0");
		server.command("push A0");
		assertTrue(host.pumpUntil(() -> Mod_CommonSpe.getUnderStock(Mod_Init.understock, "101") != null
				&& Mod_CommonSpe.getUnderStock(Mod_Init.understock, "101").quantity == 0, 5000));

		server.command("push C1 2");
		assertTrue(host.pumpUntil(() -> view(main).equals("menuMain2.xml") && host.top() instanceof FormMessageBox1, 5000));
		assertEquals("2", Mod_Common.getIniMeal());
		assertEquals("The menu has changed.", host.button("message").getText());
		// This message box closes without a tap.
		assertTrue(host.pumpUntil(() -> !(host.top() instanceof FormMessageBox1), 5000));

		server.command("push 72 101");
		assertTrue(host.pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_msg)).getText().toString().endsWith("Salmon"));
		host.click(R.id.textView_btn);
		// 72 with a dish id shows a dialog ending in its name; the dialog's button closes it.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		server.command("push 49 1:0");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMediaPlayActivity, 5000));
		// the clip 0001_lose.mp4 plays, then the game closes
		assertTrue(host.pumpUntil(() -> host.top() == main, 8000));

		server.command("push E9 1");
		assertTrue(host.pumpUntil(() -> view(main).equals("viewCustomerModeTableWait.xml"), 5000));
		// E9 returns to table wait and clears the ticket id.
		assertEquals("", Mod_Common.TicketID);
	}

	static String view(FormMain main) {
		// Compares only the file name, so a folder in the stored name does not matter.
		return new java.io.File(main.LayoutMain.getNowXmlFile()).getName();
	}
}
