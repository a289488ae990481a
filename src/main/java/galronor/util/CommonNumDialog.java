/*
 * Shows an on-screen numeric keypad that builds a string from button presses and hands it to a
 * callback when OK is pressed. Each key press appends that key's label while the buffer is under
 * the character limit, and clear empties the buffer. OK checks the parsed value against the
 * optional ceiling before calling advanceOperate. Dismissing clears the buffer, re-enables the
 * point key and calls close on the callback, so per-show settings such as setDecimal must be
 * applied again before the next show.
 */
package galronor.util;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import galronor.common.Mod_Common;
import galronor.semoor.R;

public class CommonNumDialog extends Dialog implements View.OnClickListener {
	private List<Button> btnNumList = new ArrayList<Button>();
	/**
	 * Holds the typed characters. The text field only mirrors it, and OK passes this buffer, not
	 * the field's text, to the callback.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Upper bound on the buffer length, checked before each append.
	 */
	private int maxNum = 8;
	/**
	 * Largest value OK accepts; zero or less means no ceiling.
	 */
	private double maxValue = 0;
	private TextView txtTitle;
	private EditText inputNumTxt;
	private Button closeBtn;

	private paydialogCallBack callBack;
	private Context mContent = null;

	// 最小输入数字
	private int minNum = 0;

	// 回调被关闭
	public boolean bCallbackShutdown = false;

	// 设置标记
	private int flag = 0;

	public CommonNumDialog(Context context, int maxNum) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_num);
		getWindow().setBackgroundDrawableResource(R.color.white);
		mContent = context;
		this.maxNum = maxNum;
		setCanceledOnTouchOutside(false);
		initViews();
	}

	public void setDecimal(boolean bv) {
		// Disables list index 11, the point key. dismiss enables it again, so this must be called
		// again for each showing.
		if (!bv)
			btnNumList.get(11).setEnabled(false);
	}

	// 设置最大字符数
	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	// 设置数字最大值
	public void setMaxValue(double maxNum) {
		this.maxValue = maxNum;
	}

	// 设置标记
	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}

	public void setTitle(String strValue) {
		if (strValue == null)
			txtTitle.setText("");
		else
			txtTitle.setText(strValue);

		// Resets the keep-open flag, so a caller that wants the dialog to stay open after OK must
		// set bCallbackShutdown after calling setTitle.
		bCallbackShutdown = false;
	}

	public void setCloseBtnVisible() {
		closeBtn.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		closeBtn = (Button) findViewById(R.id.iniset_closebtn);
		closeBtn.setOnClickListener(this);

		inputNumTxt = (EditText) findViewById(R.id.numet);
		// TYPE_NULL keeps the soft keyboard from opening, so input comes only from the keypad
		// buttons.
		inputNumTxt.setInputType(InputType.TYPE_NULL);
		// List positions follow this order, not the digit values: index 11 is the point key, 12 is
		// OK and 13 is clear. Other methods address keys by these indices, so the order must not
		// change.
		Integer[] id = { R.id.btn_0, R.id.btn_00, R.id.btn_1, R.id.btn_3,
				R.id.btn_4, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_5,
				R.id.btn_2, R.id.btn_9, R.id.ini_btn_point, R.id.okbtn,
				R.id.ini_clear_btn // 清除原来输入的数字
		};
		for (int i : id) {
			btnNumList.add((Button) findViewById(i));
			((Button) findViewById(i)).setOnClickListener(this);
		}

		txtTitle = (TextView) findViewById(R.id.txttitle);

		if (mContent.getApplicationContext().toString().equals("KuaiJiDialog")) {
			btnNumList.get(11).setVisibility(View.INVISIBLE);
		}

		inputNumTxt.setText("");
		inputNumTxt.setOnClickListener(this);
	}

	public void clearInputNumTxt() {
		buffer.setLength(0);
		inputNumTxt.setText(buffer.toString());
	}

	public void setPasswordMode() {
		if (inputNumTxt != null) {
			inputNumTxt.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == closeBtn)
			this.dismiss();
		else if (v.getId() == R.id.okbtn) {
			double value = 0;
			if (!inputNumTxt.getText().toString().equals("")) {
				value = Mod_Common.ToDouble(inputNumTxt.getText().toString());
			}
			// Example with maxValue 100: "150" is ignored and stays on screen, while "0", "00" or
			// empty input is cleared and the dialog stays open.
			if (maxValue > 0 && value > maxValue) {
				return;
			} else if (value == 0) {
				inputNumTxt.setText("");
				buffer.setLength(0);
				return;
			}

			if (callBack != null) {
				String strValue = "";
				if (btnNumList.get(11).isEnabled())
					strValue = buffer.toString();
				else
					strValue = buffer.toString();
				callBack.advanceOperate(strValue);
				buffer.setLength(0);
			}
			// When bCallbackShutdown is true, the dialog stays open after OK, with the buffer
			// already emptied.
			if (!bCallbackShutdown)
				dismiss();
		} else if (v.getId() == R.id.ini_clear_btn) {
			buffer.setLength(0);
			inputNumTxt.setText(buffer.toString());
		} else {
			// OK and clear are handled above and the text field is not in the list, so indexOf
			// returns -1 for the field and the click is ignored.
			int m = btnNumList.indexOf(v);
			if ((m >= 0) && buffer.length() < maxNum) {
				buffer.append(btnNumList.get(m).getText().toString());
				inputNumTxt.setText(buffer.toString());
			}
		}

	}

	public void setCallBack(paydialogCallBack callBack) {
		closeBtn.setVisibility(View.VISIBLE);
		// Setting a callback also shows the close button and the OK key at index 12.
		btnNumList.get(12).setVisibility(View.VISIBLE);
		this.callBack = callBack;
	}

	public interface paydialogCallBack {
		void advanceOperate(String value);

		void close();
	}

	// 打印回调结果
	public interface InvoiceCallBack {
		void payPrintInvoice(String code, String desc);

		void payCancel();

		void payNotPrintInvoice();
	}

	@Override
	public void dismiss() {
		btnNumList.get(11).setEnabled(true);
		inputNumTxt.setText("");
		buffer.setLength(0);
		if (null != callBack) {
			callBack.close();
		}
		super.dismiss();
	}

	public void show() {
		super.show();
	}

}
