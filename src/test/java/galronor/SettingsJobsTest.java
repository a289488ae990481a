package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Xml_Local;
import galronor.semoor.FormExitLogin;
import galronor.semoor.FormMain;
import galronor.semoor.FormMaintenanceVer;
import galronor.semoor.FormManagePatternSetting;
import galronor.semoor.FormManagerLogin;
import galronor.semoor.FormSound;
import galronor.semoor.FormTableSelect;
import galronor.views.MyProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: volume, the update by hand, the meal pattern (C1), the table reset (85) and shutdown from the settings. */
public class SettingsJobsTest extends AppCase {
	private long lists() {
		return server.lines().stream().filter(l -> l.contains("update.php?version")).count();
	}

	private String log() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (File f : new File(AppHost.ROOT, "log").listFiles()) sb.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		return sb.toString();
	}

	@Test
	public void settingsAreSavedOrReachTheStandIn() throws Exception {
		FormMain main = bootToTableWait();
		SettingsTest.login(host);

		host.tapButton("volumeSet");
		host.pumpUntil(() -> host.top() instanceof FormSound, 5000);
		host.tapButton("full");
		host.tapButton("ok");
		assertTrue(SettingsTest.local().contains("<SoundLevel value=\"2\""));

		long before = lists();
		host.tapButton("mstUpdata");
		host.pumpUntil(() -> host.top() instanceof FormMaintenanceVer, 5000);
		host.tapButton("dialog.ok");
		assertTrue(host.pumpUntil(() -> lists() == before + 1 && !Mod_Init.isLaneBusy.containsKey("UpdateUrl"), 30000));
		// the worker only posts the progress box's dismiss; the looper closes it
		assertTrue(host.pumpUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MyProgressDialog && d.isShowing()), 5000));
		host.tapButton("dialog.cancel");

		host.tapButton("batnUpdata");
		host.pumpUntil(() -> host.top() instanceof FormTableSelect, 10000);
		host.tapButton("updateAll");
		host.pumpUntil(() -> host.top() instanceof FormManagePatternSetting, 5000);
		host.tap(512, 275); // the second meal: Dinner
		assertTrue(serverSaw("<- C1", 5000));
		assertTrue(host.pumpUntil(() -> Mod_Common.getIniMeal().equals("2"), 5000));
		assertTrue(server.command("state").contains("1 Table 1: free, meal 2"));
		host.pumpUntil(() -> host.top() == main, 5000);

		host.tapButton("func_net_85");
		assertTrue(serverSaw("<- 85", 5000));
		assertTrue(host.pumpUntil(() -> main.LayoutMain.getNowXmlFile().equals("viewCustomerModeTableWait.xml"), 5000));

		// shutdown: its own password, then the power-off command; this host has no su, so the app
		// falls back to the table wait
		SettingsTest.login(host);
		shutdown(main, "1234", "1111");
		assertTrue(log().contains("执行rebootSU->0"));
		assertEquals("viewCustomerModeTableWait.xml", main.LayoutMain.getNowXmlFile());

		// a new process reads the volume back from LOCAL.XML
		Mod_Common.SoundLevel = 0;
		Xml_Local.LoadLOCAL();
		assertEquals(2, Mod_Common.SoundLevel);

		// the settings and exit passwords are LOCAL.XML settings
		Xml_Local.WriteLocalXml("managerPassword", "24");
		Xml_Local.WriteLocalXml("exitPassword", "9876");
		Xml_Local.LoadLOCAL();
		assertTrue(host.pumpUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MyProgressDialog && d.isShowing()), 30000));
		SettingsTest.login(host); // the old "1" no longer opens the settings
		assertTrue(host.top() instanceof FormManagerLogin);
		for (String k : new String[] { "ce", "2", "4", "ok" }) host.tapButton(k);
		assertTrue(host.pumpUntil(() -> host.top() == main, 5000));
		shutdown(main, "1111", "9876");
	}

	/** Shutdown from the settings: the wrong code is refused, the right one leads back to the main screen. */
	private void shutdown(FormMain main, String wrong, String right) throws Exception {
		host.tapButton("shutdown");
		host.pumpUntil(() -> host.top() instanceof FormExitLogin, 5000);
		for (char k : wrong.toCharArray()) host.tapButton(String.valueOf(k));
		host.tapButton("ok");
		assertEquals("Wrong password.", host.button("error").getText());
		host.tapButton("ce");
		for (char k : right.toCharArray()) host.tapButton(String.valueOf(k));
		host.tapButton("ok");
		assertTrue(host.pumpUntil(() -> host.top() == main, 5000));
	}
}
