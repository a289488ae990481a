/*
 * Supplies list rows for groups, each row showing one t_group's image and name. getView gives
 * every row the height set through setmHeight, sets the name, and loads the group image from a URL
 * or a local file. It gets the child views through the same SparseArray tag cache as the other
 * group list adapter.
 */
package galronor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.master.t_group;
import galronor.semoor.R;

public class FormMenu_Adapter extends BaseAdapter {
	private int mSelectedIndex = -1;
	private int mHeight = 0;
	
	private LayoutInflater layoutInflater;
	private List<t_group> data;
	private Context context;
	
	/**
	 * Keeps the given list itself, so refresh appends to the caller's list, while refresh2 swaps
	 * in another.
	 */
	public FormMenu_Adapter(Context context, List<t_group> rightDataList) {
        this.context = context;
        this.data = rightDataList;
        layoutInflater = LayoutInflater.from(this.context);
    }
	
	public void setmSelectedIndex(int mSelectedIndex) {
		this.mSelectedIndex = mSelectedIndex;
	}
	
	public int getmSelectedIndex() {
		return this.mSelectedIndex;
	}
	
	/**
	 * Set it before rows are shown: getView applies it as each row's fixed height, and at its
	 * default of 0 rows get zero height.
	 */
	public void setmHeight(int height) {
		this.mHeight = height;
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
		return position;
	}
	
	public void refresh(List<t_group> list){
		data.addAll(list);
		notifyDataSetChanged();
	}
	
	public void refresh2(List<t_group> list){
		this.data = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		t_group item = data.get(position);
		if (item != null) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.formmen_group_item, null);
			}
			LinearLayout group_layout = ViewHolder.get(convertView, R.id.group_layout);
			ImageView image_group = ViewHolder.get(convertView, R.id.pic_group);
			TextView tv_group = ViewHolder.get(convertView, R.id.txt_group);
			// New params are applied on every getView, so a changed mHeight reaches recycled rows
			// on the next redraw.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight);
			group_layout.setLayoutParams(params);

			tv_group.setEllipsize(TextUtils.TruncateAt.END);
			
			String group_id = item.getId();
			String group_name = item.getName();
			tv_group.setText(group_name);
			
			if(Mod_Init.bLoadBitmapURL) {
				String url = Mod_Init.getGroupDownLoadUrl(group_id);
				Mod_Bitmap.imageLoader.displayImage(url, image_group, Mod_Bitmap.options);
			} else {
				// Unlike the pager adapter, the local image path is <id>.jpg with no catimg/
				// prefix.
				String pathName = Mod_Common.getFileName(group_id + ".jpg");
				 Mod_Bitmap.imageLoader.displayImage("file://" + pathName, image_group, Mod_Bitmap.options);
			}
			view = convertView;
		}
		// Null when the group at this position is null.
		return view;
	}
	
	 /**
	  * Caches each row's child views in a SparseArray on the row's tag, so the three lookups in
	  * getView call findViewById only the first time for a row. The tag must not be used for
	  * anything else.
	  */
	 public static class ViewHolder{
	        @SuppressWarnings("unchecked")
			public static <T extends View> T get(View view, int id) {
	            SparseArray<View> viewHolder = (SparseArray<View>)view.getTag();
	            if(viewHolder == null) {
	                viewHolder = new SparseArray<View>();
	                view.setTag(viewHolder);
	            }
	            View childView = viewHolder.get(id);
	            if(childView == null){
	                childView = view.findViewById(id);
	                viewHolder.put(id, childView);
	            }
	            return (T) childView;
	        }
	    }
}
