/*
 * Holds one menu dish, built either empty or from a master XML element, and also serves as an
 * order line carrying quantity, memo and sub selections. The memo and sub strings use an
 * "id!count|id!count" format. setMemo and setSub parse them against the master memos and dishes in
 * Mod_Master to build display text and add-on prices, which getSumPrice then folds into the line
 * total. Language-dependent text and icon paths are chosen from the global Mod_Init.Language, and
 * building from XML also registers dishes that have an image in the shared recommended list.
 */
package galronor.master;

import java.io.Serializable;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Master;
import galronor.model.LanItem;

import org.dom4j.Element;

@SuppressWarnings("serial")
public class t_dish extends LanItem implements Serializable {

	public t_dish() {

	}

	/**
	 * dom4j returns null for an absent attribute, so any attribute missing from the element
	 * becomes a null field here unless a default value is passed.
	 */
	public t_dish(Element item) {
		String id = item.attributeValue("id");
		String l1 = item.attributeValue("l1");
		String l2 = item.attributeValue("l2");
		String l3 = item.attributeValue("l3");
		String l4 = item.attributeValue("l4");
		String l5 = item.attributeValue("self_name");
		String group_id = item.attributeValue("group_id");
		String group_id2 = item.attributeValue("group_id2");
		String meal_id = item.attributeValue("meal_id");
		String shop_id = item.attributeValue("shop_id");
		String price = item.attributeValue("price");
		item.attributeValue("mprice");
		String fprice = item.attributeValue("fprice");
		String memogroup = item.attributeValue("memogroup");
		String subgroup = item.attributeValue("subgroup");
		String img = item.attributeValue(Mod_Init.T_DISH_IMG);
		String drink_flg = item.attributeValue("drink_flg");
		String alcohol_flg = item.attributeValue("alcohol_flg");
		String price_input_flg = item.attributeValue("price_input_flg");

		// A missing attribute keeps the "" default, because getComment and getIconImage
		// call methods on these values.
		comment1 = item.attributeValue("comment1", "");
		comment2 = item.attributeValue("comment2", "");
		comment3 = item.attributeValue("comment3", "");
		iconImage1 = item.attributeValue("icon1", "");
		iconImage2 = item.attributeValue("icon2", "");
		iconImage3 = item.attributeValue("icon3", "");
		// A missing or empty ord_flg falls back to 50, matching the field's initial value; "10"
		// gives 10.
		String strOrdFlg = item.attributeValue("ord_flg");
		if (strOrdFlg != null && !strOrdFlg.equals("")) {
			this.ord_flg = Mod_Common.ToInt(strOrdFlg);
		} else {
			this.ord_flg = 50;
		}

		setId(id);
		// 固定レイアウト以外はself_nameを表示名に使用
		if (Mod_Init.iFixLayout > 0) {
			setL1(l1);
			setL2(l2);
			setL3(l3);
			setL4(l4);
		} else {
			setL1(l5);
			setL2(l2);
			setL3(l3);
			setL4(l4);
		}
		setGroupid(group_id);
		setGroupid2(group_id2);
		setMealid(meal_id);
		setShop_id(shop_id);
		setPrice(Mod_Common.Tofloat(price));
		// mPrice is filled from the fprice attribute.
		setmPrice(Mod_Common.Tofloat(fprice));
		setPrice_input_flg(Mod_Common.ToInt(price_input_flg));
		setMemogroup(memogroup);
		setSubgroup(subgroup);

		// Any non-empty image attribute adds this dish id to the global recommended list in
		// Mod_Init, so constructing from XML has a side effect beyond this object.
		if (img != null && !img.equals("")) {
			// おすすめ料理に設定
			Mod_Init.g_RecommendedDishs.add(id);
		}

		setDrink_flg(drink_flg);

		setAlcohol_flg(alcohol_flg);
	}

	public String comment1 = "";
	public String comment2 = "";
	public String comment3 = "";
	/**
	 * Picks the comment for Mod_Init.Language: "l1", "l2" and "l3" map to comment1 to comment3,
	 * and any other code falls back to comment1.
	 */
	public String getComment() {
		String ret = "";
		if (Mod_Init.Language.equals("l1")) {
			ret = comment1;
		} else if (Mod_Init.Language.equals("l2")) {
			ret = comment2;
		} else if (Mod_Init.Language.equals("l3")) {
			ret = comment3;
		} else {
			ret = comment1;
		}
		// Turns the literal two-character escapes backslash-r backslash-n stored in the text into
		// a real CRLF line break.
		ret = ret.replace("\\r\\n", "\r\n");
		return ret;
	}
	
	public String iconImage1 = "";
	public String iconImage2 = "";
	public String iconImage3 = "";
	public int ord_flg = 50;
	
	/**
	 * Builds a language-relative icon path, e.g. Language "l2" with iconImage2 "a.png" gives
	 * "l2/icon/a.png", while an empty icon name yields "". Under a fallback language the path
	 * still uses that language code while the name comes from iconImage1.
	 */
	public String getIconImage() {
		String ret = "";
		if (Mod_Init.Language.equals("l1")) {
			ret = iconImage1;
		} else if (Mod_Init.Language.equals("l2")) {
			ret = iconImage2;
		} else if (Mod_Init.Language.equals("l3")) {
			ret = iconImage3;
		} else {
			ret = iconImage1;
		}
		if (ret.equals("")) {
			ret = "";
		} else {
			ret = Mod_Init.Language + "/icon/" + ret;
		}
		return ret;
	}
	
	public String tmp = "";
	private String memo = "";
	private String groupid = "";
	private String groupid2 = "";

	public boolean bMemoMultiInput = false;

	public boolean bSetMultiInput = false;

	public String ImageCategoryTag = "";
	private String strOrderTime = "";

	public void SetOrderTime(String alf) {
		this.strOrderTime = alf;
	}

	/**
	 * Returns the order time followed by one space, or "" when none was set, so the result can be
	 * prefixed to other text directly.
	 */
	public String GetOrderTime() {
		if (!this.strOrderTime.equals("")) {
			return strOrderTime + " ";
		} else {
			return "";
		}
	}

	private String arrive_flg = "0";

	public void SetArriveFlg(String alf) {
		this.arrive_flg = alf;
	}

	/**
	 * Only the exact string "1" counts as arrived; null, empty and any other value give false.
	 */
	public boolean GetArriveFlg() {
		if (arrive_flg == null || arrive_flg.equals("")) {
			return false;
		} else if (arrive_flg.equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	private String ink = "";

	public String getInk() {
		return ink;
	}

	public void setInk(String val) {
		this.ink = val;
	}

	private String subMemo = "";

	public String getSubMemo() {
		return subMemo;
	}

	public void setSubMemo(String val) {
		this.subMemo = val;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupid2() {
		return groupid2;
	}

	public void setGroupid2(String groupid2) {
		this.groupid2 = groupid2;
	}

	private String tag;

	public String getTag() {
		return this.tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	private String mealid;

	public String getMealid() {
		return this.mealid;
	}

	public void setMealid(String mealid) {
		this.mealid = mealid;
	}

	private double quantity;

	public double getQuantity() {
		return this.quantity;
	}

	/**
	 * Returns the new total after adding, e.g. 2 plus 1.5 gives 3.5.
	 */
	public double addQuantity(double val) {
		this.quantity = this.quantity + val;
		return this.quantity;
	}

	/**
	 * A subtraction larger than the current quantity is ignored entirely rather than clamped, so 1
	 * minus 2 leaves 1.
	 */
	public void subQuantity(double val) {
		if (this.quantity >= val) {
			this.quantity = this.quantity - val;
		}
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	/**
	 * Line total is quantity times unit price plus memo and sub surcharges, e.g. 2 × (500 + 50 +
	 * 100) = 1300. MemoPrice and SubPrice are only current after setMemo or setMemoInfo and
	 * setSub.
	 */
	public double getSumPrice() {
		return this.quantity * (this.price + this.MemoPrice + this.SubPrice);
	}
	
	private float price;

	public float getPrice() {
		return this.price;
	}

	public void addPrice(String sum) {
		this.addPrice(Mod_Common.Tofloat(sum));
	}

	public void addPrice(float sum) {
		this.price = sum;
	}

	public void setPrice(String sum) {
		this.setPrice(Mod_Common.Tofloat(sum));
	}

	public void setPrice(float sum) {
		this.price = sum;
	}

	private float mprice;

	public float getmPrice() {
		return this.mprice;
	}

	public void setmPrice(float msum) {
		this.mprice = msum;
	}

	public String getMemo() {
		return this.memo;
	}

	/**
	 * Expands the memo list into repeated ids, e.g. memo "A!2|B!1" gives "AAB". Entries that are
	 * empty, lack a count or hold extra "!" parts are skipped, and a count of 0 adds nothing.
	 */
	public String getMemo41() {
		String val = "";
		String strMemo = this.getMemo();
		String[] sdata = strMemo.split("\\|");
		for (int i = 0; i < sdata.length; i++) {
			String str = sdata[i];
			if (!str.equals("")) {
				String[] sdatai = str.split("!");
				if (sdatai.length == 2) {
					String id = sdatai[0];
					int num = Mod_Common.ToInt(sdatai[1]);
					for (int j = 0; j < num; j++) {
						val = val + id;
					}
				}
			}
		}
		return val;
	}
	
	/**
	 * Display text and total price of the selected sub dishes, derived from sub by setSubInfo;
	 * both are reset and rebuilt on every setSub call.
	 */
	public String SubString = "";
	public double SubPrice = 0;
	/**
	 * Parses sub as "id!count|id!count" and looks each id up as a master dish, e.g. "7!2|9!1" with
	 * names X and Y gives SubString "X×2|Y" and SubPrice price(X)×2 + price(Y).
	 */
	private void setSubInfo() {
		this.SubString = "";
		this.SubPrice = 0;
		String val2 = "";
		String strSub = this.getSub();
		String[] sdata = strSub.split("\\|");
		for (int i = 0; i < sdata.length; i++) {
			String str = sdata[i];
			if (!str.equals("")) {
				String[] sdatai = str.split("!");
				String id = sdatai[0];
				String quantity = sdatai[1];
				// Ids with no master dish are skipped entirely, and the separator is set only
				// after a matched entry, so the text never starts with "|".
				t_dish master_dish = Mod_Master.getDish(id);
				if (master_dish != null) {
					String subname = master_dish.getName();
					if (Mod_Common.ToInt(quantity) > 1) {
						SubString = SubString + val2 + subname + "×" + quantity;
					} else {
						SubString = SubString + val2 + subname;
					}
					val2 = "|";
					SubPrice = SubPrice + (master_dish.getPrice() * Mod_Common.ToDouble(quantity));
				}
			}
		}
	}
	
	/**
	 * Appends to sub without calling setSubInfo, so SubString and SubPrice keep their old values
	 * until setSub is called.
	 */
	public void addSub(String val) {
		this.sub = this.sub + val;
	}
	
	
	private String sub = "";
	public void setSub(String val) {
		this.sub = val;
		this.setSubInfo();
	}
	public String getSub() {
		return sub;
	}

	/**
	 * Memo counterparts of SubString and SubPrice, rebuilt from memo by setMemoInfo using master
	 * memo names and prices.
	 */
	public String MemoString = "";
	public double MemoPrice = 0;
	/**
	 * Same parsing as setSubInfo but against Mod_Master.getMemo, e.g. memo "3!2" for a memo named
	 * N priced 50 gives MemoString "N×2" and MemoPrice 100. Unknown ids add neither text nor
	 * price.
	 */
	public void setMemoInfo() {
		this.MemoString = "";
		this.MemoPrice = 0d;
		String val2 = "";
		String strMemo = this.getMemo();
		String[] sdata = strMemo.split("\\|");
		for (int i = 0; i < sdata.length; i++) {
			String str = sdata[i];
			if (!str.equals("")) {
				String[] sdatai = str.split("!");
				String id = sdatai[0];
				String quantity = sdatai[1];
				t_memo master_memo = Mod_Master.getMemo(id);
				if (master_memo != null) {
					String memoname = master_memo.getName();
					this.MemoPrice = this.MemoPrice
							+ (master_memo.getPrice() * Mod_Common.ToDouble(quantity));
					if (Mod_Common.ToInt(quantity) > 1) {
						MemoString = MemoString + val2 + memoname + "×"
								+ quantity;
					} else {
						MemoString = MemoString + val2 + memoname;
					}
					val2 = "|";
				}
			}
		}
	}

	/**
	 * Appends without recomputing; call setMemoInfo or setMemo afterwards so MemoString and
	 * MemoPrice, and therefore getSumPrice, reflect the addition.
	 */
	public void addMemo(String memo) {
		this.memo = this.memo + memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
		this.setMemoInfo();
	}

	public void setImageCategory(String imageCategoryTag) {
		this.ImageCategoryTag = imageCategoryTag;
	}

	public String getImageCategory() {
		return this.ImageCategoryTag;
	}

	private int line;

	public int getLine() {
		return this.line;
	}

	public void setLine(String line) {
		this.setLine(Mod_Common.ToInt(line));
	}

	public void setLine(int line) {
		this.line = line;
	}

	private int printdel;

	public int getPrintdel() {
		return this.printdel;
	}

	public void setPrintdel(int printdel) {
		this.printdel = printdel;
	}

	private String memogroup;

	/**
	 * Returns "" instead of null, since the XML constructor stores null when the memogroup
	 * attribute is missing.
	 */
	public String getMemogroup() {
		if (this.memogroup == null) {
			return "";
		} else {
			return this.memogroup;
		}
	}

	public void setMemogroup(String memogroup) {
		this.memogroup = memogroup;
	}

	private String subgroup;

	/**
	 * Same null-to-empty rule as getMemogroup, for a missing subgroup attribute.
	 */
	public String getSubgroup() {
		if (this.subgroup == null) {
			return "";
		} else {
			return this.subgroup;
		}
	}

	public void setSubgroup(String subgroup) {
		this.subgroup = subgroup;
	}

	private int price_input_flg;

	public int getPrice_input_flg() {
		return this.price_input_flg;
	}

	public void setPrice_input_flg(int price_input_flg) {
		this.price_input_flg = price_input_flg;
	}

	private String err_str = "";

	public String getErr_str() {
		return Mod_Common.NLSTR(this.err_str);
	}

	public void setErr_str(String err_str) {
		this.err_str = err_str;
	}

	private String shop_id = "1";

	public String getShop_id() {
		return this.shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	private float price_mn;

	public float getPrice_mn() {
		return this.price_mn;
	}

	public void setPrice_mn(float price_mn) {
		this.price_mn = price_mn;
	}

	private int status = 0;

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private String order_id = "1";

	public String getOrder_id() {
		return this.order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	private int orderlist_id;

	public int getOrderlist_id() {
		return this.orderlist_id;
	}

	public void setOrderlist_id(int orderlist_id) {
		this.orderlist_id = orderlist_id;
	}

	private int drink_flg;

	public int getDrink_flg() {
		return this.drink_flg;
	}

	public void setDrink_flg(String drink_flg) {
		this.setDrink_flg(Mod_Common.ToInt(drink_flg));
	}

	public void setDrink_flg(int drink_flg) {
		this.drink_flg = drink_flg;
	}

	private int alcohol_flg;

	public int getAlcohol_flg() {
		return alcohol_flg;
	}

	public void setAlcohol_flg(String alcohol_flg) {
		this.setAlcohol_flg(Mod_Common.ToInt(alcohol_flg));
	}

	public void setAlcohol_flg(int alcohol_flg) {
		this.alcohol_flg = alcohol_flg;
	}

	public int index;

	// 表示行数: サブまたはメモがあれば2行
	public int getRows() {
		if (this.getSub().equals("") && this.getMemo().equals("")) {
			return 1;
		} else {
			return 2;
		}
	}

}
