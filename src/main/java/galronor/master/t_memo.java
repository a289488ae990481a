/*
 * Represents one memo option priced per unit, loaded from XML or built empty. t_dish.setMemoInfo
 * looks memos up through Mod_Master and multiplies getPrice by the chosen count to form its memo
 * surcharge.
 */
package galronor.master;

import galronor.common.Mod_Common;
import galronor.model.LanItem;

import org.dom4j.Element;

public class t_memo extends LanItem {

	public t_memo() {

	}

	public t_memo(Element item) {

		String id = item.attributeValue("id");
		String code = item.attributeValue("code");
		String l1 = item.attributeValue("l1");
		String l2 = item.attributeValue("l2");
		String l3 = item.attributeValue("l3");
		String l4 = item.attributeValue("l4");
		String price = item.attributeValue("price");

		setId(id);
		setCode(code);
		setL1(l1);
		setL2(l2);
		setL3(l3);
		setL4(l4);
		setPrice(price);

	}

	private String code;

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	private float price;

	public float getPrice() {
		return this.price;
	}

	/**
	 * The string form is parsed with Mod_Common.Tofloat before storing, since the XML constructor
	 * passes the raw price attribute.
	 */
	public void setPrice(String price) {
		this.setPrice(Mod_Common.Tofloat(price));
	}

	public void setPrice(float price) {
		this.price = price;
	}

	private int quantity;

	public int getQuantity() {
		return this.quantity;
	}

	public void addQuantity(int val) {
		this.quantity = this.quantity + val;
	}

	/**
	 * A request larger than the current quantity is ignored, leaving the quantity unchanged.
	 */
	public void subQuantity(int val) {
		if (this.quantity >= val) {
			this.quantity = this.quantity - val;
		}
	}

	public void setQuantity(String quantity) {
		this.setQuantity(Mod_Common.ToInt(quantity));
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
