/*
 * Shows a full-screen, non-cancelable dialog with an order amount and a QR code that encodes a
 * payment-confirmation URL built from the current table and that amount. The constructor sets up
 * the window and stores the slip code and amount before initViews fills the views. The cash button
 * dismisses the dialog and then runs the callback registered through setCallBack, if any; the back
 * button only dismisses.
 */
package galronor.semoor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_SoundPool;
import galronor.common.Xml_Ini;
import galronor.util.QrFunc;

public class FormCreditPayDialog extends BaseDialog implements View.OnClickListener {

	private Context mContext;
	private Button btnCash,btnBack;
	private ImageView qrCode;
	private TextView tvAmount;
	private String mAmount = "";
	private String slipCd = "";
	private OperateCallBack callback;

	public FormCreditPayDialog(Context context, String slip_cd,String amount) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_creditpay);
		getWindow().getDecorView().setDrawingCacheEnabled(true);
		getWindow().getDecorView().buildDrawingCache();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window takes the screen size held in Mod_Init, so with the transparent background
		// the dialog covers the whole screen.
		params.width = Mod_Init.ScreenWidth;
		params.height = Mod_Init.ScreenHeight;
		getWindow().setAttributes(params);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCancelable(false);
		mContext = context;
		slipCd = slip_cd;
		mAmount = amount;
		
		initViews();
	}

	private void initViews() {
		btnCash = (Button) findViewById(R.id.btn_cash);
		btnCash.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		qrCode = (ImageView) findViewById(R.id.iv_qr);
		tvAmount = (TextView)findViewById(R.id.tv_amount);
		// Swaps the literal "800円" in the layout's text for the amount, parsed to a double and
		// formatted by Mod_Common.ToPrice; text without that literal stays as it is.
		tvAmount.setText(tvAmount.getText().toString().replace("800円", Mod_Common.ToPrice(Mod_Common.ToDouble(mAmount))));

		try {
			String QRCodeURL = "http://"+Xml_Ini.cloud_url+"/webctrl/sonet/self_qr/confirmPayment.php?icpProdId=NA_MP_PROD&icpUserId=sampleuser&memo=order_einvoice_info&icpProdDesc=sonet_test&icpId=YOUR_ICP_ID&table_cd="+Mod_Common.getNowTable()+"&price="+mAmount;
			Log.i("qecode_url", QRCodeURL);
			Bitmap b = QrFunc.Create2DCode(QRCodeURL, 200, 200);
			qrCode.setImageBitmap(b);
		} catch (Exception e) {
			qrCode.setImageBitmap(null);
		}
	}

	@Override
	public void onClick(View view) {
		Mod_SoundPool.play("ORDER.WAV");
		if(view==btnCash){
			// The dialog is dismissed before the callback runs, so callback code sees it already
			// closed.
			dismiss();
			if(callback != null){
				callback.dealCall();
			}
		}else if(view==btnBack){
			dismiss();
		}
	}
	interface OperateCallBack{
		void dealCall();
	}
	public void setCallBack(OperateCallBack cb){
		callback = cb;
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
