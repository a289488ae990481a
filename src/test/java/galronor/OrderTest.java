package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import galronor.common.Mod_Init;
import galronor.semoor.FormAlcoholType;
import galronor.semoor.FormMemoGroup;
import galronor.semoor.FormMenuMain;
import galronor.semoor.FormOrder;
import galronor.semoor.FormOrderOk;
import galronor.semoor.FormSubGroup;

import org.junit.Test;

/** Jobs 4, 5, 7 and 8 in the free layout: open the table, browse the menu, add three dishes, send the order. */
public class OrderTest extends MenuCase {
	@Test
	public void tableOpensMenuPagesTurnAndThreeDishesAreOrdered() throws Exception {
		FormMenuMain menu = openMenu();
		look("menu");
		assertEquals("top1.xml", menu.m_Frames.main.NowXmlFile);
		assertEquals("Welcome! Today's special: salmon set.", Mod_Init.btnTop.getText());
		assertFalse(host.button("order").getEnabled());
		// A language switch builds a new FormMenuMain, so after switching back the reference is
		// read again.
		tapMenu("LangSwitch-2");
		assertEquals("l2", Mod_Init.Language);
		assertTrue(Mod_Init.g_FormMenuMain != menu);
		tapMenu("LangSwitch-1");
		assertEquals("l1", Mod_Init.Language);
		menu = Mod_Init.g_FormMenuMain;

		tapMenu("top1-1.xml");
		assertEquals("main1-1-1.xml", menu.m_Frames.main.NowXmlFile);
		assertEquals("frame_BOTTOM2.XML", menu.m_Frames.bottom.NowXmlFile);
		host.tapButton("bottom_next");
		assertEquals("main1-1-2.xml", menu.m_Frames.main.NowXmlFile);
		look("menu-sushi-2");
		// egg: 0 in the stand-in's stock list, marked sold out and not touchable
		assertEquals(3, menuButton("103").getImgIndex());

		// This dish opens the memo screen; choosing rows 0 and 1 gives the memo A01A02 in the sent
		// line.
		tapMenu("104");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMemoGroup, 3000));
		pickChoice(0);
		pickChoice(1);
		host.tapButton("ok");
		// After the choices, ok and then confirm close the memo screen.
		host.tapButton("confirm");
		assertTrue(host.pumpUntil(() -> !(host.top() instanceof FormMemoGroup), 3000));

		tapMenu("top1-4.xml");
		tapMenu("401");
		// The set opens the sub-choice screen; row 0 becomes +sub 601.
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormSubGroup, 3000));
		pickChoice(0);
		host.tapButton("confirm");
		assertTrue(host.pumpUntil(() -> !(host.top() instanceof FormSubGroup), 3000));

		tapMenu("top1-3.xml");
		tapMenu("303");
		// The drinks page changes the bottom frame.
		assertEquals("frame_BOTTOM3.XML", menu.m_Frames.bottom.NowXmlFile);
		look("menu-ordered");
		host.tapButton("order");
		// With a drink in the order, FormAlcoholType comes before FormOrder.
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormAlcoholType, 3000));
		host.tapButton("ok");
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrder, 3000));
		host.tapButton("ok");

		assertTrue(serverSaw("[1] 104 Eel x1 @500 memo A01A02; [2] 401 Lunch set x1 @900 +sub 601 x1; [3] 303 Beer x1 @500;", 5000));
		assertTrue(serverSaw("-> 41 00", 3000));
		assertTrue(serverSaw("order 1950", 1000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrderOk, 3000));
	}
}
