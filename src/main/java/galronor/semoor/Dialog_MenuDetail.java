/*
 * Shows one dish's name and comment in a dialog with no title bar and reports the user's choice
 * through a DishNumOperate callback. The constructor inflates the layout, looks up the views and
 * fills them from the dish it is given. Under fixed layout 4 with a colour definition loaded, it
 * then paints the name and bottom bar in the configured top colour and puts a bitmap behind the
 * detail text. Show lets one dialog be reused for another dish. Confirm hands the dish to the
 * callback with its quantity set to 1, and back calls advanceLeftOperate and closes the dialog.
 */
package galronor.semoor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.master.t_dish;

import org.json.JSONException;

public class Dialog_MenuDetail extends BaseDialog implements View.OnClickListener {

	/**
	 * advanceOperate receives the confirmed dish, whose quantity has already been forced to 1;
	 * advanceLeftOperate is called when back is pressed.
	 */
	public interface DishNumOperate {
		public abstract void advanceOperate(t_dish dish);
		public abstract void advanceLeftOperate();
	}

	private Context m_Context;

	private TextView tv_DishName;
	private TextView tv_DishDetail;

	private Button bnt_Comfirm;
	private Button bnt_Cancel;

	private DishNumOperate callBack;

	private t_dish master_dish;
	private LinearLayout layout_bottom;
	public Dialog_MenuDetail( Context context,t_dish dish) {
		super(context);
		m_Context = context;
		master_dish = dish;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_menu_detail);
		// initView has to run after setContentView, because findViewById only searches the
		// inflated layout. The colour block below also uses the views that initView stores.
		initView();


		
		if (Mod_Init.iFixLayout==4&&Mod_Init.gColorDefinationJson!=null){
			// Black is used when the TOP_BG_COLOR lookup throws.
			String bgColor="000000";
			try {
				bgColor=Mod_Common.ObjectToString(Mod_Init.gColorDefinationJson.get("TOP_BG_COLOR"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// hex RGB to opaque ARGB
			tv_DishName.setBackgroundColor(Integer.parseInt(bgColor, 16)-0x01000000);
			if(layout_bottom != null){
				layout_bottom.setBackgroundColor(Integer.parseInt(bgColor, 16)-0x01000000);
			}
			Bitmap CurPageBitmap =null;
			CurPageBitmap = Mod_Bitmap.LoadBMP("mt_item_detail_bg.jpg");

			Drawable bgDrawable = new BitmapDrawable(m_Context.getResources(),
					CurPageBitmap);
			tv_DishDetail.setBackgroundDrawable(bgDrawable);
		}
	}

	private void initView() {
		tv_DishName = (TextView) findViewById(R.id.dishname);
		tv_DishDetail = (TextView) findViewById(R.id.dishdetail);
		// Lets a long comment scroll inside the fixed-size detail view.
		tv_DishDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
		bnt_Comfirm = (Button) findViewById(R.id.Button_confirm);
		bnt_Cancel = (Button) findViewById(R.id.Button_cancel);
		bnt_Comfirm.setOnClickListener(this);
		bnt_Cancel.setOnClickListener(this);

		bnt_Comfirm.setText(Mod_Common.NLSTR("formNumInput/ok"));
		bnt_Cancel.setText(Mod_Common.NLSTR("FormOrder/back"));
		
		layout_bottom = (LinearLayout)findViewById(R.id.layout_bottom);
		if (master_dish != null) {
			showInfo(master_dish);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == bnt_Comfirm) {
			// Confirm always orders a quantity of exactly 1, whatever quantity the dish had
			// before.
			double num=1;
			master_dish.setQuantity(num);
			t_dish dish = master_dish;
			if (callBack != null) {
				callBack.advanceOperate(dish);
				mDimiss();
			}
		} else if (v == bnt_Cancel) {

			if (callBack != null) {
				callBack.advanceLeftOperate();
			}
			mDimiss();
		}
	}

	public void Show( t_dish dish) {
		super.show();
		// The new dish is stored so that a later confirm passes this dish on, not the one given to
		// the constructor.
		master_dish = dish;
		showInfo(dish);
	}

	private void showInfo( t_dish dish) {
		tv_DishName.setText(dish.getName());
		tv_DishDetail.setText(dish.getComment());
	}

	public void setCallBack( DishNumOperate callBack) {
		this.callBack = callBack;
	}

	private void mDimiss() {
		super.dismiss();
	}
}
