/*
 * Holds the order being built as static state that all screens share. OrderList keeps the order
 * lines, and m_OrderStack records each added entry so the latest one can be repeated or undone.
 * OrderHistoryList holds lines fetched from the server for the ticket, and modifyIndex marks a
 * line that the next Add overwrites. Add checks limits and may open a subgroup or memo selection
 * screen instead of adding; otherwise it pushes a stack entry and then merges into, appends to or
 * overwrites an OrderList line. Subtract undoes entries on both structures, and getOrderString
 * turns the positive lines and their sub items into SplitChar-joined records.
 */
package galronor.model;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_Socket;
import galronor.common.Xml_Ini;
import galronor.common.cls_attach_menu;
import galronor.master.t_dish;
import galronor.master.t_subgroup;
import galronor.semoor.AttachDialog;
import galronor.semoor.FormNumInput;

public class Order {
	/**
	 * Entries are separate t_dish objects from the OrderList lines; peek gives the most recent
	 * add, which the no-argument Add and Subtract, getDish and getLastDishTotalNum all act on.
	 */
	public static Stack m_OrderStack = new Stack();
	/**
	 * Lines are matched on id, sub, memo and ink; lines whose quantity drops to zero can stay in
	 * the list until setOrderListZeroClear or a zero-deleting Subtract removes them.
	 */
	public static List<t_dish> OrderList = new ArrayList<t_dish>();
	/**
	 * Replaced wholesale by the getHistoryData callback and read by chkGroupLimitNum, so group
	 * limits count items already sent for the ticket.
	 */
	public static List<t_dish> OrderHistoryList = new ArrayList<t_dish>();
	/**
	 * The full Add reads this and resets it to -1 once its limit and master checks pass, even when
	 * it then opens a selection screen instead of adding anything.
	 */
	public static int modifyIndex = -1;

	/**
	 * Kept between calls so showAttachAndSelect can refuse to open a second dialog while one is
	 * still showing.
	 */
	private static AttachDialog m_AttachDialog = null;
	
	public static void setOrderlistErrClear(){
		if(OrderList.size() > 0){
			for(t_dish dish : OrderList){
				String msg = "";
				dish.setErr_str(msg);
			}
		}
	}
	
	public static void setOrderListZeroClear(){
		int arrSize = OrderList.size();
		// Walks from the end so removing index i does not shift the indexes still to be visited; a
		// forward loop would skip the element after each removal.
		int i = arrSize-1;
		while(i >= 0){
			if(OrderList.get(i).getQuantity() <= 0){
				OrderList.remove(i);
			}
			i--;
		}
	}
	
	public static void getHistoryData(){
		// Returns at once; OrderHistoryList is replaced only when the socket reply arrives, so a
		// read straight after this call can still see the old list.
		Mod_Socket.net_E7(Mod_Init.g_FormMain, Mod_Common.TicketID, "5", new Mod_Interface.OnSocketRetListener() {
			@Override
			public void onSocketRet(String msg) {
	        	String[] str = Mod_Socket.GetSocketArr(msg);
	        	t_dish[] dish_history = Mod_CommonSpe.FillDISH(str);
	        	OrderHistoryList = Mod_CommonSpe.ToArrayList(dish_history);
			}
		});
	}
	
	/**
	 * Maps a 1-based position among lines with positive quantity to its OrderList index. Example:
	 * quantities [2,0,1] with enable_location 2 give 1 after index 0, stay at 1 on the zero line,
	 * reach 0 at index 2, so 2 is returned. A position past the end also yields 0.
	 */
	public static int getLocation(int enable_location)
	{
		int retval = 0;
		for(int i = 0; i < OrderList.size(); i++)
		{
			t_dish dish = (t_dish)OrderList.get(i);
			if(dish.getQuantity() > 0)
			{
				enable_location -= 1;
			}
			if(enable_location == 0)
			{
				retval = i;
				break;
			}
		}
		return retval;
	}
	
	public static double Add()
	{
		double retVal = -1;
		if(m_OrderStack.size() >0)
		{
			// Repeats the latest entry: its stack copy is raised by one, then the full Add runs
			// with fromAddBtn true, which skips the memo screen and pushes another stack entry.
			// Returns -1 on an empty stack.
			t_dish  co = (t_dish) m_OrderStack.peek();
			co.setQuantity(co.getQuantity() + 1);
			retVal = Add(co.getId(),co.getSub(),co.getMemo(),co.getInk(),1,true,co.getPrice());
		}
		return retVal;
	}
	
	public static double Add(t_dish dish, double quantity)
	{
		String dishID = dish.getId();
		String sub = dish.getSub();
		String memo = dish.getMemo();
		// The caller's dish loses its memo and sub here, after they have been read, so the values
		// still reach the full Add.
		dish.setMemo("");
		dish.setSub("");
		String ink = dish.getInk();
		return Add(dishID,sub,memo,ink,quantity, false,dish.getPrice(),dish.getSubMemo());
	}
	
	public static double Add(String dishID)
	{
		// A price of -1 makes the full Add fall back to the master price.
		return Add(dishID,"","","",1,false, -1);
	}
	
	public static double Add(String dishID, String sub,double quantity,double price){
		return Add(dishID, sub, "", "", quantity, false, price);
	}
	
	public static double Add(String dishID, String sub, String memo, String ink, double quantity,boolean fromAddBtn,double price)
	{
		return Add(dishID, sub, memo, ink, quantity,fromAddBtn,price, ""); 
	}

	/**
	 * Returns -1 when rejected or when a selection screen is opened instead; otherwise the merged
	 * line's new total or, for a new or overwritten line, the quantity passed in.
	 */
	public static double Add(String dishID, String sub, String memo, String ink, double quantity,boolean fromAddBtn,double price, String subMemo)
	{
		Mod_File.WriteLog("菜品编号：" + dishID);
		if(dishID==null||dishID.equals(""))
			return -1;
		// ChkAdd shows its own message when it refuses.
		if (!ChkAdd())
		{
			return -1;
		}
		t_dish master_dish = Mod_Master.getDish(dishID);
		if (master_dish == null){
			return -1;
		}
		if(price <= 0){
			price = master_dish.getPrice();
		}
		
		int loc = modifyIndex;
		modifyIndex = -1;
		
		// Each SplitChar part without "!" is a subgroup id. The flag ends true only if every such
		// part names a known subgroup of type 0; one unknown or other-typed part sets it false and
		// stops. Example: type 0 then type 1 gives true, then false and break.
		String subgroup = master_dish.getSubgroup();
		boolean m_dish_subgroup_any = false;
		if (!subgroup.equals(""))
        {
			String[] m_dish_subgroups = subgroup.split(Mod_Init.SplitChar);
			for (int i = 0; i < m_dish_subgroups.length; i++)
			{
				String[] sData = m_dish_subgroups[i].split("!");
				if(sData.length == 1)
				{
					String memogroup_id = sData[0];
					t_subgroup m = Mod_Master.getSubGroup(memogroup_id);
					if(m != null && Mod_Common.ToInt(m.getType())== 0)
					{
						m_dish_subgroup_any = true;
					}else{
						m_dish_subgroup_any = false;
						break;
					}
				}
			}
        }
		
		String memogroup = master_dish.getMemogroup();
		// No sub given for a dish whose subgroups are not all type 0: the master dish, with
		// quantity set to 1, is parked in t_dish_ActivityGroup and the subgroup screen opens;
		// nothing is added here.
		if(!subgroup.equals("") && sub.equals("") && !m_dish_subgroup_any ){
			Mod_Init.t_dish_ActivityGroup = master_dish;
			Mod_Init.t_dish_ActivityGroup.setQuantity(1);
			
			Mod_CommonSpe.startFormSubGroup(dishID, sub, master_dish.getName(), subgroup, quantity,master_dish);
			return -1;
		}else if(!fromAddBtn && !memogroup.equals("") && memo.equals("")){
			if(master_dish.bMemoMultiInput){	//可分别输入数量
				Intent intent = new Intent();
				intent.setClass(Mod_Init.g_FormMain, FormNumInput.class);
				intent.putExtra("dishID", dishID);
				intent.putExtra("master_dish_name", master_dish.getName());
				intent.putExtra("memogroup",memogroup);
				intent.putExtra("memo", memo);
				intent.putExtra("quantity", quantity);
				intent.putExtra("master_dish", master_dish);
				intent.putExtra("number", "0");
				intent.putExtra("index", -1);
				Mod_Init.g_FormMain.startActivityForResult(intent, 1);
				
			}else{
				master_dish.setQuantity(quantity);
				Mod_Init.t_dish_ActivityGroup = master_dish;
				Mod_CommonSpe.startFormMemoGroupFromActivity(dishID, memo, master_dish.getName(), memogroup, quantity,master_dish,price);
			}
			return -1;
		}

		// A single space differs from "" and so bypasses the selection checks above; it is turned
		// into "" here so that storage and matching see an empty value.
		if(sub.equals(" ")){
			sub = "";
		}
		if(memo.equals(" ")){
			memo = "";
		}
		
		// The stack entry is pushed before the list is touched, in every branch, so even a merged
		// add leaves a new entry to undo.
		t_dish dish_OrderStack = new t_dish();
		dish_OrderStack.setId(dishID);
		dish_OrderStack.setQuantity(quantity);
		dish_OrderStack.setSub(sub);
		dish_OrderStack.setSubMemo(subMemo);
		dish_OrderStack.setInk(ink);
		dish_OrderStack.setMemo(memo);
		dish_OrderStack.setGroupid(master_dish.getGroupid());
		dish_OrderStack.setAllName(master_dish);
		if(price > 0){
			dish_OrderStack.setPrice(Mod_Common.ToString(price));
		}
		m_OrderStack.push(dish_OrderStack);
		
		// With dingshi8_flg set, or hotpot_flg other than 0 and 3, each add gets its own line (or
		// overwrites loc) and never merges with an identical line.
		if(Xml_Ini.dingshi8_flg ||(Xml_Ini.hotpot_flg!=0&&Xml_Ini.hotpot_flg!=3)){
			t_dish dish = new t_dish();
			dish.setId(dishID);
			dish.setSub(sub);
			dish.setSubMemo(subMemo);
			dish.setMemo(memo);
			dish.setInk(ink);
			dish.setQuantity(quantity);
			dish.setAllName(master_dish);
			dish.setPrice(Mod_Common.ToString(price));
			dish.setSubgroup(master_dish.getSubgroup());
			dish.setMemogroup(master_dish.getMemogroup());
			dish.setAlcohol_flg(master_dish.getAlcohol_flg());
			dish.setGroupid(master_dish.getGroupid());
			dish.bMemoMultiInput = master_dish.bMemoMultiInput;
			if(loc == -1){
				OrderList.add(dish);
			}else{
				OrderList.get(loc).setId(dishID);
				OrderList.get(loc).setSub(sub);
				OrderList.get(loc).setSubMemo(subMemo);
				OrderList.get(loc).setMemo(memo);
				OrderList.get(loc).setInk(ink);
				OrderList.get(loc).setQuantity(quantity);
				OrderList.get(loc).setAllName(master_dish);
				OrderList.get(loc).setPrice(Mod_Common.ToString(price));
				OrderList.get(loc).setSubgroup(master_dish.getSubgroup());
		        OrderList.get(loc).setMemogroup(master_dish.getMemogroup());
		        OrderList.get(loc).setAlcohol_flg(master_dish.getAlcohol_flg());
			}
		}else {
			// Merges into the first line with the same id, sub, memo and ink whose price matches
			// (or when price is 0), only when no line is being overwritten. Example: a line of 2
			// plus 1 returns 3.
			java.util.Iterator it = OrderList.iterator();
			while (it.hasNext())
			{
				t_dish dish = (t_dish) it.next();
				String id = dish.getId();
				String number = dish.getSub();
				String memoa = dish.getMemo();
				String inka = dish.getInk();
				double price2 = dish.getPrice();
				if (id.equals(dishID) && number.equals(sub) && memoa.equals(memo) && inka.equals(ink) && (price == 0.0 || price2 == price) && loc == -1)
				{
					dish.addQuantity(quantity);
					dish.setMemoInfo();
					quantity = dish.getQuantity();
					return quantity;
				}
			}
			// No identical line was found, so a new line is built from the master dish and either
			// appended or copied onto the line at loc.
			t_dish dish = new t_dish();
			dish.setId(dishID);
			dish.setSub(sub);
			dish.setSubMemo(subMemo);
			dish.setMemo(memo);
			dish.setInk(ink);
			dish.setQuantity(quantity);
			dish.setAllName(master_dish);
			dish.setPrice(Mod_Common.ToString(price));
			dish.setSubgroup(master_dish.getSubgroup());
			dish.setMemogroup(master_dish.getMemogroup());
			dish.setAlcohol_flg(master_dish.getAlcohol_flg());
			dish.setGroupid(master_dish.getGroupid());
			dish.bMemoMultiInput = master_dish.bMemoMultiInput;
			if(loc == -1){
				OrderList.add(dish);
			}else{
				OrderList.get(loc).setId(dishID);
				OrderList.get(loc).setSub(sub);
				OrderList.get(loc).setSubMemo(subMemo);
				OrderList.get(loc).setMemo(memo);
				OrderList.get(loc).setInk(ink);
				OrderList.get(loc).setQuantity(quantity);
				OrderList.get(loc).setAllName(master_dish);
				OrderList.get(loc).setPrice(Mod_Common.ToString(price));
		        OrderList.get(loc).setSubgroup(master_dish.getSubgroup());
		        OrderList.get(loc).setMemogroup(master_dish.getMemogroup());
		        OrderList.get(loc).setAlcohol_flg(master_dish.getAlcohol_flg());
			}
		}
		return quantity;
	}
	

	public static void SubtractInImageCategoryOrderList(String strIndex)
	{
		List<t_dish> retList = getImageCategoryOrderList();
		int iIndex = Mod_Common.ToInt(strIndex);
		// strIndex is 1-based into the expanded list from getImageCategoryOrderList; after one
		// unit is removed, zero lines are purged.
		if(iIndex <= retList.size()) {
			Subtract(retList.get(iIndex - 1),1);
			// clear down
			setOrderListZeroClear();
		}
	}
	
	/**
	 * Each positive line is repeated once per started unit, and each copy is the same object
	 * reference; a quantity of 2.5 runs j = 0, 1, 2 and so yields 3 entries.
	 */
	public static List<t_dish> getImageCategoryOrderList() {
		List<t_dish> retList = new ArrayList<t_dish>();
		for(int i = 0; i < OrderList.size(); i++) {
			t_dish td = OrderList.get(i);
			if(td.getQuantity() > 0) {
				for(int j = 0; j < td.getQuantity(); j++) {
					retList.add(td);
				}
			}
		}
		
		return retList;
	}
	
	/**
	 * Undoes one unit of the latest entry with isZeroDelete true, so a line reaching zero leaves
	 * OrderList. Returns 0 on an empty stack.
	 */
	public static double Subtract()
	{
		double retVal = 0;
		if(m_OrderStack.size() >0)
		{
			t_dish  co = (t_dish) m_OrderStack.peek();
			retVal = Subtract(co.getId(),co.getSub(),co.getMemo(),co.getInk(),1,true);
		}
		return retVal;
	}
	
	public static double Subtract(t_dish dish, double quantity)
	{
		String dishID = dish.getId();
		String sub = dish.getSub();
		String memo = dish.getMemo();
		String ink = dish.getInk();
		return Subtract(dishID,sub,memo,ink,quantity);
	}
	
	public static double Subtract(String dishID)
	{
		return Subtract(dishID,"","","",1);
	}
	
	public static double Subtract(String dishID, String sub)
	{
		return Subtract(dishID,sub,"","",1);
	}
	
	public static double Subtract(String dishID, String sub, String memo, String ink, double quantity)
	{
		return Subtract(dishID,sub,memo,ink,quantity,false);
	}
	
	/**
	 * First the stack: working on an array copy from the top down, each matching entry loses
	 * exactly 1, whatever quantity says, and entries below 1 are dropped. The scan stops after the
	 * first match unless dingshi8_flg is set, and the stack is then rebuilt bottom-up in its
	 * original order.
	 */
	public static double Subtract(String dishID, String sub, String memo, String ink, double quantity, Boolean isZeroDelete)
	{
		if(dishID==null||dishID.equals("")){
			return -1;
		}
		
		{
			Object[] obj = m_OrderStack.toArray();
			for(int i = obj.length - 1; i >= 0; i--) {
				t_dish co = (t_dish) obj[i];
				if (co.getId().equals(dishID) && co.getSub().equals(sub) && co.getMemo().equals(memo) && co.getInk().equals(ink)){
					co.setQuantity(co.getQuantity() - 1);
					if(co.getQuantity() < 1){
						obj[i] = null;
					}
					if(!Xml_Ini.dingshi8_flg){
						break;
					}
				}
			}
			m_OrderStack.clear();
			for(int i = 0; i < obj.length;i++){
				if(obj[i] != null){
					m_OrderStack.push(obj[i]);
				}
			}
		}
		java.util.Iterator it = OrderList.iterator();
		while (it.hasNext())
		{
			t_dish dish = (t_dish) it.next();
			String id = dish.getId();
			String number = dish.getSub();
			String memoa = dish.getMemo();
			String inka = dish.getInk();
			
			// The first identical line holding at least quantity is reduced and its remainder
			// returned. A line holding less gives -1 at once, except with dingshi8_flg, where the
			// search moves on to later identical lines. Example: 3 minus 1 returns 2.
			if (id.equals(dishID) && number.equals(sub) && memoa.equals(memo) && inka.equals(ink))
			{
				double num = dish.getQuantity();
				if(num >= quantity){
					num -= quantity;
					if(num == 0 && isZeroDelete){
						// Removing through the list while iterating is only valid because the
						// return follows at once; advancing the iterator after this removal would
						// throw ConcurrentModificationException.
						OrderList.remove(dish);
					}else{
						dish.setQuantity(num);
						dish.setMemoInfo();
					}
					return num;
				}else{
					if(!Xml_Ini.dingshi8_flg){
						return -1;
					}
				}
			}
		}
		return -1;
	}
	
	public static double QuantitySum(t_dish dish)
	{
		String dishID = dish.getId();
		String sub = dish.getSub();
		String memo = dish.getMemo();
		String ink = dish.getInk();
		return QuantitySum(dishID,sub,memo,ink);
	}
	
	public static double QuantitySum(String dishID)
	{
		return QuantitySum(dishID,"","","");
	}
	
	/**
	 * Sums every identical line, as more than one can exist when adds do not merge.
	 */
	public static double QuantitySum(String dishID, String sub, String memo, String ink)
	{
		java.util.Iterator it = OrderList.iterator();
		double num = 0;
		while (it.hasNext())
		{
			t_dish dish = (t_dish) it.next();
			String id = dish.getId();
			String number = dish.getSub();
			String memoa = dish.getMemo();
			String inka = dish.getInk();
			if (id.equals(dishID) && number.equals(sub) && memoa.equals(memo) && inka.equals(ink))
			{
				num += dish.getQuantity();
			}
		}

		return num;
	}
	
	/**
	 * Matches on id alone, so lines with any sub, memo or ink all count.
	 */
	public static double QuantitySumAll(String dishID)
	{
		java.util.Iterator it = OrderList.iterator();
		double num = 0;
		while (it.hasNext())
		{
			t_dish dish = (t_dish) it.next();
			String id = dish.getId();

			if (id.equals(dishID))
			{
				num += dish.getQuantity();
			}
		}

		return num;
	}

	/**
	 * The compound assignment casts back to int after each addition, so fractions are dropped line
	 * by line: two lines of 0.5 give 0.
	 */
	public static int QuantitySum()
	{
		java.util.Iterator it = OrderList.iterator();
		int num = 0;
		while (it.hasNext())
		{
			t_dish dish = (t_dish) it.next();
			num += dish.getQuantity();
		}

		return num;
	}
    public static int QuantityByDishId(String dish_id)
    {
        java.util.Iterator it = OrderList.iterator();
        int num = 0;
        while (it.hasNext())
        {
            t_dish dish = (t_dish) it.next();
            if (dish_id.equals(dish.getId())) {
            	num += dish.getQuantity();
            }
        }

        return num;
    }
    /**
     * Sums the per-line totals from getSumPrice in float, zero-quantity lines included.
     */
    public static float getSumPrice(){
    	java.util.Iterator it = OrderList.iterator();
		float num = 0;
		while (it.hasNext())
		{
			t_dish dish = (t_dish) it.next();
			num += dish.getSumPrice();
		}
		return num;
    }
    
    /**
     * Unlike QuantitySum(), this keeps fractions: two lines of 0.5 give 1.0.
     */
    public static float getTotalNum(){
    	java.util.Iterator it = OrderList.iterator();
		float num = 0;
		while (it.hasNext())
		{
			t_dish dish = (t_dish) it.next();
			num += dish.getQuantity();
		}
		return num;
    }
    

    
    /**
     * Produces display text: one "\r\n"-prefixed "name  *  qty" line per positive line, then one
     * per "|"-separated sub entry, whose name and quantity both come from the master dish record
     * for that id.
     */
    public static String getOrderNamesString()
    {
        String orderstr = "";
        String id;
        String linestr = "";

        if (OrderList != null)
        {
            java.util.Iterator it = OrderList.iterator();
            while (it.hasNext() )
            {
                t_dish dish = (t_dish) it.next();
                if (dish.getQuantity()<=0){
                	continue;
                }
                linestr = "\r\n";
                linestr += dish.getName() + "  *  " + Mod_Common.ToQuantity(dish.getQuantity());
                orderstr += linestr;
                
                String sub = dish.getSub();
                if(!sub.equals("")){
    				String[] sData = sub.split("\\|");
    				for(int i = 0;i < sData.length;i++){
    					id = sData[i].split("!")[0];
    			        linestr = "\r\n";
    			        linestr += Mod_Master.getDish(id).getName() + "  *  " + Mod_Common.ToQuantity(Mod_Master.getDish(id).getQuantity());
    			        orderstr += linestr;
    				}
    			}
            }
        }
        return orderstr;
    }

	
	/**
	 * Each positive line becomes a record of shop id, id, quantity, price, "0", getMemo41, status,
	 * an empty field and "1", joined by SplitChar. Each sub item follows as its own record with
	 * "1" in the fifth field, its expanded memo, the parent's status and a trailing empty field.
	 */
	public static String getOrderString()
	{
		String orderstr = "";
		String id = "";
		String linestr = "";

		if (OrderList != null)
		{
			java.util.Iterator it = OrderList.iterator();
			while (it.hasNext() )
			{
				t_dish dish = (t_dish) it.next();
				if (dish.getQuantity()<=0){
					continue;
				}
				
				linestr = "\r\n";
				linestr += dish.getShop_id() + Mod_Init.SplitChar;
				linestr += dish.getId() + Mod_Init.SplitChar;
				linestr += dish.getQuantity() + Mod_Init.SplitChar;
				linestr += dish.getPrice() + Mod_Init.SplitChar;
				linestr += "0" + Mod_Init.SplitChar;
				linestr += dish.getMemo41() + Mod_Init.SplitChar;
				linestr += dish.getStatus() + Mod_Init.SplitChar;
				linestr += Mod_Init.SplitChar;
				linestr += "1";
				orderstr += linestr;
				String sub = dish.getSub();
				String subMemo = dish.getSubMemo();
				String[] memos = null;
				boolean hasMemo = false;
				// subMemo holds "-"-separated "itemId,memo" entries; each match is blanked after
				// use, so two sub items with the same id take successive entries.
				if(!subMemo.equals("")){
					hasMemo = true;
					memos = subMemo.split("-");
				}
              if (!sub.equals("") ){
            	  // mintpad groups sub items by "," before "|", and skips parts that are not
            	  // exactly "id!num" or whose id is unknown; the other branch assumes every part
            	  // has "!" and a known id.
            	  if(Mod_Init.TerminalType.equals("mintpad")){
            		  String[] subgroupsdata = sub.split(",");
            		  for(int i = 0; i < subgroupsdata.length; i++){
            			  String val = subgroupsdata[i];
            			  if(val != null){
            				  String[] s = val.split("\\|");
            				  for(int j = 0; j < s.length; j++){
            					  String[] ss = s[j].split("!");
            					  if(ss.length != 2){	//商品ID与数量以!分割
            						  continue;
            					  }
            					  String id2 = ss[0];
            					  String num = ss[1];
            					  String memo = "";
            					 if(hasMemo){
            						for(int k = 0;k < memos.length;k++){
            							if(memos[k].split(",")[0].equals(id2)&& memos[k].split(",").length > 0){
            								memo = memos[k].split(",").length > 1 ? memos[k].split(",")[1] : "";
             								memos[k] = "";
            								break;
            							}
            						}
            					 }
            					 // Expands "x!n" parts into x repeated n times and appends other
            					 // parts once. Example: "a!3|b" splits into "a!3" and "b", giving
            					 // "aaab". An empty memo stays empty.
            					 String[] str = memo.split("\\|");
            					 memo = "";
            					 for(int k = 0;k < str.length; k++){
            						 String[] str01 = str[k].split("!");
            						 if(str01.length > 1){
            							 int len = Mod_Common.ToInt(str01[1]);
            							 for(int l = 0; l < len; l++){
            								 memo += str01[0];
            							 }
            						 }else{
            							 memo += str01[0];
            						 }
            					 }
            					 t_dish ddish = Mod_Master.getDish(id2);
            					 if(ddish != null){
            						float price = ddish.getPrice();
	            				     linestr = "\r\n";
	             		             linestr += dish.getShop_id() + Mod_Init.SplitChar;
	             		             linestr += id2 + Mod_Init.SplitChar;
	             		             linestr += num + Mod_Init.SplitChar;
	             		             linestr += price + Mod_Init.SplitChar;
	             		             linestr += "1" + Mod_Init.SplitChar;
	             		             linestr += memo + Mod_Init.SplitChar;
	             		             linestr += dish.getStatus() + Mod_Init.SplitChar;
	             		             linestr += "";
	             		             orderstr += linestr;
            					 }
            				  }
            			  }
            		  }
            	  }else{
					String[] sData = sub.split("\\|");
					for(int i = 0;i < sData.length;i++){
						String[] sData2 = sData[i].split("!");
						id = sData2[0];
						String num = sData2[1];
						float price =  Mod_Master.getDish(id).getPrice();
				        
						String memo = "";
						if(hasMemo){
							for(int j = 0;j < memos.length;j++){
								if(memos[j].split(",")[0].equals(id)&& memos[j].split(",").length > 0){
									memo = memos[j].split(",").length > 1 ? memos[j].split(",")[1] : "";
 									memos[j] = "";
									break;
								}
							}
						}
						String[] str = memo.split("\\|");
						memo = "";
						for(int j = 0;j < str.length; j++){
					        String[] str01 = str[j].split("!");
					        if(str01.length > 1){
					           int len = Mod_Common.ToInt(str01[1]);
					           for(int k = 0; k < len; k++){
					        	  memo += str01[0];
					        	}
					        }else{
					        	memo += str01[0];
					        }
				        }
				        linestr = "\r\n";
		                linestr += dish.getShop_id() + Mod_Init.SplitChar;
		                linestr += id + Mod_Init.SplitChar;
		                linestr += num + Mod_Init.SplitChar;
		                linestr += price + Mod_Init.SplitChar;
		                linestr += "1" + Mod_Init.SplitChar; 
		                linestr += memo + Mod_Init.SplitChar;
		                linestr += dish.getStatus() + Mod_Init.SplitChar;
		                linestr += "";
		                orderstr += linestr;
					    }
				    }
				}
			}
		}
		return orderstr;
	}

	/**
	 * Flag 0 gives total quantity (truncated per line by the compound assignment), flag 1 counts
	 * lines with positive quantity, and any other flag gives 0.
	 */
	private static int getSize(int flag)
	{
		int size = 0;
		switch (flag)
		{
		case 0:
			for (int d = 0; d < OrderList.size(); d++)
			{
				size += OrderList.get(d).getQuantity();
			}
			break;
		case 1:
			for (int d = 0; d < OrderList.size(); d++)
			{
				if (OrderList.get(d).getQuantity() > 0)
				{
					size++;
				}
			}
			break;
		}
		return size;
	}

	/**
	 * Returns the top stack entry itself with its quantity overwritten by the first identical
	 * OrderList line, so the stack entry is changed. Returns null on an empty stack, and the entry
	 * unchanged when its id is blank.
	 */
	public static t_dish getDish()
	{
		t_dish dish = null;
		java.util.Iterator it = null;
		if (m_OrderStack.size() <= 0)
		{
			return dish;
		}
		dish = (t_dish) m_OrderStack.peek();
		if(dish.getId().equals("")){
			return dish; 
		}
		it = OrderList.iterator();
		while (it.hasNext())
		{
			t_dish dish2 = (t_dish) it.next();
			String id = dish2.getId();
			String number = dish2.getSub();
			String memo = dish2.getMemo();
			String ink = dish2.getInk();
			if (dish.getId().equals(id) && dish.getSub().equals(number) && dish.getMemo().equals(memo) && dish.getInk().equals(ink))
			{
				dish.setQuantity(dish2.getQuantity());
				break;
			}
		}
		return dish;
	}
	
	/**
	 * Resets the top entry to 0 and then adds every identical line. Example: lines of 2 and 1 give
	 * 3, and the entry keeps 3. A blank id leaves it at 0.
	 */
	public static double getLastDishTotalNum(){ //得到最后点击的商品ID，并且取其总个数；
		double dish_num = 0;
		if (m_OrderStack.size() <= 0)
		{
			return dish_num;
		}
		t_dish dish = (t_dish) m_OrderStack.peek();
		dish.setQuantity(0);
		
		if(dish.getId().equals("")){
			return dish_num; 
		}
		java.util.Iterator it = OrderList.iterator();
		while (it.hasNext())
		{
			t_dish dish2 = (t_dish) it.next();
			String id = dish2.getId();
			String number = dish2.getSub();
			String memo = dish2.getMemo();
			String ink = dish2.getInk();
			
			if (dish.getId().equals(id) && dish.getSub().equals(number) && dish.getMemo().equals(memo) && dish.getInk().equals(ink))
			{
				dish.addQuantity(dish2.getQuantity());
			}
		}
		
		dish_num = dish.getQuantity();
		
		return dish_num;
	}

	/**
	 * The first line with this id, whatever its sub, memo, ink or quantity; null when there is
	 * none.
	 */
	public static t_dish getDish(String dishID)
	{
		t_dish dish = null;
		java.util.Iterator it = null;
		it = OrderList.iterator();
		while (it.hasNext())
		{
			dish = (t_dish) it.next();
			if (dish.getId().equals(dishID))
			{
				return dish;
			}
		}
		return null;
	}
	
	/**
	 * Checks the current order only, not the amount about to be added. It refuses above 30
	 * positive lines, or when iniOrderlimit is positive and total quantity has already reached it.
	 * Example: limit 10 with 9 ordered still lets an add of 5 through.
	 */
	public static Boolean ChkAdd()
	{
		if (getSize(1) > 30)
		{
			Mod_CommonSpe.MessageBox1Show(null, "FormMain/ordermsg20");
			return false;
		}
		if(Xml_Ini.iniOrderlimit>0){
			int iOrderCount = Order.getSize(0);
			if(iOrderCount >= Xml_Ini.iniOrderlimit){
				String msg = Mod_Common.NLSTR("FormOrder/err3");
				msg = msg.replace("{num}", Mod_Common.ToString(Xml_Ini.iniOrderlimit));
				Mod_CommonSpe.MessageBox1Show(null, msg);
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Counts the group's items in the current and history lists. Example: 3 current plus 2 history
	 * with order_num 1 against limit 6 gives 6 <= 6, so true.
	 */
	public static boolean chkGroupLimitNum(String group_id, int limit_num, int order_num){
		int group_num = 0;
		for (int d = 0; d < Order.OrderList.size(); d++){
			t_dish order = Order.OrderList.get(d);
			if(order.getGroupid().equals(group_id)){
				group_num += Order.OrderList.get(d).getQuantity();
			}
		}
		for (int d = 0; d < Order.OrderHistoryList.size(); d++){
			t_dish order = Order.OrderHistoryList.get(d);
			if(order.getGroupid().equals(group_id)){
				group_num += Order.OrderHistoryList.get(d).getQuantity();
			}
		}
		
		if(group_num + order_num <= limit_num){
			return true;
		}else{
			return false;
		}
	}

	public static Boolean ChkOrder()
	{
		for (int i = 0; i < OrderList.size(); i++)
		{
			t_dish dish = OrderList.get(i);
			// Collapses doubled separators on lines that have a memo group; this happens even when
			// false is returned. Example: "|||" becomes "||", because replace works left to right.
			if (dish.getMemo().contains("||") && !dish.getMemogroup().equals(""))
			{
				String memo = dish.getMemo().replace("||", "|");
                OrderList.get(i).setMemo(memo);
			}
		}
		java.util.Iterator it = OrderList.iterator();
		while (it.hasNext())
		{
			t_dish dish = (t_dish) it.next();
			if (dish.getQuantity() > 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * OrderHistoryList is left as it is.
	 */
	public static void clear()
	{
		modifyIndex = -1;
		m_OrderStack.clear();
		OrderList.clear();
	}

	public static int getAlcohol()
	{
		java.util.Iterator it = OrderList.iterator();
		int IsExistAlcohol = 0;
		while (it.hasNext())
		{
			t_dish dish = (t_dish) it.next();
			int alcoholflg = dish.getAlcohol_flg();
			if (dish.getQuantity() > 0 && alcoholflg == 1)
			{
				IsExistAlcohol = 1;
				break;
			}
		}
		return IsExistAlcohol;
	}

	/**
	 * Each alcohol line is trimmed by ToInt(quantity) minus value single-unit Subtract calls.
	 * Example: 5 with value 2 makes 3 calls, and value 5 or more makes none. Each call acts on the
	 * first line matching id, sub, memo and an empty ink, and also on the stack; isZeroDelete
	 * false keeps this iterator valid.
	 */
	public static void setAlcohol(int value)
	{
		String dishID;
		String sub, memo;
		double sub2;
		java.util.Iterator it = OrderList.iterator();
		while (it.hasNext())
		{
			t_dish dish = (t_dish) it.next();
			int alcoholflg = dish.getAlcohol_flg();
			if (dish.getQuantity() > 0 && alcoholflg == 1)
			{
				sub2 = Mod_Common.ToInt(dish.getQuantity());
				sub2 = sub2 - value;
				for (int i = 0; i < sub2; i++)
				{
					dishID = dish.getId();
					sub = dish.getSub();
					memo = dish.getMemo();
					Subtract(dishID, sub, memo, "", 1,false);
				}
			}
		}

	}

	/**
	 * Builds an attach-menu descriptor from mainMenu, but reads the memo groups from
	 * Mod_Init.t_dish_ActivityGroup. split returns no parts only for a string made entirely of
	 * "|", so the early return fires just in that case.
	 */
	private static void showAttachAndSelect(Context con, final t_dish mainMenu)
	{
		if (m_AttachDialog != null && m_AttachDialog.isShowing())
		{
			return;
		}
		
		cls_attach_menu clsAttachMenu = new cls_attach_menu();
		clsAttachMenu.art_cd = mainMenu.getId();
		clsAttachMenu.attach_id = mainMenu.getId();
		clsAttachMenu.shop_id = "1";
		clsAttachMenu.type = "M";
		clsAttachMenu.art_sell_price = Mod_Common.ToString(mainMenu.getPrice());

		// select built in options
		String[] m_dish_memogroups = Mod_Init.t_dish_ActivityGroup.getMemogroup().split("\\|");
		if (m_dish_memogroups.length == 0)
		{
			return;
		}

		m_AttachDialog = new AttachDialog(con);
		m_AttachDialog.resetData(clsAttachMenu, Mod_Common.ToString(mainMenu.getQuantity()));
		m_AttachDialog.setCallback(new AttachDialog.AttachDialogCallback() {
			@Override
			public void attachSelectFinished(cls_attach_menu clsAttachMenu, String strNum, List<String> strList) {
				if(strNum == null || strNum.equals(""))
					strNum = "1";
				
				// artNum only serves the zero check, while the Add below takes the double.
				// Example: "2.5" passes with 2.5 added, and "0.5" truncates to 0 and returns.
				int artNum = (int) Mod_Common.ToDouble(strNum);;
				if (clsAttachMenu.art_cd == null || clsAttachMenu.art_cd.equals("") || artNum == 0)
				{
					return;
				}

				// 商品预先选择选项处理
				String str = "";
				String str2 = "";
				for (int i = 0; i < strList.size(); i++)
				{
					// Each selection reads as "memoId,?,count" and becomes "memoId!count", joined
					// by "|". Example: "m1,x,2" and "m2,y,1" give "m1!2|m2!1".
					String[] szData = strList.get(i).split(",");
					String memo_id = szData[0];
					int num = Mod_Common.ToInt(szData[2]);
					str += str2 + memo_id + "!" + Mod_Common.ToString(num);
					str2 = "|";
				}
				
				t_dish m_dish = Mod_Init.t_dish_ActivityGroup;
				m_dish.setMemo(str);
				double Quantity = Mod_Common.ToDouble(strNum);
				// This Add clears memo and sub on the shared activity dish after reading them.
				Add(m_dish, Quantity);
				if (Mod_Interface.FormGroupListener != null)
				{
					Mod_Interface.FormGroupListener.onClickOk();
				}
				else
				{
					if (Mod_Init.g_FormDishSelect != null)
					{
						Mod_Init.g_FormDishSelect.sendMsg(1, null);
					}
				}
				m_AttachDialog.dismiss();
			}
		});
		m_AttachDialog.show();
	}
}
