/*
 * Writes a small master.xml to a temp folder, loads it, and drives FormDishSelect and FormMenu
 * directly under Robolectric. It checks the page numbers shown as next is tapped.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Master;
import galronor.common.Mod_Xml;
import galronor.common.Xml_Ini;
import galronor.semoor.FormDishSelect;
import galronor.semoor.FormMenu;
import galronor.semoor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The group and page arithmetic of the fixed layouts (job 5): FormMenu shows nine groups a page;
 * FormDishSelect pages each group's dishes six a page, or one page per link, and in layout 4 with
 * self_dish_loop_flg numbers the pages inside each group.
 */
@RunWith(RobolectricTestRunner.class)
public class PageArithmeticTest {
	/**
	 * Runs before each test. Meal 1 lists groups 1 to 3 and meal 2 lists ten. Group 2 has three
	 * links, group 1 holds dishes 1 to 8, and group 3 holds dish 9.
	 */
	@Before
	public void master() throws Exception {
		File root = Files.createTempDirectory("semoor").toFile();
		StringBuilder m = new StringBuilder("<master><t_meal id=\"1\" l1=\"Lunch\" category_id_list=\"1|2|3\"/>"
				+ "<t_meal id=\"2\" l1=\"Dinner\" category_id_list=\"1|2|3|4|5|6|7|8|9|10\"/>");
		for (int g = 1; g <= 10; g++) {
			m.append("<t_group id=\"" + g + "\" l1=\"G" + g + "\" meal_id=\"1\" l1_links=\"" + (g == 2 ? "x,y,z" : "") + "\"/>");
		}
		// group 1 has eight dishes, group 3 one
		for (int d = 1; d <= 9; d++) {
			m.append("<t_dish id=\"" + d + "\" l1=\"D" + d + "\" group_id=\"" + (d < 9 ? 1 : 3) + "\" price=\"100\"/>");
		}
		Files.write(new File(root, "master.xml").toPath(), m.append("</master>").toString().getBytes("UTF-8"));
		// The root, language and image loader are static, so they are set before every test.
		Mod_Init.SDCardRoot = root.getPath() + "/";
		Mod_Xml.LoadMASTER("master.xml");
		Mod_Init.Language = "l1";
		Mod_Bitmap.initImageLoader(RuntimeEnvironment.getApplication());
	}

	private static void idle() {
		// Moves the paused main looper's clock on by 300 ms and runs the tasks posted in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void dishPagesFollowTheGroupsAndCountInsideEach() throws Exception {
		Mod_Common.setIniMeal("1");
		Mod_Init.iFixLayout = 4;
		Xml_Ini.self_dish_loop_flg = true;
		Xml_Ini.tw_mt_menu_dsp_flg = 2;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormDishSelect.class).putExtra("group_id", "1");
		FormDishSelect d = Robolectric.buildActivity(FormDishSelect.class, intent).setup().get();
		idle();
		// eight dishes: two pages; three links: three pages; one dish: one page
		int[][] pages = { { 0, 2 }, { 2, 3 }, { 5, 1 } };
		for (int g = 0; g < 3; g++) {
			assertEquals(pages[g][0], Mod_Master.getGroup("" + (g + 1)).pageNo);
			assertEquals(pages[g][1], Mod_Master.getGroup("" + (g + 1)).pageCount);
		}
		// Numbering restarts in each group; the last two taps both read 1/1.
		String[] shown = { "1/2", "2/2", "1/3", "2/3", "3/3", "1/1", "1/1" };
		for (String s : shown) {
			assertEquals(s, ((TextView) d.findViewById(R.id.txt_page)).getText().toString());
			d.findViewById(R.id.btn_next).performClick();
			idle();
		}
		// Clears the static flag so the other test starts without it.
		Xml_Ini.self_dish_loop_flg = false;
	}

	@Test
	public void groupPagesHoldNine() throws Exception {
		Mod_Common.setIniMeal("2");
		Mod_Init.iFixLayout = 1;
		FormMenu menu = Robolectric.buildActivity(FormMenu.class).setup().get();
		idle();
		TextView page = (TextView) menu.findViewById(R.id.txt_page);
		// Ten groups at nine a page make two pages.
		assertEquals("1/2", page.getText().toString());
		menu.findViewById(R.id.btn_next).performClick();
		idle();
		assertEquals("2/2", page.getText().toString());
		menu.findViewById(R.id.btn_next).performClick();
		// Next on the last page leaves it at 2/2.
		assertEquals("2/2", page.getText().toString());
	}
}
