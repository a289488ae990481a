/*
 * Feeds a ListView of staff names from a list the caller owns, one relogin_listview_item row per
 * entry. The list is held by reference, so the caller changes it and then calls
 * notifyDataSetChanged. The screen picks the highlighted row with setmSelectedIndex. getView reads
 * mSelectedIndex only when a row is drawn, so the list must be refreshed before the highlight
 * moves.
 */
package galronor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import galronor.master.t_staff;
import galronor.semoor.R;

/**
 * List adapter for the manager rows of FormTextSearch_TableActivity: the staff name, with the row
 * at mSelectedIndex highlighted (-1 = none).
 */
public class FormTextSearchStaff_Adapter extends BaseAdapter {

	/**
	 * -1 matches no position, so no row is highlighted until an index is set.
	 */
	private int mSelectedIndex = -1;

	private List<t_staff> data;
	private Context context;
	private LayoutInflater layoutInflater;

	public FormTextSearchStaff_Adapter(Context context, List<t_staff> rightDataList) {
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

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the order of the list, not the staff
		// entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// get throws for a position outside the list; the ListView only asks for positions below
		// getCount.
		t_staff cls = data.get(position);
		if (cls != null) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.relogin_listview_item, null);
			}
			// The ViewHolder lookup comes from the table-select adapter; it finds managername
			// inside the reused row.
			TextView tv1 = FormTextSearchTableSelect_Adapter.ViewHolder.get(convertView, R.id.managername);
			tv1.setText(cls.getName());
			// The background is set in both branches because convertView is reused and would
			// otherwise keep another row's highlight. The colours are those of the table list.
			if (mSelectedIndex == position) {
				convertView.setBackgroundColor(Color.parseColor("#F7BA83"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#FFF2CC"));
			}
			view = convertView;
		}
		// Null when the item at this position is null.
		return view;
	}
}
