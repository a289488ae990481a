/*
 * Installs fixed layout 3 and has the server push a 72 for dishes 101 and 102. It checks the
 * MsgDialog notice text and the arrival counter, then checks that the notice is still open after 7
 * s. Its return button must send 71, the server must log the acknowledgement, the notice must
 * close, and the pending list must empty.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import galronor.common.Mod_Init;
import galronor.util.MsgDialog;
import galronor.semoor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 16, push 72 in layout 3: the full-screen arrival notice stays until its return button's 71 is answered. */
public class ArrivalTest extends FixedLayoutCase {
	@Test
	public void arrivalNoticeReturnSends71() throws Exception {
		install("fixLayout", "3");
		startToTableWait();
		server.command("push 72 101 102");
		// The dialog must be both a MsgDialog and showing, since ShadowDialog also reports dialogs
		// already dismissed.
		assertTrue(host.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof MsgDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 5000));
		Dialog notice = ShadowDialog.getLatestDialog();
		// The two pushed dishes appear as their names joined by CRLF.
		assertEquals("Salmon\r\nTuna", text(notice));
		assertEquals(1, Mod_Init.gArriveTimes);
		shot("arrival");
		// layout 3 never closes it by itself
		host.pump(7000);
		assertTrue(notice.isShowing());

		host.click(R.id.textView_btn);
		// The server sees the 71 before the notice closes and gArriveTimes returns to 0.
		assertTrue(serverSaw("<- 71 ", 5000));
		assertTrue(serverSaw("arrival acknowledged table 1 lane level 1", 1000));
		assertTrue(host.pumpUntil(() -> !notice.isShowing(), 5000));
		assertEquals(0, Mod_Init.gArriveTimes);
		assertTrue(server.command("state").contains("arrivals pending: []"));
	}

	private static String text(Dialog d) {
		return ((android.widget.TextView) d.findViewById(R.id.textView_msg)).getText().toString();
	}
}
