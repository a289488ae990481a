/*
 * Rewrites the order-wait, charger-wait and sound intervals in semoor.xml to short values, then
 * starts the app to the menu. It then drives the battery broadcast and a dish left unsent to check
 * the three timer alarms. played reads the SoundPool that Mod_SoundPool keeps in a private static
 * field through reflection. It then asks the Robolectric shadow whether a path was played.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.BatteryManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import galronor.common.Mod_Init;
import galronor.common.Mod_SoundPool;
import galronor.semoor.FormMessageBox1;
import galronor.semoor.FormOrder;

import org.junit.Test;

/**
 * Job 17, the FormMain 1 s timer on the menu (semoor.xml ticks shortened on the device): the
 * charger alarm after powerAcWait unplugged, the low-battery sound, the order-wait reminder.
 */
public class AlarmTest extends MenuCase {
	@Test
	public void chargerLowBatteryAndOrderWaitAlarms() throws Exception {
		AppHost.prepareStorage(true);
		File semoor = new File(AppHost.ROOT, "semoor.xml");
		// Each pattern rewrites whatever number the installed file holds, so the test does not
		// depend on the shipped values. If a pattern matches nothing, the file keeps its old waits
		// and the pumps below time out.
		String xml = new String(Files.readAllBytes(semoor.toPath()), "UTF-8")
				.replaceAll("<orderWait tick=\"\\d+\"", "<orderWait tick=\"4000\"")
				.replaceAll("<powerAcWait tick=\"\\d+\"", "<powerAcWait tick=\"4000\"")
				.replaceAll("<i life=\"\\d+\" wait=\"\\d+\" sound=\"[^\"]*\"", "<i life=\"20\" wait=\"2000\" sound=\"staffcall.wav\"");
		Files.write(semoor.toPath(), xml.getBytes("UTF-8"));
		// startToTableWait is used rather than bootToTableWait, because the latter would reinstall
		// storage and undo the rewrite just written.
		startToTableWait();
		host.tapButton("start");
		assertTrue(host.pumpUntil(() -> Mod_Init.g_FormMenuMain != null, 5000));

		// unplugged at 15 %: the low-battery sound at once, the charger box after 4 s
		host.battery(15, 0);
		assertTrue(host.pumpUntil(() -> played("sound/staffcall.wav"), 3000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1, 8000));
		assertEquals("Please connect the charger.", host.button("message").getText());
		assertTrue(played("sound/arrive.wav"));
		host.tapButton("dialog.ok");
		// This puts back the 80 % on AC that start() set.
		host.battery(80, BatteryManager.BATTERY_PLUGGED_AC);

		// a dish waiting unsent: the reminder, whose OK opens the order confirmation
		tapMenu("top1-1.xml");
		tapMenu("101");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMessageBox1, 8000));
		assertEquals("Your order has not been sent yet.", host.button("message").getText());
		host.tapButton("dialog.ok");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrder, 5000));
	}

	private static boolean played(String file) {
		try {
			Field f = Mod_SoundPool.class.getDeclaredField("mSoundPool");
			f.setAccessible(true);
			SoundPool pool = (SoundPool) f.get(null);
			// A null pool counts as not played. The path is compared as ROOT plus the relative
			// name, so names must be given as they sit under ROOT.
			return pool != null && shadowOf(pool).wasPathPlayed(new File(AppHost.ROOT, file).getPath());
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test here instead of reading as not played.
			throw new AssertionError(e);
		}
	}
}
