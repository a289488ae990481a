/*
 * Static helpers shared by the app's screens: closing every tracked activity, deciding whether the
 * current main layout may be interrupted, launching message boxes and sub-screens, paginating and
 * parsing dish orders, showing arrival notices and choosing sounds. Most launches go through
 * Mod_Init.g_FormMain as the starting context, and the checked startActivity refuses to launch
 * while the close screen is active. Message-box callbacks are passed through static listener
 * fields in Mod_Interface, which the box activities read after they open. Arrival dialogs are kept
 * in the shared arriveDialogList so that later calls can test or dismiss them.
 */
package galronor.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import galronor.master.t_dish;
import galronor.master.t_group;
import galronor.master.t_subgroup;
import galronor.model.Btn;
import galronor.model.Order;
import galronor.model.addoGroup;
import galronor.semoor.FormAdvertise;
import galronor.semoor.FormMemoGroup;
import galronor.semoor.FormMessageBox1;
import galronor.semoor.FormMessageBox2;
import galronor.semoor.FormSubGroup;
import galronor.semoor.R;
import galronor.util.MsgDialog;

public class Mod_CommonSpe {
	/**
	 * Logs memory info first, then passes each activity reference held in Mod_Init to
	 * Mod_Common.finish; g_FormMain is not in this list.
	 */
	public static void finishAll()
	{
		Mod_Common.LogMemoryInfo();
		Mod_Common.finish(Mod_Init.g_FormHistory);
		Mod_Common.finish(Mod_Init.g_FormDishSelect);
		Mod_Common.finish(Mod_Init.g_FormMenu);
		Mod_Common.finish(Mod_Init.g_FormAdvertise);
		Mod_Common.finish(Mod_Init.g_FormAccount);
		Mod_Common.finish(Mod_Init.g_FormStaffCall);
		Mod_Common.finish(Mod_Init.g_FormExitLogin);
		Mod_Common.finish(Mod_Init.g_FormManagePatternSetting);
		Mod_Common.finish(Mod_Init.g_FormMaintenanceVer);
		Mod_Common.finish(Mod_Init.g_FormOrder);
		Mod_Common.finish(Mod_Init.g_FormAccountAA);
		Mod_Common.finish(Mod_Init.g_FormCommunication);
		Mod_Common.finish(Mod_Init.g_FormDishAddo);
		Mod_Common.finish(Mod_Init.g_FormMemoGroup);
		Mod_Common.finish(Mod_Init.g_FormMessageBox1);
		Mod_Common.finish(Mod_Init.g_FormMessageBox2);
		Mod_Common.finish(Mod_Init.g_FormSound);
		Mod_Common.finish(Mod_Init.g_FormSubGroup);
		Mod_Common.finish(Mod_Init.g_FormTableSelect);
		Mod_Common.finish(Mod_Init.g_FormIPManage);
		Mod_Common.finish(Mod_Init.g_FormAlcoholType);
		Mod_Common.finish(Mod_Init.g_FormOrderOk);
		Mod_Common.finish(Mod_Init.g_FormClose);
		Mod_Common.finish(Mod_Init.g_FormDoubleTableWaitActivity);
		Mod_Common.finish(Mod_Init.g_FormMediaPlayActivity);
	}	
	
	/**
	 * 确认当前画面
	 */
	public static Boolean chkNowXmlFile()
	{
		// Returns false when the main layout is the table-wait, staff login, setting login, staff
		// mode select, management or set-screen layout, or when the media-play activity is active;
		// otherwise true. getNowXmlFile must not return null, since equals is called on its
		// result.
		String NowXmlFile = Mod_Init.g_FormMain.LayoutMain.getNowXmlFile();
		if(NowXmlFile.equals(Mod_Xml.xml_viewCustomerModeTableWait))
			return false;
		if (NowXmlFile.equals("fvStaffLogin.xml"))
			return false;
		if (NowXmlFile.equals("fvSettingLogin.xml"))
			return false;
		if (NowXmlFile.equals("viewStaffModeSelect.xml"))
			return false;
		if (NowXmlFile.equals("funcManage.xml"))
			return false;
		if (NowXmlFile.equals("viewStaffManage.xml"))
			return false;
		if (NowXmlFile.equals("viewSetGamen.xml"))
			return false;
		if (Mod_Common.chkActivity(Mod_Init.g_FormMediaPlayActivity)) {
			return false;
		}
		return true;
	}	
	
	/**
	 * 提示窗口编辑
	 */
	public static void AlertDialog(Context context, String msg) {
		 // The only button calls Mod_Common.Exit, so tapping OK on any error shown here exits the
		 // app.
		 new AlertDialog.Builder(context).setTitle("Error")
   	    .setMessage(msg)
   	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
   	        @Override
   	        public void onClick(DialogInterface dialog, int which) {
   	            Mod_Common.Exit();
   	        }
   	    }).show();
	}
	
	/**
	 * Show MessageBox1
	 */
	public static void MessageBox1Show(String title,String message)
	{
		// An empty wait string is passed when no wait is given.
		MessageBox1Show(title,message,"");
	}
	
	public static void MessageBox1Show(String title,String message,int wait)
	{
		// The int wait is turned into the string form that the String overload puts into the
		// intent.
		MessageBox1Show(title,message,Mod_Common.ToString(wait));
	}
	
	public static void MessageBox1Show(String title,String message,String wait)
	{
		Intent intent = new Intent();
		intent.putExtra("title",title);
		intent.putExtra("message",message);
		intent.putExtra("wait",wait);
		// Clears any OK callback left by MessageBox1Show1 or MessageBox1Show2, so that closing
		// this plain box runs no earlier callback.
		Mod_Interface.FormMessageBox1Listener1 = null;
		// The launch goes through the checked startActivity, so nothing opens while the close
		// screen is active; the result is ignored because there is no listener to register.
		startActivity(FormMessageBox1.class,intent);
	}
	

    /**
     * Show MessageBox1，附带openorderconfirm标志
     * @param title
     * @param message
     * @param wait
     */
    public static void MessageBox1ShowOrderWait(String title,String message,int wait)
    {
        Intent intent = new Intent();
        intent.putExtra("title",title);
        intent.putExtra("message",message);
        intent.putExtra("wait", Mod_Common.ToString(wait));
        // The "openorderconfirm" extra is the only difference from MessageBox1Show with an int
        // wait.
        intent.putExtra("openorderconfirm","1");
        Mod_Interface.FormMessageBox1Listener1 = null;
        startActivity(FormMessageBox1.class,intent);
    }

    /**
	 * Show MessageBox1。跟MessageBox1Show的区别是点OK后会回调函数。
	 */
	public static void MessageBox1Show1(String title, String message, Mod_Interface.OnClickOkListener listener) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("wait", "");
		// The listener is stored only when the launch is actually requested, so a refused launch
		// leaves the earlier listener value in place.
		if (Mod_Common.startActivity(FormMessageBox1.class, intent)) {
			Mod_Interface.FormMessageBox1Listener1 = listener;
		}
	}		

	/**
	 * Show MessageBox1。跟MessageBox1Show的区别是使用的startStartActivity方法。
	 */
	public static void MessageBox1Show2(String title, String message, Mod_Interface.OnClickOkListener listener) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("wait", "");
		if (Mod_Common.startStartActivity(FormMessageBox1.class, intent)) {
			Mod_Interface.FormMessageBox1Listener1 = listener;
		}
	}		
	
	/**
	 * Show MessageBox2
	 */
	public static void MessageBox2Show(String title, String message,
			final Mod_Interface.OnClickOkCancelListener listener) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		// The OK/Cancel listener goes into FormMessageBox2Listener2, a different field from the
		// one the OK-only overload below uses, and it is set only if the close screen did not
		// block the launch.
		if (startActivity(FormMessageBox2.class, intent)) {
			Mod_Interface.FormMessageBox2Listener2 = listener;
		}
	}
	/**
	 * MessageBox2Close
	 */
	public static void MessageBox2Close()
	{
		// Does nothing when no MessageBox2 instance is recorded.
		if (Mod_Init.g_FormMessageBox2 != null)
			Mod_Init.g_FormMessageBox2.finish();
	}
	/**
	 * Show MessageBox2
	 */
	public static void MessageBox2Show(String title,String message,final Mod_Interface.OnClickOkListener listener)
	{
		Intent intent = new Intent();
		intent.putExtra("title",title);
		intent.putExtra("message",message);
		// Unlike the other overload, this one skips the close-screen check and always stores its
		// listener.
		intent.setClass(Mod_Init.g_FormMain, FormMessageBox2.class);
	    Mod_Init.g_FormMain.startActivity(intent);
	    
	    Mod_Interface.FormMessageBox2Listener = listener;		
	}
		
	
	public static int int_NowDrinkBool=0;
	
	
	
	/**
	 * 对Dish进行分组
	 */
	public static int getIndex(List<t_dish> OrderList, int pagenow,
			int pagesize) {
		// Pages are packed greedily by each dish's row count, and a dish that would overflow the
		// page starts the next one. The method returns the index of the first dish on page
		// pagenow. For example, rows [2,2,2] with pagesize 4 and pagenow 2 put index 2 on page 2.
		// It returns 0 for page 1, for an empty list, or when pagenow is never reached.
		int size_sum = 0;
		int PageCount = 1;
		int result = 0;
		
		for (int i = 0; i < OrderList.size(); i++) {
			t_dish dish = OrderList.get(i);

			size_sum = size_sum + dish.getRows();

			if (size_sum > pagesize) {
				PageCount = PageCount + 1;
				size_sum = dish.getRows(); 
			}

			if (PageCount == pagenow) {
				result = i;
				break;
			}
		}

		return result;
	}

	
	/**
	 * 求出bill的页数
	 */
	public static int getPageCount(List<t_dish> OrderList,int pagesize) {
		// Uses the same packing rule as getIndex so that page numbers line up. A null list gives 0
		// and an empty list gives 1. For example, rows [2,2,2] with pagesize 4 give 2 pages.
		int size_sum = 0;
		int PageCount = 1;
		int result = 0;
		
		if (OrderList == null) {
			return result;
		}
		
		for (int i = 0; i < OrderList.size(); i++) {
			t_dish dish = OrderList.get(i);

			size_sum = size_sum + dish.getRows();
			
			if(size_sum>pagesize){
				PageCount = PageCount + 1;
				size_sum = dish.getRows();
			}
		}
		result=PageCount;
		return result;
	}

	/**
	 * 数组转换为List
	 */
	public static List<t_dish> ToArrayList(t_dish[] dish) {
		// Keeps the array order; a null array gives null rather than an empty list.
		if (dish == null)
			return null;
		List<t_dish> dishlist = new ArrayList<t_dish>();

		for (int i = 0; i < dish.length; i++) {
			dishlist.add(dish[i]);
		}
		return dishlist;
	}

	/**
	 * 返回点菜订单
	 */
	public static t_dish[] FillDISH(String[] ss) {
		// The first two entries of ss are skipped. Each later entry is a comma-separated line: [0]
		// line, [1] shop id, [2] dish id, [3] quantity, [4] price, [5] "0" for a parent dish, then
		// an optional memo, arrive flag and order time. Parsing stops at the first line with fewer
		// than six fields, and dishes unknown to Mod_Master are dropped.
		if (ss == null) {
			return null;
		}
		// 子菜品直接显示
		boolean bShowSubDirectly = true;
		List<t_dish> al = new ArrayList<t_dish>();
		int i = 0;
		for (i = 2; i < ss.length; i++) {
			t_dish dish = new t_dish();
			String[] ts = ss[i].split(",");
			if (ts.length < 6)
				break;
			// Because bShowSubDirectly is true, every line is kept, and child lines are only
			// marked with the "[*]" prefix.
			if (bShowSubDirectly || ts[5].equals("0")) {
				t_dish d = Mod_Master.getDish(ts[2]);
				if (d != null) {
					dish.setLine(ts[0]);
					dish.setShop_id(ts[1]);
					dish.setId(ts[2]);
					dish.setGroupid(Mod_Master.getDish(ts[2]).getGroupid());
					try
					{
						// 子菜品前面加标示
						if (!ts[5].equals("0") && bShowSubDirectly) {
							dish.setName("[*]"+d.getName());
						} else {
							dish.setName(d.getName());
						}
					}catch(Exception e){
						// Used if reading the master dish's name throws.
						dish.setName("???");
					}
					// The quantity is read twice: as an int to scale the memo counts and as a
					// double for the dish itself.
					int dishNum = Mod_Common.ToInt(ts[3]);
					dish.setQuantity(Mod_Common.ToDouble(ts[3]));
					dish.setPrice(ts[4]);
					dish.setSub("");
					
					// MEMO
					if (ts.length >= 7 && !ts[6].equals(""))
					{
						// Runs of equal neighbouring memo entries are counted, and a count is
						// divided by the dish quantity when the quantity is non-zero and not
						// larger than the count. For example, entries [A,A,B,B] with quantity 2
						// give "A!1|B!1".
						String[] sdata = Mod_Common.split(ts[6], 3);
						int num = 1;
						String memo = "";
						for (int m = 0; m < sdata.length - 1; m++)
						{
							if (sdata[m].equals(sdata[m + 1]))
							{
								num++;
							}
							else
							{
								if (dishNum != 0 && dishNum <= num) {
									num = num / dishNum;
								}
								memo = memo + "|" + sdata[m] + "!" + num;
								num = 1;
							}
						}
						if (dishNum != 0 && dishNum <= num) {
							num = num / dishNum;
						}
						memo = memo + "|" + sdata[sdata.length - 1] + "!"
								+ num;
						if (memo.length() > 1)
						{
							// Drops the leading "|" that the first append added.
							memo = memo.substring(1);
							dish.setMemo(memo);
						}
					}
					if (ts.length > 7)
					{
						dish.SetArriveFlg(ts[7]);
					}
					// 下单时间
					if (ts.length > 8)
					{
						dish.SetOrderTime(ts[8]);
					}
					// 取得子菜品
					if (!bShowSubDirectly && !d.getSubgroup().equals("")) {
						String sub = "";
						for (int j = i + 1; j < ss.length; j++) {
							String[] ts2 = ss[j].split(",");
							if (ts2[5].equals("0"))
								break;
							sub = sub + "|" + ts2[2] + "!" + ts2[3];
						}
						if (sub.length() > 1) {
							sub = sub.substring(1);
							dish.setSub(sub);
						}
					}
					al.add(dish);
				}
			}
		}
		// The array is sized to the dishes actually kept, so dropped lines leave no null slots.
		t_dish[] ret = new t_dish[al.size()];
		for (i = 0; i < al.size(); i++) {
			ret[i] = al.get(i);
		}
		return ret;
	}

	/**
	 * 演奏sound文件
	 */
	public static void PlaySound(Btn btn) {
		String type = btn.getType();
		String name = btn.getName();
        // Toggle buttons always use the name "add", which maps to ORDER.WAV.
        if (btn.getBtnType().equals("ToggleButton")) {
            name = "add";
        }
		PlaySound(type, name);
	}

	/**
	 * Holds every dialog created by ShowArriveDialog until HideAllArriveDialogForce removes it.
	 */
	public static List<MsgDialog> arriveDialogList = new ArrayList<MsgDialog>();
	
	/**
	 * 隐藏产品到达消息
	 */
	public static void HideArriveDialog() {
		// Passes false, so only entries cleared without error are removed.
		HideAllArriveDialogForce(false);
	}

	/**
	 * 是否有显示的dialog
	 */
	public static boolean IsArriveDialogShowing() {
		// Returns true as soon as any listed dialog is showing.
		if (arriveDialogList != null) {
			for (int i = 0; i < arriveDialogList.size(); i++) {
				MsgDialog md = arriveDialogList.get(i);
				if (md.isShowing())
					return true;
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * 隐藏所有产品到达消息
	 */
	public static void HideAllArriveDialogForce(boolean bClear) {
		if (arriveDialogList != null) {
			for (int i = 0; i < arriveDialogList.size(); i++) {
				try {
					MsgDialog md = arriveDialogList.get(i);
					if (md.isShowing())
						md.dismiss();
					// The slot is set to null instead of being removed, so indexes do not shift
					// during this forward loop. An entry whose dismiss throws is left as it was.
					arriveDialogList.set(i, null);
				} catch (Exception e) {}
			}
			//清null
			for (int i = arriveDialogList.size() - 1; i >= 0; i--) {
				MsgDialog md = arriveDialogList.get(i);
				if (md == null)
					arriveDialogList.remove(i);
			}
			// With true, the list is emptied even of entries whose dismiss failed.
			if (bClear)
				arriveDialogList.clear();
		}
	}
	/**
	 * 显示菜到达通知信息 
	 */
	public static void ShowArriveDialog(Context con, String retStr) {
		String message =Mod_Common.NLSTR("FormMain/menu_msg10") + "\n------------------------";
		MsgDialog arriveDialog;
		String[] ss = Mod_Socket.GetSocketArr(retStr);
		// Needs at least three socket fields; the third holds the pipe-separated codes passed to
		// the dialog.
		if (ss.length > 2) {
			String[] art_cd_arr = ss[2].split("\\|");
			String laneLevel = "";
			// Layout 3 plays Touchaku.mp3, shows no text message and uses the full-screen style,
			// with the lane level taken from the third comma field of ss[1]. If that field is
			// missing, the lane level falls back to "1".
			if (Mod_Init.iFixLayout == 3) {
				Mod_SoundPool.play("Touchaku.mp3");
				message = "";
				try {
					laneLevel = ss[1].split(",")[2];
					arriveDialog = new MsgDialog(con
							, R.style.MyDialogFull, true, laneLevel);
				} catch (Exception ex) {
					Mod_File.WriteLog("Life", con.getClass().getName() +":获取lanelevel错误:  " + ss[1]);
					arriveDialog = new MsgDialog(con
							, R.style.MyDialogFull, true, "1");
				}
			} else {
				PlaySound("0", "arrive");
				arriveDialog = new MsgDialog(con
						, R.style.MyDialog, true);
			}
			Mod_File.WriteLog("Life", con.getClass().getName() +":到达画面显示OK");
			
			// The dialog is recorded before it is shown, so the hide methods can reach it.
			arriveDialogList.add(arriveDialog);
			arriveDialog.showMsg(message, 6000, art_cd_arr);
			
		} else {
			Mod_File.WriteLog("ShowArriveDialog failed." + retStr);
		}
	}
	
	/**
	 * sound演奏
	 */
	public static void PlaySound(String type, String name) {
		// Type "2" always gives ORDER.WAV whatever the name is. Names not listed here also fall
		// back to ORDER.WAV.
		if (type.equals("2")
				|| name.equals("bottom_OrderSub")
				|| name.equals("bottom_OrderAdd")
				|| name.equals("add")
				|| name.equals("sub")
				|| name.equals("sys_func")
				|| name.equals("nextpage")
				|| name.equals("prevpage")
				|| name.equals("bottom_previous")
				|| name.equals("bottom_next")
				|| name.equals("FormOrderNoMemo_orderadd")) {
			Mod_SoundPool.play("ORDER.WAV");
		} else if (name.equals("pageup")
				|| name.equals("pagedown")) {
			Mod_SoundPool.play("slide.wav");
		} else if (name.equals("staffcall")) {
			Mod_SoundPool.play("staffcall.wav");
		} else if (name.equals("arrive")) {
			Mod_SoundPool.play("arrive.wav");
        } else {
			Mod_SoundPool.play("ORDER.WAV");
		}
	}
	
	/**
	 * 启动画面
	 */
	public static void startActivity(Class<?> cls) {
		// Launches without the close-screen check done by the overload below.
		Intent intent = new Intent();
		intent.setClass(Mod_Init.g_FormMain, cls);
	    Mod_Init.g_FormMain.startActivity(intent);
	}	
	
	/**
	 * 启动画面（关闭画面显示中时不启动）
	 */
	public static Boolean startActivity(Class<?> cls, Intent intent) {
		// Returns false and launches nothing while the close screen is active. Callers use the
		// result to decide whether to store their listener.
		if (Mod_Common.chkActivity(Mod_Init.g_FormClose))
			return false;
		else {
			intent.setClass(Mod_Init.g_FormMain, cls);
			Mod_Init.g_FormMain.startActivity(intent);
			return true;
		}
	}
	
	
    /**
     * 按id取得UNDERSTOCK
     */
    public static Mod_Struct.UNDERSTOCK getUnderStock(List<Mod_Struct.UNDERSTOCK> list ,String id) {
    	// A linear search by id. A null or empty list gives null, entries with a null id are
    	// skipped, and a null entry ends the search with null even if a later entry matches.
    	if (list == null) {
    		return null;
    	}
    	if (list.size() == 0) {
    		return null;
    	}
    	for (int i = 0; i < list.size(); i++) {
    		Mod_Struct.UNDERSTOCK ustock = list.get(i);
    		if (ustock == null) {
    			return null;
    		}
    		if (ustock.id != null) {
    			if (ustock.id.equals(id)) {
    				return ustock;
    			}
    		}
    	}
    	return null;
    }

	/**
	 * Gives every dish button collected in Mod_Init.listBtnDish its selection rect: consecutive
	 * buttons with the same id share the rect of the one FillBTN marked sys_rect_flg 1 (the
	 * larger). The list and btnTemp are then emptied for the next page.
	 */
	public static void setDishRect() {
		List<Btn> list = Mod_Init.listBtnDish;
		int start = 0;
		while (start < list.size()) {
			String id = list.get(start).getId();
			int end = start + 1;
			// A button with a null id forms a group of one, because the comparison stops at once.
			while (end < list.size() && id != null && id.equals(list.get(end).getId())) {
				end++;
			}
			Btn main = null;
			// If several buttons in a group are flagged, the last one wins. If none is flagged,
			// each button keeps its own rect.
			for (int i = start; i < end; i++) {
				if (list.get(i).sys_rect_flg == 1) {
					main = list.get(i);
				}
			}
			for (int i = start; i < end; i++) {
				Btn btn = list.get(i);
				btn.sys_rect = (main != null) ? main.getRect() : btn.getRect();
			}
			start = end;
		}
		list.clear();
		Mod_Init.btnTemp = null;
	}
	
	/**
	 * 判断是不是可以显示子菜单
	 */
	private static boolean isExistSubDetail(t_dish dish) {
		// Only the first comma field of the dish's subgroup is used. The result is true only if
		// that subgroup exists and at least one of its listed dish ids resolves in Mod_Master.
		String t_subgroup_id = dish.getSubgroup().split(",")[0];
		t_subgroup subgroup = Mod_Master
				.getSubGroup(t_subgroup_id);
		boolean ret = true;
		List<t_dish> listDish = new ArrayList<t_dish>();
		if (subgroup != null) {
			String[] s = subgroup.getSub().split(",");
			for (int i = 0; i < s.length; i++) {
				t_dish tmpdish = Mod_Master.getDish(s[i]);
				if (tmpdish != null) {
					listDish.add(tmpdish);
				}
			}
		}

		if (listDish.size() == 0) {
			ret = false;
		}

		return ret;
	}
	
    // 启动memogroup画面
	public static void startFormMemoGroupFromActivity(String id, String addo,
			String name, String addogroup, double dishcount, t_dish dish, double price) {
		// Launches unconditionally, bypassing the close-screen check. The price comes from the
		// caller rather than from the dish, and the whole dish is passed as an extra.
		Intent intent = new Intent();
		addoGroup intent_subgroup = new addoGroup(id, addo, name, addogroup,
				dishcount);
		intent.putExtra("subgroup", intent_subgroup);
		intent.putExtra("id", dish.getId());
		intent.putExtra("name", dish.getName());
		intent.putExtra("price", price);
		intent.putExtra("t_dish", dish);
		intent.setClass(Mod_Init.g_FormMain, FormMemoGroup.class);
		Mod_Init.g_FormMain.startActivity(intent);
	}

	public static void startFormSubGroup(String id, String addo, String name,
			String addogroup, double dishcount, t_dish dish) {
		// Opens nothing when the dish's subgroup has no resolvable dishes. Otherwise the launch
		// uses the checked startActivity, and the price comes from the dish.
		if (isExistSubDetail(dish)) {
			Intent intent = new Intent();
			addoGroup intent_subgroup = new addoGroup(id, addo, name, addogroup,
					dishcount);
			intent.putExtra("subgroup", intent_subgroup);
			intent.putExtra("id", dish.getId());
			intent.putExtra("name", dish.getName());
			intent.putExtra("price", dish.getPrice());
			startActivity(FormSubGroup.class, intent);
		}
	}
	 public static void SendMessage2GetUnbindCard()
	{
	 	Mod_Init.g_FormMain.sendMsg(12);
	}

	public static void LoadViewCustomerModeTableWait()
	{
		// The order, the ticket id and the pending next layout are reset before code 2 is sent to
		// the main form, so the form handles that message with them already cleared.
		Order.clear();
		Mod_Common.TicketID = "";
		Mod_Init.g_FormMain.LayoutMain.NextXmlFile = "";
		Mod_Init.g_FormMain.sendMsg(2);
	}
	
	public static void funcSimpleOrder_staff(final Context co) {
			// A null title is passed to the confirmation box.
			MessageBox2Show(null, "viewsimpleOrder/staffConfirm",
					new Mod_Interface.OnClickOkCancelListener() {

						@Override
						//呼叫员工
						public void onClickOk() {
							String StaffArr;
							// In single mode no network call is made: the prompt is shown at once
							// and the confirmation box is closed.
							if (Mod_Init.bSingleMode) {
								MessageBox1Show("common/messageBoxTitle", "viewStaffCall/prompt");
								MessageBox2Close();
								return;
							} else {
								StaffArr = ",1,";
							}
							// The confirmation stays open until the reply arrives. The prompt
							// appears only if Mod_Socket.chkSocketData accepts the reply.
							Mod_Socket.net_AA(co, StaffArr, new Mod_Interface.OnSocketRetListener() {
												@Override
												public void onSocketRet(String str) {
													MessageBox2Close();
													Boolean bol = Mod_Socket.chkSocketData(str);
													if (bol) {
														MessageBox1Show("common/messageBoxTitle",
																		"viewStaffCall/prompt");
													}
												}
											});
						}

						@Override
						public void onClickCancel() {
							MessageBox2Close();
						}
					});
	}
    /**
     * 检查网络连接的方法
     * @param context
     * @return
     */
    public static boolean isConnect(Context context) {
        // Returns true only when an active network exists, reports itself connected and is in
        // state CONNECTED. A null context, a missing service, no active network or a logged
        // exception all give false.
        if (context == null) {
            return false;
        }
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                // 获取网络连接管理的对象
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    // 判断当前网络是否已经连接
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }else
                    {
                        return false;
                    }
                }else
                {
                    if (info == null)
                    {
                        return false;
                    }else
                    {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Mod_File.WriteLog("isConnect", "Exception:"+e.toString());
        }
        return false;
    }

	// group 999 有链接时启动FormAdvertise
	public static void startScreenSaverForMT(final Context con){
		// Starts FormAdvertise from the given context only when group 999 exists and the first
		// comma field of its link string for the current language is non-empty.
		t_group tg = Mod_Master.getGroup("999");
		if (tg != null)
		{
			String[] groupLinkArr = tg.getLinksString(Mod_Init.Language).split(",");
			if (groupLinkArr != null && groupLinkArr.length > 0
					&& !groupLinkArr[0].equals("")) {
				Intent intent = new Intent();
				intent.setClass(con, FormAdvertise.class);
				con.startActivity(intent);
			}
		}
	}
}
