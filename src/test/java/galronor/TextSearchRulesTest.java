/*
 * Checks the table picker's login rules in the text-search layout, then the dish search on the
 * page that opens. Refused attempts end in a toast, and only the last, correct login sends the
 * single 40 that opens table 3 for two guests.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import galronor.common.Mod_Init;
import galronor.semoor.FormTextSearch;
import galronor.semoor.FormTextSearch_TableActivity;
import galronor.semoor.R;
import galronor.util.MsgDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The text-search layout's staff login check on the table picker and its dish search matching. */
public class TextSearchRulesTest extends TextSearchCase {
	private void delete(int times) throws Exception {
		// Each click takes back one digit of the pad entry.
		for (int i = 0; i < times; i++) host.click(R.id.btndelete);
	}

	@Test
	public void loginIsCheckedAgainstManagersAndSearchMatchesAnyPartOfTheName() throws Exception {
		FormTextSearch_TableActivity picker = startToTablePicker();
		ListView staff = (ListView) picker.findViewById(R.id.manager_listview);
		assertEquals(1, staff.getCount());
		assertEquals("Manager", ((TextView) staff.getChildAt(0).findViewById(R.id.managername)).getText().toString());

		// only managers are listed; a password without a manager chosen is refused
		tapRow(R.id.listView1, 2);
		key("1234");
		host.click(R.id.btnconfirm);
		assertEquals("Please select a manager", AppHost.lastToast());
		// the hall staff's password is not the manager's
		tapRow(R.id.manager_listview, 0);
		// Four deletes clear 1234, so the wrong 0000 is keyed alone.
		delete(4);
		key("0000");
		host.click(R.id.btnconfirm);
		assertEquals("Wrong password", AppHost.lastToast());
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// the pad's delete takes back one digit
		delete(4);
		// 12345 less one digit leaves 1234, the manager's password; btn_2 then sets two guests.
		key("12345");
		delete(1);
		host.click(R.id.btnconfirm);
		host.click(R.id.btn_2);
		host.click(R.id.okbtn);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormTextSearch, 10000));
		// Exactly one 40 request: none of the refused logins reached the store.
		assertEquals(1, server.lines().stream().filter(l -> l.contains("<- 40")).count());
		// Store.net40 notes the guest field as sent, so the tablet sends 2;0;0 for two guests.
		assertTrue(serverSaw("open table 3 guests 2;0;0", 1));
		// the packets carry the manager's id, not the password
		assertEquals("1", Mod_Init.nowStaff);
		host.pump(500);

		// any part of the name, in any case, in every group (Small salad is in no meal category)
		EditText box = search("SAL");
		assertEquals("Salmon", cellName(0));
		assertEquals("Small salad", cellName(1));
		// Only two names match, so the third cell stays empty.
		assertEquals("", cellName(2));
		// a typed text without a match keeps the page; the search key says so
		box.setText("");
		host.type("zzz");
		assertEquals("Salmon", cellName(0));
		assertFalse(ShadowDialog.getLatestDialog() instanceof MsgDialog);
		// Only the keyboard's search action brings up the not-found message.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.pump(300);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MsgDialog);
		assertEquals("[zzz] is not exist!Please type right dish name.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_msg)).getText().toString());
	}
}
