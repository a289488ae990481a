/*
 * Main activity of the ordering terminal. At creation it copies layout and image assets onto the
 * SD card, choosing them by Xml_Ini flags and Mod_Init.iFixLayout, then reloads configuration and
 * master data, starts the socket client and a one-second timer, and shows XML-defined screens in a
 * BascLayout. Touches come back through TouchBtn, which dispatches by the current XML file to
 * handlers that push and pop a file-and-page ViewStack, call Mod_Socket request/reply pairs, start
 * other activities and assign static Mod_Interface listeners holding the follow-up step. Work from
 * socket callbacks and threads reaches the UI through the numeric codes of handler. Message1000
 * drives the screen saver, order-wait, power and drink-time reminders, and much state is shared
 * through static fields on Mod_Init, Mod_Common and Xml_Ini.
 */
package galronor.semoor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import galronor.common.Cls_UncaughtExceptionHandler;
import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_Download;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_Power;
import galronor.common.Mod_ProgressDialog;
import galronor.common.Mod_Socket;
import galronor.common.Mod_SoundPool;
import galronor.common.Mod_Struct;
import galronor.common.Mod_Typeface;
import galronor.common.Mod_Xml;
import galronor.common.Xml_Ini;
import galronor.common.Xml_Local;
import galronor.common.cls_attach_menu;
import galronor.master.t_dish;
import galronor.master.t_group;
import galronor.model.Btn;
import galronor.model.Order;
import galronor.util.CommonNumDialog;
import galronor.util.ConfirmDialog;
import galronor.util.MsgDialog;
import galronor.util.SocketClient;
import galronor.views.MyProgressDialog;

import org.dom4j.Document;
import org.dom4j.Element;

public class FormMain extends BascActivity {

	/**
	 * Static, so it outlives this activity instance; getUnbindCard sets it after starting
	 * VerifyCardActivity and opens no further verify screen while it is true.
	 */
	public static boolean bVerifyCardOpen = false;
	public BascLayout LayoutMain = null;
	/**
	 * Holds alternating entries, a file name (String) then a page (Integer), pushed by
	 * pushViewStack and popped in pairs in reverse order.
	 */
	private Stack ViewStack;
	/**
	 * Tap counter for the hidden settings entry: both button handlers increment it and open
	 * manager login on the fifth tap, then reset it to zero. It is not reset between taps, so taps
	 * spread over any length of time count.
	 */
	private int sys_func_count;
	private CommonNumDialog m_CommonNumDialog = null;
	private static final int MSG_SHOW_READER_ERROR_DIALOG = 101;
	private static final int SHOW_READER_ERROR_DELAY_TIME = 250;

	/**
	 * Tick read from the orderSuccess element of semoor.xml by ReLoadAll; 5000 applies until then.
	 */
	public int iniOrderSuccessTick = 5000;
	public boolean OrderByMale = true;
	public String inicommonTopMsg = "";
	public String inicommonTopMsg2 = "";
	public String inicommonTopMsg3 = "";

	/**
	 * One low-battery reminder rule from the powerDcLow children of semoor.xml. Life is the
	 * battery percent at or below which it applies, Wait is the value iniPowerDcLowTick must reach
	 * since the last reminder, and Sound is the file played.
	 */
	class POWER_DC_LOW {
		public int Life;
		public int Wait;
		public String Sound;
	}

	/**
	 * Grows by 1000 per counted timer tick and is reset to 0 whenever a low-battery sound plays,
	 * so each rule's Wait measures time since the previous reminder.
	 */
	private long iniPowerDcLowTick = 0;
	public List<POWER_DC_LOW> PowerDcLow = new ArrayList();

	/**
	 * -1 means no pending order. Message1000 sets it to 0 when Order.OrderList becomes non-empty,
	 * adds 1000 per counted tick, and puts it back to -1 once the list is empty.
	 */
	private int iniOrderWaitTime = -1;
	/**
	 * 999999999 keeps the order-wait reminder from firing (about 11.5 days at 1000 per tick) until
	 * ReLoadAll reads the orderWait tick.
	 */
	private int iniOrderWaitTick = 999999999;
	/**
	 * -1 means no unplugged time is being counted. The battery receiver sets it to 0 on unplug,
	 * and Message1000 then adds 1000 per counted tick.
	 */
	private long iniPowerAcLastTick = -1;
	private int iniPowerAcWaitTick = 999999999;
	/**
	 * Screen-saver period, compared against Timer_Interval with a modulus; 0 disables every
	 * screen-saver path in Message1000.
	 */
	private int iniScreenSaverTick = 10000;
	/**
	 * These Btn references are captured by onAddBtn while the item-search layout is built, and
	 * funcBtn_ItemSearch and clearItemSearchInfo write to them.
	 */
	private Btn btn_ItemCode = null;
	private Btn btn_ItemName = null;
	private Btn btn_ItemPrice = null;
	private Btn btn_ItemNum = null;
	private Btn btn_Search_err = null;
	private Btn btn_Search_offMenuerr = null;
	private Btn btn_NumerSwitch = null;
	/**
	 * When true, keypad digits edit the quantity in btn_ItemNum instead of the item code.
	 */
	private boolean bItemSearchNumberMode = false;
	private Btn btn_NumberTotal = null;
	private Btn btn_OrderConfirm = null;
	public String iniOrderSuccessSound;
	public String iniOrderSuccessSoundFemale;
	private String iniOrderWaitSound;
	private String iniPowerAcWaitSound;
	private static final int MSG_ON_OFF_ONE_TAP_MODE = 104;
	/**
	 * Set when the recycle countdown is armed and cleared on each later MSG_NEXT_LOAD_XML, so a
	 * countdown that finishes after the screen changed shows nothing.
	 */
	private Boolean bDingshi8ShowRecycleDisc = false;
	private AttachDialog m_AttachDialog = null;
	FormCreditPayDialog dialog = null;
	/**
	 * Keeps the battery receiver registered at most once, and lets it be unregistered only when it
	 * is registered.
	 */
	private Boolean bolRegisterReceiver = false;


	/**
	 * Moves work started on socket callbacks or timer threads onto handler, so it runs in
	 * handleMessage on the thread that owns the handler.
	 */
	public void sendMsg(int flag) {
		Message msg = Message.obtain();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Same as the other overload, with msgStr in obj. MSG_NEXT_LOAD_XML looks for "fromShitou"
	 * there, and code 500 shows it as dialog text.
	 */
	public void sendMsg(int flag, String msgStr) {
		Message msg = Message.obtain();
		msg.what = flag;
		msg.obj = msgStr;
		handler.sendMessage(msg);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = this.getResources().getConfiguration().orientation;
		}
		Mod_File.WriteLog("onConfigurationChanged called.");
	}


	private int param = 1;
	
	/**
	 * Startup order matters. The INI must load before the asset copies, because they branch on its
	 * flags. The copies must finish before ReLoadAll and LoadView parse those files. LayoutMain
	 * must exist before LoadView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mod_File.WriteLog("onCreate called.");
		// Publishes this activity as the global main form; callbacks here and elsewhere reach it
		// through Mod_Init.g_FormMain, and onDestroy clears it.
		Mod_Init.g_FormMain = this;
		Mod_Common.GetDisplayMetrics(this);
		Mod_Init.setMacAddr(Mod_Common.getLocalMacAddress(this));
		Mod_Common.setlocalmacaddr(Mod_Init.getMacAddr1());
		Mod_File.WriteLog("MainBoot","1");
		Mod_Xml.RecycleAll();
		// Loads the flags, such as dingshi8_flg and hotpot_flg, that choose which asset variants
		// are copied below.
		Xml_Ini.LoadIni();
		String ImageName;
		String xmlName;
		String xmlName1;
		ImageName = Mod_Init.SDCardRoot + "theme1/viewClearTableWait.bmp";
		// Each copy writes to a fixed SD card path, so whichever copy runs last wins. The
		// FormOrder.xml copied here is replaced again further down when hotpot_flg is greater than
		// 0.
		if (Xml_Ini.dingshi8_flg) {
			Mod_Common.copyAssetFile(this, "viewClearTableWaitDingshi8.bmp", ImageName);
			ImageName = Mod_Init.SDCardRoot + "theme1/FormAccount1noprint.bmp";
			Mod_Common.copyAssetFile(this, "FormAccount1noprint_dingshi8.bmp", ImageName);
			ImageName = Mod_Init.SDCardRoot + "theme1/FormOrder.bmp";
			Mod_Common.copyAssetFile(this, "FormOrder_dingshi8.bmp", ImageName);
			ImageName = Mod_Init.SDCardRoot + "theme1/frame_bottom2.bmp";
			Mod_Common.copyAssetFile(this, "frame_bottom2_dingshi8.bmp", ImageName);

			xmlName = Mod_Init.SDCardRoot + "sys/FormAccountrireki0.xml";
			Mod_Common.copyAssetFile(this, "FormAccountrireki_dingshi8.xml", xmlName);
			xmlName = Mod_Init.SDCardRoot + "sys/FormAccountrireki1.xml";
			Mod_Common.copyAssetFile(this, "FormAccountrireki1_dingshi8.xml", xmlName);
			xmlName = Mod_Init.SDCardRoot + "sys/FormOrder.xml";
			Mod_Common.copyAssetFile(this, "FormOrder_dingshi8.xml", xmlName);
			xmlName = Mod_Init.SDCardRoot + "sys/frame_bottom_dingshi8.xml";
			Mod_Common.copyAssetFile(this, "frame_bottom_dingshi8.xml", xmlName);
			xmlName = Mod_Init.SDCardRoot + "sys/viewCustomerModeTableWait.xml";
			Mod_Common.copyAssetFile(this, "viewCustomerModeTableWait_dingshi8.xml", xmlName);
			xmlName = Mod_Init.SDCardRoot + "sys/FormStaffCall2.xml";
			Mod_Common.copyAssetFile(this, "FormStaffCall2_dingshi8.xml", xmlName);
			xmlName = Mod_Init.SDCardRoot + "theme1/FormStaffCall2.bmp";
			Mod_Common.copyAssetFile(this, "FormStaffCall2_dingshi8.bmp", xmlName);
			xmlName = Mod_Init.SDCardRoot + "theme1/as_FormStaffCall2.bmp";
			Mod_Common.copyAssetFile(this, "as_FormStaffCall2_dingshi8.bmp", xmlName);

			ImageName = Mod_Init.SDCardRoot + "sys/fvMessageBox1.xml";
			Mod_Common.copyAssetFile(this, "fvMessageBox1_dingshi8.xml", ImageName);
		}
		else {
			// hotpot_flg value 3 also gets its own bottom-frame XML files and images, besides the
			// default assets copied below.
			if (Xml_Ini.hotpot_flg == 3) {
				ImageName = Mod_Init.SDCardRoot + "sys/frame_bottom1_shitou.xml";
				Mod_Common.copyAssetFile(this, "frame_bottom1_shitou.xml", ImageName);
				ImageName = Mod_Init.SDCardRoot + "sys/frame_bottom2_shitou.xml";
				Mod_Common.copyAssetFile(this, "frame_bottom2_shitou.xml", ImageName);
				ImageName = Mod_Init.SDCardRoot + "sys/frame_bottom3_shitou.xml";
				Mod_Common.copyAssetFile(this, "frame_bottom3_shitou.xml", ImageName);
				ImageName = Mod_Init.SDCardRoot + "sys/frame_bottom4_shitou.xml";
				Mod_Common.copyAssetFile(this, "frame_bottom4_shitou.xml", ImageName);
				ImageName = Mod_Init.SDCardRoot + "theme1/frame_bottom3_shitou.bmp";
				Mod_Common.copyAssetFile(this, "frame_bottom3_shitou.bmp", ImageName);
				ImageName = Mod_Init.SDCardRoot + "theme1/frame_bottom4_shitou.bmp";
				Mod_Common.copyAssetFile(this, "frame_bottom4_shitou.bmp", ImageName);
			}
			ImageName = Mod_Init.SDCardRoot + "theme1/FormAccount1noprint.bmp";
			Mod_Common.copyAssetFile(this, "FormAccount1noprint.bmp", ImageName);
			ImageName = Mod_Init.SDCardRoot + "theme1/FormOrder.bmp";
			Mod_Common.copyAssetFile(this, "FormOrder.bmp", ImageName);
			ImageName = Mod_Init.SDCardRoot + "theme1/frame_bottom2.bmp";
			Mod_Common.copyAssetFile(this, "frame_bottom2.bmp", ImageName);

			xmlName1 = Mod_Init.SDCardRoot + "sys/FormAccountrireki0.xml";
			Mod_Common.copyAssetFile(this, "FormAccountrireki0.xml", xmlName1);
			xmlName1 = Mod_Init.SDCardRoot + "sys/FormAccountrireki1.xml";
			Mod_Common.copyAssetFile(this, "FormAccountrireki1.xml", xmlName1);
			xmlName1 = Mod_Init.SDCardRoot + "sys/FormOrder.xml";
			Mod_Common.copyAssetFile(this, "FormOrder.xml", xmlName1);
			xmlName1 = Mod_Init.SDCardRoot + "sys/viewCustomerModeTableWait.xml";
			// Layouts 2 and 4 use the dingshi8 table-wait layout even when dingshi8_flg is off.
			if (Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) {
				Mod_Common.copyAssetFile(this, "viewCustomerModeTableWait_dingshi8.xml", xmlName1);
			}
			else {
				Mod_Common.copyAssetFile(this, "viewCustomerModeTableWait.xml", xmlName1);
			}
			xmlName1 = Mod_Init.SDCardRoot + "sys/FormStaffCall2.xml";
			Mod_Common.copyAssetFile(this, "FormStaffCall2.xml", xmlName1);
			xmlName1 = Mod_Init.SDCardRoot + "theme1/FormStaffCall2.bmp";
			Mod_Common.copyAssetFile(this, "FormStaffCall2.bmp", xmlName1);
		}

		// The extra hotpot 2 assets are installed only with layout 0; some .jpg and .png assets
		// are stored under .bmp names in theme1.
		if (Xml_Ini.hotpot_flg == 2 && Mod_Init.iFixLayout == 0) {
			xmlName = Mod_Init.SDCardRoot + "sys/frame_bottom_hotpot2.xml";
			Mod_Common.copyAssetFile(this, "frame_bottom_hotpot2.xml", xmlName);
			xmlName = Mod_Init.SDCardRoot + "sys/frame_bottom_hotpots2.xml";
			Mod_Common.copyAssetFile(this, "frame_bottom_hotpots2.xml", xmlName);
			xmlName = Mod_Init.SDCardRoot + "sys/frame_bottom_hotpots2_8inch.xml";
			Mod_Common.copyAssetFile(this, "frame_bottom_hotpots2_8inch.xml", xmlName);
			ImageName = Mod_Init.SDCardRoot + "theme1/mt_bottom_dish.bmp";
			Mod_Common.copyAssetFile(this, "mt_bottom_dish.bmp", ImageName);
			ImageName = Mod_Init.SDCardRoot + "theme1/mt_previous.bmp";
			Mod_Common.copyAssetFile(this, "mt_previous.jpg", ImageName);
			ImageName = Mod_Init.SDCardRoot + "theme1/mt_next.bmp";
			Mod_Common.copyAssetFile(this, "mt_next.jpg", ImageName);
			ImageName = Mod_Init.SDCardRoot + "theme1/questionNaire.bmp";
			Mod_Common.copyAssetFile(this, "questionNaire.png", ImageName);
			ImageName = Mod_Init.SDCardRoot + "theme1/salesRank.bmp";
			Mod_Common.copyAssetFile(this, "salesRank.png", ImageName);
		}

		Log.e("MainBoot","2");
		// The path is reset because ImageName was reused above. The table-wait image copied in the
		// dingshi8 branch is overwritten for layouts 1 and 3, but the default branch copies only
		// when the file is missing, so it keeps that image.
		ImageName = Mod_Init.SDCardRoot + "theme1/viewClearTableWait.bmp";
		if (Mod_Init.iFixLayout == 1 || Mod_Init.iFixLayout == 3) {
			if (Mod_Init.iFixLayout == 1) {
				Mod_Common.copyAssetFile(this, "viewClearTableWaitTensin.bmp", ImageName);
			} else {
				Mod_Common.copyAssetFile(this, "viewClearTableWaitTainan.bmp", ImageName);
			}
			if (Mod_Init.iFixLayout == 3) {
				ImageName = Mod_Init.SDCardRoot + "sound/Touchaku.mp3";
				Mod_Common.copyAssetFile(this, "Touchaku.mp3", ImageName);
			}
		} else if (Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) {
			if (Mod_Init.iFixLayout == 4) {
				ImageName = Mod_Init.SDCardRoot + "theme1/fvMessageBox1.bmp";
				String srcName = Mod_Init.SDCardRoot + "l1/mt_msg_bg.jpg";
				Mod_Common.copyFile(srcName, ImageName);
				ImageName = Mod_Init.SDCardRoot + "theme1/fvMessageBox2.bmp";
				srcName = Mod_Init.SDCardRoot + "l1/mt_msg_bg2.jpg";
				Mod_Common.copyFile(srcName, ImageName);
			} else {
				ImageName = Mod_Init.SDCardRoot + "theme1/fvMessageBox1.bmp";
				Mod_Common.copyAssetFile(this, "mt_msg_bg01.jpg", ImageName);
				ImageName = Mod_Init.SDCardRoot + "theme1/fvMessageBox2.bmp";
				Mod_Common.copyAssetFile(this, "mt_msg_bg02.jpg", ImageName);
			}
			ImageName = Mod_Init.SDCardRoot + "sys/fvMessageBox1.xml";
			Mod_Common.copyAssetFile(this, "fvMessageBox1_mt.xml", ImageName);
			ImageName = Mod_Init.SDCardRoot + "sys/fvMessageBox2.xml";
			if (Mod_File.isFileExist(ImageName)) {
				Mod_File.delete(new File(ImageName));
			}
			Mod_Common.copyAssetFile(this, "fvMessageBox2_mt.xml", ImageName);
		} else {
            // Skipped when the file already exists, so a table-wait image already on the card,
            // including the dingshi8 copy made above, is kept.
            if (!Mod_File.isFileExist(ImageName)) {
                Mod_Common.copyAssetFile(this, "viewClearTableWait.bmp", ImageName);
            }
            ImageName = Mod_Init.SDCardRoot + "theme1/fvMessageBox1.bmp";
            Mod_Common.copyAssetFile(this, "fvMessageBox1.bmp", ImageName);
            // With dingshi8_flg, the dingshi8 fvMessageBox1.xml copied earlier must stay in place.
            if (!Xml_Ini.dingshi8_flg) {
                ImageName = Mod_Init.SDCardRoot + "sys/fvMessageBox1.xml";
                Mod_Common.copyAssetFile(this, "fvMessageBox1.xml", ImageName);
            }
            ImageName = Mod_Init.SDCardRoot + "theme1/fvMessageBox2.bmp";
            Mod_Common.copyAssetFile(this, "fvMessageBox2.bmp", ImageName);
            ImageName = Mod_Init.SDCardRoot + "sys/fvMessageBox2.xml";
            if (Mod_File.isFileExist(ImageName)) {
                Mod_File.delete(new File(ImageName));
            }
            Mod_Common.copyAssetFile(this, "fvMessageBox2.xml", ImageName);
        }

		// Runs after the earlier branches, so for hotpot terminals the tiantong FormOrder.xml
		// replaces whichever FormOrder.xml was copied before.
		if (Xml_Ini.hotpot_flg > 0) {
			xmlName = Mod_Init.SDCardRoot + "sys/frame_bottom_hotpot.xml";
			Mod_Common.copyAssetFile(this, "frame_bottom_hotpot.xml", xmlName);
			xmlName = Mod_Init.SDCardRoot + "sys/frame_bottom_hotpot_mask_order.xml";
			Mod_Common.copyAssetFile(this, "frame_bottom_hotpot_mask_order.xml", xmlName);
			xmlName = Mod_Init.SDCardRoot + "sys/FormMemoGroup.xml";
			Mod_Common.copyAssetFile(this, "FormMemoGroup_Tiantong.xml", xmlName);
			xmlName = Mod_Init.SDCardRoot + "sys/FormOrder.xml";
			Mod_Common.copyAssetFile(this, "FormOrder_tiantong.xml", xmlName);
		} else {
			xmlName1 = Mod_Init.SDCardRoot + "sys/FormMemoGroup.xml";
			Mod_Common.copyAssetFile(this, "FormMemoGroup.xml", xmlName1);
		}

		Log.e("MainBoot","3");
		// Parses the files copied above, so it cannot move ahead of the copy steps.
		ReLoadAll();
		Log.e("MainBoot","4");

		// A failed LOCAL.XML load is retried once after FixLocalXml; a second failure is only
		// logged, and startup continues.
		Boolean bol = Xml_Local.LoadLOCAL();

		if (bol == false) {
			Xml_Local.FixLocalXml();
			if (Xml_Local.LoadLOCAL() == false) {
				Mod_File.WriteLog("Life","Load file 'LOCAL.XML' failed. Please press OK to exit.\r\n" + "ロード「local.xml」失敗しました。「OK」をクリックして終了します。");
			}
		}

		// Double-table mode uses cover1.jpg, made here as a copy of cover.jpg.
		if (Mod_Init.bDoubleTable) {
			ImageName = Mod_Init.SDCardRoot + "l1/cover1.jpg";
			String srcName = Mod_Init.SDCardRoot + "l1/cover.jpg";
			Mod_Common.copyFile(srcName, ImageName);
		}

		Log.e("MainBoot","5");
		// bolLoadData is a static Boolean on Mod_Init, so socket setup and the crash-handler
		// thread run only while it is still null.
		if (Mod_Init.bolLoadData == null) {
			LoadData();
			huilurry();

			// Message 6 starts the differential download. It is not sent in debug or double-table
			// mode, and then bolLoadData stays null, so a later onCreate runs this block again.
			if (!Mod_Init.debug && !Mod_Init.bDoubleTable) {
				Mod_Init.bolLoadData = true;
				sendMsg(6);
			}
		}

		// Code 501 opens FormDoubleTableWaitActivity when the handler runs, after this method has
		// returned.
		if (Mod_Init.bDoubleTable) {
			sendMsg(501);
			Mod_File.WriteLog("进入双桌面");
		}

		if (ViewStack == null) {
			Mod_File.WriteLog("创建ViewStack对象");
			ViewStack = new Stack();
		}

		// The timer fires every 1000 ms after a 1000 ms delay. Its task only posts Message1000, so
		// the periodic checks run on mHandler and not on the timer thread.
		if (timer == null) {
			Mod_File.WriteLog("创建timer对象");
			timer = new Timer("Main timer");
			timer.schedule(task, (long) 1000, (long) 1000);
		}

		Log.e("MainBoot","6");
		// Touch-up events go to TouchBtn. In item-search mode only, onAddBtn sees each button as
		// the layout is built and keeps the named item-search buttons; the err button starts
		// hidden.
		LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {
			public void onTouchBtnUp(Btn tcbtn) {
				TouchBtn(tcbtn);
			}

			public void onTouchBtnDown(Btn tcbtn) {
			}

			public void onScrollTo() {
			}

			public void onParseXmlPage(String filename, Element pageElement, LinearLayout page, int offsetX, int offsetY) {
			}

			public void onAddBtn(Element dishFrm, Btn tcbtn) {
				if (!Mod_Init.bItemSearch)
					return;

				if (tcbtn.getName().equals("dishid")) {
					btn_ItemCode = tcbtn;
				} else if (tcbtn.getName().equals("dish_name")) {
					btn_ItemName = tcbtn;
				} else
					if (tcbtn.getName().equals("dish_price")) {
						btn_ItemPrice = tcbtn;
					} else if (tcbtn.getName().equals("dish_num")) {
						btn_ItemNum = tcbtn;
					} else if (tcbtn.getName().equals("number_switch")) {
						btn_NumerSwitch = tcbtn;
					} else if (tcbtn.getName().equals("dish_num_total")) {
						btn_NumberTotal = tcbtn;
					} else if (tcbtn.getName().equals("order")) {
						btn_OrderConfirm = tcbtn;
					} else if (tcbtn.getName().equals("err")) {
						btn_Search_err = tcbtn;
						btn_Search_err.setVisible(false);
					}  else if (tcbtn.getName().equals("offMenuerr")) {
						btn_Search_offMenuerr = tcbtn;
					}
			}
		});

		// An empty name loads the customer table-wait screen (see LoadView).
		LoadView("");
		Log.e("MainBoot","7");
		// Set when LOCAL.XML was restored from a backup; the notice is shown once and the flag is
		// cleared at once.
		if (Mod_Init.b_local_bak_ok) {
			Mod_CommonSpe.MessageBox1Show1("Notice", "起動に必要なファイルに破損が見つかり、\r\nバックアップから復元しました。\r\n接続先IP設定、テーブル番号、端末音量が\r\n適正か確認してください。", new Mod_Interface.OnClickOkListener() {
				@Override
				public void onClickOk() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			Mod_Init.b_local_bak_ok = false;
		}
		// Battery updates feed the power reminders and the redraw flag used in Message1000.
		registerReceiver();

		try {
			setContentView(LayoutMain);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Mod_Bitmap.initImageLoader(this);
		Log.e("MainBoot","8");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (LayoutMain != null) {
			String filename = LayoutMain.getNowXmlFile();
			Mod_File.WriteLog("onStart called.nowXml:" + filename);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Mod_File.WriteLog("onRestart called.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mod_File.WriteLog("onResume called.");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mod_File.WriteLog("onPause called.");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Mod_File.WriteLog("onStop called.");
	}

	/**
	 * Cancels the timer, so Message1000 is no longer posted. It also removes the "DialogShow"
	 * entry from isLaneBusy, because Message1000 skips all its work while that map has any entry.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();// 退出计时器
			timer = null;
		}
		if (SocketClient.mpDialog != null) {
			try {
				SocketClient.mpDialog.dismiss();
				if (Mod_Init.isLaneBusy.containsKey("DialogShow")) {
					Mod_Init.isLaneBusy.remove("DialogShow");
				}
				SocketClient.mpDialog = null;
			} catch (Exception e) {
				Mod_File.WriteLog("Formmain Mod_Init.socketclient.mpDialog.dismiss error:" + e.getMessage());
			}
		}
		super.onDestroy();
		Mod_File.WriteLog("onDestroy called.");
		// Global references stop pointing at this activity here; the battery receiver registered
		// in onCreate is removed last.
		Mod_Init.g_FormMain = null;
		unregisterReceiver();
	}

	/**
	 * 在销毁Activity前保存param
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("param", param);
		Mod_Common.LogMemoryInfo();
		Mod_File.WriteLog("系统将关闭app，onSaveInstanceState called. put param: " + param);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 恢复保存的param
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		param = savedInstanceState.getInt("param");
		Mod_Common.LogMemoryInfo();
		Mod_File.WriteLog("系统将恢复app，onRestoreInstanceState called. get param: " + param);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Starts a background HandlerThread with its own Handler, then installs
	 * Cls_UncaughtExceptionHandler as the default for threads without their own handler. It is
	 * called from onCreate together with LoadData.
	 */
	private void huilurry() {
		Mod_File.WriteLog("创建一个新线程进行程序异常捕获");
		localHandlerThread = new HandlerThread("huilurry");
		localHandlerThread.start();
		localhandler = new Handler(localHandlerThread.getLooper());
		Thread.setDefaultUncaughtExceptionHandler(new Cls_UncaughtExceptionHandler());
	}

	HandlerThread localHandlerThread;
	Handler localhandler;
	/**
	 * No super call, so the hardware back key neither finishes this activity nor changes screen;
	 * screen-level back goes through dialog_back.
	 */
	@Override
	public void onBackPressed() {
		
	}

	/**
	 * Routes a touch by the XML file currently shown in LayoutMain: staff mode select, table
	 * select and item search have their own handlers, and funcBtn_Selected handles the rest. It
	 * returns true in every case; a null button is ignored after bUpdateAPK is cleared.
	 */
	public Boolean TouchBtn(Btn tcbtn) {
		Mod_Init.bUpdateAPK = false;
		if (tcbtn != null) {
			if (LayoutMain.getNowXmlFile().endsWith("viewStaffModeSelect.xml")) {
				viewStaffModeSelect(tcbtn);
			} else if (LayoutMain.getNowXmlFile().endsWith("sysTableSelect.xml")) {
				sysTableSelect(tcbtn);
			} else if (LayoutMain.getNowXmlFile().endsWith("viewItemSearch.xml") && Mod_Init.bItemSearch) {
				funcBtn_ItemSearch(tcbtn);
			} else {
				funcBtn_Selected(tcbtn);
			}
		}

		return true;
	}

	/**
	 * Creates the shared WIFI progress dialog only when none exists. Its Cancel button closes it
	 * and sends -1, which reopens the WIFI confirm dialog once a scan has failed.
	 */
	private void showProgressDialog(Context con) {
		if (Mod_ProgressDialog.mpDialog == null) {
			Mod_ProgressDialog.mpDialog = new MyProgressDialog(con, "Connecting WIFI...");
			Mod_ProgressDialog.mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Mod_ProgressDialog.mpDialog.setTitle("Semoor");
			Mod_ProgressDialog.mpDialog.setMessage("Connecting to WIFI..." + "     ");
			Mod_ProgressDialog.mpDialog.setIcon(R.drawable.icon);
			Mod_ProgressDialog.mpDialog.setCancelable(true);
			Mod_ProgressDialog.mpDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Mod_ProgressDialog.closeProgress();
					handler.sendEmptyMessage(-1);
				}
			});
			Mod_ProgressDialog.mpDialog.showWithoutTimeout();
			Mod_ProgressDialog.mpDialog.getWindow().setType(2009);
			// 这里把type的值设定为TYPE_KEYGUARD_DIALOG
		}
	}

	/**
	 * Exceptions while closing are swallowed; the shared reference is cleared only when
	 * closeProgress returns normally.
	 */
	private void CloseProgressDialog() {
		try {
			if (Mod_ProgressDialog.mpDialog != null) {
				Mod_ProgressDialog.closeProgress(Mod_ProgressDialog.mpDialog);
				Mod_ProgressDialog.mpDialog = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Maps the WIFI state to 2 for connected, 1 for connecting and 0 for anything else; checkwifi
	 * polls it.
	 */
	private int checkNetworkInfo() {
		int i = 1;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED) {
			i = 2;
		} else if (wifi == NetworkInfo.State.CONNECTING) {
			i = 1;
		} else
			i = 0;
		return i;
	}

	/**
	 * Resets the failure count, closes the progress dialog and shows at most one ConfirmDialog
	 * (dmd). OK rescans when bCheckwifi is set, a cancel with index 0 opens Android settings and
	 * ends the process, and any other cancel marks the scan as canceled, which makes download
	 * codes 6 and 66 return early.
	 */
	public void showWIFIConfirm() {
		checkwifiTimes = 0;
		CloseProgressDialog();
		if (dmd == null) {
			dmd = new ConfirmDialog(this, "Message", "WIFIに接続失敗しました。\n\n" + "[Close]   APP を閉じる\n" + "[WIFI Scan]   再度WIFIに接続\n" + "[Abort]   接続しないでAPPを開く", "WIFI Scan");
			dmd.setCallBack(new ConfirmDialog.ConfirmOperate() {
				public void ClickOK() {
					dmd = null;
					if (Mod_Init.bCheckwifi) {
						showProgressDialog(FormMain.this);
						handler.postDelayed(checkwifi, 1000);
					}
				}

				public void ClickCancel(int i) {
					dmd = null;
					if (i == 0) {
						Mod_Common.launchAndroidSettings(FormMain.this);
						System.exit(0);
						finish();
					} else {
						Mod_Init.bWIFIScanCanceled = true;
						handler.sendEmptyMessage(99);
					}
				}

				@Override
				public void wifiConnected(boolean ret) {
					if (ret) {
						Mod_Init.bWIFIScanCanceled = false;
						handler.sendEmptyMessage(99);
					}
				}
			});
			dmd.show();
		}
	}

	/**
	 * Generic touch handler. btntype "link" saves the current view and loads the named XML at the
	 * bookmark; btntype "i" switches on the numeric type; other buttons are matched by name.
	 * Branches that start another activity assign the matching static Mod_Interface listener right
	 * after startActivity.
	 */
	private void funcBtn_Selected(Btn tcbtn) {
		String name = tcbtn.getName();
		String type = tcbtn.getType();
		String btntype = tcbtn.getBtnType();
		String bookmark = tcbtn.getBookmark();

		if (btntype.equals("link")) {
			pushViewStack();
			LoadView(name, bookmark);
		} else if (btntype.equals("i")) {
			switch (Mod_Common.ToInt(type)) {
			case 0:
			// Types 0 and 236 navigate to the XML named by the button, saving the current file and
			// page so back can return.
			case 236:
				pushViewStack();
				LoadView(name);
				break;
			case 2:
			// Types 2 and 206 add the dish with the button's id to the order. Type 3 removes one
			// unit of that dish and deletes the line when it reaches zero.
			case 206: {
				Order.Add(tcbtn.getId());
				LayoutMain.MyInvalidate();
				break;
			}
			case 3: {
				t_dish dish = Order.getDish(tcbtn.getId());
				if (dish != null) {
					String dishID = dish.getId();
					String sub = dish.getSub();
					String memo = dish.getMemo();
					String ink = dish.getInk();
					double quantity = 1;
					Boolean isZeroDelete = true;
					Order.Subtract(dishID, sub, memo, ink, quantity, isZeroDelete);
					LayoutMain.MyInvalidate();
				}
				break;
			}
			// Type 13 starts ordering. In single mode the menu opens at once. Otherwise the sushi
			// flow with opMode 2 or 3 opens a table directly, a canceled WIFI scan reopens the
			// WIFI dialog, and the default asks the server for a ticket through net_BC. Layouts
			// above 0 use separate menu activities (the text-search table activity for layout 5);
			// layout 0 loads the menu or item-search XML into LayoutMain.
			case 13:
				if(Mod_Init.bSingleMode){
					if (Mod_Init.iFixLayout > 0) {
						Intent intent = new Intent();
						if (Mod_Init.iFixLayout == 5) {
							intent.setClass(Mod_Init.g_FormMain, FormTextSearch_TableActivity.class);
						} else {
							intent.setClass(Mod_Init.g_FormMain, FormMenu.class);
						}
						startActivityForResult(intent, 0);
					} else {
						if (Mod_Init.bItemSearch) {
							LoadView(Mod_Xml.xml_ItemSearch, null, 0);
							if (btn_NumberTotal != null) {
								btn_NumberTotal.setText(Mod_Common.ToQuantity(Order.getTotalNum()));
							}
						} else {
						LoadView(Mod_Xml.xml_menuStart, null, 0);
						}
					}
				}else if (!(Mod_Init.bUpdateAPK && Mod_Init.iFixLayout>0)) {
					if (Xml_Ini.iniSushi == 1 && (Mod_Common.opMode == 2 || Mod_Common.opMode == 3)) {
						SimpleOpenTableEx();
					}else{
						if (Mod_Init.bCheckwifi && Mod_Init.bWIFIScanCanceled) {
							showWIFIConfirm();
						} else {
							Mod_Socket.net_BC(FormMain.this, new Mod_Interface.OnSocketRetListener() {
								@Override
								public void onSocketRet(String data) {
									// The first row's first field is the ticket id, and for
									// layouts 2 and 4 or hotpot 3 its third field is the drink
									// minutes. For example, "880,1,90" gives TicketID "880" and
									// starts a 90-minute drink window from now, while "880,1,0"
									// clears the window.
									String[] ret = Mod_Socket.get_BC(data);
																			
									if (ret.length > 0) {
										if(Xml_Ini.iniSushi == 1) {
											Mod_Common.TicketID = ret[0].split(",")[0];
										} else {
											Mod_Common.TicketID = ret[0].split(",")[0];
										}
										Mod_Common.nowTicketID = Mod_Common.TicketID;
										// Starting a new ticket discards any unsent local order
										// lines.
										Order.OrderList.clear();
										SetBtnEnabled("account", (Xml_Ini.iniSushi == 1) || (Mod_Common.iniAccount == 1 && Mod_Common.TicketID != ""  && !Mod_Common.TicketID.startsWith("T")));
										if ((Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) || Xml_Ini.hotpot_flg == 3) {
											String[] retTmpArr = ret[0].split(",");
											if (retTmpArr.length > 2) {
												Xml_Ini.g_iDrinkRestMinute = Mod_Common.ToInt(retTmpArr[2]);
												if (Xml_Ini.g_iDrinkRestMinute == 0) {
													Xml_Ini.g_strDrinkTime = "";
												} else {
													Xml_Ini.g_strDrinkTime = Mod_Common.getCurTime();
												}
											}
										}
										if (Mod_Init.iFixLayout > 0) {
											Intent intent = new Intent();
											if (Mod_Init.iFixLayout == 5) {
												intent.setClass(Mod_Init.g_FormMain, FormTextSearch_TableActivity.class);
											} else {
												intent.setClass(Mod_Init.g_FormMain, FormMenu.class);
											}
											startActivity(intent);
										} else {
											if (Mod_Init.bItemSearch) {
												// Loading is deferred to MSG_NEXT_LOAD_XML, so it
												// runs on the handler after other forms are finished
												// and the bitmap caches are cleared.
												LayoutMain.NextXmlFile = Mod_Xml.xml_ItemSearch;
											} else {
											LayoutMain.NextXmlFile = Mod_Xml.xml_menuStart;
											}
											sendMsg(MSG_NEXT_LOAD_XML);
											if (Xml_Ini.iniSushi == 1 && (Mod_Common.opMode == 2 || Mod_Common.opMode == 3)) {
												SetBtnEnabled("account", true);
											}
										}
									}
								}
							});
						}
					}
				}
				break;
			// Types 91 and 92 page backwards and forwards within the current XML view.
			case 91:
				LayoutMain.prevPage();
				break;
			case 92:
				LayoutMain.nextPage();
				break;
			case 99:
				dialog_back();
				break;
			// Type 179 changes the table: net_BE supplies the table list to FormTableSelect, and
			// the confirm listener switches table and ticket.
			case 179:
				Mod_Socket.net_BE(this, new Mod_Interface.OnSocketRetListener() {
					@Override
					public void onSocketRet(String str) {
						if (Mod_Init.bSingleMode || str != null) {
							Intent intent = new Intent();
							intent.putExtra("ret", str);
							Mod_Init.modeTmpStr = str;
							intent.putExtra("type", "A");
							intent.setClass(Mod_Init.g_FormMain, FormTableSelect.class);
							startActivity(intent);
							Mod_Interface.FormTableSelectConfirmListener = new Mod_Interface.OnTouchBtnListener() {
								@Override
								public void onTouchBtn(Btn btn) {
									String id = btn.getId();
									if (!Mod_Common.getNowTable().equals(id)) {
										Mod_Common.setNowTableId(id);
										// 重新获取堂食状态的流水单号
										String[] sdata = Mod_Socket.GetSocketArr(Mod_Init.modeTmpStr);
										// Rows from index 2 are table entries of the form
										// table,?,ticket. The first row whose table field equals
										// the chosen id supplies the ticket: for table "12", the
										// row "12,1,880" sets both ticket fields to "880". With no
										// match, both stay empty.
										if (sdata != null) {
											Mod_Common.TicketID = "";
											Mod_Common.nowTicketID = "";
											for (int i = 2; i < sdata.length; i++) {
												String[] str = sdata[i].split(",");
												if (str.length >= 3 && str[0].equals(id)) {
													Mod_Common.TicketID = str[2];
													Mod_Common.nowTicketID = str[2];
													break;
												}
											}
										}
										Xml_Local.WriteLocalXml("nowTable", id);
									}
									// Only layout 0 resumes a pending game for the newly selected
									// ticket.
									if (Mod_Init.iFixLayout == 0) {
										continueGameIfNotOver();
									}
									// iSelectedTable -1 means the left side of a double table is
									// being set, and any other value the right side; both are
									// saved to LOCAL.XML.
									if (Mod_Init.bDoubleTable) {
										if (Mod_Init.iSelectedTable == -1) {
											Mod_Common.setNowLeftTableId(id);
											Xml_Local.WriteLocalXml("nowLeftTable", id);
										} else {
											Mod_Common.setNowRightTableId(id);
											Xml_Local.WriteLocalXml("nowRightTable", id);
										}
									}
									// TicketID is cleared while nowTicketID keeps the looked-up
									// value. The branch below uses nowTicketID to decide whether
									// watami mode goes straight to the menu or asks for the guest
									// count first.
									Mod_Common.TicketID = "";
									clearViewStack();
									if(!Mod_Common.nowTicketID.equals("") && Xml_Ini.watami_flg) {
										LoadView(Mod_Xml.xml_menuStart);
									} else if (Mod_Init.bDoubleTable) {
										Intent intent = new Intent();
										intent.setClass(Mod_Init.g_FormMain, FormDoubleTableWaitActivity.class);
										startActivity(intent);
										LoadView("");
									} else {
										if (Xml_Ini.watami_flg) {
											showGuestNumDialog("Enter people number", 3);
										} else {
											LoadView("");
										}
									}
								}
							};
						}
					}
				});
				break;
			default:
				break;
			}
		} else if (name.equals("back") || name.equals("dialogresult.cancel") || name.equals("cancel") || btntype.equals("back")) {
			// All back-style buttons, whether matched by name or by btntype, pop the view stack
			// the same way.
			dialog_back();
        } else if (name.equals("order")) {
            // When the alcohol notice is on, opMode is not 6 and Order.getAlcohol() returns 1,
            // FormAlcoholType is shown first and its OK continues to fvAlcoholType; otherwise the
            // order form opens directly.
            Mod_Common.nowXmlName = null;
            if (Mod_Common.opMode != 6 && Xml_Ini.inialcoholNotice == 1 && Order.getAlcohol() == 1) { // 酒
                Intent intent = new Intent();
                intent.setClass(this, FormAlcoholType.class);
                startActivity(intent);
                Mod_Interface.FormAlcoholTypeListener = new Mod_Interface.OnClickOkListener() {
                    @Override
                    public void onClickOk() {
                        fvAlcoholType();
                    }
                };
            } else {
                fvAlcoholType();
            }
		} else if (name.equals("nextPage")) {
			tcbtn.setEnabled(false);
			LayoutMain.nextPage();
			tcbtn.setEnabled(true);
		} else if (name.equals("prevPage")) {
			tcbtn.setEnabled(false);
			LayoutMain.prevPage();
			tcbtn.setEnabled(true);
		} else if (name.equals("func")) {
			name = "viewStaffManage.xml";
			pushViewStack();
			LoadView(name);
		} else if (name.equals("exit") || name.equals("appexit")) {
			// MSG_EXIT reopens the status bar, launches Android settings and then calls Exit.
			sendMsg(MSG_EXIT);
		} else if (name.equals("funcUpdate") || name.equals("mstUpdata")) {
			Intent intent = new Intent();
			intent.setClass(this, FormMaintenanceVer.class);
			startActivity(intent);
		} else if (name.equals("menuTop")) {
			clearViewStack();
			LoadView("menuTop.xml");
		} else if (name.equals("staffCall")) {
			// With iniSushiCheck 1, the staff call is a confirm box that sends a socket message;
			// otherwise the FormStaffCall screen opens.
			if (Xml_Ini.iniSushiCheck == 1) {
				funcSimpleOrder_staff();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, FormStaffCall.class);
				startActivity(intent);
			}
		} else if (name.equals("staffcall_dingshi8")) {
			// Sends the staff-call payload ",1,1" and shows the prompt only when the reply passes
			// chkSocketData.
			String StaffArr = ",1,1";
			Mod_Socket.net_AA(Mod_Init.g_FormStaffCall, StaffArr, new Mod_Interface.OnSocketRetListener() {
				@Override
				public void onSocketRet(String str) {
					if (Mod_Socket.chkSocketData(str)) {
						Mod_CommonSpe.MessageBox1Show(null, "viewStaffCall/prompt");
					}
				}
			});
		} else if (name.equals("sushicheck")) {
			// With self_credit_flg, net_E7 type "5" fetches the bill. Fields 0 and 3 of its second
			// row go to FormCreditPayDialog on the UI thread, and confirming payment runs the
			// sushi order step. The second row needs at least four fields.
			if (Xml_Ini.self_credit_flg) {
				final Btn mTcbtn = tcbtn;
				Mod_Socket.net_E7(FormMain.this, Mod_Common.TicketID, "5", new Mod_Interface.OnSocketRetListener() {
					@Override
					public void onSocketRet(String str) {
						if (Mod_Socket.chkSocketData(str) == true) {
							String[] ss = Mod_Socket.GetSocketArr(str);
							if (ss != null && ss.length > 1) {
								final String[] sss = ss[1].split(",");
								Log.i("msg", sss[0] + "----" + sss[3]);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialog = new FormCreditPayDialog(FormMain.this, sss[0], sss[3]);
										dialog.setCallBack(new FormCreditPayDialog.OperateCallBack() {
											@Override
											public void dealCall() {
												funcSimpleOrder_order(mTcbtn);
											}
										});
										dialog.show();
									}
								});
							}
						}
					}
				});
			} else {
				funcSimpleOrder_order(tcbtn);
			}
		} else if (name.equals("volumeSet")) {
			Intent intent = new Intent();
			intent.setClass(this, FormSound.class);
			startActivity(intent);
		} else if (name.equals("endIPSet")) {
			Intent intent = new Intent();
			intent.setClass(this, FormCommunication.class);
			startActivity(intent);
		} else if (name.equals("func_net_85") && !Xml_Ini.dingshi8_flg) {
			// Not offered with dingshi8_flg. On a valid net_85 reply, the customer table-wait
			// screen is loaded.
			Mod_Socket.net_85(FormMain.this, new Mod_Interface.OnSocketRetListener() {
				@Override
				public void onSocketRet(String str) {
					if (Mod_Socket.chkSocketData(str)) {
						Mod_CommonSpe.LoadViewCustomerModeTableWait();
					}
				}
			});
		} else if (name.equals("batnUpdata")) {
			// Type "B" table selection: the chosen id becomes udtTableAll, and the pattern-setting
			// screen opens.
			Mod_Socket.net_BE(this, new Mod_Interface.OnSocketRetListener() {
				@Override
				public void onSocketRet(String str) {
					if (Mod_Init.bSingleMode || str != null) {
						Intent intent = new Intent();
						intent.putExtra("ret", str);
						intent.putExtra("type", "B");
						intent.setClass(Mod_Init.g_FormMain, FormTableSelect.class);
						startActivity(intent);
						Mod_Interface.FormTableSelectListener = new Mod_Interface.OnTouchBtnListener() {
							@Override
							public void onTouchBtn(Btn btn) {
								Mod_Common.udtTableAll = btn.getId();
								Intent intent = new Intent();
								intent.setClass(Mod_Init.g_FormMain, FormManagePatternSetting.class);
								startActivity(intent);
							}
						};
					}
				}
			});
		} else if (name.equals("shutdown")) {
			// Shutdown requires FormExitLogin. Its OK sends MSG_FUNC_POWER_OFF, whose failure path
			// falls back to a full download.
			Intent intent = new Intent();
			intent.setClass(this, FormExitLogin.class);
			startActivity(intent);
			Mod_Interface.FormExitLoginListener = new Mod_Interface.OnClickOkListener() {
				public void onClickOk() {
					sendMsg(MSG_FUNC_POWER_OFF);
				}
			};
		} else if (name.equals("history")) {
				// History here requests net_E7 with type "5", while the history button on the
				// item-search screen uses "0".
				Mod_Socket.net_E7(FormMain.this, Mod_Common.TicketID, "5", new Mod_Interface.OnSocketRetListener() {
					@Override
					public void onSocketRet(String str) {
						if (Mod_Init.bSingleMode || Mod_Socket.chkSocketData(str)) {
							Intent intent = new Intent();
							intent.putExtra("ret", str);
							intent.setClass(FormMain.this, FormAccount.class);
							startActivity(intent);
							Mod_Interface.FormDishAddoListener = new Mod_Interface.OnClickOkListener() {
								@Override
								public void onClickOk() {
									Mod_Init.g_FormMenuMain.LoadData();
								}
							};
						}
					}
				});
		} else if (name.equals("live")) {
			Intent intent = new Intent();
			intent.setClass(this, FormLiveActivity.class);
			startActivity(intent);
		} else if (name.equals("funcIpSet") || name.equals("beginIPSet")) {
			// FormIPManage is told which address to edit through the "type" extra: "1" for the
			// server IP buttons, "2" for the local address.
			Intent intent = new Intent();
			intent.putExtra("type", "1");
			intent.setClass(this, FormIPManage.class);
			startActivity(intent);
		} else if (name.equals("LocalAddressSet")) {
			Intent intent = new Intent();
			intent.putExtra("type", "2");
			intent.setClass(this, FormIPManage.class);
			startActivity(intent);
		} else if (name.equals("aiseki_payment")) { // aiseki
			// Requests cards with "2" and splits the reply into CRLF lines. When the first line
			// has at least three fields, a second field of 0 and a following line, that line is
			// passed on as the card list: "x,0,y\r\nA,B" opens the pay screen with "A,B". When the
			// first field check fails or no list line follows, ERROR_MESSAGE shows the notice.
			if (!Mod_Init.bSingleMode) {
				// 获取卡信息
				Mod_Socket.net_26(FormMain.this, "2", new Mod_Interface.OnSocketRetListener() {
					@Override
					public void onSocketRet(String str) {
						if (Mod_Init.bSingleMode || str != null) {
							String[] retArr = str.split("\r\n");
							String[] firstLineArr = retArr[0].split(",");
							if (firstLineArr.length >= 3) {
								if (Mod_Common.ToInt(firstLineArr[1]) == 0 && retArr.length > 1) {
									Intent intent = new Intent();
									intent.putExtra("cardlist", retArr[1]);
									intent.setClass(FormMain.this, aisekiPayActivity.class);
									startActivity(intent);
								} else {
									Message msg = handler.obtainMessage(ERROR_MESSAGE);
									msg.obj = "未会計カードはありません。";
									handler.sendMessage(msg);
								}
							}
						}
					}
				});
			}
		} else if (name.equals("aiseki_dismiss")) { // aiseki
			// Same request and reply rules as aiseki_payment, but opens the dismiss screen.
			if (!Mod_Init.bSingleMode) {
				Mod_Socket.net_26(FormMain.this, "2", new Mod_Interface.OnSocketRetListener() {
					@Override
					public void onSocketRet(String str) {
						if (Mod_Init.bSingleMode || str != null) {
							String[] retArr = str.split("\r\n");
							String[] firstLineArr = retArr[0].split(",");
							if (firstLineArr.length >= 3) {
								if (Mod_Common.ToInt(firstLineArr[1]) == 0 && retArr.length > 1) {
									Intent intent = new Intent();
									intent.putExtra("cardlist", retArr[1]);
									intent.setClass(FormMain.this, aisekiDismissActivity.class);
									startActivity(intent);
								} else {
									Message msg = handler.obtainMessage(ERROR_MESSAGE);
									msg.obj = "カードはありません。";
									handler.sendMessage(msg);
								}
							}
						}
					}
				});
			}
		} else if (name.equals("dishAddo")) {
			// 获取当前桌已点成功的菜品信息
			Mod_Socket.net_E7(FormMain.this, Mod_Common.TicketID, "0", new Mod_Interface.OnSocketRetListener() {
				@Override
				public void onSocketRet(String str) {
					if (Mod_Init.bSingleMode || Mod_Socket.chkSocketData(str)) {
						Intent intent = new Intent();
						intent.putExtra("ret", str);
						intent.setClass(FormMain.this, FormDishAddo.class);
						startActivity(intent);
						Mod_Interface.FormDishAddoListener = new Mod_Interface.OnClickOkListener() {
							@Override
							public void onClickOk() {
								Mod_Init.g_FormMenuMain.LoadData();
							}
						};
					}
				}
			});
		} else if (name.equals("sys_func") || type.equals("222")) {  // 系统设置按钮  打开设置界面(密码)
			// Counts hidden taps: the fifth tap resets the count and opens manager login, whose OK
			// saves the current view and loads viewSetGamen.xml.
			sys_func_count++;
			if (sys_func_count == 5) {
				sys_func_count = 0;
				Intent intent = new Intent();
				intent.setClass(this, FormManagerLogin.class);
				startActivity(intent);
				Mod_Interface.FormLoginListener = new Mod_Interface.OnClickOkListener() {
					@Override
					public void onClickOk() {
						pushViewStack();
						LoadView("viewSetGamen.xml");
					}
				};
			}
		}
	}



	/**
	 * The single WIFI confirm dialog. Each of its callbacks sets it back to null, so
	 * showWIFIConfirm can build a new one.
	 */
	private ConfirmDialog dmd = null;

	public void SetBtnEnabled(String val, Boolean bol) {
	}

	/**
	 * Item code typed so far on the item-search screen, at most four characters.
	 */
	private String ItemSearchCode = "";
	/**
	 * bAll also clears the code; otherwise only name, price and quantity are blanked, the running
	 * total is refreshed and quantity entry is switched off. Requires the item-search buttons
	 * captured by onAddBtn.
	 */
	private void clearItemSearchInfo(boolean bAll) {
		if (bAll) {
			ItemSearchCode = "";
			btn_ItemCode.setText("");
		}
		btn_ItemName.setText("");
		btn_ItemPrice.setText("");
		btn_ItemNum.setText("");
		btn_NumberTotal.setText(Mod_Common.ToQuantity(Order.getTotalNum()));
		bItemSearchNumberMode = false;
		btn_NumerSwitch.setChecked(bItemSearchNumberMode);
	}

	/**
	 * The dialog is created once and reused; later calls only change the title and maximum length.
	 * An entered value becomes the guest count nowMan and opens the table; closing does nothing.
	 */
	public void showGuestNumDialog(String title, int maxLenth) {
		if (m_CommonNumDialog == null) {
			m_CommonNumDialog = new CommonNumDialog(this, maxLenth);
			m_CommonNumDialog.setDecimal(false);
			m_CommonNumDialog.setTitle(title);
			m_CommonNumDialog.bCallbackShutdown = true;
			m_CommonNumDialog.setCanceledOnTouchOutside(false);
			m_CommonNumDialog.setCallBack(new CommonNumDialog.paydialogCallBack() {
				@Override
				public void advanceOperate(String strValue) {
					Mod_Common.nowMan = Mod_Common.ToInt(strValue);
					SimpleOpenTable();
					m_CommonNumDialog.dismiss();
				}

				@Override
				public void close() {
				}
			});
		} else {
			m_CommonNumDialog.setTitle(title);
			m_CommonNumDialog.setMaxNum(maxLenth);
		}
		if (!m_CommonNumDialog.isShowing()) {
			m_CommonNumDialog.setCloseBtnVisible();
			m_CommonNumDialog.show();
		}
	}

	/**
	 * Opens a table for the sushi flow. Without watami_flg, the current table is used directly.
	 * With it, the table is cleared and picked through FormTableSelect, and a table without a
	 * running ticket asks for the guest count before SimpleOpenTable.
	 */
	private void SimpleOpenTableEx() {
		if (!Xml_Ini.watami_flg) {
			SetBtnEnabled("account", true);
		} else {
			Mod_Common.setNowTableId("");
		}
		if (!Xml_Ini.watami_flg) {
			SimpleOpenTable();
		} else {
			Mod_Socket.net_BE(this, new Mod_Interface.OnSocketRetListener() {
				@Override
				public void onSocketRet(String str) {
					if (Mod_Init.bSingleMode || str != null) {
						Intent intent = new Intent();
						intent.putExtra("ret", str);
						Mod_Init.modeTmpStr = str;
						intent.putExtra("type", "A");
						intent.setClass(Mod_Init.g_FormMain, FormTableSelect.class);
						startActivity(intent);
						Mod_Interface.FormTableSelectConfirmListener = new Mod_Interface.OnTouchBtnListener() {
							@Override
							public void onTouchBtn(Btn btn) {
								String id = btn.getId();
								Mod_Common.setNowTableId(id);
								String[] sdata = Mod_Socket.GetSocketArr(Mod_Init.modeTmpStr);
								if (sdata != null) {
									Mod_Common.TicketID = "";
									Mod_Common.nowTicketID = "";
									for (int i = 2; i < sdata.length; i++) {
										String[] str = sdata[i].split(",");
										if (str.length >= 3 && str[0].equals(id)) {
											Mod_Common.TicketID = str[2];
											Mod_Common.nowTicketID = str[2];
											break;
										}
									}
								}
								Xml_Local.WriteLocalXml("nowTable", id);
								if (Mod_Init.iFixLayout == 0) {
									continueGameIfNotOver();
								}
								clearViewStack();
								Mod_Common.TicketID = "";
								if (Mod_Common.nowTicketID.equals("")) {
									showGuestNumDialog("Enter people number", 3);
								} else {
									SimpleOpenTable();
								}
							}
						};
					}
				}
			});
		}
	}

	/**
	 * Does nothing when no table is set. After net_40, a passing chk_40 opens the menu: an
	 * activity for layouts above 0, XML for layout 0. A failing check still loads the menu XML in
	 * watami mode and otherwise leaves the screen unchanged.
	 */
	private void SimpleOpenTable() {
		if (!Mod_Common.nowTable.equals("")) {
			Mod_Socket.net_40(this, new Mod_Interface.OnSocketRetListener() {
				@Override
				public void onSocketRet(String data) {
					if (Mod_Socket.chk_40(data)) {
						if (Mod_Init.iFixLayout > 0) {
							Intent intent = new Intent();
							if (Mod_Init.iFixLayout == 5) {
								intent.setClass(Mod_Init.g_FormMain, FormTextSearch_TableActivity.class);
							} else {
								intent.setClass(Mod_Init.g_FormMain, FormMenu.class);
							}
							startActivity(intent);
						} else {
							if (Mod_Init.bItemSearch) {
								LayoutMain.NextXmlFile = Mod_Xml.xml_ItemSearch;
							} else {
								LayoutMain.NextXmlFile = Mod_Xml.xml_menuStart;
							}
							sendMsg(MSG_NEXT_LOAD_XML);
							SetBtnEnabled("account", true);
						}
					} else if (Xml_Ini.watami_flg) {
						if (Mod_Init.bItemSearch) {
							LayoutMain.NextXmlFile = Mod_Xml.xml_ItemSearch;
						} else {
							LayoutMain.NextXmlFile = Mod_Xml.xml_menuStart;
						}
						sendMsg(MSG_NEXT_LOAD_XML);
					}
				}
			});
		}
	}

	/**
	 * Item-search screen. Keypad buttons (btntype "ime") edit either the four-character item code
	 * or the two-digit quantity, and each code change looks the dish up in the master data. Dialog
	 * callbacks tagged search, add, sub, cancel or order act on the current entry.
	 */
	private void funcBtn_ItemSearch(Btn tcbtn) {
		String name = tcbtn.getName();
		String type = tcbtn.getType();
		String btntype = tcbtn.getBtnType();
		String tag = tcbtn.getTag();
		if (btntype.equals("ime")) {
			// Quantity mode: "c" deletes the last digit, and deleting the only digit restores "1"
			// and returns to code entry. Other keys append while the field has fewer than two
			// digits: "1" then "5" gives "15", and a third digit is ignored.
			if (bItemSearchNumberMode) {
				String tmpStr = btn_ItemNum.getText();
				if (name.equals("c")) {
					if (tmpStr.length() > 1) {
						tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
					} else {
						tmpStr = "1";
						bItemSearchNumberMode = false;
						btn_NumerSwitch.setChecked(bItemSearchNumberMode);
					}
				} else if (tmpStr.length() < 2) {
					tmpStr += name;
				}
				btn_ItemNum.setText(tmpStr);
			} else {
				// Code mode: "c" deletes one character, and an empty code hides the error and
				// clears everything. Other keys append up to four characters, so typing 1, 2, 3,
				// 4, 5 gives "1234".
				if (name.equals("c")) {
					if (ItemSearchCode.length() > 1) {
						ItemSearchCode = ItemSearchCode.substring(0, ItemSearchCode.length() - 1);
					} else {
						ItemSearchCode = "";
					}
					if (ItemSearchCode.length() == 0) {
						// 清空
						btn_Search_err.setVisible(false);
						clearItemSearchInfo(true);
					}
				} else if (ItemSearchCode.length() < 4) {
					ItemSearchCode += name;
				}

				if (btn_ItemCode != null) {
					btn_ItemCode.setText(ItemSearchCode);
				}

				if (!ItemSearchCode.equals("")) {
					t_dish td = Mod_Master.getDish(ItemSearchCode);
					if (td != null) {
						btn_ItemName.setText(td.getL1());
						btn_ItemPrice.setText(Mod_Common.ToPrice(td.getPrice()));
						btn_ItemNum.setText("1");

						// A stock entry with quantity from -3 to 0 inclusive marks the dish as off
						// the menu: -2 or 0 shows offMenuerr, while -4 or 1 does not. The order
						// branch below refuses the same range.
						Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, ItemSearchCode);
						if (ustock != null && ustock.quantity >= -3 && ustock.quantity <= 0) {
							btn_Search_err.setText(Mod_Common.NLSTR("FormMain/offMenuerr"));
							btn_Search_err.setVisible(true);
						} else {
							btn_Search_err.setVisible(false);
						}

					} else {
						// Unknown code: the error text is shown and the other fields are blanked,
						// while the typed code stays for further editing.
						btn_Search_err.setText(Mod_Common.NLSTR("FormMain/searcherr"));
						btn_Search_err.setVisible(true);
						clearItemSearchInfo(false);
						MyInvalidate();
					}
				}
			}
		} else if (name.equals("dialog.callback")) {
			if (tag.equals("search")) {
				t_dish td = Mod_Master.getDish(ItemSearchCode);
				if (td != null) {
					btn_ItemName.setText(td.getL1());
					btn_ItemPrice.setText(Mod_Common.ToPrice(td.getPrice()));
					btn_ItemNum.setText("1");
					btn_Search_err.setVisible(false);
				} else {
					btn_Search_err.setVisible(true);
					clearItemSearchInfo(false);
					MyInvalidate();
				}
			} else if (tag.equals("add")) {
				// add has no upper bound; sub stops at 0, and an order with quantity 0 is ignored.
				int num = Mod_Common.ToInt(btn_ItemNum.getText());
				num++;
				btn_ItemNum.setText(Mod_Common.ToString(num));
			} else if (tag.equals("sub")) {
				int num = Mod_Common.ToInt(btn_ItemNum.getText());
				if (--num < 0) {
					num = 0;
				}
				btn_ItemNum.setText(Mod_Common.ToString(num));
			}   else if (tag.equals("cancel")) {
				Mod_CommonSpe.MessageBox2Show("FormOrder/cancelConfirmTitle", "FormOrder/cancelConfirm", new Mod_Interface.OnClickOkCancelListener() {
					@Override
					public void onClickOk() {
						Order.clear();
						clearItemSearchInfo(true);
					}
					@Override
					public void onClickCancel() {
					}
				});
			} else if (tag.equals("order")) {
				// Needs a code and a resolved name. A dish with a subgroup goes to FormSubGroup;
				// one with a memogroup goes to the attach dialog (dingshi8 or iniSetImgFlg) or to
				// FormMemoGroup; a plain dish is added directly. The quantity is set on the master
				// dish object, which is handed over through t_dish_ActivityGroup.
				if (!ItemSearchCode.equals("") && btn_ItemName.getText().toString().length() > 0) {
					int num = Mod_Common.ToInt(btn_ItemNum.getText());
					if (num > 0) {
						t_dish dish = Mod_Master.getDish(ItemSearchCode);
						if (dish != null) {
							Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, ItemSearchCode);
							if (ustock == null || ustock.quantity < -3 || ustock.quantity > 0) {
								String subgroup = dish.getSubgroup();
								String memogroup =  dish.getMemogroup();
								dish.setQuantity(num);
								if (!subgroup.equals("")) {
									// FormSubGroup
									Mod_Init.t_dish_ActivityGroup = dish;
									Intent intent = new Intent();
									intent.setClass(this, FormSubGroup.class);
									startActivity(intent);
									Mod_Interface.FormGroupListener = new Mod_Interface.OnClickOkListener() {
										public void onClickOk() {
											clearItemSearchInfo(true);
										}
									};
								} else if (!memogroup.equals("")) {
									// FormMemoGroup
									Mod_Init.t_dish_ActivityGroup = dish;
									if (Xml_Ini.dingshi8_flg || Xml_Ini.iniSetImgFlg) {
										showAttachAndSelect(this, Mod_Init.t_dish_ActivityGroup);

									}else {
										Intent intent = new Intent();
										intent.setClass(this, FormMemoGroup.class);
										startActivity(intent);
										Mod_Interface.FormGroupListener = new Mod_Interface.OnClickOkListener() {
											public void onClickOk() {
												clearItemSearchInfo(true);
											}
										};
									}

								} else {
									Order.Add(dish, num);
									clearItemSearchInfo(true);
								}
							}
						} else {
							clearItemSearchInfo(false);
						}
					}
				}
			}
		} else if (name.equals("number_switch")) {
			// Toggling clears the quantity field, so the first digit typed replaces it.
			btn_ItemNum.setText("");
			bItemSearchNumberMode = !bItemSearchNumberMode;
			btn_NumerSwitch.setChecked(bItemSearchNumberMode);
		} else if (btntype.equals("i")) {
			// Same start-ordering (13) and table-change (179) behaviour as in funcBtn_Selected,
			// except that 13 skips the WIFI check and a table change always returns to the
			// table-wait screen.
			switch (Mod_Common.ToInt(type)) {
			case 13:
				if (Mod_Init.bSingleMode) {
					if (Mod_Init.bItemSearch) {
						LoadView(Mod_Xml.xml_ItemSearch, null, 0);
						if (btn_NumberTotal != null) {
							btn_NumberTotal.setText(Mod_Common.ToQuantity(Order.getTotalNum()));
						}
					} else {
						LoadView(Mod_Xml.xml_menuStart, null, 0);
					}
				} else {
					if (Xml_Ini.iniSushi == 1 && (Mod_Common.opMode == 2 || Mod_Common.opMode == 3)) {
						SimpleOpenTableEx();
					}else{
						Mod_Socket.net_BC(FormMain.this, new Mod_Interface.OnSocketRetListener() {
							@Override
							public void onSocketRet(String data) {
								String[] ret = Mod_Socket.get_BC(data);							
								if (ret.length > 0) {
									if(Xml_Ini.iniSushi == 1) {
										Mod_Common.TicketID = ret[0].split(",")[0];
									} else {
										Mod_Common.TicketID = ret[0].split(",")[0];
									}
									Mod_Common.nowTicketID = Mod_Common.TicketID;
									Order.OrderList.clear();
									SetBtnEnabled("account", (Xml_Ini.iniSushi == 1) || (Mod_Common.iniAccount == 1 && Mod_Common.TicketID != ""  && !Mod_Common.TicketID.startsWith("T")));
									if ((Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) || Xml_Ini.hotpot_flg == 3) {
										String[] retTmpArr = ret[0].split(",");
										if (retTmpArr.length > 2) {
											Xml_Ini.g_iDrinkRestMinute = Mod_Common.ToInt(retTmpArr[2]);
											if (Xml_Ini.g_iDrinkRestMinute == 0) {
												Xml_Ini.g_strDrinkTime = "";
											} else {
												Xml_Ini.g_strDrinkTime = Mod_Common.getCurTime();
											}
										}
									}
									if (Mod_Init.iFixLayout > 0) {
										Intent intent = new Intent();
										if (Mod_Init.iFixLayout == 5) {
											intent.setClass(Mod_Init.g_FormMain, FormTextSearch_TableActivity.class);
										} else {
											intent.setClass(Mod_Init.g_FormMain, FormMenu.class);
										}
										startActivity(intent);
									} else {
										if (Mod_Init.bItemSearch) {
											LayoutMain.NextXmlFile = Mod_Xml.xml_ItemSearch;
										} else {
										LayoutMain.NextXmlFile = Mod_Xml.xml_menuStart;
										}
										sendMsg(MSG_NEXT_LOAD_XML);
										if (Xml_Ini.iniSushi == 1 && (Mod_Common.opMode == 2 || Mod_Common.opMode == 3)) {
											SetBtnEnabled("account", true);
										}
									}
								}
							}
						});
					}
				}
				break;
			case 179:
				Mod_Socket.net_BE(this, new Mod_Interface.OnSocketRetListener() {
					@Override
					public void onSocketRet(String str) {
						if (Mod_Init.bSingleMode || str != null) {
							Intent intent = new Intent();
							intent.putExtra("ret", str);
							Mod_Init.modeTmpStr = str;
							intent.putExtra("type", "A");
							intent.setClass(Mod_Init.g_FormMain, FormTableSelect.class);
							startActivity(intent);
							Mod_Interface.FormTableSelectConfirmListener = new Mod_Interface.OnTouchBtnListener() {
								@Override
								public void onTouchBtn(Btn btn) {
									String id = btn.getId();
									if (!Mod_Common.getNowTable().equals(id)) {
										Mod_Common.setNowTableId(id);
										// 重新获取堂食状态的流水单号
										String[] sdata = Mod_Socket.GetSocketArr(Mod_Init.modeTmpStr);
										if (sdata != null) {
											Mod_Common.TicketID = "";
											Mod_Common.nowTicketID = "";
											for (int i = 2; i < sdata.length; i++) {
												String[] str = sdata[i].split(",");
												if (str.length >= 3 && str[0].equals(id)) {
													Mod_Common.TicketID = str[2];
													Mod_Common.nowTicketID = str[2];
													break;
												}
											}
										}
										Xml_Local.WriteLocalXml("nowTable", id);
									}
									if (Mod_Init.iFixLayout == 0) {
										continueGameIfNotOver();
									}
									Mod_Common.TicketID = "";
									clearViewStack();
									LoadView("");
								}
							};
						}
					}
				});
				break;
			default:
				break;
			}
		} else if (name.equals("order")) {
			Mod_Common.nowXmlName = null;
			if (Mod_Common.opMode != 6 && Xml_Ini.inialcoholNotice == 1 && Order.getAlcohol() == 1) { // 酒
				Intent intent = new Intent();
				intent.setClass(this, FormAlcoholType.class);
				startActivity(intent);
				Mod_Interface.FormAlcoholTypeListener = new Mod_Interface.OnClickOkListener() {
					@Override
					public void onClickOk() {
						fvAlcoholType();
					}
				};
			} else {
				fvAlcoholType();
			}
		} else if (name.equals("staffCall")) {
			if (Xml_Ini.iniSushiCheck == 1) {
				funcSimpleOrder_staff();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, FormStaffCall.class);
				startActivity(intent);
			}
		} else if (name.equals("history")) {
			// History on this screen asks for type "0".
			Mod_Socket.net_E7(FormMain.this, Mod_Common.TicketID, "0", new Mod_Interface.OnSocketRetListener() {
				@Override
				public void onSocketRet(String str) {
					if (Mod_Init.bSingleMode || Mod_Socket.chkSocketData(str)) {
						Intent intent = new Intent();
						intent.putExtra("ret", str);
						intent.setClass(FormMain.this, FormAccount.class);
						startActivity(intent);
						Mod_Interface.FormDishAddoListener = new Mod_Interface.OnClickOkListener() {
							@Override
							public void onClickOk() {
								Mod_Init.g_FormMenuMain.LoadData();
							}
						};
					}
				}
			});
		} else if (name.equals("sys_func") || type.equals("222")) {  // 系统设置按钮  打开设置界面(密码)
			sys_func_count++;
			if (sys_func_count == 5) {
				sys_func_count = 0;
				Intent intent = new Intent();
				intent.setClass(this, FormManagerLogin.class);
				startActivity(intent);
				Mod_Interface.FormLoginListener = new Mod_Interface.OnClickOkListener() {
					@Override
					public void onClickOk() {
						pushViewStack();
						LoadView("viewSetGamen.xml");
					}
				};
			}
		}
	}

	/**
	 * Acts only with tw_game_flg and a known nowTicketID. net_E7 type "0" returns the ticket; when
	 * its second row has more than five fields, the sixth is the remaining game count. A count of
	 * 2 sets g_GameTimes to 2 and sends MSG_CONTINUE_GAME, which launches the game and subtracts
	 * one per launch.
	 */
	private void continueGameIfNotOver() {
		if (Xml_Ini.tw_game_flg) {
			if(Mod_Common.nowTicketID.isEmpty() || Mod_Common.nowTicketID.isEmpty()) {
				return ;
			}
			//判断，桌子是否有对应的TicketID,没有直接return
			//有的话，如果是未结束情况，弹出转盘
			Mod_Socket.net_E7(FormMain.this, Mod_Common.nowTicketID, "0", new Mod_Interface.OnSocketRetListener() {
				@Override
				public void onSocketRet(String data) {
					if (Mod_Init.bSingleMode || Mod_Socket.chkSocketData(data)) {
						String[] r = Mod_Socket.GetSocketArr(data);
						if (r.length >= 2) {
							String[] subArray = r[1].split(",");
							if(subArray.length > 5) {
								//有五项的说明，这个流水单开启过一次转盘，并且流水单没有完结
								Mod_Common.g_GameTimes = Mod_Common.ToInt(subArray[5]);
								Mod_Common.g_GameResultStr = "1:1";
								Log.e("FormMain","转盘游戏没有结束，继续开始游戏.继续开始游戏的次数："+subArray[5]);
								if (Mod_Common.g_GameTimes > 0) {
									sendMsg(MSG_CONTINUE_GAME);
								}
							}
						}
					}
				}
			});
		}
	}


	/**
	 * In networked aiseki mode, asks for unbound cards with "0" and, when a second reply line
	 * exists, opens VerifyCardActivity once, guarded by the static bVerifyCardOpen. Handler code
	 * 12 calls it.
	 */
	public void getUnbindCard() {
		if (!Mod_Init.bSingleMode) {
			if (Mod_Init.bAiseki && !bVerifyCardOpen) {
				Mod_Socket.net_26(FormMain.this, "0", new Mod_Interface.OnSocketRetListener() {
					@Override
					public void onSocketRet(String str) {
						if (Mod_Init.bSingleMode || str != null) {
							String[] retArr = str.split("\r\n");
							String[] firstLineArr = retArr[0].split(",");
							if (firstLineArr.length >= 3) {
								if (Mod_Common.ToInt(firstLineArr[1]) == 0 && retArr.length > 1) {
									Intent intent = new Intent();
									intent.putExtra("cardlist", retArr[1]);
									if (str.length() > 1) {
										intent.setClass(Mod_Init.g_FormMain, VerifyCardActivity.class);
										startActivity(intent);
										bVerifyCardOpen = true;
									}
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Clears the bitmap and XML caches and reloads the INI. It then reads semoor.xml for the
	 * per-language font, network interval, sound and tick settings, and low-battery rules, before
	 * loading master.xml and language.xml. The orderWait and orderSuccess sounds are passed to
	 * Mod_SoundPool.play with false as soon as they are read.
	 */
	public void ReLoadAll() {
		Mod_Bitmap.RecycleAll();
		Mod_Xml.RecycleAll();
		if (Mod_Bitmap.imageLoader != null) {
			Mod_Bitmap.imageLoader.clearMemoryCache();
		}
		Xml_Ini.LoadIni();

		Document document = Mod_Xml.parse("semoor.xml");
		if (document != null) {
			Element root = document.getRootElement(); // 指向根节点
			if (root.getName().equals("semoor")) {
				for (Iterator i = root.elementIterator(); i.hasNext();) {
					Element element = (Element) i.next();
					String name = element.getName();
					// Only the child named like Mod_Init.Language sets the font, and the first
					// match wins.
					if (name.equals("language")) {
						for (Iterator j = element.elementIterator(); j.hasNext();) {
							Element elementj = (Element) j.next();
							if (elementj.getName().equals(Mod_Init.Language)) {
								String fontname = elementj.attributeValue("fontName");
								Mod_Typeface.setFontName(fontname);
								break;
							}
						}
					} else if (name.equals("network")) {
						// An interval that parses to 0 falls back to 30 * 1000 = 30000.
						Mod_Init.maxsec = Mod_Common.ToInt(element.attributeValue("netInterval"));
						if (Mod_Init.maxsec == 0) {
							Mod_Init.maxsec = 30 * 1000;
						}
					} else if (name.equals("orderWait")) {
						iniOrderWaitTick = Mod_Common.ToInt(element.attributeValue("tick"));
						iniOrderWaitSound = element.attributeValue("sound");
						Mod_SoundPool.play(iniOrderWaitSound, false);
					} else if (name.equals("orderSuccess")) {
						iniOrderSuccessTick = Mod_Common.ToInt(element.attributeValue("tick"));
						iniOrderSuccessSound = element.attributeValue("sound");
						Mod_SoundPool.play(iniOrderSuccessSound, false);
						if (Mod_Init.bAiseki) {
							iniOrderSuccessSoundFemale = "sound/female_arigato.wav";
							Mod_SoundPool.play(iniOrderSuccessSoundFemale, false);
						}
					} else if (name.equals("screenSaver")) {
						iniScreenSaverTick = Mod_Common.ToInt(element.attributeValue("tick"));
						// Debug mode forces a period of 10000 whatever the file says.
						if (Mod_Init.debug) {
							iniScreenSaverTick = 10000;
						}
					} else if (name.equals("powerAcWait")) {
						iniPowerAcWaitTick = Mod_Common.ToInt(element.attributeValue("tick"));
						iniPowerAcWaitSound = element.attributeValue("sound");
					} else if (name.equals("powerDcLow")) {
						// The rules are rebuilt from scratch on each reload and kept in file
						// order. That order matters because Message1000 plays only the first
						// matching rule.
						PowerDcLow.clear();
						for (Iterator j = element.elementIterator(); j.hasNext();) {
							Element elementj = (Element) j.next();
							if (elementj.getName().equals("i")) {
								POWER_DC_LOW pdl = new POWER_DC_LOW();
								pdl.Life = Mod_Common.ToInt(elementj.attributeValue("life"));
								pdl.Wait = Mod_Common.ToInt(elementj.attributeValue("wait"));
								pdl.Sound = elementj.attributeValue("sound");
								PowerDcLow.add(pdl);
							}
						}
					} else if (name.equals("commonTopMsg")) {
						inicommonTopMsg = element.attributeValue("text");
					} else if (name.equals("commonTopMsg2")) {
						inicommonTopMsg2 = element.attributeValue("text");
					} else if (name.equals("commonTopMsg3")) {
						inicommonTopMsg3 = element.attributeValue("text");
					}
				}
			}
		}

		Mod_Xml.LoadMASTER("master.xml");

		Mod_Xml.LoadNLS(Mod_Init.SDCardRoot + "language.xml");
		// Called after LoadNLS, so the price unit and the cancel label below are read from the
		// newly loaded language data.
		Mod_Init.PriceUnit = Mod_Common.NLSTR("formNumInput/money");

		Mod_File.WriteLog("重新加载master完成");
		String cancelStr = Mod_Common.NLSTR("common/cancel");
		String sushicheckImage = Mod_Init.SDCardRoot + "/theme1/understock.bmp";
		// When the cancel label is 取消, the understock image is replaced by the understock_cn.png
		// asset.
		if (cancelStr.equals("取消")) {
			Mod_Common.copyAssetFile(this, "understock_cn.png", sushicheckImage);
		}

		Mod_SoundPool.play("ORDER.WAV");
		if (Mod_Init.iFixLayout == 3) {
			Mod_SoundPool.play("Touchaku.mp3", false);
		}
	}

	/**
	 * Creates the socket client once. Outside single mode, net_4B fills the client id (field 2),
	 * meal (field 3) and last server operator (field 5), and net_A0 runs afterwards even when that
	 * reply failed. In single mode, only layouts 2 and 4 fetch stock.
	 */
	public void getInitialInfoFromServer() {
		if (Mod_Init.socketclient == null) {
			Mod_File.WriteLog("创建socket对象");
			Mod_Init.socketclient = new SocketClient(Mod_Init.getServerIp());
			Mod_Init.socketreceive.start();
		}
		if (!Mod_Init.bSingleMode) {
			Mod_Socket.net_4B(this, new Mod_Interface.OnSocketRetListener() {
				@Override
				public void onSocketRet(String str) {
					if (Mod_Socket.chkSocketData(str)) {
						String[] ret = Mod_Socket.GetSocketArr(str);
						Mod_Init.setClientID(ret[2]);
						Mod_Common.setIniMeal(ret[3]);
						Mod_Init.sLastServerOprator = ret[5];
					}

					Mod_Socket.net_A0(null, new Mod_Interface.OnSocketRetListener() {
						@Override
						public void onSocketRet(String str) {
							if (Mod_Socket.chkSocketData(str) == false) {
								return;
							}

							String[] ret = Mod_Socket.GetSocketArr(str);
							// The stock list is replaced, not merged. Rows from index 1 with
							// exactly three fields shop,dish,quantity become entries: "1,0123,-2"
							// puts dish 0123 in the off-menu range checked by item search. Other
							// rows are skipped.
							Mod_Init.understock.clear();

							for(int i=1; i<ret.length; ++i){
								String[] sData = ret[i].split(",");
								if (sData.length == 3) {
									int quantity = Mod_Common.ToInt(sData[2]);

									Mod_Struct.UNDERSTOCK ustock = new Mod_Struct.UNDERSTOCK();
									ustock.shopID = sData[0];
									ustock.id = sData[1];
									ustock.quantity = quantity;
									Mod_Init.understock.add(ustock);
								}
							}
						}
					});
				}
			});
		} else {
			if (Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) {
				Mod_Socket.net_A0(null, new Mod_Interface.OnSocketRetListener() {
					@Override
					public void onSocketRet(String str) {
						if (Mod_Socket.chkSocketData(str) == false) {
							return;
						}

						String[] ret = Mod_Socket.GetSocketArr(str);
						Mod_Init.understock.clear();

						for(int i=1; i<ret.length; ++i){
							String[] sData = ret[i].split(",");
							if (sData.length == 3) {
								int quantity = Mod_Common.ToInt(sData[2]);

								Mod_Struct.UNDERSTOCK ustock = new Mod_Struct.UNDERSTOCK();
								ustock.shopID = sData[0];
								ustock.id = sData[1];
								ustock.quantity = quantity;
								Mod_Init.understock.add(ustock);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Passes the common UI sounds to Mod_SoundPool.play with false, and creates the socket client
	 * if none exists; onCreate calls it while Mod_Init.bolLoadData is null.
	 */
	private void LoadData() {
		// 加载数据
		Mod_SoundPool.play("click.wav", false);
		Mod_SoundPool.play("staffcall.wav", false);
		Mod_SoundPool.play("ORDER.WAV", false);
		Mod_SoundPool.play("slide.wav", false);
		Mod_SoundPool.play("arrive.wav", false);

		if (Mod_Init.socketclient == null) {
			Mod_File.WriteLog("创建socket对象");
			Mod_Init.socketclient = new SocketClient(Mod_Init.getServerIp());
			Mod_Init.socketreceive.start();
		}
	}

	/**
	 * Pushes two entries, the file name then the page number, which dialog_back and sysTableSelect
	 * pop in reverse. The menu file for the current meal, such as "menuMain2.xml" when getIniMeal
	 * returns "2", is stored as xml_menuStart, so going back rebuilds it through FormMenuMain.
	 */
	public void pushViewStack() {
		String filename = LayoutMain.getNowXmlFile();
		if (filename.equals("menuMain" + Mod_Common.getIniMeal() + ".xml")) {
			filename = Mod_Xml.xml_menuStart;
		}
		ViewStack.push(filename);
		ViewStack.push(LayoutMain.PageNow);
	}

	public void dialog_back() {
		dialog_back(true);
	}

	/**
	 * Pops the page, then the file. Double-table mode returning to table wait or settings, and
	 * layout 5 in every case, finish the menu activities and show the dedicated wait activity.
	 * Otherwise the file reloads at the saved page when bolLoadViewXml is true. With an empty
	 * stack, only those two modes do anything.
	 */
	public void dialog_back(Boolean bolLoadViewXml) {

		if (ViewStack.size() > 0) {
			Integer pagenow = (Integer) ViewStack.pop();
			String filename = (String) ViewStack.pop();
			if (((filename.equals(Mod_Xml.xml_viewCustomerModeTableWait) || filename.equals("viewSetGamen.xml")) && Mod_Init.bDoubleTable) || Mod_Init.iFixLayout == 5) {
				Mod_Common.finish(Mod_Init.g_FormMenu);
				Mod_Common.finish(Mod_Init.g_FormDishSelect);
				Mod_Common.finish(Mod_Init.g_FormAdvertise);
				Intent intent = new Intent();
				if (Mod_Init.bDoubleTable) {
					intent.setClass(Mod_Init.g_FormMain, FormDoubleTableWaitActivity.class);
				} else if (Mod_Init.iFixLayout == 5) {
					intent.setClass(Mod_Init.g_FormMain, FormTextSearch_TableActivity.class);
				}
				startActivity(intent);
			}else {
				if (bolLoadViewXml) {
					LoadView(filename, "", pagenow);
				}
			}
		} else {
			if (Mod_Init.bDoubleTable) {
				Mod_Common.finish(Mod_Init.g_FormMenu);
				Mod_Common.finish(Mod_Init.g_FormDishSelect);
				Mod_Common.finish(Mod_Init.g_FormAdvertise);
				Intent intent = new Intent();
				intent.setClass(Mod_Init.g_FormMain, FormDoubleTableWaitActivity.class);
				startActivity(intent);
			} else if (Mod_Init.iFixLayout == 5) {
				Intent intent = new Intent();
				intent.setClass(Mod_Init.g_FormManagerLogin, FormTextSearch_TableActivity.class);
				Mod_Init.g_FormManagerLogin.startActivity(intent);
			}
		}
	}

	public void LoadView(String filename) {
		LoadView(filename, "", 1);
	}

	public void LoadView(String filename, String bookmark) {
		LoadView(filename, bookmark, 1);
	}

	/**
	 * An empty name stands for the customer table-wait XML; the shorter overloads pass page 1 and
	 * an empty bookmark.
	 */
	public void LoadView(String filename, String bookmark, Integer page) {
		if (filename.equals(""))
			filename = Mod_Xml.xml_viewCustomerModeTableWait;
		
		LoadViewXml(filename, bookmark, page);
	}

	public void LoadViewXml(String filename, String bookmark, Integer pagenow) {
		 LoadViewXml(filename, bookmark, pagenow, null);
	}

	/**
	 * Clears the top text. The menu start is shown as a FormMenuMain view built on the current
	 * meal's menuMain file; any other file goes through LayoutMain.LoadXml.
	 */
	public void LoadViewXml(String filename, String bookmark, Integer pagenow, Object obj) {
		if (Mod_Init.btnTop != null) {
			Mod_Init.btnTop.setText("");
		}
		if (filename.equals(Mod_Xml.xml_menuStart)) {
			String s = "menuMain" + Mod_Common.getIniMeal() + ".xml";
			LayoutMain.setView(new FormMenuMain(Mod_Init.g_FormMain, s));
		} else {
			LayoutMain.LoadXml(filename);
		}
	}

	public void clearViewStack() {
		ViewStack.clear();
	}

	/**
	 * Only one FormOrder at a time. Its cancel clears the order and its back removes zero-quantity
	 * lines; both then return to the menu activity, or to the item-search or menu view, depending
	 * on the layout.
	 */
	public void fvAlcoholType() {
		if (Mod_Init.g_FormOrder != null) {
			Mod_File.WriteLog("Mod_Init.g_FormOrder 已打开，不再开启。");
		} else {
			Intent intent = new Intent();
			intent.setClass(Mod_Init.g_FormMain, FormOrder.class);
			startActivity(intent);
			Mod_Interface.FormOrderListener = new Mod_Interface.OnFormOrderListener() {
				@Override
				public void onClickOk() {
				}

				@Override
				public void onClickCancel() {
					Order.clear();
					if (Mod_Init.iFixLayout > 0) {
						Intent intent = new Intent();
						if (Mod_Init.iFixLayout == 5) {
							intent.setClass(Mod_Init.g_FormMain, FormTextSearch_TableActivity.class);
						} else {
							intent.setClass(Mod_Init.g_FormMain, FormMenu.class);
						}
						startActivity(intent);
					} else {
						if (Mod_Init.bItemSearch) {
							LoadView(Mod_Xml.xml_ItemSearch, null, 0);
							if (btn_NumberTotal != null) {
								btn_NumberTotal.setText(Mod_Common.ToQuantity(Order.getTotalNum()));
							}
						} else {
							Mod_Init.g_FormMenuMain.LoadData();
						}
					}
				}

				@Override
				public void onClickBack() {
					Order.setOrderListZeroClear();
					if (Mod_Init.iFixLayout > 0) {
						Intent intent = new Intent();
						if (Mod_Init.iFixLayout == 5) {
							intent.setClass(Mod_Init.g_FormMain, FormTextSearch_TableActivity.class);
						} else {
							intent.setClass(Mod_Init.g_FormMain, FormMenu.class);
						}
						startActivity(intent);
					} else {
						if (Mod_Init.bItemSearch) {
							LoadView(Mod_Xml.xml_ItemSearch, null, 0);
							if (btn_NumberTotal != null) {
								btn_NumberTotal.setText(Mod_Common.ToQuantity(Order.getTotalNum()));
							}
						} else {
							Mod_Init.g_FormMenuMain.LoadData();
						}
					}
				}
			};
		}
	}

	

	/**
	 * True only when the file resolves, parses, the menu main frame is not showing a file starting
	 * with "fast", and the root "view" element's first "page" has an image1 file that exists.
	 * Message1000 uses it to decide whether the screen-saver XML can replace the menu frame.
	 */
	private Boolean chkViewXml(String filename) {
		Boolean b;
		filename = Mod_Common.getFileName(filename);
		if (filename == null) {
			b = false;
		} else {
			Document document = Mod_Xml.parse(filename);
			if (document == null)
				b = false;
			else {
				if (Mod_Init.g_FormMenuMain.m_Frames.main.NowXmlFile.startsWith("fast"))
					b = false;
				else {
					Element root = document.getRootElement(); // 指向根节点
					if (root.getName().equals("view")) {
						for (Iterator i = root.elementIterator(); i.hasNext();) {
							Element element = (Element) i.next();
							String name = element.getName();
							if (name.equals("page")) {
								String image1 = element.attributeValue("image1");
								image1 = Mod_Common.getFileName(image1);
								if (image1 == null) {
									b = false;
								} else {
									b = Mod_File.isFileExist(image1);
								}
								return b;
							}
						}
					}
					b = false;
				}
			}
		}
		return b;
	}

	/**
	 * After confirmation, a regular ticket goes through net_E6 and a ticket starting with "T"
	 * through net_EB. A failed EB reply, or no ticket at all, returns to the table-wait screen. In
	 * single mode the success step is never reached.
	 */
	private void funcSimpleOrder_order(Btn btn) {
		Mod_CommonSpe.MessageBox2Show(null, "viewsimpleOrder/orderConfirm", new Mod_Interface.OnClickOkCancelListener() {
			@Override
			public void onClickOk() {
				if (!Mod_Common.TicketID.equals("") && !Mod_Common.TicketID.startsWith("T")) {
					Mod_Socket.net_E6(Mod_Init.g_FormMain, new Mod_Interface.OnSocketRetListener() {
						@Override
						public void onSocketRet(String str) {
							if (!Mod_Init.bSingleMode && Mod_Socket.chkSocketData(str)) {
								funcSimpleOrder_order_ok();
							}
						}
					});
				} else if (!Mod_Common.TicketID.equals("") && Mod_Common.TicketID.startsWith("T")) {
					Mod_Socket.net_EB(Mod_Common.TicketID, Mod_Init.g_FormMain, new Mod_Interface.OnSocketRetListener() {
						@Override
						public void onSocketRet(String str) {
							if (!Mod_Init.bSingleMode) {
								if (Mod_Socket.chkSocketData(str)) {
									funcSimpleOrder_order_ok();
								} else {
									Mod_CommonSpe.LoadViewCustomerModeTableWait();
								}
							}
						}
					});
				} else {
					Mod_CommonSpe.LoadViewCustomerModeTableWait();
				}
			}

			@Override
			public void onClickCancel() {
			}
		});
	}

	/**
	 * Returns to table wait, sends ",90," through net_AA without a callback, and shows
	 * viewStaffCallMessage.xml in FormView2, with 10000 passed as the finishTimer extra; a touch
	 * there finishes FormView2.
	 */
	private void funcSimpleOrder_order_ok() {
		Mod_CommonSpe.LoadViewCustomerModeTableWait();
		Mod_Socket.net_AA(null, ",90,", null);
		Mod_Init.g_FormView2FileName = "viewStaffCallMessage.xml";
		Mod_Init.g_FormView2Listener = new Mod_Interface.OnLayoutListener() {
			@Override
			public void onTouchBtnUp(Btn btn) {
				Mod_Common.finish(Mod_Init.g_FormView2);
			}

			@Override
			public void onTouchBtnDown(Btn btn) {
			}

			@Override
			public void onScrollTo() {
			}

			@Override
			public void onParseXmlPage(String fileName, Element element, LinearLayout layout, int offsetX, int offsetY) {
			}

			@Override
			public void onAddBtn(Element element, Btn btn) {
			}
		};
		Intent intent = new Intent();
		intent.putExtra("finishTimer", 10000);
		Mod_CommonSpe.startActivity(FormView2.class, intent);
	}

	/**
	 * Confirm box for the staff call. Single mode shows the prompt without a request; otherwise
	 * ",1," is sent and the prompt appears only for a valid reply. The confirm box is closed on OK
	 * and on cancel.
	 */
	private void funcSimpleOrder_staff() {
		Mod_CommonSpe.MessageBox2Show(null, "viewsimpleOrder/staffConfirm", new Mod_Interface.OnClickOkCancelListener() {
			@Override
			public void onClickOk() {
				if (Mod_Init.bSingleMode) {
					Mod_CommonSpe.MessageBox1Show("common/messageBoxTitle", "viewStaffCall/prompt");
					Mod_CommonSpe.MessageBox2Close();
				} else {
					String StaffArr = ",1,";
					Mod_Socket.net_AA(Mod_Init.g_FormMain, StaffArr, new Mod_Interface.OnSocketRetListener() {
						@Override
						public void onSocketRet(String str) {
							Mod_CommonSpe.MessageBox2Close();
							Boolean bol = Mod_Socket.chkSocketData(str);
							if (bol) {
								Mod_CommonSpe.MessageBox1Show("common/messageBoxTitle", "viewStaffCall/prompt");
							}
						}
					});
				}
			}

			@Override
			public void onClickCancel() {
				Mod_CommonSpe.MessageBox2Close();
			}
		});
	}

	/**
	 * Choosing a different table saves it and pops the view stored by viewStaffModeSelect; coming
	 * from viewStaffManage.xml clears the stack and shows table wait instead. Choosing the current
	 * table, an empty id or "changemode" does nothing. Relies on the pair pushed before
	 * sysTableSelect.xml was loaded.
	 */
	private void sysTableSelect(Btn tcbtn) {
		String name = tcbtn.getName();
		if (name.equals("back")) {
			dialog_back();
		} else if (!name.equals("changemode")) {
			String id = tcbtn.getId();
			if (!id.equals("") && !Mod_Common.getNowTable().equals(id)) {
				Mod_Common.setNowTableId(id);
				Xml_Local.WriteLocalXml("nowTable", id);
				Integer pagenow = (Integer) ViewStack.pop();
				String filename = (String) ViewStack.pop();
				if (filename.equals("viewStaffManage.xml")) {
					clearViewStack();
					LoadView("");
				} else
					LoadViewXml(filename, "", pagenow);
			}
		}
	}

	/**
	 * "start" saves the current view before loading the table list, which supplies the pair that
	 * sysTableSelect pops.
	 */
	private void viewStaffModeSelect(Btn tcbtn) {
		String name = tcbtn.getName();
		if (name.equals("start")) {
			pushViewStack();
			LoadView("sysTableSelect.xml");
		}
	}

	/**
	 * Number of WIFI attempts that ended without a connection; a -1 message shows the confirm
	 * dialog only once this is above zero.
	 */
	private int checkwifiTimes = 0;
	/**
	 * Polls on a new thread because it sleeps: up to 10 checks one second apart, rescanning while
	 * disconnected and simply waiting while connecting. A connection closes the confirm dialog and
	 * sends 6 to start the download; running out of checks increments checkwifiTimes and sends -1.
	 */
	Runnable checkwifi = new Runnable() {
		@Override
		public void run() {
			// 启动子线程
			Thread thread = new Thread() {
				@Override
				public void run() {
					Log.e("", "openWifi");
					Mod_Common.openWifi(FormMain.this);
					int retryCount = 10;
					while (retryCount > 0) {
						try {
							int connectStatus = checkNetworkInfo();
							if (connectStatus == 2) {
								if (dmd != null && dmd.isShowing()) {
									dmd.dismiss();
								}
								break;
							} else if (connectStatus == 0) {
								Mod_Common.WifiScan(FormMain.this);
							}
							// 线程睡眠1秒
							Thread.sleep(1000);
							retryCount--;
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					if (retryCount <= 0) {
						checkwifiTimes++;
						handler.sendEmptyMessage(-1);
					}else {
						Mod_Init.bWIFIScanCanceled = false;
						handler.sendEmptyMessage(6);
					}
				}
			};
			thread.start();
		}
	};
	
	private void sendFidToServer() {
	}

	/**
	 * In game mode, every return from a started activity re-sends MSG_CONTINUE_GAME, so the game
	 * is relaunched until g_GameTimes reaches 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		Log.e("FormMain","测试是否有返回信息");
		if(Xml_Ini.tw_game_flg){
			sendMsg(MSG_CONTINUE_GAME,null);
		}
	}


	/**
	 * Ignored while the close form is active. The plug state is compared with the stored
	 * ACLineStatus: unplugging (1 to 0) starts the unplugged count at 0, and plugging in (0 to 1)
	 * stops it with -1. Level, scale and status are then stored, and ReInvalidateRssi forces the
	 * next signal check in Message1000 to redraw.
	 */
	private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!Mod_Common.chkActivity(Mod_Init.g_FormClose)) {
				String action = intent.getAction();
				if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
					int current = intent.getExtras().getInt("level");// 获得当前电量
					int total = intent.getExtras().getInt("scale");// 获得总电量
					int status = Mod_Common.getPlugged(intent);
					if (Mod_Power.ACLineStatus != status) {
						if (Mod_Power.ACLineStatus == 1 && status == 0) {
							iniPowerAcLastTick = 0;
						} else if (Mod_Power.ACLineStatus == 0 && status == 1) {
							iniPowerAcLastTick = -1;
						} else if (status == 1) {
							iniPowerAcLastTick = -1;
						} else if (status == 0 && iniPowerAcLastTick == -1) {
							iniPowerAcLastTick = 0;
						}
					}
					Mod_Power.setLevel(current);
					Mod_Power.setScale(total);
					if (Mod_Power.ACLineStatus != status) {
						Mod_File.WriteLog("电池充电状态:" + Mod_Power.ACLineStatus + "->" + status);
					}
					Mod_Power.ACLineStatus = status;
					ReInvalidateRssi = true;
				}
			}
		}
	};

	/**
	 * Set by the battery receiver; Message1000 redraws when it is true and then clears it.
	 */
	private Boolean ReInvalidateRssi;

	public void hideMsgDialog() {
		if (msg_dialog != null) {
			if (msg_dialog.isShowing()) {
				msg_dialog.dismiss();
			}
			msg_dialog = null;
		}
	}

	private void registerReceiver() {
		if (!bolRegisterReceiver) {
			bolRegisterReceiver = true;
			registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}

	private void unregisterReceiver() {
		if (bolRegisterReceiver) {
			bolRegisterReceiver = false;
			unregisterReceiver(batteryChangedReceiver);
		}
	}

	/**
	 * Only one attach dialog at a time. It is seeded with the dish id, price and quantity, shop
	 * "1" and type "M". On completion the selected rows, each memo,?,count, become the memo
	 * "id!count|id!count": "7,a,2" and "9,b,1" give "7!2|9!1". The dish is then added with the
	 * chosen quantity; an empty quantity counts as 1, and a zero quantity leaves the dialog open.
	 */
	private void showAttachAndSelect(Context con, t_dish mainMenu){
		if(m_AttachDialog == null || !m_AttachDialog.isShowing()){
			cls_attach_menu clsAttachMenu = new cls_attach_menu();
			clsAttachMenu.art_cd = mainMenu.getId();
			clsAttachMenu.attach_id = mainMenu.getId();
			clsAttachMenu.shop_id = "1";
			clsAttachMenu.type = "M";
			clsAttachMenu.art_sell_price = Mod_Common.ToString(mainMenu.getPrice());
			String[] m_dish_memogroups = Mod_Init.t_dish_ActivityGroup.getMemogroup().split("\\|");
			if (m_dish_memogroups.length == 0) {
				return;
			}
			m_AttachDialog = new AttachDialog(con);
			m_AttachDialog.resetData(clsAttachMenu, Mod_Common.ToString(mainMenu.getQuantity()));
			m_AttachDialog.setCallback(new AttachDialog.AttachDialogCallback() {
				@Override
				public void attachSelectFinished(cls_attach_menu menu, String num, List<String> data) {
					if(num == null || num.equals("")){
						num = "1";
					}
					int artNum = (int) Mod_Common.ToDouble(num);
					if(menu.art_cd != null && !menu.art_cd.equals("") && artNum != 0){
						String str = "", str2 = "";
						for(int i=0;i<data.size();i++){
							String[] szData = data.get(i).split(",");
							String memo_id = szData[0];
							int num2 = Mod_Common.ToInt(szData[2]);
							str += str2 + memo_id + "!" + Mod_Common.ToString(num2);
							str2 = "|";
						}
						t_dish m_dish = Mod_Init.t_dish_ActivityGroup;
						m_dish.setMemo(str);
						double Quantity = Mod_Common.ToDouble(num);
						Order.Add(m_dish, Quantity);

						m_AttachDialog.dismiss();
					}
				}
			});
			m_AttachDialog.show();
		}
	}

	private MsgDialog msg_dialog = null;

	/**
	 * Reuses one MsgDialog: if it is hidden it is shown with the text, otherwise only its text is
	 * replaced.
	 */
	private void showMsgDialog(String msg) {
		if (msg_dialog == null) {
			msg_dialog = new MsgDialog(this, R.style.MyDialog);
		}
		if (!msg_dialog.isShowing()) {// 如果没显示
			msg_dialog.showMsg(msg);
		}else {// 如果显示了
			msg_dialog.setMsg(msg);
		}
	}

	/**
	 * Named handler codes; other codes are passed to sendMsg and handled as literal numbers.
	 */
	private final static int MSG_CONTINUE_GAME = 34;
	private final static int MSG_START_GAME = 35;
	private final static int MSG_EXIT = 9;
	private final static int MSG_NEXT_LOAD_XML = 2;
	private final static int MSG_FUNC_POWER_OFF = 8;
	private final static int ERROR_MESSAGE = 11;
	private final static int MSG_HIDDEN_MSG_BOX = 73;

	/**
	 * Every code is logged first. Codes 6 and 66 return before super.handleMessage when the WIFI
	 * scan was canceled.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Mod_File.WriteLog("处理handleMessage->"+msg.what + "中");
			switch (msg.what) {
			// Sent by the WIFI progress Cancel button and by a failed checkwifi run.
			case -1:
				if (checkwifiTimes > 0 && Mod_Init.bCheckwifi) {
					showWIFIConfirm();
				}
				break;
			// Refreshes the menu form when it is open; otherwise loads NextXmlFile.
			case 1:
				if (Mod_Init.g_FormMenuMain != null) {
					Mod_Init.g_FormMenuMain.LoadData();
				} else {
					String filename = LayoutMain.NextXmlFile;
					LoadView(filename);
				}
				break;
			// Closes the credit dialog, finishes other forms and empties the bitmap caches before
			// loading NextXmlFile, so the new screen starts without stale forms or images.
			case MSG_NEXT_LOAD_XML: {
				if (FormMain.this.dialog != null && FormMain.this.dialog.isShowing()) {
					FormMain.this.dialog.dismiss();
				}
				Mod_CommonSpe.finishAll();
				Mod_Bitmap.removeAllImageFromBuffer();
				if (Mod_Bitmap.imageLoader != null) {
					Mod_Bitmap.imageLoader.clearMemoryCache();
				}
				String filename = LayoutMain.NextXmlFile;
				if (filename != null) {
					if (Xml_Ini.dingshi8_flg) {
						hideMsgDialog();
						bDingshi8ShowRecycleDisc = false;
						// The alert timer is armed only on entering viewClearTableWait.xml while
						// int_ClearTableWait is 0, and fires only if that value has become 1 when
						// dingshi8_alert_minute minutes have passed: 5 gives 5 * 60 * 1000 =
						// 300000 ms. {1} in the text becomes the minute count.
						if (Xml_Ini.dingshi8_alert_minute > 0 && Xml_Ini.dingshi8_self_show && filename.equals("viewClearTableWait.xml") && Mod_Init.int_ClearTableWait == 0) {
							CountDownTimer countDownTimer = new CountDownTimer(Xml_Ini.dingshi8_alert_minute * 60 * 1000, 1000) {
								@Override
								public void onTick(long l) {

								}

								@Override
								public void onFinish() {
									if (Mod_Init.int_ClearTableWait == 1) {
										String msg = getString(R.string.dingshi8_str_timer_over);
										msg = msg.replace("{1}", Mod_Common.ToString(Xml_Ini.dingshi8_alert_minute));
										sendMsg(500, msg);
									}
								}
							};
							countDownTimer.start();
						}
						// Entering table wait (empty name) with int_ClearTableWait 1 shows
						// FormAdvertise when group 999 has more than two links, then arms a
						// recycle message after dingshi8_dinner_minute minutes. A later
						// MSG_NEXT_LOAD_XML clears bDingshi8ShowRecycleDisc, so that message is
						// dropped.
						if (Xml_Ini.dingshi8_dinner_minute > 0) {
							if (filename.equals("") && Mod_Init.int_ClearTableWait == 1) {
								t_group tg = Mod_Master.getGroup("999");
								if (tg != null) {
									String[] groupLinkArr = tg.getLinksString(Mod_Init.Language).split(",");
									if (groupLinkArr != null && groupLinkArr.length > 2) {
										Intent intent = new Intent();
										intent.setClass(Mod_Init.g_FormMain, FormAdvertise.class);
										startActivity(intent);
									}
								}
								bDingshi8ShowRecycleDisc = true;
								CountDownTimer countDownTimer = new CountDownTimer(Xml_Ini.dingshi8_dinner_minute * 60 * 1000, 1000) {
									@Override
									public void onTick(long l) {

									}

									@Override
									public void onFinish() {
										if (bDingshi8ShowRecycleDisc) {
											String msg = getString(R.string.dingshi8_str_recycle);
											sendMsg(500, msg);
										}
									}
								};
								countDownTimer.start();
							}
						}
					}
					// On return to table wait, layouts 2 and 4 refresh the meal from net_C1: the
					// first field of the second line becomes the meal, and the dish-select form or
					// the menu form is told to reload. Replies with three lines or fewer are
					// ignored.
					if (Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) {
						if (filename.equals("") && Mod_Common.getIniMeal() != null) {
							Mod_Socket.net_C1(Mod_Init.g_FormManagePatternSetting , "0", new Mod_Interface.OnSocketRetListener() {
								@Override
								public void onSocketRet(String str) {
									if (str == null) {
										return;
									}
									String[] retArr = str.split("\r\n");
									if (retArr.length > 2) {
										Mod_Common.setIniMeal(retArr[1].split(",")[0]);
										if (Mod_Common.chkActivity(Mod_Init.g_FormDishSelect)) {
											Mod_Init.g_FormDishSelect.sendMsg(4, null);
										} else if (Mod_Common.chkActivity(Mod_Init.g_FormMenu)){
											Mod_Init.g_FormMenu.sendMsg(2, null);
										}
									}
								}
							});
						}
					}
					LoadView(filename);
					// A switch to meal 3 from the drink timer starts a fresh 30-minute drink
					// window and shows shitou_msg3 with "15000"; meal 4 ends the window.
					if (Xml_Ini.hotpot_flg == 3 && msg.obj != null && msg.obj.equals("fromShitou")) {
						if (Mod_Common.ToInt(Mod_Common.iniMeal) == 3) {
							Mod_File.WriteLog("fromShitou shitou_msg3");
							Xml_Ini.g_iDrinkRestMinute = 30;
							Xml_Ini.g_strDrinkTime = Mod_Common.getCurTime();
							Mod_CommonSpe.MessageBox1Show(null, "common/shitou_msg3","15000");
						} else if (Mod_Common.ToInt(Mod_Common.iniMeal) == 4) {
							Xml_Ini.g_iDrinkRestMinute = 0;
							Xml_Ini.g_strDrinkTime = "";
						}
					}
				}
				break;
			}
			// Starts a differential download (VersionTo set to the current Version) for networked
			// terminals and for layouts 2 and 4, using the double-table wait activity as context
			// when it exists.
			case 6:
				// 下載
				if (Mod_Init.bWIFIScanCanceled) {
					return;
				}
				if (!Mod_Init.bSingleMode || Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) {
					Mod_File.WriteLog("差分下载");
					Mod_Init.VersionTo = Mod_Init.Version;
					Context context = Mod_Init.g_FormMain;
					if(Mod_Init.g_FormDoubleTableWaitActivity!=null){
						context =Mod_Init.g_FormDoubleTableWaitActivity;
					}
					Mod_Download.UpdateUrl(context, null);
				}
				break;
			// Reboots. If rebootSU fails, layouts above 0 close their forms, table wait is shown
			// and a differential download follows. The power-off failure below does the same but
			// sends 66 for a full download.
			case 7:
				Mod_File.WriteLog("执行重启命令");
				if (!Mod_Common.rebootSU(1)) {
					Mod_File.WriteLog("执行重启命令---failed.");
					if (Mod_Init.iFixLayout > 0) {
						Mod_Common.finish(Mod_Init.g_FormStaffCall);
						Mod_Common.finish(Mod_Init.g_FormAccount);
						Mod_Common.finish(Mod_Init.g_FormDishSelect);
						Mod_Common.finish(Mod_Init.g_FormHistory);
						Mod_Common.finish(Mod_Init.g_FormMenu);
						Mod_Common.finish(Mod_Init.g_FormAdvertise);
					}
					Mod_CommonSpe.LoadViewCustomerModeTableWait();
					sendMsg(6);
				}
				break;
			case MSG_FUNC_POWER_OFF:
				Mod_File.WriteLog("执行关机命令");
				if (!Mod_Common.rebootSU(0)) {
					Mod_File.WriteLog("执行关机命令---failed.");
					if (Mod_Init.iFixLayout > 0) {
						Mod_Common.finish(Mod_Init.g_FormStaffCall);
						Mod_Common.finish(Mod_Init.g_FormAccount);
						Mod_Common.finish(Mod_Init.g_FormDishSelect);
						Mod_Common.finish(Mod_Init.g_FormHistory);
						Mod_Common.finish(Mod_Init.g_FormMenu);
						Mod_Common.finish(Mod_Init.g_FormAdvertise);
					}
					Mod_CommonSpe.LoadViewCustomerModeTableWait();
					sendMsg(66);
				}
				break;
			case MSG_EXIT: // func_exit
				Mod_Common.openStatusBar();
				Mod_Common.launchAndroidSettings(FormMain.this);
				Exit();
				break;
			case ERROR_MESSAGE:
				String szErrorMsg = (String)msg.obj;
				Mod_CommonSpe.MessageBox1Show("common/messageBoxTitle",szErrorMsg);
				break;
			case 12: // Mod_CommonSpe.SendMessage2GetUnbindCard
				getUnbindCard();
				break;
			case 13:
				if (Mod_Init.iFixLayout > 0) {
					if (Mod_Init.g_FormDishSelect != null) {
						Mod_Init.g_FormDishSelect.sendMsg(13, null);
					} else if (Mod_Init.g_FormTextSearch != null) {
						Mod_Init.g_FormTextSearch.sendMsg(5, null);
					}
				}
				break;
			// Launches the external game activity with slip_cd set to the numeric ticket.
			// g_GameTimes is decremented whether or not the launch conditions held.
			case MSG_CONTINUE_GAME:
				if (Mod_Common.g_GameTimes > 0) {
					//启动轮盘游戏
					if (Mod_Common.g_GameResultStr != null && !Mod_Common.g_GameResultStr.equals("") && Xml_Ini.tw_game_flg ) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						ComponentName cn = new ComponentName("com.maisondechinehotel.demo_ybs", "com.maisondechinehotel.demo_ybs.MainActivity");
						intent.setComponent(cn);
						intent.setFlags(101);
						intent.putExtra("slip_cd",Mod_Common.ToInt(Mod_Common.nowTicketID));
						startActivityForResult(intent,1);
						Mod_File.WriteLog("FormMain---->打开游戏APP时，传送的slip_cd： --" + Mod_Common.nowTicketID);
					}
					Mod_Common.g_GameTimes--;
				}
				break;
			case MSG_START_GAME:
				continueGameIfNotOver();
				break;
			case 49: {
				Intent intent = new Intent();
				intent.setClass(FormMain.this, FormMediaPlayActivity.class);
				intent.putExtra("type", "game");
				startActivity(intent);
				break;
			}
			case 54:
				fvAlcoholType();
				break;
			// Requests a full download by setting VersionTo to "0", for networked terminals only.
			case 66:
				// 下載
				if (Mod_Init.bWIFIScanCanceled) {
					return;
				}
				if (!Mod_Init.bSingleMode) {
					Mod_File.WriteLog("全部下载");
					Mod_Init.VersionTo = "0";
					Mod_Download.UpdateUrl(Mod_Init.g_FormMain, null);
				}
				break;
			// Arrival messages wait for the current table's mLaneMinute times 1000 plus 1 ms (2
			// gives 2001 ms). They are then forwarded to the first open form in the order below,
			// or shown by this activity when none is open.
			case 72: {
				final String dmsg = (String)msg.obj;
				Mod_Init.gArriveMsg = dmsg;
				Handler localhandler = new Handler();
				localhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Mod_Init.gArriveTimes++;
						if (Mod_Init.g_FormAdvertise != null) {
							Mod_File.WriteLog("Life", "g_FormAdvertise send 72");
							Mod_Init.g_FormAdvertise.sendMsg(72, dmsg);
						} else if (Mod_Init.g_FormStaffCall != null) {
							Mod_File.WriteLog("Life", "g_FormStaffCall send 72");
							Mod_Init.g_FormStaffCall.sendMsg(72, dmsg);
						} else if (Mod_Init.g_FormHistory != null) {
							Mod_File.WriteLog("Life", "g_FormHistory send 72");
							Mod_Init.g_FormHistory.sendMsg(72, dmsg);
						} else if (Mod_Init.g_FormAccount != null) {
							Mod_File.WriteLog("Life", "g_FormAccount send 72");
							Mod_Init.g_FormAccount.sendMsg(72, dmsg);
						} else if (Mod_Init.g_FormDishSelect != null) {
							Mod_File.WriteLog("Life", "g_FormDishSelect send 72");
							Mod_Init.g_FormDishSelect.sendMsg(72, dmsg);
						} else if (Mod_Init.g_FormMenu != null) {
							Mod_File.WriteLog("Life", "g_FormMenu send 72");
							Mod_Init.g_FormMenu.sendMsg(72, dmsg);
						} else if (Mod_Init.g_FormOrder != null) {
							Mod_File.WriteLog("Life", "g_FormOrder send 72");
							Mod_Init.g_FormOrder.sendMsg(72, dmsg);
						} else {
						Mod_CommonSpe.ShowArriveDialog(FormMain.this,dmsg);
						}
					}
				},Mod_Master.getTable(Mod_Common.nowTable).mLaneMinute*1000 + 1);
				break;
			}
			// Forwards 73 to the first open form in the same order as code 72, but without
			// FormAdvertise; nothing happens when none is open.
			case MSG_HIDDEN_MSG_BOX: {
				if (Mod_Init.g_FormStaffCall != null) {
					Mod_File.WriteLog("Life", "g_FormStaffCall send 73");
					Mod_Init.g_FormStaffCall.sendMsg(73, "");
				} else if (Mod_Init.g_FormHistory != null) {
					Mod_File.WriteLog("Life", "g_FormHistory send 73");
					Mod_Init.g_FormHistory.sendMsg(73, "");
				} else if (Mod_Init.g_FormAccount != null) {
					Mod_File.WriteLog("Life", "g_FormAccount send 73");
					Mod_Init.g_FormAccount.sendMsg(73, "");
				} else if (Mod_Init.g_FormDishSelect != null) {
					Mod_File.WriteLog("Life", "g_FormDishSelect send 73");
					Mod_Init.g_FormDishSelect.sendMsg(73, "");
				} else if (Mod_Init.g_FormMenu != null) {
					Mod_File.WriteLog("Life", "g_FormMenu send 73");
					Mod_Init.g_FormMenu.sendMsg(73, "");
				} else if (Mod_Init.g_FormOrder != null) {
					Mod_File.WriteLog("Life", "g_FormOrder send 73");
					Mod_Init.g_FormOrder.sendMsg(73, "");
				}
			} break;
			case MSG_SHOW_READER_ERROR_DIALOG:
				if (Mod_Init.bAiseki) {
					mHandler.removeMessages(MSG_SHOW_READER_ERROR_DIALOG);
					isFinishing();
				}
				break;
			case MSG_ON_OFF_ONE_TAP_MODE:
				if (Mod_Init.bAiseki) {
					mHandler.removeMessages(MSG_ON_OFF_ONE_TAP_MODE);
				}
				break;
			// Carries dialog text from the dingshi8 countdowns and is shown only with
			// dingshi8_flg.
			case 500:
				if (Xml_Ini.dingshi8_flg) {
					showMsgDialog((String) msg.obj);
				}
				break;
			case 501: {
				Intent intent = new Intent();
				intent.setClass(Mod_Init.g_FormMain, FormDoubleTableWaitActivity.class);
				startActivity(intent);
				break;
			}
			case 502: {
				Intent intent2 = new Intent();
				intent2.setClass(Mod_Init.g_FormMain, FormTextSearch_TableActivity.class);
				startActivity(intent2);
				break;
			}
			default:
				break;
		}
		super.handleMessage(msg);
	}
	};

	/**
	 * Milliseconds of timer ticks counted while the gate in Message1000 was open; the screen-saver
	 * and flashing checks derive from it.
	 */
	public long Timer_Interval = 0;
	Timer timer = null;
	/**
	 * Runs on the timer thread and only posts Message1000 to mHandler.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			mHandler.post(Message1000);
		}
	};
	/**
	 * Last drink warning shown (1 or 2), so each warning appears once per window; it resets when
	 * the remainder is above 600 or exactly 0.
	 */
	private int shitou_warning = 0;
	/**
	 * Runs once per second. Nothing is counted or checked while a close form or message box is
	 * showing, while isLaneBusy has any entry, or when iFixLayout is other than 0 or less, 2 or 4,
	 * so all the reminder counts pause then.
	 */
	private Runnable Message1000 = new Runnable() {
		@Override
		public void run() {
			if ((Mod_Init.iFixLayout <= 0 || Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4) && !Mod_Common.chkActivity(Mod_Init.g_FormClose) && Mod_Init.isLaneBusy.size() <= 0 && !Mod_Common.chkActivity(Mod_Init.g_FormMessageBox1) && !Mod_Common.chkActivity(Mod_Init.g_FormMessageBox2)) {
				Timer_Interval = Timer_Interval + 1000;
				if (iniPowerAcLastTick != -1) {
					iniPowerAcLastTick = iniPowerAcLastTick + 1000;
				}
				iniPowerDcLowTick = iniPowerDcLowTick + 1000;

				String NowXmlFile = Mod_Init.g_FormMain.LayoutMain.getNowXmlFile();
				// The video screen saver takes priority when cover.mp4 exists. On a matching tick
				// it starts FormMediaPlayActivity unless table wait is showing, and the rest of
				// that tick's checks are skipped. With a period of 60000, it is tried every 60th
				// counted tick.
				if (iniScreenSaverTick != 0 && Timer_Interval % iniScreenSaverTick == 0 && Mod_Common.getFileName(Mod_Init.SDCardRoot + "cm/cover.mp4") != null) {
					if (!NowXmlFile.equals(Mod_Xml.xml_viewCustomerModeTableWait)) {
						Intent intent = new Intent();
						intent.putExtra("type", "screen_save");
						intent.setClass(Mod_Init.g_FormMain, FormMediaPlayActivity.class);
						startActivity(intent);
					}
				} else if (Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) {
					if (iniScreenSaverTick != 0 && Timer_Interval % iniScreenSaverTick == 0 && iniScreenSaverTick > 0) {
						if (Mod_Common.chkActivity(Mod_Init.g_FormAdvertise) == false) {
							handler.sendEmptyMessage(FormMain.MSG_HIDDEN_MSG_BOX);
						}
					}
				} else {
					if (Mod_Init.g_FormMenuMain != null) {
						Mod_Init.g_FormMenuMain.invalidate();
					}

					if (iniScreenSaverTick != 0 && Timer_Interval % iniScreenSaverTick == 0) {
						// The menu-frame screen saver starts only when none is active, and it
						// keeps the frame's previous XML in ScreenSaverBackup. Without a menu
						// form, or when the saver XML fails chkViewXml, startScreenSaverForMT is
						// used instead.
						if (Mod_Common.ScreenSaverBackup == null) {
							if (Mod_Init.g_FormMenuMain != null && chkViewXml(Mod_Common.ScreenSaverFile())) {
								String ScreenSaverBackup = Mod_Init.g_FormMenuMain.m_Frames.main.NowXmlFile;
								Mod_Init.g_FormMenuMain.m_Frames.main.LoadXml(Mod_Common.ScreenSaverFile(), Mod_Init.g_FormMenuMain.controls);
								Mod_Common.ScreenSaverBackup = ScreenSaverBackup;
								Mod_Init.g_FormMenuMain.invalidate();
							} else {
								Mod_CommonSpe.startScreenSaverForMT(FormMain.this);
							}
						}
					}

					if (Mod_Init.bItemSearch && Order.OrderList.size() > 0) {
						// The order confirm button flashes while items are pending: it is checked
						// on odd seconds, so 7000 gives 7 and is checked, while 8000 is unchecked.
						if ((Timer_Interval / 1000) % 2 == 1) {
							btn_OrderConfirm.setChecked(true);
						} else {
							btn_OrderConfirm.setChecked(false);
						}
						if (Mod_Init.g_FormMain != null) {
							Mod_Init.g_FormMain.LayoutMain.invalidate();
						}
					}

					// AC reminder in opModes 3 to 5. When the unplugged count reaches
					// iniPowerAcWaitTick, the sound and box appear and the count restarts at 0, so
					// with 60000 it repeats every 60 counted ticks while unplugged.
					if (Mod_Common.opMode == 3 || Mod_Common.opMode == 4 || Mod_Common.opMode == 5) {
						if (iniPowerAcWaitTick > 0) {
							if (iniPowerAcLastTick > 0) {
								if (iniPowerAcLastTick >= iniPowerAcWaitTick) {
									iniPowerAcLastTick = 0;
									Mod_SoundPool.play(iniPowerAcWaitSound);
									Mod_CommonSpe.MessageBox1Show(null, "common/powerAcWait", iniPowerAcWaitTick);
								}
							}
						}
					}

					// On battery, rules are checked in file order, and only the first whose Life
					// is at or above the current percent and whose Wait has elapsed plays. With
					// rules (20, 60000) then (10, 30000) at 15%, only the first applies, once per
					// 60000.
					if (Mod_Power.ACLineStatus == 0) {
						for (int i = 0; i < PowerDcLow.size(); i++) {
							POWER_DC_LOW pdl = PowerDcLow.get(i);
							int life = pdl.Life;
							int wait = pdl.Wait;
							String sound = pdl.Sound;
							if (Mod_Power.getPercent() <= life && iniPowerDcLowTick >= wait) {
								iniPowerDcLowTick = 0;
								Mod_SoundPool.play(sound);
								break;
							}
						}
					}

					// Reminder for unsent orders: counting starts with the first order line. With
					// an iniOrderWaitTick of 60000, the reminder shows after 60 counted ticks and
					// again every 60 while lines remain; emptying the order stops it.
					if (Order.OrderList.size() > 0 && iniOrderWaitTime == -1) {
						iniOrderWaitTime = 0;
					} else if (Order.OrderList.size() == 0 && iniOrderWaitTime >= 0) {
						iniOrderWaitTime = -1;
					}
					if (iniOrderWaitTime >= 0) {
						iniOrderWaitTime = iniOrderWaitTime + 1000;
						if (iniOrderWaitTick != 0 && iniOrderWaitTime >= iniOrderWaitTick) {
							Mod_SoundPool.play(iniOrderWaitSound);
							Mod_CommonSpe.MessageBox1ShowOrderWait(null, "common/orderWait", iniOrderWaitTick);
							iniOrderWaitTime = 0;
						}
					}

					if (Xml_Ini.hotpot_flg == 3) { //for shitou
						if (!Xml_Ini.g_strDrinkTime.equals("")) {
							// The remainder is g_iDrinkRestMinute * 60 minus the value from
							// getDiffMinuteOfSomeTimeSeconds, so 30 minutes starts it at 1800. A
							// warning appears once while it is between 540 and 600: shitou_msg1
							// for meals below 3, shitou_msg2 for meal 3.
							int iTimeDiff = ((Xml_Ini.g_iDrinkRestMinute * 60) - Mod_Common.getDiffMinuteOfSomeTimeSeconds(Xml_Ini.g_strDrinkTime));
							if ( iTimeDiff <= 60 * 1000 ) {
								if (Mod_Common.ToInt(Mod_Common.iniMeal) < 3) {
									if (iTimeDiff > 600 || iTimeDiff == 0) {
										shitou_warning = 0;
									}
									if (iTimeDiff <= 600 && iTimeDiff >= 540 && shitou_warning != 1) {
										shitou_warning = 1;
										Mod_CommonSpe.MessageBox1Show(null, "common/shitou_msg1","15000");
									}
								} else if (Mod_Common.ToInt(Mod_Common.iniMeal) == 3) {
									if (iTimeDiff > 600 || iTimeDiff == 0) {
										shitou_warning = 0;
									}
									if (iTimeDiff <= 600 && iTimeDiff >= 540 && shitou_warning != 2) {
										shitou_warning = 2;
										Mod_CommonSpe.MessageBox1Show(null, "common/shitou_msg2","15000");
									}
								}
								// When the window runs out for meals below 3, the meal becomes 3
								// and the menu reloads with "fromShitou", which starts a new
								// 30-minute window.
								if (Mod_Common.ToInt(Mod_Common.iniMeal) < 3 && iTimeDiff <= 0) {
									Mod_Common.setIniMeal("3");
									Mod_Init.g_FormMain.sendMsg(MSG_NEXT_LOAD_XML, "fromShitou");
								}
							}
						}
					}

					// On the settings screens, or while manager login is open, the signal reading
					// is redrawn only when it changed or the battery receiver asked for a redraw.
					if (LayoutMain.getNowXmlFile().equals("viewSetGamen.xml") || LayoutMain.getNowXmlFile().equals("viewStaffManage.xml") || LayoutMain.getNowXmlFile().equals("funcManage.xml")) {
						int rssi = getRssi();
						if (Mod_Common.LinkSpeed != rssi || ReInvalidateRssi) {
							Mod_Common.LinkSpeed = rssi;
							ReInvalidateRssi = false;
							LayoutMain.MyInvalidate();
						}
					} else if (Mod_Common.chkActivity(Mod_Init.g_FormManagerLogin)) {
						int rssi = getRssi();
						if (Mod_Common.LinkSpeed != rssi || ReInvalidateRssi) {
							Mod_Common.LinkSpeed = rssi;
							ReInvalidateRssi = false;
							((FormManagerLogin) Mod_Init.g_FormManagerLogin).LayoutMain.MyInvalidate();
						}
					}
				}
			}
		}
	};

}
