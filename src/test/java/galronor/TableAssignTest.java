/*
 * Assigns the tablet first by a typed table number, then by a row of the table list, checking
 * after each that LOCAL.XML holds the new nowTable. It ends with the start button sending a BC
 * that carries the last table chosen.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import galronor.semoor.FormMain;
import galronor.semoor.FormTableSelect;
import galronor.semoor.FormTableSelectChangeMode;
import galronor.semoor.FormTableSelectConfirm;
import galronor.stub.Store;

import org.junit.Test;

/** Job 3: assigning the tablet to a table (BE, the table list or a typed number, the confirmation) and the next BC. */
public class TableAssignTest extends AppCase {
	@Test
	public void chosenTableIsSavedAndTheNextBcCarriesIt() throws Exception {
		FormMain main = bootToTableWait();
		// Store.handle reads code BC from the first line and netBC reads the table from the third,
		// so table 3 gets an open ticket without the app taking part.
		server.store().handle(new Store.Request("127.0.0.9", "0000,0,BC,0001,aa\r\n999,2\r\n3")); // table 3 in use
		SettingsTest.login(host);
		host.tapButton("tableSelect");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormTableSelect, 10000));
		// Index 4 marks table 3, taken by the BC above; index 1 marks the free table 2.
		assertEquals(4, host.button("table3").getImgIndex());
		assertEquals(1, host.button("table2").getImgIndex());
		assertEquals("Table 2", host.button("table2").getText());

		// a typed number: unknown 9 leaves OK off, 5 is found and confirmed
		host.tapButton("changemode");
		host.pumpUntil(() -> host.top() instanceof FormTableSelectChangeMode, 5000);
		// 9 is no table of the store, so after the lookup OK stays disabled; ce clears it before 5
		// is keyed.
		host.tapButton("9");
		host.tapButton("dialog.callback");
		assertFalse(host.button("dialog.ok").getEnabled());
		host.tapButton("ce");
		host.tapButton("5");
		host.tapButton("dialog.callback");
		assertEquals("Table 5", host.button("showTableName").getText());
		host.tapButton("dialog.ok");
		host.pumpUntil(() -> host.top() instanceof FormTableSelectConfirm, 5000);
		assertEquals("5", host.button("id").getText());
		host.tapButton("dialog.ok");
		assertTrue(host.pumpUntil(() -> host.top() == main, 5000));
		assertTrue(SettingsTest.local().contains("<nowTable value=\"5\""));

		// a table of the list
		SettingsTest.login(host);
		host.tapButton("tableSelect");
		host.pumpUntil(() -> host.top() instanceof FormTableSelect, 10000);
		host.tapButton("table2");
		host.pumpUntil(() -> host.top() instanceof FormTableSelectConfirm, 5000);
		assertEquals("Table 2", host.button("name").getText());
		host.tapButton("dialog.ok");
		assertTrue(host.pumpUntil(() -> host.top() == main, 5000));
		assertEquals("viewCustomerModeTableWait.xml", main.LayoutMain.getNowXmlFile());
		assertEquals("Table 2", host.button("sys_func").getText());
		assertTrue(SettingsTest.local().contains("<nowTable value=\"2\""));

		host.tapButton("start");
		// The start sends BC for table 2; Store.netBC notes that request as "table 2", which ends
		// its log line.
		assertTrue(host.pumpUntil(() -> server.lines().stream().anyMatch(l -> l.startsWith("<- BC") && l.endsWith("table 2")), 5000));
	}
}
