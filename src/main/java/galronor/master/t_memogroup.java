/*
 * Holds a memo group's id, localized names and three raw attributes, flg1, memo and private,
 * copied from an XML element without conversion; an absent attribute leaves its field null.
 */
package galronor.master;

import galronor.model.LanItem;

import org.dom4j.Element;

public class t_memogroup extends LanItem {

	/**
	 * This is the only constructor, so every instance must come from an XML element.
	 */
	public t_memogroup(Element item) {

		String id = item.attributeValue("id");
		String l1 = item.attributeValue("l1");
		String l2 = item.attributeValue("l2");
		String l3 = item.attributeValue("l3");
		String l4 = item.attributeValue("l4");
		String flg1 = item.attributeValue("flg1");
		String memo = item.attributeValue("memo");
		String Private = item.attributeValue("private");
		setId(id);
		setL1(l1);
		setL2(l2);
		setL3(l3);
		setL4(l4);
		setFlg1(flg1);
		setMemo(memo);
		setPrivate(Private);
	}

	private String memo;

	public String getMemo() {
		return this.memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	private String flg1;

	public String getFlg1() {
		return this.flg1;
	}

	public void setFlg1(String flg1) {
		this.flg1 = flg1;
	}

	private String Private;

	public String getPrivate() {
		return this.Private;
	}

	public void setPrivate(String Private) {
		this.Private = Private;
	}

}
