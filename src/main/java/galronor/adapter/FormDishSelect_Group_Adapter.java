/*
 * Supplies list rows for a group list, each row one TextView showing a t_group name, with the row
 * at mSelectedIndex given a highlight background. getView picks a compact layout on devices under
 * 7.4, sizes and colours the text from global settings in Mod_Init and Xml_Ini, and gets the text
 * view through the ViewHolder cache kept on the row's tag. Callers change the selection with
 * setmSelectedIndex and must redraw the list themselves, since that setter does not notify.
 */
package galronor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Xml_Ini;
import galronor.master.t_group;
import galronor.semoor.R;

import org.json.JSONException;

public class FormDishSelect_Group_Adapter extends BaseAdapter {
	private int mSelectedIndex = -1;
	private int mHeight = 0;
	
	private LayoutInflater layoutInflater;
	private List<t_group> data;
	private Context context;
	private String mGroupId = "";
	
	public FormDishSelect_Group_Adapter(Context context,List<t_group> rightDataList) {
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
	
	public void setmHeight(int height) {
		this.mHeight = height;
	}
	
	public void setFirstLoadGroupId(String groupid) {
		this.mGroupId = groupid;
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
	
	/**
	 * Appends to the same list object passed to the constructor, so the caller's list grows too;
	 * refresh2 instead swaps in the given list.
	 */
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
				// Devices below 7.4 get the compact row layout; a recycled convertView keeps
				// whatever layout it was first inflated with.
				if (Mod_Init.SizeOfDevice < 7.4) {
					convertView = layoutInflater.inflate(R.layout.fromdishselect_group_item_8inch, null);
				} else {
					convertView = layoutInflater.inflate(R.layout.fromdishselect_group_item, null);
				}
				
			}
			TextView tv_group = ViewHolder.get(convertView, R.id.txt_group);
			
			TextView tv = tv_group;
			tv.setEllipsize(TextUtils.TruncateAt.END);
			// In fixed layout 4 the text size is raised only on devices of 7.4 or more: 24 when
			// the menu display flag is 2, otherwise 27. Smaller devices keep the layout's size.
			if (Mod_Init.iFixLayout == 4 && Xml_Ini.tw_mt_menu_dsp_flg == 2) {
				if (Mod_Init.SizeOfDevice >= 7.4){
					tv.setTextSize(24);
				}
			} else if (Mod_Init.iFixLayout == 4 && Mod_Init.SizeOfDevice >= 7.4) {
				tv.setTextSize(27);
			}
			String group_name = item.getName();
			if(mSelectedIndex == position) {
				if(Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4) {
					if (Mod_Init.iFixLayout == 4 && null != Mod_Init.gColorDefinationJson) {
						// Kept when GROUP_SELECT_COLOR cannot be read, since the JSONException is
						// only logged.
						String strSelectColor = "E86F98";
						
						try {
							strSelectColor = Mod_Common.ObjectToString(Mod_Init.gColorDefinationJson.get("GROUP_SELECT_COLOR"));							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Six hex digits parse to a value below 0x1000000, so subtracting it sets
						// the top byte to FF: "E86F98" parses to 0x00E86F98, and minus 0x1000000
						// that is 0xFFE86F98 as an int, a fully opaque colour.
						tv.setBackgroundColor(Integer.parseInt(strSelectColor, 16) - 0x1000000);
					} else {
						tv.setBackgroundColor(Color.parseColor("#E86F98"));
					}
				} else {
					tv.setBackgroundColor(Color.parseColor("#9d1b33"));
				}
			} else {
				tv.setBackgroundColor(android.R.color.transparent);
			}
			
			if (Mod_Init.iFixLayout == 4 && Xml_Ini.tw_mt_menu_dsp_flg == 2) {
				tv_group.setText(group_name);
				// Pad single-line names so they sit on the second line
				if (tv_group.getLineCount() < 2) {
					group_name = "\n" + group_name;
					tv_group.setText(group_name);
				}
			} else {
				tv_group.setText(group_name);
			}
			view = convertView;
		}
		return view;
	}
	
	 /**
	  * Caches child views in a SparseArray stored as the row view's tag, so findViewById runs once
	  * per id per row view and recycled rows reuse the lookups. The row's tag must hold nothing
	  * else, or the cast on it fails.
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
