/*
 * Shows a message dialog whose layout depends on Mod_Init.iFixLayout and on whether it is an
 * arrival notice. The showMsg methods store the text, set it on the view if the view exists yet,
 * optionally start a countdown that closes the dialog, and then show it. onCreate picks the
 * layout, and initview binds the views and applies the stored text. The close image and the return
 * text both go through onReturnClick, and both the return and countdown paths end in
 * dialogDismiss, which calls the MsgCallback at most once. In layout 3, a timer plays an alert
 * sound every ten seconds while the dialog is open.
 */
package galronor.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_Socket;
import galronor.common.Mod_SoundPool;
import galronor.master.t_dish;
import galronor.semoor.R;

public class MsgDialog extends Dialog {
	ImageView img_back;
	TextView txtMsg, textView1, textView2, textView3, textView4, textView_btn;
	LinearLayout menu_1 = null, menu_2 = null, menu_3 = null, menu_4 = null;
	ImageView menu_img_1 = null, menu_img_2 = null, menu_img_3 = null,
			menu_img_4 = null;
	private Timer timer = null;
	private ArrayList<LinearLayout> m_LayoutList = new ArrayList<LinearLayout>();
	private ArrayList<ImageView> m_ImageList = new ArrayList<ImageView>();
	private ArrayList<TextView> m_MenuNametList = new ArrayList<TextView>();

	/**
	 * Kept so that text set before onCreate, while txtMsg is still null, is applied when initview
	 * runs.
	 */
	String mMsg = "";

	CountDownTimer cdTimer = null;

	String mArtArr[] = null;

	private MsgCallback mCallback = null;

	private boolean bArrival = false; // 是否到达专用
	/**
	 * Lane level sent with the return request in arrival mode; defaults to "1".
	 */
	private String mLaneLevel = "1";

	public MsgDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public MsgDialog(Context context, int theme, boolean bArrive) {
		super(context, theme);

		bArrival = bArrive;

		this.context = context;
	}

	public MsgDialog(Context context, int theme, boolean bArrive,
			String laneLevel) {
		super(context, theme);

		bArrival = bArrive;
		mLaneLevel = laneLevel;

		this.context = context;
	}

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts 4 and 2 share one layout. Layout 3 uses the arrival layout only for arrival
		// dialogs, and every other case falls back to the default layout.
		if (Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) {
			setContentView(R.layout.msg_dialog_mt);
		} else if (Mod_Init.iFixLayout == 3 && bArrival) {
			Mod_File.WriteLog("Life", "create 达到");
			setContentView(R.layout.msg_dialog_arrive_tainan);
			setCancelable(true);
		} else {
			setContentView(R.layout.msg_dialog_tensin);

		}
		initview();
		// Layout 4 also replaces the message background with a bitmap loaded through Mod_Bitmap.
		if (Mod_Init.iFixLayout == 4) {
			Bitmap CurPageBitmap = Mod_Bitmap.LoadBMP("mt_item_detail_bg.jpg");
			Drawable d = new BitmapDrawable(context.getResources(),
					CurPageBitmap);
			txtMsg.setBackgroundDrawable(d);
		}
	}

	public void showMsg(String msg) {
		mMsg = msg;
		Mod_File.WriteLog("Life", "MsgDialog:" + msg);
		if (txtMsg != null) {
			txtMsg.setText(mMsg);
		}
		show();
	}

	public void setCallback(MsgCallback callback) {
		mCallback = callback;
	}

	public void showMsg(String msg, int waitSeconds) {
		mMsg = msg;

		if (txtMsg != null) {
			txtMsg.setText(mMsg);
		}
		if (waitSeconds > 0 && Mod_Init.iFixLayout != 3) {
			// CountDownTimer takes milliseconds, so waitSeconds is used as a millisecond count:
			// 3000 closes the dialog after three seconds. Layout 3 never closes by countdown.
			cdTimer = new CountDownTimer(waitSeconds, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					dialogDismiss();
				}
			}.start();
		}
		show();
	}

	public void showMsg(String msg, int waitSeconds, String[] art_cd_arr) {
		mMsg = msg;
		mArtArr = art_cd_arr;
		// Appends the name of each code found by Mod_Master, one per line, and skips unknown
		// codes. For example, "Ready" with two found codes gives "Ready\r\nNameA\r\nNameB". The
		// array must not be null.
		for (int i = 0; i < mArtArr.length; i++) {
			t_dish td = Mod_Master.getDish(mArtArr[i]);
			if (td != null) {
				if (!mMsg.equals("")) {
					mMsg += "\r\n" + td.getName();
				} else {
					mMsg = td.getName();
				}
			}
		}

		if (txtMsg != null) {
			txtMsg.setText(mMsg);
		}
		if (waitSeconds > 0 && Mod_Init.iFixLayout != 3) {
			cdTimer = new CountDownTimer(waitSeconds, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					dialogDismiss();
				}
			}.start();
		}
		show();
	}

	private void dialogDismiss() {
		try {
			if (Mod_Init.iFixLayout == 3) {
				Mod_File.WriteLog("Life", "到达画面关闭。");
			}
			if (mCallback != null) {
				mCallback.msgCallback();
			}
			// Clearing the callback makes later dismiss paths skip it, so msgCallback runs at most
			// once per callback set.
			mCallback = null;
			dismiss();
		} catch (Exception ex) {
		}
	}

	/**
	 * 设置消息内容
	 * 
	 * @param msg
	 */
	public void setMsg(String msg) {
		mMsg = msg;
		if (txtMsg != null) {
			txtMsg.setText(mMsg);
		}
	}

	/**
	 * 点击“返回”事件
	 */
	private void onReturnClick() {
		if (Mod_Init.iFixLayout == 3 && bArrival) {
			Mod_File.WriteLog("Life", "Net_71 返回托盘。");
			// In arrival mode the dialog closes only after the return request gets a reply that
			// passes chkSocketData; otherwise it stays open. The arrival counter is then
			// decremented, but not below zero.
			Mod_Socket.net_71(context, Mod_Common.nowTable, mLaneLevel,
					new Mod_Interface.OnSocketRetListener() {
						@Override
						public void onSocketRet(String str) {
							if (Mod_Socket.chkSocketData(str)) {
								if (cdTimer != null) {
									cdTimer.cancel();
									cdTimer = null;
								}
								dialogDismiss();
								if (Mod_Init.gArriveTimes > 0) {
									Mod_Init.gArriveTimes--;
								}
							}
						}
					});
		} else {
			if (cdTimer != null) {
				cdTimer.cancel();
				cdTimer = null;
			}
			dialogDismiss();
		}
	}

	private void initview() {
		img_back = (ImageView) findViewById(R.id.close);
		txtMsg = (TextView) findViewById(R.id.textView_msg);
		txtMsg.setText(mMsg);
		textView_btn = (TextView) findViewById(R.id.textView_btn);
		if (textView_btn != null) {
			textView_btn.setText(Mod_Common.NLSTR("common/c1")); // 返回
			textView_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onReturnClick();
				}
			});
		}

		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onReturnClick();
			}
		});

		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Mod_File.WriteLog("Life", "对话框关闭。");
				// Only layout 3 creates the sound timer, so only that layout needs to cancel it on
				// dismiss.
				if (Mod_Init.iFixLayout == 3) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
			}
		});

		// 到达画面显示期间定时播放提示音
		if (Mod_Init.iFixLayout == 3 && timer == null) {
			// The null check keeps a second timer from being created. The first sound plays after
			// 10 s.
			timer = new Timer("Arrive Msg Dialog timer");
			timer.schedule(task, 1000 * 10, 1000 * 10);
		}
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Mod_SoundPool.play("Touchaku.mp3");
		}
	};

	static public interface MsgCallback {
		public void msgCallback();
	}

}
