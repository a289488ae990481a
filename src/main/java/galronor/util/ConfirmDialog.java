/*
 * Shows a title, a message and confirm, close and abort buttons, and reports the choice to a
 * ConfirmOperate callback. The four-argument constructor also starts a Wi-Fi check loop. A timer
 * sends message -1 to the handler, which shows a shared spinner and posts checkwifi, a worker that
 * turns Wi-Fi on and polls its state for about ten seconds. The worker then sends -1 again, or 0
 * on success. The handler gives up after more than five failed rounds and reports
 * wifiConnected(false), or reports wifiConnected(true) and closes the dialog. bConnecting,
 * checkwifiTimes, timer and handler are shared by the timer thread, the worker thread and the main
 * thread, and mDimiss nulls the handler so the loop stops posting.
 */
package galronor.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_ProgressDialog;
import galronor.semoor.BaseDialog;
import galronor.semoor.R;
import galronor.views.MyProgressDialog;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

	// 承载按钮的布局
	private View view;

	// 主布局中的菜品标题
	private TextView tv_DishName;
	// 主布局中的菜品详细信息
	private TextView tv_DishDetail;
	// 主布局中的确定按钮
	private Button bnt_Comfirm;
	// 主布局中的取消按钮
	private Button bnt_Cancel;
	// 布局中的中止按钮
	private Button btn_Abort;

	private ConfirmOperate callBack;

	private Context m_Context = null;

	private String m_title = "";
	private String m_msg = "";
	private String m_btnOk_str = "";

	// wifi连接定时
	private Timer timer;
	/**
	 * True while a connection round is running or pending, which keeps the timer task from
	 * starting another round.
	 */
	private boolean bConnecting = false;
	/**
	 * Counts poll rounds that ended without a connection; the handler resets it when it gives up.
	 */
	private int checkwifiTimes = 0;

	public ConfirmDialog(Context context, String strTitle, String strMsg,
			String strBtnOk) {
		super(context);
		m_Context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_dialog);

		m_title = strTitle;
		m_msg = strMsg;
		m_btnOk_str = strBtnOk;

		initView();

		// First run after 10 s, then every 10 s. Each run that finds no round in progress waits 5
		// s more and then reports a failure, which starts a round.
		timer = new Timer("checkwifi timer");
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (timer == null)
					return;
				if (!bConnecting) {
					if (handler != null) {
						Log.e("", "checkwifi task");
						try {
							Thread.sleep(1000 * 5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Reads the field once, because mDimiss may set it to null during the
						// sleep.
						Handler h = handler;
						if (h != null)
							h.sendEmptyMessage(-1); // -1代表wifi连接有断开
					}
				}
			}
		}, 1000 * 10, 1000 * 10);

	}

	/**
	 * Plain confirm variant without the Wi-Fi timer. m_btnOk_str stays empty, so initView uses the
	 * default OK text. The abort button and the button layout view are hidden.
	 */
	public ConfirmDialog(String strTitle, String strMsg, Context context) {
		super(context);
		m_Context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_dialog);

		m_title = strTitle;
		m_msg = strMsg;

		initView();

		btn_Abort.setVisibility(View.GONE);
		bnt_Cancel.setText("取消");
		view.setVisibility(View.GONE);
	}

	private void initView() {
		view = findViewById(R.id.view);
		tv_DishName = (TextView) findViewById(R.id.dishname);
		tv_DishDetail = (TextView) findViewById(R.id.dishdetail);
		bnt_Comfirm = (Button) findViewById(R.id.Button_confirm);
		bnt_Cancel = (Button) findViewById(R.id.Button_cancel);
		btn_Abort = (Button) findViewById(R.id.Button_abort);

		bnt_Comfirm.setOnClickListener(this);
		bnt_Cancel.setOnClickListener(this);
		btn_Abort.setOnClickListener(this);

		if (m_btnOk_str.length() > 0)
			bnt_Comfirm.setText(m_btnOk_str);
		else
			bnt_Comfirm.setText(Mod_Common.NLSTR("formNumInput/ok")); // 确 定
		bnt_Cancel.setText(Mod_Common.NLSTR("Close"));
		showInfo(m_title, m_msg);
	}

	private void showProgressDialog(Context con) {
		// Creates the spinner only when the shared one is absent, so repeated retries reuse one
		// spinner until CloseProgressDialog clears the shared reference.
		if (Mod_ProgressDialog.mpDialog == null) {
			Mod_ProgressDialog.mpDialog = new MyProgressDialog(con, "Connecting WIFI...");
			Mod_ProgressDialog.mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Mod_ProgressDialog.mpDialog.setTitle("Semoor");
			Mod_ProgressDialog.mpDialog.setMessage("Connecting to WIFI...     ");
			Mod_ProgressDialog.mpDialog.setIcon(R.drawable.icon);
			Mod_ProgressDialog.mpDialog.setCancelable(true);

			// 强制取消超时等待
			Mod_ProgressDialog.mpDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Mod_ProgressDialog.closeProgress();
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					// Sends a failure so the handler decides, based on checkwifiTimes, whether to
					// retry or give up.
					handler.sendEmptyMessage(-1);
				}
			});

			Mod_ProgressDialog.mpDialog.showWithoutTimeout();

			Mod_ProgressDialog.mpDialog.getWindow().setType(
					android.view.WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		}

	}

	private void CloseProgressDialog() {
		try {
			if (Mod_ProgressDialog.mpDialog != null) {
				Mod_ProgressDialog.closeProgress(Mod_ProgressDialog.mpDialog);
				Mod_ProgressDialog.mpDialog = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == bnt_Comfirm) {
			// OK closes the dialog only when a callback is set. Cancel and abort need a callback
			// set before they are clicked.
			if (callBack != null) {
				callBack.ClickOK();
				mDimiss();
			}
		} else if (v == bnt_Cancel) {
			callBack.ClickCancel(0);
			mDimiss();
		} else if (v == btn_Abort) {
			callBack.ClickCancel(1);
			mDimiss();
		}

	}

	/**
	 * 
	 * @param strTitle
	 *            菜品名
	 * @param strMsg
	 *            确认信息
	 * 
	 */
	public void Show(String strTitle, String strMsg) {
		super.show();

		showInfo(strTitle, strMsg);
	}

	private void showInfo(String strTitle, String strMsg) {
		tv_DishName.setText(strTitle);
		tv_DishDetail.setText(strMsg);
	}

	public void setCallBack(ConfirmOperate callBack) {
		this.callBack = callBack;
	}

	public interface ConfirmOperate {
		void ClickOK();

		void ClickCancel(int cancelMode); // 0:取消 1:中止

		void wifiConnected(boolean bConnected);
	}

	Runnable checkwifi = new Runnable() {

		@Override
		public void run() {

			new Thread() {

				@Override
				public void run() {
					Log.e("", "openWifi");
					bConnecting = true;

					Mod_Common.openWifi(m_Context);

					// Ten one-second polls: state 2 ends the loop early, state 0 triggers a scan
					// and state 1 just waits.
					int tooLongCount = 10; // 约等待10秒，如果wifi连接成功，则直接跳出，否则继续等待

					while (tooLongCount > 0) {
						try {
							int nRet = checkNetworkInfo();
							if (nRet == 2) { // 已连接
								dismiss();
								break;
							}

							if (nRet == 0) {
								Mod_Common.WifiScan(m_Context);
							}
							Thread.sleep(1000);
							tooLongCount--;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// The counter reaches zero only when no poll saw a connection. A break leaves
					// it above zero and leads to the success message.
					if (tooLongCount <= 0) {
						checkwifiTimes++;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (handler != null)
							handler.sendEmptyMessage(-1); // -1代表wifi连接有断开
					} else {
						Mod_Init.bWIFIScanCanceled = false;
						if (handler != null)
							handler.sendEmptyMessage(0); // 0代表wifi连接OK
					}
				}

			}.start();

		}
	};

	private int checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) m_Context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Type 1 is ConnectivityManager.TYPE_WIFI. The result maps connected to 2, connecting to 1
		// and any other state to 0.
		NetworkInfo.State mobile = conMan.getNetworkInfo(1).getState();
		if (mobile == NetworkInfo.State.CONNECTED) {
			return 2;
		} else if (mobile == NetworkInfo.State.CONNECTING) {
			return 1;
		} else
			return 0;
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1: {

				Log.e("", "ConfirmDialog wifi Connect fail ,checkwifiTimes:"
						+ checkwifiTimes);

				// Example: the first timer failure arrives with the count at 0 and starts a round.
				// Each failed round adds one, so the sixth failed round brings the count to 6 and
				// the handler stops retrying. With no callback set, the count is left as it is.
				if (checkwifiTimes > 5) {
					if (callBack != null) {

						Log.e("", "ConfirmDialog wifi Connect stop");

						CloseProgressDialog();
						// 通知wifi连接失败
						callBack.wifiConnected(false);

						checkwifiTimes = 0;
						bConnecting = false;
					}

					break;
				}

				Log.e("", "ConfirmDialog wifi Connect continue");

				// 重新尝试连接
				showProgressDialog(m_Context);

				bConnecting = true;
				// Retries one second later. bConnecting stays set, so the timer does not start
				// another round meanwhile.
				handler.postDelayed(checkwifi, 1000);
			}
				break;
			case 0: {

				if (callBack != null) {
					Log.e("", "ConfirmDialog wifi Connected");

					// Success path: closes the spinner, clears bConnecting, notifies the callback,
					// then closes the dialog and stops the handler.
					CloseProgressDialog();
					bConnecting = false;
					// 通知wifi连接成功

					callBack.wifiConnected(true);
					mDimiss();
				}
				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	public void dismiss() {
		super.dismiss();
		// The field is cleared before cancel, so a task that is already running sees null and
		// returns.
		Timer t = timer;
		timer = null;
		if (t != null)
			t.cancel();
	}

	private void mDimiss() {
		dismiss();

		// Removing pending messages and nulling the handler stops the timer task and the worker
		// thread from posting, because both check the handler for null before sending.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(-1);
			handler = null;
		}
	}
}
