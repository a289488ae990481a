/*
 * Shows the bill for the current table: a paged list of ordered dishes plus guest count, item
 * count, totals and a per-person amount. onCreate parses the socket reply passed in the "ret"
 * extra into dishes and header fields. It then builds the screen from an XML layout whose listener
 * captures the buttons and clones the first row of each list column into ten rows. LoadData pushes
 * the current page into those rows and enables or disables the page buttons. A Handler lets other
 * code post messages 72 and 73, which show the arrival dialog or start the screen saver on the
 * thread that created the handler.
 */
package galronor.semoor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import java.util.List;

import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Socket;
import galronor.common.Xml_Ini;
import galronor.master.t_dish;
import galronor.model.Btn;
import galronor.util.MsgDialog;

import org.dom4j.Element;

public class FormAccount extends BascActivity{

	/**
	 * Layout file for the screen. It is also passed to every cloned row button.
	 */
	private final String filename = "FormAccountrireki"+Xml_Ini.ininoHistoryMoney+".xml";
	/**
	 * Vertical step between cloned list rows: row i is placed at i * 42.
	 */
	private final int lineheight = 42;
	/**
	 * Rows per page. onCreate creates btns_history with a literal 10, so the two values must stay
	 * equal.
	 */
	private final int pagesize = 10;
	
	//控件
	private Btn first;
	private Btn last;
	private Btn previous;
	private Btn next;
	private Btn pagenumber;
	private Btn aa;
	private Btn back;
	private ListBtn[] btns_history=null;
	private int lab_man;
	private String lab_count;
	private double lab_total;
	private String lab_point;
	private double lab_sum,lab_aa;
	private String lab_table;

	private FormDishAddoList formdishaddolist_history=null;
	private Handler handler=null;
	
	@Override
	protected void onDestroy() {
		for (int i = 0; i < pagesize; i++) {
			btns_history[i] = null;
		}
		btns_history = null;
		if(msgDialog!=null){
			msgDialog.dismiss();
			msgDialog=null;
		}
		Mod_CommonSpe.HideArriveDialog();
		super.onDestroy();
		// The global is cleared only after super.onDestroy has run.
		Mod_Init.g_FormAccount = null;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Other code reaches this screen through the global; the AA button also uses it as the
		// Intent context.
		Mod_Init.g_FormAccount  = this;
		btns_history = new ListBtn[10];
		for (int i = 0; i < 10; i++) {
			btns_history[i] = new ListBtn();
		}
		String ret=this.getIntent().getStringExtra("ret");
		// The reply is split twice: rets gives the header record at rets[1], and the same records
		// are passed to FillDISH to build the dish list.
		String[] rets=Mod_Socket.GetSocketArr(ret);
		t_dish[] dish_history=Mod_CommonSpe.FillDISH(Mod_Socket.GetSocketArr(ret));
		
		formdishaddolist_history = new FormDishAddoList(
				btns_history, Mod_CommonSpe.ToArrayList(dish_history));
		
		
		// Adds up each dish's getSumPrice; the total stays 0 when there are no dishes.
		double money=0;
		if(dish_history!=null){
			for(int i=0;i<dish_history.length;i++){
				t_dish tmp=dish_history[i];
				money+=tmp.getSumPrice();
			}
		}
		// The header needs at least two records. Field r[1] holds three semicolon-separated guest
		// counts that are added together, and r[3] is the bill sum; lab_point is r[3] minus the
		// dish total.
		if(rets!=null && rets.length>1 ){
			String []r =rets[1].split(",");
			lab_table=Mod_Common.NLSTR("FormOrderMinus/table")+Mod_Common.getNowTableName();
			String[]r6=r[1].split(";");
			// If r[1] does not split into exactly three parts, lab_man stays 0, and the per-person
			// amount below becomes the whole sum.
			if(r6.length==3){
				lab_man=Mod_Common.ToInt( r6[0])+Mod_Common.ToInt( r6[1])+Mod_Common.ToInt( r6[2]);
			}
			lab_count=Mod_Common.ToString(formdishaddolist_history.getdishsum());
			lab_total=money;
			lab_point=Mod_Common.ToPrice(Mod_Common.ToDouble(r[3])-money);
			lab_sum=Mod_Common.ToDouble(r[3]);
			// per-person amount, rounded up to a whole unit
			if(lab_man<=0 ){
				lab_aa=lab_sum;
			}else{
				// With 901 and 4 guests, ToInt gives 225, and 225 * 4 = 900 < 901, so the amount
				// becomes 226. With 900 the result is exactly 225 and is kept.
				lab_aa=Mod_Common.ToInt(lab_sum/lab_man);
				if(Mod_Common.ToInt(lab_aa)*lab_man<Mod_Common.ToInt(lab_sum)){
					lab_aa=Mod_Common.ToInt(lab_aa)+1;
				}
			}
		}
		
		
		// onAddBtn is called for each button while LoadXml parses the layout, so every captured
		// field is set before the LoadData call that follows.
		LayoutMain = new BascLayout(this,new Mod_Interface.OnLayoutListener() {
			public void onAddBtn(Element c, Btn b) {
				String btntype=b.getBtnType();
				// Labels for table and page number are always filled; the price-related labels are
				// filled only when show_price_flg is 1.
				if (b.ParentType.equals("lab")) {
					if (btntype.equals("table")) {
						b.setText(lab_table);
					}else if (btntype.equals("pagenumber")) {
						pagenumber = b;
						pagenumber.setBtnType("lab");
					} else if(Xml_Ini.show_price_flg==1){
						if (btntype.equals("man")) {
							b.setText(lab_man);
						}else if (btntype.equals("count")) {
							b.setText(lab_count);
						}else if (btntype.equals("total")) {
							b.setText(Mod_Common.ToPrice(lab_total));
						}else if (btntype.equals("point")) {
							b.setText(lab_point);
						}else if (btntype.equals("sum")) {
							b.setText(Mod_Common.ToPrice(lab_sum));
						}else if (btntype.equals("aa")) {
							b.setText(Mod_Common.ToPrice(lab_aa));
						}
					}
				} else if(b.ParentType.equals("list")){
					//========dataGrid显示begin=======
					if (btntype.equals("name")) {
						// The XML defines row 0 of each column. Rows 1 to 9 are cloned from the
						// same element, offset by i * lineheight, and added to the page's Btns so
						// that they are drawn. setVisible touches all five columns of every row,
						// so the layout has to define each of them.
						btns_history[0].name = b;
						for (int i = 1; i < pagesize; i++) {
							Btn nb = new Btn(c, filename, 0, i * lineheight);
							LayoutMain.PageView.Btns.add(nb);
							btns_history[i].name = nb;
						}
					} else if (btntype.equals("quantity")) {
						btns_history[0].quantity = b;
						for (int i = 1; i < pagesize; i++) {
							Btn nb = new Btn(c, filename, 0, i * lineheight);
							LayoutMain.PageView.Btns.add(nb);
							btns_history[i].quantity = nb;
						}
					} else if (btntype.equals("sum")) {
						btns_history[0].sum = b;
						for (int i = 1; i < pagesize; i++) {
							Btn nb = new Btn(c, filename, 0, i * lineheight);
							LayoutMain.PageView.Btns.add(nb);
							btns_history[i].sum = nb;
						}
					} else if (btntype.equals("memo")) {
						btns_history[0].memo = b;
						for (int i = 1; i < pagesize; i++) {
							Btn nb = new Btn(c, filename, 0, i * lineheight);
							LayoutMain.PageView.Btns.add(nb);
							btns_history[i].memo = nb;
						}
					} else if (btntype.equals("memosum")) {
						btns_history[0].memosum = b;
						for (int i = 1; i < pagesize; i++) {
							Btn nb = new Btn(c, filename, 0, i * lineheight);
							LayoutMain.PageView.Btns.add(nb);
							btns_history[i].memosum = nb;
						}

					}
					//========dataGrid显示end=======
				} else if (btntype.equals("aa")) {
					// The AA button is hidden when prices are hidden, and it is relabelled on
					// fixed layouts, where it sends a staff call instead of opening the split
					// screen.
					aa = b;
					if(Xml_Ini.show_price_flg==0){
						b.setVisible(false);
					}
					if (Mod_Init.iFixLayout>0){
						aa.setText(Mod_Common.NLSTR("FormAccount/ok"));
					}
				} else if (btntype.equals("back")) {
					back = b;
				} else if (btntype.equals("firstpage")) {
					first = b;
				} else if (btntype.equals("prevpage")) {
					previous = b;
				} else if (btntype.equals("nextpage")) {
					next = b;
				} else if (btntype.equals("lastpage")) {
					last = b;
				}else if(b.ParentType.equals("btn")&&btntype.equals("lab")){
					
					// When prices are hidden, labels of type btn are hidden too, except the one
					// whose text is menu_msg11.
					if(!b.getText().equals(Mod_Common.NLSTR("FormMain/menu_msg11"))){
					
						if(Xml_Ini.show_price_flg==0){
							b.setVisible(false);
						}
					}
				}
			}

			@Override
			public void onTouchBtnDown(Btn b) {
				
			}

			@Override
			public void onTouchBtnUp(Btn b) {
				if (b.equals(back)) {
					// On fixed layout 3 with arrivals still pending, back shows the arrival dialog
					// again instead of closing the screen.
					if(Mod_Init.iFixLayout==3&&Mod_Init.gArriveTimes>0){
						Mod_CommonSpe.ShowArriveDialog(FormAccount.this,Mod_Init.gArriveMsg);
						Mod_File.WriteLog("Life", "到达画面 补偿显示。");
					}else{
						finish();
					}
				}else if (b.equals(aa)) {
					if(Mod_Init.iFixLayout>0){
						// The staff call is sent with a fixed argument string, and its reply is
						// only passed to chkSocketData. The message dialog opens at once without
						// waiting for the reply and is kept in msgDialog so that onDestroy can
						// dismiss it.
						String StaffArr=",90,1";
				    Mod_Socket.net_AA(Mod_Init.g_FormStaffCall, StaffArr, new Mod_Interface.OnSocketRetListener() {
				    			@Override
								public void onSocketRet(String ret) {
				    				Mod_Socket.chkSocketData(ret);
								}
							});
				    msgDialog=new MsgDialog(FormAccount.this,R.style.MyDialog);
				    String msg=Mod_Common.NLSTR("FormMain/menu_msg9");
				    msgDialog.showMsg(msg);
					}else{
						// On other layouts the sum and guest count go to FormAccountAA, which
						// divides the sum itself.
						Intent intent = new Intent();
						intent.putExtra("sum", lab_sum);
						intent.putExtra("man", lab_man);
						intent.setClass(Mod_Init.g_FormAccount, FormAccountAA.class);
						startActivity(intent);
					}
				} else if (b.equals(first)) {
					// Each page button first moves PageNow and then redraws through LoadData.
					formdishaddolist_history.firstPage();
					LoadData();
				} else if (b.equals(previous)) {
					formdishaddolist_history.prevPage();
					LoadData();
				} else if (b.equals(next)) {
					formdishaddolist_history.nextPage();
					LoadData();
				} else if (b.equals(last)) {
					formdishaddolist_history.lastPage();
					LoadData();
				}
			}
			@Override
			public void onScrollTo() {
			
			}

			@Override
			public void onParseXmlPage(String name, Element root,
					LinearLayout lv, int offsetX, int offsetY) {
				
			}
		});

		setContentView(LayoutMain);
		// LoadXml has to finish before LoadData, which uses pagenumber and the four page buttons
		// captured in onAddBtn.
		LayoutMain.LoadXml(filename);
		LoadData();
		
		// The handler is null until this point, so sendMsg must not be called before onCreate gets
		// here.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 72:
					String retStr = (String) msg.obj;
					Mod_CommonSpe.ShowArriveDialog(FormAccount.this, retStr);
					break;
				case 73:
					Mod_CommonSpe.startScreenSaverForMT(FormAccount.this) ;
					break;
				default:
						break;
					}
			}
		};
	}

	/**
	 * The message is delivered to handleMessage on the thread that created the handler in
	 * onCreate.
	 */
	public void sendMsg(int flag,Object obj){
		Message msg=Message.obtain();
		msg.what=flag;
		msg.obj=obj;
		handler.sendMessage(msg);
	}
	
	MsgDialog msgDialog=null;
	/**
	 * 加载 个人历史点的数量
	 */
	private void LoadData(){
		formdishaddolist_history.LoadData();
		// Shows "current／count". Page 1 disables first and previous, and the last page disables
		// next and last, so a single page disables all four.
		pagenumber.setText(formdishaddolist_history.getPageNow() + "／"
				+ formdishaddolist_history.getPageCount());
		if (formdishaddolist_history.getPageNow() == 1) {
			first.setEnabled(false);
			previous.setEnabled(false);
		} else {
			first.setEnabled(true);
			previous.setEnabled(true);
		}
		if (formdishaddolist_history.getPageNow() == formdishaddolist_history
				.getPageCount()) {
			next.setEnabled(false);
			last.setEnabled(false);
		} else {
			next.setEnabled(true);
			last.setEnabled(true);
		}
	}
	
	/**
	 * One display row, with one button per list column.
	 */
	class ListBtn {
		Btn name = null;
		Btn quantity = null;
		Btn sum = null;
		Btn memo = null;
		Btn memosum = null;
	}

	/**
	 * Pages over the dish list. PageNow is 1-based, the page size comes from the row array length,
	 * and the page count is computed once in the constructor.
	 */
	private class FormDishAddoList implements Mod_Interface.DataGridView{
		
		private ListBtn[] btns;
		private List<t_dish> dish;
		
		private int pagesize;
		private int PageCount;
		private int PageNow;

		public FormDishAddoList(ListBtn[] btns,List<t_dish> dish) {
			super();
			this.btns = btns;
			this.dish = dish;
			this.pagesize = btns.length;
			this.PageNow = 1;
			this.PageCount = Mod_CommonSpe.getPageCount(this.dish, this.pagesize);
		}
		
		public int getdishsum() {
			int n=0;
			for(int i=0;i<dish.size();i++){
				// n += double narrows to int after each addition: quantities 1.5 and 1.5 give 1
				// and then 2, not 3.
				n+=dish.get(i).getQuantity();
			}
			return n;
		}

		@Override
		public void firstPage() {
			PageNow=1;						
		}

		@Override
		public void prevPage() {
			// prevPage and nextPage stop at the bounds, while firstPage and lastPage jump to them
			// directly.
			if(PageNow>1)
				PageNow--;				
		}

		@Override
		public void nextPage() {
			if(PageNow<PageCount)
				PageNow++;	
		}

		@Override
		public void lastPage() {
			PageNow=PageCount;
		}

		@Override
		public void LoadData() {
			if(dish!=null){
				// index starts at the page's first dish and moves on once per loop pass. Each row
				// is hidden first and then filled. A dish with a sub or memo also takes the
				// following row through i++, so that row is not available for the next dish.
				int index=Mod_CommonSpe.getIndex(dish, PageNow, pagesize);
				for(int i=0;i<pagesize;i++){
					setVisible(i);
					if(index<dish.size()){
						t_dish msg=dish.get(index);
						// The dish is drawn only if all of its getRows() rows fit before the end
						// of the page; otherwise its row stays hidden.
						if(i+msg.getRows()-1 < btns.length){
							btns[i].name.setVisible(true);
							// Both colours prefix the name with the order time. Arrived dishes
							// also get the arrive text and are drawn in black, and the others are
							// drawn in red.
							if(msg.GetArriveFlg()){
								btns[i].name.setText(msg.GetOrderTime()+Mod_Common.NLSTR("common/arrive")+msg.getName());
								btns[i].name.set_crColor(Mod_Common.ToColor("#000000", 0xff000000));
							}else{
								btns[i].name.setText(msg.GetOrderTime()+msg.getName());
								btns[i].name.set_crColor(Mod_Common.ToColor("#ff0000", 0xff000000));
							}
							if(Xml_Ini.show_price_flg==1){
								btns[i].quantity.setVisible(true);
								btns[i].quantity.setText(Mod_Common.ToQuantity(msg.getQuantity()));
								btns[i].sum.setVisible(true);
								btns[i].sum.setText(Mod_Common.ToPrice(msg.getPrice()));
							}
							// A sub takes precedence over a memo, and only one of them is shown.
							// The extra line's price is quantity times the unit price, so a
							// quantity of 2 with a SubPrice of 50 shows 100.
							String sub = msg.getSub();
							if(!sub.equals("")){
								i++;
								setVisible(i);
								btns[i].memo.setVisible(true);
								btns[i].memo.setText(msg.SubString);
								if(Xml_Ini.show_price_flg==1){
									btns[i].memosum.setVisible(true);
									btns[i].memosum.setText(Mod_Common.ToPrice(msg.getQuantity()*msg.SubPrice,false));
								}
							}else{
								String memo = msg.getMemo();
								if(!memo.equals("")){//有备注
									i++;
									setVisible(i);
									btns[i].memo.setVisible(true);
									btns[i].memo.setText(msg.MemoString);
									if(Xml_Ini.show_price_flg==1){
										btns[i].memosum.setVisible(true);
										btns[i].memosum.setText(Mod_Common.ToPrice(msg.getQuantity()*msg.MemoPrice,false));
									}
								}
							}
						}
					}
					index++;
				}
			}
			
		}

		@Override
		public int getPageCount() {
			return PageCount;
		}

		@Override
		public int getPageNow() {
			return PageNow;
		}
		
		private void setVisible(int i){
			// Hides all five buttons of row i. An index of -1 is ignored.
			if(i != -1){
				btns[i].name.setVisible(false);
				btns[i].quantity.setVisible(false);
				btns[i].sum.setVisible(false);
				btns[i].memo.setVisible(false);
				btns[i].memosum.setVisible(false);
			}
		}
		
	}
}
