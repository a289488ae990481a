/*
 * Shows one dish's detail picture full screen with confirm and back buttons. The intent's dish id
 * selects both the master dish and the image file. Confirm adds the dish to Order and reports to
 * FormDishSelect, unless four or more items are already ordered. With fixed layout 4 the bottom
 * bar takes TOP_BG_COLOR, and a found image later turns it white, because showInfo runs last.
 */
package galronor.semoor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Master;
import galronor.master.t_dish;
import galronor.model.Order;
import galronor.views.MyImageView;

import org.json.JSONException;

public class MenuDetailActivity extends galronor.semoor.ControlActivity
		implements View.OnClickListener {
	private Button bnt_Comfirm, bnt_Cancel;
	private MyImageView dishView;

	private t_dish master_dish;
	private LinearLayout layout_bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_menu_detail2);
		initView();

		String dish_id = getIntent().getStringExtra("dish_id");
		master_dish = Mod_Master.getDish(dish_id);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (Mod_Init.iFixLayout == 4 && Mod_Init.gColorDefinationJson != null) {

			// Black stays in place if reading the JSON entry throws.
			String bgColor = "000000";

			try {
				bgColor = Mod_Common.ObjectToString(Mod_Init.gColorDefinationJson
						.get("TOP_BG_COLOR"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (layout_bottom != null) {

				// 设定颜色加上不透明的alpha值
				layout_bottom.setBackgroundColor(Integer.parseInt(bgColor, 16)
						- 0x1000000);
			}

		}

		showInfo(dish_id);

	}

	private void initView() {

		dishView = (MyImageView) findViewById(R.id.img_dishnormal);
		bnt_Comfirm = (Button) findViewById(R.id.Button_confirm);
		bnt_Cancel = (Button) findViewById(R.id.Button_cancel);

		bnt_Comfirm.setOnClickListener(this);

		bnt_Cancel.setOnClickListener(this);

		bnt_Comfirm.setText(Mod_Common.NLSTR("formNumInput/ok"));
		bnt_Cancel.setText(Mod_Common.NLSTR("FormOrder/back"));
		
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
	}

	@Override
	public void onClick(View v) {

		if (v == bnt_Comfirm) {
			// With no FormDishSelect registered, confirm does nothing and the screen stays open.
			if (Mod_Init.g_FormDishSelect != null) {

				// Message 0 carries the limit text. Message 1 is sent only when Order.Add returns
				// a positive value. The screen closes in both branches.
				if (Order.QuantitySum() >= 4) {
					String msg = Mod_Common.NLSTR("FormMain/menu_msg8");
					Mod_Init.g_FormDishSelect.sendMsg(0, msg);
					finish();
				} else {
					if (Order.Add(master_dish.getId()) > 0) {
						Mod_Init.g_FormDishSelect.sendMsg(1, null);
					}
					finish();
				}
			}
		} else if (v == bnt_Cancel) {
			finish();
		}
	}

	private void showInfo(String dish_id) {

		String pathName = null;

		// The language maps to the file suffix: "l2" becomes 2, "l3" becomes 3, and anything else
		// becomes 1.
		String lan = "1";

		if (Mod_Init.Language.equals("l2"))
			lan = "2";
		else if (Mod_Init.Language.equals("l3"))
			lan = "3";

		pathName = Mod_Common.getFileName("artimg/" + dish_id + "_detail_" + lan
				+ ".jpg");

		// If the detail file is missing and the language is not "l1", the plain picture is tried.
		// For example, dish 105 in l2 tries 105_detail_2.jpg, then 105_1.jpg.
		if (pathName == null) {
			if (!Mod_Init.Language.equals("l1")) {
				pathName = Mod_Common.getFileName("artimg/" + dish_id + "_1.jpg");
			}
		}

		if (pathName != null) {

			Mod_Bitmap.imageLoader.displayImage("file://" + pathName,
					dishView, Mod_Bitmap.options);

			layout_bottom.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dishView.setImageDrawable(null);

		// Empties both caches of the shared static loader, which affects every screen that uses
		// Mod_Bitmap.imageLoader.
		Mod_Bitmap.imageLoader.clearDiskCache();
		Mod_Bitmap.imageLoader.clearMemoryCache();
	}
}
