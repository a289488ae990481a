/*
 * Turns on the live-video flag in ini.xml and checks that the menu gains a "live" button. Tapping
 * the button must open FormLiveActivity with the configured address loaded, and back must leave
 * it.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import galronor.common.Mod_Init;
import galronor.model.Btn;
import galronor.semoor.FormLiveActivity;
import galronor.semoor.R;

import org.junit.Test;

/** Job 18: with ini.xml show_live_video_flg the menu's bottom bar has a live button; it opens the stream page. */
public class LiveTest extends MenuCase {
	@Test
	public void liveButtonOpensTheStreamPage() throws Exception {
		openMenu("show_live_video_flg", "1", "show_live_video_url", "http://127.0.0.1/live");
		// Looks up the button by name among the menu's controls; get() throws if the flag added no
		// such button.
		Btn live = Mod_Init.g_FormMenuMain.controls.stream().filter(b -> "live".equals(b.getName())).findFirst().get();
		// Taps the centre of its rect, so the press goes through the same touch path as a finger.
		host.tap(live.getRect().centerX(), live.getRect().centerY());
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormLiveActivity, 5000));
		WebView web = (WebView) host.top().findViewById(R.id.webview);
		// Robolectric's shadow records the last URL given to the WebView without fetching it.
		assertEquals("http://127.0.0.1/live", shadowOf(web).getLastLoadedUrl());
		host.top().onBackPressed();
		assertTrue(host.pumpUntil(() -> !(host.top() instanceof FormLiveActivity), 3000));
	}
}
