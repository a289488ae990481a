/*
 * Represents a table with an id, localized names and a lane-minute count read from XML.
 */
package galronor.master;

import galronor.common.Mod_Common;
import galronor.model.LanItem;

import org.dom4j.Element;

public class t_table extends LanItem {

	public t_table() {
	}

	public t_table(String id) {
		setId(id);
	}

	public t_table(Element item) {

		String id = item.attributeValue("id");
		String l1 = item.attributeValue("l1");
		String l2 = item.attributeValue("l2");
		String l3 = item.attributeValue("l3");
		String l4 = item.attributeValue("l4"); 
		
		// レーン分
		String tmpStr = item.attributeValue("lane_minute");
		// A missing or empty lane_minute gives 0; "15" gives 15.
		if (tmpStr != null && !tmpStr.equals("")) {
			this.mLaneMinute = Mod_Common.ToInt(tmpStr);
		} else {
			this.mLaneMinute = 0;
		}
		
		setId(id);
		setL1(l1);
		setL2(l2);
		setL3(l3);
		setL4(l4);
	}

	public int mLaneMinute = 0;

}
