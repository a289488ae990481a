/*
 * Sends raw push datagrams to port 20000 and checks that malformed pushes and pushes for other
 * tables change nothing. Each group of pushes ends with a valid one, whose effect and operator
 * show that the earlier ones were skipped.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_Init;
import galronor.semoor.FormLaneTimer;
import galronor.semoor.FormMain;

import org.junit.Test;

/**
 * Job 16, the push parsing (Mod_Socket.receiveAsyncCallBackRet): pushes sent as datagrams from
 * the server's address to port 20000; ill-formed or other-table pushes change nothing, the
 * well-formed one after them shows that they were handled.
 */
public class PushParsingTest extends AppCase {
	@Test
	public void pushLinesAreCheckedBeforeTheyAct() throws Exception {
		FormMain main = bootToTableWait();

		// 82: exactly two lines, own table anywhere in the comma list
		push("82,op5\r\n2,3");
		// op5 lists only tables 2 and 3, and op6 has three lines; only op7 must act, as its
		// operator shows.
		push("82,op6\r\n1\r\n1");
		push("82,op7\r\n3,1");
		assertTrue(host.pumpUntil(() -> PushTest.view(main).equals("viewClearTableWait.xml"), 5000));
		assertEquals("op7", Mod_Init.sLastServerOprator);
		// F0: the embedded push is rebuilt and handled (83 back to table wait)
		push("F0,op8\r\n83,op8\r\n1");
		// The inner 83 is handled, which brings back table wait.
		assertTrue(host.pumpUntil(() -> PushTest.view(main).equals("viewCustomerModeTableWait.xml"), 5000));
		assertEquals("op8", Mod_Init.sLastServerOprator);

		// A0: two lines replace the list with the entries of exactly two fields
		push("A0,op9\r\n101,0;bad;102,-1,9;103,-2");
		// Only 101,0 and 103,-2 have exactly two fields; "bad" and 102's three fields are dropped.
		assertTrue(host.pumpUntil(() -> Mod_Init.understock.size() == 2, 5000));
		assertEquals(0, Mod_CommonSpe.getUnderStock(Mod_Init.understock, "101").quantity);
		assertEquals(-2, Mod_CommonSpe.getUnderStock(Mod_Init.understock, "103").quantity);
		// Entries take the current shop id.
		assertEquals(Mod_Common.nowShopID, Mod_Init.understock.get(0).shopID);
		assertNull(Mod_CommonSpe.getUnderStock(Mod_Init.understock, "102"));
		// three lines leave it, the header alone clears it
		push("A0,op10\r\n101,5\r\n102,5");
		push("A0,op11");
		assertTrue(host.pumpUntil(() -> Mod_Init.understock.isEmpty(), 5000));

		// B0: TABLE,X,DISH,QTY for this table and a dish of the master only
		push("B0,op12\r\n2,0,101,1");
		push("B0,op13\r\n1,0,999,1");
		push("B0,op14\r\n1,0,101");
		push("B0,op15\r\n1,0,102,2.0");
		// Only op15 passes: op12 is for table 2, 999 is not in the master, and op14 has three
		// fields. Its 2.0 shows as ×2, and the lane holds one dish.
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormLaneTimer, 5000));
		assertEquals("Tuna ×2", host.button("dish1").getText());
		assertEquals(1, ((FormLaneTimer) host.top()).listLaneDish.size());
	}

	/** A push as the store server sends it: LEN (not read), status 00, the code and its lines. */
	private void push(String inner) throws Exception {
		byte[] b = ("0000,00," + inner).getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the socket take any free local port.
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
			s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 20000));
		}
		// Gives the app time to handle each push before the next one is sent.
		host.pump(300);
	}
}
