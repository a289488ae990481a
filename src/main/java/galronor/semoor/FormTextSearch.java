/*
 * Drives a full-screen, touch-only ordering screen. It loads parent categories, sub-categories and
 * dishes for the current meal from the shared Mod_Master tables, shows the dishes as 7-by-5 pages
 * of tiles, and builds up the shared static Order.OrderList as the user taps them. Setup runs in a
 * fixed order: InitRun loads the three lists and binds the views, then posts a message so the
 * handler can size the two category grids once the layouts have been measured. Every later
 * category change goes through ScrollGroup, which reloads data_list and repaints the tiles; text
 * search replaces data_list directly. Sending runs OrderDishThread off the UI thread, and the
 * server reply comes back through the handler into ok(String).
 */
package galronor.semoor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import galronor.adapter.FormDishSelect_Group_Adapter;
import galronor.adapter.FormTextSearch_OrderAdapter;
import galronor.adapter.FormTextSearch_ParentGroup_Adapter;
import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_ProgressDialog;
import galronor.common.Mod_Socket;
import galronor.common.Mod_Struct;
import galronor.common.Mod_Xml;
import galronor.common.Xml_Ini;
import galronor.common.cls_attach_menu;
import galronor.master.t_dish;
import galronor.master.t_group;
import galronor.master.t_meal;
import galronor.model.Order;
import galronor.util.MsgDialog;
import galronor.views.FormTextSearch_DishItem;
import galronor.views.FormTextSearch_DishItemRow;
import galronor.views.MyProgressDialog;

public class FormTextSearch extends ControlActivity implements View.OnClickListener {

	private LinearLayout	group_Layout;
	private GridView				group_View;
	private LinearLayout	parentGroup_Layout;
	private GridView				parentGroup_View;

	private LinearLayout	dish_Layout;
	private LinearLayout order_Layout;
	private LinearLayout	layout_order;

	private Button					btn_OpenOrder;
	private Button					btn_History;
	private Button					btn_Extra;
	private Button					btn_Search;
	private Button 				btnSearchTable;
	private TextView 			txt_TableName;
	private ImageView				img_OrderAdd;
	private ImageView				img_OrderSub;
	private TextView					txt_DishName;
	private TextView					txt_OrderedNum;
	private ImageView				img_pagePrevious;
	private ImageView				img_pageNext;
	private Button					btnOrder;
	private TextView					txt_subtotal;
	private ListView					orderListView;

	private FormDishSelect_Group_Adapter				m_groupAdapter;
	private FormTextSearch_ParentGroup_Adapter	m_ParentgroupAdapter;
	private FormTextSearch_OrderAdapter					m_OrderAdapter;
	/**
	 * Top-level categories, shown two per row in the parent grid; filled by loadParentGroupData.
	 */
	private List<t_group>												parent_list				= new ArrayList<t_group>();

	private HorizontalScrollView hscrollview = null;
	/**
	 * Sub-categories shown in the horizontal strip; loadGroupData only fills it while it is empty,
	 * so it keeps its first contents for the life of the screen.
	 */
	private List<t_group>												group_list				= new ArrayList<t_group>();
	/**
	 * Group id whose dishes loadDishData picks; an empty value lets the outer test in loadDishData
	 * admit every dish.
	 */
	private String																mGroupId					= "";

	/**
	 * Pixel width of one strip column, set when the strip is built and used by ScrollGroup to turn
	 * an index into a scroll offset.
	 */
	int						columnWidth		= 0;
	/**
	 * Set when the strip itself was tapped, so ScrollGroup skips the scroll because the tapped
	 * item is already in view.
	 */
	private boolean	bClickList		= false;
	/**
	 * Index into parent_list when showType is "parent_group", and into group_list otherwise.
	 */
	private int			mGroup_Index	= -1;
	/**
	 * Dishes of the current category or search, in display order; tile k on page p shows entry
	 * p*35+k.
	 */
	private List<t_dish>									data_list					= new ArrayList<t_dish>();
	/**
	 * One entry per tile row, built once by initDishLayout and repainted by showDishData.
	 */
	ArrayList<FormTextSearch_DishItemRow>	m_CtrlList = new ArrayList<FormTextSearch_DishItemRow>();

	private final int				maxRow							= 7;
	private final int				maxColumn						= 5;
	private int	m_currentPage	= 0;
	private Handler					handler							= null;

	/**
	 * 35 tiles per page; the literals 5 and 35 used elsewhere in the file must stay equal to
	 * maxColumn and mItemCount.
	 */
	private final int				mItemCount					= maxRow * maxColumn;
	private boolean					bISPressed						= false;
	private int							mSelectedIndex				= -1;
	/**
	 * Taps counted on the table name; the fifth tap within one timer period opens the manager
	 * login.
	 */
	private int staffclick = 0;
	private boolean timerclick = false;
	private boolean userclick = false;
	/**
	 * One of "", "parent_group" or "group"; tells loadDishData how to read mGroup_Index.
	 */
	private String showType ="";
	/**
	 * Fires every three seconds and resets staffclick through HANLER_TIMER_CLICK.
	 */
	Timer timerstaffclick = new Timer("FormTextSearch Timer");
	private MsgDialog msg_dialog = null;
	private AttachSetDialog m_AttachsetDialog = null;
	private AttachDialog m_AttachDialog = null;
	/**
	 * Message codes for the handler; the switch also uses the literals 0, 1, 7 and 8, and 7 has no
	 * named constant.
	 */
	private final int	HANLER_SHOWDATA	= 0;
	private final int HANLER_TIMER_CLICK = 1;
	private final int	HANLER_SHOW_MSG = 2;
	private final int	HANLER_SHOW_ORDER_LAYOUT = 3;
	private final int	HANLER_REFRESH_DATA = 4;
	private final int  HANLER_REFRESH_UNDERSTOCK_DATA = 5;
	private final int  HANLER_REFRESH_SHOWTOAST =  6;
	private final int  HANLER_REFRESH_ORDER_DISH =  8;
	private FormNumInput m_FormNumInput = null;
	private FormTextSearch_Dialog mFormTextSearch_Dialog = null;
	private FormPriceInputDialog mFormPriceInputDialog = null;
	
	/**
	 * Sets up a window with no title, full screen and kept awake, and publishes this instance
	 * through Mod_Init.g_FormTextSearch so other screens and callbacks can reach it. The handler
	 * is created on the UI thread, so sendMsg can be called from any thread. Data loading is
	 * deferred to InitRun, and the tap-reset timer starts after three seconds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.formtextsearch_layout);
		
		Mod_Init.g_FormTextSearch = FormTextSearch.this;
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Skips messages that arrive after onDestroy has cleared the static reference, so
				// queued timer or socket replies do not touch released views.
				if (Mod_Init.g_FormTextSearch != null) {
					switch (msg.what) {
					case 0:
						try {
							Log.e("FormDishSelect", "msg 3...");
							// Grids can only be sized after layout; the three widths stay zero
							// until then, and in that case the message does nothing.
							if (group_Layout.getWidth() != 0 && parentGroup_Layout.getWidth() != 0 && dish_Layout.getWidth() != 0) {
								float density = Mod_Init.mDensity;
								Log.e("FormDishSelect", "create gridview start");
								if (Xml_Ini.multi_category_flg) {
									// Each strip column takes a fifth of the strip. For example, a
									// 500-pixel layout, density 1.5 and 8 groups give width 100,
									// columnWidth 150 and a grid 104*8*1.5 = 1248 wide, so the
									// strip scrolls horizontally.
									int width = group_Layout.getWidth() / 5;
									int height = group_Layout.getHeight();

									columnWidth = (int) (width * density);
									int gridwidth = (int) ((width + 4) * group_list.size() * density);
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridwidth, (int) (height * density));

									group_View.setLayoutParams(params);

									group_View.setAdapter(m_groupAdapter);
									group_View.setNumColumns(group_list.size());
									group_View.setHorizontalSpacing(5);
									group_View.setColumnWidth(columnWidth);

									group_View.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
											// Tapping the group that is already highlighted is
											// ignored; otherwise the parent highlight is cleared
											// because the selection now lives in the strip.
											if (m_groupAdapter.getmSelectedIndex() != arg2) {
												mGroup_Index = arg2;
												bClickList = true;
												showType = "group";
												m_ParentgroupAdapter.setmSelectedIndex(-1);
												m_ParentgroupAdapter.notifyDataSetChanged();
												ScrollGroup();
											}
										}
									});
								}
								
								// Two columns, with each row a fifth of the panel height. For
								// example, height 400 gives rows of 80, and 7 parents need
								// ceil(7/2) = 4 rows, a grid 84*4 = 336 high.
								int width = parentGroup_Layout.getWidth();
								int height = parentGroup_Layout.getHeight() / 5;
								int columnWidth = width / 2;
								double low = Math.ceil(parent_list.size() / 2.0);
								int gridheight = (int) ((height + 4) * low);
								
								m_ParentgroupAdapter.setmHeight(height);
								LinearLayout.LayoutParams parentparams = new LinearLayout.LayoutParams(width, gridheight);
								parentGroup_View.setLayoutParams(parentparams);

								parentGroup_View.setAdapter(m_ParentgroupAdapter);
								parentGroup_View.setNumColumns(2);
								parentGroup_View.setColumnWidth(columnWidth);
								parentGroup_View.setVerticalSpacing(1);
								parentGroup_View.setHorizontalSpacing(1);
								parentGroup_View.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
										// Re-tapping the highlighted parent does nothing, which
										// also avoids reloading the same dishes.
										if (m_ParentgroupAdapter.getmSelectedIndex() != arg2) {
											m_ParentgroupAdapter.setmSelectedIndex(arg2);
											m_ParentgroupAdapter.notifyDataSetChanged();
											
											String group_id = parent_list.get(arg2).getId();
											showType = "parent_group";
											mGroup_Index = arg2;
											
											// With nested categories, the first sub-category that
											// belongs to, or is, the tapped parent is selected
											// instead, so dishes come from group_list; if none
											// matches, the parent index and "parent_group" mode
											// stay.
											if(Xml_Ini.multi_category_flg)//多层分类
											{
												for(int i = 0; i < group_list.size(); i ++)
												{
													t_group group = group_list.get(i);
													if(group.getparentcd().equals(group_id))
													{
														mGroup_Index = i;
														showType = "group";
														break;
													}
													else if(group.getId().equals(group_id))
													{
														mGroup_Index = i;
														showType = "group";
														break;
													}
												}
											}
											// Returns at once unless nested categories are on and
											// group_list is still empty.
											loadGroupData();
											ScrollGroup();
										}
									}
								});
								
								// An empty showType makes loadDishData fall back to the first
								// parent and its first matching sub-category.
								showType = "";
								
								// Tiles must exist before ScrollGroup paints them; tiles are added
								// each time this runs, and InitRun sends this message once.
								initDishLayout();
								
								ScrollGroup();
								
								if (parent_list.size() > 0) {
									
									m_ParentgroupAdapter.setmSelectedIndex(0);
									m_ParentgroupAdapter.notifyDataSetChanged();
									
								}
							}
						} catch (Exception e) {
							Mod_File.WriteLogDirect("execp", e.toString());
						}
						break;
					// Runs on every timer tick; the counter is kept if a tap is being handled at
					// that moment.
					case 1://staff click time out
						if (!userclick) {
							timerclick = true;
							staffclick = 0;
							timerclick = false;
						}
						break;
					case HANLER_SHOW_MSG:
						showMsgDialog((String) msg.obj, 0, null);
						break;
					case HANLER_SHOW_ORDER_LAYOUT:
						ShowOrderLayout((String)msg.obj);
						break;
					case HANLER_REFRESH_DATA:
						// Used after a finished or cancelled order: the shared order list is
						// emptied, the panel and buttons are refreshed, and the view returns to
						// entry 0 under the current showType.
						Order.OrderList.clear();
						ShowOrderLayout("");
						mGroup_Index = 0;
						m_ParentgroupAdapter.setmSelectedIndex(0);
						m_ParentgroupAdapter.notifyDataSetChanged();
						ScrollGroup();
						break;
					case HANLER_REFRESH_UNDERSTOCK_DATA:
						showDishData();
						break;
					case HANLER_REFRESH_SHOWTOAST:
						Mod_Common.ToastmakeText(FormTextSearch.this, (String) msg.obj);
						break;
					// Adds the dish carried in the message, for callers on other threads.
					case 7:
						t_dish dish = (t_dish)msg.obj;
						addOrder(dish);
						break;
					// Server reply to the send request; the progress spinner is closed before the
					// reply is parsed.
					case 8:
						CloseProgressDialog();
						ok((String)msg.obj);
						break;
					default:
						break;
					}
				}
			}
		};
		// Posting defers loading until onCreate has returned, so all data work runs on the UI
		// thread after the content view is in place.
		handler.postDelayed(InitRun, 1);
		timerstaffclick.schedule(taskstaffclick, 3000, 3000);
	}

	/**
	 * Other screens, such as the order and option screens, change the shared Order.OrderList, so
	 * the list is redrawn on return.
	 */
	@Override
	protected void onResume() // 返回以后刷新数据
	{
		super.onResume();
		if(m_OrderAdapter != null)
		{
			m_OrderAdapter.notifyDataSetChanged();
		}
	}

	private t_dish	selectedDish	= null;
	/**
	 * Builds the 7 rows of 5 tiles once and adds them to dish_Layout. Each tile keeps its slot
	 * index 0-34 as a tag, and the page offset is added at touch time, so paging only needs a
	 * repaint.
	 */
	private void initDishLayout() {
		bISPressed = false;
		for (int i = 0; i < maxRow; i++) {
			LinearLayout layoutRow = (LinearLayout) LayoutInflater.from(FormTextSearch.this).inflate(R.layout.formtextsearch_dishitem_row, null);
			final FormTextSearch_DishItemRow row = new FormTextSearch_DishItemRow(this, layoutRow, i);

			for (int j = 0; j < maxColumn; j++) {
				// A smaller tile layout is chosen when Mod_Init.SizeOfDevice is below 7.4.
				final LinearLayout layout = Mod_Init.SizeOfDevice < 7.4 ? (LinearLayout) LayoutInflater.from(FormTextSearch.this).inflate(R.layout.fromtextsearch_dish_8inch, null) 
																: (LinearLayout) LayoutInflater.from(FormTextSearch.this).inflate(R.layout.fromtextsearch_dish, null);

				final FormTextSearch_DishItem item = new FormTextSearch_DishItem(this, layout);
				// The inflated wrapper is emptied so that item.layout_1 can be added to the row
				// without already having a parent.
				layout.removeAllViews();
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.layout_1.getLayoutParams();
				layoutParams.setMargins(0, 0, 1, 1);
				item.layout_1.setLayoutParams(layoutParams);
				// 设置点击事件
				
				int index = i * 5 + j;
				// Slot number within the page: row 2, column 3 gives tag 13, and on page 1 the
				// dish is data_list entry 35+13 = 48.
				item.layout_1.setTag(index);
				item.layout_1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Acts on finger down rather than on click, and returns false so the event
						// is not consumed.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							try {
								// bISPressed stops a second tap from running while the first is
								// being handled; it is cleared on both the normal path and the
								// exception path.
								if (!bISPressed) {
									bISPressed = true;
									int position = (Integer) v.getTag();
									mSelectedIndex = m_currentPage * 35 + position;
									// A blank tile past the end of data_list throws here and lands
									// in the catch, which logs it and clears bISPressed.
									t_dish dish = data_list.get(mSelectedIndex);
									// Dishes flagged for price input ask for a price first; all
									// others go straight to addOrder.
									if(dish.getPrice_input_flg() == 0)
									{
										addOrder(dish);
									}
									else
									{
										showDishPriceModifyDialog(dish);
									}
									bISPressed = false;
								}
							} catch (Exception e) {
								Mod_File.WriteLog("FormTextSearch_Dish_Adapter onclick", e.toString());
								bISPressed = false;
							}

						}
						return false;
					}
				});
				item.rowIndex = i;
				row.ll_row_content.addView(item.layout_1);
				row.add(item);
			}
			layoutRow.removeAllViews();
			if (i > 0) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) row.ll.getLayoutParams();
				layoutParams.setMargins(0, 1, 0, 0);
				row.ll.setLayoutParams(layoutParams);
			}

			dish_Layout.addView(row.ll);
			m_CtrlList.add(row);
		}

	}
	/**
	 * Reuses one dialog. Its callback reads the selectedDish field rather than the parameter,
	 * because the callback is created only once and would otherwise always see the first dish.
	 */
	private void showDishPriceModifyDialog(final t_dish dish)
	{
		selectedDish = dish;

		if(mFormPriceInputDialog == null)
		{
			mFormPriceInputDialog = new FormPriceInputDialog(FormTextSearch.this);
			mFormPriceInputDialog.setCallback(new FormPriceInputDialog.PriceModifyCallback() {
				@Override
				public void PriceModifyFinished(String price) {
					// A fresh t_dish carries the entered price, so the master dish in Mod_Master
					// keeps its own price.
					t_dish new_dish = new t_dish();
					new_dish.setId(selectedDish.getId());
					new_dish.setSubgroup(selectedDish.getSubgroup());
					new_dish.setMemogroup(selectedDish.getMemogroup());
					new_dish.setInk(selectedDish.getInk());
					new_dish.setPrice(price);
					new_dish.setName(selectedDish.getName());
					new_dish.setAllName(selectedDish);
					addOrder(new_dish);
				}
			});
		}
		
		if(!mFormPriceInputDialog.isShowing())
		{
			mFormPriceInputDialog.Show(dish);
		}
	}

	/**
	 * Adds a dish to the shared order. When the number popup is on it asks for a count first;
	 * dishes with sub-groups or memo groups go through their option screens. Plain dishes are
	 * added with a count of 1, and the panel is refreshed through the handler.
	 */
	public void addOrder(t_dish dish) {
		
		// Clears the order-list highlight so the +/- panel follows the new dish.
		m_OrderAdapter.setmSelectedIndex(-1);
		
		Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, dish.getId());
		// The test passes when the dish has no under-stock record or its quantity is non-zero; a
		// record with quantity 0 stops the add without any message.
		if (ustock == null || ustock.quantity < -3 || ustock.quantity > 0 || ustock.quantity != 0)
		{
			selectedDish = dish;
			
			if (dish != null) 
			{
				// The popup is skipped in dingshi8 mode for dishes that have a memo group.
				if(Mod_Init.bNumPopup > 0 && (!Xml_Ini.dingshi8_flg || (Xml_Ini.dingshi8_flg && dish.getMemogroup().equals(""))))
				{
					// The popup is built once with the first dish; later calls pass the new dish
					// to Show.
					if(m_FormNumInput == null)
					{
						m_FormNumInput = new FormNumInput(Mod_Init.g_FormTextSearch, dish);
						m_FormNumInput.setCancelable(true);
						m_FormNumInput.setCallBack(new FormNumInput.DishNumOperate() {
							@Override
							public void advanceOperate(t_dish dish) {
								// A count of zero from the popup adds nothing.
								if(dish.getQuantity() > 0)
								{
									LoadInMemo(dish);
								}
							}
						});
						m_FormNumInput.Show(dish);
					}
					else if(!m_FormNumInput.isShowing())
					{
						m_FormNumInput.Show(dish);
					}
				}
				else
				{
					String subgroup = dish.getSubgroup();
					String memogroup = dish.getMemogroup();
					// Sets the count on the dish object itself before it is handed on.
					dish.setQuantity(1);
					if (!subgroup.equals("")) 
					{
						// Option screens read the dish from this static field.
						Mod_Init.t_dish_ActivityGroup = dish;
						if (Xml_Ini.iniSetImgFlg)
						{
							showAttachSetAndSelect(Mod_Init.g_FormTextSearch, Mod_Init.t_dish_ActivityGroup);
						} 
						else
						{
							Intent intent = new Intent();
							intent.setClass(Mod_Init.g_FormTextSearch, FormSubGroup.class);
							Mod_Init.g_FormTextSearch.startActivity(intent);
							// The listener is a static hook that the sub-group screen calls on
							// confirm; it uses selectedDish, which is set above.
							Mod_Interface.FormGroupListener = new Mod_Interface.OnClickOkListener() {
								@Override
								public void onClickOk() {
									sendMsg(HANLER_SHOW_ORDER_LAYOUT,selectedDish.getId());
								}
							};
						}
					} 
					else if (!memogroup.equals("")) 
					{
						Mod_Init.t_dish_ActivityGroup = dish;
						Intent intent = new Intent();
						intent.setClass(Mod_Init.g_FormTextSearch, FormMemoGroup.class);
						Mod_Init.g_FormTextSearch.startActivity(intent);
						Mod_Interface.FormGroupListener = new Mod_Interface.OnClickOkListener() {
							@Override
							public void onClickOk() {
								sendMsg(HANLER_SHOW_ORDER_LAYOUT,selectedDish.getId());
							}
						};
					} 
					else
					{
						// A return value above zero from Order.Add is taken as success; only then
						// is the panel updated.
						if (Order.Add(dish, 1) > 0) 
						{
							sendMsg(HANLER_SHOW_ORDER_LAYOUT, dish.getId());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Creates the search dialog once, and only shows it if it is not already on screen.
	 */
	private void showSearchDialog()
	{
		if(mFormTextSearch_Dialog == null)
		{
			mFormTextSearch_Dialog = new FormTextSearch_Dialog(this);
			mFormTextSearch_Dialog.setCallback(new FormTextSearch_Dialog.TextSearchDialogCallback() {
				@Override
				public void SearchFinished(String dish_name, boolean auto) {
					SearchDish(dish_name, auto);
				}
			});
		}
		
		if(mFormTextSearch_Dialog != null && !mFormTextSearch_Dialog.isShowing())
		{
			mFormTextSearch_Dialog.Show();
		}
	}

	
	/**
	 * Repaints all 35 tiles for m_currentPage from data_list. Every tile is cleared first, then
	 * filled only when its index is inside data_list, so tiles past the end stay blank and have no
	 * margins.
	 */
	private void showDishData() {
		for (int i = 0; i < m_CtrlList.size(); i++) {
			FormTextSearch_DishItemRow row = m_CtrlList.get(i);
			for (int j = 0; j < row.menuArr.size(); j++) {
				FormTextSearch_DishItem item = row.menuArr.get(j);

				item.ivunderstock_1.setImageBitmap(null);
				item.ivunderstock_1.setVisibility(View.INVISIBLE);

				item.tvNum_1.setText("");
				item.tvBPrice_1.setText("");
				item.tvSPrice_1.setText("");
				item.tvName1.setText("");

				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.layout_1.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, 0);
				item.layout_1.setLayoutParams(layoutParams);
				// Tile (i, j) on page p shows entry i*5+j+35p; row 6, column 4 on page 2 is 34+70
				// = 104.
				int index = (i * 5 + j) + (m_currentPage * mItemCount);
				if (index < data_list.size()) {
					LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) item.layout_1.getLayoutParams();
					layoutParams1.setMargins(0, 0, 1, 1);
					item.layout_1.setLayoutParams(layoutParams1);
					item.layout_1.setVisibility(View.VISIBLE);
					t_dish dish = (t_dish) data_list.get(index);
					item.tvName1.setText(dish.getName());

					// When the flag is 1, under-stock dishes stay listed and get a marker; with
					// flag 0, loadDishData has already removed them.
					if (Xml_Ini.tw_mt_show_0_flg == 1) {
						Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, dish.getId());
						// A record counts as under stock when its quantity is between -3 and 0
						// inclusive.
						if (ustock != null && ustock.quantity >= -3 && ustock.quantity <= 0) {
							item.ivunderstock_1.setVisibility(View.VISIBLE);
							item.ivunderstock_1.setBackgroundResource(R.drawable.understock);
						}
					}

					// Shows how many of this dish are already in the order, or blank for zero.
					String num = Mod_Common.ToString(Order.QuantityByDishId(dish.getId()));
					if (!num.equals("0")) {
						item.tvNum_1.setText(num);
					} else {
						item.tvNum_1.setText("");
					}

					// Price text is set to 20sp when the price format contains a decimal point.
					if (Mod_Init.PriceFormat.contains(".")) {
						item.tvBPrice_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						item.tvSPrice_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					}
					// When mPrice and price differ, mPrice is shown struck through with price
					// beside it. setFlags replaces all paint flags, so the else branch clearing
					// them to 0 is needed for reused tiles.
					if (dish.getmPrice() != dish.getPrice()) {
						item.tvBPrice_1.setText(Mod_Common.ToPrice(dish.getmPrice()));
						item.tvSPrice_1.setText(Mod_Common.ToPrice(dish.getPrice()));
						item.tvBPrice_1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						item.tvBPrice_1.setText(Mod_Common.ToPrice(dish.getPrice()));
						item.tvBPrice_1.getPaint().setFlags(0);
						item.tvSPrice_1.setText("");
					}
				}
			}
		}
	}

	/**
	 * One message dialog is reused; if it is already showing, only its text changes, and the new
	 * countdown and callback are ignored.
	 */
	private void showMsgDialog(String msg, int countDown, MsgDialog.MsgCallback msgCb){
		if(msg_dialog == null)
		{
			msg_dialog=new MsgDialog(FormTextSearch.this, R.style.MyDialog);
		}
		
		if(!msg_dialog.isShowing())
		{
			msg_dialog.setCallback(msgCb);
			msg_dialog.showMsg(msg, countDown);
		}
		else
		{
			msg_dialog.setMsg(msg);
		}
	}
	
	/**
	 * Looks up and wires all views; must run before any handler message, since the handler uses
	 * these fields.
	 */
	private void initView() {
		btn_OpenOrder = (Button) findViewById(R.id.btn_openorder);
		btn_History = (Button) findViewById(R.id.btn_openhistory);
		btn_Extra = (Button) findViewById(R.id.btn_extra);
		btn_Search = (Button) findViewById(R.id.btn_search);
		btnSearchTable = (Button) findViewById(R.id.btn_searchtable);
		
		// Stays disabled until ShowOrderLayout sees a non-empty order.
		btn_OpenOrder.setEnabled(false);
		btn_OpenOrder.setOnClickListener(this);
		btn_History.setOnClickListener(this);
		btn_Extra.setOnClickListener(this);
		btn_Search.setOnClickListener(this);
		btnSearchTable.setOnClickListener(this);

		txt_TableName = (TextView) findViewById(R.id.txt_tableName);
		txt_TableName.setText(Mod_Common.getNowTableName());
		txt_TableName.setOnClickListener(this);
		//-------------------category-----------------------------
		
		hscrollview = (HorizontalScrollView) findViewById(R.id.hscrollview);
		group_Layout = (LinearLayout) findViewById(R.id.group_layout);
		group_View = (GridView) findViewById(R.id.group_gridview);
		m_groupAdapter = new FormDishSelect_Group_Adapter(this, group_list);

		group_View.setAdapter(m_groupAdapter);
		//-------------------parent category-----------------------------
		parentGroup_Layout = (LinearLayout) findViewById(R.id.parentgroup_layout);
		parentGroup_View = (GridView) findViewById(R.id.parentgroup_gridview);
		m_ParentgroupAdapter = new FormTextSearch_ParentGroup_Adapter(this, parent_list);
		
		parentGroup_View.setAdapter(m_ParentgroupAdapter);
		//-------------------dish-----------------------------
		dish_Layout = (LinearLayout) findViewById(R.id.dish_layout);

		layout_order = (LinearLayout) findViewById(R.id.layout_order);
		img_OrderAdd = (ImageView) findViewById(R.id.img_orderadd);
		img_OrderSub = (ImageView) findViewById(R.id.img_ordersub);
		txt_DishName = (TextView) findViewById(R.id.txt_dishname);
		txt_OrderedNum = (TextView) findViewById(R.id.txt_num);
		layout_order.setVisibility(View.INVISIBLE);
		img_OrderAdd.setOnClickListener(this);
		img_OrderSub.setOnClickListener(this);

		img_pagePrevious = (ImageView) findViewById(R.id.img_pageprevious);
		img_pagePrevious.setOnClickListener(this);
		img_pageNext = (ImageView) findViewById(R.id.img_pagenext);
		img_pageNext.setOnClickListener(this);

		//-------------------order-----------------------------
		order_Layout = (LinearLayout) findViewById(R.id.orderinfor_layout);
		btnOrder = (Button) findViewById(R.id.btnorder);
		btnOrder.setOnClickListener(this);
		txt_subtotal = (TextView) findViewById(R.id.txt_subtotal);
		orderListView = (ListView) findViewById(R.id.listView1);
		// The adapter shows the static Order.OrderList directly, so every change to the order
		// needs notifyDataSetChanged.
		m_OrderAdapter = new FormTextSearch_OrderAdapter(this, Order.OrderList);
		orderListView.setAdapter(m_OrderAdapter);
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				m_OrderAdapter.setmSelectedIndex(arg2);
				// Picking an order line makes it the target of the + and - buttons.
				selectedDish = Order.OrderList.get(arg2);
				sendMsg(HANLER_SHOW_ORDER_LAYOUT, selectedDish.getId());
			}
		});
	}

	/**
	 * Fills group_list once, and only when nested categories are on.
	 */
	private void loadGroupData() {
		if(Xml_Ini.multi_category_flg && group_list.size() == 0) {
			// 多层分类
			t_meal curMeal = Mod_Master.getMeal(Mod_Common.getIniMeal());
			// When the meal lists its categories, each one is replaced by its children, and a
			// category with no children is kept itself. For example, categories A and B where only
			// A has children A1 and A2 give A1, A2, B before sorting.
			if(curMeal != null && curMeal.categoryArr != null){
				for(int i = 0; i < curMeal.categoryArr.length; i ++) {
					String grpId = curMeal.categoryArr[i];
					t_group group = Mod_Master.getGroup(grpId);
					boolean next_group = false;
					for(int j = 0; j < Mod_Master.Group.size(); j++)
					{
						t_group cls = (t_group)Mod_Master.Group.get(j);
						if(cls != null && cls.getparentcd().equals(grpId))
						{
							next_group = true;
							group_list.add(cls);
						}
					}
					
					if(!next_group && group != null)
					{
						group_list.add(group);
					}
				}
				Comparator comp = new SortComparator();
				Collections.sort(group_list, comp); 
			} else {
				//allgroup
				List<String> parent_grouplist = new ArrayList<String>();
				// Otherwise every group of the current meal is taken and parents are dropped. A
				// group whose parent exists removes that parent and records its id, and a group
				// already recorded as a parent is removed when met later, so the order of
				// Mod_Master.Group does not matter.
				for (int i = 0; i < Mod_Master.Group.size(); i++) 
				{
					t_group group = Mod_Master.Group.get(i);
					if (Mod_Common.getIniMeal().equals(group.getMeal_id())) 
					{
						group_list.add(group);
					}
					
					//去掉父栏目
					t_group parenT_group = Mod_Master.getGroup(group.getparentcd());
					if(parenT_group != null)
					{
						parent_grouplist.add(group.getparentcd());
						group_list.remove(parenT_group);
					}
					else if(parent_grouplist.contains(group.getId()))
					{
						group_list.remove(group);
					}
				}
				parent_grouplist.clear();
			}
		}
	}

	/**
	 * Rebuilds data_list for the current selection. showType picks the group tg and mGroupId, then
	 * every master dish is tested against them, with under-stock dishes dropped when
	 * tw_mt_show_0_flg is 0.
	 */
	private void loadDishData() 
	{
		Log.e("", "loadDishData start");
		t_group tg = null;
		data_list.clear();
		
		if(showType.equals(""))
		{
			if(group_list.size() > 0)
			{
				// With sub-categories present, the first parent is mapped to its first child, or
				// to itself, in group_list, and mGroup_Index is moved there so the strip
				// highlights it.
				tg = (t_group) parent_list.get(0);
				for(int i = 0; i < group_list.size(); i ++)
				{
					t_group group = group_list.get(i);
					if(group.getparentcd().equals(tg.getId()) || group.getId().equals(tg.getId()))
					{
						tg = group;
						mGroup_Index = i;
						mGroupId = group.getId();
						break;
					}
				}
			}
			else if(parent_list.size() > 0)
			{
				tg = (t_group)parent_list.get(0);
				mGroupId = tg.getId();
			}
		}		
		else if(showType.equals("parent_group"))
		{
			tg = (t_group) parent_list.get(mGroup_Index);
			mGroupId = tg.getId();	
		}
		else if (mGroup_Index < group_list.size() && mGroup_Index >= 0)
		{
			tg = group_list.get(mGroup_Index);
			mGroupId = tg.getId();
		}
		
		if (tg != null) 
		{
			// data_list was just cleared, so this sets pageNo to 0.
			tg.pageNo = (data_list.size() / mItemCount);
			for (int j = 0; j < Mod_Master.Dish.size(); j++) 
			{
				t_dish dish = Mod_Master.Dish.get(j);
				// The outer test admits a dish of group mGroupId, or every dish when mGroupId is
				// empty. The inner tests then match by tg's id, by its parent code in nested mode,
				// or by the dish's second group id when it has one.
				if (dish.getGroupid().equals(mGroupId) || mGroupId.equals("")) 
				{
					String groupId2 = dish.getGroupid2();
					if (groupId2 != null) 
					{
						if(Xml_Ini.multi_category_flg)
						{
							if (tg.getId().equals("")|| ( dish.getGroupid().equals(tg.getparentcd()) 
																|| tg.getId().equals("") || dish.getGroupid().equals(tg.getId()) 
																|| groupId2.equals(tg.getId()))) 
							{
								// For example, with flag 0 a dish whose record has quantity -1 is
								// hidden, while one with quantity 2 or with no record is shown.
								if (Xml_Ini.tw_mt_show_0_flg == 0) 
								{
									Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, dish.getId());
									if (ustock != null && ustock.quantity >= -3 && ustock.quantity <= 0) 
									{
										continue;
									}
								}
								data_list.add(dish);
							}
						}
						else
						{
							if (tg.getId().equals("")|| (dish.getGroupid().equals(tg.getId()) 
															|| groupId2.equals(tg.getId()))) 
							{
								if (Xml_Ini.tw_mt_show_0_flg == 0) 
								{
									Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, dish.getId());
									if (ustock != null && ustock.quantity >= -3 && ustock.quantity <= 0) 
									{
										continue;
									}
								}
								data_list.add(dish);
							}
						}
					} 
					else 
					{
						if(Xml_Ini.multi_category_flg)
						{
							if (tg.getId().equals("") || (dish.getGroupid().equals(tg.getparentcd()) 
															|| tg.getId().equals("") || dish.getGroupid().equals(tg.getId()))) 
							{
								if (Xml_Ini.tw_mt_show_0_flg == 0) 
								{
									Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, dish.getId());
									if (ustock != null && ustock.quantity >= -3 && ustock.quantity <= 0) 
									{
										continue;
									}
								}
								data_list.add(dish);
							}
						}
						else
						{
							if (tg.getId().equals("")|| dish.getGroupid().equals(tg.getId())) 
							{
								if (Xml_Ini.tw_mt_show_0_flg == 0) 
								{
									Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, dish.getId());
									if (ustock != null && ustock.quantity >= -3 && ustock.quantity <= 0) 
									{
										continue;
									}
								}
								data_list.add(dish);
							}
						}
					}
				}
			}
			
			// An empty result only raises a toast; the caller then repaints the tiles blank.
			if(data_list.size() == 0)
			{
				Mod_Common.ToastmakeText(this, getString(R.string.menu_msg9));
			}
		}
	}

	/**
	 * Rebuilds parent_list and resets mGroup_Index to 0. It uses the meal's own category list when
	 * present, sorted, or else every group of the current meal; in nested mode, a group whose
	 * parent exists is left out.
	 */
	private void loadParentGroupData()
	{
		parent_list.clear();
		mGroup_Index = 0;
		//first instance parent_List
		t_meal curMeal = Mod_Master.getMeal(Mod_Common.getIniMeal());
		if (curMeal != null && curMeal.categoryArr != null ) 
		{
			for (int i = 0; i < curMeal.categoryArr.length; i ++) 
			{
				String grpId = curMeal.categoryArr[i];
				
				t_group group = null;
				t_group parenT_group = null;
				group = Mod_Master.getGroup(grpId);
				if (Xml_Ini.multi_category_flg && group != null) 
				{
					parenT_group = Mod_Master.getGroup(group.getparentcd());
					
				}
				if (group != null && parenT_group == null) 
				{
					parent_list.add(group);
				}
			}
			
			Comparator comp = new SortComparator();
			Collections.sort(parent_list, comp); 
		} 
		else 
		{
			for (int i = 0; i < Mod_Master.Group.size(); i++) 
			{
				t_group group = Mod_Master.Group.get(i);
				
				t_group parenT_group = null;
				if (Xml_Ini.multi_category_flg) 
				{
					parenT_group = Mod_Master.getGroup(group.getparentcd());
				}
				if (Mod_Common.getIniMeal().equals(group.getMeal_id()) && parenT_group == null)
				{
					parent_list.add(group);
				}
			}
		}
	}
	
	/**
	 * The steps must run in this order: both category lists before loadDishData, data before
	 * initView creates the adapters, and the sizing message last.
	 */
	Runnable	InitRun	= new Runnable() {
									@Override
									public void run() {
										// 1、加载主分类
										loadParentGroupData();										
										//2、加载子分类
										loadGroupData();
										//3 load dish
										loadDishData();
										m_currentPage = 0;
										
										// 4、加载菜单并显示分页数据
										initView();
										sendMsg(HANLER_SHOWDATA, null);
									}
								};

	/*
	 * 发送消息
	 */
	public void sendMsg(int flag, Object obj) {
		// Uses a pooled Message and does nothing before the handler exists. Callable from the
		// timer, worker and socket threads, because the handling runs on the UI thread.
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = flag;
			msg.obj = obj;
			handler.sendMessage(msg);

		}
	}
	

	/**
	 * Dispatches every button and image tap on this screen by comparing view identity.
	 */
	@Override
	public void onClick(View v) {
		if (v == btn_OpenOrder) {
			Mod_Common.nowXmlName = null;
			// An alcohol notice screen comes first when that notice is on, opMode is not 6 and
			// Order.getAlcohol() returns 1; confirming it continues to the order screen.
			if(Mod_Common.opMode != 6  && Xml_Ini.inialcoholNotice == 1 && Order.getAlcohol() == 1) {
				Intent intent = new Intent();
				intent.setClass(this, FormAlcoholType.class);
				this.startActivity(intent);
				Mod_Interface.FormAlcoholTypeListener = new Mod_Interface.OnClickOkListener() {
					@Override
					public void onClickOk() {
						fvAlcoholType();
					}
				};
			} else {
				fvAlcoholType();
			}
		} else if (v == btn_History) {
			openHistory();
		} else if (v == btn_Extra) {

		} else if (v == btn_Search) {
			showSearchDialog();
		} else if (v == btnSearchTable) {
			if(Order.OrderList.size() > 0)
			{
				// Leaving for table selection closes this screen; when the order has items, the
				// user must confirm first.
				Mod_CommonSpe.MessageBox2Show(null, "Sure to cancel all selected menu \r\nand return to table selection?", new Mod_Interface.OnClickOkCancelListener() {
					@Override
					public void onClickOk() {
						Intent intent = new Intent();
						intent.setClass(FormTextSearch.this, FormTextSearch_TableActivity.class);
						startActivity(intent);
						finish();
					}
					@Override
					public void onClickCancel() {
					}
				});
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(this, FormTextSearch_TableActivity.class);
				startActivity(intent);
				finish();
			}
		} else if (v == txt_TableName) {

			// Taps 1-4 only count. The fifth resets the counter and opens the manager login; a
			// successful login closes this screen and loads the settings view on the main form.
			if (staffclick < 4) {
				if (timerclick ==false) {
					userclick = true;
					staffclick++;
					userclick = false;
					
				}
			} else {
				if (timerclick ==false) {
					userclick = true;
					staffclick = 0;
					userclick = false;
				}

				{
					Intent intent = new Intent();
					intent.setClass(this, FormManagerLogin.class);
					startActivity(intent);
					Mod_Interface.FormLoginListener = new Mod_Interface.OnClickOkListener() {
						@Override
						public void onClickOk() {
							FormTextSearch.this.finish();
							Mod_Init.g_FormMain.pushViewStack();
							Mod_Init.g_FormMain.LoadView("viewSetGamen.xml");
						}
					};
				}
			}

		} else if (v == img_OrderAdd) {
			// Relies on selectedDish being set by a tile tap or an order-line tap before the panel
			// is visible.
			if (Order.Add(selectedDish, 1) > 0) {
				ShowOrderLayout(selectedDish.getId());
			}
		} else if (v == img_OrderSub) {
			Order.Subtract(selectedDish.getId(), selectedDish.getSub(), selectedDish.getMemo(), selectedDish.getInk(), 1, true);
			ShowOrderLayout(selectedDish.getId());
		} else if (v == img_pageNext) {
			// Pages run from 0 to ceil(n/35)-1; 80 dishes give 3 pages, so next stops at page 2.
			int totalPageNum = (int) Math.ceil(data_list.size() / 35.0);
			if (m_currentPage < (totalPageNum - 1)) {
				m_currentPage++;
				showDishData();
			}
		} else if (v == img_pagePrevious) {
			if (m_currentPage != 0) {
				m_currentPage--;
				showDishData();
			}
		} else if (v == btnOrder) {
			// Nothing is sent for an empty order; a confirmed send shows a spinner and moves the
			// checks and the network call off the UI thread.
			if(Order.OrderList.size() > 0)
			{
				Mod_CommonSpe.MessageBox2Show("Confirm", "Are you sure you would like to\r\n send the order?", new Mod_Interface.OnClickOkCancelListener() {
					@Override
					public void onClickOk() {
						showProgressDialog();
						OrderDishThread thread = new OrderDishThread();
						thread.start();
					}
					@Override
					public void onClickCancel() {
						Mod_CommonSpe.MessageBox2Close();
					}
				});
			}
		}
	}

	/**
	 * Checks the order and, if that passes, starts the send; on failure the spinner is closed on
	 * the UI thread through handler.post.
	 */
	class OrderDishThread extends Thread
	{
		@Override
		public void run() 
		{
			super.run();
			if (Order.ChkOrder())
			{
				FormTextSearch.this.ok();
			}
			else
			{
				handler.post(new Runnable() {
					@Override
					public void run() {
						CloseProgressDialog();
					}
				});
			}
		}
	}
	
	/**
	 * Sends the order request; the reply string, or null, is posted as message 8 so that
	 * ok(String) runs on the UI thread.
	 */
	public void ok() {
		// 2、发送41请求
		Mod_Socket.net_41(Mod_Init.g_FormOrder, Mod_Common.TicketID, Mod_Common.getNowTable(), "4", "3", new Mod_Interface.OnSocketRetListener() 
		{
			@Override
			public void onSocketRet(String str) 
			{
				sendMsg(8, str);
			}
		});
	}
	
	/**
	 * Handles the send reply. In single mode the order counts as done. Otherwise, a reply accepted
	 * by chkSocketData updates the ticket and game fields, and a rejected one either marks the
	 * failing dishes or shows the server text.
	 */
	public void ok(String ret) {
		if (!Mod_Init.bSingleMode) {
			if (ret == null) {
				Mod_File.WriteLog("订单发送超时");
			} else {
				Mod_Socket.getorderNumber41();
				if (Mod_Socket.chkSocketData(ret)) {
					String[] r = Mod_Socket.GetSocketArr(ret);
					
					if(r.length >= 2)
					{
						// Field 1 holds the ticket id, optionally followed by a game count after a
						// comma. "T7" sets TicketID and resets the game fields; "T7,2" sets
						// TicketID and g_GameTimes to 2, and field 3 then supplies the game result
						// when present.
						String[] subArray = r[1].split(",");
						if(subArray.length == 1)
						{
							Mod_Common.TicketID = subArray[0];
							Mod_Common.g_GameTimes = 0;
							Mod_Common.g_GameResultStr = "";
						}
						else if(subArray.length == 2)
						{
							Mod_Common.TicketID = subArray[0];
							Mod_Common.g_GameTimes = Mod_Common.ToInt(subArray[1]);
							
							if(r.length > 3)
							{
								Mod_Common.g_GameResultStr = r[3];
							}
						}
					}
					Mod_Common.nowTicketID = Mod_Common.TicketID;

					Log.e("FormOrder", "g_GameTimes:" + Mod_Common.g_GameTimes);
					FormOrderOk();
				} else {
					String[] ret2 = Mod_Socket.GetSocketArr(ret);
					// Entries from index 2 are per-dish errors split by Mod_Init.SplitChar. A
					// single field is a plain message shown at once; three fields are the order
					// number, an error code and a count.
					if (ret2.length > 2) {
						Order.setOrderlistErrClear();
						for (int i = 2; i < ret2.length; i++) {
							String[] sData = ret2[i].split(Mod_Init.SplitChar);
							if (sData.length == 1) {
								Mod_CommonSpe.MessageBox1Show("common/messageBoxTitle", sData[0]);
								return;
							} else if (sData.length == 3) {
								// The order number is mapped to a list position; positions beyond
								// the list are skipped.
								int location = Order.getLocation(Mod_Common.ToInt(sData[0]));
								if (location < Order.OrderList.size()) {
									t_dish dish = (t_dish) Order.OrderList.get(location);
									// Code 2 also records an under-stock entry with the given
									// count, so the tiles and later adds see the new stock.
									if (sData[1].equals("2")) {
										Mod_Struct.UNDERSTOCK ustock = new Mod_Struct.UNDERSTOCK();
										ustock.shopID = Mod_Common.nowShopID;
										ustock.id = dish.getId();
										ustock.quantity = Mod_Common.ToInt(sData[2]);
										Mod_Init.understock.add(ustock);
									}

									// sData[1]: 2 means the dish is under stock
									String errString = "";
									if (sData[1].equals("1")) {
										errString = Mod_Common.NLSTR("FormOrder/err1");
										dish.setErr_str(errString);
									} else if (sData[1].equals("2")) {
										errString = Mod_Common.NLSTR("FormOrder/err2");
										// The err2 template gets the count and the dish name
										// filled in; codes other than 1 and 2 get a fixed text.
										errString = errString.replace("{num}", sData[2]).replace("{menu}", dish.getName());
										dish.setErr_str(errString);
									} else {
										dish.setErr_str("其他错误");
									}
								}
							}
						}
						// The order stays in place with its error texts so the user can correct
						// it; the handler has already closed the spinner.
						m_OrderAdapter.notifyDataSetChanged();
						return;
					}
					
					// Rejected replies without per-dish entries are also sent over UDP with a
					// prefix before the message box is shown.
					Mod_Init.socketclient.SendUDP("150detail:" + ret);
					
					// For replies with two fields, the text is shown without its first field and
					// without spaces.
					if (ret2.length > 1)
						Mod_CommonSpe.MessageBox1Show("common/messageBoxTitle", ret.replace(ret2[0], "").replace(" ", ""));
					else
						Mod_CommonSpe.MessageBox1Show("common/messageBoxTitle", ret);

				}
			}
		} else {
			FormOrderOk();
		}
	}
	
	/**
	 * Empties the order, then either shows the order-done screen and resets this one, or asks the
	 * main form to load the start view or the item-search view.
	 */
	private void FormOrderOk() {
		Order.clear();
		// In dingshi8 mode the main form also gets message 500, with the table name placed in the
		// finish text.
		if (Xml_Ini.dingshi8_flg) {
			if (Mod_Init.g_FormMain != null) {
				String msg = getString(R.string.dingshi8_str_order_finish);
				msg = msg.replace("{1}", Mod_Common.getNowTableName());
				Mod_Init.g_FormMain.sendMsg(500, msg);
			}
		}

		if (Mod_Init.g_FormMain.iniOrderSuccessTick > 0) {
			Intent intent = new Intent();
			intent.putExtra("type", "textsearch");
			intent.setClass(Mod_Init.g_FormMain, FormOrderOk.class);
			this.startActivity(intent);
			Mod_Init.g_FormTextSearch.sendMsg(HANLER_REFRESH_DATA, null);

		} else {
			if(Mod_Init.bItemSearch) {
				Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_ItemSearch;
			} else {
				Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_menuStart;
			}

			Mod_Init.g_FormMain.sendMsg(1);
		}

	}

	/**
	 * Requests the order history and opens the history or account screen from the reply.
	 */
	private void openHistory() {

		Mod_Socket.net_E7(FormTextSearch.this, Mod_Common.TicketID, "5", new Mod_Interface.OnSocketRetListener() {

			@Override
			public void onSocketRet(String str) {
				// Nothing opens while the staff call screen is up or in single mode; layout 3 with
				// pending arrivals shows the arrival dialog instead.
				if (Mod_Init.g_FormStaffCall == null && !Mod_Init.bSingleMode) {
					if (Mod_Init.iFixLayout == 3 && Mod_Init.gArriveTimes > 0) {
						Mod_CommonSpe.ShowArriveDialog(Mod_Init.g_FormTextSearch, Mod_Init.gArriveMsg);
						Mod_File.WriteLog("Life", "到达画面 补偿显示。");
					} else {
						if (Mod_Socket.chkSocketData(str)) {
							Intent intent = new Intent();
							intent.putExtra("ret", str);
							// Layouts 2 and 4 use the history screen; the others use the account
							// screen, whose confirm reloads the menu main screen if it exists.
							if (Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4) {
								intent.setClass(Mod_Init.g_FormTextSearch, FormHistory.class);
								FormTextSearch.this.startActivity(intent);
							} else {
								intent.setClass(Mod_Init.g_FormTextSearch, FormAccount.class);
								FormTextSearch.this.startActivity(intent);
								Mod_Interface.FormDishAddoListener = new Mod_Interface.OnClickOkListener() {
									@Override
									public void onClickOk() {
										if (Mod_Init.g_FormMenuMain != null) {
											Mod_Init.g_FormMenuMain.LoadData();
										}
									}
								};
							}
						} else {
							sendMsg(81, Mod_Common.NLSTR("FormMain/orderAddoErr"));
						}
					}
				}
			}
		});

	}

	/**
	 * Refreshes the +/- panel for one dish, the send buttons, the subtotal and the order list;
	 * called directly on the UI thread or through HANLER_SHOW_ORDER_LAYOUT.
	 */
	private void ShowOrderLayout(String dish_id) {
		int num = Order.QuantityByDishId(dish_id);
		{
			// The panel shows only when the dish is in the order; a count of zero hides it and
			// resets its texts.
			if (num > 0) {
				layout_order.setVisibility(View.VISIBLE);
				if(dish_id != null)
				{
					txt_OrderedNum.setText(Mod_Common.ToString(num));
					txt_DishName.setText(Mod_Master.getDish(dish_id).getName());
				}
			} else {
				layout_order.setVisibility(View.INVISIBLE);
				txt_OrderedNum.setText("0");
				txt_DishName.setText("");
			}

			if (Order.OrderList.size() > 0) {
				btnOrder.setEnabled(true);
				btn_OpenOrder.setEnabled(true);
			} else {
				btn_OpenOrder.setEnabled(false);
				btnOrder.setEnabled(false);
			}

			txt_subtotal.setText(Mod_Common.ToPrice(Order.getSumPrice()));

			if(Order.OrderList.size() > 10)
			{
				// Posted so the scroll runs after the adapter refresh below; only used when the
				// list has more than 10 lines.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						orderListView.setSelection(Order.OrderList.size() - 1);
					}
				});
			}
			
			m_OrderAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Clears the static reference first so queued messages are ignored, empties the shared order,
	 * and stops the deferred start and the timer.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Mod_Init.g_FormTextSearch = null;
		// 清空数据
		data_list.clear();
		data_list = null;
		Order.OrderList.clear();
		parent_list.clear();
		parent_list = null;
		group_list.clear();
		group_list = null;
		selectedDish = null;
		
		handler.removeCallbacks(InitRun);
		timerstaffclick.cancel();
	}

	/**
	 * Runs on the Timer's own thread, so it only posts a message.
	 */
	TimerTask				taskstaffclick = new TimerTask() {
																@Override
																public void run() {
																	sendMsg(HANLER_TIMER_CLICK, null);
																}
															};
	
	/**
	 * Common path for every category change: reloads and repaints page 0, scrolls the strip, moves
	 * the highlight and hides the +/- panel.
	 */
	private void ScrollGroup() 
	{
		this.loadDishData();
		m_currentPage = 0;
		this.showDishData();
			
		if(!bClickList)
		{
			// Scrolls after 100 ms so the strip has been laid out; index 3 with columnWidth 150
			// gives x = 450.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hscrollview.scrollTo(mGroup_Index *columnWidth,0);
				}
			}, 100);
		}
		else
		{
			// The flag is one-shot: the next change that does not come from a strip tap scrolls
			// again.
			bClickList = false;
		}
		m_groupAdapter.setmSelectedIndex(mGroup_Index);
		m_groupAdapter.notifyDataSetChanged();
		layout_order.setVisibility(View.INVISIBLE);
		
		Log.e("VP", " ScrollGroup 6");
	}
	
	/**
	 * Opens the option set dialog for a dish with sub-groups, unless one is already showing. The
	 * chosen options are stored as the dish's sub string, and the dish is added with the chosen
	 * count.
	 */
	private void showAttachSetAndSelect(Context con, t_dish mainMenu) 
	{
		if(m_AttachsetDialog == null || (m_AttachsetDialog != null && !m_AttachsetDialog.isShowing())){
			cls_attach_menu clsAttachMenu = new cls_attach_menu();
			clsAttachMenu.art_cd =  mainMenu.getId();
			clsAttachMenu.attach_id = mainMenu.getId();
			clsAttachMenu.shop_id = "1";
			clsAttachMenu.type = "S";
			clsAttachMenu.art_sell_price = Mod_Common.ToString(mainMenu.getPrice());
			
			String[] m_dish_memogroups = Mod_Init.t_dish_ActivityGroup.getMemogroup().split("\\|");
			if (m_dish_memogroups.length != 0) 
			{
				m_AttachsetDialog = new AttachSetDialog(con);
				m_AttachsetDialog.resetData(clsAttachMenu, Mod_Common.ToString(mainMenu.getQuantity()));
				m_AttachsetDialog.setCallback(new AttachSetDialog.AttachDialogCallback() {
					@Override
					public void attachSelectFinished(cls_attach_menu clsAttachMenu, String  strNum, List<String> data) 
					{					
						// An empty count means 1; a count that truncates to 0 adds nothing.
						if (strNum == null || strNum.equals("")) {
							strNum = "1";
						}
											
						int artNum = (int)Mod_Common.ToDouble(strNum);
						if (clsAttachMenu.art_cd == null || clsAttachMenu.art_cd.equals("") || artNum == 0) {
							return;
						}
						
						String str = "";
						String str2 = "";
						for (int i = 0; i<data.size(); i++) {
							// Each entry is comma-separated, with the option id in field 0 and its
							// count in field 2; entries "A,x,2" and "B,y,1" become "A!2|B!1".
							String[] szData = data.get(i).split(",");
							
							String memo_id = szData[0];
							int num = Mod_Common.ToInt(szData[2]);
							str = str + str2 + memo_id + "!" + Mod_Common.ToString(num);
							str2 = "|";
						}
						
						// Works on the shared Mod_Init.t_dish_ActivityGroup, which the caller sets
						// before opening the dialog.
						t_dish m_dish = Mod_Init.t_dish_ActivityGroup;
						m_dish.setSub(str);
						double Quantity = Mod_Common.ToDouble(strNum);
						if (Order.Add(m_dish, Quantity) > 0) 
						{
							// The dialog stays open when Order.Add fails.
							m_AttachsetDialog.dismiss();
							sendMsg(HANLER_SHOW_ORDER_LAYOUT, m_dish.getId());
						}
					}
				});
				m_AttachsetDialog.show();
			}
		}	
	}
	
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	
	/**
	 * Sorts groups by ord_flg ascending and, on ties, by numeric id, so ids "3" and "12" sort with
	 * 3 before 12.
	 */
	private class SortComparator implements Comparator {
	    public int compare(Object a, Object b) {
	    	t_group cc1 = (t_group) a;
	    	t_group cc2 = (t_group) b;
	      
	        if(cc1.ord_flg == cc2.ord_flg)
	        {
	            //sort by cateId
	        	return Mod_Common.ToInt(cc1.getId()) -Mod_Common.ToInt(cc2.getId());
	        }
	        else
	        {
	            //sort by sort order
	            return cc1.ord_flg - cc2.ord_flg;
	        }
	    }
	}
	

	/**
	 * Opens the order screen unless one is already open. Cancelling there resets this screen;
	 * going back runs Order.setOrderListZeroClear and refreshes the panel with an empty dish id.
	 */
	public void fvAlcoholType()
	{
		if(Mod_Init.g_FormOrder != null)
		{
			Mod_File.WriteLog("Mod_Init.g_FormOrder 已打开，不再开启。");
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(this, FormOrder.class);
			this.startActivity(intent);
			Mod_Interface.FormOrderListener = new Mod_Interface.OnFormOrderListener() {
				@Override
				public void onClickOk() {
				}
				@Override
				public void onClickCancel() {
					sendMsg(HANLER_REFRESH_DATA, null);
				}
				@Override
				public void onClickBack() {
					Order.setOrderListZeroClear();
					sendMsg(HANLER_SHOW_ORDER_LAYOUT, "");
				}
			};
		}
	}

	/**
	 * Searches all master dishes by case-insensitive name substring, ignoring group, meal and
	 * stock filters; "chi" finds "Chicken".
	 */
	private void SearchDish(String dishname, boolean auto)
	{
		Log.e("", "SearchDish start : " + dishname);
		List<t_dish> list = new ArrayList<t_dish>();
		for(int i =0;i<Mod_Master.Dish.size();i++)
		{
			t_dish dish = (t_dish)Mod_Master.Dish.get(i);
			if(dish.getName().toLowerCase().contains(dishname.toLowerCase())) 
			{
				list.add(dish);
			}
		}
		
		// On a hit, the results replace data_list and both category highlights are cleared. With
		// no hit, the tiles stay as they were, and only a manual search shows a message.
		if(list.size()>0)
		{
			data_list.clear();
			data_list.addAll(list);
			m_currentPage = 0;
			showDishData();
			layout_order.setVisibility(View.INVISIBLE);
			m_ParentgroupAdapter.setmSelectedIndex(-1);
			m_groupAdapter.setmSelectedIndex(-1);
			m_ParentgroupAdapter.notifyDataSetChanged();
			m_groupAdapter.notifyDataSetChanged();
		}
		else 
		{
			if(!auto)
			{
				String msg = "["+ dishname +"] is not exist!Please type right dish name.";
				sendMsg(HANLER_SHOW_MSG, msg);
			}
		}
	}
	
	/**
	 * Continues an add after the number popup, with the chosen count already on the dish. Routing
	 * is the same as in addOrder, except that memo-group dishes in dingshi8 mode open the memo
	 * dialog and plain dishes are added with that count.
	 */
	private void LoadInMemo(t_dish dish)
	{
		String subgroup = dish.getSubgroup();
		String memogroup = dish.getMemogroup();
		Mod_Init.t_dish_ActivityGroup = dish;
		if (!subgroup.equals("")) {
			if(Xml_Ini.iniSetImgFlg)
			{
				showAttachSetAndSelect(FormTextSearch.this, Mod_Init.t_dish_ActivityGroup);
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(FormTextSearch.this, FormSubGroup.class);
				FormTextSearch.this.startActivity(intent);
				Mod_Interface.FormGroupListener = new Mod_Interface.OnClickOkListener() {
					@Override
					public void onClickOk() {
						ShowOrderLayout(Mod_Init.t_dish_ActivityGroup.getId());
					}
				};
			}
		} 
		else if (!memogroup.equals("")) 
		{
			if(Xml_Ini.dingshi8_flg)
			{
				showAttachAndSelect(this, Mod_Init.t_dish_ActivityGroup);
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(FormTextSearch.this, FormMemoGroup.class);
				FormTextSearch.this.startActivity(intent);
				Mod_Interface.FormGroupListener = new Mod_Interface.OnClickOkListener() {
					@Override
					public void onClickOk() {
						ShowOrderLayout(Mod_Init.t_dish_ActivityGroup.getId());
					}
				};
			}
		} 
		else 
		{
			double Quantity = dish.getQuantity();
			if (Order.Add(dish, Quantity) > 0) 
			{
				sendMsg(HANLER_SHOW_ORDER_LAYOUT, dish.getId());
			}
		}
	}
	/**
	 * Same flow as showAttachSetAndSelect but for memo options: the type is "M", and the joined
	 * string is stored as the dish's memo instead of its sub string.
	 */
	private void showAttachAndSelect(Context con, t_dish mainMenu) {
		if(m_AttachDialog == null || (m_AttachDialog != null && !m_AttachDialog.isShowing())){
			cls_attach_menu clsAttachMenu = new cls_attach_menu();
			clsAttachMenu.art_cd =  mainMenu.getId();
			clsAttachMenu.attach_id = mainMenu.getId();
			clsAttachMenu.shop_id = "1";
			clsAttachMenu.type = "M";
			clsAttachMenu.art_sell_price = Mod_Common.ToString(mainMenu.getPrice());
			
			String[] m_dish_memogroups = Mod_Init.t_dish_ActivityGroup.getMemogroup().split("\\|");
			if (m_dish_memogroups.length != 0) {
				m_AttachDialog = new AttachDialog(con);
				m_AttachDialog.resetData(clsAttachMenu, Mod_Common.ToString(mainMenu.getQuantity()));
				m_AttachDialog.setCallback(new AttachDialog.AttachDialogCallback() {
					@Override
					public void attachSelectFinished(cls_attach_menu clsAttachMenu, String  strNum, List<String> data) {
					
						if (strNum == null || strNum.equals("")) {
							strNum = "1";
						}
						int artNum = (int)Mod_Common.ToDouble(strNum);
						if (clsAttachMenu.art_cd == null || clsAttachMenu.art_cd.equals("") || artNum == 0) {
							return;
						}
						String str = "";
						String str2 = "";
						for (int i = 0; i<data.size(); i++) {
							String[] szData = data.get(i).split(",");
							
							String memo_id = szData[0];
							int num = Mod_Common.ToInt(szData[2]);
							str = str + str2 + memo_id + "!" + Mod_Common.ToString(num);
							str2 = "|";
						}
						t_dish m_dish = Mod_Init.t_dish_ActivityGroup;
						m_dish.setMemo(str);
						
						double Quantity = Mod_Common.ToDouble(strNum);
						
						if (Order.Add(m_dish, Quantity) > 0) 
						{
							m_AttachDialog.dismiss();
							sendMsg(HANLER_SHOW_ORDER_LAYOUT, clsAttachMenu.art_cd);
						}
					}
					
				});
				m_AttachDialog.show();
			}
		}
	}
	
	private MyProgressDialog progressDialog = null; 
	/**
	 * Creates a new spinner for each send; the user cannot cancel it, so it stays until
	 * CloseProgressDialog.
	 */
	private void showProgressDialog()
	{
		progressDialog= new MyProgressDialog(FormTextSearch.this, "Order Data...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("Semoor");
		progressDialog.setIcon(R.drawable.icon);
      
		progressDialog.setCancelable(false);  
		progressDialog.showWithoutTimeout();
		
		// 更新进度文字
		progressDialog.setMessage("Sending dish...     ");
		progressDialog.show();
	}
	
	/**
	 * Clears the field after closing so a second call does nothing; any error while closing is
	 * ignored.
	 */
	private void CloseProgressDialog() 
	{
		try 
		{
			if(progressDialog != null)
			{
				Mod_ProgressDialog.closeProgress(progressDialog);
				progressDialog = null;
			}
		} 
		catch (Exception e) 
		{
			
		}
	}
}
