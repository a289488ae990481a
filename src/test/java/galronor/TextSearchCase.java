/*
 * Base for the text-search tests: it rewrites fixLayout in LOCAL.XML to 5 before the start, then
 * drives the table picker and the dish pages through their views. It uses finger taps at view
 * centres, pad keys found by field name and dish cells counted five to a row.
 */
package galronor;

import java.io.File;
import java.nio.file.Files;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import galronor.semoor.FormTextSearch_TableActivity;
import galronor.semoor.R;

import org.robolectric.shadows.ShadowDialog;

/** Base of the text-search layout tests: a tablet set up with LOCAL.XML fixLayout 5, and taps on its Android views. */
public abstract class TextSearchCase extends AppCase {
	/** Starts the app and touches the table-wait screen's start: the table picker comes up with the table list. */
	protected FormTextSearch_TableActivity startToTablePicker() throws Exception {
		AppHost.prepareStorage(true);
		File local = new File(AppHost.ROOT, "LOCAL.XML");
		String xml = new String(Files.readAllBytes(local.toPath()), "UTF-8");
		// The replace needs the exact text <fixLayout value="0"/>; any other spelling leaves the
		// file unchanged.
		Files.write(local.toPath(), xml.replace("<fixLayout value=\"0\"/>", "<fixLayout value=\"5\"/>").getBytes("UTF-8"));
		startToTableWait();
		host.tapButton("start");
		host.pumpUntil(() -> host.top() instanceof FormTextSearch_TableActivity, 10000);
		// Waits for the BE table-list answer, ignoring a timeout, and pumps 300 ms more before
		// handing back the picker.
		serverSaw("-> BE", 5000);
		host.pump(300);
		return (FormTextSearch_TableActivity) host.top();
	}

	/** A finger tap on the middle of a view where the screen shows it. */
	protected void tap(View v) throws Exception {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// A 200×60 view at (100, 40) in the window is tapped at (200, 70).
		host.tap(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
	}

	protected void tapRow(int listId, int position) throws Exception {
		// position counts the list's child views, not adapter rows, so only rows laid out on
		// screen can be reached.
		tap(((ListView) host.top().findViewById(listId)).getChildAt(position));
	}

	/** Keys digits on the picker's pad (Button01 … Button09, Button10 = 0). */
	protected void key(String digits) throws Exception {
		for (char c : digits.toCharArray()) {
			// '0' maps to Button10 and any other digit to Button0 plus that digit, found by name
			// among the id fields: "1234" clicks Button01 to Button04. A non-digit has no such
			// field and throws.
			host.click(R.id.class.getField(c == '0' ? "Button10" : "Button0" + c).getInt(null));
		}
	}

	/** The dish cell at a position of the text-search page (5 a row). */
	protected View cell(int i) {
		ViewGroup rows = (ViewGroup) host.top().findViewById(R.id.dish_layout);
		// Cell 7 lies in row 7 / 5 = 1, column 7 % 5 = 2.
		return ((ViewGroup) rows.getChildAt(i / 5).findViewById(R.id.ll_row_content)).getChildAt(i % 5);
	}

	protected String cellName(int i) {
		return ((TextView) cell(i).findViewById(R.id.txt_dish_1)).getText().toString();
	}

	/** Opens the search box and types the text into it. */
	protected EditText search(String text) throws Exception {
		host.click(R.id.btn_search);
		host.type(text);
		// The box is looked up in the latest dialog, the one btn_search opened.
		return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_dishname);
	}
}
