/*
 * Dialog that takes a card number and checks it against the cards linked to the current table. The
 * constructor parses the card list into m_cardMap, other code can fill the number field through
 * sendMsg and myHandler, and confirm passes a listed number to the FormCardReadOperate callback
 * before closing. While the dialog is open it is reachable through Mod_Init.m_FormCardRead, which
 * mDimiss clears.
 */
package galronor.semoor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;

/**
 * カード読み込み画面
 */
public class FormCardReadDialog extends BaseDialog implements View.OnClickListener {

	private TextView txt_title;
	private EditText tv_CardNo;
	private Button bnt_Comfirm, bnt_Cancel;
	private Map<String, String> m_cardMap = new HashMap<String, String>();

	private Context m_Context;

	public FormCardReadDialog(Context context, String CardList) {
		super(context);
		m_Context = context;
		Mod_Init.m_FormCardRead=this;
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// カードリスト保存
		String[] cardStrArr = CardList.split(";");
		for (int i = 0; i < cardStrArr.length; i++) {
			String[] cardStrArr2 = cardStrArr[i].split(":");
			if (cardStrArr2.length > 1) {
				m_cardMap.put(cardStrArr2[0], cardStrArr2[1]);
			} else {
				m_cardMap.put(cardStrArr2[0], "1");
			}
		}
		setContentView(R.layout.formcardread);

		initView();
	}

	/**
	 * ビュー初期化。
	 */
	private void initView() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		tv_CardNo = (EditText) findViewById(R.id.card_no);
		bnt_Comfirm = (Button) findViewById(R.id.Button_confirm);
		bnt_Cancel = (Button) findViewById(R.id.Button_cancel);

		tv_CardNo.setText("");
		bnt_Comfirm.setOnClickListener(this);
		bnt_Cancel.setOnClickListener(this);

	}

	public void sendMsg(int flag, String object) {
		Message msg = myHandler.obtainMessage();
		msg.what = flag;
		msg.obj = object;
		// Drops any pending message with the same code, so only the newest number is applied.
		myHandler.removeMessages(flag);
		myHandler.sendMessage(msg);
	}

	final Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String cardNo=(String)msg.obj;
				tv_CardNo.setText(cardNo);
			}

		}
	};

	/**
	 * クリックイベント。
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == bnt_Comfirm) {
			// The number is trimmed both for the lookup and when passed to the callback.
			if (!m_cardMap.containsKey(tv_CardNo.getText().toString().trim())) {
				Mod_Common.ToastmakeText(m_Context,
						"該当カードがこのテーブルに関連つけていません。");
			} else {
				// If no callback is set, a listed number leaves the dialog open.
				if (callBack != null) {
					callBack.advanceOperate(tv_CardNo.getText().toString()
							.trim());
					mDimiss();
				}
			}

		} else if (v == bnt_Cancel) {
			mDimiss();
		}
	}

	/**
	 * 表示。
	 */
	public void Show(String title) {
		// Shows the dialog, then sets the title and clears any earlier number.
		super.show();
		txt_title.setText(title);
		tv_CardNo.setText("");
	}

	private FormCardReadOperate callBack;

	public interface FormCardReadOperate {
		void advanceOperate(String cardNo);
	}
	/**
	 * コンバックを設定。
	 */
	public void setCallBack(FormCardReadOperate callBack) {
		this.callBack = callBack;
	}

	//ダイアログの破棄。
	private void mDimiss() {
		super.dismiss();
		tv_CardNo.setText("");
		Mod_Init.m_FormCardRead=null;
	}
	//ダイアログを表示。
	@Override
	public void show() {
		super.show();
	}
}
