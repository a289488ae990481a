/*
 * Builds request packets for a line-based socket protocol and hands them to Mod_Init.socketclient,
 * parses replies, and dispatches server broadcast packets by command code to the app's forms. Each
 * request starts with a header line made of an empty leading field, the client ID, a command code,
 * a four-digit sequence number and usually the local MAC address. Body lines follow, separated by
 * CRLF. A reply counts as successful when the second field of its first line is "00". Broadcasts
 * arrive through SetSocketDataEnd, which queues them while the lane is busy or a progress dialog
 * is showing, and replays the queue in arrival order before handling the next packet. The code
 * reads and writes shared static state in Mod_Init and Mod_Common, such as the sequence counters,
 * TicketID, the current table and the meal pattern.
 */
package galronor.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import galronor.master.t_dish;
import galronor.model.Order;
import galronor.model.SocketData;
import galronor.semoor.FormLaneTimer;
import galronor.semoor.FormMenu;
import galronor.semoor.FormTextSearch_TableActivity;
import galronor.util.SocketClient;
import galronor.util.SocketService;

public class Mod_Socket {

	/**
	 * Remembers the last sequence number net_41 sent and the timestamp it used. A resend that
	 * reuses the same number then carries the same time string.
	 */
	private static String lastOrderNo = "";
	private static String lastOrderTime = "";

	/**
	 * Advances the shared counter and wraps past 9999 back to 1. For example, 9999 is followed by
	 * 1, not 10000, so the number always fits the four-character field built by addZeroForNumL.
	 */
	public static String getorderNumber() {
		int i = Mod_Init.SocketNo;
		i++;
		if (i > 9999)
			i = 1;
		Mod_Init.SocketNo = i;
		return Mod_Common.addZeroForNumL(Mod_Common.ToString(Mod_Init.SocketNo),
				4);
	}

	/**
	 * Uses a counter separate from SocketNo and wraps past 9999 to 1 in the same way. net_41 only
	 * reads this counter through the NoPlus variant, so the number sent with an order changes only
	 * when this method is called.
	 */
	public static String getorderNumber41() {
		int i = Mod_Init.SocketNo41;
		i++;

		if (i > 9999)
			i = 1;

		Mod_Init.SocketNo41 = i;

		return Mod_Common.addZeroForNumL(
				Mod_Common.ToString(Mod_Init.SocketNo41), 4);
	}

	/**
	 * Formats the current SocketNo without advancing it, so it returns the number most recently
	 * handed out by getorderNumber.
	 */
	public static String getorderNumberNoPlus() {
		return Mod_Common.addZeroForNumL(
				Mod_Common.ToString(Mod_Init.SocketNo), 4);
	}
	
	public static String getorderNuber41NoPlus() {
		return Mod_Common.addZeroForNumL(
				Mod_Common.ToString(Mod_Init.SocketNo41), 4);
	}

	/**
	 * Returns true only when the packet has at least one line and that line's second SplitChar
	 * field is exactly "00". A null, empty or one-field reply gives false.
	 */
	public static Boolean chkSocketData(String m_data) {
		Boolean Is_suc = false;
		String[] src = null;
		String[] str_no = null;
		src = GetSocketArr(m_data);
		if (src != null) {
			if (src.length > 0) {
				str_no = src[0].split(Mod_Init.SplitChar);
				if (str_no.length > 1) {
					if (str_no[1].equals("00")){
						Is_suc = true;
					}
				}
			}
		}
		return Is_suc;
	}

	/**
	 * Returns the reply's lines only when its status field is "00", and null otherwise. Callers
	 * can therefore test a single value for both "no data" and "server rejected".
	 */
	public static String[] GetSocketArrToRight(String m_data) {
		String[] src = null;
		String[] str_no = null;
		boolean Is_suc = false;
		src = GetSocketArr(m_data);

		if (src != null) {
			if (src.length > 0) {
				str_no = src[0].split(Mod_Init.SplitChar);
				if (str_no.length > 1) {
					if (str_no[1].equals("00"))
						Is_suc = true;
				}
			}
			if (!Is_suc)
				src = null;
		}
		return src;
	}

	/**
	 * Returns null for null or empty input, never an empty array.
	 */
	public static String[] GetSocketArr(String m_data) {
		String[] src = null;

		if (m_data != null && !m_data.equals("")) {
			// Trimming first drops leading and trailing whitespace, including a final CRLF, so no
			// empty last line is produced. Lines are split only on CRLF, so a bare LF stays inside
			// a line.
			src = m_data.trim().split("\r\n");
		}

		return src;
	}

	public static String GetSocketDataNo(String m_data) {
		// Field 2 of the first line is the command code; receiveAsyncCallBackRet dispatches on
		// this value.
		String dataNo = GetSocketData(m_data,2);
		return dataNo;
	}
	
	public static String GetSocketheadNo(String m_data){
		// Returns field 1 of the first line, which is the same field that chkSocketData compares
		// with "00".
		String headNo = GetSocketData(m_data,1);
		return headNo;
	}
	
	public static String GetSocketE9OrderID(String m_data){
		// Returns the whole third line of the packet, or "" when the packet has fewer than three
		// lines.
		String OrderID = "";
		String[] str = null;
		str = GetSocketArr(m_data);
		if (str != null) {
			if (str.length > 2) {
				OrderID = str[2];
			}
		}
		return OrderID;
	}
	/**
	 * 获取接收到的数据信息
	 * 
	 * @param m_data
	 * @param index
	 *            1：头编号 2：数据编号
	 */
	private static String GetSocketData(String m_data, int index) {
		// Returns "" whenever the packet is empty or its first line has no field at the requested
		// index, so callers never get null.
		String dataNo = "";
		String[] str = null;
		String[] str_no = null;
		str = GetSocketArr(m_data);

		if (str != null) {
			if (str.length > 0) {
				str_no = str[0].split(Mod_Init.SplitChar);
				if (str_no.length > index) {
					dataNo = str_no[index];
				}
			}
		}
		return dataNo;
	}

	/**
	 * Polls the shared reply map for an entry keyed by DataNo until it is marked successful or the
	 * budget runs out. The budget is counted in 10 ms sleeps. For example, Maxsecond 100 gives
	 * checks at 0, 10, …, 90, which is ten checks, before giving up with "".
	 */
	public static String GetSocketData(int Maxsecond, String DataNo) {
		String temp_str = "";
		int Currentsecond = 0;
		int Addsecond = 10;

		// Replaces the receiver thread if it has died, so that replies can arrive during the wait
		// below.
		if(!Mod_Init.socketreceive.isAlive()){   
			Mod_Init.socketreceive.close();   //关闭旧线程
			Mod_Init.socketreceive =null;
			Mod_Init.socketreceive = new SocketService();
			Mod_Init.socketreceive.start();
		}
		
		// The wait happens only if some reply is already stored when the call starts. With an
		// empty map the method returns "" at once.
		if (Mod_Init.socketdatahas.size() > 0) {
			while (Currentsecond < Maxsecond) {
				if (Mod_Init.socketdatahas.containsKey(DataNo)) {
					SocketData suc_data = Mod_Init.socketdatahas.get(DataNo);
					// An entry that exists but is not yet marked successful is left in place and
					// polled again on the next pass.
					if (suc_data.success) {
						temp_str = suc_data.getReceivedata();
						// Removing the consumed entry stops a later call with the same key from
						// reading a stale reply.
						Mod_Init.socketdatahas.remove(DataNo);
						Mod_File.WriteLog("GetSocketData："+temp_str);
						break;
					}
				}
				Currentsecond = Currentsecond + Addsecond;
				try {
					Thread.sleep(Addsecond);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// On timeout the entry is dropped, so a reply that arrives late does not stay in the
			// map. A successful break leaves Currentsecond below Maxsecond and skips this step.
			if (Currentsecond >= Maxsecond) {
				Mod_Init.socketdatahas.remove(DataNo);
			}
		}
		return temp_str;
	}

	// **************************** 登录信息取得\登陆验证
	public static void net_4B(Context context,
			Mod_Interface.OnSocketRetListener listener) {
		
		// Login request. The body holds the staff ID and training mode, then a line with the value
		// from getMacAddr1.
		String machno = Mod_Init.getClientID();
		String donumber = "4B";
		String ordernumber = getorderNumber();
		String emploreer = Mod_Init.nowStaff;
		int optionmode = Mod_Init.TrainingMode;
		String macstr = Mod_Init.getMacAddr1();
		
		
		String sendstr = "";
		sendstr = sendstr + Mod_Init.SplitChar;
		sendstr = sendstr + machno + Mod_Init.SplitChar;
		sendstr = sendstr + donumber + Mod_Init.SplitChar;
		// The sequence number and the local MAC share the fourth header field, joined by a literal
		// comma rather than SplitChar.
		sendstr = sendstr + ordernumber + "," + Mod_Common.getlocalmacaddr()
				+ "\r\n";// 伝送番号,ｻｰﾊﾞｰ伝送番号
		sendstr = sendstr + emploreer + Mod_Init.SplitChar + optionmode
				+ "\r\n";
		sendstr = sendstr + macstr;

		Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context, listener);

	}

	// **************************** 菜谱检索
	public static void net_85(Context context,
			Mod_Interface.OnSocketRetListener listener) {
		// Menu lookup request for the current table. The header is the same as net_4B's, followed
		// by a staff/training-mode line and a table line.
		String sendstr = "";
		String machno = Mod_Init.getClientID();
		String donumber = "85";
		String ordernumber = getorderNumber();
		sendstr = sendstr + Mod_Init.SplitChar;
		sendstr = sendstr + machno + Mod_Init.SplitChar;
		sendstr = sendstr + donumber + Mod_Init.SplitChar;
		sendstr = sendstr + ordernumber + "," + Mod_Common.getlocalmacaddr()
				+ "\r\n";// 伝送番号,ｻｰﾊﾞｰ伝送番号
		sendstr = sendstr + Mod_Init.nowStaff + Mod_Init.SplitChar
				+ Mod_Init.TrainingMode + "\r\n";
		// The table line ends with CRLF, unlike most other requests, whose last body field has no
		// terminator.
		sendstr = sendstr + Mod_Common.getNowTable() + "\r\n";// 卓号
	
		Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context, listener);

	}

	
	

	// **************************** 开台
	public static void net_40(Context context,
			Mod_Interface.OnSocketRetListener listener) {

		// Table-opening request. Its header uses literal commas instead of SplitChar throughout.
		String machno = Mod_Init.getClientID();
		String donumber = "40";
		String ordernumber = getorderNumber();

		// 包头 ＋ 终端号 ＋ 数据编号 + 包编号 + mac地址 ＋ 卓号 ＋人数 + 开台时间
		// ＋员工编号 ＋研修标志 ＋ 客种
		String sendstr = "," + machno + "," + donumber + "," + ordernumber
				+ "," + Mod_Common.getlocalmacaddr() + "\r\n"; // 伝送番号,ｻｰﾊﾞｰ伝送番号
		sendstr = sendstr + Mod_Common.nowTable + ",";// 卓号
		// The guest-count field depends on iniIman. A value of 1 sends only nowMan. A value above
		// 1 sends man;woman;child, for example "2;1;0". A value of 0 or less leaves the field
		// empty.
		if (Mod_Common.iniIman == 1) {
			sendstr += Mod_Common.nowMan;
		} else if (Mod_Common.iniIman > 1) {
			sendstr += Mod_Common.nowMan + ";" + Mod_Common.nowWoman + ";"
					+ Mod_Common.nowChild;
		}
		sendstr += ",";
		sendstr += Mod_Common.getcurrentime(6) + ",";// 取得当前时间到秒
		sendstr += Mod_Init.nowStaff + ",";
		sendstr += Mod_Init.TrainingMode + ",";
		sendstr += Mod_Common.nowCustomersType;
		// This overload also passes a path string to JoinStr.
		Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context, listener,"fn/check-in");

	}

	/**
	 * Parses the table-opening reply. Lines are split on LF and CR is stripped, so both CRLF and
	 * LF endings work.
	 */
	public static Boolean chk_40(String ret) {
		if (ret == null || ret == "")
			return false;
		// 収受
		String[] r = ret.split("\n");
		for (int i = 0; i < r.length; i++) {
			r[i] = r[i].replace("\r", "");
		}
		try {
			// On "00", TicketID takes the first field of line two when present; otherwise the
			// previous TicketID is kept. In both cases nowTicketID is copied from TicketID.
			if (r[0].split(",")[1].equals("00")) {
				if (r.length > 1)
					Mod_Common.TicketID = r[1].split(",")[0];
				Mod_Common.nowTicketID = Mod_Common.TicketID;
				return true;
			} else if (r[0].split(",")[1].equals("01")) {
				// Status "01" shows a message only when watami_flg is off. Status "02" always
				// shows its own message.
				if (!Xml_Ini.watami_flg) {
					Mod_CommonSpe.MessageBox1Show(null, "common_net/net_40_01", 3000);
				}
			} else if (r[0].split(",")[1].equals("02")) {
				Mod_CommonSpe.MessageBox1Show(null, "common_net/net_40_02", 3000);
			}
		} catch (Exception ex) {
		}

		// Any other status, or a malformed first line that throws while splitting, ends here as
		// failure.
		return false;
	}

	// **************************** 向服务器传输注文内容
	public static String net_41(Context context, String orderNo, String deskNo,
			String ManNum, String Customer,
			Mod_Interface.OnSocketRetListener listener) {
		// Sends the current order. The sequence number comes from the 41 counter without advancing
		// it, so resends of one order carry the same number.
		String machno = Mod_Init.getClientID();
		String optionNo = "41";
		String ordernumber = getorderNuber41NoPlus();
		String deskno = deskNo;
		String OrderNo = orderNo;
		String mannum = ManNum;
		String nowtimer = Mod_Common.getcurrentime(6);// 取得当前时间到秒
		// A repeat of the previous sequence number reuses the stored time. A new number records
		// the current time for any later repeats.
		if (lastOrderNo.equals(ordernumber)) {
			//确保送出去的包时间相同
			nowtimer = lastOrderTime;
		} else {
			lastOrderNo = ordernumber;
			lastOrderTime = nowtimer;
		}
		String emploreer = Mod_Init.nowStaff;
		int optionmode = Mod_Init.TrainingMode;
		String customer = Customer;
		// The menu lines come from the shared Order state and are appended directly after the last
		// header field.
		String MenuArr = Order.getOrderString();
		String sendstr = "";
		// In aiseki mode the body has one extra field, the card number from g_strOrderCardno,
		// after the fixed "0" field.
		if(Mod_Init.bAiseki)//相席时附加卡号
			sendstr = Mod_Init.SplitChar + machno + Mod_Init.SplitChar + optionNo
			+ Mod_Init.SplitChar + ordernumber + ","+ Mod_Common.getlocalmacaddr() + "\r\n"
			+ deskno + Mod_Init.SplitChar + OrderNo + Mod_Init.SplitChar + mannum + Mod_Init.SplitChar + nowtimer + Mod_Init.SplitChar
			+ emploreer + Mod_Init.SplitChar + optionmode + Mod_Init.SplitChar + customer + Mod_Init.SplitChar + "0" + Mod_Init.SplitChar + Mod_Init.g_strOrderCardno
			+ MenuArr;
		else
			sendstr = Mod_Init.SplitChar + machno + Mod_Init.SplitChar + optionNo
					+ Mod_Init.SplitChar + ordernumber + ","+ Mod_Common.getlocalmacaddr() + "\r\n"
					+ deskno + Mod_Init.SplitChar + OrderNo + Mod_Init.SplitChar + mannum + Mod_Init.SplitChar + nowtimer + Mod_Init.SplitChar
					+ emploreer + Mod_Init.SplitChar + optionmode + Mod_Init.SplitChar + customer + Mod_Init.SplitChar + "0" 
					+ MenuArr;
		
		// Returns whatever JoinStr returns for this send.
		return Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context, listener, "fn/sendingOrder");

	}

	// **************************** 職員呼出結果問合
	public static String net_B2(String ticket) {

		// When all tables are free, the request is skipped and "0" is returned at once.
		if (Mod_Common.bAllFreeTable)
			return "0";
		String machno = Mod_Init.getClientID();
		String donumber = "B2";
		String ordernumber = getorderNumber();

		String sendstr = "," + machno + "," + donumber + "," + ordernumber
				+ "," + Mod_Common.getlocalmacaddr() + "\r\n"; // 伝送番号,ｻｰﾊﾞｰ伝送番号
		sendstr = sendstr + Mod_Init.nowStaff + "," + Mod_Init.TrainingMode
				+ "\r\n";
		sendstr = sendstr + ticket;
		// This call uses the boolean JoinStr overload and parses its returned string directly. An
		// empty result becomes "0".
		String ret = Mod_Init.socketclient.JoinStr(sendstr, ordernumber, true);
		
		if (ret.equals(""))
			return "0";
		String[] r = ret.split("\n");

		for (int i = 0; i < r.length; i++) {
			r[i] = r[i].replace("\r", "");
		}
		// On "00" with at least two lines, the method returns line two, the table number, and
		// refreshes iniMealServe.
		if (r[0].split(",")[1].equals("00")) {
			if (r.length > 1){
				try {
					// Line three holds the served meal when online. If that line is missing, the
					// index exception falls back to iniMeal, the same value used when offline.
					if (Mod_Common.Online) {
						Mod_Common.iniMealServe = r[2];
					} else {
						Mod_Common.iniMealServe = Mod_Common.iniMeal;
					}
				} catch (Exception ex1) {
					Mod_Common.iniMealServe = Mod_Common.iniMeal;
				}
				return r[1];// 卓号
			}
		}
		 // A failed or short reply gives "err" in opMode 5 and "0" in every other mode.
		 if (Mod_Common.opMode == 5)
		return "err";
	else
		return "0";

	}

	// **************************** 取得职员呼叫信息
	public static void net_BC(Context context,
			Mod_Interface.OnSocketRetListener listener) {

		// Staff-call fetch request. The body is a staff/training-mode line followed by the current
		// table.
		String machno = Mod_Init.getClientID();
		String donumber = "BC";
		String ordernumber = getorderNumber();

		String sendstr = "," + machno + "," + donumber + "," + ordernumber
				+ "," + Mod_Common.getlocalmacaddr() + "\r\n"; // 伝送番号,ｻｰﾊﾞｰ伝送番号
		sendstr = sendstr + Mod_Init.nowStaff + "," + Mod_Init.TrainingMode
				+ "\r\n";
		sendstr = sendstr + Mod_Common.nowTable;
		
		Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context, listener);

	}

	/**
	 * Returns the reply's lines after the first when the status is "00". Every other case returns
	 * an empty array, never null. For example, a reply of three lines gives a two-element array.
	 */
	public static String[] get_BC(String ret) {
		if (ret == null || ret.equals(""))
			return new String[0];
		String[] r = ret.split("\n");
		
		for (int i = 0; i < r.length; i++) {
			r[i] = r[i].replace("\r", "");
		}

		if (r[0].split(",")[1].equals("00")) {
			if (r.length > 1) {
				String[] ss = new String[r.length - 1];
				
				for (int i = 0; i < ss.length; i++) {
					ss[i] = r[i + 1];
				}
				
				return ss;
			}
		}
		
		return new String[0];
	}

	// **************************** 取得计时开始按钮信息
	public static void net_BE(Context context,
			Mod_Interface.OnSocketRetListener listener) {
		// Timer-start-button request. The body ends with the fixed value "4".
		String ordernumber = getorderNumber();
		String sendstr = "";

		sendstr += Mod_Init.SplitChar;
		sendstr += Mod_Init.getClientID() + Mod_Init.SplitChar;
		sendstr += "BE" + Mod_Init.SplitChar;
		sendstr = sendstr + ordernumber + "," + Mod_Common.getlocalmacaddr()
				+ "\r\n";
		sendstr = sendstr + Mod_Init.nowStaff + Mod_Init.SplitChar;
		sendstr = sendstr + Mod_Init.TrainingMode + "\r\n";
		sendstr = sendstr + "4";

		Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context, listener);

	}

	// **************************** 店面状况问合
	public static void net_21(Context context, String waittingFlag,
			Mod_Interface.OnSocketRetListener listener) {
		// Store-status request. The header has no MAC address, and the body is just the waiting
		// flag.
		String machno = Mod_Init.getClientID();
		String donumber = "21";
		String ordernumber = getorderNumber();

		String sendstr = Mod_Init.SplitChar + machno + Mod_Init.SplitChar
				+ donumber + Mod_Init.SplitChar + ordernumber + "\r\n"
				+ waittingFlag;
		Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context, listener);

	}

	// **************************** 服务员呼叫
	public static void net_2C(Context context, String CardNo, String table_cd,
			Mod_Interface.OnSocketRetListener listener) {
		// Waiter-call request. The header has no MAC address, and the body is the card number and
		// table code separated by SplitChar.
		String machno = Mod_Init.getClientID();
		String donumber = "2C";
		String ordernumber = getorderNumber();

		String sendstr = Mod_Init.SplitChar + machno + Mod_Init.SplitChar
				+ donumber + Mod_Init.SplitChar + ordernumber + "\r\n" + CardNo
				+ Mod_Init.SplitChar + table_cd;
		Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context, listener);

	}

	// **************************** 清桌通知情报
	public static void net_26(Context context, String flg,
			Mod_Interface.OnSocketRetListener listener) {

		// Table-clearing notice. The body is the current table and the flag, and it goes through
		// JoinStrNoProgress instead of JoinStr.
		String ordernumber = getorderNumber();
		String sendstr = "";

		sendstr += Mod_Init.SplitChar;
		sendstr += Mod_Init.getClientID() + Mod_Init.SplitChar;
		sendstr += "26" + Mod_Init.SplitChar;
		sendstr += ordernumber + ","
				+ Mod_Common.getlocalmacaddr() + "\r\n";
		sendstr += Mod_Common.getNowTable() + ",";
		sendstr += flg;

		Mod_Init.socketclient.JoinStrNoProgress(sendstr, ordernumber, context,
				listener);

	}

	/**
	 * 
	 * @param context
	 * @param card_no
	 * @param type
	 *            1:dinner 2:limit day 3:free 4:charge 5:playtime,interval
	 * @param gender
	 *            1:male,2:female,3:children
	 * @param listener
	 */
	public static void net_28(Context context, String card_no, int type,
			int gender, Mod_Interface.OnSocketRetListener listener) {
		// The body is type, gender and card number. The numbers are converted with
		// Mod_Common.ToString, for example type 3 and gender 1 send "3,1,<card>".
		String ordernumber = getorderNumber();
		String sendstr = "";

		sendstr += Mod_Init.SplitChar;
		sendstr += Mod_Init.getClientID() + Mod_Init.SplitChar;
		sendstr += "28" + Mod_Init.SplitChar;
		sendstr += ordernumber + "," + Mod_Common.getlocalmacaddr()
				+ "\r\n";

		sendstr += Mod_Common.ToString(type) + "," + Mod_Common.ToString(gender)
				+ "," + card_no;

		Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context, listener);

	}

	public static void net_2A(Context context, String card_list,
			Mod_Interface.OnSocketRetListener listener) {
		// The body is the current table, then the card list as given. The command code is written
		// in lower case here.
		String ordernumber = getorderNumber();
		String sendstr = "";

		sendstr += Mod_Init.SplitChar;
		sendstr += Mod_Init.getClientID() + Mod_Init.SplitChar;
		sendstr += "2a" + Mod_Init.SplitChar;
		sendstr += ordernumber + "," + Mod_Common.getlocalmacaddr()
				+ "\r\n";
		sendstr += Mod_Common.getNowTable() + ",";
		sendstr += card_list;

		Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context, listener);

	}

	public static void net_C1(Context context, String pattern,
			Mod_Interface.OnSocketRetListener listener) {

		// Pattern request. The body lines are staff/training mode, then the pattern, then
		// udtTableAll as the last line.
		String ordernumber = getorderNumber();

		String sendstr = "";
		sendstr += Mod_Init.SplitChar;
		sendstr += Mod_Init.getClientID() + Mod_Init.SplitChar;
		sendstr += "C1" + Mod_Init.SplitChar;
		sendstr += ordernumber + "," + Mod_Common.getlocalmacaddr()
				+ "\r\n";
		sendstr += Mod_Init.nowStaff + Mod_Init.SplitChar;
		sendstr += Mod_Init.TrainingMode + "\r\n";
		sendstr += pattern + "\r\n";
		sendstr += Mod_Common.udtTableAll;

		Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context, listener);

	}

	public static void net_A0(Context context,
			Mod_Interface.OnSocketRetListener listener) {
		// Sold-out information request. The body holds only staff and training mode, and JoinStr
		// gets an extra false argument.
		String ordernumber = getorderNumber();

		String sendstr = "";
		sendstr += Mod_Init.SplitChar;
		sendstr += Mod_Init.getClientID() + Mod_Init.SplitChar;
		sendstr += "A0" + Mod_Init.SplitChar;
		sendstr += ordernumber + "," + Mod_Common.getlocalmacaddr()
				+ "\r\n";
		sendstr += Mod_Init.nowStaff + Mod_Init.SplitChar;
		sendstr += Mod_Init.TrainingMode;

		Mod_Init.socketclient
				.JoinStr(sendstr, ordernumber, context, listener, false);

	}

	public static void net_AA(Context context, String StaffCallArr,
			Mod_Interface.OnSocketRetListener listener) {

		// Staff-call send. Each body item is on its own line: staff/training mode, the opMode
		// number, the current table, TicketID, then the caller's staff-call data.
		String machno = Mod_Init.getClientID();
		String bookno = "AA";
		String ordernumber = getorderNumber();
		String emploreer = Mod_Init.nowStaff;
		int optionmode = Mod_Init.TrainingMode;
		String Mode = Mod_Common.ToString(Mod_Common.opMode);

		String staffcallarr = StaffCallArr;

		String sendstr = Mod_Init.SplitChar + machno + Mod_Init.SplitChar
				+ bookno + Mod_Init.SplitChar + ordernumber + ","
				+ Mod_Common.getlocalmacaddr() + "\r\n" + emploreer
				+ Mod_Init.SplitChar + optionmode + "\r\n" + Mode + "\r\n"
				+ Mod_Common.getNowTable() + "\r\n" + Mod_Common.TicketID
				+ "\r\n" + staffcallarr;
		Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context, listener);

	}

	/**
	 * E6 取消客人呼服务员
	 * 
	 * @param context
	 * @param listener
	 * @return
	 */
	public static String net_E6(Context context,
			Mod_Interface.OnSocketRetListener listener) {
		// Cancels a customer's waiter call for the current TicketID and returns JoinStr's result.
		String ordernumber = getorderNumber();

		String sendstr = "";
		sendstr += Mod_Init.SplitChar;
		sendstr += Mod_Init.getClientID() + Mod_Init.SplitChar;
		sendstr += "E6" + Mod_Init.SplitChar;
		sendstr += ordernumber + "," + Mod_Common.getlocalmacaddr()
				+ "\r\n";
		sendstr += Mod_Init.nowStaff + Mod_Init.SplitChar;
		sendstr += Mod_Init.TrainingMode + "\r\n";
		sendstr += Mod_Common.TicketID;

		return Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context,
				listener);

	}

	/**
	 * e7 情报取得
	 * 
	 * @param context
	 * @param orderNo
	 * @param Para
	 * @param listener
	 */
	public static void net_E7(Context context, String orderNo, String Para,
			Mod_Interface.OnSocketRetListener listener) {

		// Account-information request. The body is the staff/training-mode line, then orderNo,
		// then Para, each on its own line, with a path string passed to JoinStr.
		String machno = Mod_Init.getClientID();
		String optionNo = "E7";
		String ordernumber = getorderNumber();

		String sendstr = Mod_Init.SplitChar + machno + Mod_Init.SplitChar
				+ optionNo + Mod_Init.SplitChar + ordernumber + ","
				+ Mod_Common.getlocalmacaddr() + "\r\n"
				+ Mod_Init.nowStaff + Mod_Init.SplitChar + Mod_Init.TrainingMode
				+ "\r\n" + orderNo + "\r\n" + Para;

		Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context, listener, "fn/getAccount");

	}

	public static String net_EB(String ticketID, Context context,
			Mod_Interface.OnSocketRetListener listener) {
		// Uses nowManager rather than nowStaff in the staff field, then sends the given ticket ID.
		String ordernumber = getorderNumber();

		String sendstr = "";
		sendstr += Mod_Init.SplitChar;
		sendstr += Mod_Init.getClientID() + Mod_Init.SplitChar;
		sendstr += "EB" + Mod_Init.SplitChar;
		sendstr += ordernumber + "," + Mod_Common.getlocalmacaddr()
				+ "\r\n";

		sendstr += Mod_Common.nowManager + Mod_Init.SplitChar
				+ Mod_Init.TrainingMode + "\r\n";

		sendstr += ticketID;
		return Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context,
				listener);
	}

	public static void net_FF() {
		// Heartbeat. It is skipped in single mode, when no socket client exists, or while an
		// UpdateUrl task is marked busy.
		if (Mod_Init.bSingleMode || Mod_Init.socketclient == null
				|| Mod_Init.isLaneBusy.containsKey("UpdateUrl")) {
			return;
		}

		final String optionNo = "FF";
		String ordernumber = getorderNumber();
		// Aiseki terminals always report "10" instead of opMode, and with each heartbeat ask for
		// the cards not yet verified at this table.
		String opMopSend = "10";
		if (!Mod_Init.bAiseki)
			opMopSend = Mod_Common.opMode + "";
		else
			Mod_CommonSpe.SendMessage2GetUnbindCard();

		// Rewrites the shared TicketID itself, not just the copy sent, so later requests also see
		// the "T" prefix. IDs of ten characters or fewer are left unchanged.
		if (Mod_Common.TicketID.length() > 10
				&& !Mod_Common.TicketID.startsWith("T")) {
			Mod_Common.TicketID = "T" + Mod_Common.TicketID;
		}

		// The version field is placed after the sequence number with SplitChar. The remaining
		// lines report power state and battery level, then table and mode, then the last server
		// operator, then the ticket, then the terminal type, then meal, drink flag and clear-table
		// flag, and finally the terminal ID.
		final String sendstr = Mod_Init.SplitChar + Mod_Init.getClientID()
				+ Mod_Init.SplitChar + optionNo + Mod_Init.SplitChar
				+ ordernumber + Mod_Init.SplitChar + Mod_Init.Version + ","
				+ Mod_Common.getlocalmacaddr() + "\r\n"
				+ Mod_Common.ToString(Mod_Power.ACLineStatus)
				+ Mod_Init.SplitChar + Mod_Power.getPercent() + "\r\n"
				+ Mod_Common.getNowTable() + Mod_Init.SplitChar + opMopSend
				+ "\r\n" + Mod_Init.sLastServerOprator + "\r\n"
				+ Mod_Common.TicketID + "\r\n" + Mod_Init.TerminalType2 + ","
				+ "TW3.13.33 2022012702" + "\r\n" + Mod_Common.getIniMeal()
				+ "," + Mod_CommonSpe.int_NowDrinkBool + ","
				+ Mod_Init.int_ClearTableWait + "\r\n" + Mod_Init.g_StrTerID;

		// The four-character placeholder is counted together with the body. The length prefix
		// therefore covers the four characters it takes up.
		String datalen = "0001";

		// The count is written in lower-case hex, for example 300 becomes "12c", then widened to
		// four characters by addZeroForNumL.
		String lenstr = Mod_Common.addZeroForNumL(
				Integer.toHexString(Mod_Common.getWordCount(datalen + sendstr)),
				4);
		String sendstrLast = lenstr + sendstr;

		// Sent by UDP to serverPort2 rather than through JoinStr, so no reply is parsed here.
		Mod_Init.socketclient.SendUDP(sendstrLast,
				Mod_Init.socketclient.serverPort2);
	}

	/**
	 * 申请服务员
	 * @param context
	 * @param laneLevel 
	 * @param table_cd 桌号
	 * @param listener
	 */
	public static void net_71(Context context,String table_cd,String laneLevel,Mod_Interface.OnSocketRetListener listener) {
		// Header variant that separates the sequence number from getMacAddr1 with SplitChar
		// instead of a comma.
		String ordernumber = getorderNumber();
		
		String sendstr = "";
		sendstr += Mod_Init.SplitChar;
		sendstr += Mod_Init.getClientID() + Mod_Init.SplitChar;
		sendstr += "71" + Mod_Init.SplitChar;
		sendstr += ordernumber + Mod_Init.SplitChar + Mod_Init.getMacAddr1() + "\r\n";
		// The body fields are the fixed "1;1", the table, an empty field, the fixed "4" and the
		// lane level. A last line holds only SplitChar.
		sendstr += "1;1"+Mod_Init.SplitChar;
		sendstr += table_cd + Mod_Init.SplitChar;
		sendstr += Mod_Init.SplitChar;
		sendstr += "4" + Mod_Init.SplitChar ;
		sendstr += laneLevel + Mod_Init.SplitChar + "\r\n";//统计区域 大中小
		sendstr += Mod_Init.SplitChar;
		Mod_Init.socketclient.JoinStr(sendstr, ordernumber, context,listener);	
		
	}
	
	
	/**
	 * Entry point for incoming broadcast packets. Empty input is ignored.
	 */
	public static void SetSocketDataEnd(String rec_str) {

		if (rec_str == null || rec_str.equals(""))
			return;

		
		Mod_File.WriteLog("Received Packet:"+ rec_str);

		// While any busy marker is set or the progress dialog is visible, the packet is only
		// queued. It is handled later, once this method runs again with nothing busy.
		if(Mod_Init.isLaneBusy.size() > 0||(SocketClient.mpDialog!=null&&SocketClient.mpDialog.isShowing())){
			if(Mod_Init.isLaneBusy.containsKey("DialogShow"))
				Mod_File.WriteLog("IsLaneBusy Contains Key : DialogShow");
			else if(Mod_Init.isLaneBusy.containsKey("UpdateUrl"))
				Mod_File.WriteLog("IsLaneBusy Contains Key : UpdateUrl");
			else
				Mod_File.WriteLog("IsLaneBusy Contains Key : Unknown");
			
			Mod_File.WriteLog("receiveAsyncCallbackList.add->"+ rec_str);
			Mod_Init.receiveAsyncCallbackList.add(rec_str);//忙碌中，放入循环List，等待处理
			return;
		}else{
			//立即处理
			// 先处理循环List中的内容
			ProcessBufferedBroadcastMsg();

			receiveAsyncCallBackRet(rec_str);
		}
	}

	// 先处理循环List中的内容
	public static void ProcessBufferedBroadcastMsg() {
		String str = "";
		while (Mod_Init.receiveAsyncCallbackList.size() > 0) {
			// The head is removed only after it has been handled. An exception from the handler is
			// logged and the packet is still removed, so one bad packet cannot block the queue.
			str = Mod_Init.receiveAsyncCallbackList.get(0);
			Mod_File.WriteLog("receiveAsyncCallbackList.get->"+str);
			try{
			receiveAsyncCallBackRet(str);
			}catch(Exception ex){
				Mod_File.WriteLog("receiveAsyncCallbackList.get->"+ ex.getLocalizedMessage());
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// When interrupted, the loop stops before removing the head, so that packet is
				// handled again on the next drain.
				break;
			}

			Mod_Init.receiveAsyncCallbackList.remove(0);
		}
	}

	/**
	 * Dispatches one broadcast by its command code, which is field 2 of the first line. Several
	 * branches act only when a packet field matches the current table.
	 */
	private static void receiveAsyncCallBackRet(String rec_str) {
		if (rec_str == null || rec_str.equals(""))
			return;

		Mod_File.WriteLog("收到服务器广播包消息："+ rec_str);
		
		String NowXmlFile = "";
		// NowXmlFile stays "" unless the main form is active, so the screen checks below then
		// fail.
		if (Mod_Common.chkActivity(Mod_Init.g_FormMain)) {
			NowXmlFile = Mod_Init.g_FormMain.LayoutMain.getNowXmlFile();
		}

		String m_headNo = GetSocketDataNo(rec_str.trim());

		// In single mode with fixed layout 2 or 4, every command except A0 is dropped.
		if (Mod_Init.bSingleMode) {
			if (!m_headNo.equals("A0")) {
				if (Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4) {
					return;
				}
			}
		}

		String ss[] = GetSocketArr(rec_str);
		String[] tmpAr = null;
		// The last server operator comes from field 4 for AA. For all other commands except BC, E9
		// and 29 it comes from field 3 of the first comma-split line.
		if (m_headNo.equals("AA")) {
			tmpAr = ss[0].split(",");
			if (tmpAr.length > 4)
				Mod_Init.sLastServerOprator = tmpAr[4];
		} else {
			if (!m_headNo.equals("AA") && !m_headNo.equals("BC")
					&& !m_headNo.equals("E9") && !m_headNo.equals("29")) {
				Mod_Init.sLastServerOprator = ss[0].split(",")[3];
			}
		}

		// 关机状态下只接收A1命令，F0不过滤
		if (m_headNo.equals("F0")) {
			Mod_File.WriteLog("收到补包命令F0，无需判断过滤。");
		} else if (m_headNo.equals("84") && Mod_Common.chkActivity(Mod_Init.g_FormClose)) {
			Mod_File.WriteLog("收到关机命令，当前已经是关机状态，过滤掉该命令");
			 return;
		} else if (Mod_Common.chkActivity(Mod_Init.g_FormClose)) {
			if (!m_headNo.equals("A1")) {
				Mod_File.WriteLog("收到" + m_headNo+ "命令，关机状态下只接收A1命令，其他全部过滤掉。");
				return;
			}
		}
		
		
		if (m_headNo.equals("84")) {//关机
			Mod_Init.g_FormMain.sendMsg(8);
		} else if (m_headNo.equals("A1")) {//开机
			Mod_Init.g_FormMain.sendMsg(7);
		}else if (m_headNo.equals("72")) {//转给其他消息  自动关闭
			// Fixed layouts 0, 2, 3 and 4 send 72 to the main form. Other layouts send it only to
			// the first form found in the order staff call, history, account, dish select, menu.
			if (Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2
					|| Mod_Init.iFixLayout == 3 || Mod_Init.iFixLayout == 0) {
				if(Mod_Init.g_FormMain!=null)
					Mod_Init.g_FormMain.sendMsg(72, rec_str);
			} else {
				if (Mod_Init.g_FormStaffCall != null) {
					Mod_Init.g_FormStaffCall.sendMsg(72, rec_str);
				} else if (Mod_Init.g_FormHistory != null) {
					Mod_Init.g_FormHistory.sendMsg(72, rec_str);
				} else if (Mod_Init.g_FormAccount != null) {
					Mod_Init.g_FormAccount.sendMsg(72, rec_str);
				} else if (Mod_Init.g_FormDishSelect != null) {
					Mod_Init.g_FormDishSelect.sendMsg(72, rec_str);
				} else if (Mod_Init.g_FormMenu != null) {
					Mod_Init.g_FormMenu.sendMsg(72, rec_str);
				}
			}
		} else if (m_headNo.equals("A0")) {//售罄信息
			// Exactly two lines rebuild the sold-out list from "id,qty;id,qty". For example,
			// "101,3;205,0" gives two entries with quantities 3 and 0. Entries without exactly two
			// fields are skipped.
			if (ss.length == 2) {
				String[] sss = ss[1].split(";");
				Mod_Init.understock.clear();
				for (int i = 0; i < sss.length; i++) {
					String[] ssss = sss[i].split(",");
					if (ssss.length == 2) {
						Mod_Struct.UNDERSTOCK ustock = new Mod_Struct.UNDERSTOCK();
						ustock.shopID = Mod_Common.nowShopID;
						ustock.id = ssss[0];
						ustock.quantity = Mod_Common.ToInt(ssss[1]);
						Mod_Init.understock.add(ustock);
					}
				}
			} else if (ss.length < 2) {
				Mod_Init.understock.clear();
			}
			// 在点餐画面时，要对商品显示加以修饰。当不表示售罄时候，这个函数就不要了
			if (Mod_Init.g_FormDishSelect != null && Xml_Ini.tw_mt_show_0_flg==0) {
				Mod_Init.g_FormDishSelect.sendMsg(102, null);
			}
			Mod_Init.g_FormMain.sendMsg(13);
		} else if (m_headNo.equals("B0")) {//显示出餐信息
			if (ss.length > 1) {
				String[] sss = ss[1].split(",");
				// The second line must have exactly four comma fields: table, an unused field,
				// dish ID and quantity. The packet is acted on only when the table is the current
				// one and the dish is known.
				if (sss.length == 4) {
					String vtable = sss[0];
					String vid = sss[2];
					String vQuantity = Mod_Common.ToQuantity(sss[3]);
					if (vtable.equals(Mod_Common.nowTable)) {
						t_dish dish = Mod_Master.getDish(vid);
						if (dish != null) {
							// 显示出餐
							String vName = dish.getName();
							// Names are cut to 16 characters before the quantity is added. For
							// example, a 20-character name becomes its first 16 characters plus "
							// ×2".
							if (vName.length() >= 16) {
								vName = vName.substring(0, 16);
							}
							vName += " ×" + vQuantity;

							// When the lane timer screen is already active, the dish is appended
							// and its countdown reset. Otherwise a new timer screen is started
							// with the dish passed as the "push" extra.
							if (Mod_Common.chkActivity(Mod_Init.g_FormLaneTimer)) {
								Mod_Init.g_FormLaneTimer.finishTick = Xml_Local.lanewaittime;
								Mod_Init.g_FormLaneTimer.listLaneDish.add(vName);
							} else {
								Intent intent = new Intent();
								intent.putExtra("push", vName);
								Mod_CommonSpe.startActivity(FormLaneTimer.class,intent);
							}

							Mod_CommonSpe.PlaySound("", "arrive");
						}
					}

				}
			}
		} else if (m_headNo.equals("BC")) {//自服务机
			// Nothing in BC is handled when self_tap2open_flg is on. Field 2 is the table, field 3
			// the ticket and field 4 the drink minutes.
			if (!Xml_Ini.self_tap2open_flg) {
				if (Mod_Init.g_FormMessageBox1 != null) {
					if (Mod_Common.getNowTable().equals(ss[2]))
						Mod_Common.finish(Mod_Init.g_FormMessageBox1);
				}
				// 非双桌模式的等待画面 或 番号模式的等待画面
				if ((!Mod_Init.bDoubleTable && NowXmlFile
						.equals(Mod_Xml.xml_viewCustomerModeTableWait))
						|| NowXmlFile
								.equals("viewCodeModeTableWait.xml")) {
					// On a waiting screen for this table, the ticket is adopted, the drink
					// countdown is set where applicable, and the order is cleared before moving to
					// the menu.
					if (Mod_Common.getNowTable().equals(ss[2])) {
						Mod_Common.TicketID = ss[3];
						Mod_Common.nowTicketID = ss[3];
						if (Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2
								|| Xml_Ini.hotpot_flg == 3) {
							if (ss.length > 4) {
								Xml_Ini.g_iDrinkRestMinute = Mod_Common
										.ToInt(ss[4]);
								// A drink time of 0 clears the start time. Any other value stamps
								// the current time as the start of the countdown.
								if (Xml_Ini.g_iDrinkRestMinute == 0) {
									Xml_Ini.g_strDrinkTime = "";
								} else {
									Xml_Ini.g_strDrinkTime = Mod_Common
											.getCurTime();
								}
							}
						}
						Order.clear();
						if (Mod_Common.opMode == 3) {
							if (Mod_Init.iFixLayout > 0) {
								// 摄像头机器，到店了，关闭HINT 广告界面
								if (Mod_Init.iFixLayout == 3) {
									Mod_Common
											.finish(Mod_Init.g_FormAdvertise);
									Mod_Init.gArriveTimes = 0;
								}
								// In opMode 3 on a fixed layout, the menu or the text table search
								// is opened, and the return skips the main-form messages below.
								// During an APK update, execution falls through to them instead.
								if (!Mod_Init.bUpdateAPK) {
									Intent intent = new Intent();
									if (Mod_Init.iFixLayout == 5) {
										// 到店之后，5寸机直接到text选桌画面
										if (Mod_Init.g_FormTextSearch == null && Mod_Init.g_FormTextSearch_TableActivity == null) {
											Log.e("MOD_SOCKET","进入TEXTSEARCH 选桌画面");											
											intent.setClass(Mod_Init.g_FormMain, FormTextSearch_TableActivity.class);
											Mod_Init.g_FormMain.startActivity(intent);
										}
									} else {
										intent.setClass(Mod_Init.g_FormMain,
												FormMenu.class);
										Mod_Init.g_FormMain.startActivity(intent);
									}
									return;
								}
							} else {
								if (Mod_Init.bItemSearch) {
									Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_ItemSearch;
								} else {
									// In watami mode without item search, no screen change happens
									// at all.
									if (Xml_Ini.watami_flg)
										return;
									else 
										Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_menuStart;
								}
							}
							Mod_Init.g_FormMain.sendMsg(2);
							Mod_Init.g_FormMain.sendMsg(35);
						} else {
							Mod_Init.g_FormMain.LayoutMain.NextXmlFile = "viewCodeModeTable.xml";
							Mod_Init.g_FormMain.sendMsg(2);
							Mod_Init.g_FormMain.sendMsg(35);
						}
					}
				} else if ((Mod_Common.opMode == 2 || Mod_Common.opMode == 3)
						&& (Mod_Init.getClientID().equals(ss[1]) || Mod_Common
								.getNowTable().equals(ss[2]))) {
					if (ss.length > 3) {
						Mod_Init.setClientID(ss[3]);
						Mod_Common.TicketID = ss[3];
						Mod_Common.nowTicketID = ss[3];// 当前菜单历史画面的伝票/会计号（非收银系统的会计连番）
					}
				}
			}
		} else if (m_headNo.equals("49")) {//猜拳

			// A game result needs at least three lines. Line three becomes the result string, and
			// the play count is reset to 1.
			if (ss.length > 2) {// OK
				Mod_Common.g_GameTimes = 1;
				Mod_Common.g_GameResultStr = ss[2];
				Mod_Init.g_FormMain.sendMsg(49);
			}
		} else if (m_headNo.equals("C1")) {//watami 模式切换event
			// Line two is the new meal pattern and line three a ';' table list. A first entry of
			// "0" is replaced by the current table, so it always matches.
			String[] tableArr = ss[2].split(";");
			if (tableArr.length > 0) {// 0 means all the tabals
				if (tableArr[0].equals("0")) {
					tableArr[0] = Mod_Common.getNowTable();
				}
			}
			int k = 0;
			int shitou_change_flg = 0;
			for (k = 0; k < tableArr.length; k++) {
				if (Mod_Common.getNowTable().equals(tableArr[k])) {
					break;
				}
			}
			// Packets whose table list does not include this table are ignored.
			if (k != tableArr.length) {
				Log.e("C1","===========1===Current Meal ID:"+Mod_Common.getIniMeal());
				Log.e("C1","===========1===Set meal ID:"+ss[1]);
				// Only a change from pattern 2 to 3 (flag 2) is used later. The 1-to-2 case sets a
				// flag that is never read.
				if(Mod_Common.getIniMeal().equals("1") && ss[1].equals("2")){
					shitou_change_flg = 1;
				}else if(Mod_Common.getIniMeal().equals("2") && ss[1].equals("3")){
					shitou_change_flg = 2;
				}
				// The pattern changes only when broadcasts are not suppressed and either opMode is
				// 6 or all-pattern is 0. Otherwise handling stops. A packet repeating the current
				// pattern does nothing.
				if (Mod_Common.iniBcast == 0 && (Mod_Common.opMode == 6 || Mod_Common.iniAllPattern == 0)) {
					if(Mod_Common.getIniMeal().equals(ss[1]) ){
						
					}else{
						Mod_Common.udtTableFlg = false;
						if (ss[2] != "") {
							tableArr = ss[2].split(";");
							if (tableArr.length > 0) {// 0 means all the tabals
								if (tableArr[0].equals("0")) {
									tableArr[0] = Mod_Common.getNowTable();
								}
							}
							for (int i = 0; i < tableArr.length; i++) {
								if (Mod_Common.getNowTable().equals(tableArr[i])) {
									Mod_Common.udtTableFlg = true;
									break;
								}
							}
						} else {
							Mod_Common.udtTableFlg = true;
						}
						if (Mod_Common.udtTableFlg) {
							
							// An unknown pattern shows an error and pauses the heartbeat before
							// leaving, so no screen is refreshed with a missing pattern.
							if (!Mod_Common.setIniMeal(ss[1])) {
								Mod_Init.g_FormMain.sendMsg(11,"パターンは存在していません。\r\nマスタを更新してください。");
								Mod_Init.socketreceive.setFFPause();
								return;
							}
							// Fixed layouts refresh the dish select and menu forms in place. The
							// main layout first requires chkNowXmlFile and then reloads the menu
							// start or item search screen.
							if (Mod_Init.iFixLayout > 0) {// for 摄像头
								Log.e("C1","===========1===iFixLayout===");
							  if (Mod_Common.chkActivity(Mod_Init.g_FormDishSelect)) {
							  Log.e("C1","===========1===g_FormDishSelect===");
									//刷新画面
									Mod_Init.g_FormDishSelect.sendMsg(4, null);
									Mod_Init.g_FormMenu.sendMsg(2, null);
								} else if (Mod_Common.chkActivity(Mod_Init.g_FormMenu)) {
									Log.e("C1","===========1===g_FormDishSelect===");
									//刷新画面
									Mod_Init.g_FormMenu.sendMsg(2, null);
								} else {
									// 不在菜单画面 和 摄影头画面下 受信不处理
									return;
								}
							} else {
								if (!Mod_CommonSpe.chkNowXmlFile()) {
									return;
								}
								if (Mod_Init.bItemSearch) {
									Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_ItemSearch;
								} else {
									Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_menuStart;
								}
								Mod_Init.g_FormMain.sendMsg(2);
							}
	
	
	
							// 自动关闭PETTERN消息
							if (Mod_Init.g_FormMessageBox1 != null) {
								if (Mod_Common.getNowTable().equals(ss[1]))
									Mod_Common
											.finish(Mod_Init.g_FormMessageBox1);
							}
							// Hotpot mode 3 moving from pattern 2 to 3 shows a dedicated message
							// with -1. Every other change shows the pattern notice with "3000".
							if (Xml_Ini.hotpot_flg==3 && shitou_change_flg == 2 ){
								Mod_CommonSpe.MessageBox1Show(null, "common/shitou_msg4", "-1");
							}else{
								Mod_CommonSpe.MessageBox1Show(null, "FormMain/pattern","3000");
							}
	
						} else {
							Log.e("C1","===========1===udtTableFlg===false===");
						}
					
					}
				}else{
					return;
				}
			} 
			

		} else if (m_headNo.equals("29")) {//aiseki
			// In aiseki mode, field 1 of line two is the table. A match clears the order and the
			// ticket, then replaces any open message with the aiseki prompt.
			if (Mod_Init.bAiseki) {
				String[] sData = ss[1].split(",");
				if (sData.length > 1) {
					if (Mod_Common.getNowTable().equals(sData[1])) {
						//清除当前点餐内容
						Order.clear();
						Mod_Common.TicketID = "";
						if (Mod_Init.g_FormMessageBox1 != null) {
							Mod_Common.finish(Mod_Init.g_FormMessageBox1);
						}
						Mod_CommonSpe.MessageBox1Show(null,
								"viewStaffCall/prompt_aiseki",
								-1);
					}
				}
			}
		} else if (m_headNo.equals("E9")) {//返回等待画面
			// Returns the screen to waiting only in opMode 3, for this table, and while a menu,
			// item search or fixed-layout menu is showing.
			if (Mod_Common.opMode == 3) {
				if (Mod_Common.getNowTable().equals(ss[1])) {
					if (NowXmlFile.equals("menuMain"
							+ Mod_Common.getIniMeal() + ".xml")
							|| (NowXmlFile
									.equals("viewItemSearch.xml") && Mod_Init.bItemSearch)
							|| (Mod_Init.iFixLayout > 0 && Mod_Init.g_FormMenu != null)) {// 摄影头时
						// With table merging on, the ticket in line three must also match
						// nowTicketID.
						if ((Mod_Common.iniMergeTableFlg == 0)
								|| (Mod_Common.iniMergeTableFlg == 1 && Mod_Common.nowTicketID
										.equals(ss[2]))) {
							if (Mod_CommonSpe.int_NowDrinkBool == 1) {
								Mod_CommonSpe.int_NowDrinkBool = 0;
							}
							// 自动关闭HINT 消息
							if (Mod_Init.g_FormMessageBox1 != null) {
								Mod_Common.finish(Mod_Init.g_FormMessageBox1);
							}
							if(!NowXmlFile.equals(Mod_Xml.xml_viewCustomerModeTable)){
								Mod_CommonSpe.LoadViewCustomerModeTableWait();
								if (Mod_Init.iFixLayout == 3) {
									Mod_Init.gArriveTimes = 0;
									Mod_CommonSpe.HideAllArriveDialogForce(true);
								}
							}
							
						}
					}
				}
			}
			// The main form is cleaned for every E9, whether or not the screen changed.
			Mod_Common.clean(Mod_Init.g_FormMain);

		} else if (m_headNo.equals("F0")) {
			// Rebuilds a packet from the lines after the first, with a length field of body length
			// plus 8 and status "00", and dispatches it again. The old line two becomes the tail
			// of the new first line, so its first field becomes the command code.
			if (ss.length > 0) {
				String strtmp = "";
				for (int ilen = 1; ilen < ss.length; ilen++) {
					strtmp += ss[ilen] + "\r\n";
				}
				receiveAsyncCallBackRet(Mod_Common.ToString(strtmp.length() + 8,
						4)
						+ ",00," + strtmp);//收到补包后过滤处理命令
			}

			
		} else if (m_headNo.equals("81")) {//饮酒时间push
			// Handled only when chkNowXmlFile passes or a fixed layout is in use. Line two is the
			// minutes, line three the table, and an optional line four the meal pattern.
			if (Mod_CommonSpe.chkNowXmlFile() || Mod_Init.iFixLayout != 0) {
				if (ss.length < 3) {
					return;
				}
				//watami模式不显示
				if(Mod_Common.opMode == 1){
					return;
				}
				//卓号不同不处理
				if (!Mod_Common.getNowTable().equals(ss[2])) {
					return;
				}

				// 2 记录 饮酒时间

				int value = Mod_Common.ToInt(ss[1]);
				// A positive minute count sets the drink flag to 1. Zero or a negative value sets
				// it to 0.
				if (value > 0) {
					if (Mod_CommonSpe.int_NowDrinkBool == 0) {
						Mod_CommonSpe.int_NowDrinkBool = 1;
					}
				} else {
					if (Mod_CommonSpe.int_NowDrinkBool == 1) {
						Mod_CommonSpe.int_NowDrinkBool = 0;
					}
				}

				String msg = "";
				// ss[3] 朝夕模式
				if (ss.length > 3) {
					// 同时更新朝夕模式
					if (!ss[3].equals(Mod_Common.getIniMeal())) {
						Mod_Common.setIniMeal(ss[3]);

						if (Mod_Init.iFixLayout > 0) {// 摄影头版本必须自动转变菜单
							// 刷新卓号 & 刷新朝夕
							if (Mod_Common.chkActivity(Mod_Init.g_FormDishSelect)) {
								Mod_Init.g_FormDishSelect.sendMsg(4, null);
							} else if (Mod_Common.chkActivity(Mod_Init.g_FormMenu)) {
								Mod_Init.g_FormMenu.sendMsg(2, null);
							}
						} else {
							if (Mod_Init.bItemSearch) {
								Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_ItemSearch;
							} else {
								Mod_Init.g_FormMain.LayoutMain.NextXmlFile = Mod_Xml.xml_menuStart;
							}
							if (Xml_Ini.hotpot_flg==3){
								Mod_Init.g_FormMain.sendMsg(2, "fromShitou");
							}
							else	
								Mod_Init.g_FormMain.sendMsg(2);
						}
					}
				}

				// Messages are shown only for 0 to 1000 minutes. "0" uses its own text; otherwise
				// {time} is filled in, for example "30".
				if (value >= 0 && value <= 1000) {
					if (ss[1].equals("0"))
						msg = Mod_Common.NLSTR("FormMain/receiveAsyncCallback810");
					else {
						msg = Mod_Common.NLSTR("FormMain/receiveAsyncCallback81");
						msg = msg.replace("{time}", ss[1]);
					}

					if (Xml_Ini.inishowDrinkNotice == 1) {
						if (Mod_Common.chkActivity(Mod_Init.g_FormMessageBox1)) {
							Mod_Init.g_FormMessageBox1.finish();
						}
						Mod_CommonSpe.MessageBox1Show("common/messageBoxTitle",
								msg, "");
					}

					// 日式销售 倒计时
					if (Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2
							|| Xml_Ini.hotpot_flg==3) {
						Xml_Ini.g_iDrinkRestMinute = value;
						if (Xml_Ini.g_iDrinkRestMinute == 0) {
							Xml_Ini.g_strDrinkTime = "";
						} else {
							Xml_Ini.g_strDrinkTime = Mod_Common.getCurTime();
						}
					}

				}
			}
		} else if (m_headNo.equals("82")) {//到店计时

			// 1.判断是否合法模式：到店
			if (Mod_Common.opMode != 3) {
				Mod_File.WriteLog("82 process exception:" + "Mode wrong");
				return;
			}

			// 2.检查包长度是否合法
			if (ss.length != 2) {
				Mod_File.WriteLog("82 process data wrong");
				return;
			}
			// 3.检查当前是否已经显示倒数计时画面
			if (Mod_Init.g_FormMain.LayoutMain.getNowXmlFile().equals(
					"viewClearTableWait.xml")) {
				if (Mod_Init.int_ClearTableWait == 1) {
					return;
				}
			}

			// 4.判断接收到的卓号是否合法
			String[] sData = ss[1].split(",");
			int k = 0;
			for (k = 0; k < sData.length; k++) {
				if (Mod_Common.getNowTable().equals(sData[k])) {
					break;
				}
			}
			// A match anywhere in the comma list of tables switches the main form to the countdown
			// screen. Failures are logged rather than thrown.
			if (k != sData.length) {
				if (Mod_Init.g_FormMain != null) {
					try {
						Mod_Init.g_FormMain.LayoutMain.NextXmlFile = "viewClearTableWait.xml";
						Mod_Init.g_FormMain.sendMsg(2);
					} catch (Exception ex) {
						Mod_File.WriteLog("82 process exception:" + ex.getLocalizedMessage());
					}
				} else {
					Mod_File.WriteLog("82 process exception:" + "Mod_Init.g_FormMain is null");
				}

			}

		} else if (m_headNo.equals("83")) {//on-off线退店

			// Checkout. Ignored when already on the waiting screen or when the packet is not
			// exactly two lines. A match anywhere in the comma table list loads the waiting
			// screen.
			if (Mod_Init.g_FormMain.LayoutMain
					.getNowXmlFile()
					.equals(Mod_Xml.xml_viewCustomerModeTableWait)) {
				return;
			}
			if (ss.length != 2) {
				return;
			}
			String[] sData = ss[1].split(",");
			int k = 0;
			for (k = 0; k < sData.length; k++) {
				if (Mod_Common.getNowTable().equals(sData[k])) {
					break;
				}
			}
			if (k != sData.length) {
				Mod_CommonSpe.LoadViewCustomerModeTableWait();
			}
		}

	}

}
