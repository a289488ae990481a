/*
 * Carries one dish's id, name, quantity, chosen sub/memo and group number from one screen to
 * another inside an Intent. The constructor runs after the field initialisers, so its arguments
 * always win, and a null argument leaves that field null.
 */
package galronor.model;

import java.io.Serializable;

/**
 * Serializable holder for one dish waiting for its sub/memo choice, passed as the "subgroup"
 * intent extra; all fields are public and set by the constructor.
 */
@SuppressWarnings("serial")
public class addoGroup implements Serializable {

	public addoGroup(String id, String addo, String name, String addogroup, double dishcount) {
		this.id = id;
		this.addo = addo;
		this.name = name;
		this.addogroup = addogroup;
		this.dishcount = dishcount;
	}

	public String id = ""; // 菜品编号
	public String addo = ""; // 已选的sub/memo
	public String name = ""; // 菜品名称
	public String addogroup = ""; // subgroup/memogroup编号
	public double dishcount = 0; // 数量
}
