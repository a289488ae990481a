/*
 * Adapts a list of dishes for an order list view. Each row shows the dish name, quantity and a
 * price equal to the dish price plus its memo price. A row's detail line shows an error text in
 * red when the dish has one, and otherwise its memo or sub text. Each row is given a height of one
 * tenth of the parent's current height.
 */
package galronor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import galronor.common.Mod_Common;
import galronor.master.t_dish;
import galronor.semoor.R;

public class FormTextSearch_OrderAdapter extends BaseAdapter {
	/**
	 * Selected-row index held for callers; -1 means no selection, and getView does not read it.
	 */
	private int mSelectedIndex = -1;
	private int mHeight = 0;
	private List<t_dish> data;
	private Context context;
	private LayoutInflater layoutInflater;

	public FormTextSearch_OrderAdapter(Context context,
			List<t_dish> rightDataList) {
		this.context = context;
		this.data = rightDataList;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	public void setmSelectedIndex(int mSelectedIndex) {
		this.mSelectedIndex = mSelectedIndex;
	}

	public int getmSelectedIndex() {
		return this.mSelectedIndex;
	}
	
	/**
	 * Only stores the value; getView sizes rows from the parent's height instead.
	 */
	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Here refresh appends into the held list and refresh2 replaces it, the opposite of the table
	 * adapter's naming.
	 */
	public void refresh(List<t_dish> list) {
		this.data.addAll(list);
		notifyDataSetChanged();
	}
	public void refresh2(List<t_dish> list) {
		this.data = list;
		notifyDataSetChanged();
	}

	/**
	 * Caches child views per row view in a SparseArray kept in the view's tag, so each id is
	 * looked up once per recycled view.
	 */
	public static class ViewHolder {
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		t_dish cls = data.get(position);
		if (cls != null) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.formtextsearchorder_item, null);
			}
			// Row height is one tenth of the list's height; for a list 800 px tall each row is 80
			// px, and a list not yet laid out (height 0) gives rows of height 0.
			int hight = parent.getHeight();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, hight / 10);
			convertView.setLayoutParams(params);
			TextView txt_dishname = ViewHolder.get(convertView,
					R.id.txt_dishname);
			TextView txt_dishnum = ViewHolder.get(convertView, R.id.txt_dishnum);
			TextView txt_memodetail = ViewHolder.get(convertView,
					R.id.memodetail);
			TextView view = ViewHolder.get(convertView, R.id.subdish);
			LinearLayout layout = (LinearLayout) ViewHolder.get(convertView,
					R.id.order_layout);
			TextView txt_dishprice = ViewHolder.get(convertView,
					R.id.txt_dishprice);

			// A non-empty error string takes priority over the memo and sub texts and turns the
			// name, quantity and detail red.
			String err_infor = cls.getErr_str();

			if (!err_infor.equals("")) {
				txt_memodetail.setText(err_infor);
				txt_memodetail.setVisibility(View.VISIBLE);
				txt_dishname.setTextColor(Color.RED);
				txt_memodetail.setTextColor(Color.RED);
				txt_dishnum.setTextColor(Color.RED);
			} else {
				// The detail line is hidden with GONE only when both memo and sub text are empty;
				// when both are set, the memo text wins.
				if (cls.MemoString.equals("") && cls.SubString.equals("")) {
					txt_memodetail.setVisibility(View.GONE);
				} else {
					if (!cls.MemoString.equals("")) {
						txt_memodetail.setText(cls.MemoString);
					} else if (!cls.SubString.equals("")) {
						txt_memodetail.setText(cls.SubString);
					}
					txt_memodetail.setVisibility(View.VISIBLE);
				}
				// Colours are reset to black because a recycled row may still carry the red of an
				// earlier error item.
				txt_dishname.setTextColor(Color.BLACK);
				txt_memodetail.setTextColor(Color.BLACK);
				txt_dishnum.setTextColor(Color.BLACK);
			}

			txt_dishname.setText(cls.getName());
			txt_dishnum.setText(Mod_Common.ToString(Mod_Common.ToInt(cls
					.getQuantity())));
			// The shown price includes the memo surcharge, so a dish priced 10 with a memo price
			// of 2 shows 12 as formatted by ToPrice.
			txt_dishprice.setText(Mod_Common
					.ToPrice((cls.getPrice() + cls.MemoPrice)));

			return convertView;
		}
		// Null items get an empty, zero-height row view.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.formtextsearchorder_item, null);
		}
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
