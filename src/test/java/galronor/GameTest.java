/*
 * Sets the server to attach game 1:1 to the next order reply and orders on layout 2. The reply
 * must fill Mod_Common's game count and result string, FormMediaPlayActivity must then open with
 * type game, and the dish screen must return once the clip ends.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galronor.common.Mod_Common;
import galronor.semoor.FormDishSelect;
import galronor.semoor.FormMediaPlayActivity;
import galronor.semoor.FormOrderOk;
import galronor.semoor.R;

import org.junit.Test;

/**
 * Job 18: an order whose 41 reply carries a game count (stand-in command "game") plays the game
 * after the order-OK screen (layout 2 keeps the dishes open under it), one cm/ clip per result.
 */
public class GameTest extends FixedLayoutCase {
	@Test
	public void orderWithAGameCountPlaysTheGame() throws Exception {
		openTable("2");
		openSushi();
		// The game command must come before the order, so that the 41 reply carrying it is the one
		// this order receives.
		server.command("game 1:1");
		orderSalmonAndTuna(R.id.llayout_free, R.id.btn_next_free, "2/2");
		assertTrue(serverSaw(", game 1:1 | ", 1000));
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormOrderOk, 5000));
		// A single game: g_GameTimes is 1, and the result string is kept exactly as the server
		// sent it.
		assertEquals(1, Mod_Common.g_GameTimes);
		assertEquals("1:1", Mod_Common.g_GameResultStr);
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormMediaPlayActivity, 8000));
		assertEquals("game", host.top().getIntent().getStringExtra("type"));
		shot("game");
		// the win clip cm/0001_win.mp4 plays, then the game closes
		assertTrue(host.pumpUntil(() -> host.top() instanceof FormDishSelect, 8000));
	}
}
