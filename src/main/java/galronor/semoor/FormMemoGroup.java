/*
 * Walks a dish through its option groups one page at a time, collecting picks. It then builds a
 * memo string and either adds the dish to the order or hands the string back to a sub-memo
 * listener. onCreate resolves the group list, either from the dish or, in random mode, from every
 * master group whose flg1 is "0", and calls LoadMemo. LoadMemo loads the next group into
 * m_memoinfos and calls LoadData to paint the current page. onAddBtn binds buttons each time an
 * XML screen is loaded, and onTouchBtnUp drives navigation. Picks and group markers share one
 * stack, which getSelectedArray folds into counted items for display and for the final memo.
 */
package galronor.semoor;

import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import galronor.common.Mod_Common;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Xml_Ini;
import galronor.master.t_dish;
import galronor.master.t_memo;
import galronor.master.t_memogroup;
import galronor.model.Btn;
import galronor.model.Order;

import org.dom4j.Element;

public class FormMemoGroup extends BascActivity {
	private BascLayout LinearLayoutMain = null;
	/**
	 * Index of the next entry in m_dish_memogroups to load. LoadMemo reads and then increments it,
	 * so while a group is shown it points one past that group, and it reaches length+1 once the
	 * confirm screen is up.
	 */
	private int m_memogroup_index=0;
	private List<t_memo> m_memoinfos = null;
	/**
	 * Rows per page of the option list; the selected list pages by a literal 5 in LoadData and
	 * loadSeletedMemo.
	 */
	private final int m_memoinfos_PageSize = 5;
	private int m_memoinfos_PageCount;
	private int m_memoinfos_PageNow;
	private List<MemoBtn> m_memobtns = null;
	private List<MemoBtn> m_SelectsBtn = null;
	/**
	 * Holds picks as "id|name|price" strings plus one-part markers. "1" means the user closed a
	 * group with ok, and "2" means a counted group filled up and advanced by itself; reselect uses
	 * the markers to find where a group begins.
	 */
	private Stack<Object> m_SelectedStack;
	/**
	 * Zero-based page of the selected list, unlike the one-based m_memoinfos_PageNow.
	 */
	private int m_selectedmemoinfos_PageNow=0;
	private int m_selectedmemoinfos_PageCount=1;
	private Btn sys_page,bottom_next,bottom_previous,memo_previous,memo_next,reselect,back,ok,title1,title2,confirm,bottom_next_txt,bottom_previous_txt;
	private t_dish m_dish;
	private double dish_price=0;
	/**
	 * Entries are "id!mN" or "id!N" from the dish, or bare ids in random mode; LoadMemo tells them
	 * apart by the number of parts after splitting on "!".
	 */
	private String []  m_dish_memogroups;
	private String type = "";
	/**
	 * In random mode, the dish memo up to its first "||", kept with the separator and placed in
	 * front of the built memo string.
	 */
	private String mustMemo = "";
	private String mustMemoString = "";
	private Boolean m_dish_memogroup_any; // 是否可一點再確定
	/**
	 * Picks still needed before the current group advances on its own; 0 means uncounted, so picks
	 * only refresh the page and the group ends with ok.
	 */
	private int m_dish_memogroup_type; // m1 or m2...
	private Btn btn_ItemNum = null;//準備數量
	private boolean isSub = false;
	private List<t_memogroup> randomList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mod_Init.g_FormMemoGroup = this;
		Mod_File.WriteLog("onCreate:FormMemoGroup");
		m_memoinfos = new ArrayList<t_memo>();
		m_memobtns = new ArrayList<MemoBtn>();
		m_SelectsBtn = new ArrayList<MemoBtn>();
		m_SelectedStack = new Stack<Object>();
		m_dish = Mod_Init.t_dish_ActivityGroup;
		// A zero or missing price extra falls back to the dish's own price.
		dish_price = this.getIntent().getDoubleExtra("price", 0);
		if(dish_price==0){
			dish_price = m_dish.getPrice();
		}
		isSub = this.getIntent().getStringExtra("isSub")== null ? false : true;
		type = this.getIntent().getStringExtra("random")== null ? "" : this.getIntent().getStringExtra("random");
		if(type.equals("")){
			m_dish_memogroups = m_dish.getMemogroup().split("\\|");
		}
		//隨機選取的資料
		if(!type.equals("")){//type不為空:隨機選
			String arrStr = "";
			randomList = new ArrayList<t_memogroup>();
			randomList.clear();
			// Ids are joined with "!" and split again, giving one bare id per entry, which
			// LoadMemo treats as an uncounted group.
			for(int i=0;i<Mod_Master.Memogroup.size();i++){
				if(Mod_Master.Memogroup.get(i).getFlg1().equals("0")){
					randomList.add(Mod_Master.Memogroup.get(i));
				}
			}
			for(int i=0;i<randomList.size();i++){
				if(i==(randomList.size()-1)){
					arrStr += randomList.get(i).getId();
				}else{
					arrStr += randomList.get(i).getId()+"!";
				}
			}
			m_dish_memogroups = arrStr.split("!");
		}
		//這道餐點是否有預設配菜
		if(!m_dish.getMemogroup().equals("") && !type.equals("")){
			String[] temp = m_dish.getMemo().split("\\|\\|");
			mustMemo = temp[0]+"||";
		}

		// The layout calls onAddBtn for each button while an XML screen is parsed, so ok,
		// reselect, title2 and the MemoBtn lists are filled during LoadXml.
		LinearLayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {
		@Override
		public void onTouchBtnUp(Btn btn) {
			String btntype = btn.getType();
			// The quantity stepper works only when iFixLayout is 0. Add stops at iniOrderlimit
			// when that limit is positive, and sub never goes below 0.
			if (btn.getName().equals("dialog.callback") && Mod_Init.iFixLayout==0) {
				if (btn.getTag().equals("add")) {
					int num = Mod_Common.ToInt(btn_ItemNum.getText());
					if (Xml_Ini.iniOrderlimit <= 0|| num < Xml_Ini.iniOrderlimit) {
						num++;
						btn_ItemNum.setText(Mod_Common.ToString(num));
					}
				}
				else if (btn.getTag().equals("sub")) {
					int num = Mod_Common.ToInt(btn_ItemNum.getText());
					num--;
					if (num < 0)
						num = 0;
					btn_ItemNum.setText(Mod_Common.ToString(num));
				}
			}
			else if(confirm!=null && confirm.equals(btn)){
				finish();
				List<t_memo> t_memo_list = getSelectedArray();
				// Picks are written as "id!count" joined by "|" after mustMemo, so picks a, a, b
				// give "a!2|b!1". Sub mode appends ",name-price" with the price cut to an integer,
				// e.g. "a!2,X-10".
				String memostr = ""+mustMemo;
				String px = "";
				double quantity=Mod_Common.ToInt(btn_ItemNum.getText());
				for(int i=0;i<t_memo_list.size();i++){
					String memo_id=t_memo_list.get(i).getId();
					int Memo_quantity = t_memo_list.get(i).getQuantity();
					memostr+=px+memo_id+"!"+Mod_Common.ToString(Memo_quantity);
					if(isSub){
						memostr += ","+t_memo_list.get(i).getName()+"-"+Mod_Common.ToInt(t_memo_list.get(i).getPrice());
					}
					px="|";
				}

				if(isSub){
					if( Mod_Interface.FormSubMemoListener!=null ){
						Mod_Interface.FormSubMemoListener.onSubMemoRet(memostr);
					}
				}else{
					// The memo is set on the shared dish only to be read back; memo and sub are
					// then cleared on that object before Order.Add.
					m_dish.setMemo(memostr);//對應的規格

					String dishid = m_dish.getId();
					String dishname = m_dish.getSub();
					String memo = m_dish.getMemo();
					m_dish.setMemo("");
					m_dish.setSub("");
					String dishink = m_dish.getInk();//沾醬
					double price = dish_price;
					Order.Add(dishid, dishname, memo, dishink, quantity, true,price);
					if( Mod_Interface.FormGroupListener!=null ){
						Mod_Interface.FormGroupListener.onClickOk();
					}else{
						if( Mod_Init.g_FormDishSelect!=null ){
							Mod_Init.g_FormDishSelect.sendMsg(1, null);
						}
					}
				}
			}
			else if(back.equals(btn)){// 返回
				// Back reports an empty memo to the sub-memo listener when one is set, else sends
				// -1 to the dish selection form.
				if( Mod_Interface.FormSubMemoListener!=null ){
					Mod_Interface.FormSubMemoListener.onSubMemoRet("");
				
				}else{
					if( Mod_Init.g_FormDishSelect!=null ){
						Mod_Init.g_FormDishSelect.sendMsg(-1, null);
					}
				}
				finish();
			}
			else if(ok.equals(btn)){// 確定選取
				// Marker "1" records that this group was closed by the user, so reselect can step
				// back into it.
				m_SelectedStack.push("1");
				LoadMemo();
			}
			else if(reselect.equals(btn)){// 重新選取
				if(m_SelectedStack.size()>0){
					String idname = (String)m_SelectedStack.pop();
					String sData[] = idname.split("\\|");
					// A marker means the previous group must be reopened. The index goes back two
					// because LoadMemo had already moved it one past the current group, and
					// LoadMemo then reloads that group and resets its count to N.
					if( sData.length==1 )// 要回到上一層條件
					{
						m_memogroup_index--;
						m_memogroup_index--;
						LoadMemo();
						// A "2" marker came from the group filling up, so the recursive call also
						// undoes its last pick. E.g. with m3 and picks x, y, z, popping "2" and
						// then z leaves x, y and a count of 1.
						if(sData[0].equals("2")){
							onTouchBtnUp(reselect);
							m_dish_memogroup_type = 1;
						}else if( m_dish_memogroup_type>0 ){
							// After ok the group may be only partly filled, so the count becomes N
							// minus the picks above the next marker; e.g. m3 with two picks leaves
							// 1.
							m_dish_memogroup_type -= countGroupPicks();
						}
					}else{
						
						// Undoing one pick gives back one slot in a counted group; uncounted
						// groups stay at 0.
						if( m_dish_memogroup_type>0 )
							m_dish_memogroup_type++;
						LoadData();
					}
				}
			}else if(bottom_previous.equals(btn) || (Xml_Ini.hotpot_flg>0 && bottom_previous_txt.equals(btn))){
				if(m_memoinfos_PageNow>1){
					m_memoinfos_PageNow--;
					LoadData();
				}
			}
			else if(bottom_next.equals(btn) || (Xml_Ini.hotpot_flg>0 && bottom_next_txt.equals(btn))){
				if(m_memoinfos_PageNow<m_memoinfos_PageCount){
					m_memoinfos_PageNow++;
					LoadData();
				}
			}
			else if(btn.equals(memo_previous)){
				if(m_selectedmemoinfos_PageNow>0){
					m_selectedmemoinfos_PageNow--;
					loadSeletedMemo();
				}
			}
			else if(btn.equals(memo_next)){
				if(m_selectedmemoinfos_PageNow<(m_selectedmemoinfos_PageCount-1)){
					m_selectedmemoinfos_PageNow++;
					loadSeletedMemo();
				}
			}
			else if(btntype.equals("207"))
			{
				// Empty option slots carry a null tag and are ignored.
				if(btn.sys_Tag!=null){
					m_SelectedStack.push(btn.sys_Tag);
					// The limit is on distinct items. Repeating an item only raises its count, so
					// only an eleventh different item is popped back off.
					if(getSelectedSize()>10){
						m_SelectedStack.pop();
					}else{
						if( m_dish_memogroup_type==0 )
						{
							LoadData();
						}
						else
						{
							m_dish_memogroup_type--;
							// The count is used up, so marker "2" is pushed and the next group
							// opens without ok.
							if(m_dish_memogroup_type==0)//要回一層
							{
								m_SelectedStack.push("2");
								LoadMemo();
							}
							else
							{
								LoadData();
							}
						}
					}
				}
			}
		}
		

		@Override
		public void onTouchBtnDown(Btn btn) {
		}
		
		@Override
		public void onScrollTo(){
		}

		@Override
		public void onParseXmlPage(String name, Element node, LinearLayout linearLayout, int ParentSame, int mOld) {
			
		}
			
		@Override
		public void onAddBtn(Element node, Btn btn) {
			String btntype = btn.getType();
			String idname = btn.getName();
			// A 208 label opens a new row and the following 207 fills the latest row, so the XML
			// lists each label before its button.
			if(btntype.equals("208")){
				MemoBtn tmp = new MemoBtn();
				m_memobtns.add(tmp);
				int index = m_memobtns.size()-1;// 如果xml是跟btn成對(先有208才有207,如果會出現二個208),index計算還是會有錯
				m_memobtns.get(index).type_208 = btn;
				btn.setBtnType("lab");
			}else if(btntype.equals("207")){
				int index = m_memobtns.size()-1;// 如果xml是跟btn成對(先有208才有207,如果會出現二個208),index計算還是會有錯
				m_memobtns.get(index).type_207 = btn;
				m_memobtns.get(index).type_207.setBtnType("btn");
			}else if(idname.equals("FormDishAddoSelect_name")){
				// Selected-list rows start with the name button; the price and num buttons fill
				// the latest row.
				MemoBtn tmp = new MemoBtn();
				m_SelectsBtn.add(tmp);
				int index = m_SelectsBtn.size()-1;// 如果xml是跟btn成對(先有208才有207,如果會出現二個208),index計算還是會有錯
				m_SelectsBtn.get(index).type_207 = btn;
			}else if(idname.equals("FormDishAddoSelect_price")){
				int index = m_SelectsBtn.size()-1;// 如果xml是跟btn成對(先有208才有207,如果會出現二個208),index計算還是會有錯
				m_SelectsBtn.get(index).type_208 = btn;
			}else if(idname.equals("FormDishAddoSelect_num")){
				int index = m_SelectsBtn.size()-1;// 如果xml是跟btn成對(先有208才有207,如果會出現二個208),index計算還是會有錯
				m_SelectsBtn.get(index).type_209 = btn;
			}else{
				if(idname.equals("sys_page")){
					sys_page = btn;
				}else if(idname.equals("bottom_previous")){
					bottom_previous = btn;
				}else if(idname.equals("bottom_next")){
					bottom_next = btn;
				}else if(idname.equals("bottom_next_txt")){
					bottom_next_txt = btn;
				}else if(idname.equals("bottom_previous_txt")){
					bottom_previous_txt = btn;
				}else if(idname.equals("previous2")){
					memo_previous = btn;
				}else if(idname.equals("next2")){
					memo_next = btn;
				}else if(idname.equals("reselect")){
					reselect = btn;
				}else if(idname.equals("back")){
					back = btn;
				}else if(idname.equals("ok")){
					ok = btn;
				}else if(idname.equals("title1")){
					title1 = btn;
					title1.setText(m_dish.getName()+"  X"+Mod_Common.ToString(Mod_Common.ToInt(m_dish.getQuantity())));
				}else if(idname.equals("title2")){
					title2 = btn;
				}else if(idname.equals("confirm")){
					confirm = btn;
				}else if (btn.getName().equals("dish_num")) {
					btn_ItemNum = btn;
					btn_ItemNum.setText(Mod_Common.ToString(Mod_Common.ToInt(m_dish.getQuantity())));
				}
			}
		}
		});
		
		setContentView(LinearLayoutMain);
		LoadMemo();
	}
	private void loadSeletedMemo(){
		List<t_memo> t_memo_list = getSelectedArray();
		for(int i=0;i<m_SelectsBtn.size();i++){
			// Rows show a five-item slice of the combined list. The count shown is the pick count
			// times the dish quantity, e.g. two picks on a dish of 3 show 6.
			int index = (m_selectedmemoinfos_PageNow)*5+i;
			if(index<t_memo_list.size()){
				String memo_id = t_memo_list.get(index).getId();
				String memo_name = t_memo_list.get(index).getName();
				double memo_price = t_memo_list.get(index).getPrice();
				int memo_num = t_memo_list.get(index).getQuantity()*Mod_Common.ToInt(m_dish.getQuantity());
				m_SelectsBtn.get(i).type_207.setText(memo_name);
				m_SelectsBtn.get(i).type_207.setId(memo_id);
				// A zero price shows the PriceUnit template filled with 0 instead of a formatted
				// price.
				if(memo_price==0){
					m_SelectsBtn.get(i).type_208.setText("+ "+Mod_Init.PriceUnit.replace("{money}", "0"));
				}else{
					m_SelectsBtn.get(i).type_208.setText("+ "+Mod_Common.ToPrice(memo_price, false));
				}
				m_SelectsBtn.get(i).type_209.setText(memo_num);
			}else{
				m_SelectsBtn.get(i).type_207.setText("");
				m_SelectsBtn.get(i).type_207.setId("");
				m_SelectsBtn.get(i).type_208.setText("");
				m_SelectsBtn.get(i).type_209.setText("");
			}
		}
		
	}
	private void LoadMemo() {
		// After the last group the index moves to length+1, so a later reselect stepping back two
		// lands on the last group.
		if(m_memogroup_index==m_dish_memogroups.length){
			m_memogroup_index++;
			m_SelectsBtn.clear();
			LinearLayoutMain.LoadXml("FormMemoGroup_Confirm.xml");
		}else{ 
			// Reloading the main screen clears the row lists first, because onAddBtn appends to
			// them while the XML is parsed.
			if(!LinearLayoutMain.getNowXmlFile().equals("FormMemoGroup.xml")){
				m_memobtns.clear();
				m_SelectsBtn.clear();
				m_selectedmemoinfos_PageNow=0;
				LinearLayoutMain.LoadXml("FormMemoGroup.xml");
			}
			String memo_group = m_dish_memogroups[m_memogroup_index];
			m_memogroup_index++;
			String[] sData = memo_group.split("!");
			if(sData.length==2){
				String id = sData[0];
				// E.g. "g1!m2" gives any true and count 2, while "g1!2" gives any false and count
				// 2, so ok stays disabled until two picks advance the group. A count of 0 always
				// allows ok.
				m_dish_memogroup_any = sData[1].startsWith("m");
				m_dish_memogroup_type = Mod_Common.ToInt(sData[1].replace("m",""));
				if(m_dish_memogroup_type==0){
					m_dish_memogroup_any = true;
				}
				t_memogroup mg = Mod_Master.getMemoGroup(id);
				title2.setText(mg.getName());
				String memo = mg.getMemo();
				if(memo!=null){
					String[] memos = memo.split("\\|");
					m_memoinfos.clear();
					for(int i=0;i<memos.length;i++){
						t_memo memo_data = Mod_Master.getMemo(memos[i]);
						m_memoinfos.add(memo_data);
					}
				}
				int l = m_memoinfos.size();
				// Page count is rounded up: 12 options give 3 pages.
				m_memoinfos_PageCount = l / m_memoinfos_PageSize;
				if ((l % m_memoinfos_PageSize) > 0)
					m_memoinfos_PageCount++;
				m_memoinfos_PageNow = 1;
			}else if(sData.length==1){//隨機選
			
				String id = sData[0];
				m_dish_memogroup_type = 0;
				m_dish_memogroup_any = true;
				t_memogroup mg = Mod_Master.getMemoGroup(id);
				title2.setText(mg.getName());
				String memo = mg.getMemo();
				if(memo!=null){
					String[] memos = memo.split("\\|");
					m_memoinfos.clear();
					for(int i=0;i<memos.length;i++){
						t_memo memo_data = Mod_Master.getMemo(memos[i]);
						m_memoinfos.add(memo_data);
					}
				}
				int l = m_memoinfos.size();
				m_memoinfos_PageCount = l / m_memoinfos_PageSize;
				if ((l % m_memoinfos_PageSize) > 0)
					m_memoinfos_PageCount++;
				m_memoinfos_PageNow = 1;
			}
		}
		LoadData();
	}
	private void LoadData(){
		sys_page.setText(""+m_memoinfos_PageNow+"／"+m_memoinfos_PageCount);
		if(Xml_Ini.hotpot_flg>0){
			bottom_previous_txt.setText(Mod_Common.NLSTR("common/pageUp"));
			bottom_next_txt.setText(Mod_Common.NLSTR("common/pageDown"));
			if(bottom_next_txt!=null && bottom_previous_txt!=null){
				if( m_memoinfos_PageNow == m_memoinfos_PageCount){
					bottom_next_txt.setVisible(false);
					if(m_memoinfos_PageCount>1){
						bottom_previous_txt.setVisible(true);
					}else{
						bottom_previous_txt.setVisible(false);
					}
				}else{
					bottom_next_txt.setVisible(true);
					if(m_memoinfos_PageNow>1){
						bottom_previous_txt.setVisible(true);
					}else{
						bottom_previous_txt.setVisible(false);
					}
				}
			}
		}
		for(int i=0;i<m_memobtns.size();i++){
			// Page 2 maps slots 0 to 4 onto options 5 to 9; slots past the end are blanked and
			// untagged.
			int  index = (m_memoinfos_PageNow-1)*m_memoinfos_PageSize+i;
			if( index>=0 && m_memoinfos.size()>0 && index<m_memoinfos.size() && m_memoinfos.get(index)!=null){
				String name = m_memoinfos.get(index).getName();
				// getSelectedArray reads this tag format back.
				String idname = ""+m_memoinfos.get(index).getId()+"|"+name+"|"+m_memoinfos.get(index).getPrice();
				m_memobtns.get(i).type_207.setText(name);
				m_memobtns.get(i).type_207.sys_Tag = idname;
				double p = m_memoinfos.get(index).getPrice();
				if(p==0){
					m_memobtns.get(i).type_208.setText("+ "+Mod_Init.PriceUnit.replace("{money}", "0"));
				}else{
					m_memobtns.get(i).type_208.setText("+ "+Mod_Common.ToPrice(p, false));
				}
			}else{
				m_memobtns.get(i).type_207.setText("");
				m_memobtns.get(i).type_207.sys_Tag = null;
				m_memobtns.get(i).type_208.setText("");
			}
		}
		
		List<t_memo> t_memo_list = getSelectedArray();
		// A new page from a new pick is followed, and pages lost to an undo pull the view back.
		// E.g. with 5 picks on page 0, a sixth pick makes 2 pages and moves to page 1.
		int l = (int) Math.ceil(t_memo_list.size()/5.0);
		if(l>m_selectedmemoinfos_PageCount){
			m_selectedmemoinfos_PageNow++;
		}
		m_selectedmemoinfos_PageCount = l;
		if(m_selectedmemoinfos_PageNow>=m_selectedmemoinfos_PageCount && m_selectedmemoinfos_PageNow>0){
			m_selectedmemoinfos_PageNow--;
		}
		loadSeletedMemo();
		if( m_SelectedStack.size()>0 ){
			reselect.setEnabled(true);
		}else{
			reselect.setEnabled(false);
		}
		if( m_dish_memogroup_any==null ){
			m_dish_memogroup_any = true;
		}
		ok.setEnabled(m_dish_memogroup_any);
	}
	// Picks made in the current group, counted from the top of the stack down to the nearest marker.
	private int countGroupPicks(){
		int n=0;
		for(int i=m_SelectedStack.size()-1;i>=0;i--){
			if(((String)m_SelectedStack.get(i)).split("\\|").length!=3)
				break;
			n++;
		}
		return n;
	}
	// 已選取的種類數
	private int getSelectedSize(){
		List<t_memo> t_memo_list = getSelectedArray();
		return t_memo_list.size();
	}
	// 將選取堆疊整理成配料清單(同id累加數量)
	private List<t_memo> getSelectedArray(){
		// Markers are skipped, and items keep the order of their first pick. The same id picked in
		// different groups merges, so a stack of a, "1", a, b gives a×2 and b×1.
		List<t_memo> t_memo_list = new ArrayList<t_memo>();
		Object[] obj = m_SelectedStack.toArray();
		for(int i=0;i<obj.length;i++){
			String[] sData = ((String)obj[i]).split("\\|");
			if(sData.length==3){
				String id = sData[0];
				String name = sData[1];
				String price = sData[2];
				int j=0;
				for(j=0;j<t_memo_list.size();j++){
					if(t_memo_list.get(j).getId().equals(id)){
						t_memo_list.get(j).addQuantity(1);
						break;
					}
				}
				if(j==t_memo_list.size()){
					t_memo m = new t_memo();
					m.setId(id);
					m.setName(name);
					m.setPrice(price);
					m.setQuantity(1);
					t_memo_list.add(m);
				}
			}
		}
		return t_memo_list;
	}

	/**
	 * One row of buttons. Option rows use 208 as the label and 207 as the button; selected rows
	 * use 207 for the name, 208 for the price and 209 for the count.
	 */
	class MemoBtn {
		Btn type_207;//加料name
		Btn type_208;//price
		Btn type_209;//加料數量
		Btn type_16;
		Btn type_15;
	}
}
