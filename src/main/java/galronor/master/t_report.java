/*
 * Reads one XML element into a LanItem by passing its id and l1 to l4 attribute values straight to
 * the inherited setters, so an absent attribute arrives there as null.
 */
package galronor.master;

import galronor.model.LanItem;

import org.dom4j.Element;

/**
 * Report row of master.xml (tag t_report, 自动报表缓冲); only id and the four names are kept.
 */
public class t_report extends LanItem {

	public t_report(Element item) {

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

}
