/*
 * Holds a shop's id and localized names, built from XML or from an id alone.
 */
package galronor.master;

import galronor.model.LanItem;

import org.dom4j.Element;

public class t_shop extends LanItem {

	public t_shop() {
	}

	public t_shop(String id) {
		setId(id);
	}

	public t_shop(Element item) {

		String id = item.attributeValue("id");
		String l1 = item.attributeValue("l1");
		String l2 = item.attributeValue("l2");
		String l3 = item.attributeValue("l3");
		String l4 = item.attributeValue("l4"); 
		setId(id);
		setL1(l1);
		setL2(l2);
		setL3(l3);
		setL4(l4);
	}

	/**
	 * No constructor fills introduce; it stays "" until setIntroduce is called.
	 */
	private String introduce = "";

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

}
