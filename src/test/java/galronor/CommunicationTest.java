/*
 * Drives the communication settings form after the settings login: it turns on item search, sets
 * terminal id T09 and presses OK, which must both write LOCAL.XML and end the process. It then
 * clears the matching Mod_Init fields and reloads LOCAL.XML to show the values come back on the
 * next start.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import galronor.common.Mod_Init;
import galronor.common.Xml_Local;
import galronor.semoor.FormCommunication;
import galronor.semoor.R;

import org.junit.Test;

/** Job 15: the communication settings are saved to LOCAL.XML, then the app takes its exit path. */
public class CommunicationTest extends AppCase {
	@Test
	public void settingsAreSavedAndTheAppExits() throws Exception {
		bootToTableWait();
		SettingsTest.login(host);
		host.tapButton("endIPSet");
		host.pumpUntil(() -> host.top() instanceof FormCommunication, 5000);
		host.click(R.id.toggleButton4);
		((EditText) host.top().findViewById(R.id.textTerID)).setText("T09");
		// Pressing OK ends the app by throwing AppHost.AppExit, so the throw is caught here and
		// host.exited() checks the exit instead.
		try {
			host.click(R.id.btnOk);
		} catch (AppHost.AppExit end) {
			// System.exit on the main thread
		}
		assertTrue(host.exited());
		String local = SettingsTest.local();
		assertTrue(local.contains("<isItemSearch value=\"1\""));
		assertTrue(local.contains("<TerID value=\"T09\""));

		// the next process reads them back
		Mod_Init.bItemSearch = false;
		Mod_Init.g_StrTerID = "";
		// Both fields were cleared first, so the asserts after LoadLOCAL can only pass if the
		// values were read from the file and not left over in the statics.
		Xml_Local.LoadLOCAL();
		assertTrue(Mod_Init.bItemSearch);
		assertEquals("T09", Mod_Init.g_StrTerID);
	}
}
