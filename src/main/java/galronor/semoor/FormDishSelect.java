/*
 * Runs the dish-selection screen of an ordering tablet. Menu groups sit in a horizontally
 * scrolling grid, and the dishes of each group are shown either as fixed pages of six dishes or as
 * free-layout pages drawn from per-link XML files. A four-slot tray shows the dishes on the
 * current order. onCreate picks the layout and builds a Handler that every UI update passes
 * through. It then posts InitRun, which builds the group list, then the dish pages, then binds the
 * views, and then sends messages 101 and 3 to attach the adapters and size the group grid once the
 * layout has been measured. The fields mCurrentPaper, mCurrentCount, mGroup_Index, m_GroupLinkArr
 * and m_GroupLinkIndex keep the page counter, the highlighted group and the pagers in step.
 * Pressing the order button runs ok(), which sends the order over the socket; ok(String) handles
 * the reply and posts results back through the handler.
 */
package galronor.semoor;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import galronor.adapter.FormDishSelect_Adapter;
import galronor.adapter.FormDishSelect_Group_Adapter;
import galronor.adapter.FromDishSelectFree_Adapter;
import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_Socket;
import galronor.common.Mod_SoundPool;
import galronor.common.Mod_Struct;
import galronor.common.Mod_Xml;
import galronor.common.Xml_Ini;
import galronor.master.t_dish;
import galronor.master.t_group;
import galronor.master.t_meal;
import galronor.model.Btn;
import galronor.model.Order;
import galronor.util.MsgDialog;
import galronor.views.CycleViewPager;
import galronor.views.MyImageView;

import org.dom4j.Document;
import org.dom4j.Element;
import org.json.JSONException;

/**
 * The activity is its own click listener for every button and tray slot, and its own animation
 * listener; onAnimationEnd repeats the paging logic of onClick for the last button clicked.
 */
@SuppressLint({ "InflateParams", "ValidFragment", "SdCardPath", "HandlerLeak" })
public class FormDishSelect extends ControlActivity implements View.OnClickListener,Animation.AnimationListener{
	private CycleViewPager listView;
	private CycleViewPager freeViewPager;
	private TextView txt_menu_msg1;
	private TextView txt_menu_msg2;
	private TextView txt_menu_msg3;
	private TextView txt_menu_msg5;
	private TextView txt_menu_msg6;
	private TextView txt_menu_msg7;
	private TextView txt_pagecount;
	private Button btn_Previous;
	private Button btn_Next;
	private Button btn_Previous_free;
	private Button btn_Next_free;
	private ImageView btn_Previous_group;
	private ImageView btn_Next_group;
	private LinearLayout btn_Order;
	private TextView txt_order; 
	private TextView txt_history;
	private ImageView btn_Order_img;
	private ImageView staff_call_layout;
	private ImageView pay_layout;
	private ImageView back_menu_layout;
	private ImageView history_layout;
	private TextView txt_tableName;
	private MyImageView iv_dish_1;
	private MyImageView iv_dish_2;
	private MyImageView iv_dish_3;
	private MyImageView iv_dish_4;
	private View sub_dish_1;
	private View sub_dish_2;
	private View sub_dish_3;
	private View sub_dish_4;
	private TextView txt_dinner_over;
	// Flat list of dishes across all groups, in group order, with each group padded with blank
	// dishes to a multiple of six. The fixed pages in dataList are slices of six taken from it.
	private List<t_dish> data_list = new ArrayList<t_dish>();
	private FormDishSelect_Adapter m_dishAdapter;
	private FormDishSelect_Group_Adapter m_groupAdapter;
	private FromDishSelectFree_Adapter m_freeDishAdapter;
	// Link codes of the group now shown, one per free-layout page. Null means the group is shown
	// as fixed six-dish pages.
	private String[] m_GroupLinkArr = null;
	// Every group's link codes joined in group order. This array backs freeViewPager. It stays
	// null unless loadFreeData filled it, and many branches test it to choose between the free
	// pager and the fixed pager.
	private String[] m_FreeGroupLinkArr = null;
	// Maps a group id to that group's own link codes. The free-pager code uses it to count how
	// many pager items come before a group.
	private Map<String,String[]> m_FreeGroupLinkMap = null;
	private GridView gridView; 
	private LinearLayout containLayout;
	// Position in m_GroupLinkArr of the free page now shown; -1 while the group is in fixed mode.
	private int m_GroupLinkIndex = -1;
	private ArrayList<Btn> m_CurBtnList = new ArrayList<Btn>();
	private List<String> orderedList = new ArrayList<String>();
	private List<t_group> group_list = new ArrayList<t_group>();
	private TextView txt_running;
	private List<MyImageView> imageViews_list=new ArrayList<MyImageView>();
	private List<View> subdish_list=new ArrayList<View>();
	private String mGroupId = "";
	// Current page. In fixed mode it follows the dish pager, with the one-item offset described in
	// message 6. In free mode it equals m_GroupLinkIndex, so it is zero-based there.
	private int mCurrentPaper = 0;
	// Page total used for the counter text and as a modulo divisor. In fixed mode it is the size
	// of dataList; in free mode it is the link count of the current group. ScrollGroup raises zero
	// to one.
	private int mCurrentCount = 0;
    // Current item of freeViewPager. Pager items are one ahead of indexes into m_FreeGroupLinkArr,
    // so the code loads layout info for item minus one. The value -1 makes onPageSelected skip its
    // group recalculation.
    private int mFreeCurrentDishIndex = -1;
    // Number of group cells that fit across containLayout; the width of one cell is the container
    // width divided by this.
    private final int mItemCount = 6;
    private HorizontalScrollView hscrollview = null;
    private LinearLayout m_freeLayout = null;
    private LinearLayout m_fixLayout = null;
    private LinearLayout linearlayout_train;
    public BascLayout LayoutMain = null;
    private MsgDialog msg_dialog = null;
    private Timer timer;
    // Width of one group cell in pixels, set in message 3. Multiplied by mGroup_Index, it gives
    // the scroll offset of the group strip.
    int columnWidth = 0;
    int m_freelayout_width = 0;
    int m_freelayout_height = 0;
    // Set to the pager scroll state by the dish pager, and set to 1 and then 2 around each tray
    // refresh in showOrderingDishData.
    private int mPageScrollStat = 0;
    private Handler handler = null;
    // Index in group_list of the highlighted group. Paging, group buttons and taps on the grid all
    // keep it in step with the page shown.
    private int mGroup_Index = -1;
	Bitmap soldOutBitmap = null;
	Bitmap lowStock1Bitmap = null;
	Bitmap lowStock2Bitmap = null;
	Bitmap lowStock3Bitmap = null;
    // One map per dish page, in pager order. Type "1" holds a link code string under "data"; type
    // "2" holds a list of six t_dish under "data".
    List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String,Object>>();
    // Set when the user taps a group cell, so the next group change leaves the strip where the
    // user tapped instead of auto-scrolling it. The flag is cleared after one use.
    private boolean bClickList = false;
    int imageViews = -1;
    // Page background bitmap. parseGroupViewXml draws stock badges onto it and then hands it to a
    // drawable.
    private Bitmap CurPageBitmap = null;
    private String CurBitmapFileName = "";
	
    @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in a shared slot, so socket callbacks such as ok(String) can reach
        // it. Myfinish clears the slot, which also makes the handler drop late messages.
        Mod_Init.g_FormDishSelect = this;
        Intent intent = getIntent();
        String group_id = intent.getStringExtra("group_id");
        // Layouts 2 and 4 use the mt screens. Devices below 7.4 take the 8inch variant, and layout
        // 4 with tw_mt_menu_dsp_flg 2 takes the dsp variant. Layout 3 uses the tainan screen, and
        // any other layout uses the default one.
        if(Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2){
        	if(Mod_Init.SizeOfDevice < 7.4){
        		
        		if(Mod_Init.iFixLayout == 4 && Xml_Ini.tw_mt_menu_dsp_flg == 2){
        			setContentView(R.layout.formdishselect_mt_8inch_dsp);
        		}else{
        			setContentView(R.layout.formdishselect_mt_8inch);
        		}
        	}
        	else{
        		if(Mod_Init.iFixLayout == 4 && Xml_Ini.tw_mt_menu_dsp_flg == 2){
        			setContentView(R.layout.formdishselect_mt_dsp);
        		}else{
        			setContentView(R.layout.formdishselect_mt);
        		}
        	}
        }
        else{
        	if(Mod_Init.iFixLayout == 3)
        		setContentView(R.layout.formdishselect_tainan);
        	else
        	    setContentView(R.layout.formdishselect_layout);
        }

        // Keeps the screen on and hides the status bar while the menu is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        m_freeLayout = (LinearLayout) findViewById(R.id.llayout_free);
        m_fixLayout = (LinearLayout) findViewById(R.id.llayout_fix);
        txt_dinner_over = (TextView) findViewById(R.id.txt_dinner_over);
        m_freeLayout.setOnTouchListener(new TouchListenerImp());
        // Runs on the main thread that created it, so socket callbacks and timers reach the views
        // by sending numbered messages through sendMsg or sendEmptyMsg.
        handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg){
        		super.handleMessage(msg);
        		// Myfinish nulls group_list and the shared slot, so messages that arrive after the
        		// screen has closed are dropped instead of touching cleared fields.
        		if(Mod_Init.g_FormDishSelect != null){
	        		if(group_list == null){
	        			return;
	        		}
        		}
        		else{
        			return;
        		}
        		
        		switch (msg.what) {
				// Releases the dish adapter's press lock so another dish tap is accepted.
				case -1:
					m_dishAdapter.bISPressed = false;
					break;
				case 1:
					showOrderingDishData();
					break;
				case 2:
					clearData(0);
					break;
				// Builds the group grid. It does nothing until containLayout has been measured,
				// because a zero width would give zero-wide columns.
				case 3:
					try{
						Log.e("FormDishSelect", "msg 3...");
						if(containLayout.getWidth() != 0){
							if(timer != null){
								timer.cancel();
								timer = null;
							}
						Log.e("FormDishSelect", "create gridview start");
						// Example: a container 600 px wide with density 1.5 gives w 100 and
						// columnWidth 150. Eight groups give a grid (100+4)*8*1.5 = 1248 px wide,
						// so the horizontal scroll view can scroll it.
						int w = containLayout.getWidth() / mItemCount;
						int h = containLayout.getHeight();
						
						float mDensity = Mod_Init.mDensity;
						columnWidth = (int) (w * mDensity);
						w = (int) ((w + 4) * group_list.size() * mDensity);  
						h = (int) (h * mDensity);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);  
						gridView.setLayoutParams(params);     
						gridView.setAdapter(m_groupAdapter);
						
						gridView.setNumColumns(group_list.size());  
						gridView.setHorizontalSpacing(5);
						gridView.setColumnWidth(columnWidth);		
						// A tap on the cell that is already selected is ignored. Any other tap
						// records the group, sets bClickList so the strip keeps its position, and
						// moves the pager to that group.
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
						    @Override  
							public void onItemClick(AdapterView<?> arg0, View arg1,  
									int arg2, long arg3) {  
								if(m_groupAdapter.getmSelectedIndex() != arg2){
									mGroup_Index = arg2;
									m_groupAdapter.setmSelectedIndex(arg2);
									String group_id = group_list.get(arg2).getId();
									mGroupId = group_id;
									bClickList = true;
									ScrollGroup(group_id);
								}

							}  
						});

						// The free layout has been measured by now. TouchListenerImp divides by
						// these sizes to map touches into the standard 920 by 380 button space.
						m_freelayout_width = m_freeLayout.getWidth();
						m_freelayout_height = m_freeLayout.getHeight();	
						if(m_freeDishAdapter != null){
							m_freeDishAdapter.setLayOutSize(m_freelayout_width, m_freelayout_height);
						}
						// Scrolls the strip to the selected group only after the grid has its
						// final width.
						sendMsg(8, null);
						}				
					}catch(Exception e){
						Mod_File.WriteLogDirect("execp", e.toString());
					}
					break;
				// On mt layouts this closes the screen. On other layouts it returns to the first
				// group, or to "" when there are no groups, resets the tray and empties the order.
				case 4:
					if(Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4){
						clearData(1);
						setResult(RESULT_CANCELED);
						Myfinish(false);
					}else{
						// An empty group id makes loadData find no group, so the page state is
						// only reset.
						if(group_list.size() > 0)
							ScrollGroup(group_list.get(0).getId());
						else
							ScrollGroup("");
						clearData(0);
						Order.clear();
					}
					break;
				case 5:
					showOrderingDishData();
					break;
				// Re-applies mCurrentPaper to the dish pager. In loop mode (self_dish_loop_flg
				// with layout 4) the pager item is mCurrentPaper - 1; otherwise it is
				// mCurrentPaper, because the non-loop pager is offset by one item.
				case 6:
					if(listView != null){
						Log.e("VP", "Current page:" + Mod_Common.ToString(mCurrentPaper));
						listView.setCurrentItem((Xml_Ini.self_dish_loop_flg && Mod_Init.iFixLayout==4) ? mCurrentPaper - 1 : mCurrentPaper,false);
					}
					break;
				case 7:
					if(m_FreeGroupLinkArr != null){
						freeViewPager.setCurrentItem(mFreeCurrentDishIndex,false);
						Log.e("FromDishSelect", "change page---" + mFreeCurrentDishIndex);
						m_freeDishAdapter.loadFreeLayoutInfo(mFreeCurrentDishIndex - 1);
						Log.e("Dish", "setCurrentItem:" + mFreeCurrentDishIndex);
					}
					break;
				// The first scroll puts the selected cell at the left edge. On layout 4 the second
				// scroll replaces it and puts the cell's right edge at the container's right edge:
				// with a 600 px container, density 1 and index 7, (100+4)*8-600 = 232.
				// HorizontalScrollView clamps offsets that fall out of range.
				case 8:
					hscrollview.scrollTo(mGroup_Index * columnWidth, 0);
					if(Mod_Init.iFixLayout == 4){
						hscrollview.scrollTo((int)((containLayout.getWidth() / mItemCount + 4) * (mGroup_Index+1) * Mod_Init.mDensity - containLayout.getWidth()), 0);
					}
					break;
				// Rebuilds whichever page view is active. Without a free pager it either reloads
				// the free page or re-creates the fixed adapter at the same page. With a free
				// pager it re-creates the free adapter and restores the item.
				case 13:
					if(m_FreeGroupLinkArr == null){
						if(m_GroupLinkArr != null){
							reloadFreeLayout();
							return;
						}else{
							if(Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2){
								loadFixData(mGroupId,true);
							}
							
							if(m_dishAdapter != null){
								
								m_dishAdapter = new FormDishSelect_Adapter(FormDishSelect.this,dataList);
								listView.setAdapter(m_dishAdapter);
								listView.setCurrentItem((Xml_Ini.self_dish_loop_flg && Mod_Init.iFixLayout==4) ? mCurrentPaper - 1 : mCurrentPaper,false);
								m_dishAdapter.notifyDataSetChanged();
							}
						}
						return;
					}
						if(m_freeDishAdapter != null){
							int index = mFreeCurrentDishIndex;
							// Holding -1 while the adapter is swapped and the item is set makes
							// onPageSelected return without recalculating the group; the saved
							// index is restored after.
							mFreeCurrentDishIndex = -1;
							m_freeDishAdapter = new FromDishSelectFree_Adapter(FormDishSelect.this,m_FreeGroupLinkArr);
							freeViewPager.setAdapter(m_freeDishAdapter);
							m_freeDishAdapter.setLayOutSize(m_freelayout_width, m_freelayout_height);
							m_freeDishAdapter.loadFreeLayoutInfo(index - 1);
							freeViewPager.setCurrentItem(index);
							mFreeCurrentDishIndex = index;
						}
					break;
				// Closes the screen; FormOrderOk sends this after an order succeeds.
				case 32:
					clearData(1);
					setResult(RESULT_CANCELED);
					Myfinish(false);
					break;
				// Any flag other than 1 resets the tray slot images but keeps the slot list.
				case 33:
					clearData(2);
					break;
				// Runs after an order whose reply carried game times. With tw_game_flg it launches
				// an external app by a fixed component and decrements the count, and
				// onActivityResult sends 34 again, so launches repeat until the count reaches
				// zero. In double-table mode with no games left, it opens the wait screen and
				// closes the menu screens.
				case 34:
					if (Mod_Common.g_GameTimes > 0) {
						if (Mod_Common.g_GameResultStr != null
								&& !Mod_Common.g_GameResultStr.equals("")) {
							if (Xml_Ini.tw_game_flg) {
								Intent intent = new Intent(Intent.ACTION_MAIN);  
						        intent.addCategory(Intent.CATEGORY_LAUNCHER);  
						        ComponentName cn=new ComponentName("com.example.gameapp", "com.example.gameapp.MainActivity");  
						        intent.setComponent(cn);  
						        intent.setFlags(0x65);  
								intent.putExtra("slip_cd", Mod_Common.ToInt(Mod_Common.nowTicketID));
								startActivityForResult(intent, 1);
								Mod_File.WriteLog("FormDishSelect---->打开游戏APP时，传送的slip_cd： --" +Mod_Common.nowTicketID);
								Mod_Common.g_GameTimes -= 1;
							}else{
								Intent intent = new Intent();
								intent.putExtra("type", "game");
								intent.setClass(FormDishSelect.this, FormMediaPlayActivity.class);
								startActivity(intent);
							}
						}
					}else if(Mod_Init.bDoubleTable){
						Intent intent = new Intent();
						intent.setClass(Mod_Init.g_FormMain, FormDoubleTableWaitActivity.class);
						startActivity(intent);
						Mod_Common.finish(Mod_Init.g_FormMenu);
						Mod_Common.finish(Mod_Init.g_FormDishSelect);
						Mod_Common.finish(Mod_Init.g_FormAdvertise);
					}
					break;
				// Message 72 carries the arrival text in msg.obj; messages 81 and 0 carry a string
				// for the message dialog.
				case 72:
					String retStr = (String)msg.obj;
					if (Mod_Init.g_FormDishSelect != null)
						Mod_CommonSpe.ShowArriveDialog(FormDishSelect.this, retStr);
					break;
				case 73:
					Mod_CommonSpe.startScreenSaverForMT(FormDishSelect.this);
					break;
				case 81:
					if(msg.obj != null){
						String hintStr = (String) msg.obj;
						showMsgDialog(hintStr,0,null);
					}
					break;
				case 0:
					
					showMsgDialog((String)msg.obj,0,null);
					break;
				// Second stage of start-up, sent from InitRun once the views exist. It attaches
				// the dish adapter, gives it the measured pager size, and loads the free-layout
				// info when the current page is of type "1".
				case 101:
					
					listView.setAdapter(m_dishAdapter);
					listView.setCurrentItem((Xml_Ini.self_dish_loop_flg && Mod_Init.iFixLayout==4) ? mCurrentPaper - 1 : mCurrentPaper,false);
					m_dishAdapter.setLayOutSize(listView.getWidth(), listView.getHeight());
					m_dishAdapter.notifyDataSetChanged();
					
					// mCurrentPaper is one-based here, so index is the dataList entry of the
					// current page, floored at 0.
					int index = mCurrentPaper - 1;
					if(index < 0) index = 0;
					if(dataList.size() > index){
						if(dataList.get(index).get("type").equals("1")){
							if(m_dishAdapter != null)
								m_dishAdapter.loadFreeLayoutInfo((String)dataList.get(index).get("data"));
						}
					}
					
					txt_dinner_over.setVisibility(View.INVISIBLE);
					break;
				// Rebuilds every dish page. data_list is emptied because showDishData rebuilds it
				// only when it is empty; the screen then returns to mGroupId with strip scrolling
				// enabled.
				case 102:
					
					data_list.clear();
					showDishData();
					bClickList = false;
					ScrollGroup(mGroupId);
					
					break;
				default:
					break;
				}
        		
        	}
        };
        // The group to open first comes from the intent. index defaults to 0 and selects the
        // highlighted grid cell until the group list is built.
        mGroupId = group_id;
        mGroup_Index = intent.getIntExtra("index", 0);
        m_groupAdapter = new FormDishSelect_Group_Adapter(this,group_list);
        m_groupAdapter.setmSelectedIndex(mGroup_Index);
        // Posting InitRun lets onCreate return before the group and dish lists are built and the
        // views are bound.
        handler.postDelayed(InitRun, 1);
	}
    
	// Each return from the launched game app re-enters message 34, which launches the next game
	// while g_GameTimes is positive.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {    
		super.onActivityResult(requestCode, resultCode, data);
		if (Xml_Ini.tw_game_flg) {
			sendMsg(34, null);
		}
		
	}  

	private void shake(){
	}
	
	private void center_animation(boolean bLeft){
	}
	
	// Slides the tray layout away with a one-second translate to -1.5 of its own width, plays the
	// slide sound, hides or disables the order button, and empties the four tray slots after 500
	// ms.
	private void train_animation(){
		// 加入alpha的渐入渐出功能。
        AnimationSet set = new AnimationSet(true);
 
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);
 
        // 滑动卡车动画,使用TranslateAnimation控制滑动的距离和方向。
        animation = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0f, 
        		Animation.RELATIVE_TO_SELF, -1.5f,
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(1000);
        set.addAnimation(animation);

        linearlayout_train.startAnimation(animation);
        
        Mod_SoundPool.play("slide.wav");
        
        // Layouts 1 and 3 keep the order button visible but disabled; the others hide it and stop
        // its flashing.
        if(Mod_Init.iFixLayout == 1 || Mod_Init.iFixLayout == 3){
        	btn_Order.setEnabled(false);
        }else{
        	btn_Order.setVisibility(View.INVISIBLE);
        	stopFlick(btn_Order);
        }
        
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				iv_dish_1.setImageResource(R.drawable.bottom_dish_2);
				iv_dish_2.setImageResource(R.drawable.bottom_dish_2);
				iv_dish_3.setImageResource(R.drawable.bottom_dish_2);
				iv_dish_4.setImageResource(R.drawable.bottom_dish_2);
				
				sub_dish_1.setVisibility(View.INVISIBLE);
				sub_dish_2.setVisibility(View.INVISIBLE);
				sub_dish_3.setVisibility(View.INVISIBLE);
				sub_dish_4.setVisibility(View.INVISIBLE);
			}
		}, 500);
        
        
	}
	// Start-up sequence. showGroupData must run first because showDishData pages the dishes by
	// group. initView must run before loadData, which uses the pagers, layouts and counter text.
	private Runnable InitRun = new Runnable() {			
		@Override
		public void run() { 
			showGroupData();
			showDishData();
			initView();
			loadData(mGroupId,false);
			if(Mod_Init.iFixLayout == 4){
				LinearLayout layout_group = (LinearLayout) findViewById(R.id.layout_group);
				LinearLayout layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
				String _strDish =  "FFFFFF";

				// Reads the group bar colour from the colour-definition JSON as six hex digits and
				// adds full alpha: "FFFFFF" parses to 0x00FFFFFF, and adding 0xFF000000 gives
				// opaque white. When the key cannot be read, the "FFFFFF" default stays.
				if(Mod_Init.gColorDefinationJson != null){
					if(layout_group != null){
						try {
							_strDish = Mod_Common.ObjectToString(Mod_Init.gColorDefinationJson.get("GROUP_BG_COLOR"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						layout_group.setBackgroundColor(Integer.parseInt(_strDish, 16) + 0xFF000000);
						layout_bottom.setBackgroundColor(Integer.parseInt(_strDish, 16) + 0xFF000000);
					}
				}
					
				// This local variable shadows the field, so the CurPageBitmap field is not changed
				// by these loads. A single drawable is shared by the three previous buttons, and
				// another by the three next buttons.
				Bitmap CurPageBitmap = Mod_Bitmap.LoadBMP("mt_previous.jpg");
				Drawable d = new BitmapDrawable(getResources(),CurPageBitmap);
				btn_Previous.setBackgroundDrawable(d);
				btn_Previous_free.setBackgroundDrawable(d);
				btn_Previous_group.setImageDrawable(d);
				btn_Previous_group.setBackgroundDrawable(null);
				CurPageBitmap = Mod_Bitmap.LoadBMP("mt_next.jpg");
				d = new BitmapDrawable(getResources(),CurPageBitmap);
				btn_Next.setBackgroundDrawable(d);
				btn_Next_free.setBackgroundDrawable(d);
				btn_Next_group.setImageDrawable(d);
				btn_Next_group.setBackgroundDrawable(null);
				// On layout 4 with tw_mt_show_pagebtn_flg off, the dish page buttons are removed
				// and paging is done by swiping.
				if (!Xml_Ini.tw_mt_show_pagebtn_flg && Mod_Init.iFixLayout == 4){
					btn_Previous.setVisibility(View.GONE);
				    btn_Previous_free.setVisibility(View.GONE);
				    btn_Next.setVisibility(View.GONE);
				    btn_Next_free.setVisibility(View.GONE);
				}
				
				CurPageBitmap = Mod_Bitmap.LoadBMP("mt_order.jpg");
				d = new BitmapDrawable(getResources(),CurPageBitmap);
				btn_Order_img.setImageDrawable(d);
				CurPageBitmap = Mod_Bitmap.LoadBMP("mt_staffCall.jpg");
				d = new BitmapDrawable(getResources(),CurPageBitmap);
				staff_call_layout.setImageDrawable(d);
				CurPageBitmap = Mod_Bitmap.LoadBMP("mt_checkout.jpg");
				d = new BitmapDrawable(getResources(),CurPageBitmap);
				pay_layout.setImageDrawable(d);
				CurPageBitmap = Mod_Bitmap.LoadBMP("mt_history.jpg");
				d = new BitmapDrawable(getResources(),CurPageBitmap);
				history_layout.setImageDrawable(d);
				CurPageBitmap = Mod_Bitmap.LoadBMP("mt_top.jpg");
				d = new BitmapDrawable(getResources(),CurPageBitmap);
				back_menu_layout.setImageDrawable(d);
				
				if (Mod_Init.bItemPriceLeftUp)
				{
					TextView view_vietnam = (TextView)findViewById(R.id.view_vietnam);
					view_vietnam.setVisibility(View.VISIBLE);
					TextView txt_vietnam_dump = (TextView)findViewById(R.id.txt_vietnam_dump);
					txt_vietnam_dump.setVisibility(View.VISIBLE);
				}
				
				LinearLayout layout_logo = (LinearLayout) findViewById(R.id.layout_logo);
				if(layout_logo != null){
					CurPageBitmap = Mod_Bitmap.LoadBMP("mt_logo.jpg");
					d = new BitmapDrawable(getResources(),CurPageBitmap);
					layout_logo.setBackgroundDrawable(d);
				}
			}else if(Mod_Init.iFixLayout == 2){
				LinearLayout layout_logo = (LinearLayout) findViewById(R.id.layout_logo);
				if(layout_logo != null){
					layout_logo.setBackgroundDrawable(getResources().getDrawable(R.drawable.mt_top_menu));
				}
			}
			// Sets the page counter for the starting group, then fills the tray and scrolls the
			// strip to the starting cell.
			SwitchDish(mGroupId);

			if(imageViews_list != null){
				showOrderingDishData();

				hscrollview.scrollTo(mGroup_Index * columnWidth, 0);
				if(Mod_Init.iFixLayout == 4){
					hscrollview.scrollTo((int)(((containLayout.getWidth() / mItemCount + 4) * (mGroup_Index+1)) * Mod_Init.mDensity - containLayout.getWidth()), 0);
				}
			}
			
			//画面をロードすると自動的にカテゴリーとメニュー情報をロードする
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Sent 100 ms later, when the views have usually been laid out. Message 101
					// attaches the dish pager and message 3 sizes the group grid; message 3 checks
					// the width again before it does anything.
					sendMsg(101, null);					
					sendMsg(3, null);
				}
			}, 100);
		}
	};
	
	// Starts the scrolling top message on layout 2, and on layout 4 unless the dsp screen is used.
	@SuppressLint("NewApi")
	private void running_animation_start(){
					
		if(Mod_Init.iFixLayout == 2 || (Mod_Init.iFixLayout == 4  && Xml_Ini.tw_mt_menu_dsp_flg != 2)){
			// The message follows the language: l2 and l3 pick their own text, and any other
			// language uses the default.
			String rollMsg = Mod_Init.g_FormMain.inicommonTopMsg;
			if(Mod_Init.Language.equals("l2"))
				rollMsg = Mod_Init.g_FormMain.inicommonTopMsg2;
			else if(Mod_Init.Language.equals("l3"))
				rollMsg = Mod_Init.g_FormMain.inicommonTopMsg3;
			
			// An empty message leaves the text view hidden.
			if(rollMsg.length() != 0){
				// The animation is built once and reused. It runs from the parent's right edge to
				// minus the text's own width, so the text fully leaves on the left.
				if(running_animation == null){
					running_animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f , Animation.RELATIVE_TO_SELF, -1.0f ,
													Animation.RELATIVE_TO_PARENT, 0.0f ,Animation.RELATIVE_TO_PARENT, 0.0f );
					// Duration grows in 10-second steps per 12 characters: a 30-character message
					// gives (30/12+1)*10000 = 30000 ms.
					running_animation.setDuration(((rollMsg.length()/12) + 1)*10000 );//设置动画持续时间
					
					running_animation.setRepeatCount(Animation.INFINITE);
					
				}
				txt_running.setVisibility(View.VISIBLE);
				// The text view is sized to the measured text width plus 100 px, so the whole
				// message fits on one line while it moves.
				float textwidth = txt_running.getPaint().measureText(rollMsg);
				LinearLayout.LayoutParams   params = new LinearLayout.LayoutParams( (int)textwidth + 100,LinearLayout.LayoutParams.MATCH_PARENT);
				if(Mod_Init.SizeOfDevice < 7.4){
					params.setMargins(5, 5, 5, 5);
				}else{
					params.setMargins(10, 10, 10, 10);
				}
				
				txt_running.setLayoutParams(params);
				txt_running.setText(rollMsg);
				txt_running.startAnimation(running_animation);
			}
		}
	}
	
	private Animation running_animation = null;
	
	// Cancels the scroll and drops the animation, so the next start builds it again.
	private void running_animation_stop(){
		if(running_animation != null){
			running_animation.cancel();
			running_animation = null;
		}
	}
	
	// Lets other screens post a numbered message into this handler.
	public void sendEmptyMsg(int what){
		if(handler != null){
    		handler.sendEmptyMessage(what);
    	}
	}
	
    // Binds every view and listener. InitRun calls it once, before loadData and the handler
    // messages that use these fields.
    private void initView() {
    	Log.e("db", "initVIew  --1");
    	back_menu_layout = (ImageView) findViewById(R.id.top_menu_layout);
    	linearlayout_train = (LinearLayout) findViewById(R.id.linearlayout_train);
    	back_menu_layout.setOnClickListener(this);
    	Log.e("db", "initVIew  --2");
    	txt_pagecount = (TextView)findViewById(R.id.txt_page);
    	txt_tableName = (TextView)findViewById(R.id.txt_tableName);      	

		// Shows the name of the current table in the header.
		txt_tableName.setText(Mod_Common.getNowTableName());
		Log.e("db", "initVIew  --3");
    	staff_call_layout = (ImageView) findViewById(R.id.staffcall_layout);
    	pay_layout = (ImageView) findViewById(R.id.pay_layout);
    	history_layout = (ImageView) findViewById(R.id.history_layout);
    	hscrollview = (HorizontalScrollView) findViewById(R.id.hscrollview);
    	Log.e("db", "initVIew  --4");
    	staff_call_layout.setOnClickListener(this);
    	pay_layout.setOnClickListener(this);
    	if(history_layout != null)
    		history_layout.setOnClickListener(this);
    	
    	Log.e("db", "initVIew  --5");
    	btn_Previous = (Button) findViewById(R.id.btn_previous);
    	btn_Next = (Button) findViewById(R.id.btn_next);
    	btn_Previous_free = (Button) findViewById(R.id.btn_previous_free);
    	btn_Next_free = (Button) findViewById(R.id.btn_next_free);
    	Log.e("db", "initVIew  --6");
    	btn_Previous_group = (ImageView) findViewById(R.id.btn_previous_group);
    	btn_Next_group = (ImageView) findViewById(R.id.btn_next_group);
    	
    	Log.e("db", "initVIew  --7");
		btn_Order = (LinearLayout) findViewById(R.id.btn_order);
		btn_Order_img = (ImageView) findViewById(R.id.btn_order_img);
		
		Log.e("db", "initVIew  --8");
    	btn_Previous_free.setOnClickListener(this);
    	btn_Next_free.setOnClickListener(this);
    	btn_Previous_group.setOnClickListener(this);
    	btn_Next_group.setOnClickListener(this);
    	
    	Log.e("db", "initVIew  --9");
    	btn_Previous.setOnClickListener(this);
    	btn_Next.setOnClickListener(this);
    	btn_Order.setOnClickListener(this);
    	btn_Order_img.setOnClickListener(this);
		
		Log.e("db", "initVIew  --10");
    	txt_menu_msg1 = (TextView)findViewById(R.id.txt_menu_msg1);
    	txt_menu_msg2 = (TextView)findViewById(R.id.txt_menu_msg2);
		txt_history = (TextView)findViewById(R.id.txt_history);
    	txt_menu_msg3 = (TextView)findViewById(R.id.txt_menu_msg3);
    	Log.e("db", "initVIew  --11");
		txt_menu_msg5 = (TextView)findViewById(R.id.txt_menu_msg5);
    	txt_menu_msg6 = (TextView)findViewById(R.id.txt_menu_msg6);
    	txt_menu_msg7 = (TextView)findViewById(R.id.txt_menu_msg7);
		txt_order = (TextView)findViewById(R.id.txt_order);
    	txt_running = (TextView)findViewById(R.id.txt_running);
    	
    	txt_menu_msg1.setText(Mod_Common.NLSTR("FormMain/menu_msg1"));
    	txt_menu_msg2.setText(Mod_Common.NLSTR("FormMain/menu_msg2"));
		if (txt_history != null)
	    	txt_history.setText(Mod_Common.NLSTR("FormMain/history"));
    	Log.e("db", "initVIew  --12");
    	txt_menu_msg3.setText(Mod_Common.NLSTR("FormMain/menu_msg3"));
		txt_order.setText(Mod_Common.NLSTR("FormMain/menu_msg4"));
    	//画面からの提示
    	txt_menu_msg5.setText(Mod_Common.NLSTR("FormMain/menu_msg5").replace("\\r\\n", "\n"));	
    	// Texts 5 to 7 store line breaks as the literal characters backslash-r-backslash-n; these
    	// replace calls turn them into real newlines.
    	txt_menu_msg6.setText(Mod_Common.NLSTR("FormMain/menu_msg6").replace("\\r\\n", "\n"));	
    	txt_menu_msg7.setText(Mod_Common.NLSTR("FormMain/menu_msg7").replace("\\r\\n", "\n"));	
		
		iv_dish_1 = (MyImageView)findViewById(R.id.iv_dish_1);
		iv_dish_2 = (MyImageView)findViewById(R.id.iv_dish_2);
		iv_dish_3 = (MyImageView)findViewById(R.id.iv_dish_3);
		iv_dish_4 = (MyImageView)findViewById(R.id.iv_dish_4);
		iv_dish_1.setOnClickListener(this);
		iv_dish_2.setOnClickListener(this);
		iv_dish_3.setOnClickListener(this);
		iv_dish_4.setOnClickListener(this);
		// The order of the tray slots in this list is the slot index. showOrderingDishData stores
		// that index as each slot's tag, and onClick reads the tag back.
		imageViews_list.clear();
		imageViews_list.add(iv_dish_1);
		imageViews_list.add(iv_dish_2);
		imageViews_list.add(iv_dish_3);
		imageViews_list.add(iv_dish_4);
		
		Log.e("db", "initVIew  --13");
		sub_dish_1 = findViewById(R.id.btn_subdish_1);
		sub_dish_2 = findViewById(R.id.btn_subdish_2);
		sub_dish_3 = findViewById(R.id.btn_subdish_3);
		sub_dish_4 = findViewById(R.id.btn_subdish_4);
		
		subdish_list.clear();
		subdish_list.add(sub_dish_1);
		subdish_list.add(sub_dish_2);
		subdish_list.add(sub_dish_3);
		subdish_list.add(sub_dish_4);
		Log.e("db", "initVIew  --14");
    	containLayout = (LinearLayout)findViewById(R.id.containlayout);
    	gridView = (GridView) findViewById(R.id.group_gridview);
		listView = (CycleViewPager) findViewById(R.id.dish_listview);
		// The adapter is created here but attached to the pager only in message 101, once the
		// pager has a size.
		m_dishAdapter = new FormDishSelect_Adapter(this,dataList);
		Log.e("db", "initVIew  --15");

		// The dish pager's page logic runs in onPageScrolled. That callback fires many times
		// during a swipe, so each branch acts only when the current item differs from the page
		// already recorded.
		listView.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
					// In loop mode mCurrentPaper equals the pager item. The page shown is (count +
					// item) % count + 1: with 10 pages, item 3 shows "4/10".
					if(Xml_Ini.self_dish_loop_flg && Mod_Init.iFixLayout == 4){
						if(mCurrentCount > 0){
							if(listView.getCurrentItem() != mCurrentPaper){
								
								mCurrentPaper = listView.getCurrentItem();
								settext(Mod_Common.ToString((mCurrentCount + mCurrentPaper) %mCurrentCount  + 1) + "/" + Mod_Common.ToString(mCurrentCount));
								showPageNoWithCategory(((mCurrentCount + mCurrentPaper) %mCurrentCount + 1) );
								Log.e("VP", "Current page:" + Mod_Common.ToString(mCurrentPaper));
								
								// The shown page minus one is the dataList index, so a type "1"
								// page loads its free-layout info as it comes into view.
								int index = (mCurrentCount + mCurrentPaper) % mCurrentCount + 1 - 1;
								if(index < 0) index = 0;
								if(dataList.size() > index){
									if(dataList.get(index).get("type").equals("1")){
										if(m_dishAdapter != null)
											m_dishAdapter.loadFreeLayoutInfo((String)dataList.get(index).get("data"));
									}
								}
								
								shiftPageToChangeGroup(mCurrentPaper);
							}											
					}					
				}else{ 					
					// In non-loop mode the pager is one item ahead, so mCurrentPaper is the item
					// minus one: with 10 pages, item 1 gives paper 0 and "1/10".
					if(mCurrentCount > 0){
						if(listView.getCurrentItem() != mCurrentPaper - 1){
							
							mCurrentPaper = listView.getCurrentItem() - 1;
							settext(Mod_Common.ToString((mCurrentCount + mCurrentPaper) %mCurrentCount  + 1) + "/" + Mod_Common.ToString(mCurrentCount));
							showPageNoWithCategory(((mCurrentCount + mCurrentPaper) %mCurrentCount + 1) );
							Log.e("VP", "Current page:" + Mod_Common.ToString(mCurrentPaper));
							
							int index = (mCurrentCount + mCurrentPaper) % mCurrentCount + 1 - 1;
							if(index < 0) index = 0;
							if(dataList.size() > index){
								if(dataList.get(index).get("type").equals("1")){
									if(m_dishAdapter != null)
										m_dishAdapter.loadFreeLayoutInfo((String)dataList.get(index).get("data"));
								}
							}
							shiftPageToChangeGroup(mCurrentPaper);
						}										
					}					
				}
			}
			
			@Override
			public void onPageSelected(int arg0) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Records the scroll state as reported by the pager.
				mPageScrollStat = arg0;
			}
		});
		
		// The free-layout pager exists only on layout 4.
		if(Mod_Init.iFixLayout == 4){
			freeViewPager = (CycleViewPager) findViewById(R.id.center_viewpager);
			freeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					Log.e("FromDishSelect", "onPageScrolled---" + arg0);
				}
				
				// Maps the selected pager item back to a group and a link index. It walks the
				// groups and adds up their link counts until the total reaches the item. Example:
				// group A has 3 links and B has 2; moving from item 3 to item 4 crosses into B, so
				// the link index becomes 0 and mGroup_Index goes up by one.
				@Override
				public void onPageSelected(int arg0) {

				    int currentItemIndex = freeViewPager.getCurrentItem();

					// Reselecting the current item, or the -1 set while the adapter is swapped,
					// leaves all state unchanged.
					if(currentItemIndex == mFreeCurrentDishIndex){
						
						return;
					}else{
						if(mFreeCurrentDishIndex != -1){
							int index = 0;
							for(int i=0;i<group_list.size();i++){
								t_group tg = group_list.get(i);
								String[] freeLinkArr = m_FreeGroupLinkMap.get(tg.getId());
								
								if(freeLinkArr != null){
									index += freeLinkArr.length;
									if(index >= currentItemIndex){
										if(mFreeCurrentDishIndex > currentItemIndex){
											// Arrays are compared by reference, which works
											// because both come from the same map. A different
											// array means the swipe crossed into another group, so
											// the index jumps to that group's first or last link.
											if(m_GroupLinkArr != freeLinkArr){
												m_GroupLinkIndex = m_GroupLinkArr.length - 1;											
												mGroup_Index--;
											}
											else
												m_GroupLinkIndex = currentItemIndex - (index) + m_GroupLinkArr.length - 1;
										}else if(mFreeCurrentDishIndex < currentItemIndex){
											if(m_GroupLinkArr != freeLinkArr){
												m_GroupLinkIndex = 0;											
												mGroup_Index++;
											}
											else
												m_GroupLinkIndex = currentItemIndex - (index) + m_GroupLinkArr.length - 1;
										}
										else
											m_GroupLinkIndex = currentItemIndex - (index) + m_GroupLinkArr.length - 1;
										m_GroupLinkArr = freeLinkArr;
										break;
									}
								}
								
							}
							// Item 0 and the item past the last link are the wrap-around items of
							// the cycling pager. They map to the last link of the last group and
							// to the first link of the first group.
							if(currentItemIndex == 0){
								if(group_list != null && group_list.size() > 0){
									m_GroupLinkArr = m_FreeGroupLinkMap.get(group_list.get(group_list.size() - 1).getId());
									mGroup_Index = group_list.size() - 1;
									m_GroupLinkIndex = m_GroupLinkArr.length - 1;
								}
								
							}else if(currentItemIndex > m_FreeGroupLinkArr.length){
								m_GroupLinkArr = m_FreeGroupLinkMap.get(group_list.get(0).getId());		
								mGroup_Index = 0;
								m_GroupLinkIndex = 0;
							}
							// Records the new item, loads its layout (pager items are one ahead of
							// link indexes), then updates the counter, the grid highlight and,
							// unless a grid tap caused the change, the strip scroll.
							mFreeCurrentDishIndex = currentItemIndex;
							Log.e("FromDishSelect", "onPageSelected---" + arg0);
							m_freeDishAdapter.loadFreeLayoutInfo(currentItemIndex - 1);

							mCurrentCount = m_GroupLinkArr.length;
							mCurrentPaper = m_GroupLinkIndex;
							settext(Mod_Common.ToString(mCurrentPaper % mCurrentCount + 1) + "/" + Mod_Common.ToString(mCurrentCount));
							showPageNoWithCategory(mCurrentPaper % mCurrentCount + 1);
							m_groupAdapter.setmSelectedIndex(mGroup_Index);
							if(!bClickList){
								hscrollview.scrollTo(mGroup_Index * columnWidth, 0); 
								if(Mod_Init.iFixLayout == 4){
									hscrollview.scrollTo((int)(((containLayout.getWidth() / mItemCount + 4) * (mGroup_Index+1)) * Mod_Init.mDensity - containLayout.getWidth()), 0);
								}
							}
							else
								bClickList = false;
							
							m_groupAdapter.notifyDataSetChanged();
							
							return;
						}
					}									
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
		}
		

    	Log.e("db", "initVIew  --16");
    	clearData(0);

    	Log.e("db", "initVIew  --17");
    	Log.e("db", "initVIew  --18");
    	running_animation_start();
    	Log.e("db", "initVIew  --19");
    
    }

    // Highlights the group that owns a zero-based page. Groups carry their starting page in
    // pageNo. A negative page selects the last group, and a page at or past mCurrentCount selects
    // the first.
    private void shiftPageToChangeGroup(int CurrentPaper) {
    	
    	int sel = 0;
    	if(CurrentPaper < 0){
    		sel = group_list.size() - 1;
    	}else if( CurrentPaper < mCurrentCount){
	    	// The loop finds the first group that starts after the page and selects the group
	    	// before it. With pageNo values 0, 3 and 5, page 4 selects group 1; page 6 reaches the
	    	// last group and selects it.
	    	for(int i=0;i<group_list.size();i++){
	    		t_group tg = group_list.get(i);
	    		if(CurrentPaper < tg.pageNo){
	    			if(i > 0){
	    				sel = i -1;
	    				break;
	    			}
	    			else{
	    				sel = 0;
	    				break;
	    			}
	    		}else{
	    			if(i == group_list.size() - 1){
	    				sel = group_list.size() - 1;
	    				break;
	    			}
	    				
	    		}
	    	}
	    }else{
	    	sel = 0;
	    }
		
    	t_group tg = group_list.get(sel);
		Log.e("VP", "Current Group:" + tg.getName());
		m_groupAdapter.setmSelectedIndex(sel);
		m_groupAdapter.notifyDataSetChanged();
		mGroup_Index = sel;
		hscrollview.scrollTo(mGroup_Index * columnWidth, 0);
		if(Mod_Init.iFixLayout == 4){
			hscrollview.scrollTo((int)(((containLayout.getWidth() / mItemCount + 4) * (mGroup_Index+1)) * Mod_Init.mDensity - containLayout.getWidth()), 0);
		}

	}
    
    // Closes the dialog if it is open and drops it, so the next showMsgDialog builds a new one.
    public void hideMsgDialog(){
    	if(msg_dialog != null){
    		if(msg_dialog.isShowing()){
    			msg_dialog.dismiss();
    		}
    		msg_dialog = null;
    	}
    }
    
    // Reuses one dialog. If it is already open, only its text changes, and the earlier callback
    // and countdown stay in force.
    private void showMsgDialog(String msg, int countDown, MsgDialog.MsgCallback msgCb){
    	if(msg_dialog == null){
    		msg_dialog = new MsgDialog(this,R.style.MyDialog);
    	}
    	
    	if(!msg_dialog.isShowing()){
    		msg_dialog.setCallback(msgCb);
    		msg_dialog.showMsg(msg, countDown);
    	}else{
    		msg_dialog.setMsg(msg);
    	}
    }
    
    // Builds the dish pages. data_list, with each group's start page and page count, is rebuilt
    // only when it is empty, which is why message 102 empties it first. dataList is rebuilt on
    // every call.
    private void showDishData(){
		int i = 0;

		int[] groupStr = new int[group_list.size()];
		int m_PageNo = 0;
		if(data_list.size() == 0){
			t_dish dishEmpty = new t_dish();
			String[] dishstr;
			int j;
			
			int dish_num = 0;
	    	
			for(i=0;i<group_list.size();i++){
				t_group tg = group_list.get(i);
				// The first group starts at page 0. Each later group starts after the previous
				// group's pages: one page per link, or ceil(dishes / 6) for a fixed group.
				// Example: a fixed first group of 8 dishes takes 2 pages, so the second group
				// starts at page 2.
				if(i==0){
					tg.pageNo = 0;
				}else if(group_list.get(i-1).getLinksString(Mod_Init.Language).equals("")){
					m_PageNo = (int) (m_PageNo + Math.ceil(dish_num / 6.0));
		    		tg.pageNo = m_PageNo;
				}else{
					String dishStrings = group_list.get(i-1).getLinksString(Mod_Init.Language);
					dishstr = dishStrings.split(",");
					m_PageNo = m_PageNo + dishstr.length;
		    		tg.pageNo = m_PageNo;
				}
				
				// The previous group's page count is the gap between the two start pages. For the
				// second group this is just its own pageNo, because the first group starts at 0.
				if (i > 0) {
					if (i == 1) {
						group_list.get(i-1).pageCount = tg.pageNo;
					}else{
						group_list.get(i-1).pageCount = tg.pageNo - group_list.get(i-1).pageNo;
					}
					
				}
				
				// Counts the dishes of this group. The start of the next group is computed from
				// this count.
				dish_num = 0;
				for(j=0;j<Mod_Master.Dish.size();j++){
					t_dish dish = Mod_Master.Dish.get(j);
					String groupId2 = dish.getGroupid2();
					boolean bMatch;

					// An empty group id matches every dish. A dish matches on its main or second
					// group id. In multi-category mode on layout 4 it also matches when its group
					// id equals the group's parent code.
					if(groupId2 != null){
						if(Mod_Init.iFixLayout == 4 && Xml_Ini.multi_category_flg){
							bMatch = tg.getId().equals("") || dish.getGroupid().equals(tg.getparentcd()) ||
									tg.getId().equals("") || dish.getGroupid().equals(tg.getId()) || groupId2.equals(tg.getId());
						}else{
							bMatch = tg.getId().equals("") || dish.getGroupid().equals(tg.getId()) || groupId2.equals(tg.getId());
						}
					}else{
						if(Mod_Init.iFixLayout == 4 && Xml_Ini.multi_category_flg){
							bMatch = tg.getId().equals("") || dish.getGroupid().equals(tg.getparentcd()) ||
									tg.getId().equals("") || dish.getGroupid().equals(tg.getId());
						}else{
							bMatch = tg.getId().equals("") || dish.getGroupid().equals(tg.getId());
						}
					}

					if(bMatch){
						// sold-out and low-stock dishes are hidden when configured
						if((Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) && Xml_Ini.tw_mt_show_0_flg == 0){
							// A dish with no stock record is treated as in stock; only records
							// with quantities from -3 to 0 inclusive are left out.
							Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, dish.getId());
							if(ustock != null && ustock.quantity >= -3 && ustock.quantity <= 0){
								continue;
							}
						}
						dish_num += 1;
						data_list.add(dish);
					}
				}			
	    		
				// Pads the list to a multiple of six with one shared blank dish, so every fixed
				// page slice below has exactly six entries: 8 dishes get 4 blanks and fill 12
				// places.
				int tmpNum = data_list.size() % 6;
	    		if(tmpNum > 0){
	    			for(j=0;j<6 - tmpNum;j++){
	    				data_list.add(dishEmpty);
	    			}
	    		}
	    		
	    		// Records the cumulative end of this group in data_list; the page-building loop
	    		// below takes the difference of two neighbouring entries as the group's size.
	    		groupStr[i] = data_list.size();
	    		// The last group has no following group to take its page count from. It is counted
	    		// from its own dishes, six a page, as the start pages above are.
	    		// This only runs when there is more than one group.
	    		if (i == group_list.size() - 1 && i > 0 ) {
					if (tg.getLinksString(Mod_Init.Language).equals(""))
						group_list.get(i).pageCount = (int) Math.ceil(dish_num / 6.0);
					else{
						String dishStrings = group_list.get(i).getLinksString(Mod_Init.Language);
						dishstr = dishStrings.split(",");
						group_list.get(i).pageCount = dishstr.length;
					}
				}

			}
		}
		
		
		// Groups with links give one type "1" page per link code. Other groups give type "2" pages
		// of six dishes cut from data_list.
		dataList.clear();
		for(i=0;i<group_list.size();i++){
			t_group tg = group_list.get(i);
			if(!tg.getLinksString(Mod_Init.Language).equals("")){
				String dishStrings = tg.getLinksString(Mod_Init.Language);
				String[] dishstr = dishStrings.split(",");
				for(int j=0;j<dishstr.length;j++){
					HashMap<String,Object> dataMap = new HashMap<String,Object>();
					dataMap.put("type", "1");
					dataMap.put("data", dishstr[j]);
					dataList.add(dataMap);
				}				
			}
			else{
				// For a fixed group, dataSize is its slice of data_list: with groupStr values 12
				// and 18, the second group has 6 entries and starts at index 12.
				int dataSize = 0;
				int index = 0;
				if(i > 0){
					dataSize = groupStr[i] - groupStr[i-1];
					index = groupStr[i-1];
				}
				else{
					dataSize = groupStr[i];
					index = 0;
				}
				
				// Because of the padding above, dataSize is a multiple of six, so the remainder
				// test adds no page in practice and every slice of six stays within the list.
				int m_PagerCount = dataSize / 6;
				if(dataSize % 6 > 0) m_PagerCount += 1;
				for(int j=0;j<m_PagerCount;j++){
					HashMap<String,Object> dataMap = new HashMap<String,Object>();
					dataMap.put("type", "2");
					List<t_dish> t_dishs = new ArrayList<t_dish>();
					
					for(int k=index;k<index + 6;k++){
						t_dishs.add(data_list.get(k));
					}
					dataMap.put("data", t_dishs);
					dataList.add(dataMap);
					
					index += 6;
				}
			}
			
		}
    }
    
	// Fills group_list once. When the current meal lists categories, those are used; otherwise
	// every group whose meal id matches the current meal is used.
	private void showGroupData(){
    	if(group_list.size() == 0){
    		t_meal curMeal = Mod_Master.getMeal(Mod_Common.getIniMeal());
    		if(curMeal != null && curMeal.categoryArr != null){
    			for(int i = 0; i < curMeal.categoryArr.length; i++){
    				String grpId = curMeal.categoryArr[i];
    				t_group group = Mod_Master.getGroup(grpId);
    				boolean next_group = false; 
    				// In multi-category mode on layout 4, a category that has child groups is
    				// replaced by those children, and the category itself is skipped.
    				if(Mod_Init.iFixLayout == 4 && Xml_Ini.multi_category_flg){
    		    		for(int j=0;j<Mod_Master.Group.size();j++){
    		    			t_group cls = Mod_Master.Group.get(j);
    		    			if(cls != null){
    			    			if(cls.getparentcd().equals(grpId)){
    			    				next_group = true;
    			    				group_list.add(cls);
    			    			}				
    		    			}
    		    		}
    		    		if(next_group) continue;
    				}
    				if(group != null){
    					group_list.add(group);    					
    				}
    					
    			}
    			
    			// Meal categories are sorted by ord_flg, and ties are broken by numeric id (see
    			// SortComparator).
    			Comparator comp = new SortComparator();  
    			Collections.sort(group_list,  comp);  
    		}
    		else{
        		// In multi-category mode this list collects parent codes, so that parent groups
        		// are removed whether they are met before or after their children.
        		List<String> parent_grouplist = new ArrayList<String>();

	    		for(int i=0;i<Mod_Master.Group.size();i++){
	    			t_group group = Mod_Master.Group.get(i);
	    			if (Mod_Common.getIniMeal().equals(group.getMeal_id()))
	    				group_list.add(group);
	    			if(Mod_Init.iFixLayout == 4 && Xml_Ini.multi_category_flg){
		    			t_group parenT_group = Mod_Master.getGroup(group.getparentcd());
	    				if(parenT_group != null){
			    			parent_grouplist.add(group.getparentcd());	
			    			group_list.remove(parenT_group);

	    				}else{
	    					if(parent_grouplist.contains(group.getId())){
			    				group_list.remove(group);
	    					}
	    				}
	    			}
	    		}

	    		parent_grouplist.clear();
    		}

		}
    	// Selection starts at the first group; loadFixData later sets it from the group id when it
    	// finds that group.
    	mGroup_Index = 0;
    }
    
    // Flag 1 empties the slot list, so later tray refreshes touch no views; it is used before the
    // screen closes. Any other flag resets the slot images: on non-mt layouts it sets each tag to
    // -1, and on mt layouts it makes every slot visible.
    private void clearData(int flag){
    	if(flag == 1){
    		imageViews_list.clear();
    		if(m_dishAdapter != null)
    			m_dishAdapter.notifyDataSetChanged();
    	}else{
    		
    		for(MyImageView view : imageViews_list){
    			if(Mod_Init.iFixLayout != 4 && Mod_Init.iFixLayout != 2){
    				view.setImageResource(R.drawable.bottom_dish_2);
    				view.setTag(-1);
    			}else{
    					
    				view.setImageResource(R.drawable.mt_bottom_dish_2);
    				view.setVisibility(View.VISIBLE);
    			}
    		}
    	}
    	
    	    	
    	Log.e("clearData", "flag" + flag);
    }
    
    private void ScrollGroup(String group_id){
    	ScrollGroup(group_id,false);
    }
    
    // Moves to a group's first page, or to its last link when bLeft is true. It picks the page
    // mode, sets the counter and highlight, and scrolls the strip.
    private void ScrollGroup(String group_id, boolean bLeft){
    	Log.e("VP", " ScrollGroup 1");
    	mCurrentPaper = 0;
		// Without the free pager, loadData decides between fixed pages and a free layout. With it,
		// the group's links come straight from the map.
		if(m_FreeGroupLinkArr == null)
			loadData(group_id,false);
		else
			m_GroupLinkArr = m_FreeGroupLinkMap.get(group_id);
		Log.e("VP", "2");
		if(m_GroupLinkArr != null){
			if(Mod_Init.iFixLayout == 4){
				m_fixLayout.setVisibility(View.GONE);
				m_freeLayout.setVisibility(View.VISIBLE);
			}
			
			mCurrentCount = m_GroupLinkArr.length;
			
			if(bLeft)
			    m_GroupLinkIndex = m_GroupLinkArr.length - 1;
			else
				m_GroupLinkIndex = 0;
			
			// The free pager item is 1 plus the link counts of all earlier groups plus the link
			// index. Example: with A holding 3 links, B's first link is item 4.
			if(m_FreeGroupLinkArr != null){
				int index = 1;
				for(int i = 0;i<group_list.size();i++){
					t_group tg = group_list.get(i);
					
					if(tg.getId().equals(group_id)){
						break;
					}
					index += m_FreeGroupLinkMap.get(tg.getId()).length;

				}
				mFreeCurrentDishIndex = m_GroupLinkIndex + index;
				freeViewPager.setCurrentItem(mFreeCurrentDishIndex,false);
				Log.e("FromDishSelect", "change page---" + mFreeCurrentDishIndex);
				m_freeDishAdapter.loadFreeLayoutInfo(mFreeCurrentDishIndex - 1);
				Log.e("Dish", "ScrollGroup ---setCurrentItem:" + mFreeCurrentDishIndex);
			}
			else{
				reloadFreeLayout();
			}
		}else{
			if(data_list.size() == 0)
				Mod_Common.ToastmakeText(FormDishSelect.this,getString(R.string.menu_msg9));
			// In fixed mode the total is every page in dataList, across all groups; ceil on an int
			// size leaves it unchanged.
			String paperCount = Mod_Common.ToString(Mod_Common.ToInt(Math.ceil(this.dataList.size())));
		    mCurrentCount = Mod_Common.ToInt(paperCount);
		}
    	
		Log.e("VP", "3");
		// Raising zero to one keeps the later modulo-by-count operations from dividing by zero.
		if(mCurrentCount == 0)
			mCurrentCount = 1;
		// Both branches show "1/count"; only a multi-page group also makes the counter view
		// visible.
		if(mCurrentCount > 1){
			String nowPaper = "1/" + mCurrentCount;
			settext(nowPaper);
			showPageNoWithCategory(1);
			txt_pagecount.setVisibility(View.VISIBLE);
		}else{
			String nowPaper = "1/" + mCurrentCount;
			settext(nowPaper);
			showPageNoWithCategory(1);
		}
		Log.e("VP", "4");
		
		m_groupAdapter.setmSelectedIndex(mGroup_Index);
		// A grid tap leaves the strip where the user tapped and clears the flag for the next
		// change.
		if(!bClickList){
			hscrollview.scrollTo(mGroup_Index * columnWidth, 0);  
			if(Mod_Init.iFixLayout == 4){
				hscrollview.scrollTo((int)(((containLayout.getWidth() / mItemCount + 4) * (mGroup_Index+1)) * Mod_Init.mDensity - containLayout.getWidth()), 0);
			}
		}
		else
			bClickList = false;
		SwitchDish(group_id); 
		Log.e("VP", "5");
		if(m_groupAdapter != null)
			m_groupAdapter.notifyDataSetChanged();
		
		Log.e("VP", " ScrollGroup 6");
    }
    
    // Shows a group in fixed mode by moving the dish pager to the group's first page, clamped to
    // the page total, and then hides the free layout and clears the link state. Errors are logged
    // and not rethrown.
    private void loadFixData(String group_id, boolean bRefresh){
    	try{
	    	mCurrentCount = dataList.size();
	    	for(int i=0;i<group_list.size();i++){
	    		t_group tg = group_list.get(i);
	    		if(tg.getId().equals(group_id)){
	    			int i1 = 0;
	    			// The pager item is pageNo in loop mode and pageNo + 1 otherwise, matching the
	    			// one-item offset of the non-loop pager. mCurrentPaper becomes the one-based
	    			// page, pageNo + 1.
	    			if(Xml_Ini.self_dish_loop_flg && Mod_Init.iFixLayout==4){
	    		      i1 = tg.pageNo + 1 - 1;
	    			}else{
	    		      i1 = tg.pageNo + 1;
	    			}

	    	    	if(i1 > mCurrentCount)
	    	    		i1 = mCurrentCount;
	    			listView.setCurrentItem(i1);
	    			mCurrentPaper = tg.pageNo + 1;
	    			mGroup_Index = i;
	    			m_groupAdapter.setmSelectedIndex(mGroup_Index);
	    			m_groupAdapter.notifyDataSetChanged();
	    		}
	    	}
	
	    	
	    	m_fixLayout.setVisibility(View.VISIBLE);
	    	m_freeLayout.setVisibility(View.GONE);
	    	
	    	m_GroupLinkArr = null;
	    	m_GroupLinkIndex = -1;
    	}catch(Exception ex){
    		Mod_File.WriteLog("loadFixData excep:" + ex.toString());
    	}
    }
    
    private void loadFixData_old(String group_id, boolean bRefresh){
		data_list.clear();
		String groupId2;
		
    	for(int i=0;i<Mod_Master.Dish.size();i++){
    		t_dish dish = Mod_Master.Dish.get(i);
    		
    		groupId2 = dish.getGroupid2();

    		if(groupId2 != null){
    			if(group_id.equals("") || dish.getGroupid().equals(group_id) || groupId2.equals(group_id)){
    				if((Mod_Init.iFixLayout == 4  || Mod_Init.iFixLayout==2) && Xml_Ini.tw_mt_show_0_flg == 0){
    					Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, dish.getId());
    					if(ustock != null){
    						if(ustock.quantity >= -3 && ustock.quantity <= 0){
    							continue;
    						}
    					}
    				}
    				for(int j=0;j<Order.OrderList.size();j++){
        				t_dish cls = Order.OrderList.get(j);
        				if(cls.getId().equals(dish.getId()) && (cls.getGroupid().equals(dish.getGroupid()) || cls.getGroupid().equals(dish.getGroupid2()))){
        					dish = cls;
        					break;
        				}
    				}
    				
    				data_list.add(dish); 		    				
    			}
    		}
    		else if(group_id.equals("") || dish.getGroupid().equals(group_id)){
    			if((Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout ==2) && Xml_Ini.tw_mt_show_0_flg == 0){
					Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, dish.getId());
					if(ustock != null){
						if(ustock.quantity >= -3 && ustock.quantity <= 0){
							continue;
						}
					}
				}
				for(int j=0;j<Order.OrderList.size();j++){
    				t_dish cls = Order.OrderList.get(j);
    				if(cls.getId().equals(dish.getId()) && (cls.getGroupid().equals(dish.getGroupid()) || cls.getGroupid().equals(dish.getGroupid2()))){
    					dish = cls;
    					break;
    				}
				}
    			
				data_list.add(dish); 
    		}

    	}
    	
    	m_fixLayout.setVisibility(View.VISIBLE);
    	m_freeLayout.setVisibility(View.GONE);
    	
    	m_GroupLinkArr = null;
    	m_GroupLinkIndex = -1;
    	
    	if(bRefresh){
    		if(m_dishAdapter != null)
    			m_dishAdapter.notifyDataSetChanged();
    	}
    }
    
	private void loadFreeData(String group_id){

		if(m_FreeGroupLinkMap == null){
			Mod_Bitmap.initImageLoader(this);
			StringBuffer buffer = new StringBuffer();
			m_FreeGroupLinkMap = new HashMap<String,String[]>();
			int currentItemIndex = 0;
			for(int i=0;i<group_list.size();i++){
				t_group tg = group_list.get(i);
				if(tg.getLinksString(Mod_Init.Language).equals("")) continue;
				String dishStrings = tg.getLinksString(Mod_Init.Language);
				
				if(group_id.equals(tg.getId()) && currentItemIndex == 0){
					if(buffer.toString().length() > 0){
						currentItemIndex = buffer.toString().split(",").length;
						mGroup_Index = i;
					}
				}
				StringBuffer tmpBuffer = new StringBuffer();
				if(buffer.length() == 0)
					buffer.append(dishStrings);
				else
					buffer.append(",").append(dishStrings);
				
				if(tmpBuffer.length() == 0)
					tmpBuffer.append(dishStrings);
				else
					tmpBuffer.append(",").append(dishStrings);
				
				Map<String,String[]> map = new HashMap<String,String[]>();
				if(tmpBuffer.toString().length() == 0){
					map.put(tg.getId(), null);				
				}else{
					map.put(tg.getId(), tmpBuffer.toString().split(","));
				}
				
				m_FreeGroupLinkMap.putAll(map);
			}
			m_GroupLinkArr = m_FreeGroupLinkMap.get(group_id);
			m_GroupLinkIndex = 0;
			
	    	m_freeLayout.setVisibility(View.VISIBLE);
	    	m_fixLayout.setVisibility(View.GONE);
			
			Log.e("FromDishSelect", "loadFreeData ----viewpagerdata:" + buffer.toString());

	    	m_FreeGroupLinkArr = buffer.toString().split(",");
			m_freeDishAdapter = new FromDishSelectFree_Adapter(this,m_FreeGroupLinkArr);
			freeViewPager.setAdapter(m_freeDishAdapter);
			mFreeCurrentDishIndex = currentItemIndex + 1;
			freeViewPager.setCurrentItem(mFreeCurrentDishIndex);
			Log.e("FromDishSelect", "change page---" + mFreeCurrentDishIndex);
			m_freeDishAdapter.loadFreeLayoutInfo(mFreeCurrentDishIndex - 1);
			
			m_groupAdapter.setmSelectedIndex(mGroup_Index);
			m_groupAdapter.notifyDataSetChanged();
			
			if(m_freeDishAdapter != null)
				m_freeDishAdapter.setLayOutSize(m_freelayout_width, m_freelayout_height);
		}
	}
	
    // Chooses the mode for a group. Layout 4, or a group with no links, gives fixed pages.
    // Otherwise the first link's XML is parsed, and the free layout is shown only if that page
    // defines buttons; if not, it falls back to fixed pages. An unknown group id changes nothing.
    private void loadData(String group_id, boolean bRefresh){
		t_group tg = Mod_Master.getGroup(group_id);
		
		if(tg != null){
				if(Mod_Init.iFixLayout == 4 || tg.getLinksString(Mod_Init.Language).equals("")){
					loadFixData(group_id,false);
				}else{
					m_GroupLinkArr = tg.getLinksString(Mod_Init.Language).split(",");

					m_GroupLinkIndex = 0;
					reloadFreeLayout();
					if(m_CurBtnList.size() > 0){
						m_freeLayout.setVisibility(View.VISIBLE);
				    	m_fixLayout.setVisibility(View.GONE);
					}
					else{
						loadFixData(group_id,false);
					}
				}
		}
    }
	
	// A BitmapDrawable returns its own bitmap. A nine-patch is drawn into a new bitmap of its
	// intrinsic size, using ARGB_8888 unless it is opaque. Any other drawable gives null.
	Bitmap drawable2Bitmap(Drawable drawable){    
	    Bitmap bitmap = null;     
	    if(drawable instanceof BitmapDrawable){     
	      bitmap = ((BitmapDrawable)drawable).getBitmap();     
	    }else if(drawable instanceof NinePatchDrawable){     
	      bitmap = Bitmap.createBitmap(       
	        drawable.getIntrinsicWidth(),       
	        drawable.getIntrinsicHeight(),       
	        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888       
	        : Bitmap.Config.RGB_565);     
	      Canvas canvas = new Canvas(bitmap);     
	      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());    
	      drawable.draw(canvas);     
	    }    
	    return bitmap;     
	  }  
	
	// Replaces any file at the path with a PNG of the bitmap; PNG is lossless, so the quality
	// value 90 has no effect. I/O errors are printed and not rethrown.
	public void saveBitmap(Bitmap bm,String picName) {
		Log.e(TAG, "保存图片");
		File f = new File(picName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// The stream is closed only on success; an exception skips the flush and close.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i(TAG, "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	Bitmap BMPloading = null;
	Bitmap BMPnoImage = null;
	
	// Redraws the four tray slots from Order.OrderList and shows, hides or enables the order
	// button. It does nothing to the slots once clearData(1) or Myfinish has emptied the slot
	// list.
	private void showOrderingDishData(){
		Log.e("showOrderingDishData", "start");
		mPageScrollStat = 1;
		if(imageViews_list.size() > 0){
			// The placeholder bitmaps are made once, as circles the width of the first slot, and
			// shared by every load callback.
			if(BMPloading == null){
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.loading_image);
				BMPloading = Mod_Bitmap.createCircleImage(b,imageViews_list.get(0).getWidth());
			}
			if(BMPnoImage == null){
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.noimage01);
				BMPnoImage = Mod_Bitmap.createCircleImage(b,imageViews_list.get(0).getWidth());
			}
		if(Order.OrderList.size() == 0){
			iv_dish_1.setImageResource(R.drawable.bottom_dish_2);
			iv_dish_2.setImageResource(R.drawable.bottom_dish_2);
			iv_dish_3.setImageResource(R.drawable.bottom_dish_2);
			iv_dish_4.setImageResource(R.drawable.bottom_dish_2);
			if(Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2){
				btn_Order.setVisibility(View.INVISIBLE);
				stopFlick(btn_Order);
			}else{
				btn_Order.setEnabled(false);
				btn_Order_img.setImageResource(R.drawable.bottom_order_false);
			}
		}else{
			if(Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2){
				btn_Order.setVisibility(View.VISIBLE);
				startFlick(btn_Order);
			}else
		        btn_Order.setEnabled(true);
			if(Mod_Init.iFixLayout == 4){
				CurPageBitmap = Mod_Bitmap.LoadBMP("mt_order.jpg");
				BitmapDrawable d = new BitmapDrawable(getResources(),CurPageBitmap);
				btn_Order_img.setImageDrawable(d);
			}else if(Mod_Init.iFixLayout == 2){
				btn_Order_img.setImageResource(R.drawable.mt_bottom_order);
			}else{
				btn_Order_img.setImageResource(R.drawable.bottom_order);
			}
		}
		
		
		
		// Every slot is first marked empty, with tag -1 and its remove mark hidden, before the
		// order is laid out again.
		for(int i=0;i<imageViews_list.size();i++){
			imageViews_list.get(i).setTag(-1);
			subdish_list.get(i).setVisibility(View.INVISIBLE);
		}
		
		// Each unit of quantity takes one slot, in order. Example: dish A quantity 2 and dish B
		// quantity 3 fill slots 0 and 1 with A and slots 2 and 3 with B; B's third unit has no
		// slot.
		int ImageIndex = 0;
		for(int i=0;i<Order.OrderList.size() ;i++){
			if(i > imageViews_list.size() - 1) break;
			t_dish cls = Order.OrderList.get(i);
			for(int j=0;j<cls.getQuantity();j++ ){
				if(ImageIndex + j >= imageViews_list.size()) break;
				int index = ImageIndex + j;
				int tag = (Integer) imageViews_list.get(index).getTag();
				Log.e("showOrderingDishData", "imageViews_list tag:" + tag + "---index:" + index);
				// The image loader fills the slot asynchronously. A failed load keeps the loading
				// placeholder, and a completed load is cut to a circle sized from the slot width
				// divided by the density.
				if(tag == -1){
					
					final String path = Mod_Common.getFileName("artimg/" + cls.getId() + ".jpg");
					
					Mod_Bitmap.imageLoader.displayImage("file://" + path, imageViews_list.get(index), Mod_Bitmap.options, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							Log.e("", "onLoadingStarted");
							((MyImageView) arg1).setImageBitmap(BMPloading);
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							Log.e("", "onLoadingFailed");
							((MyImageView) arg1).setImageBitmap(BMPloading);
							
						}
						
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							Log.e("", "onLoadingComplete");
							MyImageView img = ((MyImageView) arg1);
					    	Bitmap c = Mod_Bitmap.createCircleImage(arg2,Mod_Common.ToInt(img.getWidth() / Mod_Init.mDensity));
					    	if(c != null){
					    		img.setImageBitmap(c);
					    	}else{
					    	
								img.setImageBitmap(BMPnoImage);
								Log.e("onLoadingComplete", "BMPnoImage");
					    	}
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							Log.e("", "onLoadingCancelled");
						}
					});
					
					// Setting the tag to the slot index marks the slot as filled; onClick reads it
					// to find which dish to remove.
					subdish_list.get(ImageIndex + j).setVisibility(View.VISIBLE);
					imageViews_list.get(index).setTag(index);
				}	
					
			}
			ImageIndex += cls.getQuantity();
			Log.e("showOrderingDishData", "imageViews_list ImageIndex:" + ImageIndex);
			
		}
		// Slots past the last ordered unit get the empty-dish image for the current layout family.
		if(ImageIndex < imageViews_list.size()){
			for(int i=ImageIndex;i<imageViews_list.size();i++){
				if(Mod_Init.iFixLayout != 4 && Mod_Init.iFixLayout != 2)
				    imageViews_list.get(i).setImageResource(R.drawable.bottom_dish_2);				
				else
				    imageViews_list.get(i).setImageResource(R.drawable.mt_bottom_dish_2);
			}
		}
		}
		// The tray is done, so the dish adapter may accept taps again.
		mPageScrollStat = 2;
		m_dishAdapter.bISPressed = false;
	}
		
	// Refreshes the page counter for a group. Without links it shows the raw mCurrentPaper over
	// the dataList page total and loads free-layout info for a type "1" page. With links it shows
	// the link index plus one over the link count.
	private void SwitchDish(String group_id){
		
		Log.e("gp", "SwitchDish:" + group_id);
		if(m_FreeGroupLinkMap != null)
			m_GroupLinkArr = m_FreeGroupLinkMap.get(group_id);
		
		if(m_GroupLinkArr == null){

		    String paperCount = Mod_Common.ToString(Mod_Common.ToInt(Math.ceil(this.dataList.size())));
		    mCurrentCount = Mod_Common.ToInt(paperCount);
		    settext(Mod_Common.ToString(mCurrentPaper) + "/" + mCurrentCount);
		    showPageNoWithCategory(mCurrentPaper);
			int index = mCurrentPaper - 1;
			if(index < 0) index = 0;
			if(dataList.size() > index){
				if(dataList.get(index).get("type").equals("1")){
					if(m_dishAdapter != null)
						m_dishAdapter.loadFreeLayoutInfo((String)dataList.get(index).get("data"));
				}
			}
		}else{
			mCurrentCount = m_GroupLinkArr.length;
			mCurrentPaper = m_GroupLinkIndex;
			if(txt_pagecount != null){
				settext(Mod_Common.ToString(mCurrentPaper % mCurrentCount + 1) + "/" + Mod_Common.ToString(mCurrentCount));
			}

			showPageNoWithCategory(mCurrentPaper % mCurrentCount + 1);
		}
    	shake();
	}

	// The text is also stored as the tag. The page buttons parse the tag to read the page number
	// shown, and showPageNoWithCategory changes only the text, so the tag keeps the pager-wide
	// page.
	private void settext(String txt){
		txt_pagecount.setText(txt);
		txt_pagecount.setTag(txt);
	}
	
	// In loop mode on layout 4, it rewrites the counter as the page within the group instead of
	// across the pager. With one group the loop does not run and the text stays as it is.
	private void showPageNoWithCategory(int currentPager){
		
    	if(Mod_Init.iFixLayout == 4 && Xml_Ini.self_dish_loop_flg){
	    	int i,i1;
	    	t_group tg;
	    	for(i=1;i<group_list.size();i++){
	    		tg = group_list.get(i);
	    		// Example: groups start at pages 0, 2 and 5, and group 1 has 3 pages. currentPager
	    		// 4 falls before group 2, so group 1 is used: 4-2 = 2 gives "2/3", while 5-2 = 3
	    		// leaves remainder 0 and gives "3/3".
	    		if(currentPager <= tg.pageNo){
	    			tg = group_list.get(i-1);
	    			i1 = currentPager - tg.pageNo;
	    			if(tg.pageCount == 1){
		    			txt_pagecount.setText("1" + "/" + 1);
		    			return;
	    			}
	    			if(i1 % tg.pageCount == 0)
	    				txt_pagecount.setText(Mod_Common.ToString(tg.pageCount) + "/" + Mod_Common.ToString(tg.pageCount));
	    			else
	    				txt_pagecount.setText(Mod_Common.ToString(i1 % tg.pageCount) + "/" + Mod_Common.ToString(tg.pageCount));
	    			return;
	    		}else if(i == group_list.size() - 1){
	    			// Pages past the last group's start are counted within the last group.
	    			i1 = currentPager - tg.pageNo;
	    			if(tg.pageCount == 1){
		    			txt_pagecount.setText("1" + "/" + 1);
		    			return;
	    			}
	    			if(i1 % tg.pageCount == 0)
	    				txt_pagecount.setText(Mod_Common.ToString(tg.pageCount) + "/" + Mod_Common.ToString(tg.pageCount));
	    			else
	    				txt_pagecount.setText(Mod_Common.ToString(i1 % tg.pageCount) + "/" + Mod_Common.ToString(tg.pageCount));
	    			return;
	    		}
	    	}
    	}
    	
	}
	
	// Message.obtain takes a message from the shared pool. The handler delivers it on the main
	// thread, so callers on other threads can use this. Before onCreate builds the handler, the
	// call does nothing.
	public void sendMsg(int flag,Object obj){
    	if(handler != null){
    		Message msg = Message.obtain();
    		msg.what = flag;
    		msg.obj = obj;    		
    		handler.sendMessage(msg);
    	}
	}
	
	// Loads the current link's page and resets the counter to that link, shown as a one-based page
	// over the link count.
	private void reloadFreeLayout(){
		if(m_GroupLinkArr != null){
	    	loadFreeLayoutInfo(m_GroupLinkArr[m_GroupLinkIndex]);
	    	
	    	mCurrentCount = m_GroupLinkArr.length;
			mCurrentPaper = m_GroupLinkIndex;
			if(txt_pagecount != null)
			    settext(Mod_Common.ToString(mCurrentPaper % mCurrentCount + 1) + "/" + Mod_Common.ToString(mCurrentCount));
			showPageNoWithCategory(mCurrentPaper % mCurrentCount + 1);
		}
	}
	
    // Each link code names its own XML file, menugroup_ followed by the code; the previous page's
    // buttons are dropped first.
    private void loadFreeLayoutInfo(String linkCd){
	   	  m_CurBtnList.clear();
		  String fileName = "menugroup_" + linkCd + ".xml";
		 
	   	  parseGroupViewXml(fileName);
    }
    
	// Parses a free-layout page. Children of each page element that carry an x attribute become
	// buttons. The image1 attribute names the background, and the previous background file is
	// released from the buffer first. On layouts other than 4, stock badges are drawn on the
	// background before it is set; otherwise the method returns without setting it.
	private void parseGroupViewXml(String fileName){		
		Document document = Mod_Xml.parse(fileName);
		if (document != null) {
			Element root = document.getRootElement();
			if (root.getName().equals("view")) {
				Iterator i = root.elementIterator();
				while(i.hasNext()){
					Element element = (Element)i.next();
					if (element.getName().equals("page")) {	
						Iterator j = element.elementIterator();
						while(j.hasNext()){
							Element elementj = (Element) j.next();
							String x = elementj.attributeValue("x");
							if(x != null){
					        	Btn btn = new Btn(elementj,fileName,0,0);
					        	m_CurBtnList.add(btn);
							}
						}
						
						Mod_Common.getFileName(element.attributeValue("image1"));
						if(CurBitmapFileName != null && !CurBitmapFileName.equals(""))
							Mod_Bitmap.removeFileFromBuffer(CurBitmapFileName);
						CurBitmapFileName = element.attributeValue("image1");
						CurPageBitmap = Mod_Bitmap.LoadBMP(CurBitmapFileName);	
						if(CurPageBitmap != null && Mod_Init.iFixLayout != 4){
							Canvas canvas = new Canvas(CurPageBitmap);
							// The sold-out badge follows the language: l1 and l3 have their own
							// files, and any other language uses the default file.
							soldOutBitmap = Mod_Bitmap.LoadBMP("understock_en.bmp");
			    	        if(Mod_Init.Language.equals("l1"))
			    	        	soldOutBitmap = Mod_Bitmap.LoadBMP("understock_cn.bmp");
			    	        else if(Mod_Init.Language.equals("l3"))
			    	        	soldOutBitmap = Mod_Bitmap.LoadBMP("understock_ja.bmp");
							lowStock1Bitmap = Mod_Bitmap.LoadBMP("understock1.bmp");
							lowStock2Bitmap = Mod_Bitmap.LoadBMP("understock2.bmp");
							lowStock3Bitmap = Mod_Bitmap.LoadBMP("understock3.bmp");

							Paint paint=new Paint();
							String lastId = "";
							for(int j1 = 0;j1<m_CurBtnList.size();j1++){
								Btn btn = m_CurBtnList.get(j1);
								String id = btn.getId();
								// Consecutive buttons with the same dish id get a single badge,
								// drawn for the first of them.
								if(!id.equals(lastId)){
									lastId = id;
									Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, id);
									// Only quantities from -3 to 0 get a badge: 0 draws the
									// sold-out image, and -1, -2 and -3 each draw their own image.
									// Buttons with zero width or height get none.
									if(ustock != null && ustock.quantity >= -3 &&  ustock.quantity <= 0){
										Rect rect = btn.getRectAbsolute();
										if(rect.width() > 0 && rect.height() > 0){
										    if(ustock.quantity == 0){
										    	// Button rectangles are in the 920 by 380 standard
										    	// space and are scaled to bitmap pixels; the badge's
										    	// left edge sits at the button's horizontal centre.
										    	// Example: a rect from 100 to 200 on a bitmap 1840
										    	// wide gives (300*1840)/920/2 = 300. Backgrounds
										    	// wider than 3000 px get the sold-out badge at
										    	// double size.
										    	if(CurPageBitmap.getWidth() > 3000){
										    		Rect dst = new Rect();
										    		dst.left = (rect.left + rect.right) * CurPageBitmap.getWidth() / 920 / 2;
										    		dst.top = (rect.top + rect.bottom - soldOutBitmap.getHeight()) * CurPageBitmap.getHeight() / 380 / 2;	
										    		dst.right = dst.left + soldOutBitmap.getWidth() * 2;
										    		dst.bottom = dst.top +  soldOutBitmap.getHeight() * 2;
										    		
										    		if(!soldOutBitmap.isRecycled())
										    			canvas.drawBitmap(soldOutBitmap, new Rect(0, 0, soldOutBitmap.getWidth(),soldOutBitmap.getHeight()), dst, paint);
										    	}else{
										    		if(!soldOutBitmap.isRecycled())
										    			canvas.drawBitmap(soldOutBitmap, ((rect.left + rect.right) * CurPageBitmap.getWidth() / 920 / 2), (rect.top + rect.bottom - soldOutBitmap.getHeight()) * CurPageBitmap.getHeight() / 380 / 2, paint);
										    	}
												
										    }
										    else if(ustock.quantity == -1){
										    	if(!lowStock1Bitmap.isRecycled())
										    		canvas.drawBitmap(lowStock1Bitmap, ((rect.left + rect.right) * CurPageBitmap.getWidth() / 920 / 2), (rect.top + rect.bottom - lowStock1Bitmap.getHeight()) * CurPageBitmap.getHeight() / 380 / 2, paint);
										    }
										    else if(ustock.quantity == -2){
										    	if(!lowStock2Bitmap.isRecycled())
										    		canvas.drawBitmap(lowStock2Bitmap, ((rect.left + rect.right) * CurPageBitmap.getWidth() / 920 / 2), (rect.top + rect.bottom - lowStock2Bitmap.getHeight()) * CurPageBitmap.getHeight() / 380 / 2, paint);
										    }
										    else if(ustock.quantity == -3){
										    	if(!lowStock3Bitmap.isRecycled())
										    		canvas.drawBitmap(lowStock3Bitmap, ((rect.left + rect.right) * CurPageBitmap.getWidth() / 920 / 2), (rect.top + rect.bottom - lowStock3Bitmap.getHeight()) * CurPageBitmap.getHeight() / 380 / 2, paint);
										    }
										}
									}
								}
							}
							
							// The drawable now holds the page bitmap, so the field is cleared and
							// the next page load starts from a fresh bitmap.
							Drawable d = new BitmapDrawable(getResources(),CurPageBitmap);
							m_freeLayout.setBackgroundDrawable(d);
							CurPageBitmap = null;
						}else{
							return;
						}
					}
				}
			}
		}
	}

    // Handles every click. It plays the click sound, shows a pending arrival dialog instead on
    // layout 3, and closes the screen if there are no groups. clickBtn records the view for
    // onAnimationEnd.
    @Override 
    public void onClick(View v) { 
    	Mod_SoundPool.play("ORDER.WAV");
		if (Mod_Init.iFixLayout == 3 && Mod_Init.gArriveTimes > 0) {
			Mod_CommonSpe.ShowArriveDialog(this, Mod_Init.gArriveMsg);
			Mod_File.WriteLog("Life", "到达画面 补偿显示。");
			return;
		}

        if(group_list == null || group_list.size() == 0){
    		Myfinish(false);
    		return;
    	}     	
    	clickBtn = v;
    	// Tapping a tray slot removes one unit of the dish. An empty slot, or a tag past the end
    	// of the order, only redraws the tray.
    	if(v == iv_dish_1 || v == iv_dish_2 || v == iv_dish_3 || v == iv_dish_4){
    		if(v.getTag() != null){
    			
	    		int index = (Integer)v.getTag();
	    		
	    		if(index == -1){
	    			showOrderingDishData();
	    		}else if(index >= Order.OrderList.size()){
	    			showOrderingDishData();
	    		}else{
		    		t_dish dish = Order.OrderList.get(index);
		    		// itemnum is what will remain after one unit is subtracted: a dish with
		    		// quantity 2 leaves 1. A negative value means the dish is no longer counted,
		    		// so the tray is just redrawn.
		    		int itemnum = Order.QuantityByDishId(dish.getId()) - 1;
		    		if(itemnum < 0){
		    			showOrderingDishData();
		    		}else{
						String dishID = dish.getId();
						String sub = dish.getSub();
						String memo = dish.getMemo();
						String ink = dish.getInk();
						double quantity = 1.0;
						Boolean isZeroDelete = true;

						Order.Subtract(dishID, sub, memo, ink, quantity, isZeroDelete);
		    			
		    			// A dish's count label on the pager is found by the tag "dishId:groupId".
		    			// It is blanked when the last unit goes and shows the new count otherwise.
		    			TextView tvRecord = (TextView)listView.findViewWithTag(dishID + ":" + mGroupId);
		    			if(tvRecord != null){
		    				if(itemnum == 0){
		    					tvRecord.setText("");
		    					subdish_list.get(index).setVisibility(View.INVISIBLE);
		    				}else
		    			        tvRecord.setText(Mod_Common.ToString(itemnum));
		    			}
		    			if(itemnum == 0){
		    				clearData(0);
		    			}
		    				showOrderingDishData();
		    		}
	    		}
    		}
    		
    	}
    	else if(v == btn_Previous){//上一页

			// The page shown is read from the counter tag, for example "3/10" gives 3. In loop
			// mode on layout 4, page 1 stops here; otherwise moving back from page 1 wraps to the
			// last page.
			int pageNo = Mod_Common.ToInt(txt_pagecount.getTag().toString().trim().split("/")[0]);
			if((pageNo > 1) || Mod_Init.iFixLayout != 4 || !Xml_Ini.self_dish_loop_flg){
			
			 // mCurrentPaper is resynced to the shown page unless it already agrees, either
			 // directly or modulo the page total.
			 if(pageNo != mCurrentPaper && pageNo != mCurrentPaper % mCurrentCount){
				mCurrentPaper = pageNo;
			 }
			
	    	if(mCurrentPaper <= 1)
	    		mCurrentPaper = mCurrentCount;
	    	else
	    	    mCurrentPaper -= 1;
			
	    		ScrollViewPager();
			} 
	    }
		else if(v == btn_Next){//下一页
			
			// A negative page from a wrap-around item counts as page 0 before stepping forward.
			if (mCurrentPaper < 0) {
				mCurrentPaper = 0;
			}
			int pageNo = Mod_Common.ToInt(txt_pagecount.getTag().toString().trim().split("/")[0]);
			// In loop mode on layout 4 the last page stops here; otherwise moving forward from the
			// last page wraps to page 1.
			if(pageNo != mCurrentCount || Mod_Init.iFixLayout != 4 || !Xml_Ini.self_dish_loop_flg){
				
				 if(pageNo != mCurrentPaper && pageNo != mCurrentPaper % mCurrentCount){
						mCurrentPaper = pageNo;
				}
				
	    		if(mCurrentPaper >= mCurrentCount){
	    			mCurrentPaper = 1;
	    		} else {
	    			mCurrentPaper += 1;
	    		}
				ScrollViewPager();
				
			}
	    }
		else if(v == btn_Previous_group){//上个分类
			
			// In loop mode on layout 4 the first group does not wrap to the last one.
			if(mGroup_Index == 0){
				if(Mod_Init.iFixLayout == 4 && Xml_Ini.self_dish_loop_flg)
				    return;
				mGroup_Index = group_list.size() - 1;
			}
				
			else
				mGroup_Index -= 1;

	    	String group_id = group_list.get(mGroup_Index).getId();
	    	
	    	ScrollGroup(group_id);
	    }
		else if(v == btn_Next_group){//下个分类
			if(mGroup_Index == group_list.size() - 1){
				if(Mod_Init.iFixLayout == 4  && Xml_Ini.self_dish_loop_flg)
				    return;
				mGroup_Index = 0;
			}
			else
				mGroup_Index += 1;
			Log.e("db", "00000start"); 	
			// If the group lookup fails, the screen falls back to the first group.
			try{
		    	String group_id = group_list.get(mGroup_Index).getId(); 
		    	ScrollGroup(group_id);
			}catch(Exception e2){
				mGroup_Index = 0;
		    	String group_id = group_list.get(mGroup_Index).getId(); 
		    	ScrollGroup(group_id);	
			}
	    }
		else if(v == btn_Previous_free){//自定义布局上一页
			// On the first link of a group this moves to the previous group's last link (bLeft
			// true). With a single group, nothing happens.
			if(mCurrentPaper == 0){
				if(group_list.size() == 1) return;
				if(mGroup_Index == 0)
					mGroup_Index = group_list.size() - 1;
				else
					mGroup_Index -= 1;

		    	String group_id = group_list.get(mGroup_Index).getId();
		    	
		    	ScrollGroup(group_id,true);
			}else if(m_GroupLinkIndex > 0){
				// Inside a group it steps back one link, moves the free pager to the matching item
				// (computed as in ScrollGroup) and refreshes the counter.
				m_GroupLinkIndex -= 1;
		    	if(m_FreeGroupLinkArr != null){
			    	String group_id = group_list.get(mGroup_Index).getId();
			    	int index = 1;
					for(int i = 0;i<group_list.size();i++){
						t_group tg = group_list.get(i);
						
						if(tg.getId().equals(group_id)){
							break;
						}
						index += m_FreeGroupLinkMap.get(tg.getId()).length;
	
					}
					mFreeCurrentDishIndex = m_GroupLinkIndex + index;
					freeViewPager.setCurrentItem(mFreeCurrentDishIndex,false);
					Log.e("FromDishSelect", "change page---" + mFreeCurrentDishIndex);
					m_freeDishAdapter.loadFreeLayoutInfo(mFreeCurrentDishIndex - 1);
					Log.e("Dish", "btn_Previous_free ---setCurrentItem:" + mFreeCurrentDishIndex);
			    	mCurrentCount = m_GroupLinkArr.length;
					mCurrentPaper = m_GroupLinkIndex;
					if(txt_pagecount != null)
					    settext(Mod_Common.ToString(mCurrentPaper % mCurrentCount + 1) + "/" + Mod_Common.ToString(mCurrentCount));
					showPageNoWithCategory(mCurrentPaper % mCurrentCount + 1);
		    	}else
		    		reloadFreeLayout();

	    	}
	    	
	    }
		else if(v == btn_Next_free){//自定义布局下一页
			// On the last link of a group this moves to the next group's first link, wrapping from
			// the last group to the first.
			if(mCurrentPaper == mCurrentCount - 1){
				if(group_list.size() == 1) return;
				if(mGroup_Index == group_list.size() - 1)
					mGroup_Index = 0;
				else
					mGroup_Index += 1;

		    	String group_id = group_list.get(mGroup_Index).getId();
		    	
		    	ScrollGroup(group_id,false);
			}else if(m_GroupLinkArr != null && m_GroupLinkIndex < m_GroupLinkArr.length - 1){
				m_GroupLinkIndex += 1;
		    	if(m_FreeGroupLinkArr != null){					
			    	String group_id = group_list.get(mGroup_Index).getId();
			    	
			    	int index = 1;
					for(int i = 0;i<group_list.size();i++){
						t_group tg = group_list.get(i);
						
						if(tg.getId().equals(group_id)){
							break;
						}
						index += m_FreeGroupLinkMap.get(tg.getId()).length;
	
					}
					mFreeCurrentDishIndex = m_GroupLinkIndex + index;
					freeViewPager.setCurrentItem(mFreeCurrentDishIndex,false);
					Log.e("Dish", "btn_Next_free ---setCurrentItem:" + mFreeCurrentDishIndex);
					Log.e("FromDishSelect", "change page---" + mFreeCurrentDishIndex);
					m_freeDishAdapter.loadFreeLayoutInfo(mFreeCurrentDishIndex - 1);
			    	mCurrentCount = m_GroupLinkArr.length;
					mCurrentPaper = m_GroupLinkIndex;
					if(txt_pagecount != null)
					    settext(Mod_Common.ToString(mCurrentPaper % mCurrentCount + 1) + "/" + Mod_Common.ToString(mCurrentCount));
					showPageNoWithCategory(mCurrentPaper % mCurrentCount + 1);		    		
		    	}else
		    		reloadFreeLayout();
	    	}
	    }
		else if(v == btn_Order || v == btn_Order_img){//订单确认
			// With tw_mt_show_order_confirm_flg set, the order is sent only after the user
			// confirms a dialog that lists the ordered dish names; either way Order.ChkOrder must
			// pass before ok() runs.
			Mod_Common.CheckMainActivity(this);
			if (Xml_Ini.tw_mt_show_order_confirm_flg) {
				String msgStr = Mod_Common.NLSTR("common/confirm_order")
						+ "\r\n"
						+"   ********************" + 
				        Order.getOrderNamesString();
				Mod_CommonSpe.MessageBox2Show("", msgStr,
						new Mod_Interface.OnClickOkCancelListener() {

							@Override
							public void onClickOk() {
								if (Order.ChkOrder()) {
									ok();
								}
							}

							@Override
							public void onClickCancel() {

							}
						});
			}else
    	    if(Order.ChkOrder())
    	    	ok();
	    }
		else if(v == staff_call_layout){//呼唤服务员
			Mod_Common.CheckMainActivity(this);
			// On mt layouts, unless tw_mt_self_staffcall_flg is set, a confirmed call is sent over
			// the socket and a valid reply shows a notice through message 81. Otherwise the
			// staff-call screen opens, or on other layouts the simple staff function runs when
			// iniSushiCheck is 1.
			if (Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) {
				if(!Xml_Ini.tw_mt_self_staffcall_flg){
					Mod_CommonSpe.MessageBox2Show("viewsimpleOrder/call", "viewsimpleOrder/staffConfirm",
						new Mod_Interface.OnClickOkCancelListener() {
				
							@Override
							public void onClickOk() {
								Mod_Socket.net_AA(Mod_Init.g_FormStaffCall,"," + "1" + "," + "1",
									new Mod_Interface.OnSocketRetListener(){				
										@Override
										public void onSocketRet(String str) {
											if(Mod_Socket.chkSocketData(str)){				
												sendMsg(81, Mod_Common.NLSTR("FormMain/menu_msg13"));
											}
										}
									}
								);
							}
				
							@Override
							public void onClickCancel() {
		
							}
						});
				}
				else{
					Intent intent = new Intent();
					intent.setClass(this, FormStaffCall.class);
					this.startActivity(intent);
				}
			}
			else{
				if (Xml_Ini.iniSushiCheck == 1) {
					Mod_CommonSpe.funcSimpleOrder_staff(this);
				} else {
					Intent intent = new Intent(); 
					intent.setClass(this, FormStaffCall.class); 
					this.startActivity(intent);
				}
			}
	    }
		else if(v == pay_layout){//结账
			Mod_Common.CheckMainActivity(this);
			// On mt layouts checkout needs two confirmations before the history opens. When
			// tw_mt_checkout_staffcall_flg is set, it also sends a staff call whose reply is
			// ignored.
			if (Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) {
				Mod_CommonSpe.MessageBox2Show("viewsimpleOrder/call", "viewsimpleOrder/orderConfirm",
						new Mod_Interface.OnClickOkCancelListener() {

					@Override
					public void onClickOk() {
						String showMsg = Mod_Common.NLSTR("FormMain/menu_msg12");
						Mod_CommonSpe.MessageBox1Show1("viewsimpleOrder/call", showMsg,
								new Mod_Interface.OnClickOkListener() {

							@Override
							public void onClickOk() {
								openHistory();
								if(Xml_Ini.tw_mt_checkout_staffcall_flg){
									Mod_Socket.net_AA(Mod_Init.g_FormStaffCall,"," + "90" + "," + "1",
											new Mod_Interface.OnSocketRetListener() {
																			
												@Override
												public void onSocketRet(String str) {
													
												}
											}
									);
								}
							}
						});
					}

					@Override
					public void onClickCancel() {

					}
				});
			}
			else{
				openHistory();
			}
	    }
		else if(v == history_layout){//点餐历史
			Mod_Common.CheckMainActivity(this);
			openHistory();
	    }
		else if(v == back_menu_layout){
			// Opens the menu screen, then closes this one unless an arrival dialog on layout 3 has
			// to be shown first.
			Intent intent = new Intent();
			intent.setClass(this,FormMenu.class);
			startActivity(intent);
			
			if (Mod_Init.iFixLayout == 3 && Mod_Init.gArriveTimes > 0) {
				Mod_CommonSpe.ShowArriveDialog(this, Mod_Init.gArriveMsg);
				Mod_File.WriteLog("Life", "到达画面 补偿显示。");
			} else {
				clearData(1);
				Myfinish(false);
			}
		}
    	
    }
    
    // Requests the order history over the socket. The reply is handled only when no staff-call
    // screen is open and the device is not in single mode. A valid reply opens FormHistory on mt
    // layouts, or FormAccount elsewhere, with the raw reply in the "ret" extra; a bad reply shows
    // an error through message 81.
    private void openHistory(){
    	Mod_Socket.net_E7(this, Mod_Common.TicketID, "5",
			new Mod_Interface.OnSocketRetListener() {				
				@Override
				public void onSocketRet(String str) {
					if(Mod_Init.g_FormStaffCall == null  && !Mod_Init.bSingleMode){
						if(Mod_Init.iFixLayout == 3 && Mod_Init.gArriveTimes > 0){
							Mod_CommonSpe.ShowArriveDialog(FormDishSelect.this,Mod_Init.gArriveMsg);
							Mod_File.WriteLog("Life", "到达画面 补偿显示。");
						}
						else if(Mod_Socket.chkSocketData(str)){				
							Intent intent = new Intent();
							intent.putExtra("ret", str);
							
							if(Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4){
								intent.setClass(FormDishSelect.this, FormHistory.class);
								startActivity(intent);
							}else{
								intent.setClass(FormDishSelect.this,FormAccount.class);					
								startActivity(intent);
								// When FormAccount reports OK through this shared listener, the
								// main menu screen reloads its data.
								Mod_Interface.FormDishAddoListener = new Mod_Interface.OnClickOkListener(){
										@Override
										public void onClickOk() {
											Mod_Init.g_FormMenuMain.LoadData();
											
										}
									
								};
							}
							
						}
						else
							sendMsg(81, Mod_Common.NLSTR("FormMain/orderAddoErr"));
					}
				}
			});
    }

	// Moves the dish pager to mCurrentPaper, which here is a one-based page. In loop mode the item
	// is mCurrentPaper - 1; otherwise it is mCurrentPaper, because of the non-loop offset.
	private void ScrollViewPager() {
		
		Log.e("VP", "2 Current page:" + Mod_Common.ToString(mCurrentPaper));
		listView.setCurrentItem((Xml_Ini.self_dish_loop_flg && Mod_Init.iFixLayout==4)?mCurrentPaper - 1 : mCurrentPaper,false);
		
		// The last page shows as count/count, because count modulo count would give 0.
		if(mCurrentPaper == mCurrentCount){
			settext(Mod_Common.ToString(mCurrentPaper) + "/" + Mod_Common.ToString(mCurrentCount));
			showPageNoWithCategory(mCurrentPaper);
		}
		else{
	    	settext(Mod_Common.ToString(mCurrentPaper % mCurrentCount) + "/" + Mod_Common.ToString(mCurrentCount));
	    	showPageNoWithCategory(mCurrentPaper % mCurrentCount);
		}
		
		int index = mCurrentPaper - 1;
		if(index < 0) index = 0;
		
		if(dataList.size() > index){
			if(dataList.get(index).get("type").equals("1")){
				if(m_dishAdapter != null)
					m_dishAdapter.loadFreeLayoutInfo((String)dataList.get(index).get("data"));
			}
		}
		// shiftPageToChangeGroup takes zero-based pages, so the one-based page is reduced by one.
		shiftPageToChangeGroup(mCurrentPaper - 1);
	
		
	}
    
    // Plays the tray animation first and sends the order a second later.
    public void ok(){
		train_animation();
	    	
		handler.postDelayed(new Runnable() {
		
			@Override
			public void run() {
			// The synchronous return is checked only for a send that is still in progress, which
			// shows a toast; the server's answer comes later through the callback into ok(String).
			String ret = Mod_Socket.net_41(Mod_Init.g_FormDishSelect, Mod_Common.TicketID, Mod_Common.getNowTable() ,"4", "3",new Mod_Interface.OnSocketRetListener() {				
				@Override
				public void onSocketRet(String str) {
					ok(str);				
				}
			});
			
			if(!ret.equals("")){					
				if(ret.startsWith("NG,Sending")){
					Mod_Common.ToastmakeText(FormDishSelect.this, "送信中...");
				}
			}
		}}, 1000);
    }
    
    // Handles the order reply. In single mode the order completes at once. A null reply is logged
    // and the tray refreshed. A valid reply updates the ticket and game state and completes the
    // order; an error reply marks the failing dishes and shows the messages.
    public void ok(String ret){
		if (!Mod_Init.bSingleMode){
	    	if(ret == null){
	    		Mod_File.WriteLog("订单发送超时");
	    		if(Mod_Init.g_FormDishSelect != null)
	    			Mod_Init.g_FormDishSelect.sendMsg(5, null);
	    	}else{
				Mod_Socket.getorderNumber41();
				if (Mod_Socket.chkSocketData(ret)) {
					String[] r = Mod_Socket.GetSocketArr(ret);
					// Field 1 is the ticket id, optionally followed by a game count: "T,2" sets
					// ticket T with two games. Field 3, when present, is the game result.
					if (r.length >= 2) {
						String[] subArray = r[1].split(",");
						if (subArray.length==1) {
							Mod_Common.TicketID=subArray[0];//游戏次数为0
							Mod_Common.g_GameTimes=0;
							Mod_Common.g_GameResultStr="";
						}else if(subArray.length==2){
							Mod_Common.TicketID=subArray[0];
							Mod_Common.g_GameTimes=Mod_Common.ToInt(subArray[1]);//游戏次数
							if (r.length>3) {
								Mod_Common.g_GameResultStr=r[3];//游戏结果
							}
						}
						// On mt layouts field 2 gives the minutes left for drinks; zero clears the
						// stored drink time, and any other value stores the current time.
						if(Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2){
							if(r.length >= 3){
								Xml_Ini.g_iDrinkRestMinute = Mod_Common.ToInt(r[2]);
								if(Xml_Ini.g_iDrinkRestMinute == 0){
									Xml_Ini.g_strDrinkTime = "";
								}else
									Xml_Ini.g_strDrinkTime = Mod_Common.getCurTime();
							}
						}
					}
					Log.e("FormDishSelect", "g_GameTimes:"+ Mod_Common.g_GameTimes);
					Mod_Common.nowTicketID = Mod_Common.TicketID;
	        	    FormOrderOk();
				}
				else{
					if(Mod_Init.g_FormDishSelect != null)
	    			Mod_Init.g_FormDishSelect.sendMsg(5, null);
					// A reply with more than two fields lists errors from index 2 onward. A
					// one-part entry is shown as a message and ends the list; a three-part entry
					// is an order position, an error code ("1" or "2", anything else is generic)
					// and a number that fills {num} in the code "2" text.
					String[] ret2 = Mod_Socket.GetSocketArr(ret);
					if(ret2.length > 2){
						Order.setOrderlistErrClear();					
						for (int i = 2; i < ret2.length; i++) {
			    			String[] sData = ret2[i].split(Mod_Init.SplitChar);
			    			if(sData.length == 1){
			    				Mod_CommonSpe.MessageBox1Show("common/messageBoxTitle", sData[0]);
			    				break;
			    			}
		    				if(sData.length == 3){
			    				int location = Order.getLocation(Mod_Common.ToInt(sData[0]));
			    				String errString = "";
			    				if(location < Order.OrderList.size()){
			    					t_dish dish = Order.OrderList.get(location);
			    					if(sData[1].equals("1")){
			    						errString = Mod_Common.NLSTR("FormOrder/err1");
			    						dish.setErr_str(errString);
			    					}
			    					else if(sData[1].equals("2")){
			    						errString = Mod_Common.NLSTR("FormOrder/err2");
			    						errString = errString.replace("{num}", sData[2]).replace("{menu}", dish.getName());
			    						dish.setErr_str(errString);
			    					}
			    					else{
			    						errString = "other errs!";
			    						dish.setErr_str("其他错误");
			    					}
								}
			    				
			    				if(!errString.equals("")){
					    	       	Mod_CommonSpe.MessageBox1Show("common/messageBoxTitle",errString);				         
								}
			    			}
						}
					}
					else if(ret2.length == 2){
	
						// A two-field reply carries one error. The overflow code shows its
						// localized text, and anything else is shown as it was received.
						if (ret2[1].equals("NG_ONCEDISH_OVERFLOW")) {
							Mod_CommonSpe.MessageBox1Show(null, Mod_Common.NLSTR("common/NG_ONCEDISH_OVERFLOW"));
						} else {
							Mod_CommonSpe.MessageBox1Show(null, ret2[1]);
						}
					} else {
						// Any other reply is forwarded over UDP with its full text, and a timeout
						// message is shown.
						Mod_Init.socketclient.SendUDP("150detail:"+ ret);
						Mod_CommonSpe.MessageBox1Show(null,"FormMain/timeout");
					}
				}
	    	}
		} else {
			FormOrderOk();
		}
    }
    
    // Finishes a successful order by clearing it. When iniOrderSuccessTick is positive, the
    // success screen opens; mt layouts stay open with an empty tray, and others close after a
    // one-second pause. Without the success screen, any layout above 0 closes, and layout 0 tells
    // the main screen which XML to show next before closing.
    private void FormOrderOk(){
    	Order.clear();
		if(Mod_Init.g_FormMain.iniOrderSuccessTick > 0){
			
			Intent intent = new Intent();
			intent.setClass(Mod_Init.g_FormMain, FormOrderOk.class);
			this.startActivity(intent);				
			
			if(Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4){
				handler.sendEmptyMessage(33);
			}else{
				setResult(RESULT_CANCELED);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The reply comes on the socket thread; message 32 closes the screen on the UI thread.
				handler.sendEmptyMessage(32);
			}
			
		}else{
			if(Mod_Init.iFixLayout > 0){
				handler.sendEmptyMessage(32);
			}else{
				if(Mod_Init.bItemSearch)
				    Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_ItemSearch;
				else
				    Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_menuStart;
	    		Mod_Init.g_FormMain.sendMsg(1);
	    		Myfinish(false);
			}

		}
    }
    
    // Opens the order screen and installs its listener. OK resets the tray, Cancel clears the
    // whole order, and Back calls Order.setOrderListZeroClear; each then closes the order screen.
    public void fvAlcoholType(){
    	
    	Intent intent = new Intent();
    	intent.setClass(this, FormOrder.class);
    	
    	this.startActivity(intent);
    	
    	Mod_Interface.FormOrderListener = new Mod_Interface.OnFormOrderListener() {
			
			@Override
			public void onClickOk() {
				sendMsg(2, null);
				Mod_Common.finish(Mod_Init.g_FormOrder);					
			
			}

			@Override
			public void onClickCancel() {
				Order.clear();
				Mod_Common.finish(Mod_Init.g_FormOrder);
				
			}

			@Override
			public void onClickBack() {
		    	Order.setOrderListZeroClear();
				Mod_Common.finish(Mod_Init.g_FormOrder);
				
			}
				
		};
    	
    }
	
	// Releases the screen's lists, bitmaps, dialogs and adapters. The m_groupAdapter check makes
	// it run at most once, because the adapter is nulled at the end, so the onDestroy call after
	// finish does nothing. finish() is skipped when onDestroy itself is the caller.
	private void Myfinish(boolean fromDestroy){
		Mod_File.WriteLog("FormDishSelect Myfinish fromDestroy:" + fromDestroy);
		if(m_groupAdapter != null){
			if(group_list != null) group_list.clear();
			
			running_animation_stop();

			if(data_list != null) data_list.clear();
			if(m_CurBtnList != null) m_CurBtnList.clear();
			if(orderedList != null) orderedList.clear();
			if(imageViews_list != null) imageViews_list.clear();
			if(subdish_list != null) subdish_list.clear();
			// Nulling group_list and the shared screen slot makes the handler drop any message
			// still queued.
			group_list = null;
			data_list = null;
			m_CurBtnList = null;
			orderedList = null;
			imageViews_list = null;
			subdish_list = null;
			Mod_Bitmap.Clear(soldOutBitmap);
			Mod_Bitmap.Clear(lowStock1Bitmap);
			Mod_Bitmap.Clear(lowStock2Bitmap);
			Mod_Bitmap.Clear(lowStock3Bitmap);
			setResult(RESULT_CANCELED);	    	
			
			Mod_Init.g_FormDishSelect = null;
			handler.removeMessages(72);
			handler.removeMessages(81);
			hideMsgDialog();
			Mod_CommonSpe.HideArriveDialog();   
			if(BMPloading != null){
				BMPloading.recycle();
				BMPloading = null;
			}
			
			if(BMPnoImage != null){
				BMPnoImage.recycle();
				BMPnoImage = null;
			}
			if(m_dishAdapter != null)
				m_dishAdapter.notifyDataSetChanged();
			if(m_freeDishAdapter != null)
				m_freeDishAdapter.notifyDataSetChanged();
			if(m_groupAdapter != null)
				m_groupAdapter.notifyDataSetChanged();
			m_groupAdapter = null;
			m_freeDishAdapter = null;
			m_dishAdapter = null;
			// onDestroy passes true, so the activity does not call finish() while it is being
			// destroyed.
			if(!fromDestroy)
				finish();
		}
	}

	@Override
	protected void onDestroy() {	
		Log.e("", "FormDishSelect onDestroy");   
	    Myfinish(true);
	    // Releases the buffered menu images on every destroy, whether or not Myfinish had already
	    // run.
	    Mod_Bitmap.removeAllMenuImageFromBuffer();
		super.onDestroy();
	}
	
	// When the screen comes back into view, the free page is reloaded, or else the group grid (mt
	// layouts) or the dish pager is refreshed. Nothing is done while the free pager is in use.
	@Override
	protected void onResume() {
		if(m_FreeGroupLinkArr == null){
			Log.e("onResume ", "refresh");
			if(m_GroupLinkArr != null){  
				reloadFreeLayout();
			} else{
				if(Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2){
					m_groupAdapter.notifyDataSetChanged();
				}
				else
					if(m_dishAdapter != null)
						m_dishAdapter.notifyDataSetChanged();
			}
		}    	
	    	
		super.onResume();
	}
	
	Animation combineAnimation;
	View clickBtn = null;
	@Override
	public void onAnimationStart(Animation animation) {

		
	}

	// Repeats the paging logic of the free-page and group buttons for the button recorded in
	// clickBtn, without the loop-mode stops that onClick applies to the group buttons.
	@Override
	public void onAnimationEnd(Animation animation) {
		if(clickBtn == btn_Previous_free){
			if(mCurrentPaper == 0){
				if(group_list.size() == 1) return;
				if(mGroup_Index == 0)
					mGroup_Index = group_list.size() - 1;
				else
					mGroup_Index -= 1;

		    	String group_id = group_list.get(mGroup_Index).getId();
		    	
		    	ScrollGroup(group_id,true);
			}else if(m_GroupLinkIndex > 0){
				m_GroupLinkIndex -= 1;
		    	reloadFreeLayout();
		    }
		}
		else if(clickBtn == btn_Next_free){
			if(mCurrentPaper == mCurrentCount - 1){
				if(group_list.size() == 1) return;
				if(mGroup_Index == group_list.size() - 1)
					mGroup_Index = 0;
				else
					mGroup_Index += 1;

		    	String group_id = group_list.get(mGroup_Index).getId();
		    	
		    	ScrollGroup(group_id,false);
			}else if(m_GroupLinkIndex < m_GroupLinkArr.length - 1){
				m_GroupLinkIndex += 1;
		    	reloadFreeLayout();	
		    }
		}
		else if(clickBtn == btn_Next_group){//下个分类
			
			if(mGroup_Index == group_list.size() - 1)
				mGroup_Index = 0;
			else
				mGroup_Index += 1;
			
			Log.e("db", "00000start");
	    	String group_id = group_list.get(mGroup_Index).getId();
	    	
	    	ScrollGroup(group_id);
	    }
		else if(clickBtn == btn_Previous_group){//上个分类
			
			if(mGroup_Index == 0)
				mGroup_Index = group_list.size() - 1;
			else
				mGroup_Index -= 1;

	    	String group_id = group_list.get(mGroup_Index).getId();
	    	
	    	ScrollGroup(group_id);
	    }
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

		
	}
	
	//闪烁动画
	private void startFlick(View view){
		if (null == view) {
			return;
		}
		// Fades from opaque to clear over 300 ms and back again without end, so the view blinks
		// once every 600 ms until stopFlick clears it.
		Animation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(300);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alphaAnimation);
	}
	
	// Clearing the animation stops the blink and leaves the view fully opaque.
	private void stopFlick(View view){
		if (null == view) {
			return;
		}
		view.clearAnimation();
    }
	
	// Hit-tests taps on the free layout against the page's buttons in the 920 by 380 standard
	// space. A tap on a button whose dish is not out of stock adds one unit to the order.
	private class TouchListenerImp implements View.OnTouchListener{
		
		private int std_width = 920;
		private int std_height = 380;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Scales the touch from view pixels to standard units: on a layout 1840 px wide, x 920
			// becomes 460.
			int click_x = (int)(event.getX() * std_width / m_freelayout_width);
	        int click_y = (int)(event.getY() * std_height / m_freelayout_height);
	        String zuobiao = "x=" + event.getX() * std_width / m_freelayout_width+ 
	        		"y=" + event.getY() * std_height / m_freelayout_height;
			Log.w("touch" , zuobiao);
			Mod_SoundPool.play("ORDER.WAV");
			
			for (int i = 0; i < m_CurBtnList.size(); i++) {
				Btn  b = m_CurBtnList.get(i);
				// The tap is tested as a 1 by 1 rectangle against each button rectangle, so
				// overlapping buttons can all fire.
				if (b.getRectAbsolute().intersect(click_x, click_y , click_x + 1, click_y + 1)) {
					// Four units fill the four tray slots, so a fifth is refused with a message.
					if(Order.QuantitySum() >= 4){
						String msg = Mod_Common.NLSTR("FormMain/menu_msg8");
						sendMsg(0, msg);
					}else{
						String id = b.getId();
						Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, id);
						// Dishes with no stock record, or with a quantity outside -3 to 0, can be
						// added.
						if(ustock == null || ustock.quantity < -3 || ustock.quantity > 0){
							Order.Add(id);
							showOrderingDishData();
						}
					}
				}
			}				
			
			// Returning false lets the layout's other touch handling still receive the event.
			return false;
		}
		
	}
	
	// Sorts groups by ord_flg, and breaks ties by numeric id: groups (1, "12") and (1, "5") sort
	// "5" first, and ord_flg 0 comes before 1.
	public class SortComparator implements Comparator{   

        @Override  
        public int compare(Object lhs, Object rhs) { 
             t_group a = (t_group)lhs;   
             t_group b = (t_group)rhs; 
             
			if (a.ord_flg == b.ord_flg)
				return Mod_Common.ToInt(a.getId()) - Mod_Common.ToInt(b.getId());
			else
				return a.ord_flg - b.ord_flg;

        }   
	}

	
}
