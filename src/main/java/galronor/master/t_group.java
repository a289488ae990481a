/*
 * Models a menu category that can be created bare, from a shop and id, or from a master XML
 * element, and that can point to a parent category for nested menus. It also carries per-language
 * link strings, a display-order value, an order limit and page counters that these constructors
 * leave at 0 for callers to fill.
 */
package galronor.master;

import galronor.common.Mod_Common;
import galronor.model.LanItem;

import org.dom4j.Element;

public class t_group extends LanItem {

	public t_group() {

	}

	public t_group(String shop_id, String id) {
		this.shop_id = shop_id;
		// This constructor sets the link strings to "", whereas the XML constructor leaves them
		// null when the attributes are absent.
		this.l1_links = "";
		this.l2_links = "";
		this.l3_links = "";
		setId(id);
	}

	public t_group(Element item) {

		String id = item.attributeValue("id");
		String shop_id = item.attributeValue("shop_id");
		String l1 = item.attributeValue("l1");
		String l2 = item.attributeValue("l2");
		String l3 = item.attributeValue("l3");
		String l4 = item.attributeValue("l4");
		String logo = item.attributeValue("logo");
		String meal_id = item.attributeValue("meal_id");
		String parent_cd = Mod_Common.ObjectToString(item.attributeValue("parent_cd")); // メニュー階層処理

		// 言語リンク
		l1_links = item.attributeValue("l1_links");
		l2_links = item.attributeValue("l2_links");
		l3_links = item.attributeValue("l3_links");
		
		// A missing or empty ord_flg becomes 50 here, although the field's own default is 0 for
		// groups built by the other constructors.
		String strOrdFlg = item.attributeValue("ord_flg");
		if (strOrdFlg != null && !strOrdFlg.equals("")) {
			this.ord_flg = Mod_Common.ToInt(strOrdFlg);
		} else {
			this.ord_flg = 50;
		}

		String strOrderLimitNum = item.attributeValue("orderlimit_num");
		orderlimit_num = Mod_Common.ToInt(strOrderLimitNum);

		setId(id);
		setShopid(shop_id);
		setL1(l1);
		setL2(l2);
		setL3(l3);
		setL4(l4);
		setLogo(logo);
		setMeal_id(meal_id);
		Setparentcd(parent_cd); // メニュー階層処理
		setOrderLimitNum(orderlimit_num);
	}

	public int ord_flg = 0;
	public int pageNo = 0;
	public int pageCount = 0;
	public int orderlimit_num = 0;

	/*
	 * メニュー階層処理
	 */
	private String parent_cd;

	// 親カテゴリー取得
	public String getparentcd() {
		return this.parent_cd;
	}

	// 親カテゴリー設定
	public void Setparentcd(String parent_cd) {
		this.parent_cd = parent_cd;
	}

	private String shop_id;

	public String getShopid() {
		return this.shop_id;
	}

	public void setShopid(String shopid) {
		this.shop_id = shopid;
	}

	private String logo;

	public String getLogo() {
		return this.logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	private String meal_id;

	public String getMeal_id() {
		return this.meal_id;
	}

	public void setMeal_id(String meal_id) {
		this.meal_id = meal_id;
	}

	/*
	 * *************************
	 */
	/* 言語ﾘﾝｸ対応 */
	/*
	 * *************************
	 */
	private String l1_links;
	private String l2_links;
	private String l3_links;

	/**
	 * "l1" and "l2" pick their own links; any other code, including "l4", returns l3_links. lan
	 * must not be null, since equals is called on it.
	 */
	public String getLinksString(String lan) {
		return (lan.equals("l1") ? l1_links : (lan.equals("l2") ? l2_links
				: l3_links));
	}
	public int getOrderLimitNum() {
		return this.orderlimit_num; 
	}
	
	public void setOrderLimitNum(int num) { 
		this.orderlimit_num = num; 
	}

}
