/*
 * Binds a list of t_dish records to rows of the historydialog_item layout, one row per dish,
 * numbered from 1. getView reuses recycled row views and finds their columns through the nested
 * ViewHolder cache. It then fills in name, memo, quantity, price, total, order time, an arrival
 * icon and a dish picture. Items with quantity 0 are struck through, and the price columns follow
 * a global display flag. The row whose position equals the selected index gets its own background,
 * so callers change it with setmSelectedIndex and then redraw the list.
 */
package galronor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Xml_Ini;
import galronor.master.t_dish;
import galronor.semoor.R;
import galronor.views.MyImageView;

public class HistoryDialog_Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater; // 用来载入布局的
	private List<t_dish> data; // 数据源
	private int mParentHeight = 80;
	/**
	 * -1 matches no position, so no row is highlighted until a caller sets an index.
	 */
	private int mSelectedIndex = -1;
	private boolean bDetailMode = false;
    public HistoryDialog_Adapter(Context context, List<t_dish> rightDataList) {
		this.context = context;
		this.data = rightDataList;
		layoutInflater = LayoutInflater.from(this.context);
	}
    public void setDetailMode(boolean bVal) {
    	bDetailMode = bVal;
    }
    public void setmSelectedIndex(int mSelectedIndex) {
		this.mSelectedIndex = mSelectedIndex;
	}
    public void setParentHeight(int height) {
    	this.mParentHeight = height;
    }
    public int getmSelectedIndex() {
		return mSelectedIndex;
	}
    @Override
    public int getCount() {
    	return data.size();
    }

    public List<t_dish> getDataList() {
    	return data;
    }
    
    @Override
    public Object getItem(int position) {
    	return data.get(position);
    }

    @Override
    public long getItemId(int position) {
    	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	t_dish dish = data.get(position);
        if(dish==null)return null;
        // Recycled rows arrive with their earlier text, paint flags and images, which is why every
        // field below is set on both branches of each check.
        if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.historydialog_item,null);
        }
		TextView txt_no = ViewHolder.get(convertView,R.id.col1);
		MyImageView imageView = ViewHolder.get(convertView,R.id.col2);
		TextView txt_itemname = ViewHolder.get(convertView,R.id.col3);
		TextView txt_num = ViewHolder.get(convertView,R.id.col4);
		TextView txt_price = ViewHolder.get(convertView,R.id.col5);
		TextView txt_total = ViewHolder.get(convertView,R.id.col6);
		TextView txt_ordertime = ViewHolder.get(convertView,R.id.col7);
		MyImageView txt_status = ViewHolder.get(convertView,R.id.col8);
		// Positions are zero-based, so the first row shows 1.
		txt_no.setText(Mod_Common.ToString(position + 1));
		txt_itemname.setText(dish.getName() + "\t" + dish.MemoString);
		// setFlags replaces the whole flag set, so the else branch writes 0 to clear a
		// strike-through left on a recycled row by a zero-quantity dish.
		if (dish.getQuantity() == 0) {
			txt_num.setText(" 1→0");
			txt_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG ); //设置中间划线 
			txt_total.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG ); //设置中间划线 
			txt_itemname.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  
		} else {
			txt_num.setText(Mod_Common.ToQuantity(dish.getQuantity()));
			txt_price.getPaint().setFlags(0 );
			txt_total.getPaint().setFlags(0 );
			txt_itemname.getPaint().setFlags(0);  
		}
		if (Xml_Ini.tw_mt_showmoney_flg == true) {
			txt_price.setVisibility(View.VISIBLE);
			txt_total.setVisibility(View.VISIBLE);
		} else {
			txt_price.setVisibility(View.GONE);
			txt_total.setVisibility(View.GONE);
		}
		txt_price.setText(Mod_Common.ToPrice(dish.getPrice(),false));
		txt_total.setText(Mod_Common.ToPrice(dish.getSumPrice(),false));
		txt_ordertime.setText(dish.GetOrderTime());
		// Clearing first keeps a recycled row from showing the previous dish's icon when this dish
		// has not arrived.
		txt_status.setImageBitmap(null);
		if (dish.GetArriveFlg() == true) {
			txt_status.setImageResource(R.drawable.history_ordered_gray);
		} else {
			txt_status.setImageBitmap(null);
		}
		// Reset so the old picture does not linger while the image loader fetches the new one.
		imageView.setImageBitmap(null);
		String pathName = "";
		if (Mod_Init.bLoadBitmapURL) {
			String imageUri = Mod_Init.getDishDownLoadUrl(dish.getId());
			Mod_Bitmap.imageLoader.displayImage(imageUri,imageView, Mod_Bitmap.options);
		}else {
			pathName = Mod_Common.getFileName("artimg/" + dish.getId() + ".jpg");
			Mod_Bitmap.imageLoader.displayImage("file://" + pathName, imageView,Mod_Bitmap.options);
		}
		
		if (mSelectedIndex == position) {
			convertView.setBackgroundColor(Color.parseColor("#BBB7B8"));
		}else {
			convertView.setBackgroundColor(Color.parseColor("#E1E2DC"));
		}
		
        return convertView;
    }
    public static class ViewHolder
    {
    	/**
    	 * Caches child views in a SparseArray kept as the row view's tag, so findViewById runs
    	 * once per id per row; the row's tag must hold nothing else, or the cast fails.
    	 */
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
