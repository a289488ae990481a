/*
 * Adapts a list of table records for a selectable list view, showing each table's name and a
 * hidden second text field. Rows are coloured from two inputs: the selected index set from
 * outside, and whether the table id is a key in the table-info map held by the global search
 * activity. Drawing the selected row of a known table also puts that record into the activity's
 * table-select map, so rendering changes shared state. Child views are cached per row view by the
 * nested holder, so lookups by id run once for each recycled view.
 */
package galronor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.master.t_table;
import galronor.semoor.R;

public class FormTextSearchTableSelect_Adapter extends BaseAdapter {
	
	/**
	 * Position of the highlighted row; -1 matches no position, so no row is drawn as selected
	 * until the setter is called.
	 */
	private int mSelectedIndex = -1;
	
	private List<t_table> data;
	private Context context;
	private LayoutInflater layoutInflater;
    private String type;
	public FormTextSearchTableSelect_Adapter(Context context,
			List<t_table> rightDataList,String type) {
		this.context = context;
		this.data = rightDataList;
		this.type = type;
		this.layoutInflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Only stores the index; the caller must trigger a redraw (for example notifyDataSetChanged)
	 * for the colours to change.
	 */
	public void setmSelectedIndex(int mSelectedIndex) {
		this.mSelectedIndex = mSelectedIndex;
	}
	
	public int getmSelectedIndex() {
		return this.mSelectedIndex;
	}
	
	/**
	 * Appends to the list the adapter already holds, so it changes the list object the caller
	 * passed in, then redraws.
	 */
	public void refresh2(List<t_table> list) {
		this.data.addAll(list);
		notifyDataSetChanged();
	}
	/**
	 * Replaces the backing list reference outright, unlike refresh2, which appends.
	 */
	public void refresh(List<t_table> list) {
		this.data = list;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The position stands in as the id, so ids are only stable while the list order stays the
	 * same.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		/**
		 * Keeps a SparseArray of child views in the row view's tag, so findViewById runs only the
		 * first time an id is asked for on that row view; the view's tag must not be used for
		 * anything else.
		 */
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
		View view = null;
		t_table cls = data.get(position);
		if (cls != null) {
			// A recycled row view is reused as is, so every colour and visibility is set again
			// below rather than left from a previous item.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.table_listview_item, null);
			}
			TextView tv1 = ViewHolder.get(convertView, R.id.tablenameet);
			TextView tv2 = ViewHolder.get(convertView, R.id.customernum);
			tv1.setText(cls.getName());
			tv2.setText("");
			String id = cls.getId();
			if (Mod_Common.ToInt(tv2.getText().toString()) > 0) {
				tv2.setVisibility(View.VISIBLE);
			}else{
				tv2.setVisibility(View.INVISIBLE);
			}
			// The selected row takes one of two colour schemes, and a known table is also
			// registered in the activity's selection map; a row that is not selected only changes
			// its background and resets the text to black.
			if (mSelectedIndex == position) {
				if(Mod_Init.g_FormTextSearch_TableActivity.has_TableInfo.containsKey(id)){
					tv1.setTextColor(Color.GREEN);
					tv2.setTextColor(Color.GREEN);
					// Keyed by table id, so selecting the same table again overwrites its entry
					// instead of adding a second one.
					Mod_Init.g_FormTextSearch_TableActivity.has_TableSelect_Btn.put(id, cls);
					convertView.setBackgroundColor(Color.parseColor("#FFF2CC"));
				}else{
					tv1.setTextColor(Color.BLACK);
					tv2.setTextColor(Color.BLACK);
					convertView.setBackgroundColor(Color.parseColor("#F7BA83"));
				}
			} else {
				if(Mod_Init.g_FormTextSearch_TableActivity.has_TableInfo.containsKey(id)){
					convertView.setBackgroundColor(Color.parseColor("#6965A9"));
				}else{
					convertView.setBackgroundColor(Color.parseColor("#FFF2CC"));
				}
				tv1.setTextColor(Color.BLACK);
				tv2.setTextColor(Color.BLACK);
			}
			view = convertView;
		}
		return view;
	}
}
