/*
 * Dialog where the user picks how many portions of one dish to order, with the dish name, price,
 * picture and comment shown, and hands the dish with its chosen quantity to a DishNumOperate
 * callback. Mod_Init.bNumPopup decides the layout: above 1 a simple one, and exactly 1 enables
 * extra name/price/gap views that swap with the comment area. The constructor with a quantity sets
 * orderFlag and orderQuantity, and these cap how far "+" can go and set the starting count.
 * showInfo fills every view and resets the count, and it runs from the constructor when a dish is
 * given and again from Show.
 */
package galronor.semoor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Xml_Ini;
import galronor.master.t_dish;
import galronor.views.MyImageView;

public class FormNumInput extends BaseDialog implements View.OnClickListener {

	public FormNumInput(Context context, t_dish dish) {
		super(context);
		m_Context = context;
		master_dish = dish;
		orderFlag = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layout is chosen once here; initView and showInfo look up the bNumPopup == 1 only views
		// only under that same condition.
		if(Mod_Init.bNumPopup > 1)
			setContentView(R.layout.formnuminput_simple);
		else 
			setContentView(R.layout.formnuminput);
		initView();
	}
	
	/**
	 * For adding to a dish that is already ordered: quantity is how many are ordered already,
	 * which limits the new count. orderQuantity is set before initView so showInfo already uses
	 * it.
	 */
	public FormNumInput(Context context, t_dish dish, double quantity){
		super(context);
		m_Context = context;
		master_dish = dish;
		orderFlag=true;
		orderQuantity=quantity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Mod_Init.bNumPopup > 1)
			setContentView(R.layout.formnuminput_simple);
		else 
			setContentView(R.layout.formnuminput);
		initView();
		// The comment line is forced visible in this mode even when the layout hides it.
		tv_Comment.setVisibility(View.VISIBLE);
	}

	private Button bnt_Sub;

	private Button bnt_Add;

	private Button bnt_Comfirm;

	private Button bnt_Cancel;

	private TextView tv_DishName;
	
	private TextView tv_DishName2;

	private TextView tv_DishPrice;
	
	private TextView tv_DishPrice2;

	private TextView tv_DishNum;

	private TextView tv_DishNumUnit;
	
	private TextView tv_Comment;
	
	private TextView tv_msg;// 提示文

	/**
	 * Receives the dish on confirm; while it is null, confirm does nothing and the dialog stays
	 * open.
	 */
	private DishNumOperate callBack;

	private t_dish master_dish;

	private Context m_Context;

	private MyImageView dishView;

	// global variable that use to order already existing dish
	private double orderQuantity = 0;
	
	// indicate if the current order process is the order of existing dish
	private boolean orderFlag =false;
	
	private LinearLayout layout_text, layout_img;;
	private View gap_view1, gap_view2; // 仅 bNumPopup == 1 时使用
	
	private void initView() {
		dishView = (MyImageView) findViewById(R.id.pic_dish);
		tv_DishName = (TextView) findViewById(R.id.dishname);
		if(Mod_Init.bNumPopup == 1)
			tv_DishName2 = (TextView)findViewById(R.id.dishname2);
		tv_DishPrice = (TextView) findViewById(R.id.dishprice);
		if(Mod_Init.bNumPopup == 1)
			tv_DishPrice2 = (TextView)findViewById(R.id.dishprice2);
		tv_DishNum = (TextView) findViewById(R.id.dishnum);
		tv_DishNumUnit = (TextView) findViewById(R.id.dishnumunit);
		bnt_Sub = (Button) findViewById(R.id.button_sub);
		bnt_Add = (Button) findViewById(R.id.button_add);
		bnt_Comfirm = (Button) findViewById(R.id.Button_confirm);
		bnt_Cancel = (Button) findViewById(R.id.Button_cancel);
		tv_Comment = (TextView) findViewById(R.id.txt_comment);
		tv_msg = (TextView) findViewById(R.id.msg);
		if(Mod_Init.bNumPopup == 1){
			layout_text = (LinearLayout) findViewById(R.id.layout_text);
			layout_img = (LinearLayout) findViewById(R.id.layout_img);
			gap_view1 = findViewById(R.id.gap_view1);
			gap_view2 = findViewById(R.id.gap_view2);
		}
		bnt_Sub.setOnClickListener(this);
		bnt_Add.setOnClickListener(this);
		bnt_Comfirm.setOnClickListener(this);
		bnt_Cancel.setOnClickListener(this);
		
		tv_DishNumUnit.setText(Mod_Common.NLSTR("formNumInput/num"));
		tv_DishPrice.setText(Mod_Common.NLSTR("formNumInput/money"));
		if(Mod_Init.bNumPopup == 1)
			bnt_Comfirm.setText(Mod_Common.NLSTR("formNumInput/ok"));
		else{
			bnt_Comfirm.setText(Mod_Common.NLSTR("formNumInput/select"));
			tv_msg.setText(Mod_Common.NLSTR("formNumInput/msg"));
		}
		bnt_Cancel.setText(Mod_Common.NLSTR("common/cancel"));
		if (master_dish != null) {
			showInfo(master_dish);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == bnt_Sub) {
			// The count is parsed from the displayed text, so the TextView is the only place the
			// current count is kept. It never goes below 0.
			int num = Mod_Common.ToInt(tv_DishNum.getText().toString());
			if (num != 0)
				tv_DishNum.setText(Mod_Common.ToQuantity(num - 1));

		}
		else if (v == bnt_Add) {
			int num = Mod_Common.ToInt(tv_DishNum.getText().toString());
			num++;
			// Attach the maximum order limit when users order an existing dish 
			if(orderFlag && (orderQuantity + num) > 4){
				
			}
			else{
				tv_DishNum.setText(Mod_Common.ToQuantity(num));
			}

		}
		else {
			if (v == bnt_Comfirm) {
				// Confirm reads the count as a double, while "+" and "-" read it as an int.
				double dishnum = Mod_Common.ToDouble(tv_DishNum.getText().toString());
				// The quantity is written into the shared master_dish object itself, not into a
				// copy, before it is handed to the callback.
				master_dish.setQuantity(dishnum);
				t_dish dish = master_dish;
				if (callBack != null) {
					callBack.advanceOperate(dish);
					mDimiss();
				}

			}
			else if (v == bnt_Cancel) {
				mDimiss();
			}
		}

	}

	public void Show(t_dish dish) {
		// The dialog is shown before the dish replaces master_dish and the views are refilled, so
		// the same dialog can be reused for another dish.
		super.show();
		master_dish = dish;
		showInfo(dish);
	}

	private void showInfo(t_dish dish) {
		tv_DishName.setText(dish.getName());
		String comment = dish.getComment();
		// With a comment, the bNumPopup == 1 layout shows the text block and hides the second
		// name/price pair and the gap views; without one it does the reverse and fills the second
		// name.
		if(comment != null && !comment.equals("")){
			tv_Comment.setText(dish.getComment());
			if(Mod_Init.bNumPopup == 1){
				layout_text.setVisibility(View.VISIBLE);
				gap_view1.setVisibility(View.GONE);
				gap_view2.setVisibility(View.GONE);
				tv_DishName2.setVisibility(View.GONE);
				tv_DishPrice2.setVisibility(View.GONE);
			}
		}
		else if(Mod_Init.bNumPopup == 1){
			layout_text.setVisibility(View.GONE);
			gap_view1.setVisibility(View.VISIBLE);
			gap_view2.setVisibility(View.VISIBLE);
			tv_DishName2.setVisibility(View.VISIBLE);
			tv_DishName2.setText(dish.getName());
			tv_DishPrice2.setVisibility(View.VISIBLE);
		}

		if (dishView != null) {
			String url = Mod_Init.getDishDownLoadUrl(dish.getId());
			// The picture loads asynchronously; only the failure callback changes the layout.
			Mod_Bitmap.imageLoader.displayImage(url, dishView, Mod_Bitmap.options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					Log.e("bitmapCb", "onLoadingStarted");
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Log.e("bitmapCb", "onLoadingFailed" + failReason.toString());
					// 图片加载失败时用说明文代替图片
					if (!tv_Comment.getText().toString().trim().equals("")) {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_Comment.getLayoutParams();
						layoutParams.height = 300;
						tv_Comment.setLayoutParams(layoutParams);
						tv_Comment.setVisibility(View.VISIBLE);
						dishView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Log.e("bitmapCb", "onLoadingComplete");
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					Log.e("bitmapCb", "onLoadingCancelled");
				}

			});

		}
		
		// A show_price_flg of 0 hides every price view; otherwise the second price shows only in
		// the bNumPopup == 1 layout and only when there is no comment.
		if(Xml_Ini.show_price_flg == 0){
			tv_DishPrice.setVisibility(View.GONE);
			if(Mod_Init.bNumPopup == 1)
				tv_DishPrice2.setVisibility(View.GONE);
		}
		else{
			tv_DishPrice.setVisibility(View.VISIBLE);
			tv_DishPrice.setText(Mod_Common.ToPrice(dish.getPrice()));
			if(Mod_Init.bNumPopup == 1 && (comment == null || comment.equals(""))){
				tv_DishPrice2.setVisibility(View.VISIBLE);
				tv_DishPrice2.setText(Mod_Common.ToPrice(dish.getPrice()));
			}
		}
		// Attach the maximum order limit when users order an existing dish 
		if(orderQuantity>=4)
			tv_DishNum.setText("0");
		else 
			tv_DishNum.setText("1");

	}

	public void setCallBack(DishNumOperate callBack) {
		this.callBack = callBack;
	}

	public interface DishNumOperate {
		public void advanceOperate(t_dish dish);
	}

	private void mDimiss() {
		super.dismiss();

	}

}
