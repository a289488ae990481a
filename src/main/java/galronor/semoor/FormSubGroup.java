/*
 * Runs the screen where the sub-items of a set dish are picked group by group, then adds the dish
 * with those picks to the order. onCreate builds the layout, and its onAddBtn callback stores
 * named buttons in fields and row groups; LoadMemo steps through the dish's subgroup list, fills
 * the item list and hands off to LoadData, which draws both paged lists. Every pick and every
 * group advance is pushed on m_SelectedStack, so reselect undoes by popping, and getSelectedArray
 * rebuilds the selected list from that stack whenever it is needed. A timer repaints the layout
 * every 300 ms through the handler, and the confirm button encodes the stack into the dish's sub
 * and subMemo strings.
 */
package galronor.semoor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_Struct;
import galronor.common.Xml_Ini;
import galronor.master.t_dish;
import galronor.master.t_memo;
import galronor.master.t_subgroup;
import galronor.model.Btn;
import galronor.model.Order;

import org.dom4j.Element;

public class FormSubGroup extends BascActivity{
	private BascLayout LinearLayoutMain = null;
	/**
	 * Index of the next entry of m_dish_memogroups to load. LoadMemo reads the entry at this index
	 * and then increments it, so while group k is shown it holds k+1.
	 */
	private int m_memogroup_index = 0;    
	private String[] m_dish_memogroups;
	/**
	 * Picks still needed in the current group; 0 means the group takes any number and leaves
	 * advancing to the ok button.
	 */
	private int m_dish_memogroup_type;
	/**
	 * True only for type-0 groups; LoadData uses it to enable the ok button.
	 */
	private Boolean m_dish_memogroup_any;
	private t_dish m_dish;
	
	private Btn title1;//菜名
	private Btn title2;//子群组名
	
	/**
	 * Sub-dishes of the current group that pass the stock filter in LoadMemo, shown 6 per page.
	 */
	private List<t_dish> m_memoinfos = null;
		
	private Btn sys_page;		
	private int m_memoinfos_PageNow;
	private int m_memoinfos_PageCount;
	private final int m_memoinfos_PageSize=6;
	private Btn previous2_txt;
	private Btn next2_txt;
	private Btn bottom_previous_txt;
	private Btn bottom_next_txt;
	private Btn bottom_previous;
	private Btn bottom_next;
	private Btn previous2;
	private Btn next2;
	private Btn ok;
	private Btn reselect;
	
	/**
	 * One row per item slot on the group page, built by onAddBtn in layout order.
	 */
	private List<MemoBtn> m_memobtns = null;
	private Btn FormDishSubSelect_page_number;
	
	private List<MemoBtn> m_SelectsBtn = null;
	/**
	 * Holds pick tags (id|name|price, plus a fourth code field when a memo was chosen) and
	 * one-field markers: 1 for an ok advance and 2 for an automatic advance after the last
	 * required pick.
	 */
	private Stack<Object> m_SelectedStack;
	private int m_Selected_PageSize = 5;
	private int m_Selected_PageNow;
	private int m_Selected_PageCount;
			
	private Btn back;//返回
	private Btn confirm;//确定
	private Btn add;
	private Btn sub;
	private Btn btn_ItemNum = null;
	
	Timer scrolltimer=null;		
	TimerTask task=null;
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // Publishes this instance globally; onDestroy clears it again.
        Mod_Init.g_FormSubGroup=this;
        Mod_File.WriteLog("onCreate:FormSubGroup");
        
        m_memoinfos = new ArrayList<t_dish>();      
        m_memobtns = new ArrayList<MemoBtn>();        
        m_SelectsBtn = new ArrayList<MemoBtn>();    
        m_SelectedStack = new Stack<Object>(); 
        
        m_dish = Mod_Init.t_dish_ActivityGroup;        
        m_dish_memogroups = m_dish.getSubgroup().split(Mod_Init.SplitChar);         
        
        LinearLayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {
        	@Override
        	public void onAddBtn(Element xml_SubNodes,Btn MyBtn) {
        		String strType = MyBtn.getType();
				String strName = MyBtn.getName();
										
				// A 208 button starts a new item row, and the 207 button that follows in the
				// layout attaches to that newest row, so the layout must list each 208 before its
				// 207.
				if (strType.equals("208")){ 
					MemoBtn MemoBtn01 = new MemoBtn();
					m_memobtns.add(MemoBtn01);		
					int nObjects = m_memobtns.size() - 1;
					m_memobtns.get(nObjects).type_208 = MyBtn;						
					MyBtn.setBtnType("lab");
				}else if (strType.equals("207")){	
					int nObjects = m_memobtns.size() - 1;
					m_memobtns.get(nObjects).type_207 = MyBtn;			
					m_memobtns.get(nObjects).type_207.setBtnType("btn");
					MyBtn.setBtnType("marquee");
				}else if (strName.equals("FormDishAddoSelect_name")){ 
					MemoBtn MemoBtn01 = new MemoBtn();
					m_SelectsBtn.add(MemoBtn01);		
					int nObjects = m_SelectsBtn.size() - 1;
					m_SelectsBtn.get(nObjects).type_207 = MyBtn;				
					MyBtn.setBtnType("marquee");
				}else if (strName.equals("FormDishAddoSelect_price")){
					int nObjects = m_SelectsBtn.size() - 1;
					m_SelectsBtn.get(nObjects).type_208 = MyBtn;					
				}else if (strName.equals("FormDishAddoSelect_num")){
					int nObjects = m_SelectsBtn.size() - 1;
					m_SelectsBtn.get(nObjects).type_209 = MyBtn; 
				}else if (strName.equals("FormDishSubSelect_page_number")){
					FormDishSubSelect_page_number = MyBtn;
				}   				
				else if (strName.equals("sys_page")){
					sys_page = MyBtn;
				}				
				else if (strName.equals("previous2")){
					previous2 = MyBtn;		
				}
				else if (strName.equals("next2")){
					next2 = MyBtn;			
				}
				else if (strName.equals("previous2_txt")){
					previous2_txt = MyBtn;					
				}
				else if (strName.equals("next2_txt")){
					next2_txt = MyBtn;													
				}				
				else if (strName.equals("bottom_previous")){
					bottom_previous = MyBtn;		
				}
				else if (strName.equals("bottom_next")){
					bottom_next = MyBtn;			
				}
				else if (strName.equals("bottom_previous_txt")){
					bottom_previous_txt = MyBtn;					
				}
				else if (strName.equals("bottom_next_txt")){
					bottom_next_txt = MyBtn;							
				}
				else if(strName.equals("reselect")){
					reselect=MyBtn;
				}	
				else if(strName.equals("back")){
					back=MyBtn;
				}	
				else if (strName.equals("ok")){
					ok = MyBtn;	
				}
				else if (strName.equals("title1")){
					title1=MyBtn;
					title1.setText(m_dish.getName());
				}
				else if (strName.equals("title2")){
					title2=MyBtn;
				}
				else if (strName.equals("confirm")){
					confirm=MyBtn;
				}
				else if(strName.equals("dialog.callback")){
					// Both stepper buttons are created disabled.
					if(MyBtn.getTag().equals("add")){
						add=MyBtn;
					}else if(MyBtn.getTag().equals("sub")){
						sub=MyBtn;
					}
					MyBtn.setEnabled(false);
				}
				else if(MyBtn.getName().equals("dish_num")){
					btn_ItemNum=MyBtn;
					// Shows the dish's quantity as a whole number; confirm later reads this text
					// back as the order quantity.
					btn_ItemNum.setText(Mod_Common.ToString(Mod_Common.ToInt(m_dish.getQuantity())));
				}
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
        	public void onTouchBtnUp(Btn MyBtn) {		
        		String strBtnType = MyBtn.getType();
				if(MyBtn.getName().equals("dialog.callback")){
					if(MyBtn.getTag().equals("add")){
						// Steppers work only when hotpot_flg is 0. With a limit of 5 and a count
						// of 5, add raises it to 6 and steps back to 5; a limit of 0 or less means
						// no cap, and sub never goes below 0.
						if(Xml_Ini.hotpot_flg==0){
							int num=Mod_Common.ToInt(btn_ItemNum.getText());
							num++;
							if(Xml_Ini.iniOrderlimit>0){
								if(num>Xml_Ini.iniOrderlimit){
									num--;
								}
							}
							btn_ItemNum.setText(Mod_Common.ToString(num));
						}
					}else if(MyBtn.getTag().equals("sub")){
						if(Xml_Ini.hotpot_flg==0){
							int num=Mod_Common.ToInt(btn_ItemNum.getText());
							num--;
							if(num<0){
								num=0;
							}
							btn_ItemNum.setText(Mod_Common.ToString(num));
						}
					}
				}else{
					if(confirm!=null&&confirm.equals(MyBtn)==true){
						List<t_memo> arrMeal = getSelectedArray();						
						String sub="";
						String sub_n="";
						String subMemo="";
						String subMemo_n="";						
						// Builds sub as id!quantity pairs joined by |, one per merged pick; picks
						// with a memo code also add id,codes to subMemo, with groups joined by -.
						for (int i = 0; i < arrMeal.size(); i++) {
							String memo_id=arrMeal.get(i).getId();
							int quantity=arrMeal.get(i).getQuantity();
							sub+=sub_n+memo_id+"!"+Mod_Common.ToString(quantity);
							sub_n="|";
							String code=arrMeal.get(i).getCode();
							if(code.equals("")==false){
								// Each code piece has the form memoid!qty,name-price and only the
								// part before the comma is kept, so m1!2,Spicy-1.5*m2!1,Mild
								// becomes m1!2|m2!1.
								String codes[]=code.split("[*]");
								String memo_code="";
								String memo_code_n="";
								for (int j = 0; j < codes.length; j++) {
									memo_code+=memo_code_n+codes[j].split(",")[0];
									memo_code_n="|";
								}
								subMemo+=subMemo_n+memo_id+","+memo_code;
								subMemo_n="-";
							}
						}
						m_dish.setSubMemo(subMemo);
						m_dish.setSub(sub);
						double quan=Mod_Common.ToInt(btn_ItemNum.getText());
						Order.Add(m_dish, quan);	
		
						// Notifies one caller: the group listener if it is set, otherwise the
						// dish-select screen with message 1.
						if (Mod_Interface.FormGroupListener != null) {
							Mod_Interface.FormGroupListener.onClickOk();
						} else if (Mod_Init.g_FormDishSelect != null)
							Mod_Init.g_FormDishSelect.sendMsg(1, null);
						finish();
						return;
					}
					// Back sends -1 to the dish-select screen and closes without adding anything
					// to the order.
					if (back.equals(MyBtn)) {				//回前页	
						if (Mod_Init.g_FormDishSelect != null)
						Mod_Init.g_FormDishSelect.sendMsg(-1, null);
						finish();
					}	
					else if (ok.equals(MyBtn)) {				//OK选项	
						// Marker 1 records the ok advance so reselect can return to this group.
						m_SelectedStack.push("1");
						LoadMemo();
					}	
					else if (reselect.equals(MyBtn))
					{				//重选选项			
						if(m_SelectedStack.size()>0)
						{
							String str = (String) m_SelectedStack.pop();
							String[] strData = str.split("\\|");
							// A one-field entry is a group-advance marker. Stepping the index back
							// twice and reloading shows the previous group again: with group 2
							// showing the index is 3, it becomes 1, and LoadMemo loads entry 1 and
							// resets the pick count from that group's type.
							if(strData.length==1)
							{
								m_memogroup_index--;
								m_memogroup_index--;
								LoadMemo();//退回到上一个确认页
								// Marker 2 means the last pick finished the group automatically,
								// so a second reselect undoes that pick too and leaves exactly one
								// pick to make.
								if(strData[0].equals("2"))
								{
									onTouchBtnUp(reselect);
									m_dish_memogroup_type=1;
								}
							}else
							{
								// Undoing a pick in a fixed-count group gives that pick back;
								// LoadData(true) jumps to the last page of the selected list.
								if(m_dish_memogroup_type > 0)
								{
									m_dish_memogroup_type++;
								}
								LoadData(true);	//重新载入
							}
						}
					}	
					else if (previous2.equals(MyBtn)||(previous2_txt!=null&&previous2_txt.equals(MyBtn)))
					{				//上一页	
						// The previous2/next2 arrows page the selected list and the bottom arrows
						// page the item list; both stop at the first and last page.
						if(m_Selected_PageNow>1)
						{
							m_Selected_PageNow--;		
							LoadData(false);	//重新载入
						}
					}
					else if (next2.equals(MyBtn)||(next2_txt!=null&&next2_txt.equals(MyBtn)))
					{				//下一页	
						if(m_Selected_PageNow<m_Selected_PageCount)
						{
							m_Selected_PageNow++;		
							LoadData(false);	//重新载入
						}
					}  								
					else if (bottom_previous.equals(MyBtn)||(bottom_previous_txt!=null&&bottom_previous_txt.equals(MyBtn)))
					{				//上一页	
						if(m_memoinfos_PageNow>1)
						{
							m_memoinfos_PageNow--;		
							LoadData(false);	//重新载入
						}
					}
					else if (bottom_next.equals(MyBtn)||(bottom_next_txt!=null&&bottom_next_txt.equals(MyBtn)))
					{				//下一页	
						if(m_memoinfos_PageNow<m_memoinfos_PageCount)
						{
							m_memoinfos_PageNow++;		
							LoadData(false);	//重新载入
						}
					}  
					else if (strBtnType.equals("207")&&MyBtn.sys_Tag!=null){
						String sys_Tag = (String) MyBtn.sys_Tag;
						final Object sys_Tag01 = MyBtn.sys_Tag;
						String[] strData = sys_Tag.split("\\|");
						if (strData.length == 3)
						{
							String dishid = strData[0];
							t_dish dish=Mod_Master.getDish(dishid);
							// a dish with memo groups but no memo opens its own memo selection first
							if((dish.getMemogroup().equals("")==false)&&(dish.getMemo().equals("")==true)){
								dish.setQuantity(1.0);
								// Replaces the shared current-dish global with the sub-dish at
								// quantity 1; this screen keeps its own dish in m_dish, read once
								// in onCreate.
								Mod_Init.t_dish_ActivityGroup = dish;
								Intent intent = new Intent(); 
								intent.setClass(FormSubGroup.this, galronor.semoor.FormMemoGroup.class);  
								intent.putExtra("isSub", "true");										
								startActivity(intent);
								// The callback does the same bookkeeping as a plain pick, but with
								// the returned memo ids appended as a fourth tag field.
								Mod_Interface.FormSubMemoListener = new Mod_Interface.OnSubMemoRetListener(){
				
									@Override
									public void onSubMemoRet(String memoId) {
										if (!memoId.equals("")) 
										{
											//放入栈里面
											String memoId01=memoId.replace("|", "*");
											// The memo ids are joined with * instead of |, so the
											// whole code stays one field when getSelectedArray
											// splits the tag on |.
											String sys_Tag02=sys_Tag01+"|"+memoId01;
											m_SelectedStack.push(sys_Tag02);//选择的 压入栈
											if (getSelectedSize() > 400) 
												m_SelectedStack.pop();
											else
											{
												if(m_dish_memogroup_type == 0)
												{
													LoadData(true);	//重新载入													
												}else
												{
													m_dish_memogroup_type--;
													if(m_dish_memogroup_type == 0)
													{
														m_SelectedStack.push("2");
														LoadMemo();
													}
													else
													{												
														LoadData(true);
													}
												}
											}
										}
									}
								};
								// Returning skips the plain push below; the pick is recorded only
								// when the callback delivers a non-empty memo.
								return;
							}
						}
						m_SelectedStack.push(MyBtn.sys_Tag);//选择的 压入栈
						// The selection is capped at 400 distinct lines, counted after merging; a
						// pick that goes past the cap is popped off again.
						if (getSelectedSize() > 400) 
							m_SelectedStack.pop();
						else
						{
							// In an any-count group the list just redraws on its last page. In a
							// fixed-count group each pick counts down, and the pick that reaches 0
							// pushes marker 2 and loads the next group, so a type-2 group advances
							// on its second pick.
							if(m_dish_memogroup_type == 0)
							{
								LoadData(true);	//重新载入													
							}else
							{
								m_dish_memogroup_type--;
								if(m_dish_memogroup_type == 0)
								{
									m_SelectedStack.push("2");
									LoadMemo();
								}
								else
								{												
									LoadData(true);
								}
							}
						}
					}	
				}
			}
        });

		setContentView(LinearLayoutMain);	
		task=new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the timer thread, so it only posts a message; the repaint happens in
				// handleMessage on the handler's thread.
				handler.sendEmptyMessage(1);
			}
		};
		scrolltimer = new Timer("Sub timer");
		// Repaints start after 300 ms and repeat every 300 ms until onDestroy cancels the timer.
		scrolltimer.schedule(task, 300, 300);  
		
		// Loads the first group.
		LoadMemo();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops repaint messages once the activity is being destroyed.
		if(scrolltimer!=null){
			scrolltimer.cancel();
			scrolltimer=null;
		}
		if(task!=null){
			task=null;
		}
		super.onDestroy();
		Mod_Init.g_FormSubGroup=null;	
	}
	
	 /**
	  * Created along with the activity, so it is bound to the main thread's looper, and message 1
	  * repaints the layout there.
	  */
	 public Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 1:
	                if(LinearLayoutMain!=null){
	                	LinearLayoutMain.MyInvalidate();
	                }
	                    break;
	                default:
	                    break;
	            }
	        }
	    };
	
	private void LoadMemo(){
		// After the last group the index moves past the end and the confirm layout is loaded;
		// reselect's double step back then lands on the last group.
		if(m_memogroup_index==m_dish_memogroups.length)
		{		
			m_memogroup_index++;
		
			m_SelectsBtn.clear();
			LinearLayoutMain.LoadXml("FormMemoGroup_Confirm.xml");		
		}else
		{
			// Loading the group layout rebuilds the rows through onAddBtn, so the old row lists
			// are cleared first. The reload is skipped when the group layout is already showing,
			// which keeps the existing rows.
			if((LinearLayoutMain.getNowXmlFile().equals("FormMemoGroup.xml")==false))
			{
				//初始化
				m_memobtns.clear();		
				m_SelectsBtn.clear();
				LinearLayoutMain.LoadXml("FormMemoGroup.xml");
			}
			String memogroup=m_dish_memogroups[m_memogroup_index];
			
			m_memogroup_index++;
			
			String strData[]=memogroup.split("!");
			// Only entries without ! load a subgroup; other entries just advance the index, and
			// the current lists are redrawn unchanged.
			if(strData.length==1)
			{
				String memogroup_id=strData[0];
				
				t_subgroup m=Mod_Master.getSubGroup(memogroup_id);
				m_dish_memogroup_type=Mod_Common.ToInt(m.getType());
				
				if(m_dish_memogroup_type==0)
				{
					m_dish_memogroup_any=true;
				}else{
					m_dish_memogroup_any=false;
				}
				title2.setText(m.getName());
				String memo=m.getSub();
				String subno[]=memo.split(Mod_Init.SplitChar);		//子菜单编码
				m_memoinfos.clear();
				for (int i = 0; i < subno.length; i++) {
					Mod_Struct.UNDERSTOCK ustock=Mod_CommonSpe.getUnderStock(Mod_Init.understock, subno[i]);
					// A sub-dish is listed when it has no understock entry or its quantity is
					// above 0 or below -3; quantities from -3 to 0 hide it.
					if(ustock==null || ustock.quantity<-3 || ustock.quantity>0){
						t_dish dish=Mod_Master.getDish(subno[i]);
						m_memoinfos.add(dish);
					}
				}			
				int count=m_memoinfos.size();
				// The page count rounds up: 13 items at 6 per page give 2 pages plus 1 for the
				// remainder, 3 in all, and no items give 0.
				m_memoinfos_PageCount=count/m_memoinfos_PageSize;
				if(count%m_memoinfos_PageSize>0){
					m_memoinfos_PageCount++;
				}
				m_memoinfos_PageNow=1;
				m_Selected_PageNow=1;
			}
		}
		LoadData(false);
	}
	
	private void LoadData(boolean bLastPage)
	{
		sys_page.setText("Page:" + m_memoinfos_PageNow + "/"
		+ m_memoinfos_PageCount);
		
		// Text arrows are shown or hidden only when hotpot_flg is above 0. When the current page
		// lies past the last one, for example after the list shrank, both arrows are hidden.
		if(Xml_Ini.hotpot_flg>0){
			if(next2_txt!=null&&previous2_txt!=null){
				if(m_Selected_PageNow==m_Selected_PageCount){	
					next2_txt.setVisible(false);//隐藏下页选项	
					if(m_Selected_PageCount>1){
						previous2_txt.setVisible(true);//显示上页选项	
					}else{
						previous2_txt.setVisible(false);
					}
				}else if(m_Selected_PageNow>m_Selected_PageCount){
					next2_txt.setVisible(false);//隐藏下页选项	
					previous2_txt.setVisible(false);
				}else{
					next2_txt.setVisible(true);//显示下页选项	
					if(m_Selected_PageNow>1){
						previous2_txt.setVisible(true);//显示上页选项	
					}else{
						previous2_txt.setVisible(false);
					}
				}								
			}
			if(bottom_next_txt!=null&&bottom_previous_txt!=null){
				if(m_memoinfos_PageNow==m_memoinfos_PageCount){	
					bottom_next_txt.setVisible(false);
					if(m_memoinfos_PageCount>1){
						bottom_previous_txt.setVisible(true);
					}else{
						bottom_previous_txt.setVisible(false);
					}
				}else if(m_memoinfos_PageNow>m_memoinfos_PageCount){
					bottom_next_txt.setVisible(false);
					bottom_previous_txt.setVisible(false);	
				}else{
					bottom_next_txt.setVisible(true);//显示下页选项		
					if(m_memoinfos_PageNow>1){
						bottom_previous_txt.setVisible(true);//显示上页选项	
					}else{
						bottom_previous_txt.setVisible(false);
					}
				}
			}
		}
		for (int i = 0; i < m_memobtns.size(); i++)
		{
			// Slot i on page p shows item (p-1)*6+i, so page 2 slot 0 shows item 6. Slots past the
			// end of the list, or holding a null dish, are blanked and lose their tag.
			int MemoID=(m_memoinfos_PageNow-1)*m_memoinfos_PageSize+i;
			
			if(MemoID<m_memoinfos.size()){
				t_dish tmpDish=m_memoinfos.get(MemoID);
				if(tmpDish!=null){
					String dishname=m_memoinfos.get(MemoID).getName();
					// tag format: id|name|price
					String ss=m_memoinfos.get(MemoID).getId()+"|"+dishname+"|"+m_memoinfos.get(MemoID).getPrice();
					m_memobtns.get(i).type_207.setText(dishname);
					m_memobtns.get(i).type_207.sys_Tag=ss;
					
					double price=m_memoinfos.get(MemoID).getPrice();
					// A zero price shows the PriceUnit template with {money} replaced by 0.
					if(price==0){	
						m_memobtns.get(i).type_208.setText("+ " + Mod_Init.PriceUnit.replace("{money}", "0"));
					}else{
						m_memobtns.get(i).type_208.setText("+ " + Mod_Common.ToPrice(price, Boolean.valueOf(false)));
					}
				}else{
					m_memobtns.get(i).type_207.setText("");
					m_memobtns.get(i).type_207.sys_Tag=null;
					m_memobtns.get(i).type_208.setText("");
				}
			}else{
				m_memobtns.get(i).type_207.setText("");
				m_memobtns.get(i).type_207.sys_Tag=null;
				m_memobtns.get(i).type_208.setText("");
			}
		}
		
		List<t_memo> arrMeal = getSelectedArray();	
		// The selected list is rebuilt from the stack on every redraw; bLastPage jumps to the
		// newest page after a pick.
		m_Selected_PageCount = Mod_Common.getPageCount(arrMeal.size(),m_Selected_PageSize);
		if(m_Selected_PageCount > 0)
		{
			if(bLastPage)
				m_Selected_PageNow = m_Selected_PageCount;
			FormDishSubSelect_page_number.setText(""+ m_Selected_PageNow+'\uFF0F'+m_Selected_PageCount);
		}else
		{
			FormDishSubSelect_page_number.setText("");
		}
		
		for (int i = 0; i < m_SelectsBtn.size(); i++)
		{
			int SelectID=(m_Selected_PageNow-1)*m_Selected_PageSize+i;
			
			if(SelectID<arrMeal.size())
			{
				String id=arrMeal.get(SelectID).getId();
				String memo=arrMeal.get(SelectID).getName();
				double price=arrMeal.get(SelectID).getPrice();
				int num=arrMeal.get(SelectID).getQuantity();
				String code=arrMeal.get(SelectID).getCode();     
				
				String str="";
				// A coded pick shows its name, then *, then each memo name (with *qty when qty is
				// above 1) joined by |, and adds each memo's price times its qty. Noodle at 10
				// with code m1!2,Spicy-1.5*m2!1,Mild shows Noodle*Spicy*2|Mild at 13.
				if (code.equals("") == false) 
				{
					memo+="*";
					String[] codes = code.split("[*]");
					for (int j = 0; j < codes.length; j++) 
					{
						String str2 = "";
						int cstart=1;
						if(codes[j].split(",").length > 1)
						{
							if (Mod_Common.ToInt(codes[j].split(",")[0].split("!")[1]) > 1) 
							{
								str2 = "*"+ codes[j].split(",")[0].split("!")[1];
								cstart=Mod_Common.ToInt(codes[j].split(",")[0].split("!")[1]);
					        }
							memo+=str+codes[j].split(",")[1].split("-")[0]+ str2;
							str = "|";
							if (codes[j].split(",")[1].split("-").length > 1)
							{
								price += Mod_Common.ToDouble(codes[j].split(",")[1].split("-")[1]) * cstart;
							}
					    }
					}
					memo+="       ";
				}

				m_SelectsBtn.get(i).type_207.setText(memo);
				m_SelectsBtn.get(i).type_207.setId(id);
				if(price==0)
				{	
					m_SelectsBtn.get(i).type_208.setText("+ " + Mod_Init.PriceUnit.replace("{money}", "0"));
				}else
				{
					m_SelectsBtn.get(i).type_208.setText("+ " + Mod_Common.ToPrice(price, Boolean.valueOf(false)));
				}
				m_SelectsBtn.get(i).type_209.setText(num);
			}else
			{
				m_SelectsBtn.get(i).type_207.setText("");
				m_SelectsBtn.get(i).type_207.setId("");
				m_SelectsBtn.get(i).type_208.setText("");
				m_SelectsBtn.get(i).type_209.setText("");
			}
		}
		// Reselect is enabled only while the stack holds something to undo.
		if(m_SelectedStack.size()>0)
		{
			reselect.setEnabled(true);
		}else
		{
			reselect.setEnabled(false);
		}
		// Ok is enabled only in any-count groups; fixed-count groups advance through marker 2
		// instead.
		ok.setEnabled(m_dish_memogroup_any);
	}
	
	/**
	 * Counts distinct merged lines, not total quantity: two taps on the same plain item count as
	 * 1.
	 */
	private int getSelectedSize()
	{
		List<t_memo> arrMeal = getSelectedArray();	
		return arrMeal.size();
	}
	
	/**
	 * Rebuilds the selection from the stack, bottom to top, skipping one-field markers. A plain
	 * tag merges into the first earlier line with the same id, whatever that line's code; a coded
	 * tag merges only with a line that has the same id and code. Each merge adds 1 to the
	 * quantity, so the list keeps the order of first picks.
	 */
	private List<t_memo> getSelectedArray() {
		List<t_memo> arrMemo = new ArrayList<t_memo>();
		Object[] obj = m_SelectedStack.toArray();
		
		// stack entries: id|name|price[|code]; shorter entries are markers
		for (int i = 0; i < obj.length; i++) {
			String str = (String) obj[i];
			String[] strData = str.split("\\|");
			if (strData.length >= 3) {
				String dishid = strData[0];
				String dishname = strData[1];
				String dishprice = strData[2];
				int j = 0;
				for (j = 0; j < arrMemo.size(); j++)
				{
					if(strData.length == 3)
					{
						if (arrMemo.get(j).getId().equals(dishid))
							break;
					}else
					if(strData.length >= 3)
					{
						if (arrMemo.get(j).getId().equals(dishid) && arrMemo.get(j).getCode().equals(strData[3]))			
						{
							break;
						}
					}
				}
				if (j == arrMemo.size()) {
					t_memo memo = new t_memo();
					memo.setId(dishid);
					memo.setName(dishname);
					memo.setPrice(dishprice);
					memo.setQuantity(1);
						if(strData.length >= 4)
							memo.setCode(strData[3]);
						else
							memo.setCode("");
					arrMemo.add(memo);
				} else {
					arrMemo.get(j).addQuantity(1);
				}
			}
		}
		return arrMemo;
	}
	
	/**
	 * Buttons of one row. On the group page, type_208 shows the price and type_207 the name; on
	 * selected rows, type_207, type_208 and type_209 show the name, price and count.
	 */
	class MemoBtn{
		Btn type_208;
		Btn type_207;
		Btn type_15;
		Btn type_16;
		Btn type_209;
	}

}
