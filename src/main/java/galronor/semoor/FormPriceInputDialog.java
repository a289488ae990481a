/*
 * Dialog for entering a new price for a dish. Show fills in the dish name and its current price.
 * Order checks that the entered value is above zero and then asks for confirmation through a
 * second message box. Only an OK in that box passes the entered text to the PriceModifyCallback
 * and closes the dialog.
 */
package galronor.semoor;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_Interface;
import galronor.master.t_dish;

public class FormPriceInputDialog extends BaseDialog implements View.OnClickListener {
	private Button btnOrder, btnBack;
	private TextView txt_priceunit, txt_DishName;
	private EditText txt_Price;
	private String str_price, dish_name, dishid;
	private PriceModifyCallback mCallback = null;
	private Context context;

	public FormPriceInputDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fvpriceinput);
		initView();
	}

	private void initView() {
		txt_DishName = (TextView) findViewById(R.id.txt_dishname);
		txt_Price = (EditText) findViewById(R.id.txt_price);
		txt_priceunit = (TextView) findViewById(R.id.txt_priceunit);
		btnOrder = (Button) findViewById(R.id.btn2);
		btnOrder.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn1);
		btnBack.setOnClickListener(this);
		txt_Price.setOnClickListener(this);

		txt_Price.setText(str_price);
		txt_DishName.setText(dish_name);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			this.dismiss();
		}
		else if (v == btnOrder) {

			if (Mod_Common.ToDouble(txt_Price.getText().toString()) <= 0) {
				Mod_Common.ToastmakeText(context, "Please input the price。");
			}
			else {

				// Example: "12.5" gives the question "Change the price to 12.5 dollar?".
				String str_msg = "Change the price to " + txt_Price.getText().toString() + " dollar?";
				Mod_CommonSpe.MessageBox2Show("Confirm", str_msg, new Mod_Interface.OnClickOkCancelListener() {

					@Override
					public void onClickOk() {
						if (mCallback != null) {

							// The callback receives the raw text from the field, not the parsed
							// number, and the dialog closes only when a callback is set.
							mCallback.PriceModifyFinished(txt_Price.getText().toString());
							FormPriceInputDialog.this.dismiss();
						}
					}

					@Override
					public void onClickCancel() {

						// Cancelling closes only the confirmation box, so the price dialog stays
						// open for editing.
						Mod_CommonSpe.MessageBox2Close();
					}

				});
			}
		}
	}

	public void setCallback(PriceModifyCallback callback) {
		this.mCallback = callback;
	}

	public void Show(t_dish dish) {
		super.show();
		txt_DishName.setText(dish.getName());
		// Overwrites any earlier text in the price field with the dish's current price each time
		// the dialog is shown.
		txt_Price.setText(Mod_Common.ToString(dish.getPrice()));
	}

	public interface PriceModifyCallback {
		public void PriceModifyFinished(String price);
	}
}
