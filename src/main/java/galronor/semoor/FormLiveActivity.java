/*
 * Shows a web page for live video. onCreate inflates formliveactivity, allows scripts and
 * autoplay, keeps navigation inside the WebView, logs the configured URL and loads it. onKeyDown
 * lets back close the screen, and onDestroy detaches the WebView and destroys it. The frame and
 * the WebView are kept in fields so that onDestroy can reach both.
 */
package galronor.semoor;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import galronor.common.Mod_File;
import galronor.common.Xml_Ini;

/**
 * 直播画面: shows the page at Xml_Ini.live_video_url (ini show_live_video_url) in a WebView.
 * Opened by the menu button live; the back key closes it.
 */
public class FormLiveActivity extends BascActivity {

	private FrameLayout webview_frame;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.formliveactivity);

		webview_frame = (FrameLayout) findViewById(R.id.webview_frame);
		webview = (WebView) findViewById(R.id.webview);
		// Stream players are script driven and should start without a tap.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
		// Links and redirects stay in this WebView instead of opening a browser.
		webview.setWebViewClient(new WebViewClient());

		// The URL is logged before the load, so the log records which address was asked for even
		// if the page never loads.
		Mod_File.WriteLog("FormLiveActivity url:" + Xml_Ini.live_video_url);
		webview.loadUrl(Xml_Ini.live_video_url);
	}

	/**
	 * BascActivity swallows every key outside debug mode; here back still closes the screen, the
	 * only way out of the full-screen WebView.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		// Every other key falls through to BascActivity's handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is taken out of its frame before destroy(), so it no longer holds the
		// window while it is torn down.
		webview_frame.removeView(webview);
		webview.destroy();
		super.onDestroy();
	}
}
