package galronor;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import galronor.common.Mod_Init;
import galronor.model.Btn;
import galronor.semoor.FormMenuMain;

/**
 * Base of the free-layout order tests (LOCAL.XML fixLayout 0): the table opened from the
 * table-wait screen and the menu (FormMenuMain on the stand-in's view/ and menu/ files) shown;
 * taps where the screen shows a menu button.
 */
public abstract class MenuCase extends AppCase {

	/** Installs the app's data, sets the ini.xml values (name, value, …) and starts the app. */
	protected void install(String... ini) throws Exception {
		AppHost.prepareStorage(true);
		File f = new File(AppHost.ROOT, "ini.xml");
		String xml = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		// Arguments come in name/value pairs, and each pair goes in just before </ini>;
		// ("orderlimit","3") adds <orderlimit value="3"/>. An odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ini.length; i += 2) {
			xml = xml.replace("</ini>", "  <" + ini[i] + " value=\"" + ini[i + 1] + "\"/>\n</ini>");
		}
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		startToTableWait();
	}

	/** Table wait → start: the stand-in opens the table (BC) and the menu shows its welcome page. */
	protected FormMenuMain openMenu(String... ini) throws Exception {
		install(ini);
		host.tapButton("start");
		assertTrue(serverSaw("-> BC 00", 5000));
		// Waits for the menu form to be stored in the static; the pump after it gives the first
		// page time to draw.
		assertTrue(host.pumpUntil(() -> Mod_Init.g_FormMenuMain != null, 5000));
		host.pump(500);
		return Mod_Init.g_FormMenuMain;
	}

	/** The menu button with this bookmark (category, page tab, language), or the dish button (type 2) with this id. */
	protected Btn menuButton(String bookmarkOrDish) {
		// The first visible match wins. && binds tighter than ||, so the id is tested only on type
		// "2" buttons.
		for (Btn b : Mod_Init.g_FormMenuMain.controls) {
			if (b.getVisible() && (b.getBookmark().equals(bookmarkOrDish)
					|| b.getType().equals("2") && b.getId().equals(bookmarkOrDish))) return b;
		}
		throw new IllegalStateException("no menu button " + bookmarkOrDish);
	}

	/** A finger tap on the middle of a menu button (the menu covers the whole screen). */
	protected void tapMenu(String bookmarkOrDish) throws Exception {
		Btn b = menuButton(bookmarkOrDish);
		// Tapping the rect's centre in screen pixels works because the menu covers the whole
		// screen.
		host.tap(b.getRect().centerX(), b.getRect().centerY());
		host.pump(300);
	}

	/** Draws the screen as the device shows it (buttons refresh their state when drawn) into target/screens. */
	protected void look(String name) throws Exception {
		host.pump(300);
		host.screenshot(new File(BASE, "target/screens/" + getClass().getSimpleName() + "/" + name + ".png"));
	}

	/** A tap on choice row n of FormMemoGroup / FormSubGroup (sys/FormMemoGroup.xml rows). */
	protected void pickChoice(int row) throws Exception {
		// Taps the middle of row n: rows start at y 105 and are 62 apart, with 27 added to reach
		// the middle. Row 1 gives 105 + 62 + 27 = 194, at x 200.
		host.tap(200, 105 + 62 * row + 27);
	}
}
