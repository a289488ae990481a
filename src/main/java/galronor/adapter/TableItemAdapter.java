/*
 * Renders tables from a list of t_table into table_item cells, each showing table number, status,
 * guest count and first entry time. For every cell, getView scans the shared
 * Mod_Common.registerd_List for registrations whose table number matches the table id. It sums
 * their guest counts and keeps the state of the last match. Tables with no matching registration
 * show as empty. Occupied ones are coloured by how long ago the guests came in, measured against
 * Mod_Common.getCurTime. mHeight, set through setmHeight, sizes the four text rows, so it should
 * be set before the list lays out.
 */
package galronor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import galronor.common.Mod_Common;
import galronor.master.t_sharetable;
import galronor.master.t_table;
import galronor.semoor.R;

public class TableItemAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater; // 用来载入布局的
	private List<t_table> data; // 数据源
	
	private int mSelectedIndex = -1;
	private int mHeight = 0;
    public TableItemAdapter(Context context, List<t_table> rightDataList) {
		this.context = context;
		this.data = rightDataList;
		layoutInflater = LayoutInflater.from(this.context);
	}
    public void setmSelectedIndex(int mSelectedIndex) {
		this.mSelectedIndex = mSelectedIndex;
	}
    public int getmSelectedIndex() {
		return mSelectedIndex;
	}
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
    /**
     * Appends to the list given to the constructor, so the caller's list grows too.
     */
    public void refresh(List<t_table> list) {
     	this.data.addAll(list);
    	notifyDataSetChanged();
    } 
    /**
     * Replaces the list reference rather than copying, so later changes to the passed list show on
     * the next redraw.
     */
    public void refresh2(List<t_table> list) {
     	this.data=list;
    	notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	t_table cls = data.get(position);
        if(cls==null)return null;
        if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.table_item,null);
		}
		
		//文字
		TextView txtID = ViewHolder.get(convertView,R.id.txtID); // 桌号
		TextView txtstatus = ViewHolder.get(convertView,R.id.txtstatus); // 状态
		TextView txtnum = ViewHolder.get(convertView,R.id.txtnum); // 人数
		TextView txtfirsttime = ViewHolder.get(convertView,R.id.txtfirsttime); // 入店时间
		// The four text rows split the cell height, and mHeight / 4 is integer division; e.g.
		// mHeight 200 gives 50 - 3.1 = 46.9, cast to 46 pixels.
		double iheight = mHeight / 4 - 3.1;
		// One params object is shared by all four text views.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)iheight);
		txtID.setLayoutParams(params);
		txtstatus.setLayoutParams(params);
		txtnum.setLayoutParams(params);
		txtfirsttime.setLayoutParams(params);
		txtID.setText(cls.getL1());
		//默认为空桌
		int tableFlag = 0;
		int wait_arrive_flg = -1;
		int manNum = 0;
		int womanNum = 0;
		String register_no = "";
		String firstShopInTime = "";
		Date startDate = null;
		Date endDate = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		//判断状态
		for (t_sharetable tab : Mod_Common.registerd_List) {
			// Several registrations can match one table. Guest counts add up, with sex_flg "0"
			// adding manNum and any other value adding womanNum. Flag, status, entry time and
			// registration number come from the last match in list order.
			if (tab.tableNo.trim().equals(cls.getId().trim()) == true) {
				if (tab.sex_flg.equals("0")) {
					manNum += tab.manNum;
				}else {
					womanNum += tab.womanNum;
				}
				tableFlag = tab.tableFlag;
				wait_arrive_flg = tab.tableStatus;
				firstShopInTime = tab.shopInTime;
				register_no = tab.register_No;
			}
		}
		
		// Thresholds are in seconds: 1800 is 30 minutes and 3600 is one hour.
		int retentionTime1 = 1800;
		int retentionTime2 = 3600;
		
		//空桌
		if (tableFlag == 0) {
			// A flag of 0, the default when nothing matches, marks the table empty. The cell is
			// reset to a plain background and returned early, before any time parsing.
			txtstatus.setText("空き");
			txtnum.setVisibility(View.INVISIBLE);
			txtfirsttime.setVisibility(View.INVISIBLE);
			txtstatus.setLayoutParams(params);
			txtnum.setLayoutParams(params);
			txtID.setBackgroundColor(Color.parseColor("#FFFFFF"));
			txtnum.setBackgroundColor(Color.parseColor("#FFFFFF"));
			txtstatus.setBackgroundColor(Color.parseColor("#FFFFFF"));
			txtfirsttime.setBackgroundColor(Color.parseColor("#FFFFFF"));
			return convertView;
		}else {
			//显示人数和时间
			txtnum.setVisibility(View.VISIBLE);
			txtfirsttime.setVisibility(View.VISIBLE);
		}
		
		String strstatus = "";
		// Registration number "0" leaves the status blank. Otherwise status 2 shows the 相席中 text
		// and any other status shows Waitting.
		if (!register_no.equals("0")) {
			if (wait_arrive_flg == 2) {
				strstatus= "相席中";
			}else {
				strstatus= "Waitting";
			}
		}else {
			strstatus= "";
		}
		txtstatus.setText(strstatus); 
		
		String str1 = "男{man}名";
		String str2 = "女{woman}名";
		String sMan = "";
		String sWoman = "";
		String strnum = "";
		// Builds the count text. E.g. 2 men and 3 women give 男2名、女3名, 3 women alone give 女3名, and
		// no guests give an empty string.
		if (manNum == 0 &&  womanNum == 0) {
			strnum  = sMan  + sWoman;
		}else if (manNum == 0 &&  womanNum != 0) {
			sMan = "";
			sWoman = str2.replace("{woman}", Mod_Common.ToString(womanNum));
			strnum  = sMan  + sWoman;
		}else if (womanNum == 0 &&  manNum != 0) {
			sMan = str1.replace("{man}", Mod_Common.ToString(manNum));
			sWoman = "";
			strnum  = sMan  + sWoman;
		}else {
			sMan = str1.replace("{man}", Mod_Common.ToString(manNum));
			sWoman = str2.replace("{woman}", Mod_Common.ToString(womanNum));
			strnum  = sMan + "、"  + sWoman;
		}
		// 人数
		txtnum.setText(strnum);
		// In the yyyy-MM-dd HH:mm:ss format, characters 11 to 15 are HH:mm, so the entry time must
		// be at least 16 characters long.
		txtfirsttime.setText(firstShopInTime.substring(11, 16));
		//居留时间
		try {
			// endDate holds the entry time and startDate the current time, so diff below is the
			// elapsed time in milliseconds.
			endDate = (Date) df.parse(firstShopInTime);
			startDate = (Date) df.parse(Mod_Common.getCurTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long diff = startDate.getTime() - endDate.getTime();
		if (diff < 0) {
			diff += 3600 * 24;
		}
		// Up to 30 minutes uses the first colour, over an hour the second, and anything between
		// the third. E.g. 45 minutes gives 2700 seconds, which is above 1800 and not above 3600,
		// so the third colour is used.
		long retentionTime = diff / 1000; // 秒级滞留时间
		if (retentionTime <= retentionTime1) {
			txtID.setBackgroundColor(Color.parseColor("#BDD7EE"));
			txtnum.setBackgroundColor(Color.parseColor("#BDD7EE"));
			txtstatus.setBackgroundColor(Color.parseColor("#BDD7EE"));
			txtfirsttime.setBackgroundColor(Color.parseColor("#BDD7EE"));
		}else {
			if (retentionTime > retentionTime2) {
				txtID.setBackgroundColor(Color.parseColor("#FF66FF"));
				txtnum.setBackgroundColor(Color.parseColor("#FF66FF"));
				txtstatus.setBackgroundColor(Color.parseColor("#FF66FF"));
				txtfirsttime.setBackgroundColor(Color.parseColor("#FF66FF"));
			}else {
				txtID.setBackgroundColor(Color.parseColor("#FFFF00"));
				txtnum.setBackgroundColor(Color.parseColor("#FFFF00"));
				txtstatus.setBackgroundColor(Color.parseColor("#FFFF00"));
				txtfirsttime.setBackgroundColor(Color.parseColor("#FFFF00"));
			}
		}
        return convertView;
    }
    
    // 重用convertView
    public static class ViewHolder
    {
    	/**
    	 * Caches each row's child views by id in a SparseArray kept as the row's tag, creating the
    	 * array on first use so findViewById runs once per id.
    	 */
    	@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            
            if(viewHolder == null)
            {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            
            View childView = viewHolder.get(id);
            
            if(childView == null)
            {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }
}
