/*
 * Carries one socket exchange's state: outgoing and received data, ports, data number, listener,
 * context, send time and retry counters. Callers bump the counters with sendcount_add and
 * readcount_add. They then ask Sendtimerout or readtimerout whether another attempt is allowed,
 * which holds while the count is below its maximum (defaults 5 sends, 10 reads). Clone builds a
 * new instance field by field, so counters and flags are duplicated while the context, listener
 * and Date references are shared.
 */
package galronor.model;

import android.content.Context;

import java.util.Date;

import galronor.common.Mod_Interface;

public class SocketData {
	/**
	 * Upper bound checked by readtimerout; the four-argument constructor can replace it.
	 */
	public int maxread = 10;
	public int maxsend = 5;
	public boolean success = false;
	/**
	 * Starts at 0 and only rises through readcount_add or setReadcount; nothing here resets it
	 * automatically.
	 */
	private int readcount = 0;
	private int sendcount = 0;
	private String dataNo = "";
	private String senddata = "";
	private String receivedata = "";
	private String port = "";
	private String sendport = "";
	private Context context = null;
	private Date sendTime = null;
	private Mod_Interface.OnSocketRetListener listener = null;
	private boolean BlockFlg = false;
	/**
	 * Holds -1 until setSocketSendTimerInterval stores another value; this class never reads it
	 * itself.
	 */
	private int SocketSendTimerInterval = -1;
	private boolean SocketOutOfTimeMessageBoxShowFlg = true;
	public SocketData() {

	}

	/**
	 * The counts set the limits maxread and maxsend, not the current readcount and sendcount,
	 * which stay 0.
	 */
	public SocketData(int ReadCount,int SendCount,String DataNo,String Port) {
		this.maxread = ReadCount;
		this.maxsend = SendCount;
		this.dataNo  = DataNo;
		this.port    = Port;
	}
	

	/**
	 * Keeps the default limits of 10 reads and 5 sends.
	 */
	public SocketData(String DataNo,String Port) {
		this.dataNo  = DataNo;
		this.port    = Port;
	}
	
	public SocketData(String Port) {
		this.port    = Port;
	}
	
	/**
	 * Counters carry over, so a clone taken after two sends reports getSendcount() == 2 and allows
	 * only three more sends under the default limit.
	 */
	public SocketData Clone(){
		SocketData sd = new SocketData();
		sd.maxread = this.maxread;
		sd.maxsend = this.maxsend;
		sd.success = this.success;
		sd.readcount = this.readcount;
		sd.sendcount = this.sendcount;
		sd.dataNo = this.dataNo;
		sd.senddata = this.senddata;
		sd.receivedata = this.receivedata;
		sd.port = this.port;
		sd.sendport = this.sendport;
		sd.context = this.context;
		sd.sendTime = this.sendTime;
		sd.listener = this.listener;
		sd.BlockFlg = this.BlockFlg;
		sd.SocketSendTimerInterval = this.SocketSendTimerInterval;
		sd.SocketOutOfTimeMessageBoxShowFlg = this.SocketOutOfTimeMessageBoxShowFlg;
		return sd;
	}
	public int getReadcount() {
		return readcount;
	}

	public void setReadcount(int readcount) {
		this.readcount = readcount;
	}

	public int getSendcount() {
		return sendcount;
	}

	public void setSendcount(int sendcount) {
		this.sendcount = sendcount;
	}

	public String getDataNo() {
		return dataNo;
	}

	public void setDataNo(String dataNo) {
		this.dataNo = dataNo;
	}

	public String getSenddata() {
		return senddata;
	}

	public void setSenddata(String senddata) {
		this.senddata = senddata;
	}

	public String getSendPort() {
		return sendport;
	}

	public void setSendPort(String Port) {
		this.sendport = Port;
	}
	
	public String getReceivedata() {
		return receivedata;
	}

	public void setReceivedata(String receivedata) {
		this.receivedata = receivedata;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public Mod_Interface.OnSocketRetListener getListener() {
		return listener;
	}

	public void setListener(Mod_Interface.OnSocketRetListener listener) {
		this.listener = listener;
	}

	public boolean getBlockFlg() {
		return BlockFlg;
	}

	public void setBlockFlg(boolean BlockFlg) {
		this.BlockFlg = BlockFlg;
	}
	
	public int getSocketSendTimerInterval() {
		return SocketSendTimerInterval;
	}

	public void setSocketSendTimerInterval(int SocketSendTimerInterval) {
		this.SocketSendTimerInterval = SocketSendTimerInterval;
	}
	
	public boolean getSocketOutOfTimeMessageBoxShowFlg() {
		return SocketOutOfTimeMessageBoxShowFlg;
	}

	public void setSocketOutOfTimeMessageBoxShowFlg(boolean SocketOutOfTimeMessageBoxShowFlg) {
		this.SocketOutOfTimeMessageBoxShowFlg = SocketOutOfTimeMessageBoxShowFlg;
	}
	
	/*
	 * send继续与否
	 */
	public boolean Sendtimerout() {
		// With maxsend 5, counts 0 through 4 return true and 5 or more return false, so five
		// attempts fit if the counter is bumped once per attempt; maxsend 0 allows none.
		if (sendcount < maxsend) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * read 继续与否
	 */
	public boolean readtimerout() {
		// Same rule as Sendtimerout: with the default maxread of 10, counts 0 through 9 allow
		// another read.
		if (readcount < maxread) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * send 累加
	 */
	public void sendcount_add() {
		// No cap is applied here; the count keeps rising past maxsend, and Sendtimerout simply
		// keeps returning false.
		sendcount++;
	}

	/*
	 * read 累加
	 */
	public void readcount_add() {
		readcount++;
	}
	
}
