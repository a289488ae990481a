/*
 * Before start, shortens the screenSaver tick in semoor.xml to 6000 and waits for FormAdvertise
 * and its advert pager. One tap must then return to FormMain. After table 1 is opened by a push,
 * the test copies a clip to cm/cover.mp4 and checks that the video screen saver opens instead,
 * with no advert screen or reference left.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import galronor.common.Mod_Init;
import galronor.semoor.FormAdvertise;
import galronor.semoor.FormMain;
import galronor.semoor.FormMediaPlayActivity;
import galronor.views.CycleViewPager;

import org.junit.Test;

/**
 * Job 17: after semoor.xml's screenSaver tick of idle time the screen saver opens: the advert
 * pages of group 999 (a tap closes them), or the cm/cover.mp4 video once one was downloaded.
 */
public class IdleTest extends AppCase {
	@Test
	public void idleAppOpensItsScreenSaverAndATapClosesIt() throws Exception {
		AppHost.prepareStorage(true);
		File semoor = new File(AppHost.ROOT, "semoor.xml");
		String xml = new String(Files.readAllBytes(semoor.toPath()), "UTF-8");
		// The regex replaces whatever tick value the file held, so that the first idle trigger
		// comes within the 10 s wait below.
		Files.write(semoor.toPath(), xml.replaceAll("<screenSaver tick=\"\\d+\"/>", "<screenSaver tick=\"6000\"/>").getBytes("UTF-8"));
		FormMain main = startToTableWait();

		assertTrue(host.pumpUntil(() -> host.top() instanceof FormAdvertise, 10000));
		CycleViewPager pager = (CycleViewPager) host.top().findViewById(galronor.semoor.R.id.pager);
		// The pager count minus its 2 wrap positions gives the 3 real advert pages.
		assertEquals(3, pager.getAdapter().getCount() - 2);
		host.pump(7000); // idle past the next tick: the advert screen stays one, so one tap closes it
		host.tap(512, 300);
		assertTrue(host.pumpUntil(() -> host.top() == main, 2000));
		assertTrue(main.Timer_Interval < 2000);

		// a downloaded cover video takes over, away from the table-wait screen
		server.command("push BC 1");
		assertTrue(host.pumpUntil(() -> PushTest.view(main).equals("menuMain1.xml"), 5000));
		new File(AppHost.ROOT, "cm").mkdirs();
		// Copying an existing clip to cover.mp4 stands for a downloaded cover video; the next idle
		// trigger must then open FormMediaPlayActivity.
		Files.copy(new File(AppHost.ROOT, "cm/0001_win.mp4").toPath(), new File(AppHost.ROOT, "cm/cover.mp4").toPath());
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMediaPlayActivity, 10000));
		assertEquals("screen_save", host.top().getIntent().getStringExtra("type"));
		// Once the video takes over, neither an advert activity nor Mod_Init's reference to one
		// may remain.
		assertFalse(host.activities().stream().anyMatch(a -> a instanceof FormAdvertise));
		assertEquals(null, Mod_Init.g_FormAdvertise);
	}
}
