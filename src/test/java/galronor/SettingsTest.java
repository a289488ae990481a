/*
 * Checks the five-tap entry to the settings login and that each settings button opens its own
 * screen and returns to the main form. login and local are shared with the other settings tests,
 * which call login from a FormMain showing table wait.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import galronor.semoor.FormCommunication;
import galronor.semoor.FormExitLogin;
import galronor.semoor.FormIPManage;
import galronor.semoor.FormMain;
import galronor.semoor.FormMaintenanceVer;
import galronor.semoor.FormManagerLogin;
import galronor.semoor.FormSound;
import galronor.semoor.FormTableSelect;
import galronor.semoor.R;

import org.junit.Test;

/** Job 15: the settings login (five taps on the table name) and the settings screen's buttons. */
public class SettingsTest extends AppCase {
	/** Five taps on sys_func and the settings password: the settings screen. */
	static void login(AppHost host) throws Exception {
		// Each tap on sys_func counts; the fifth opens FormManagerLogin, and the lone key 1 is
		// accepted and leads back to FormMain in the settings layout.
		for (int i = 0; i < 5; i++) host.tapButton("sys_func");
		host.pumpUntil(() -> host.top() instanceof FormManagerLogin, 5000);
		host.tapButton("1");
		host.tapButton("ok");
		host.pumpUntil(() -> host.top() instanceof FormMain, 5000);
	}

	static String local() throws Exception {
		// Reads LOCAL.XML whole as UTF-8 so tests can look for a saved element by its text.
		return new String(Files.readAllBytes(new File(AppHost.ROOT, "LOCAL.XML").toPath()), "UTF-8");
	}

	@Test
	public void loginRefusesAWrongPasswordAndEachButtonOpensItsScreen() throws Exception {
		FormMain main = bootToTableWait();
		// Four taps leave the main form up; only the fifth opens the login.
		for (int i = 0; i < 4; i++) host.tapButton("sys_func");
		assertTrue(host.top() instanceof FormMain);
		host.tapButton("sys_func");
		host.pumpUntil(() -> host.top() instanceof FormManagerLogin, 5000);
		host.tapButton("2");
		host.tapButton("ok");
		assertTrue(host.top() instanceof FormManagerLogin);
		assertEquals("Wrong staff number or password.", host.button("error").getText());
		// After ce, a lone 1 is accepted and the main form shows the settings layout.
		host.tapButton("ce");
		host.tapButton("1");
		host.tapButton("ok");
		host.pumpUntil(() -> host.top() == main, 5000);
		assertEquals("viewSetGamen.xml", main.LayoutMain.getNowXmlFile());

		// Each row: the settings button, the screen it must open, and the button that closes it;
		// null closes with the btnClose view instead.
		Object[][] screens = { { "tableSelect", FormTableSelect.class, "back" }, { "batnUpdata", FormTableSelect.class, "back" },
				{ "funcIpSet", FormIPManage.class, "dialog.cancel" }, { "LocalAddressSet", FormIPManage.class, "dialog.cancel" },
				{ "volumeSet", FormSound.class, "cancel" }, { "mstUpdata", FormMaintenanceVer.class, "dialog.cancel" },
				{ "shutdown", FormExitLogin.class, "cancel" }, { "endIPSet", FormCommunication.class, null } };
		for (Object[] s : screens) {
			Class<?> screen = (Class<?>) s[1];
			host.tapButton((String) s[0]);
			assertTrue(s[0] + " opens " + screen.getSimpleName(), host.pumpUntil(() -> screen.isInstance(host.top()), 10000));
			if (s[2] != null) host.tapButton((String) s[2]);
			else host.click(R.id.btnClose);
			assertTrue(host.pumpUntil(() -> host.top() == main, 5000));
		}
		// A 1 ms wait: the BE table-list request must already be in the log from the table screens
		// opened above.
		assertTrue(serverSaw("<- BE", 1));

		host.tapButton("func");
		assertEquals("viewStaffManage.xml", main.LayoutMain.getNowXmlFile());
		host.tapButton("back");
		assertEquals("viewSetGamen.xml", main.LayoutMain.getNowXmlFile());
		host.tapButton("menuTop");
		assertEquals("menuTop.xml", main.LayoutMain.getNowXmlFile());
		host.screenshot(new File(BASE, "target/screens/SettingsTest/menuTop.png")); // drawn: the table name is filled in
		assertEquals("Table 1", host.button("sys_func").getText());
	}
}
