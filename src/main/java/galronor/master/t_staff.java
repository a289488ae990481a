/*
 * Turns one staff element into a LanItem that also carries a password and an authority level. The
 * constructor reads every attribute once, and getPw and getAuthority then return the stored values
 * unchanged.
 */
package galronor.master;

import galronor.common.Mod_Common;
import galronor.model.LanItem;

import org.dom4j.Element;

/**
 * Staff row of master.xml (tag t_staff): login id, name, password and authority (1 = manager).
 */
public class t_staff extends LanItem {

	// 密码
	private String pw = "";
	// 权限，1为管理者
	private int authority;

	/**
	 * A missing pw reads as "", so getPw() never returns null. A missing or non-numeric authority
	 * gives 0.
	 */
	public t_staff(Element item) {

		// id and l1 to l4 reach the setters exactly as dom4j returns them, null included. Only pw
		// and authority go through the Mod_Common converters.
		String id = item.attributeValue("id");
		String l1 = item.attributeValue("l1");
		String l2 = item.attributeValue("l2");
		String l3 = item.attributeValue("l3");
		String l4 = item.attributeValue("l4");
		String pw = item.attributeValue("pw");
		String authority = item.attributeValue("authority");
		setId(id);
		setL1(l1);
		setL2(l2);
		setL3(l3);
		setL4(l4);
		this.pw = Mod_Common.ObjectToString(pw);
		this.authority = Mod_Common.ToInt(authority);
	}

	public String getPw() {
		return this.pw;
	}

	public int getAuthority() {
		return this.authority;
	}

}
