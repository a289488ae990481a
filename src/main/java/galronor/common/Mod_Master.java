/*
 * Holds the app's master data tables as shared static lists and finds records in them by ID. Each
 * list is created once when the class loads and is filled elsewhere. Clear empties every list
 * together with the recommended-dish list in Mod_Init. Lookups scan their list in order and return
 * the first match or null. isDishInMeal ties dishes to the current meal's categories through
 * getMeal.
 */
package galronor.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import galronor.master.t_dish;
import galronor.master.t_group;
import galronor.master.t_guest;
import galronor.master.t_meal;
import galronor.master.t_memo;
import galronor.master.t_memogroup;
import galronor.master.t_report;
import galronor.master.t_shop;
import galronor.master.t_staff;
import galronor.master.t_staffCall;
import galronor.master.t_subgroup;
import galronor.master.t_table;

//全局主数据
public class Mod_Master {
	public static List<t_shop> Shop;
	public static List<t_group> Group;
	public static List<t_memo> Memo;
	public static List<t_dish> Dish;
	public static List<t_meal> Meal;
	public static List<t_report> Report;
	public static List<t_staff> Staff;
	public static List<t_staffCall> Staffcall;
	public static List<t_table> Table;
	public static List<t_subgroup> Subgroup;
	public static List<t_memogroup> Memogroup;
	public static List<t_guest> GuestLevel;
	
	/**
	 * The lists are created here so that lookups and Clear have a list to work on even before any
	 * data is loaded.
	 */
	static
	{
		Shop = new ArrayList<t_shop>();
		Group = new ArrayList<t_group>();
		Memo = new ArrayList<t_memo>();
		Dish = new ArrayList<t_dish>();
		Meal = new ArrayList<t_meal>();
		Report = new ArrayList<t_report>();
		Staff = new ArrayList<t_staff>();
		Staffcall = new ArrayList<t_staffCall>();
		Table = new ArrayList<t_table>();
		Subgroup = new ArrayList<t_subgroup>();
		Memogroup = new ArrayList<t_memogroup>();
		GuestLevel = new ArrayList<t_guest>();
	}
	
	public static void Clear()
	{
		Shop.clear();
		Group.clear();
		Memo.clear();
		Dish.clear();
		Meal.clear();
		Report.clear();
		Staff.clear();
		Staffcall.clear();
		Table.clear();
		Subgroup.clear();
		Memogroup.clear();
		GuestLevel.clear();
		
		// Recommended dishes held in Mod_Init are emptied in the same call, so a reload starts
		// with none left over.
		Mod_Init.g_RecommendedDishs.clear();
	}
	
	public static t_dish getDish(String id){
		t_dish tdish = null;
		// Null and empty IDs return null at once; otherwise the first dish whose ID equals id
		// wins, so a duplicate ID later in the list is not returned.
		if(id == null || id.equals("")) return null;
		for(final t_dish td : Dish){
			if(td.getId().equals(id)){
				tdish = td;
				break;
			}
		}
		return tdish;
	}

	//dish 是否在meal内的菜品
	public static t_dish getDishMeal(String id){
		t_dish tdish = null;
		if(id == null || id.equals("")) return null;
		for(final t_dish td : Dish){
			if(td.getId().equals(id)){
				tdish = td;
				break;
			}
		}
		// A dish that exists but whose category is outside the current meal gives null, the same
		// as an unknown ID.
		if(tdish != null && isDishInMeal(tdish)) return tdish;
		
		return null;
	}
	
	public static t_group getGroup(String id)
	{
		t_group tgroup = null;
		if(id == null || id.equals("")) return null;
		for(final t_group tg : Group){
			if(tg.getId().equals(id)){
				tgroup = tg;
				break;
			}
		}
		return tgroup;
	}

	public static t_memo getMemo(String id)
	{
		t_memo tm = null;
		// There is no null check here; a null id ends as null, because equals returns false for a
		// null argument.
		for(final t_memo tmo : Memo){
			if(tmo.getId().equals(id)){
				tm = tmo;
				break;
			}
		}
		return tm;
	}
	public static t_table getTable(String tableId){
		t_table tr = null;
		if(tableId == null) return null;
		for(final t_table tt : Table){
			if(tt.getId().equals(tableId)){
				tr = tt;
				break;
			}
		}
		return tr;
	}
	public static t_subgroup getSubGroup(String id){
		t_subgroup tr = null;
		if(id == null) return null;
		for(final t_subgroup ts : Subgroup){
			if(ts.getId().equals(id)){
				tr = ts;
				break;
			}
		}
		return tr;
	}
	public static t_memogroup getMemoGroup(String id){
		t_memogroup tr = null;
		if(id == null) return null;
		for(final t_memogroup tm : Memogroup){
			if(tm.getId().equals(id)){
				tr = tm;
				break;
			}
		}
		return tr;
	}
	public static t_guest getGuest( String id ) {
		t_guest tr = null;
		if (id == null)
			return null;
		for (final t_guest ts : GuestLevel) {
			if (ts.getId().equals(id)) {
				tr = ts;
				break;
			}
		}
		return tr;
	}
	public static t_staffCall getStaffCall(String id) {
		t_staffCall tc = null;
		if (id == null) return null;
		for (final t_staffCall scall : Staffcall) {
			if (scall.getId().equals(id)) {
				tc = scall;
				break;
			}
		}

		return tc;
	}
	public static t_staff getStaff( String loginNo, int authority ) {
		t_staff tr = null;
		if (loginNo == null) return null;
		for (final t_staff ts : Staff) {
			// Both the login ID and the authority level must match, so the same login with another
			// authority gives null.
			if (ts.getId().equals(loginNo) && ts.getAuthority() == authority) {
				tr = ts;
				break;
			}
		}
		return tr;
	}

	//取指定ID，否则取第一条记录
	public static t_meal getMeal(String MealId)
	{
		t_meal tm = null;
		
		// A null ID returns null without the first-record fallback below.
		if(MealId == null) return null;
		
		for(final t_meal tme : Meal){
			if(tme.getId().equals(MealId)){
				tm = tme;
				break;
			}
		}
		// An unknown ID falls back to the first meal in the list; with an empty list the miss is
		// logged and null is returned.
		if(tm == null)
		{
			if(Meal.size()>0)
			{
				tm = Meal.get(0);
			}
			else
				Mod_File.WriteLog("mst", "getMeal 无餐别数据:");
		}
		return tm;
	}
	
	//判断dish对应的category是否在meal里面
	public static boolean isDishInMeal(t_dish tdish)
	{
		boolean bRet = false;
		// With iniAllPattern set to 1, every dish counts as in the meal and no meal lookup is
		// made.
		if(Mod_Common.iniAllPattern == 1) return true;
		
		// The meal comes from iniMeal through getMeal, so an unknown iniMeal is checked against
		// the first meal instead.
		t_meal tm = getMeal(Mod_Common.iniMeal);
		if(tm == null)	return false;
		//不对分类进行限制
		if(tm.categoryArr != null)
		{
			// An empty array, or one holding only an empty string, means the meal places no limit
			// on categories.
			if(tm.categoryArr.length ==0 || (tm.categoryArr.length==1 && tm.categoryArr[0].equals("")))
				return true;
			
			for(int i=0;i<tm.categoryArr.length;i++)
			{
				if(tdish.getGroupid().equals(tm.categoryArr[i]))
				{
					bRet = true;
					break;
				}
			}
		}
		
		// A null category array falls through to false, as does a dish whose group ID matches none
		// of the categories.
		return bRet;
	}
}
