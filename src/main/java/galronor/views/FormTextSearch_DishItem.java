/*
 * Keeps references to the widgets of one dish cell, looked up by id in a view passed in: the name,
 * number, base price and sell price texts, an under-stock image and the cell's layout. The fields
 * are public so that callers can fill in or hide the cell.
 */
package galronor.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import galronor.semoor.R;

public class FormTextSearch_DishItem
{
	/**
	 * 行索引
	 */
	public int rowIndex=-1;
	public TextView tvName1,tvNum_1;
	public TextView tvBPrice_1,tvSPrice_1;
	public MyImageView ivunderstock_1;
	public LinearLayout layout_1;
	
	/**
	 * Held weakly, so this holder does not keep the context alive.
	 */
	private WeakReference<Context> mContext;
	

	public FormTextSearch_DishItem(Context context, View v)
	{
		this.mContext = new WeakReference<Context>(context);

		tvName1=(TextView)v.findViewById(R.id.txt_dish_1);
		tvBPrice_1=(TextView)v.findViewById(R.id.txt_base_price_1);
		tvSPrice_1=(TextView)v.findViewById(R.id.txt_sell_price_1);
		
		tvNum_1=(TextView)v.findViewById(R.id.txt_num_1);
		
		ivunderstock_1 = (MyImageView) v.findViewById(R.id.pic_dish_1_understock);
		
		layout_1 = (LinearLayout)v.findViewById(R.id.dish_layout_1);
	}

}
