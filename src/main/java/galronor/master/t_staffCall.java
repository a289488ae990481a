/*
 * Describes a staff-call option with an id, localized names and an integer call type. It can be
 * built empty, in code, or from an XML element whose type attribute is parsed to int.
 */
package galronor.master;

import galronor.common.Mod_Common;
import galronor.model.LanItem;

import org.dom4j.Element;

public class t_staffCall extends LanItem {

	// 呼び出しの種類
	private int type;

	public t_staffCall() {
	}

	public t_staffCall(String id, int type) {
		setId(id);
		this.type = type;
	}

	public t_staffCall(String id, int type, String name) {
		setId(id);
		// The single name is copied into L1 to L3, while L4 is left unset.
		setL1(name);
		setL2(name);
		setL3(name);
		this.type = type;
	}

	public t_staffCall(Element item) {

		String id = item.attributeValue("id");
		String l1 = item.attributeValue("l1");
		String l2 = item.attributeValue("l2");
		String l3 = item.attributeValue("l3");
		String l4 = item.attributeValue("l4");
		String type = item.attributeValue("type");
		setId(id);
		setL1(l1);
		setL2(l2);
		setL3(l3);
		setL4(l4);
		setType(type);
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setType(String type) {
		this.type = Mod_Common.ToInt(type);
	}

}
