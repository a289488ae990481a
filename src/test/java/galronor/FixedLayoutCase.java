/*
 * Shared steps for the fixed-layout tests. The files are edited before start: LOCAL.XML keys
 * through the app's own writer and ini.xml flags by text insertion. openTable then starts the app,
 * taps start, waits for the table-open reply and checks the group grid. The dish-screen helpers
 * act on whatever host.top() is, so they only work after openTable or openSushi has put the
 * expected screen on top. Each helper asserts as it goes, so a test stops at the first screen or
 * server line that does not appear in time.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import galronor.common.Mod_Init;
import galronor.common.Xml_Local;
import galronor.model.Order;
import galronor.semoor.FormDishSelect;
import galronor.semoor.FormMenu;
import galronor.semoor.R;

/**
 * Base of the fixed-layout tests (LOCAL.XML fixLayout 1-4, FormMenu and FormDishSelect): a tablet
 * whose LOCAL.XML was set as the app writes it, then the table opened and group 10 (Sushi, two
 * link pages menugroup_11/12 in the stand-in's data) shown.
 */
public abstract class FixedLayoutCase extends AppCase {

	/** Installs the app's data, writes the LOCAL.XML values (key, value, …) and starts the app. */
	protected void install(String... local) throws Exception {
		AppHost.prepareStorage(true);
		// SDCardRoot is pointed at the test storage root only around the writes, so WriteLocalXml
		// targets that directory; it is then set back to empty.
		Mod_Init.SDCardRoot = AppHost.ROOT.getPath() + "/";
		// Arguments come in key/value pairs; with an odd count, the last key would read past the
		// end of the array.
		for (int i = 0; i < local.length; i += 2) Xml_Local.WriteLocalXml(local[i], local[i + 1]);
		Mod_Init.SDCardRoot = "";
	}

	/** Sets a feature flag in the device's ini.xml (read at the start). */
	protected void ini(String key, String value) throws Exception {
		File f = new File(AppHost.ROOT, "ini.xml");
		String xml = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		// Each flag is added as a new element just before the closing ini tag. Nothing is
		// replaced, so a key that is already present ends up in the file twice.
		Files.write(f.toPath(), xml.replace("</ini>", "<" + key + " value=\"" + value + "\"/></ini>").getBytes("UTF-8"));
	}

	/** Table wait → start: the table opens (BC) and the group grid shows. ini: flags (key, value, …). */
	protected FormMenu openTable(String layout, String... ini) throws Exception {
		// Both LOCAL.XML and ini.xml must be edited before startToTableWait, because the app reads
		// them when it starts.
		install("fixLayout", layout);
		for (int i = 0; i < ini.length; i += 2) ini(ini[i], ini[i + 1]);
		startToTableWait();
		host.tapButton("start");
		// A BC reply with status 00 marks the table as opened. The grid must then label cell 1
		// Sushi and cell 5 Dessert, which openSushi and the page taps rely on.
		assertTrue(serverSaw("-> BC 00", 5000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMenu, 5000));
		host.pump(500);
		assertEquals("Sushi", text(R.id.txt_dish_1).trim());
		assertEquals("Dessert", text(R.id.txt_dish_5).trim());
		return (FormMenu) host.top();
	}

	/** A tap on the Sushi cell opens its dishes on the first of its two link pages. */
	protected FormDishSelect openSushi() throws Exception {
		host.click(R.id.dish_layout_1);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormDishSelect, 5000));
		// The one-second pump lets the pager lay out, so that tapPage reads real view sizes.
		host.pump(1000);
		return (FormDishSelect) host.top();
	}

	/** A finger tap at (x, y) of the 920x380 menu-page space on the view that shows the page. */
	protected void tapPage(int viewId, int x, int y) throws Exception {
		View v = host.top().findViewById(viewId);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Scales the 920x380 point to the view's actual size and adds its window offset,
		// multiplying before dividing. For example, x = 260 on a view 1840 wide lands 260 * 1840 /
		// 920 = 520 pixels in.
		host.tap(at[0] + x * v.getWidth() / 920, at[1] + y * v.getHeight() / 380);
	}

	/** Salmon on page 1, the next page, Tuna on page 2. */
	protected void addSalmonAndTuna(int pageView, int nextButton, String page2) throws Exception {
		// The same point (260, 190) is tapped on both pages, so one dish is added from each, and
		// the list must then hold exactly two lines.
		tapPage(pageView, 260, 190);
		host.click(nextButton);
		host.pump(500);
		assertEquals(page2, text(R.id.txt_page));
		tapPage(pageView, 260, 190);
		assertEquals(2, Order.OrderList.size());
		shot("two-dishes");
	}

	/** Order (after its slide): the 41 reaches the stand-in and is accepted. */
	protected void sendOrder() throws Exception {
		host.click(R.id.btn_order);
		// The server log must list both lines with item code, quantity and price, and then a 41
		// reply with status 00.
		assertTrue(serverSaw("[1] 101 Salmon x1 @300; [2] 102 Tuna x1 @400;", 5000));
		assertTrue(serverSaw("-> 41 00", 2000));
	}

	protected void orderSalmonAndTuna(int pageView, int nextButton, String page2) throws Exception {
		addSalmonAndTuna(pageView, nextButton, page2);
		sendOrder();
	}

	/** A picture of the screen as it is now, beside the ones the host takes of each new screen. */
	protected void shot(String name) throws Exception {
		// The image goes to target/screens under a folder named after the concrete test class, so
		// every subclass keeps its own set.
		host.screenshot(new File(BASE, "target/screens/" + getClass().getSimpleName() + "/" + name + ".png"));
	}

	/**
	 * Reads a TextView on the current top activity; the cast fails if the id belongs to another
	 * kind of view.
	 */
	protected String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}
}
