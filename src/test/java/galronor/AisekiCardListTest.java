/*
 * Robolectric tests that open the shared-table screens with a cardlist extra and check what they
 * show. The pay and leave screens count men and women and close when the list holds no usable
 * card. The card dialog accepts only cards on its list, and the verify screen shows confirm only
 * after every card is ticked. open builds a screen, runs it through setup and pumps it.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import galronor.common.Mod_Init;
import galronor.semoor.FormCardReadDialog;
import galronor.semoor.R;
import galronor.semoor.VerifyCardActivity;
import galronor.semoor.aisekiDismissActivity;
import galronor.semoor.aisekiPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The card lists of 26 as the shared-table screens read them: CARD:SEX;… (pay, leave, card dialog) and CARD;… (verify). */
@RunWith(RobolectricTestRunner.class)
public class AisekiCardListTest {
	@Before
	public void storage() throws Exception {
		if (!Mod_Init.SDCardRoot.equals("")) return; // once: the log folder is fixed at the first log line
		AppHost.prepareStorage(true);
		Mod_Init.SDCardRoot = AppHost.ROOT.getPath() + "/";
	}

	private static <T extends Activity> T open(Class<T> screen, String cardlist) throws Exception {
		// setup() takes the activity through create, start and resume, so the list has been read
		// before pump runs.
		T a = Robolectric.buildActivity(screen, new Intent().putExtra("cardlist", cardlist)).setup().get();
		pump();
		return a;
	}

	/** A little over a second in real time: the verify screen's one-second timer runs on its own thread. */
	private static void pump() throws Exception {
		for (int i = 0; i < 60; i++) {
			// Each round moves the paused main looper on by 20 ms and also sleeps 20 ms, so 60
			// rounds advance both clocks by about 1.2 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void sexZeroIsAManAnyOtherAWomanEntriesWithoutSexAreDroppedAndNoCardCloses() throws Exception {
		// 13 has no sex and is left out. 11 counts as a man, and 12 and 14 as women, since 14 has
		// a sex other than 0.
		aisekiPayActivity pay = open(aisekiPayActivity.class, "11:0;12:1;13;14:2");
		assertEquals("男： 1 人", text(pay, R.id.txt_man));
		assertEquals("女： 2 人", text(pay, R.id.txt_woman));
		assertFalse(pay.isFinishing());
		aisekiDismissActivity leave = open(aisekiDismissActivity.class, "11:0;15:0");
		assertEquals("男： 2 人", text(leave, R.id.txt_man));
		assertEquals("女： 0 人", text(leave, R.id.txt_woman));
		// An empty list and a list whose only entry has no sex both leave no card, so each screen
		// finishes at once.
		assertTrue(open(aisekiPayActivity.class, "").isFinishing());
		assertTrue(open(aisekiDismissActivity.class, "13").isFinishing());
	}

	@Test
	public void theCardDialogTakesOnlyTheListedCardsWithOrWithoutSex() throws Exception {
		Activity owner = open(aisekiPayActivity.class, "11:0");
		List<String> read = new ArrayList<>();
		// The dialog's list mixes 11:0 with a bare 12, to show that a card is matched by number
		// alone.
		FormCardReadDialog dialog = new FormCardReadDialog(owner, "11:0;12");
		dialog.setCallBack(read::add);
		dialog.Show("card");
		EditText no = dialog.findViewById(R.id.card_no);
		no.setText("13");
		dialog.findViewById(R.id.Button_confirm).performClick();
		// 13 is not on the dialog's list, so the toast appears and the dialog stays open.
		assertEquals("該当カードがこのテーブルに関連つけていません。", AppHost.lastToast());
		assertTrue(dialog.isShowing());
		// The surrounding spaces are dropped: " 12 " reaches the callback as 12, the dialog closes
		// and Mod_Init.m_FormCardRead is cleared.
		no.setText(" 12 ");
		dialog.findViewById(R.id.Button_confirm).performClick();
		assertEquals("[12]", read.toString());
		assertFalse(dialog.isShowing());
		assertNull(Mod_Init.m_FormCardRead);
	}

	@Test
	public void verifyListsEveryCardAndOffersConfirmOnlyWhenAllAreTicked() throws Exception {
		VerifyCardActivity verify = open(VerifyCardActivity.class, "21;22");
		assertEquals("21", text(verify, R.id.chk_card01));
		assertEquals("22", text(verify, R.id.chk_card02));
		// With only two cards listed, dish_layout03 stays invisible.
		assertEquals(View.INVISIBLE, verify.findViewById(R.id.dish_layout03).getVisibility());
		verify.findViewById(R.id.chk_card01).performClick();
		// A pump after each click gives the screen's one-second timer time to update the confirm
		// button.
		pump();
		assertFalse(verify.findViewById(R.id.Button_confirm).isShown());
		verify.findViewById(R.id.chk_card02).performClick();
		pump();
		assertTrue(verify.findViewById(R.id.Button_confirm).isShown());
	}
}
