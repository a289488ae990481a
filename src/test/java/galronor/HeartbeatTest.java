/*
 * Opens table 1 through a server push and checks Mod_Power's battery arithmetic by sending sticky
 * battery broadcasts directly. It then sets the host battery and waits for the FF heartbeat line
 * that reports it, along with table, mode, ticket, operator, version and terminal id.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import galronor.common.Mod_Power;
import galronor.semoor.FormMain;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 19: the FF heartbeat carries the battery state the broadcast gave, with table, ticket,
 * operator, version and terminal id; and the battery arithmetic behind it.
 */
public class HeartbeatTest extends AppCase {
	@Test
	public void heartbeatCarriesTheBatteryOfTheBroadcast() throws Exception {
		FormMain main = bootToTableWait();
		server.command("push BC 1");
		assertTrue(host.pumpUntil(() -> PushTest.view(main).equals("menuMain1.xml"), 5000));

		// percent = level * 100 / scale, rounded down; AC and USB count as charging
		battery(7, 9, BatteryManager.BATTERY_PLUGGED_USB);
		// 7 * 100 / 9 is 77.7, which is cut to 77; the USB plug sets ACLineStatus to 1.
		assertEquals(77, Mod_Power.getPercent());
		assertEquals(1, Mod_Power.ACLineStatus);
		battery(3, 4, BatteryManager.BATTERY_PLUGGED_WIRELESS);
		// 3 * 100 / 4 is exactly 75. Wireless charging leaves ACLineStatus at 0, and the text form
		// adds a percent sign.
		assertEquals(75, Mod_Power.getPercent());
		assertEquals(0, Mod_Power.ACLineStatus);
		assertEquals("75%", Mod_Power.getBatteryLifePercent());

		// The values set here must come back in the FF line as battery 35 (ac 0).
		host.battery(35, 0);
		// one heartbeat every semoor.xml netInterval (30 s)
		assertTrue(serverSaw("battery 35 (ac 0)", 40000));
		String ff = server.lines().stream().filter(l -> l.contains("battery 35 (ac 0)")).findFirst().get();
		assertTrue(ff, ff.contains("table 1 mode 3 ticket 1001 "));
		assertTrue(ff, ff.contains(" op op1 version "));
		assertTrue(ff, ff.contains("TerID T01"));
		// The server's state command reports the last FF it received, which must be this one.
		assertTrue(server.command("state").contains("last FF: table 1 mode 3 ticket 1001 battery 35 (ac 0)"));
	}

	/**
	 * Sends a sticky battery-changed broadcast with level, scale and plug type, then pumps 200 ms
	 * so Mod_Power is updated before the caller asserts.
	 */
	private void battery(int level, int scale, int plugged) throws Exception {
		Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
		i.putExtra(BatteryManager.EXTRA_LEVEL, level);
		i.putExtra(BatteryManager.EXTRA_SCALE, scale);
		i.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(i);
		host.pump(200);
	}
}
