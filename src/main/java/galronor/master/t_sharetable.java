/*
 * Serializable plain data bag for one table visit. Every field is public and mutable, and the
 * table status starts at -1 while the other numbers start at 0.
 */
package galronor.master;

import java.io.Serializable;

@SuppressWarnings("serial")
public class t_sharetable implements Serializable {

	public t_sharetable() {

	}

	// 番号情報
	public String register_No = ""; // 登録番号
	public String Order_No = ""; // 管理番号
	public String shopInTime = ""; // 来店時刻

	// 人数情報
	public int customerNum = 0; // 人数
	public int manNum = 0; // 男性人数
	public int womanNum = 0; // 女性人数

	// テーブル情報
	public int tableStatus = -1;
	public int tableFlag = 0;
	public String tableNo = "";
	
	public String cardNo = ""; // カード番号
	
	public String request = ""; // お客様のリクエスト
	
	public String sex_flg = "";
}
