/*
 * Shows the order held in Order as a paged list with quantity and price totals, lets the user
 * change quantities, add a recommended dish, and send the order to the server. onCreate builds
 * each control from an XML layout, routes every touch through one layout listener, and calls
 * LoadData, which refreshes the inner OrderList rows, the totals and the page label. Sending goes
 * through ok(), whose socket reply arrives in ok(String); a success resets the order and navigates
 * away in FormOrderOk, and a failure marks rows with error text and reloads. In shared-seating
 * mode a card query fills in card numbers and enables the male and female order buttons through
 * aisekiHandler. A 300 ms timer posts to handler to repaint until MyFinish cancels it, and
 * Mod_Init.g_FormOrder points at the live instance from onCreate or onRestart until MyFinish
 * clears it.
 */
package galronor.semoor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_Socket;
import galronor.common.Mod_Struct;
import galronor.common.Mod_Xml;
import galronor.common.Xml_Ini;
import galronor.master.t_dish;
import galronor.master.t_group;
import galronor.model.Btn;
import galronor.model.Order;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Fields holding layout controls are assigned only when a node with the matching name appears in
 * the layout XML, so a control absent from the XML leaves its field null.
 */
public class FormOrder extends BascActivity {
	/**
	 * Passed to each screen-level Btn as its parent type; onTouchBtnUp compares ParentType with
	 * "FormOrder" for screen buttons and with "OrderList" for row buttons.
	 */
	private final String type = "FormOrder";
	/**
	 * In the shared-seating layout both buttons start disabled and aisekiHandler case 3 enables
	 * them; the button pressed decides which stored card number goes with the order.
	 */
	public Btn ok, ok_female;// 注文ボタン
	Btn back;// 戻るボタン
	Btn cancel;// キャンセルボタン
	Btn pagenumber;
	Btn firstpage;
	Btn prevpage;
	Btn nextpage;
	private Btn nextpage_txt;
	private Btn prevpage_txt;
	Btn lastpage;
	OrderList orderlist;// 注文表
	Btn sum;// 合計金額
	Btn total;// 合計数量

	/**
	 * Controls of the recommended-dish panel; onCreate sets FormOrderNoMemo_orderadd's id to the
	 * chosen dish id, which the add button later reads back.
	 */
	Btn FormOrderNoMemo_dishname;
	Btn FormOrderNoMemo_dishprice;
	Btn FormOrderNoMemo_dishimage;
	Btn FormOrderNoMemo_orderadd;// 追加ボタン

	/**
	 * Bound to the thread that constructs the activity, so runnables posted here run on that
	 * thread's queue.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Posted by the failure path of ok(String) so that the rows are redrawn with their new error
	 * text.
	 */
	private Runnable mScrollToBottom = new Runnable() {
		@Override
		public void run() {
			LoadData();// 再更新
		}
	};
	/**
	 * Created at the end of onCreate and cancelled and nulled in MyFinish.
	 */
	Timer scrolltimer = null;
	TimerTask task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance globally; aisekiHandler ignores every message while this pointer
		// is null.
		Mod_Init.g_FormOrder = this;

		// Of the listener's callbacks only onTouchBtnUp does any work.
		LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {
			@Override
			public void onParseXmlPage(String FileName, Element RootElement,
					LinearLayout layout, int lanHeight, int lanVgap) {

			}

			@Override
			public void onScrollTo() {
			}

			@Override
			public void onTouchBtnDown(Btn sender) {

			}

			@Override
			public void onTouchBtnUp(Btn sender) {
				// The name is only checked for row buttons, which share names across all rows.
				String id = sender.getName();
				if (sender.ParentType.equals("FormOrder")) {
					// Back notifies any registered listener, resets Order.modifyIndex to -1 and
					// closes the screen through MyFinish.
					if (back.equals(sender)) {
						if (Mod_Interface.FormOrderListener != null) {
							Mod_Interface.FormOrderListener.onClickBack();
						}
						Order.modifyIndex = -1;
						MyFinish(false);
					} else if (ok.equals(sender)
							|| (ok_female != null && ok_female.equals(sender))) {
						// ok picks the male card number and ok_female the female one; the order is
						// sent only if Order.ChkOrder passes.
						if (ok.equals(sender)) {
							Mod_Init.OrderByMale = true;
							Mod_Init.g_strOrderCardno = m_Male_CardNo;
						} else {
							Mod_Init.OrderByMale = false;
							Mod_Init.g_strOrderCardno = m_FeMale_CardNo;
						}
						if (Order.ChkOrder()) {
							ok();
						}
					} else if (cancel.equals(sender)) {
						// Cancel asks for confirmation first; only the OK choice notifies the
						// listener and closes the screen, while the cancel choice leaves
						// everything as it was.
						Mod_CommonSpe.MessageBox2Show(
								"FormOrder/cancelConfirmTitle",
								"FormOrder/cancelConfirm",
								new Mod_Interface.OnClickOkCancelListener() {
									@Override
									public void onClickOk() {
										if (Mod_Interface.FormOrderListener != null) {
											Mod_Interface.FormOrderListener
													.onClickCancel();
										}
										MyFinish(false);
									}

									@Override
									public void onClickCancel() {
									}
								});
					} else if (firstpage.equals(sender)) {
						// Each paging method on orderlist moves PageNow and reloads the rows
						// itself; the outer LoadData then also refreshes the totals and the
						// "now/count" page label.
						orderlist.firstPage();
						LoadData();
					} else if (prevpage.equals(sender)) {
						orderlist.prevPage();
						LoadData();
					} else if (nextpage.equals(sender)) {
						orderlist.nextPage();
						LoadData();
					} else if (Xml_Ini.hotpot_flg > 0
							&& prevpage_txt.equals(sender)) {
						orderlist.prevPage();
						LoadData();
					} else if (Xml_Ini.hotpot_flg > 0
							&& nextpage_txt.equals(sender)) {
						orderlist.nextPage();
						LoadData();
					} else if (lastpage.equals(sender)) {
						orderlist.lastPage();
						LoadData();
					} else if (FormOrderNoMemo_orderadd
							.equals(sender)) {
						// The add button carries the recommended dish id; for a dish with a memo
						// group or sub group, FormGroupListener is installed before Order.Add so
						// that a later onClickOk on it reloads this screen.
						String dishID = FormOrderNoMemo_orderadd.getId();
						t_dish master_dish = Mod_Master.getDish(dishID);
						if (master_dish != null) {
							if(!master_dish.getMemogroup().equals("") || !master_dish.getSubgroup().equals("")){
								Mod_Interface.FormGroupListener = new Mod_Interface.OnClickOkListener() {

									@Override
									public void onClickOk() {
										LoadData();
									}
								};
							}
							Order.Add(dishID);
							LoadData();
						}
					} else {
						// Any other FormOrder button is handed to the main form's TouchBtn.
						Mod_Init.g_FormMain.TouchBtn(sender);
					}
				} else if (sender.ParentType.equals("OrderList")) {
					// Row buttons carry their dish in sys_Tag, and add and sub also carry the list
					// index in Index; OrderList.LoadData sets both.
					if (id.equals("sub")) {
						// 减一份
						t_dish dish = (t_dish) sender.sys_Tag;
						Order.Subtract(dish, 1.0);
						LoadData();
					} else if (id.equals("add")) {
						t_dish dish = (t_dish) sender.sys_Tag;
						// When the row's quantity is 0 before adding, this row's index is stored
						// in Order.modifyIndex.
						if (Order.OrderList.get(sender.Index).getQuantity() == 0)
							Order.modifyIndex = sender.Index;

						Order.Add(dish, 1.0);
						LoadData();

					} else if (id.equals("random")) {
						// Appends "||" to the memo once, only when it lacks one and the dish has a
						// memo group; the dish is handed to FormMemoGroup through
						// Mod_Init.t_dish_ActivityGroup.
						t_dish dish = (t_dish) sender.sys_Tag;
						if (!dish.getMemo().contains("||")
								&& !dish.getMemogroup().equals("")) {
							dish.setMemo(dish.getMemo() + "||");
						}
						Mod_Init.t_dish_ActivityGroup = dish;
						Intent intent = new Intent();
						intent.putExtra("random", "random");
						intent.setClass(FormOrder.this, FormMemoGroup.class);
						startActivity(intent);
						// The listener is set right after startActivity, so this screen reloads
						// when the group screen calls onClickOk.
						Mod_Interface.FormGroupListener = new Mod_Interface.OnClickOkListener() {

							@Override
							public void onClickOk() {
								LoadData();// 再更新
							}
						};
					} else if (id.equals("addo_name")) {
						// Tapping a detail line opens a popup with the dish's sub or memo text.
						t_dish dish = (t_dish) sender.sys_Tag;
						if (dish != null)
							showSubDetail(dish);

					}
				}
			}

			@Override
			public void onAddBtn(Element lanNode, Btn bitmapBtn) {

			}
		});
		setContentView(LayoutMain);
		// The shared-seating mode uses its own layout file.
		String fileName = "FormOrder.xml";
		if (Mod_Init.bAiseki) // 相席用のレイアウト
			fileName = "FormOrderAiseki.xml";
		Document document = Mod_Xml.parse(fileName);
		Element root = document.getRootElement();

		// image1 is the background for the whole layout and is also passed to OrderList as the
		// background of its add, sub and random buttons.
		String Image1 = root.attributeValue("image1");
		LayoutMain.LoadBitmap(Image1);
		// Top-level nodes pagenumber, orderlist, total, sum and btn are handled; a btn node is a
		// container whose btn, lab and img children are read in turn.
		Iterator i = root.elementIterator();
		while (i.hasNext()) {
			Element element = (Element) i.next();
			String nodename = element.getName();
			if (nodename.equals("pagenumber")) {
				pagenumber = new Btn(element, type);
				// The page label is shifted 10 units down from its XML position.
				pagenumber.addY(10);
				LayoutMain.add(element, pagenumber);
			} else if (nodename.equals("orderlist")) {
				// OrderList adds its per-row controls straight into the page's Btns list.
				orderlist = new OrderList(element, LayoutMain.PageView.Btns,
						Image1);
			} else if (nodename.equals("total")) {
				total = new Btn(element, type);
				LayoutMain.add(element, total);
			} else if (nodename.equals("sum")) {
				sum = new Btn(element, type);
				LayoutMain.add(element, sum);
			} else if (nodename.equals("btn")) {
				Iterator j = element.elementIterator();
				while (j.hasNext()) {
					Element elementj = (Element) j.next();
					String nodenamek = elementj.getName();
					if (nodenamek.equals("btn")) {
						Btn btn = new Btn(elementj, type);
						String name = btn.getName();
						if (name.equals("back")) {
							back = btn;
							LayoutMain.add(elementj, back);
						} else if (name.equals("ok")) {
							ok = btn;
							// Stays disabled until aisekiHandler case 3 reports a card for this
							// gender.
							if(Mod_Init.bAiseki){// カード情報を受信するまで無効
								ok.setEnabled(false);
							}
							LayoutMain.add(elementj, ok);
						} else if (name.equals("ok_female")) {
							ok_female = btn;
							if(Mod_Init.bAiseki){// カード情報を受信するまで無効
								ok_female.setEnabled(false);
							}
							LayoutMain.add(elementj, ok_female);
						} else if (name.equals("cancel")) {
							cancel = btn;
							LayoutMain.add(elementj, cancel);
						} else if (name.equals("funcSelectTable")){//テーブルを選択
							LayoutMain.add(elementj, btn);
						} else if (name.equals("firstpage")) {
							firstpage = btn;
							LayoutMain.add(elementj, firstpage);
						} else if (name.equals("prevpage")) {
							prevpage = btn;
							LayoutMain.add(elementj, prevpage);
						} else if (name.equals("nextpage")) {
							nextpage = btn;
							LayoutMain.add(elementj, nextpage);
						} else if (name.equals("prevpage_txt")) {
							prevpage_txt = btn;
							LayoutMain.add(elementj, prevpage_txt);
						} else if (name.equals("nextpage_txt")) {
							nextpage_txt = btn;
							LayoutMain.add(elementj, nextpage_txt);
						} else if (name.equals("lastpage")) {
							lastpage = btn;
							LayoutMain.add(elementj, lastpage);
						} else if (name.equals("FormOrderNoMemo_orderadd")) {
							FormOrderNoMemo_orderadd = btn;
							LayoutMain.add(elementj, FormOrderNoMemo_orderadd);
						}
					} else if (nodenamek.equals("lab")) {
						Btn btn = new Btn(elementj, type);
						// When prices are hidden, a label whose text equals the localized
						// "FormOrder/sum" caption is hidden as well.
						if (btn.getText().equals(Mod_Common.NLSTR("FormOrder/sum")) && Xml_Ini.show_price_flg == 0) {//価格非表示
							btn.setVisible(false);
						}
						LayoutMain.add(elementj, btn);
						String name = btn.getName();
						if (name.equals("FormOrderNoMemo_dishname")) {
							FormOrderNoMemo_dishname = btn;
						} else if (name.equals("FormOrderNoMemo_dishprice")) {
							FormOrderNoMemo_dishprice = btn;
						}
					} else if (nodenamek.equals("img")) {
						Btn btn = new Btn(elementj, type);
						String name = btn.getName();
						// Of the img nodes, only the one named FormOrderNoMemo_dishimage is added
						// to the layout.
						if (name.equals("FormOrderNoMemo_dishimage")) {
							FormOrderNoMemo_dishimage = btn;
							LayoutMain.add(elementj, FormOrderNoMemo_dishimage);
						}
					}
				}
			}
		}
		// お勧め料理の表示
		Mod_Init.int_FormOrderTick++;
		// The tick rises by one each time this screen is created, so successive openings start
		// from a different recommended dish.
		if (Mod_Init.g_RecommendedDishs.size() > 0) {
			String id = "";
			// Tries at most one full round of candidates, moving the tick past each rejected dish.
			// Example: 3 dishes and a tick of 4 give location 1; a rejection makes the tick 5
			// (location 2), then 6 (location 0), then 7, where 7 − 4 = 3 ends the loop with id
			// still empty.
			int orderTickBak = Mod_Init.int_FormOrderTick;
			while (Mod_Init.int_FormOrderTick - orderTickBak < Mod_Init.g_RecommendedDishs
					.size()) {
				// 计算现在要展示的推荐菜
				int location = Mod_Init.int_FormOrderTick
						% Mod_Init.g_RecommendedDishs.size();
				String tmpid = Mod_Init.g_RecommendedDishs.get(location);
				// 查询下商品库存
				Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(
						Mod_Init.understock, tmpid);
				// A stock entry with a quantity from -3 to 0 counts as sold out, and that dish is
				// skipped.
				if (ustock != null && ustock.quantity >= -3 && ustock.quantity <= 0) {// 已经没货了
					Mod_Init.int_FormOrderTick++;
				} else {// 查询商品是否在时段内

					Mod_File.WriteLog("Current meal:"+Mod_Common.iniMeal);
					// An empty current meal is set to "1" globally before the meal lookup.
					if(Mod_Common.iniMeal.equals(""))
						Mod_Common.iniMeal = "1";
					t_dish tmpdish = Mod_Master.getDish(tmpid);
					if (tmpdish == null) {
						Mod_Init.int_FormOrderTick++;
						continue;
					}
					String grpNo = tmpdish.getGroupid();// 取得现在要展示的推荐菜品组
					t_group tg = Mod_Master.getGroup(grpNo) ;
					String mealCategoryList = Mod_Master.getMeal(Mod_Common.iniMeal).category_id_list;
					// With no category list the dish group's meal id must equal the current meal;
					// otherwise the list is wrapped in "|" and the group id must appear as a whole
					// token. Example: list "3|7" becomes "|3|7|", which contains "|7|" for group 7
					// but not "|37|" for group 37.
					if(mealCategoryList ==  null || mealCategoryList.equals("")){ //没有Category情报
						if(!tg.getMeal_id().equals(Mod_Common.iniMeal))
						{
							Mod_Init.int_FormOrderTick++;
							continue;
						}
					}else{//有Category情报
						mealCategoryList = "|" + Mod_Master.getMeal(Mod_Common.iniMeal).category_id_list + "|";
						if(mealCategoryList.equals("||")){
							if(!tg.getMeal_id().equals(Mod_Common.iniMeal))
							{
								Mod_Init.int_FormOrderTick++;
								continue;
							}
						}else{
							if(!mealCategoryList.contains("|" + grpNo + "|")){
								Mod_Init.int_FormOrderTick++;
								continue;
							}
						}
					}

					// An accepted dish leaves the tick unchanged, so the next opening's increment
					// moves on from it.
					id = tmpid;
					break;
				}

			}
			// Fills the panel with the dish name, the price only when prices are shown, and the
			// image "<id>.bmp" scaled to the image control's size.
			if (!id.equals("")) {
				t_dish dish = Mod_Master.getDish(id);
				if (dish != null) {
					FormOrderNoMemo_dishname.setText(dish.getName());
					//価格表示フラグにより取り除く処理
					if (Xml_Ini.show_price_flg == 1) {
						FormOrderNoMemo_dishprice.setText(Mod_Common.ToPrice(dish
								.getPrice()));
					}
					int w = FormOrderNoMemo_dishimage.getW();
					int h = FormOrderNoMemo_dishimage.getH();
					FormOrderNoMemo_dishimage.bitmap1.setBitmap(dish.getId() + ".bmp", w, h);
					FormOrderNoMemo_orderadd.setId(id);

				}
			}
		}

		LoadData();

		// Asks the server for the table's cards. In the reply the first CRLF line is split on
		// commas and field 1 is the state; state 0 with a second line sends that line to case 3,
		// any other state sends case 4, and a first line with fewer than 3 fields does nothing.
		// Example: "a,0,b\r\n11:0;22:1" sends "11:0;22:1" to case 3.
		if (Mod_Init.bAiseki && !Mod_Init.bSingleMode) {
			Mod_Socket.net_26(this,"2",new Mod_Interface.OnSocketRetListener() {

				@Override
				public void onSocketRet(String str) {
					if(!Mod_Init.bSingleMode)
						if (str == null) {
							return;
						}
					String[] retArr=str.split("\r\n");
					String[] retlist = retArr[0].split(",");
					if (retlist.length >= 3) {
						int state = Mod_Common.ToInt(retlist[1]);
						if(state == 0 && retArr.length > 1){
							Message msg = aisekiHandler.obtainMessage();
							msg.what = 3;
							msg.obj = retArr[1];
							aisekiHandler.sendMessage(msg);
						}else{
							aisekiHandler.sendEmptyMessage(4);
						}
					}

				}
			});

		}

		// The timer thread only posts message 1, so the repaint itself runs in handler, on its
		// thread, every 300 ms after a 300 ms delay.
		task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		};
		scrolltimer = new Timer("Order timer");
		scrolltimer.schedule(task, 300, 300);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Mod_Init.g_FormOrder = this;
	}

	/**
	 * Stops the repaint timer and clears the global reference; finish() is called only when
	 * destroy is false, because onDestroy passes true. A second call skips the timer step, as the
	 * field is already null.
	 */
	private void MyFinish(boolean destroy) {
		Log.e("FormOrder","MyFinish:" + destroy);
		if (scrolltimer != null) {
			scrolltimer.cancel();
			scrolltimer = null;
		}
		if (task != null) {
			task = null;
		}
		Mod_Init.g_FormOrder = null;
		if (!destroy) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		MyFinish(true);
		super.onDestroy();
	}

	/**
	 * Rows are reloaded first so that PageNow and PageCount are clamped before the label uses
	 * them, e.g. "2/3". The price total is written only when prices are shown; otherwise the sum
	 * control keeps its XML text.
	 */
	private void LoadData() {
		orderlist.LoadData(); // 页面控件显示处理
		String quantitysum = Mod_Common.ToString(Order.QuantitySum());
		total.setText(quantitysum);
		//価格表示フラグにより取り除く処理
		if (Xml_Ini.show_price_flg == 1) {//価格表示
			String pricesum = Mod_Common.ToPrice(Order.getSumPrice());
			sum.setText(pricesum);
		}
		pagenumber.setText(orderlist.PageNow + "/" + orderlist.PageCount);
		LayoutMain.MyInvalidate();
	}

	/**
	 * The single detail popup; it is null whenever none is showing, and showSubDetail builds a new
	 * one in that case.
	 */
	PopupWindow pw = null;

	/**
	 * Sends the order for the current ticket and table; the reply arrives later in ok(String). An
	 * immediate return beginning with "NG,Sending" is shown as a "sending" toast, and any other
	 * immediate return is ignored.
	 */
	public void ok() {
		String ret = Mod_Socket.net_41(Mod_Init.g_FormOrder, Mod_Common.TicketID,
				Mod_Common.getNowTable(), "4", "3",
				new Mod_Interface.OnSocketRetListener() {
					@Override
					public void onSocketRet(String str) {
						ok(str);
					}
				});
		if (!ret.equals("")) {
			if (ret.startsWith("NG,Sending")) { //送信中...
				Mod_Common.ToastmakeText(this,"送信中...");
			}
		}
	}

	/**
	 * Clears the order and reloads its history, optionally sends a finish message to the main form
	 * with the table name in place of {1}, picks the next screen, and finally closes this one.
	 */
	private void FormOrderOk() {
		Order.clear();
		Order.getHistoryData();
		if (Xml_Ini.dingshi8_flg && Mod_Init.g_FormMain != null) {
			String msg = getString(R.string.dingshi8_str_order_finish);
			msg = msg.replace("{1}", Mod_Common.getNowTableName());
			Mod_Init.g_FormMain.sendMsg(500, msg);
		}
		// In one-time self-order mode the customer table view is loaded unless the main form
		// already shows it.
		if (Xml_Ini.onetimeselforder_flg){
			String NowXmlFile = "";
			if (Mod_Common.chkActivity(Mod_Init.g_FormMain))
				NowXmlFile = Mod_Init.g_FormMain.LayoutMain.getNowXmlFile();
			if (NowXmlFile.equals(Mod_Xml.xml_viewCustomerModeTable)) {

			} else {
				Mod_CommonSpe.LoadViewCustomerModeTableWait();
			}
		} else if (Mod_Init.g_FormMain.iniOrderSuccessTick > 0) { //注文成功ページ表示時間
			Intent intent = new Intent();
			intent.setClass(Mod_Init.g_FormMain, FormOrderOk.class);
			startActivity(intent);
			if(Mod_Init.iFixLayout == 5){
				Mod_Init.g_FormTextSearch.sendMsg(4, null);
			}
			else if(Mod_Init.iFixLayout > 0){
				Mod_Common.finish(Mod_Init.g_FormDishSelect);
			}
			else{
				if(Mod_Init.bItemSearch){//アイテム検索
					Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_ItemSearch;
				}
				else{
					Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_menuStart;
				}
				Mod_Init.g_FormMain.sendMsg(1);
			}
		} else {//注文成功ページ表示しない
			if(Mod_Init.bItemSearch){//アイテム検索
				Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_ItemSearch;
			}
			else{
				Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_menuStart;
			}
			Mod_Init.g_FormMain.sendMsg(1);
		}
		MyFinish(false);
	}

	/**
	 * A null reply is only logged, so the screen stays open with the order intact. Otherwise
	 * Mod_Socket.getorderNumber41 is called before the reply is checked.
	 */
	public void ok(String ret) {
		if(!Mod_Init.bSingleMode){
			String[] r;
			if (ret == null) {
				Mod_File.WriteLog("订单发送超时");
			} else {
				Mod_Socket.getorderNumber41();
				if (Mod_Socket.chkSocketData(ret)) {
					r = Mod_Socket.GetSocketArr(ret);
					// The second part holds the ticket id, optionally followed by a game count.
					// Example: "1001,2" sets TicketID to "1001" and g_GameTimes to 2, taking the
					// game result from part 3 if present; "1001" alone resets both game values.
					if (r.length >= 2) {
						String[] subArray = r[1].split(",");
						if (subArray.length == 1) {
							Mod_Common.TicketID = subArray[0];
							Mod_Common.g_GameTimes = 0;
							Mod_Common.g_GameResultStr = "";
						} else if (subArray.length == 2) {
							Mod_Common.TicketID = subArray[0];
							Mod_Common.g_GameTimes = Mod_Common
									.ToInt(subArray[1]);
							if (r.length > 3) {
								Mod_Common.g_GameResultStr = r[3];
							}
						}
					}
					Mod_Common.nowTicketID = Mod_Common.TicketID;
					Log.e("FormOrder", "g_GameTimes:"+Mod_Common.g_GameTimes);
					FormOrderOk();
				} else { // if it fails
					r = Mod_Socket.GetSocketArr(ret);
					// Error entries start at part 2, and old row errors are cleared before new
					// ones are set. A single-field entry is shown in a message box and ends
					// handling at once, without the reload.
					if (r.length > 2) {
						Order.setOrderlistErrClear();
						for (int i = 2; i < r.length; i++) {
							String[] arr = r[i].split(Mod_Init.SplitChar);
							if (arr.length == 1) {
								Mod_CommonSpe.MessageBox1Show("common/messageBoxTitle", arr[0]);
								return;
							}
							// A three-field entry is row number, error type and count; getLocation
							// maps the row number to a list position, and only positions below the
							// list size are used.
							if (arr.length == 3) {
								int location = Order
										.getLocation(Mod_Common.ToInt(arr[0]));
								if (location < Order.OrderList.size()) {
									t_dish dish = Order.OrderList
											.get(location);
									// 在庫不足
									if(arr[1].equals("2")){
										Mod_Struct.UNDERSTOCK ustock=new Mod_Struct.UNDERSTOCK();
										ustock.shopID=Mod_Common.nowShopID;
										ustock.id=dish.getId();
										ustock.quantity=Mod_Common.ToInt(arr[2]);
										Mod_Init.understock.add(ustock);
									}
									// 错误类型
									if(arr[1].equals("1")){
										String errString = Mod_Common.NLSTR("FormOrder/err1");
										dish.setErr_str(errString);
									}else if(arr[1].equals("2")){
										String errString = Mod_Common.NLSTR("FormOrder/err2");
										errString = errString.replace("{num}", arr[2]).replace("{menu}",dish.getName());
										dish.setErr_str(errString);
									}else{
										dish.setErr_str("其他错误");
									}
								}
							}
						}
						// Reloads through mHandler so that the rows show their new error text.
						mHandler.post(mScrollToBottom);
						return;
					}
					//服务器返回错误
					Mod_Init.socketclient.SendUDP("150" + "detail:" + ret);
					if (r.length > 1) {
						Mod_CommonSpe.MessageBox1Show("common/messageBoxTitle", ret.replace(r[0], "").replace(" ",""));
					} else {
						Mod_CommonSpe.MessageBox1Show("common/messageBoxTitle", ret);
					}
				}
			}
		} else { // シングルモード
			// In single mode nothing is sent, and the order is treated as accepted right away.
			FormOrderOk();
		}
	}




	/**
	 * Splits Order.OrderList into pages of pagesize row slots, each slot a ListBtn built from the
	 * orderlist XML node; a dish with a sub or memo takes two slots, its main line plus a detail
	 * line.
	 */
	public class OrderList implements Mod_Interface.DataGridView {
		final String type = "OrderList";
		public ListBtn listbtn[];
		public int pagesize;// 每页数
		private int lineheight;
		public int PageCount = 1;// 页总数
		public int PageNow = 1;// 当前页

		public OrderList(Element lanNode, List<Btn> controls,
				String BackgroundImage) {
			// The slots are created before the child nodes are read so that each node's loop can
			// fill the same slot array.
			pagesize = Mod_Common.ToInt(lanNode.attributeValue("pagesize"));
			lineheight = Mod_Common.ToInt(lanNode.attributeValue("lineheight"));
			listbtn = new ListBtn[pagesize];
			for (int i = 0; i < pagesize; ++i) {
				listbtn[i] = new ListBtn();
			}

			Iterator i = lanNode.elementIterator();
			while (i.hasNext()) {
				Element element = (Element) i.next();
				String nodename = element.getName();
				if (nodename.equals("name")) { // 品名
					for (int j = 0; j < pagesize; ++j) {
						// Each row's copy of a node is moved down by lineheight × row; with
						// lineheight 40, row 3 sits 120 below row 0.
						Btn btn = new Btn(element, this.type, 0, lineheight
								* j);
						listbtn[j].name = btn;
						controls.add(btn);
						btn.setBtnType("lab");
					}
				} else if (nodename.equals("quantity")) { // 数量
					for (int j = 0; j < pagesize; ++j) {
						Btn btn = new Btn(element, this.type, 0, lineheight
								* j);
						listbtn[j].quantity = btn;
						controls.add(btn);
						btn.setBtnType("lab");
					}
				} else if (nodename.equals("sum")) { // 小计
					for (int j = 0; j < pagesize; ++j) {
						Btn btn = new Btn(element, this.type, 0, lineheight
								* j);
						listbtn[j].sum = btn;
						controls.add(btn);
						btn.setBtnType("lab");
					}
				} else if (nodename.equals("add")) { // 数量+
					for (int j = 0; j < pagesize; ++j) {
						Btn btn = new Btn(element, this.type, 0, lineheight
								* j);
						listbtn[j].add = btn;
						controls.add(btn);
						btn.Backgroundbitmap2.setBitmap(BackgroundImage);
						// These buttons draw from the layout's background image, and each row's
						// src is set to row 0's rectangle, so every row uses the same source area.
						btn.src = listbtn[0].add.getRect();
					}
				} else if (nodename.equals("sub")) { // 数量-
					for (int j = 0; j < pagesize; ++j) {
						Btn btn = new Btn(element, this.type, 0, lineheight
								* j);
						listbtn[j].sub = btn;
						controls.add(btn);
						btn.Backgroundbitmap2.setBitmap(BackgroundImage);
						btn.src = listbtn[0].sub.getRect();
					}
				} else if (nodename.equals("random")) { // 选项
					for (int j = 0; j < pagesize; ++j) {
						Btn btn = new Btn(element, this.type, 0, lineheight
								* j);
						listbtn[j].random = btn;
						controls.add(btn);
						btn.Backgroundbitmap2.setBitmap(BackgroundImage);
						btn.src = listbtn[0].random.getRect();
					}
				} else if (nodename.equals("addo_name")) { // 子项名字
					for (int j = 0; j < pagesize; ++j) {
						Btn btn = new Btn(element, this.type, 0, lineheight
								* j);
						listbtn[j].addo_name = btn;
						controls.add(btn);
						// Detail lines use the marquee button type.
						btn.setBtnType("marquee");
					}
				} else if (nodename.equals("addo_sum")) { // 子项小计
					for (int j = 0; j < pagesize; ++j) {
						Btn btn = new Btn(element, this.type, 0, lineheight
								* j);
						listbtn[j].addo_sum = btn;
						controls.add(btn);
						btn.setBtnType("lab");
					}
				} else if (nodename.equals("err")) { // 错误信息
					for (int j = 0; j < pagesize; ++j) {
						Btn btn = new Btn(element, this.type, 0, lineheight
								* j);
						listbtn[j].err = btn;
						controls.add(btn);
						btn.setBtnType("lab");
					}
				}
			}
		}

		/**
		 * Holds one slot's controls; a field stays null when its node is missing from the XML, and
		 * LoadData checks only random for null.
		 */
		class ListBtn {
			Btn name = null; // 品名
			Btn quantity = null; // 数量
			Btn sum = null; // 小计
			Btn add = null; // 数量+
			Btn sub = null; // 数量-
			Btn random = null; // 选项
			Btn addo_name = null; // 子项名字
			Btn addo_sum = null; // 子项小计
			Btn err = null; // 错误信息
		}

		@Override
		public void LoadData() { // 位置控件显示处理

			// PageNow is clamped into 1..PageCount, so the paging methods may move it out of
			// range. Example: prevPage on page 1 gives 0, which is raised back to 1.
			PageCount = Mod_CommonSpe.getPageCount(Order.OrderList, pagesize);
			if (PageNow > PageCount) {
				PageNow = PageCount;
			}
			if (PageNow < 1) {
				PageNow = 1;
			}
			// Hotpot text paging: the last page hides "next" and shows "prev" only when there is
			// more than one page; earlier pages show "next" and show "prev" only after page 1.
			if(Xml_Ini.hotpot_flg > 0){
				if (FormOrder.this.nextpage_txt != null
						&& FormOrder.this.prevpage_txt != null) {
					if(PageNow == PageCount){
						FormOrder.this.nextpage_txt.setVisible(false);
						if(PageCount > 1)
							FormOrder.this.prevpage_txt.setVisible(true);
						else
							FormOrder.this.prevpage_txt.setVisible(false);
					}
					else if(PageNow > PageCount){
						FormOrder.this.nextpage_txt.setVisible(false);
						FormOrder.this.prevpage_txt.setVisible(false);
					}else{
						FormOrder.this.nextpage_txt.setVisible(true);
						if(PageNow > 1)
							FormOrder.this.prevpage_txt.setVisible(true);
						else
							FormOrder.this.prevpage_txt.setVisible(false);
					}
				}
			}
			// index starts at the first dish of PageNow and advances once per slot iteration; each
			// slot is blanked by setVisible before it is filled, so slots past the end of the list
			// stay empty.
			int index = Mod_CommonSpe.getIndex(Order.OrderList, PageNow, pagesize);
			for (int i = 0; i < listbtn.length; i++) {
				setVisible(i);
				if (index < Order.OrderList.size()) {
					t_dish dish = Order.OrderList.get(index);
					// A dish is drawn only if all its rows fit in the remaining slots. Example:
					// with pagesize 5 and a two-row dish at slot 4, 2 + 4 − 1 = 5 is not below 5,
					// so the slot stays blank and index still moves on.
					if (dish.getRows()+i - 1 < listbtn.length) {
						// name
						listbtn[i].add.Index=index;
						listbtn[i].sub.Index=index;
						listbtn[i].name.setVisible(true);
						listbtn[i].name.setText(dish.getName());
						listbtn[i].name.sys_Tag = dish;
						// add
						listbtn[i].add.setVisible(true);
						listbtn[i].add.sys_Tag = dish;
						// sub
						listbtn[i].sub.setVisible(true);
						listbtn[i].sub.sys_Tag = dish;
						if (listbtn[i].random != null) {
							listbtn[i].random.setVisible(true);
							listbtn[i].random.sys_Tag = dish;
						}
						// quantity
						listbtn[i].quantity.setVisible(true);
						// The row subtotal is quantity × price, e.g. 2 × 350 gives 700, formatted
						// by ToPrice.
						listbtn[i].quantity.setText(Mod_Common.ToQuantity(dish
								.getQuantity()));
						// sum
						//価格表示フラグにより取り除く処理
						if (Xml_Ini.show_price_flg == 1) {
							listbtn[i].sum.setVisible(true);
							listbtn[i].sum.setText(Mod_Common.ToPrice(dish
									.getQuantity() * dish.getPrice()));
						}
						if (dish.getErr_str().equals("")) {
							listbtn[i].err.setVisible(false);
						} else {
							listbtn[i].err.setVisible(true);
							listbtn[i].err.setText(dish.getErr_str());
						}
						// addo

						listbtn[i].addo_name.setVisible(false);
						listbtn[i].addo_sum.setVisible(false);

						// 子项或备注は次の行に表示
						if (!dish.getSub().equals("")) {
							++i;
							listbtn[i].name.setVisible(false);
							listbtn[i].add.setVisible(false);
							listbtn[i].sub.setVisible(false);
							listbtn[i].quantity.setVisible(false);
							listbtn[i].sum.setVisible(false);
							if (listbtn[i].random != null) listbtn[i].random.setVisible(false);

							listbtn[i].addo_name.setVisible(true);
							listbtn[i].addo_name.sys_Tag = dish;
							listbtn[i].addo_name.setText(dish.SubString);
							//価格表示フラグにより取り除く処理
							if (Xml_Ini.show_price_flg == 1) {
								listbtn[i].addo_sum.setVisible(true);
								listbtn[i].addo_sum.setText(Mod_Common
										.ToPrice(dish.getQuantity()
												* dish.SubPrice, false));
							}
						} else if (!dish.getMemo().equals("")) {
							++i;
							listbtn[i].name.setVisible(false);
							listbtn[i].add.setVisible(false);
							listbtn[i].sub.setVisible(false);
							listbtn[i].quantity.setVisible(false);
							listbtn[i].sum.setVisible(false);
							if (listbtn[i].random != null) listbtn[i].random.setVisible(false);

							listbtn[i].addo_name.setVisible(true);
							listbtn[i].addo_name.sys_Tag = dish;
							listbtn[i].addo_name.setText(dish.MemoString);
							//価格表示フラグにより取り除く処理
							if (Xml_Ini.show_price_flg == 1) {
								listbtn[i].addo_sum.setVisible(true);
								listbtn[i].addo_sum.setText(Mod_Common
										.ToPrice(dish.getQuantity()
												* dish.MemoPrice, false));
							}
						}
					}
				}
				++index;
			}
		}

		/**
		 * Hides every control of slot i; random is checked for null because its node is optional
		 * in the XML.
		 */
		private void setVisible(int i) {
			listbtn[i].name.setVisible(false);
			listbtn[i].add.setVisible(false);
			listbtn[i].sub.setVisible(false);
			listbtn[i].quantity.setVisible(false);
			listbtn[i].sum.setVisible(false);
			listbtn[i].err.setVisible(false);
			if (listbtn[i].random != null) listbtn[i].random.setVisible(false);

			listbtn[i].addo_name.setVisible(false);
			listbtn[i].addo_sum.setVisible(false);

		}

		@Override
		public void prevPage() {
			PageNow--;
			LoadData();
		}

		@Override
		public void nextPage() {
			PageNow++;
			LoadData();
		}

		@Override
		public int getPageCount() {
			return 0;
		}

		@Override
		public int getPageNow() {
			return 0;
		}

		@Override
		public void firstPage() {
			PageNow = 1;
			LoadData();
		}

		/**
		 * Uses PageCount from the last LoadData, so it can be out of date until the reload
		 * recomputes it.
		 */
		@Override
		public void lastPage() {
			PageNow = PageCount;
			LoadData();
		}
	}

	/**
	 * Popup at 3/4 of the screen, showing SubString or else MemoString, with "|" turned into line
	 * breaks. Any dismissal clears pw, so the next call rebuilds it.
	 */
	private void showSubDetail(t_dish dish) {
		// windowLayout is only set when a new popup is built; if pw already exists and is showing,
		// the call changes nothing.
		View windowLayout = null;
		if (pw == null) {
			windowLayout = (View) LayoutInflater.from(this).inflate(
					R.layout.dialog_sub_detail, null);
			pw = new PopupWindow(windowLayout, this.getResources()
					.getDisplayMetrics().widthPixels * 3 / 4,
					this.getResources().getDisplayMetrics().heightPixels * 3 / 4);
			TextView tvName = (TextView) windowLayout
					.findViewById(R.id.dishname);
			tvName.setText(dish.getName());
			TextView tvDetail = (TextView) windowLayout
					.findViewById(R.id.dishdetail);
			String content = "";
			if (!dish.SubString.equals("")) {
				content = dish.SubString;
			}else if(!dish.MemoString.equals("")){
				content = dish.MemoString;
			}
			// "|" separators in the detail text become line breaks.
			tvDetail.setText(content.replace("|", "\r\n"));
			Button btn = (Button) windowLayout
					.findViewById(R.id.Button_confirm);
			btn.setText(Mod_Common.NLSTR("formNumInput/ok"));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirm button dismisses the popup and clears pw, so the next tap builds
					// a fresh popup for its dish.
					pw.dismiss();
					pw = null;
				}
			});
			pw.setFocusable(true);
			pw.setTouchable(true);
			pw.setOutsideTouchable(false);
			// A touch outside the popup dismisses it and consumes the event; every other touch is
			// passed on.
			pw.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isRet = false;
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						pw.dismiss();
						isRet = true;
					}
					return isRet;
				}
			});
			// Any dismissal clears pw, including the outside-touch case.
			pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					pw = null;
				}
			});
		}
		if (pw != null) {
			if (!pw.isShowing())
				pw.showAtLocation(windowLayout, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Lets other code post to aisekiHandler with a what code and payload, such as 1 for the card
	 * dialog, 72 for the arrival dialog or 73 for the screen saver.
	 */
	public void sendMsg(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		aisekiHandler.sendMessage(msg);
	}

	/**
	 * Filled by aisekiHandler case 3 and read when ok or ok_female is pressed.
	 */
	private String m_Male_CardNo = "";
	private String m_FeMale_CardNo = "";
	/**
	 * Every message is dropped once g_FormOrder is null, which happens after MyFinish.
	 */
	public Handler aisekiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Mod_Init.g_FormOrder != null) {
				switch (msg.what) {
				// Clears the order card, then builds the card-read dialog once with msg.obj and
				// afterwards only re-shows it. A non-empty card read in the dialog is stored and
				// the order is sent if Order.ChkOrder passes.
				case 1: // カード読み込みダイアログを表示
					Mod_Init.g_strOrderCardno="";
					if(Mod_Init.m_FormCardRead == null)
					{

						Mod_Init.m_FormCardRead = new FormCardReadDialog(FormOrder.this,(String)msg.obj);
						Mod_Init.m_FormCardRead.setCancelable(true);
						Mod_Init.m_FormCardRead.setCallBack(new FormCardReadDialog.FormCardReadOperate(){

							@Override
							public void advanceOperate(String strCard) {
								if(!strCard.equals("")){
									Mod_Init.g_strOrderCardno = strCard;
									if(Order.ChkOrder()){
										FormOrder.this.ok();
									}
								}
							}

						});
						Mod_Init.m_FormCardRead.Show("カードを読み込ませてください。");
					}
					else{
						if(!Mod_Init.m_FormCardRead.isShowing())
							Mod_Init.m_FormCardRead.Show("カードを読み込ませてください。");
					}

					break;
				case 2:
					Mod_Common.ToastmakeText(FormOrder.this,"該当テーブルにカードはありません");

					break;
				// Entries are "card:gender" separated by ";": gender "0" sets the male card and
				// enables ok, any other value sets the female card and enables ok_female, and
				// entries without ":" are skipped. Example: "11:0;22:1" gives male "11" and female
				// "22"; a later entry of the same gender overwrites an earlier one.
				case 3: // カード番号:性別 の一覧を解析して注文ボタンを有効にする
					String strData = (String)msg.obj;
					String[] strDataArr = strData.split(";");
					for(int i=0;i<strDataArr.length;i++){
						String[] strDataArr1 = strDataArr[i].split(":");
						if(strDataArr1.length>1){
							if(strDataArr1[1].equals("0")){
								m_Male_CardNo=strDataArr1[0];
								Mod_Init.g_FormOrder.ok.setEnabled(true);
								continue;
							}
							else
							{
								m_FeMale_CardNo=strDataArr1[0];
								Mod_Init.g_FormOrder.ok_female.setEnabled(true);
							}
						}
					}
					break;
				// Disables both order buttons when the card query reports no usable cards.
				case 4: // 注文ボタンを無効にする
					Mod_Init.g_FormOrder.ok.setEnabled(false);
					Mod_Init.g_FormOrder.ok_female.setEnabled(false);
					break;
				case 72:
					String retStr = (String)msg.obj;
					if (Mod_Init.g_FormOrder != null) {
						Mod_CommonSpe.ShowArriveDialog(FormOrder.this, retStr);
					}
					break;
				case 73:
					Mod_CommonSpe.startScreenSaverForMT(FormOrder.this);
					break;
				default:
					break;
				}
				super.handleMessage(msg);

			}
		}
	};
	/**
	 * Receives message 1 from the order timer every 300 ms and repaints the layout.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 定時再描画
				LayoutMain.MyInvalidate();
				break;
			default:
				break;
			}
		}
	};
}
