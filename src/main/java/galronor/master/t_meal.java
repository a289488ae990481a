/*
 * Holds a meal entry read from XML: id, localized names and the category ids split from its
 * category_id_list attribute.
 */
package galronor.master;

import galronor.common.Mod_Common;
import galronor.model.LanItem;

import org.dom4j.Element;

public class t_meal extends LanItem {

	public t_meal() {
	}

	public t_meal(String id) {
		setId(id);
	}

	public t_meal(Element item) {

		String id = item.attributeValue("id");
		String l1 = item.attributeValue("l1");
		String l2 = item.attributeValue("l2");
		String l3 = item.attributeValue("l3");
		String l4 = item.attributeValue("l4");
		// category_id_list は "|" 区切り
		this.category_id_list = item.attributeValue("category_id_list");
		// categoryArr stays null when the attribute is absent or empty; "1|4|7" splits to
		// ["1","4","7"].
		if (this.category_id_list != null && !this.category_id_list.equals("")) {
			this.categoryArr = Mod_Common.ObjectToString(this.category_id_list)
					.split("\\|");
		}
		setId(id);
		setL1(l1);
		setL2(l2);
		setL3(l3);
		setL4(l4);

	}

	public String category_id_list = "";
	public String[] categoryArr = null;

}
