/*
 * Wraps the caller's PagerAdapter in CycleAdapter, which adds two edge copies, and keeps the pager
 * resting on real pages. A listener added in init jumps away from an edge copy whenever scrolling
 * goes idle. The setCurrentItem overrides do the same after moves that end at once. m_ScrollState
 * is written by that listener and tells the overrides whether a scroll is still running.
 * setOnPageChangeListener wraps the caller's listener so its calls are posted and repeated offsets
 * are dropped. On the loop-mode dish pager, isCycle turns the wrapping off.
 */
package galronor.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import galronor.common.Mod_Init;
import galronor.common.Xml_Ini;
import galronor.semoor.R;

/**
 * ViewPager that wraps around: besides the adapter's N pages it has a copy of the last page at
 * position 0 and a copy of the first at N + 1, and jumps from those to the real pages once a
 * scroll ends. Positions seen by callers (getCurrentItem, setCurrentItem, listeners) are the
 * pager's own, so page k of the adapter is at position k + 1.
 */
public class CycleViewPager extends ViewPager {

	private CycleAdapter m_CycleAdapter = null;
	/**
	 * This is the last state the internal listener saw. The overrides jump only when it is idle,
	 * because a scroll in progress reaches the jump itself when it settles.
	 */
	private int m_ScrollState = SCROLL_STATE_IDLE;

	public CycleViewPager(Context context) {
		super(context);
		init();
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Added to the listener list, so the one callers set with setOnPageChangeListener stays
		// theirs and is told first.
		addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				m_ScrollState = state;
				if (state == SCROLL_STATE_IDLE) {
					jumpFromWrapPage();
				}
			}
		});
	}

	/**
	 * The dish pager of layout 4 in loop mode (ini self_dish_loop_flg) has no wrap pages:
	 * FormDishSelect addresses it with 0-based page numbers and stops Next/Previous at the ends.
	 */
	private boolean isCycle() {
		// Only setAdapter calls this, so the choice is fixed when the adapter is set. Changing the
		// ini flag or the layout later does not re-wrap an adapter already shown.
		return !(Xml_Ini.self_dish_loop_flg && Mod_Init.iFixLayout == 4 && getId() == R.id.dish_listview);
	}

	/**
	 * The caller's listener hears of each change after the call that made it has returned (posted
	 * to the view's queue), and of a scroll position only when it moved: FormDishSelect sets its
	 * page number right after setCurrentItem, turns the pager position back into a page number in
	 * onPageScrolled, and notifies its adapter after releasing its lists (Myfinish), which keeps
	 * the position.
	 */
	@Override
	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(listener == null ? null : new OnPageChangeListener() {
			// Starting at -1 makes sure the first onPageScrolled call is always passed on.
			private int m_LastPosition = -1;
			private int m_LastPixels = 0;

			@Override
			public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
				// A call is dropped only when both the position and the pixel offset match the
				// previous one. For example, repeated (2, 0) calls after settling reach the
				// listener once.
				if (position == m_LastPosition && offsetPixels == m_LastPixels) {
					return;
				}
				m_LastPosition = position;
				m_LastPixels = offsetPixels;
				// The final parameters are captured by the Runnable, so each posted call carries
				// its own values even if more events arrive before it runs.
				post(new Runnable() {
					public void run() {
						listener.onPageScrolled(position, offset, offsetPixels);
					}
				});
			}

			@Override
			public void onPageSelected(final int position) {
				post(new Runnable() {
					public void run() {
						listener.onPageSelected(position);
					}
				});
			}

			@Override
			public void onPageScrollStateChanged(final int state) {
				post(new Runnable() {
					public void run() {
						listener.onPageScrollStateChanged(state);
					}
				});
			}
		});
	}

	/**
	 * Shows the adapter with a wrap page at each end and selects position 1, its first page.
	 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		// The old wrapper stops observing its adapter before it is dropped, so that adapter's
		// later change notices no longer reach this pager.
		if (m_CycleAdapter != null) {
			m_CycleAdapter.release();
			m_CycleAdapter = null;
		}
		// A null adapter, or one shown on a pager that does not cycle, is set as it is, and
		// positions equal page numbers.
		if (adapter == null || !isCycle()) {
			super.setAdapter(adapter);
			return;
		}
		m_CycleAdapter = new CycleAdapter(adapter);
		super.setAdapter(m_CycleAdapter);
		// With an empty adapter getCount is 0 and nothing is selected. With N = 3 there are five
		// positions, and position 1 shows page 0.
		if (m_CycleAdapter.getCount() > 0) {
			super.setCurrentItem(1, false);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		// If no scroll is running after the call, the edge check runs now; otherwise the idle
		// listener runs it.
		if (m_ScrollState == SCROLL_STATE_IDLE) {
			jumpFromWrapPage();
		}
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
		// A smooth scroll jumps when it settles (onPageScrollStateChanged).
		if (!smoothScroll || m_ScrollState == SCROLL_STATE_IDLE) {
			jumpFromWrapPage();
		}
	}

	/**
	 * Position 0 shows the last page and N + 1 the first; at rest the pager moves to the real
	 * page without animation, so the next swipe can go on in either direction.
	 */
	private void jumpFromWrapPage() {
		if (m_CycleAdapter == null) {
			return;
		}
		// This is the real count N, not N + 2. With no pages there is nothing to jump to.
		int count = m_CycleAdapter.getRealCount();
		if (count <= 0) {
			return;
		}
		int item = getCurrentItem();
		// With N = 3, resting at 0 (the copy of page 2) moves to 3, and resting at 4 (the copy of
		// page 0) moves to 1. Positions 1 to 3 stay where they are. super is used so the
		// overrides' own check does not run again.
		if (item == 0) {
			super.setCurrentItem(count, false);
		} else if (item == count + 1) {
			super.setCurrentItem(1, false);
		}
	}

	/**
	 * Presents the wrapped adapter's N pages as N + 2. instantiateItem gets the real page index
	 * (0..N-1); destroyItem gets the pager position, as the callers' adapters expect. The wrapped
	 * adapter's notifyDataSetChanged is passed on to the pager.
	 */
	private static class CycleAdapter extends PagerAdapter {
		private PagerAdapter m_Adapter;
		/**
		 * The observer is kept in a field so that release() can unregister the same instance the
		 * constructor registered.
		 */
		private DataSetObserver m_Observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		};

		CycleAdapter(PagerAdapter adapter) {
			m_Adapter = adapter;
			m_Adapter.registerDataSetObserver(m_Observer);
		}

		void release() {
			m_Adapter.unregisterDataSetObserver(m_Observer);
		}

		int getRealCount() {
			return m_Adapter.getCount();
		}

		/**
		 * Maps a pager position to a page index. With N = 3, 0 gives 2, 4 gives 0 and 2 gives 1.
		 */
		private int toRealPosition(int position) {
			int count = getRealCount();
			if (position == 0) {
				return count - 1;
			}
			if (position == count + 1) {
				return 0;
			}
			return position - 1;
		}

		@Override
		public int getCount() {
			int count = getRealCount();
			// Zero real pages give zero, not 2, so an empty adapter shows no edge copies.
			return count > 0 ? count + 2 : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return m_Adapter.isViewFromObject(view, object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			m_Adapter.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return m_Adapter.instantiateItem(container, toRealPosition(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			m_Adapter.destroyItem(container, position, object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The wrapped adapter gets the page index here, as in instantiateItem. For example,
			// position 4 with N = 3 arrives as 0.
			m_Adapter.setPrimaryItem(container, toRealPosition(position), object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			m_Adapter.finishUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			// An adapter index k becomes pager position k + 1. POSITION_NONE and
			// POSITION_UNCHANGED are markers, not indexes, so they pass through unchanged.
			int position = m_Adapter.getItemPosition(object);
			if (position == POSITION_NONE || position == POSITION_UNCHANGED) {
				return position;
			}
			return position + 1;
		}

		@Override
		public Parcelable saveState() {
			// The state is delegated unchanged, so what is saved and restored belongs to the
			// wrapped adapter.
			return m_Adapter.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			m_Adapter.restoreState(state, loader);
		}
	}
}
