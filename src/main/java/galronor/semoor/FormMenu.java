/*
 * Shows the menu's category groups as pages in a ViewPager, along with language buttons,
 * staff-call, checkout and history shortcuts, and a scrolling message line. onCreate picks a
 * layout from Mod_Init.iFixLayout and loads the groups for the current meal into group_list, which
 * FormGroupSelect_Adapter shares. It then wires the views, the handler and the optional 3-second
 * timer. Timer ticks and socket callbacks reach the UI by posting message codes through sendMsg to
 * the handler. Opening a subgroup pushes the current page index onto mParentCurrentPaper, so
 * backing out returns to that page. A game launch loop runs through GAME_START and
 * onActivityResult while Mod_Common.g_GameTimes stays above zero.
 */
package galronor.semoor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import galronor.adapter.FormGroupSelect_Adapter;
import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_Download;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Interface.OnClickOkCancelListener;
import galronor.common.Mod_Interface.OnClickOkListener;
import galronor.common.Mod_Interface.OnSocketRetListener;
import galronor.common.Mod_Master;
import galronor.common.Mod_Socket;
import galronor.common.Mod_SoundPool;
import galronor.common.Mod_Xml;
import galronor.common.Xml_Ini;
import galronor.master.t_group;
import galronor.master.t_meal;
import galronor.util.MsgDialog;

import org.json.JSONException;

/**
 * 菜单分组选择画面
 */
public class FormMenu extends ControlActivity implements OnClickListener {

	// 画面组件
	private TextView txt_log, txt_logo,txt_china, txt_eng, txt_ja, txt_pagecount,txt_menu_msg1,txt_menu_msg2,txt_menu_msg3,txt_dinner_over,txt_back,txt_time_str;
	/**
	 * Shows the current table name; like txt_log and txt_logo it also counts toward the five-tap
	 * sequence that opens manager login.
	 */
	private TextView txt_tableName;
	private Button btn_previous, btn_next;
	private LinearLayout staff_call_layout, pay_layout,containLayout,staff_call_layout_test,history_layout;
	/**
	 * Pager that shows group_list page by page; its current item and mCurrentPaper are kept equal
	 * by the page-change listener and ScrollViewPager.
	 */
	private ViewPager listView;
	private FormGroupSelect_Adapter m_GroupAdapter;
	private ImageView img_back;
	private FrameLayout layout_back;

	// 消息处理
	private Handler handler = null;

	// 消息类型
	private static final int Refresh = 2, MsgBoxShow = 72,MsgBoxHide = 73, MsgBoxShow2 = 81,intoGroup = 74, backGroup = 75, Refresh10 = 11;
	/**
	 * Posted after the game count is read or a launched game returns; each handling starts one
	 * game run and lowers g_GameTimes by one.
	 */
	private static final int GAME_START = 34;//游戏开始
	// 页码
	private int mCurrentPaper = 0;
	/**
	 * Stack of page indices saved on each intoGroup, so the back arrow can pop to the page that
	 * was showing before the drill-down.
	 */
	private List<Integer> mParentCurrentPaper = new ArrayList<Integer>(); 
	/**
	 * Id of the group whose children are showing; "0" marks the top level, and the back arrow
	 * walks it up through each group's parent_cd.
	 */
	private String mParentGroupId="0";
	/**
	 * Number of pages, computed as ceil(items / 9); 0 when there are no groups, in which case the
	 * paging controls are hidden.
	 */
	private int mCurrentCount = 0;
	/**
	 * b_DrinkMode records that a drink time limit was seen, so its later clearing triggers the
	 * "time over" display; b_FirstRefresh11 limits the ticket-based "time over" path to the first
	 * tick.
	 */
	private boolean b_DrinkMode = false,b_FirstRefresh11 = true;

	// 定时刷新
	Timer timerstaffclick = new Timer("MenuGroup Timer");
	/**
	 * Runs on the Timer's own thread, so it only posts Refresh10 and leaves all view work to the
	 * handler.
	 */
	TimerTask taskstaffclick = new TimerTask() {
		public void run() {
			sendMsg(Refresh10);
		}
	};
	/**
	 * Group list shared by reference with the adapter; every reload clears and refills this same
	 * list, then calls notifyDataSetChanged.
	 */
	private List<t_group> group_list = new ArrayList<t_group>();

	// 连续点击计数，用于进入管理员登录
	public int staffclick = 0;
	/**
	 * timerclick and userclick mark which side, timer or tap, is currently changing staffclick, so
	 * each side skips its update while the other's flag is set.
	 */
	public boolean timerclick = false;
	public boolean userclick = false;

	// 跑马灯动画
	Animation running_animation = null;
	boolean bShow15MinutesWarning = false;	//是否显示过关闭前15分钟的提示

	// 消息框
	private MsgDialog msg_dialog = null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Publishing this instance lets other screens reach the menu; onDestroy sets it back to
		// null, and the handler ignores messages once it is null.
		Mod_Init.g_FormMenu = this;
		// Layouts 4 and 2 use the MT layout and are the only ones that look up the back controls,
		// so txt_back and img_back stay null in every other layout.
		if( Mod_Init.iFixLayout == 4  ||  Mod_Init.iFixLayout == 2) {

			// Devices below 7.4 on the SizeOfDevice scale get the 8-inch variant of the MT layout.
			if( Mod_Init.SizeOfDevice < 7.4 ) {
				setContentView(R.layout.formmenu_mt_8inch);
			} else {
				setContentView(R.layout.formmenu_mt);
			}
			txt_back = (TextView)findViewById(R.id.btnback);
			layout_back = (FrameLayout)findViewById(R.id.layout_back);;
			layout_back.setOnClickListener(this);

			// The double-table back entry is shown only in double-table mode.
			if (Mod_Init.bDoubleTable == false){
				layout_back.setVisibility(View.GONE);
			}

			img_back = (ImageView)findViewById(R.id.img_back);
			img_back.setOnClickListener(this);
		}else if( Mod_Init.iFixLayout == 3) { // 台南

			setContentView(R.layout.formmenu_tainan);

		} else if( Mod_Init.iFixLayout == 1) {

			setContentView(R.layout.formmenu_layout);
			
		} else {

			setContentView(R.layout.formmenu_mt);

		}
		mCurrentPaper = 0;

		// initView loads groups and resets paging again after building the adapter and pager, so
		// the list is filled before and after the views exist.
		loadGroupData();
		initView();
		resetPage();		

		//画面刷新跑马灯显示
		if( Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) {
			running_animation_start();

			// 获取当前餐别并刷新
			if(Mod_Common.getIniMeal() != null){

				// When a meal is set, the server is asked for the current meal so that a
				// server-side meal change also reaches this screen.
				Mod_Common.udtTableAll = Mod_Common.getNowTable();
				Mod_Socket.net_C1(Mod_Init.g_FormMain, "0", new OnSocketRetListener() {

					@Override
					public void onSocketRet(String str) {

						// The reply is split into lines, and the meal id is the first comma field
						// of the second line; for example, a three-line reply whose second line is
						// "3,..." sets meal 3.
						String[] retArr = str.split("\r\n");

						if (retArr.length > 2) {

							Mod_Common.setIniMeal(retArr[1].split(",")[0]);

							if (Mod_Common.chkActivity(Mod_Init.g_FormDishSelect)) {

								Mod_Init.g_FormDishSelect.sendMsg(4, null);

							}
							// Uses the handler created in initView, which has already run by the
							// time this callback can arrive.
							handler.sendEmptyMessage(Refresh);
						}
					}
				});

			}
			
		}
		if(Mod_Init.iFixLayout == 4){

			// Layout 4 loads its logo and button images from bitmap files through Mod_Bitmap. This
			// must come after initView, because btn_previous and btn_next are only found there.
			LinearLayout layout_logo = (LinearLayout)findViewById(R.id.layout_logo);
			if(layout_logo != null){
				
				Bitmap CurPageBitmap = null;
				Drawable d = null;
				CurPageBitmap = Mod_Bitmap.LoadBMP("mt_logo.jpg");
				d = new BitmapDrawable(getResources(),CurPageBitmap);
				layout_logo.setBackgroundDrawable(d);
				
			}
			
			ImageView tmpImg =  (ImageView)findViewById(R.id.staffcall_img);
			Bitmap CurPageBitmap = Mod_Bitmap.LoadBMP("mt_staffCall.jpg");
			Drawable d = new BitmapDrawable(getResources(), CurPageBitmap);
			tmpImg.setImageDrawable(d);
			
			CurPageBitmap = Mod_Bitmap.LoadBMP("mt_checkout.jpg");
			ImageView tmpImg1 =  (ImageView)findViewById(R.id.checkout_img);
			Drawable d1 = new BitmapDrawable(getResources(), CurPageBitmap);
			tmpImg1.setImageDrawable(d1);
			
			CurPageBitmap = Mod_Bitmap.LoadBMP("mt_history.jpg");
			ImageView tmpImg2 =  (ImageView)findViewById(R.id.history_img);
			Drawable d2 = new BitmapDrawable(getResources(), CurPageBitmap);
			tmpImg2.setImageDrawable(d2);
			
			CurPageBitmap = Mod_Bitmap.LoadBMP("mt_previous.jpg");
			Drawable d3 = new BitmapDrawable(getResources(), CurPageBitmap);
			btn_previous.setBackgroundDrawable(d3);
			
			CurPageBitmap = Mod_Bitmap.LoadBMP("mt_next.jpg");
			Drawable d4 = new BitmapDrawable(getResources(), CurPageBitmap);
			btn_next.setBackgroundDrawable(d4);
			
			// The color table is fetched only when no copy is held yet; if it is still null after
			// that, the default backgrounds stay.
			if(	Mod_Init.gColorDefinationJson == null )
				Mod_Download.getColorDefination();
			
			if(Mod_Init.gColorDefinationJson != null){
				LinearLayout layout_language = (LinearLayout)findViewById(R.id.layout_language);
				
				String bgColor = "FFFFFF";
				int bgColornum=0;
				
				if(layout_language != null){
					
					try {
						bgColor = Mod_Common.ObjectToString(Mod_Init.gColorDefinationJson.get("GROUP_BG_COLOR"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Subtracting 16^6 (0x1000000) from a six-hex-digit RGB value gives the same
					// int as 0xFF000000 plus RGB, an opaque ARGB color. For example, "E86F98"
					// gives 15232920 - 16777216 = -1544296, which is 0xFFE86F98. The value is
					// expected to be exactly six hex digits with no '#'.
					bgColornum = Integer.parseInt(bgColor,16)-(16*16*16*16*16*16);
					layout_language.setBackgroundColor(bgColornum);
					txt_dinner_over.setBackgroundColor(bgColornum);
				}
			}
		}
		
		// In layout 4, the configuration flag can hide all three language buttons, leaving the
		// current language fixed.
		if(Mod_Init.iFixLayout == 4 && !Xml_Ini.tw_mt_show_lang_btn)
		{
			txt_eng.setVisibility(View.INVISIBLE);
			txt_china.setVisibility(View.INVISIBLE);
			txt_ja.setVisibility(View.INVISIBLE);
		}
		
		// Button labels must be resolved before SwitchLanguage, which writes strL1Name, strL2Name
		// and strL3Name into the buttons.
		GetLanguageName();	// 获取语言名称
		SwitchLanguage(Mod_Init.Language);
		
		// Resumes an unfinished game when the menu opens with a ticket.
		continueGameIfNotOver();

	}

	private  void continueGameIfNotOver(){
		
        // Asks the server only when games are enabled and a ticket id exists; the reply decides
        // how many game runs remain.
        if (Xml_Ini.tw_game_flg && !Mod_Common.nowTicketID.isEmpty()) {
        	
        	Mod_Socket.net_E7(this, Mod_Common.nowTicketID, "0", new OnSocketRetListener() {
				
				@Override
				public void onSocketRet(String data) {
					
					// In single mode the reply is parsed without the chkSocketData check.
					if (Mod_Init.bSingleMode || Mod_Socket.chkSocketData(data)) {
						
						String[] r = Mod_Socket.GetSocketArr(data);
						
						if (r.length >= 2) {
							
							String subArray[] = r[1].split(",");
							
							// The sixth comma field of the second reply row holds the remaining
							// game count.
							if (subArray.length > 5) {
								Mod_Common.g_GameTimes = Mod_Common.ToInt(subArray[5]);
								// A non-empty result string is required by the GAME_START handling
								// before it launches the game, so it is set here.
								Mod_Common.g_GameResultStr = "1:1";
								if ( Mod_Common.g_GameTimes > 0 ) {
									Log.e("FormMenu", "转盘游戏没有结束，继续开始游戏.继续开始游戏的次数：" + subArray[5]);
									sendMsg(GAME_START);
								}
							}
						}
					}
				}
			});
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//覆盖对话框
		if( Mod_Init.iFixLayout == 3 && Mod_Init.gArriveTimes > 0 )	//台南
		{
			// In layout 3, an arrival notice that is pending but not on screen is shown again
			// whenever the menu returns to the foreground.
			if( Mod_Init.g_FormMenu != null && !Mod_CommonSpe.IsArriveDialogShowing() )
			{
				Mod_CommonSpe.ShowArriveDialog( FormMenu.this, Mod_Init.gArriveMsg );
				Mod_File.WriteLog( "Life", "到达画面 补偿显示。Times " + Mod_Common.ToInt( Mod_Init.gArriveTimes ) );
			}
		}
	}

	// 页面重新设置
	private void resetPage() {

		// Ceiling division by nine. For example, 10 groups give (10 + 8) / 9 = 2 pages, 9 give 1,
		// and 0 give 0, so paging controls only show from 10 groups up.
		mCurrentCount = (group_list.size() + 9 - 1) / 9;
		if (mCurrentCount > 1) {
			txt_pagecount.setText(Mod_Common.ToString(mCurrentPaper + 1) + "/" + Mod_Common.ToString(mCurrentCount));
			txt_pagecount.setVisibility(View.VISIBLE);
			btn_previous.setVisibility(View.VISIBLE);
			btn_next.setVisibility(View.VISIBLE);
		} else {
			txt_pagecount.setVisibility(View.GONE);
			btn_previous.setVisibility(View.GONE);
			btn_next.setVisibility(View.GONE);
		}
		
		//无菜显示
		if( Mod_Init.iFixLayout == 4  || Mod_Init.iFixLayout == 2) {
			// Layouts 4 and 2 show the "no dishes" text in place of an empty pager.
			if(group_list.size() == 0){
				txt_dinner_over.setText(Mod_Common.NLSTR("FormMain/menu_msg14"));
				txt_dinner_over.setVisibility(View.VISIBLE);
			}else {
				txt_dinner_over.setVisibility(View.INVISIBLE);
			}
		
		}
		

	}

	// 跑马灯
	private void running_animation_start() {

		// Returns quietly when the main screen or its message is missing, leaving the line without
		// animation.
		if (txt_log == null || Mod_Init.g_FormMain == null || Mod_Init.g_FormMain.inicommonTopMsg == null)
			return;

		// The message is chosen by the current language: l2 and l3 have their own texts, and any
		// other value uses the default one.
		String rollMsg =  Mod_Init.g_FormMain.inicommonTopMsg;
		if(Mod_Init.Language.equals("l2"))
		{
			rollMsg =  Mod_Init.g_FormMain.inicommonTopMsg2;
		}
		else if(Mod_Init.Language.equals("l3"))
		{
			rollMsg =  Mod_Init.g_FormMain.inicommonTopMsg3;
		}

		// An empty message starts no animation, which leaves txt_log as it was.
		if (rollMsg.length() == 0) return;

		running_animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);		
		// The scroll time grows by ten seconds for every 12 characters. For example, a
		// 30-character message scrolls in (1 + 30/12) * 10000 = 30000 ms.
		running_animation.setDuration((1+rollMsg.length()/12)*10000);
		running_animation.setRepeatCount(Animation.INFINITE);

		// Widens the view to the measured text width plus 100 px, so the whole message fits while
		// it slides from the right edge until it is fully off the left.
		float textwidth = txt_log.getPaint().measureText(rollMsg);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)textwidth+100 , LinearLayout.LayoutParams.MATCH_PARENT );

		// Margins are halved on devices below the 7.4 size threshold, matching the smaller layout
		// chosen in onCreate.
		if( Mod_Init.SizeOfDevice < 7.4 ) {
			params.setMargins(5, 5, 5, 5);
		} else {
			params.setMargins(10, 10, 10, 10);				
		}
		txt_log.setLayoutParams(params);
		txt_log.setVisibility(View.VISIBLE);
		txt_log.setText(rollMsg);
		txt_log.startAnimation(running_animation);

	}

	private void running_animation_stop() {

		if (running_animation != null) running_animation.cancel();

	}

	// 初始化画面
	private void initView() {
		txt_log = (TextView) findViewById(R.id.txt_log);
		// MT布局专用控件
		if( Mod_Init.iFixLayout == 4  || Mod_Init.iFixLayout == 2) {
			txt_logo = (TextView) findViewById(R.id.txt_logo);
			txt_logo.setOnClickListener(this);
			
			txt_time_str = (TextView) findViewById(R.id.txt_time_str);
			
			txt_dinner_over = (TextView) findViewById(R.id.txt_dinner_over);
			
			txt_log.setOnClickListener(this);
			
			// Reads inicommonTopMsg with no null check on g_FormMain, unlike
			// running_animation_start, so the main screen must exist when layouts 4 or 2 open.
			txt_log.setText(Mod_Init.g_FormMain.inicommonTopMsg);
			if(!Xml_Ini.tw_mt_showtime_flg && txt_time_str != null)
			{
				// 不显示剩余时间
				txt_time_str.setVisibility(View.INVISIBLE);		
			}
		}

		txt_china = (TextView) findViewById(R.id.btn_zh);
		txt_eng = (TextView) findViewById(R.id.btn_eng);
		txt_ja = (TextView) findViewById(R.id.btn_jap);



		// 桌名
		txt_tableName = (TextView) findViewById(R.id.txt_tableName);
		txt_tableName.setText(Mod_Common.getNowTableName());
		txt_tableName.setOnClickListener(this);
		// 页码
		txt_pagecount = (TextView) findViewById(R.id.txt_page);

		// 快速操作按钮
		staff_call_layout = (LinearLayout) findViewById(R.id.staffcall_layout);
		pay_layout = (LinearLayout) findViewById(R.id.pay_layout);
		history_layout = (LinearLayout)findViewById(R.id.history_layout);

		// 语言监听
		txt_china.setOnClickListener(this);
		txt_eng.setOnClickListener(this);
		txt_ja.setOnClickListener(this);

		// 快速功能监听
		staff_call_layout.setOnClickListener(this);
		pay_layout.setOnClickListener(this);

		if( history_layout != null ) {
			history_layout.setOnClickListener(this);
		}

		btn_previous = (Button) findViewById(R.id.btn_previous);
		btn_next = (Button) findViewById(R.id.btn_next);



		// 翻页监听
		btn_previous.setOnClickListener(this);
		btn_next.setOnClickListener(this);


		containLayout = (LinearLayout)findViewById(R.id.containlayout);


		// 菜单组页面处理
		listView = (ViewPager) findViewById(R.id.group_listview);
		// The adapter gets the same list object that loadGroupData refills; replacing group_list
		// with a new list would detach it from the adapter.
		m_GroupAdapter = new FormGroupSelect_Adapter(this, group_list);
		listView.setAdapter(m_GroupAdapter);
		// Keeps mCurrentPaper equal to the pager's current item, so swipes and the previous/next
		// buttons work from one index. The label is written before the index is updated, so it
		// shows the value from the prior callback.
		listView.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (listView.getCurrentItem() == mCurrentPaper - 1) {

				}
				txt_pagecount.setText(Mod_Common.ToString(mCurrentPaper + 1) + "/" + Mod_Common.ToString(mCurrentCount));
				mCurrentPaper = listView.getCurrentItem();
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Runs again here because the adapter now exists to display the list.
		loadGroupData();
		resetPage();

		// 初始化图片加载器
		Mod_Bitmap.initImageLoader(this);

		m_GroupAdapter.notifyDataSetChanged();

		// 菜单提示文字
		txt_menu_msg1 = (TextView) findViewById(R.id.txt_menu_msg1);
		txt_menu_msg2 = (TextView) findViewById(R.id.txt_menu_msg2);
		txt_menu_msg3 = (TextView) findViewById(R.id.txt_menu_msg3);
		
		// 画面的消息事件
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages still queued after onDestroy are dropped by this check, because
				// onDestroy clears g_FormMenu.
				if (Mod_Init.g_FormMenu == null) return;

				switch (msg.what) {
				// Resets to the first page and reloads the groups for the now-current meal; posted
				// after a meal change.
				case Refresh:	// 刷新界面
					// 初始化页码
					mCurrentPaper = 0;
					// 重新加载菜单组数据
					loadGroupData();
					resetPage();
					if (m_GroupAdapter != null) m_GroupAdapter.notifyDataSetChanged();
					break;


				// Periodic tick from the timer. It updates the remaining-time text in layouts 4
				// and 2 and, outside those layouts too, clears the five-tap count.
				case Refresh10:

					if( Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) {

						// A non-empty drink start time means a time limit is running.
						if( !Xml_Ini.g_strDrinkTime.equals("")) {

							b_DrinkMode = true;

							// Remaining minutes are the allowed minutes minus the minutes elapsed
							// since the drink time. For example, 90 allowed and 75 elapsed show
							// "15" through the pattern_left_time text. A result above 1000 hides
							// the text, and a result of zero or less leaves the text as it was.
							int iTimeDiff = Xml_Ini.g_iDrinkRestMinute - Mod_Common.getDiffMinuteOfSomeTime( Xml_Ini.g_strDrinkTime );
							String timeDiff = Mod_Common.ToString(iTimeDiff);

							//超过1000分钟时不显示
							if( iTimeDiff > 1000 ) {
								// 不显示剩余时间
								txt_time_str.setVisibility(View.INVISIBLE);

							} else {
								// 大于0时显示剩余时间
								if( iTimeDiff > 0 ) {
									String disMsg = Mod_Common.NLSTR( "common/pattern_left_time" ).replace("{0}", timeDiff );
									// 显示
									txt_time_str.setVisibility(View.VISIBLE);
									txt_time_str.setText(disMsg);
								}
							}

						} else {
							
							// With no drink time, "time over" is shown if a limit was seen on an
							// earlier tick, or on the first tick for a ticket that is non-empty,
							// does not start with "T", and has zero allowed minutes.
							if( b_DrinkMode || ( !Mod_Common.TicketID.equals("") && !Mod_Common.TicketID.startsWith("T")
									&& Xml_Ini.g_iDrinkRestMinute == 0 && b_FirstRefresh11 ) ) {

								// 显示时间已到
								String disMsg =  Mod_Common.NLSTR( "common/pattern_over" );
								// 显示
								txt_time_str.setVisibility(View.VISIBLE);
								txt_time_str.setText(disMsg);
								
								// Clears the first-tick condition so the ticket-based path fires
								// at most once per screen.
								b_FirstRefresh11 = false;

								// 时间到后自动切换为餐别2
								if( Xml_Ini.tw_mt_flg && Mod_Common.getIniMeal() != null && !Mod_Common.getIniMeal().equals("2") ) {
									
									Mod_Common.udtTableAll = Mod_Common.getNowTable();
									// In MT mode, a finished time limit moves the table to meal
									// "2" on the server, unless meal "2" is already set.
									Mod_Socket.net_C1(Mod_Init.g_FormMenu, "2", new OnSocketRetListener() {

										@Override
										public void onSocketRet(String str) {
											{
												// Sets meal "2" locally whatever the reply holds,
												// then tells an open dish screen and this screen to
												// refresh.
												Mod_Common.setIniMeal("2");
												if (Mod_Common.chkActivity(Mod_Init.g_FormDishSelect)) {

													Mod_Init.g_FormDishSelect.sendMsg(4, null);

												}
											}
											handler.sendEmptyMessage(Refresh);
										}
									});
								}
								// Leaves drink mode, so later ticks without a drink time fall
								// through to hiding the text, apart from the one-time ticket path.
								b_DrinkMode = false;
							} else {
								// 不显示剩余时间
								if( txt_time_str != null )
									txt_time_str.setVisibility(View.INVISIBLE);			
							}

						}
						if(!Xml_Ini.tw_mt_showtime_flg && txt_time_str != null) {
							// 不显示剩余时间
							txt_time_str.setVisibility(View.INVISIBLE);		
						}
					}

					// Every tick, with 3 seconds between ticks, clears the tap count unless a tap
					// is being counted, so the five taps for manager login must fall between two
					// ticks.
					if( !userclick )
					{
						timerclick = true;
						staffclick = 0;
						timerclick = false;
					}
					break;

					// 显示提示
				case MsgBoxShow:
				{
					// The message text comes in msg.obj and is shown as an arrival dialog on this
					// screen.
					String retStr = (String)msg.obj;
					if(Mod_Init.g_FormMenu != null ) {
						Mod_CommonSpe.ShowArriveDialog( FormMenu.this, retStr );
					}
				}
				break;
				case MsgBoxShow2:
					// Runs on the handler's thread, so socket callbacks can show dialogs by
					// posting here rather than touching views directly.
					if (msg.obj != null) {
						showMsgDialog((String) msg.obj, 0, null);
					}
					break;
				case GAME_START://游戏开始
					if(Mod_Common.g_GameTimes > 0) {
						if(Mod_Common.g_GameResultStr != null && !Mod_Common.g_GameResultStr.equals("")) {
							Intent intent = new Intent(Intent.ACTION_MAIN);  
							intent.addCategory(Intent.CATEGORY_LAUNCHER);  
							ComponentName cn = new ComponentName("com.maisondechinehotel.demo_ybs", "com.maisondechinehotel.demo_ybs.MainActivity");  
							intent.setComponent(cn);  
							intent.setFlags(101);
							// The ticket id is passed to the game app as an integer "slip_cd"
							// extra; request code 1 brings control back through onActivityResult.
							intent.putExtra("slip_cd",Mod_Common.ToInt(Mod_Common.nowTicketID));
							startActivityForResult(intent, 1);
							Mod_File.WriteLog("FormMenu---->打开游戏APP时，传送的slip_cd： --" + Mod_Common.nowTicketID);
						}
						
						// Decremented whether or not a launch happened, so the loop ends once the
						// count reaches zero. For example, a count of 2 launches twice, and the
						// third GAME_START, posted after the second return, does nothing.
						Mod_Common.g_GameTimes--;
					}
					
					break;
				case backGroup:
					// Returns to the page saved at the first drill-down, empties the whole stack,
					// and shows the top-level groups.
					mCurrentPaper = mParentCurrentPaper.get(0);
					mParentCurrentPaper.clear();			   
					loadGroupData();
					resetPage();
					img_back.setVisibility(View.GONE);
					listView.setCurrentItem(mCurrentPaper, false);
					if (m_GroupAdapter != null) m_GroupAdapter.notifyDataSetChanged();
					break;
				case intoGroup:
					// msg.obj is "groupId:itemCount". For example, "12:20" saves the current page,
					// sets the parent id to 12, and computes (20 + 8) / 9 = 3 pages starting at
					// page 1.
					mParentCurrentPaper.add(mCurrentPaper);
					img_back.setVisibility(View.VISIBLE);
					String tmpString =(String) msg.obj;
					int paperCount= Mod_Common.ToInt(tmpString.split(":")[1]);
					mParentGroupId=tmpString.split(":")[0];
					
					mCurrentPaper = 0;

					mCurrentCount = (paperCount + 9 - 1) / 9;
					if (mCurrentCount > 1) {
						txt_pagecount.setText("1" + "/" + Mod_Common.ToString(mCurrentCount));
						txt_pagecount.setVisibility(View.VISIBLE);
						btn_previous.setVisibility(View.VISIBLE);
						btn_next.setVisibility(View.VISIBLE);
					} else {
						txt_pagecount.setVisibility(View.GONE);
						btn_previous.setVisibility(View.GONE);
						btn_next.setVisibility(View.GONE);
					}
					
					// An item count of zero shows the "no dishes" text, as resetPage does for the
					// top level.
					if(paperCount == 0){
						txt_dinner_over.setText(Mod_Common.NLSTR("FormMain/menu_msg14"));
						txt_dinner_over.setVisibility(View.VISIBLE);
					
					}else {
						txt_dinner_over.setVisibility(View.INVISIBLE);
					}

					break;
				// On this message, the MT screen saver starts over this screen.
				case MsgBoxHide:
					Mod_CommonSpe.startScreenSaverForMT( FormMenu.this );
					break;
				}
			}
		};

		//间隔时间3秒
		if( Xml_Ini.tw_mt_showtime_flg) {
			// Timer ticks are scheduled only when the remaining-time display is enabled; without
			// them, the five-tap count is never cleared by time.
			timerstaffclick.schedule(taskstaffclick, 3000, 3000);
		}

	}




	/**
	 * One dialog is reused. While it is showing, only its text is replaced, and the new callback
	 * and countdown are ignored. Exceptions from creating or showing it are swallowed, so a failed
	 * display leaves the screen unchanged.
	 */
	private void showMsgDialog(String msg, int countDown, MsgDialog.MsgCallback msgCb) {

		try {
			if (msg_dialog == null) {
				msg_dialog = new MsgDialog(this, R.style.MyDialog);
			}
			Mod_File.WriteLog("showMsgDialog:"+msg);
			if (!msg_dialog.isShowing()) {
				msg_dialog.setCallback(msgCb);
				msg_dialog.showMsg(msg, countDown);
			} else {
				msg_dialog.setMsg(msg);
			}
		} catch (Exception e) {
		}
	}

	public void hideMsgDialog() {
		if (msg_dialog != null) {
			if (msg_dialog.isShowing()) msg_dialog.dismiss();
			// Dropping the reference makes the next showMsgDialog build a new dialog.
			msg_dialog = null;
		}
	}
	/**
	 * Posts to the main-thread handler, so it can be called from timer or socket threads; handler
	 * must already exist, which only happens once initView has run.
	 */
	public void sendMsg(int flag, Object obj) {
		Message msg = Message.obtain();
		msg.what = flag;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	// 加载菜单组
	private void loadGroupData() {

		// Clears and refills the list that the adapter holds.
		group_list.clear();
		// With a meal that lists category ids, those ids are used in order; otherwise every known
		// group whose meal id matches the current meal is taken.
		t_meal curMeal = Mod_Master.getMeal(Mod_Common.getIniMeal());
		if (curMeal != null && curMeal.categoryArr != null) {
			for (int i=0;i<curMeal.categoryArr.length;i++) {
				String grpId = curMeal.categoryArr[i];
				t_group group = Mod_Master.getGroup(grpId);
				
				if (group != null) {
					t_group parenT_group = null;
					// In layout 4 with multi-level categories, any group whose parent_cd resolves
					// to an existing group is a subgroup and is left out of the top level.
					if(Mod_Init.iFixLayout == 4){
						// 大组功能，标志
						if( Xml_Ini.multi_category_flg )
						{
							// 取大分类: 小分类里的parent_cd 肯定 等于大分类里的Id
							parenT_group = Mod_Master.getGroup( group.getparentcd() );	
						}
					}
					
					if (group != null && parenT_group==null) group_list.add(group);
				}
			}

			// Only this branch is sorted; the fallback branch keeps the master list order.
			Comparator comp = new SortComparator();
			Collections.sort(group_list, comp);

		} else {
			// Fallback used when the meal is missing or has no category list.
			for (int i=0;i<Mod_Master.Group.size(); i++) {
				t_group group = Mod_Master.Group.get(i);
				
				t_group parenT_group = null;
				if(Mod_Init.iFixLayout == 4){
					// 大组功能，标志
					if( Xml_Ini.multi_category_flg )
					{
						parenT_group = Mod_Master.getGroup( group.getparentcd() );
					}
				}
				if (Mod_Common.getIniMeal().equals(group.getMeal_id()) && parenT_group==null) group_list.add(group);
			}
		}
		
	}
	// 加载上级菜单组
	private void loadParentGroupData() {

		// Fills the list with only the group or groups whose id equals mParentGroupId, drawn from
		// the current meal in the same two ways as loadGroupData.
		group_list.clear();
		t_meal curMeal = Mod_Master.getMeal(Mod_Common.getIniMeal());
		if (curMeal != null && curMeal.categoryArr != null) {
			for (int i=0;i<curMeal.categoryArr.length;i++) {
				String grpId = curMeal.categoryArr[i];
				t_group group = Mod_Master.getGroup(grpId);
				if (group != null && group.getId().equals(mParentGroupId)) group_list.add(group);
			}

			Comparator comp = new SortComparator();
			Collections.sort(group_list, comp);

		} else {
			for (int i=0;i<Mod_Master.Group.size(); i++) {
				t_group group = Mod_Master.Group.get(i);
				if (Mod_Common.getIniMeal().equals(group.getMeal_id()) && group.getId().equals(mParentGroupId)) group_list.add(group);
			}
		}
		
	}
	/**
	 * Orders by ord_flg, then by numeric id. For example, with equal ord_flg, ids "3" and "12"
	 * give 3 - 12 < 0, so "3" comes first, unlike plain string order.
	 */
	public class SortComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			t_group a = (t_group) o1;
			t_group b = (t_group) o2;
			if (a.ord_flg == b.ord_flg) {
				return Mod_Common.ToInt(a.getId()) - Mod_Common.ToInt(b.getId());
			} else {
				return a.ord_flg - b.ord_flg;
			}
		}
	}

	/**
	 * Display names for the three language buttons and matching back-button labels, filled by
	 * GetLanguageName and read by SwitchLanguage.
	 */
	String strL1Name = "", strL2Name = "",strL3Name = "";
	String strL1BackName = "", strL2BackName = "",strL3BackName = "";
	/**
	 * For each of l1, l2 and l3 in turn, this switches the global language, reloads language.xml,
	 * and looks up strL. Known values are mapped to fixed names and back labels; any other value
	 * is used as the name itself. The global language and the NLS table are left on l3 afterwards,
	 * and SwitchLanguage reloads the table.
	 */
	private void GetLanguageName(String strL) {

		String savedLanguage = Mod_Init.Language;

		// l1
		Mod_Init.Language = "l1";
		Mod_Xml.LoadNLS(Mod_Init.SDCardRoot + "language.xml");
		String l1Str = Mod_Common.NLSTR(strL);
		// The mapping tables differ per slot: l1 maps "VT", l2 maps "Vietnam", and l3 maps "ベトナム",
		// each to its own name and back label.
		if (l1Str.equals("中文")) {
			strL1Name = "中文";
			strL1BackName = "返回";
		}else if (l1Str.equals("中国語")) {
			strL1Name = "日本語";
			strL1BackName = "戻る";
		} else if (l1Str.equals("CN")) {
			strL1Name = "English";
			strL1BackName = "Back";
		} else if (l1Str.equals("VT")) {
			strL1Name = "Vietnam";
			strL1BackName = "Back";
		}
		else {
			strL1Name = l1Str;
			strL1BackName = "返回";
		}

		// l2
		Mod_Init.Language = "l2";
		Mod_Xml.LoadNLS(Mod_Init.SDCardRoot + "language.xml");
		l1Str = Mod_Common.NLSTR(strL);
		if (l1Str.equals("中文")) {
			strL2Name = "中文";
			strL2BackName = "返回";
		}else if (l1Str.equals("中国語")) {
			strL2Name = "日本語";
			strL2BackName = "戻る";
		} else if (l1Str.equals("CN")) {
			strL2Name = "English";
			strL2BackName = "Back";
		} else if (l1Str.equals("Vietnam")) {
			strL2Name = "English";
			strL2BackName = "Back";
		} 
		else {
			strL2Name = l1Str;
			strL2BackName = "Back";
		}

		// l3
		Mod_Init.Language = "l3";
		Mod_Xml.LoadNLS(Mod_Init.SDCardRoot + "language.xml");
		l1Str = Mod_Common.NLSTR(strL);
		if (l1Str.equals("中文")) {
			strL3Name = "中文";
			strL3BackName = "返回";
		}else if (l1Str.equals("中国語")) {
			strL3Name = "日本語";
			strL3BackName = "戻る";
		} else if (l1Str.equals("CN")) {
			strL3Name = "English";
			strL3BackName = "Back";
		} else if (l1Str.equals("ベトナム")) {
			strL3Name = "日本語";
			strL3BackName = "戻る";
			
		} 
		else {
			strL3Name = l1Str;
			strL3BackName = "戻る";
		}


		// This restores Mod_Init.Language, so the SwitchLanguage(Mod_Init.Language) call in
		// onCreate keeps the language chosen before.
		Mod_Init.Language = savedLanguage;

	}

	/**
	 * Tries several language-name keys in order and stops at the first one whose l1 lookup gives a
	 * non-empty name.
	 */
	private void GetLanguageName() {

		GetLanguageName("viewLanguageChange/l3");

		if (strL1Name.equals("")) GetLanguageName("viewLanguageChange/l2");

		if (strL1Name.equals("")) GetLanguageName("viewLanguageChange/l1");

		if (strL1Name.equals("")) GetLanguageName("viewLanguageChange/l4");

		if (strL1Name.equals("")) GetLanguageName("common/languageName");

	}
	
	/**
	 * Makes the given language current, highlights its button and clears the other two, reloads
	 * the language file, refreshes the on-screen texts and currency unit, and restarts the marquee
	 * in the new language. A value other than l1, l2 or l3 highlights no button.
	 */
	private void SwitchLanguage(String language) {

		int strokeColor = Color.parseColor("#9d1b33");
		// Set before LoadNLS further down, so the reload and every NLSTR call after it use the new
		// language.
		Mod_Init.Language = language;
		// The marquee is stopped first because its text and width depend on the language;
		// running_animation_start builds a new one at the end.
		running_animation_stop();
		if (language.equals("l1")) {
			txt_china.setText(strL1Name);
			if( Mod_Init.iFixLayout == 4  ||  Mod_Init.iFixLayout == 2) {
				if( Mod_Init.iFixLayout == 4 && Mod_Init.gColorDefinationJson != null)
				{
					
					String bgColor = "E86F98";
					int bgColornum=0;
										
					try {
						bgColor = Mod_Common.ObjectToString(Mod_Init.gColorDefinationJson.get("GROUP_SELECT_COLOR"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Same opaque-color conversion as in onCreate, using GROUP_SELECT_COLOR for
					// the selected button.
					bgColornum = Integer.parseInt(bgColor,16)-(16*16*16*16*16*16);
					txt_china.setBackgroundColor(bgColornum);
				}
				else
				{
					txt_china.setBackgroundColor(Color.parseColor("#E86F98"));
				}

			} else {
				txt_china.setBackgroundColor(strokeColor);
			}
			txt_eng.setText(strL2Name);
			txt_ja.setText(strL3Name);
			// The two buttons that are not selected get transparent backgrounds.
			txt_eng.setBackgroundColor(Color.TRANSPARENT);
			txt_ja.setBackgroundColor(Color.TRANSPARENT);

			if( txt_back!=null )
				txt_back.setText(strL1BackName);

		} else if (language.equals("l2")) {
			txt_china.setText(strL1Name);
			txt_eng.setText(strL2Name);
			if( Mod_Init.iFixLayout == 4  ||  Mod_Init.iFixLayout == 2) {
				if( Mod_Init.iFixLayout == 4 && Mod_Init.gColorDefinationJson != null)
				{
					
					String bgColor = "E86F98";
					int bgColornum=0;
										
					try {
						bgColor = Mod_Common.ObjectToString(Mod_Init.gColorDefinationJson.get("GROUP_SELECT_COLOR"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					bgColornum = Integer.parseInt(bgColor,16)-(16*16*16*16*16*16);
					txt_eng.setBackgroundColor(bgColornum);
				}
				else
				{
					txt_eng.setBackgroundColor(Color.parseColor("#E86F98"));
				}
			} else {
				txt_eng.setBackgroundColor(strokeColor);
				
			}
			txt_ja.setText(strL3Name);
			txt_china.setBackgroundColor(Color.TRANSPARENT);
			txt_ja.setBackgroundColor(Color.TRANSPARENT);

			if( txt_back!=null )
				txt_back.setText(strL2BackName);
		}
		
		// Checked with a separate if, not else-if; the three values are exclusive, so at most one
		// branch runs.
		if (language.equals("l3")) {
			txt_china.setText(strL1Name);
			txt_eng.setText(strL2Name);			
			txt_ja.setText(strL3Name);
			
			if( Mod_Init.iFixLayout == 4  ||  Mod_Init.iFixLayout == 2) {
				if( Mod_Init.iFixLayout == 4 && Mod_Init.gColorDefinationJson != null)
				{
					
					String bgColor = "E86F98";
					int bgColornum=0;
										
					try {
						bgColor = Mod_Common.ObjectToString(Mod_Init.gColorDefinationJson.get("GROUP_SELECT_COLOR"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					bgColornum = Integer.parseInt(bgColor,16)-(16*16*16*16*16*16);
					txt_ja.setBackgroundColor(bgColornum);
				}
				else
				{
					txt_ja.setBackgroundColor(Color.parseColor("#E86F98"));	
				}
			} else {
				txt_ja.setBackgroundColor(strokeColor);
				
			}
			txt_china.setBackgroundColor(Color.TRANSPARENT);
			txt_eng.setBackgroundColor(Color.TRANSPARENT);
			
			if( txt_back!=null )
				txt_back.setText(strL3BackName);
		}
		// Reloads the text table after GetLanguageName left it on l3, so the NLSTR calls below use
		// the chosen language.
		Mod_Xml.LoadNLS(Mod_Init.SDCardRoot + "language.xml");
		
		txt_menu_msg1.setText(Mod_Common.NLSTR("FormMain/menu_msg1"));
		txt_menu_msg2.setText(Mod_Common.NLSTR("FormMain/history"));
		if (txt_menu_msg3 != null)
			{
					txt_menu_msg3.setText(Mod_Common.NLSTR("FormMain/menu_msg2"));
			}
		if (txt_dinner_over != null)
		{
			txt_dinner_over.setText(Mod_Common.NLSTR("FormMain/menu_msg14"));
		}	

		running_animation_start();


		// Group tiles are redrawn so that texts depending on the language follow the switch.
		m_GroupAdapter.notifyDataSetChanged();

		// 货币单位
		Mod_Init.PriceUnit = Mod_Common.NLSTR("formNumInput/money");
	}


	// 发布消息
	public void sendMsg(int flag) {
		// Posts a message with no payload, used by the timer task and the game flow.
		Message msg = Message.obtain();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Scrolls the pager to mCurrentPaper with animation and updates the label to match, for
	 * example "2/3".
	 */
	private void ScrollViewPager() {

		listView.setCurrentItem(mCurrentPaper, true);
		txt_pagecount.setText(Mod_Common.ToString(mCurrentPaper + 1) + "/" + Mod_Common.ToString(mCurrentCount));			
	}

	// 事件响应
	@Override
	public void onClick(View v) {
		// 按钮声效
		Mod_SoundPool.play("ORDER.WAV");
		
		// In layout 3 with a pending arrival notice, every tap shows the notice again and is
		// otherwise ignored.
		if( Mod_Init.iFixLayout == 3  && Mod_Init.gArriveTimes > 0  ) { //台南,到达提示

			Mod_CommonSpe.ShowArriveDialog( FormMenu.this, Mod_Init.gArriveMsg );
			Mod_File.WriteLog( "Life", "到达画面 补偿显示。" );
			return;
		}
		Mod_Common.CheckMainActivity(this);
		
		// Taps on the marquee, logo or table name count toward manager login: taps one to four
		// raise staffclick from 0 to 4, and the fifth opens the login screen and resets the count.
		if( v == txt_log || v == txt_logo || v == txt_tableName ) {

			if( staffclick < 4 ) {

				if( !timerclick )
				{
					userclick = true;
					staffclick = staffclick + 1;
					userclick = false;
				}

			} else {

				if( !timerclick )
				{
					userclick = true;
					staffclick = 0;
					userclick = false;
				}
				Intent intent = new Intent();
				intent.setClass(this, FormManagerLogin.class);
				this.startActivity(intent);		
				// If the manager logs in, this screen closes and the main screen pushes its view
				// stack and loads the settings view.
				Mod_Interface.FormLoginListener = new OnClickOkListener() {
					@Override
					public void onClickOk() { // 管理员登录
						FormMenu.this.finish();
						Mod_Init.g_FormMain.pushViewStack();
						Mod_Init.g_FormMain.LoadView("viewSetGamen.xml");
					}
				};

			}
		} else if( v == txt_china) {
			SwitchLanguage("l1");
			
		}else if( v == txt_eng) {
			SwitchLanguage("l2");
		}else if( v == txt_ja) {
			SwitchLanguage("l3");
			
		} else if (v == btn_previous) {
			// The bounds checks keep the index within 0 to mCurrentCount - 1.
			if (mCurrentPaper != 0) {
				mCurrentPaper--;
				ScrollViewPager();
			}
		} else if (v == btn_next) {
			if (mCurrentPaper != mCurrentCount - 1) {
				mCurrentPaper++;
				ScrollViewPager();
			}
		} else if (v == staff_call_layout) {
			
			if( Mod_Init.iFixLayout == 4  ||  Mod_Init.iFixLayout == 2) {
				// In layouts 4 and 2, the staff call goes straight to the server after a confirm
				// dialog, unless self staff-call is configured, in which case the staff-call
				// screen opens.
				if( !Xml_Ini.tw_mt_self_staffcall_flg )
				{
					Mod_CommonSpe.MessageBox2Show("viewsimpleOrder/call", "viewsimpleOrder/staffConfirm", new OnClickOkCancelListener() {
						
						@Override
						public void onClickOk() {
							
							// Sends the call code ",1,1"; only a reply that passes chkSocketData
							// shows the confirmation text.
							Mod_Socket.net_AA( Mod_Init.g_FormStaffCall, ",1,1", new OnSocketRetListener() {
								
								@Override
								public void onSocketRet(String st) {
									
									if( !Mod_Socket.chkSocketData( st ) ) return;
									
									// Posted through the handler, so the dialog is shown on the
									// main thread whichever thread runs this callback.
									sendMsg(MsgBoxShow2, Mod_Common.NLSTR("FormMain/menu_msg13"));
									
								}
							});
							
						}
						
						@Override
						public void onClickCancel() {
							
						}
					});
					
				} else {
					// 跳转到呼叫服务员画面
					Intent intent = new Intent();
					intent.setClass(this, FormStaffCall.class);
					startActivity(intent);
				}
			} else {
				// 简单点单 - 呼叫服务员
				if (Xml_Ini.iniSushiCheck == 1) {
					// With iniSushiCheck equal to 1, other layouts use the simple-order staff call
					// instead of the staff-call screen.
					Mod_CommonSpe.funcSimpleOrder_staff(this);
				} else {	// 跳转到呼叫服务员画面
					Intent intent = new Intent();
					intent.setClass(this, FormStaffCall.class);
					startActivity(intent);		
				}
			}
		} else if (v == pay_layout) {
			
			if( Mod_Init.iFixLayout == 4  ||  Mod_Init.iFixLayout == 2) {
				// In layouts 4 and 2, checkout takes two confirmations: a confirm dialog, then a
				// notice. Only after that does it open the history and, if configured, send the
				// ",90,1" staff call with its reply ignored.
				Mod_CommonSpe.MessageBox2Show("viewsimpleOrder/call", "viewsimpleOrder/orderConfirm", new OnClickOkCancelListener() {
	
					@Override
					public void onClickOk() {
						String showMsg = Mod_Common.NLSTR("FormMain/menu_msg12");
						Mod_CommonSpe.MessageBox1Show1("viewsimpleOrder/call", showMsg, new OnClickOkListener() {
							
							@Override
							public void onClickOk() {
								openHistory();	// 加载历史记录
								
								if( Xml_Ini.tw_mt_checkout_staffcall_flg )
								{
									Mod_Socket.net_AA( Mod_Init.g_FormStaffCall, ",90,1", new OnSocketRetListener() {
										
										@Override
										public void onSocketRet(String st) {
											
										}
									});
								}
							}
						});
					}
					
					@Override
					public void onClickCancel() {
						
					}
				});
			}
			else
			{
				openHistory();	// 加载历史记录
			}
		}else if( v == history_layout ){
			openHistory();
		} else if (v == layout_back) {
			// Opens the double-table wait screen and closes this one; it is reachable only in
			// layouts 4 and 2 in double-table mode.
			Intent intent = new Intent();
			intent.setClass(Mod_Init.g_FormMain, FormDoubleTableWaitActivity.class);
			startActivity(intent);
			finish();
		} else if(v == img_back)
		{
			// Pops the page saved at the latest drill-down; the stack must be non-empty here.
			int index=mParentCurrentPaper.size()-1;
			mCurrentPaper=mParentCurrentPaper.get(index);
			mParentCurrentPaper.remove(index);
			
			// Moves mParentGroupId up one level. A parent of "0" or "" means the top level is
			// reached and the normal group list is reloaded.
			String parent_id = Mod_Master.getGroup(mParentGroupId).getparentcd();
			mParentGroupId = parent_id;
			if( parent_id.equals("0") || parent_id.equals("")) {
				// 重新加载菜单组数据
				loadGroupData();
			} else {
				//加载上级菜单目录
				loadParentGroupData();
			}
			resetPage();
			listView.setCurrentItem(mCurrentPaper, true);
			m_GroupAdapter.notifyDataSetChanged();
			// The back arrow stays visible while drill-down levels remain on the stack.
			if (mParentCurrentPaper.isEmpty()) img_back.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the game app returns, GAME_START is posted again so the next remaining run starts.
		if(Xml_Ini.tw_game_flg) {
			sendMsg(GAME_START);
		}
		// If a subgroup was open, backGroup is posted to restore the top level and the page saved
		// at the first drill-down.
		if (mParentCurrentPaper.size() > 0)
		{
			sendMsg(backGroup);
		}
		// A result code of 0, which is also what RESULT_CANCELED is, reloads from page one at
		// once. The posted backGroup then runs afterwards and may move the pager again.
		if(resultCode==0){		
			mCurrentPaper = 0;
			loadGroupData();
			resetPage();
			if (m_GroupAdapter != null) m_GroupAdapter.notifyDataSetChanged();
		}
	}

	private void openHistory()
	{
		// Fetches the ticket's order data with code "5" and opens the history screen (layouts 2
		// and 4) or the account screen, passing the raw reply as the "ret" extra.
		Mod_Socket.net_E7(this, Mod_Common.TicketID, "5", new OnSocketRetListener() {

			@Override
			public void onSocketRet(String str) {
				// The reply is ignored while the staff-call screen exists or in single mode.
				if (Mod_Init.g_FormStaffCall != null || Mod_Init.bSingleMode == true) return;

				if( Mod_Init.iFixLayout == 3  && Mod_Init.gArriveTimes > 0  )   
				{
					Mod_CommonSpe.ShowArriveDialog( FormMenu.this, Mod_Init.gArriveMsg );
					Mod_File.WriteLog( "Life", "到达画面 补偿显示。" );
					return;
				}

				// A reply that fails the check shows the orderAddoErr text through the handler.
				if (Mod_Socket.chkSocketData(str)) {
					Intent intent = new Intent();
					intent.putExtra("ret", str);

					if(Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4 ) {
						intent.setClass(FormMenu.this, FormHistory.class);
						startActivity(intent);

					} else {

						intent.setClass(FormMenu.this, FormAccount.class);
						startActivity(intent);

						// 关闭账单画面的监听
						Mod_Interface.FormDishAddoListener = new OnClickOkListener() {
							@Override
							public void onClickOk() {
								// When the account screen finishes, the main menu reloads its data
								// through this listener.
								Mod_Init.g_FormMenuMain.LoadData();
							}
						};

					}

				} else {
					sendMsg(MsgBoxShow2, Mod_Common.NLSTR("FormMain/orderAddoErr"));
				}
			}
		});
	}

	// 界面销毁前，释放所有图片资源
	@Override
	protected void onDestroy() {
		// Stops the marquee, releases adapter images, and clears shared listeners and references,
		// so nothing keeps pointing at this destroyed screen.
		running_animation_stop();
		group_list.clear();
		if (m_GroupAdapter != null) m_GroupAdapter.releaseImages();
		m_GroupAdapter = null;
		Mod_Interface.FormDishAddoListener = null;
		// The result is set to cancelled for whichever screen started this one.
		setResult(Activity.RESULT_CANCELED);
		Mod_Init.g_FormMenu = null;

		// The timer thread is cancelled so no more Refresh10 messages are posted after
		// destruction.
		if (timerstaffclick != null) {
			timerstaffclick.cancel();
			timerstaffclick = null;
		}


		// Only these three codes are removed from the queue; any others still queued are dropped
		// by the g_FormMenu check in the handler.
		handler.removeMessages(MsgBoxShow);
		handler.removeMessages(MsgBoxShow2);
		handler.removeMessages(Refresh10);
		mParentCurrentPaper.clear();
		hideMsgDialog();

		Mod_CommonSpe.HideArriveDialog();
		super.onDestroy();
		// Cleared again after super.onDestroy, so the handler check sees null from here on.
		Mod_Init.g_FormMenu = null;		
	}

}
