/*
 * Tests CycleViewPager's wrap-around rules directly, in a Robolectric activity, with a three-page
 * adapter that records which real pages it builds. pager() builds each pager, and its view id
 * decides which rule applies: under layout 4 with the dish-loop flag, the dish-list id and the
 * free-pager id behave differently. The first test covers the N + 2 position space and the jumps
 * from the wrap pages. The second test checks that page callbacks arrive only after the main
 * looper runs, and only for real moves. Both tests set and read static Xml_Ini and Mod_Init flags,
 * so their values carry across pagers.
 */
package galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import galronor.common.Mod_Init;
import galronor.common.Xml_Ini;
import galronor.semoor.R;
import galronor.views.CycleViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** CycleViewPager's position rules, as FormDishSelect and FormAdvertise use them (job 5, job 17). */
@RunWith(RobolectricTestRunner.class)
public class CycleViewPagerTest {
	/**
	 * Every real position the adapter instantiates, in order, collected across all pagers built
	 * within one test.
	 */
	private final List<Integer> made = new ArrayList<>();

	/** Three pages; records the real page index each instantiation asks for. */
	private final PagerAdapter pages = new PagerAdapter() {
		@Override public int getCount() { return 3; }
		@Override public boolean isViewFromObject(View v, Object o) { return v == o; }
		@Override public Object instantiateItem(ViewGroup c, int position) {
			made.add(position);
			TextView v = new TextView(c.getContext());
			v.setText("page " + position);
			c.addView(v);
			return v;
		}
		@Override public void destroyItem(ViewGroup c, int position, Object o) { c.removeView((View) o); }
		// POSITION_NONE makes ViewPager destroy and re-create every page on notifyDataSetChanged,
		// which the listener test uses as a rebuild that stays on the same page.
		@Override public int getItemPosition(Object o) { return POSITION_NONE; }
	};

	/**
	 * Creates a fresh activity, gives the pager the requested id (the id picks the wrap rule),
	 * attaches the shared adapter and idles the main looper. After that the first layout and page
	 * selection are done before the caller asserts.
	 */
	private CycleViewPager pager(int id) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CycleViewPager p = new CycleViewPager(a, null);
		p.setId(id);
		a.setContentView(p);
		p.setAdapter(pages);
		shadowOf(Looper.getMainLooper()).idle();
		return p;
	}

	@Test
	public void wrapPagesAtBothEndsShowTheOtherEndAndJumpToIt() throws Exception {
		Xml_Ini.self_dish_loop_flg = false;
		CycleViewPager p = pager(R.id.dish_listview);
		// N + 2 positions, the first real page selected; position 0 shows the last page
		assertEquals(5, p.getAdapter().getCount());
		// With 3 real pages there are 5 positions: 0 mirrors page 2, positions 1 to 3 are pages 0
		// to 2, and 4 mirrors page 0. So building around position 1 instantiates pages 2, 0 and 1.
		assertEquals(1, p.getCurrentItem());
		assertTrue(made.contains(2) && made.contains(0) && made.contains(1));
		// Landing on wrap position 0 jumps to 3, the real last page. Landing on 4 jumps to 1, the
		// real first page. An inner position such as 2 stays where it is.
		p.setCurrentItem(0, false);
		assertEquals(3, p.getCurrentItem());
		p.setCurrentItem(4, false);
		assertEquals(1, p.getCurrentItem());
		p.setCurrentItem(2, false);
		assertEquals(2, p.getCurrentItem());

		// layout 4 with self_dish_loop_flg: the dish pager has no wrap pages
		Xml_Ini.self_dish_loop_flg = true;
		// The dish-list pager built under layout 4 with the loop flag has no wrap pages, so its
		// count is the bare 3 and position 0 is kept as is.
		Mod_Init.iFixLayout = 4;
		CycleViewPager loop = pager(R.id.dish_listview);
		assertEquals(3, loop.getAdapter().getCount());
		loop.setCurrentItem(0, false);
		assertEquals(0, loop.getCurrentItem());
		// the layout-4 free pager keeps them
		assertEquals(5, pager(R.id.center_viewpager).getAdapter().getCount());
		// Resets the static flag so that pagers built afterwards get wrap pages again.
		Xml_Ini.self_dish_loop_flg = false;
	}

	@Test
	public void theListenerHearsAfterTheCallAndOnlyOfMoves() throws Exception {
		CycleViewPager p = pager(R.id.dish_listview);
		List<Integer> heard = new ArrayList<>();
		// Only onPageScrolled is recorded, and it carries the position reached.
		p.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override public void onPageScrolled(int position, float offset, int pixels) {
				heard.add(position);
			}
		});
		p.setCurrentItem(2, false);
		// setCurrentItem reports nothing while the call runs; the callback is posted and arrives
		// only when the main looper idles.
		assertTrue(heard.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(2), heard);
		// a data change that keeps the page is not a move
		pages.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(2), heard);
		// A real move to position 3 is reported after the looper runs, and it is added after the
		// earlier 2.
		p.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(2, 3), heard);
	}
}
