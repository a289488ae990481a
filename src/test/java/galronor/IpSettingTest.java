package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galronor.common.Mod_Init;
import galronor.common.Xml_Local;
import galronor.semoor.FormIPManage;
import galronor.semoor.FormMain;
import galronor.semoor.FormMessageBox1;

import org.junit.Test;

/** Job 15: the update-server address: an address with an empty part is refused, a full one is confirmed and saved. */
public class IpSettingTest extends AppCase {
	@Test
	public void incompleteAddressIsRefusedAndAFullOneSaved() throws Exception {
		FormMain main = bootToTableWait();
		SettingsTest.login(host);
		host.tapButton("funcIpSet");
		host.pumpUntil(() -> host.top() instanceof FormIPManage, 5000);
		assertEquals("127.0.0.1", host.button("formIP").getText());
		host.tapButton("toIP4");
		// toIP4 selects the fourth part and ce clears it, leaving that part empty.
		host.tapButton("ce");
		host.tapButton("dialog.ok");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1, 5000));
		assertEquals("Fill in all four parts of the address.", host.button("message").getText());
		host.tapButton("dialog.ok");
		host.pumpUntil(() -> host.top() instanceof FormIPManage, 5000);
		assertTrue(SettingsTest.local().contains("<UpdateIp value=\"127.0.0.1\""));

		// Typing 2 fills the fourth part. The first OK shows the new address in toIP, and the
		// second saves it and returns to FormMain.
		host.tapButton("2");
		host.tapButton("dialog.ok");
		assertEquals("127.0.0.2", host.button("toIP").getText());
		host.tapButton("dialog.ok");
		assertTrue(host.pumpUntil(() -> host.top() == main, 5000));
		assertEquals("127.0.0.2", Mod_Init.getUpdateIp());
		assertTrue(SettingsTest.local().contains("<UpdateIp value=\"127.0.0.2\""));

		// a new process reads it back from LOCAL.XML
		Mod_Init.setUpdateIp("0.0.0.0");
		Xml_Local.LoadLOCAL();
		assertEquals("127.0.0.2", Mod_Init.getUpdateIp());
	}
}
