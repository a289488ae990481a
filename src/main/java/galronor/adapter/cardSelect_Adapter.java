/*
 * Pages a list of t_card across a ViewPager, PaperViewsCount cards per page, each card shown as a
 * checkbox inside a frame of the card_listview layout. instantiateItem inflates a fresh page, maps
 * the page's slice of the list onto the slots and hides the unused ones. Tapping a checkbox flips
 * the card's bChecked flag, which is read back whenever the page is rebuilt. notifyDataSetChanged
 * and getItemPosition together make the pager rebuild its pages after the data changes.
 */
package galronor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import galronor.master.t_card;
import galronor.semoor.R;

public class cardSelect_Adapter extends PagerAdapter {
	/**
	 * Cards per page. instantiateItem uses it as an index into two lists of eight slots, so it
	 * must not exceed 8.
	 */
	private int PaperViewsCount = 8;
	private LayoutInflater inflater;
	private List<t_card> list;
	private int mSelectedIndex = -1;
	private Context mContext;
	private int mChildCount = 0;

	public cardSelect_Adapter(Context context, List<t_card> list,int PaperViewsCount) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.PaperViewsCount = PaperViewsCount;
	}

	/**
	 * For the next getCount() calls after notifyDataSetChanged this answers POSITION_NONE, so the
	 * ViewPager drops and recreates live pages instead of keeping stale ones. After that the
	 * default answer applies.
	 */
	@Override
	public int getItemPosition(Object object) {
		if (mChildCount > 0) {
			mChildCount--;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	/**
	 * Records the page count before the base call, which is what makes the pager query
	 * getItemPosition for its existing pages.
	 */
	@Override
	public void notifyDataSetChanged() {
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}
	  
	/**
	 * Removes the page view that instantiateItem added and returned as its key.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {  
		((ViewPager) container).removeView((View) object);  
	}
	@Override
	public void finishUpdate(View container) {
	}
	@Override
	public int getCount() {
		// Pages round up: e.g. 17 cards at 8 per page gives 2.125, so 3 pages, the last holding
		// one card. An empty list gives 0 pages.
		double paperCount = (double)list.size() / (double)PaperViewsCount;
		int count = (int)Math.ceil(paperCount);
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so comparing view and key is
		// enough.
		return view.equals(object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		View userLayout = null;
		userLayout = inflater.inflate(R.layout.card_listview, view, false);
		CheckBox dishName8 = (CheckBox)userLayout.findViewById(R.id.chk_card08);
		CheckBox dishName7 = (CheckBox)userLayout.findViewById(R.id.chk_card07);
		CheckBox dishName6 = (CheckBox)userLayout.findViewById(R.id.chk_card06);
		CheckBox dishName5 = (CheckBox)userLayout.findViewById(R.id.chk_card05);
		CheckBox dishName4 = (CheckBox)userLayout.findViewById(R.id.chk_card04);
		CheckBox dishName3 = (CheckBox)userLayout.findViewById(R.id.chk_card03);
		CheckBox dishName2 = (CheckBox)userLayout.findViewById(R.id.chk_card02);
		CheckBox dishName1 = (CheckBox)userLayout.findViewById(R.id.chk_card01);
		
		FrameLayout layout1 = (FrameLayout)userLayout.findViewById(R.id.dish_layout01);
		FrameLayout layout2 = (FrameLayout)userLayout.findViewById(R.id.dish_layout02);
		FrameLayout layout3 = (FrameLayout)userLayout.findViewById(R.id.dish_layout03);
		FrameLayout layout4 = (FrameLayout)userLayout.findViewById(R.id.dish_layout04);
		FrameLayout layout5 = (FrameLayout)userLayout.findViewById(R.id.dish_layout05);
		FrameLayout layout6 = (FrameLayout)userLayout.findViewById(R.id.dish_layout06);
		FrameLayout layout7 = (FrameLayout)userLayout.findViewById(R.id.dish_layout07);
		FrameLayout layout8 = (FrameLayout)userLayout.findViewById(R.id.dish_layout08);
		
		// Slot order differs from id order: list index 3 holds chk_card05 and index 6 holds
		// chk_card04. framLayoutList follows the same order, so each checkbox stays paired with
		// its frame.
		List<CheckBox> dishNameList = new ArrayList<CheckBox>();
		dishNameList.add(dishName1);
		dishNameList.add(dishName2);
		dishNameList.add(dishName3);
		dishNameList.add(dishName5);
		dishNameList.add(dishName6);
		dishNameList.add(dishName7);
		dishNameList.add(dishName4);
		dishNameList.add(dishName8);
		
		List<FrameLayout> framLayoutList = new ArrayList<FrameLayout>();
		framLayoutList.add(layout1);
		framLayoutList.add(layout2);
		framLayoutList.add(layout3);
		framLayoutList.add(layout5);
		framLayoutList.add(layout6);
		framLayoutList.add(layout7);
		framLayoutList.add(layout4);
		framLayoutList.add(layout8);
		// Toggles the checked state of the card stored in the tag
		final View.OnClickListener checkBoxClickListener = new View.OnClickListener() { 
			// The tag is the card set in the loop below. The change lives on the shared t_card, so
			// it survives the page being destroyed and rebuilt.
			@Override
			public void onClick(View v) {
				t_card card = (t_card)v.getTag();				
				card.bChecked = !card.bChecked;
			}
		};
		for (int n = 0; n < PaperViewsCount; n++) {
			dishNameList.get(n).setOnClickListener(checkBoxClickListener);
		}
		for (int i = 0; i < PaperViewsCount; i++) {
			// The list index is page * count + slot, e.g. page 2 at 8 per page covers indices 16
			// to 23. With 17 cards only slot 0 (index 16) is shown and slots 1 to 7 are hidden.
			if (PaperViewsCount * position + i > list.size() - 1) {
				framLayoutList.get(i).setVisibility(View.INVISIBLE);
			} else {
				framLayoutList.get(i).setVisibility(View.VISIBLE);
				int postion = PaperViewsCount * position + i;
				t_card card = list.get(postion);
				dishNameList.get(i).setText(card.card_no);
				dishNameList.get(i).setTag(card);
				dishNameList.get(i).setChecked(card.bChecked);
				framLayoutList.get(i).setBackgroundColor(Color.parseColor("#F7BA83"));
				// The frame tag holds the card's index in the list.
				framLayoutList.get(i).setTag(postion);
			}
		}
		((ViewPager) view).addView(userLayout, 0);
		// addView at index 0 places the new page first among the pager's children.
		return userLayout;
	}
	
	/**
	 * State is neither saved nor restored, so pages always rebuild from the list.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
	

}
