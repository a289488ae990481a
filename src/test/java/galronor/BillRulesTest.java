/*
 * Checks the bill rules without AppHost. A temporary root holds master.xml and two screen
 * definitions, and the app's statics are pointed at it. FillDISH then parses a fixed E7 reply, and
 * FormAccount and FormAccountAA are built directly by Robolectric. account finds a value label in
 * FormAccount's lab container. press feeds a button straight to the layout listener's touch-up.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_Init;
import galronor.common.Mod_Socket;
import galronor.common.Mod_Xml;
import galronor.common.Xml_Ini;
import galronor.master.t_dish;
import galronor.model.Btn;
import galronor.semoor.BascActivity;
import galronor.semoor.FormAccount;
import galronor.semoor.FormAccountAA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the bill rests on (job 9): E7 reply lines become history rows (Mod_CommonSpe.FillDISH,
 * on the stand-in's master data), and the amount per person rounds up, in FormAccount from the
 * guest count and in FormAccountAA from the typed count.
 */
@RunWith(RobolectricTestRunner.class)
public class BillRulesTest {
	/**
	 * A header line, then a ticket line with guest field 2;1;0 and a TOTAL placeholder, then six
	 * history lines. Tests replace TOTAL, and sometimes the guest field, before use.
	 */
	private static final String REPLY = "0099,00,0007\r\n1001,2;1;0,1,TOTAL,0,0"
			+ "\r\n1,1,104,2,500,0,A01A01A02A02,1,12:01"
			+ "\r\n2,1,401,1,900,0,,0,12:02"
			+ "\r\n3,1,603,2,50,1,,0,12:02"
			+ "\r\n4,1,999,1,100,0,,0,12:03"
			+ "\r\n5,1,101,1"
			+ "\r\n6,1,102,1,400,0,,0,12:04";

	@Before
	public void data() throws Exception {
		// Each test gets a fresh folder, so the static SDCardRoot never points at data another
		// test changed.
		File root = Files.createTempDirectory("semoor").toFile();
		new File(root, "sys").mkdirs();
		Files.copy(new File(AppCase.BASE, "stubs/data/master.xml").toPath(), new File(root, "master.xml").toPath());
		Files.copy(new File(AppCase.BASE, "src/main/assets/FormAccountrireki0.xml").toPath(), new File(root, "sys/FormAccountrireki0.xml").toPath());
		Files.copy(new File(AppCase.BASE, "src/main/SemoorII/sys/FormAccountAA.xml").toPath(), new File(root, "sys/FormAccountAA.xml").toPath());
		Mod_Init.SDCardRoot = root.getPath() + "/";
		Mod_Init.Language = "l1";
		Mod_Xml.LoadMASTER("master.xml");
		Mod_Bitmap.initImageLoader(RuntimeEnvironment.getApplication());
		Xml_Ini.show_price_flg = 1;
		Mod_Init.PriceUnit = "${money}";
	}

	@Test
	public void e7LinesBecomeHistoryRows() {
		// Of the six history lines, those for 104, 401 and 603 become rows. 999 is dropped, and
		// the four-field line stops the list, so 102 after it never appears.
		t_dish[] rows = Mod_CommonSpe.FillDISH(Mod_Socket.GetSocketArr(REPLY));
		// dish 999 is not in the master; the line with four fields ends the list
		assertEquals(3, rows.length);
		assertEquals("Eel", rows[0].getName());
		// four memo codes on two eels: one of each per eel
		assertEquals("A01!1|A02!1", rows[0].getMemo());
		assertEquals("No wasabi|Extra sauce", rows[0].MemoString);
		// Quantity 2 times 550 gives 1100 for the eel row.
		assertEquals(2 * (500 + 50), rows[0].getSumPrice(), 0);
		assertTrue(rows[0].GetArriveFlg());
		// The order time keeps a trailing space.
		assertEquals("12:01 ", rows[0].GetOrderTime());
		assertEquals("Lunch set", rows[1].getName());
		assertFalse(rows[1].GetArriveFlg());
		// The [*] prefix marks the row from the 603 line, the only line whose sixth field is 1.
		assertEquals("[*]Small fries", rows[2].getName());
		assertEquals(100, rows[2].getSumPrice(), 0);
	}

	@Test
	public void theAmountPerPersonRoundsUp() {
		// 2150 for 2 + 1 + 0 guests: 716 a head would leave 2 unpaid; the rows come to 2100
		assertEquals("$717", account(REPLY.replace("TOTAL", "2150"), "aa").getText());
		// The $50 equals 2150 minus the rows' 1100 + 900 + 100.
		assertEquals("$50", account(REPLY.replace("TOTAL", "2150"), "point").getText());
		// a guest field without three parts: no head count, one share
		assertEquals("$2,150", account(REPLY.replace("TOTAL", "2150").replace("2;1;0", "3"), "aa").getText());

		// A sum of 1100 with man 0 opens the split screen with no count, so the pressed digits
		// decide it.
		BascActivity split = Robolectric.buildActivity(FormAccountAA.class,
				new Intent().putExtra("sum", 1100d).putExtra("man", 0)).setup().get();
		press(split, "4");
		press(split, "dialog.callback");
		// 1100 / 4 = 275 exactly.
		assertEquals("$275", named(split, "aa").getText());
		press(split, "ce");
		press(split, "6");
		press(split, "dialog.callback");
		// After ce, 6 is entered: 1100 / 6 = 183.33, rounded up to 184.
		assertEquals("$184", named(split, "aa").getText());
	}

	/** The value label of that element in FormAccount's lab container, for the E7 reply. */
	private Btn account(String reply, String type) {
		BascActivity a = Robolectric.buildActivity(FormAccount.class, new Intent().putExtra("ret", reply)).setup().get();
		// Idling 100 ms lets work posted during setup run before the labels are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (Btn b : a.LayoutMain.PageView.Btns) {
			if (b.ParentType.equals("lab") && b.getBtnType().equals(type)) return b;
		}
		throw new IllegalStateException("no " + type);
	}

	private static Btn named(BascActivity a, String name) {
		for (Btn b : a.LayoutMain.PageView.Btns) {
			if (b.getName().equals(name)) return b;
		}
		throw new IllegalStateException("no " + name);
	}

	private static void press(BascActivity a, String name) {
		// The listener is called directly, bypassing touch dispatch and the visibility checks that
		// AppHost makes.
		a.LayoutMain.MyLayoutListener.onTouchBtnUp(named(a, name));
	}
}
