/*
 * Holds a recommended or dedicated item read from XML, keeping the raw comma-separated recommand
 * attribute and its split list.
 */
package galronor.master;

import galronor.model.LanItem;

import org.dom4j.Element;

/*
 * **************************************************
 */
/*
 * おすすめ,専用のデータモデル
 */
/*
 * **************************************************
 */
public class t_guest extends LanItem {

	public t_guest() {
	}

	public t_guest(String id) {
		setId(id);
	}

	public t_guest(Element item) {

		String id = item.attributeValue("id");
		String l1 = item.attributeValue("l1");
		String l2 = item.attributeValue("l2");
		String l3 = item.attributeValue("l3");
		String l4 = item.attributeValue("l4");
		// The element must carry a recommand attribute, because the split below runs on it
		// unchecked; "a,b" yields ["a","b"].
		this.recommend = item.attributeValue("recommand");

		// カンマ区切りで分割して格納
		this.recommendList = this.recommend.split(",");

		setId(id);
		setL1(l1);
		setL2(l2);
		setL3(l3);
		setL4(l4);
	}

	public String recommend;
	public String[] recommendList;

}
