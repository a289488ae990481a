/*
 * Builds the staff-call screen from FormStaffCall2.xml and sends call requests through
 * Mod_Socket.net_AA. While the layout loads, onAddBtn groups each minus, plus and count button
 * into a ListBtn row. A touch then does one of three things: it changes a row's count, sends a
 * single call at once, or, on "ok", joins every non-zero row into one request string. When the
 * socket reply is accepted, a prompt is shown and the screen closes. While alive, the activity
 * publishes itself as Mod_Init.g_FormStaffCall, and sendMsg lets other code route message codes 72
 * and 73 to the UI thread through handler.
 */
package galronor.semoor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_Socket;
import galronor.master.t_staffCall;
import galronor.model.Btn;

import org.dom4j.Element;

/**
 * 
 * 呼叫服务员页面.
 *
 */
public class FormStaffCall extends BascActivity {
	/**
	 * Id of the last single-type call. It is kept in a field so the later socket reply callback
	 * can choose the Aiseki prompt when the id is 3.
	 */
	private int staffcallid = 0;
	private Handler handler = null;
	
	/**
	 * One row of the screen: the minus button, the plus button, and the count button whose id is
	 * the staff-call id and whose text is the current count.
	 */
	class ListBtn {
		Btn item_sub = null;
		Btn item_add = null;
		Btn item_num = null;
	}
	
	/**
	 * Rows are filled in layout order by onAddBtn, and each row is complete only after its
	 * item_num button has been added.
	 */
	private List<ListBtn> listbtn = new ArrayList<ListBtn>();

    /** 析构方法. */
	protected void onDestroy() {
		listbtn.clear();
		listbtn = null;
		
		super.onDestroy();
		// Cleared after super.onDestroy so other code no longer reaches this activity through the
		// global.
		Mod_Init.g_FormStaffCall = null;
	}
	

	/** 构造加载方法; */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before the layout is built because the socket calls below are passed the global
		// rather than this.
		Mod_Init.g_FormStaffCall = this;

		LayoutMain = new BascLayout(this , new Mod_Interface.OnLayoutListener() {
			public void onTouchBtnUp(Btn btn) {
				String id = btn.getId();
				String name = btn.getName();
				if (btn.getBtnType().equals("back"))
				{
					FormStaffCall.this.finish();
				}
				else if (name.equals("ok"))
				{
					// Each row with a positive count adds ",id,count\r\n". For example, count 2 on
					// id 5 and count 1 on id 7 give ",5,2\r\n,7,1\r\n".
					String StaffArr = "";
					for(int i=0;i<listbtn.size();i++)
					{
						ListBtn lb = listbtn.get(i);
						if (Mod_Common.ToInt(lb.item_num.getText()) > 0)
						{
							StaffArr += ","+lb.item_num.getId()+","+lb.item_num.getText()+"\r\n";
						}
					}
					// When no row has a count, nothing is sent and the empty-selection prompt is
					// shown instead.
					if (StaffArr.equals(""))
					{
						Mod_CommonSpe.MessageBox1Show(null,"viewStaffCall/prompt_null");
						return;
					}
				
	                Mod_Socket.net_AA(Mod_Init.g_FormStaffCall,StaffArr, new Mod_Interface.OnSocketRetListener() {
	        			public void onSocketRet(String ret) {
	        				// The screen closes only when chkSocketData accepts the reply;
	        				// otherwise it stays open.
	        				if (Mod_Socket.chkSocketData(ret))	{
	        			        Mod_CommonSpe.MessageBox1Show(null, "viewStaffCall/prompt");
	    						FormStaffCall.this.finish();
	        				}
	        			}
	        		});
				}
				else if (name.equals("staffCall"))
				{
					// A direct call button sends its own id with count 1 and no line break. In
					// single mode nothing is sent and the screen just closes.
					String StaffArr = "," + id + ",1";
					if (Mod_Init.bSingleMode) {
						FormStaffCall.this.finish();
					}
					else	
					{
					    Mod_Socket.net_AA(Mod_Init.g_FormStaffCall,StaffArr, new Mod_Interface.OnSocketRetListener() {
							public void onSocketRet(String ret) {
								if (Mod_Socket.chkSocketData(ret))	{
									Mod_CommonSpe.MessageBox1Show(null, "viewStaffCall/prompt");
									FormStaffCall.this.finish();
								}
							}
						});
					}
				}
				else {
					for(int i=0;i<listbtn.size();i++) {
						ListBtn lb = listbtn.get(i);
						if (lb.item_sub.equals(btn))
						{
							// Minus: for example, text "3" becomes "2" and the minus stays
							// visible, while "1" becomes 0, so the text is cleared and the minus
							// is hidden again.
							int num = Mod_Common.ToInt(lb.item_num.getText()) - 1;
							if (num > 0) {
								lb.item_num.setText(num);
								lb.item_sub.setVisible(true);
							}
							else {
								lb.item_num.setText("");
								lb.item_sub.setVisible(false);
							}
						}
						else if (lb.item_add.equals(btn))
						{
							// Plus first requires the row's id to be a positive number known to
							// Mod_Master; otherwise the touch is ignored.
							if (Mod_Common.ToInt(lb.item_num.getId()) <= 0) return;
							t_staffCall tmpStf = Mod_Master.getStaffCall(lb.item_num.getId());
							if (tmpStf == null) return;
							//Type
							//0：单一型（点了后直接发送一次呼叫）
							//1：累积型（点了后数量加一）
							//其他：弹出提示信息
							if (tmpStf.getType()==0)
							{
								String StaffArr = "";
								StaffArr += ","+lb.item_num.getId()+","+"1"+"\r\n";
								// Stored in the field because the anonymous reply callback runs
								// later and reads it from there.
								staffcallid = Mod_Common.ToInt(lb.item_num.getId());
								if (StaffArr.equals(""))
								{
									Mod_CommonSpe.MessageBox1Show(null,"viewStaffCall/prompt_null");
								}
								else
								{
								    if (Mod_Init.bSingleMode) {
										FormStaffCall.this.finish();
										return;
									}
									else	{
									    Mod_Socket.net_AA(Mod_Init.g_FormStaffCall,StaffArr, new Mod_Interface.OnSocketRetListener() {
											public void onSocketRet(String ret) {
												if (Mod_Socket.chkSocketData(ret))	{
													// In Aiseki mode, a call to id 3 first closes any
													// open message box and then shows its own prompt
													// with an extra argument of -1. Every other call
													// gets the standard prompt.
													if (Mod_Init.bAiseki && staffcallid==3)
													{
														if (Mod_Init.g_FormMessageBox1!=null)
														{
															Mod_Common.finish(Mod_Init.g_FormMessageBox1);
														}
														Mod_CommonSpe.MessageBox1Show("","viewStaffCall/prompt_aiseki", -1);
													}
													else
													{
														Mod_CommonSpe.MessageBox1Show("", "viewStaffCall/prompt");
													}
													FormStaffCall.this.finish();
												}
											}
										});
									}
								}
							}
							else if (tmpStf.getType()==1)
							{
								// The cumulative type only raises the count shown; the request is
								// sent later, when "ok" is pressed.
								int num = Mod_Common.ToInt(lb.item_num.getText()) + 1;
								if (num > 0) {
									lb.item_num.setText(num);
									lb.item_sub.setVisible(true);
								}
								else {
									lb.item_num.setText("");
									lb.item_sub.setVisible(false);
								}
							}
							else
							{
								// Any type other than 0 or 1 shows the empty-selection prompt and
								// sends nothing.
								Mod_CommonSpe.MessageBox1Show(null,"viewStaffCall/prompt_null");
							}
						}
						else if (lb.item_num.equals(btn))
						{
							
						}
					}
				}
			}
			
			public void onTouchBtnDown(Btn btn) {
				
			}
			
			public void onScrollTo() {
			}
			
			public void onAddBtn(Element element, Btn btn) {
				String id = btn.getId();
				String btntype = btn.getBtnType();

				// A label's text is replaced with the staff-call name looked up by its id. The
				// text is left unchanged if the id is unknown.
				if (btntype.equals("staffCall_lab")) 
				{
					t_staffCall staffcall = Mod_Master.getStaffCall(id);
					if (staffcall != null) {
						btn.setText(staffcall.getName());
					}
			    }
				else if (btntype.equals("item_sub")) 
				{
					btn.bitmap1.setBitmap("minus.png");
					btn.bitmap2.setBitmap("minus.png");
					btn.setVisible(false);
					btn.setEnabled(true);
					
					// Each item_sub starts a new row, so the layout must list item_sub before that
					// row's item_add and item_num. An item_add or item_num seen first would call
					// get(-1) and throw. The minus starts hidden because the count starts empty.
					listbtn.add(new ListBtn());
					listbtn.get(listbtn.size()-1).item_sub = btn;
				}
				else if (btntype.equals("item_add")) 
				{
					listbtn.get(listbtn.size()-1).item_add = btn;
				}
				else if (btntype.equals("item_num")) 
				{
					listbtn.get(listbtn.size()-1).item_num = btn;
				}
			}
			
			public void onParseXmlPage(String fileName,Element screen,
					LinearLayout layoutmain,
					int _x,int _y) { }

		});

		setContentView(LayoutMain);
		LayoutMain.LoadXml("FormStaffCall2.xml");

		// The handler is created on the thread running onCreate, so handleMessage runs on the UI
		// thread even when sendMsg is called from another thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
					case 72:
						String retStr = (String) msg.obj;
						Mod_CommonSpe.ShowArriveDialog(FormStaffCall.this, retStr);
						break;
					case 73:
						Mod_CommonSpe.startScreenSaverForMT(FormStaffCall.this);
						break;

					default:
						break;
				}
			}
		};
	}

	/**
	 * Posts flag and obj to handler. It must not be called before onCreate has run, because
	 * handler is null until then.
	 */
	public void sendMsg(int flag, Object obj) {
		// 获取消息对象
		Message msg = Message.obtain();
		msg.what = flag;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

}
