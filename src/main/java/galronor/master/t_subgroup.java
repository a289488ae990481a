/*
 * Holds a subgroup's id, localized names and its raw sub and type attributes from XML, both kept
 * as strings; an absent attribute leaves its field null.
 */
package galronor.master;

import galronor.model.LanItem;

import org.dom4j.Element;

public class t_subgroup extends LanItem {

	/**
	 * This is the only constructor, so instances always come from an XML element.
	 */
	public t_subgroup(Element item) {

		String id = item.attributeValue("id");
		String l1 = item.attributeValue("l1");
		String l2 = item.attributeValue("l2");
		String l3 = item.attributeValue("l3");
		String l4 = item.attributeValue("l4"); 
		String sub = item.attributeValue("sub");
		String type = item.attributeValue("type");
		setId(id);
		setL1(l1);
		setL2(l2);
		setL3(l3);
		setL4(l4);
		setSub(sub);
		setType(type);
	}

	private String sub;

	public String getSub() {
		return this.sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	private String type;

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
