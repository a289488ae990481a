package galronor.semoor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Socket;
import galronor.common.Xml_Ini;
import galronor.common.Xml_Local;
import galronor.model.Btn;
import galronor.model.Order;

/**
 * 点击空闲 进入选品界面
 */
public class FormDoubleTableWaitActivity extends BascActivity implements View.OnClickListener {

	private TextView txt_SysFunc_Left, txt_SysFunc_Right; // 管理员入口1
	private Button txtLeftTableNameTextView; // 空闲界面
	private Button txtRightTableNameTextView; // 空闲界面
	private int sys_func_count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen as the global handle. The callbacks below reach the activity
		// through it, and finish() sets it back to null.
		Mod_Init.g_FormDoubleTableWaitActivity = this;
		
		setContentView(R.layout.customertablewait_layout);
		cover_img = (ImageView) findViewById(R.id.cover_img);
		// A null flag means this is the first creation since the process started. It marks data as
		// loaded, sends message 6 to the main form and shows cover1.jpg; every later creation
		// shows cover.jpg.
		if(Mod_Init.bolLoadData == null){
			Mod_Init.bolLoadData = true;
			Mod_Init.g_FormMain.sendMsg(6);
			Bitmap CurPageBitmap = Mod_Bitmap.LoadBMP("cover1.jpg");
			Drawable d = new BitmapDrawable(
					Mod_Init.g_FormDoubleTableWaitActivity.getResources(),
					CurPageBitmap);
			cover_img.setImageDrawable(d);
		}else{
			Mod_File.WriteLog("更新过一次master之后 ，可以直接获得双桌画面的背景 l1/cover.jpg");
			Bitmap CurPageBitmap = Mod_Bitmap.LoadBMP("cover.jpg");
			Drawable d = new BitmapDrawable(
					Mod_Init.g_FormDoubleTableWaitActivity.getResources(),
					CurPageBitmap);
			cover_img.setImageDrawable(d);
		}
		txt_SysFunc_Left = (TextView) findViewById(R.id.btnsetting_left);
		txt_SysFunc_Right = (TextView) findViewById(R.id.btnsetting_right);
		txtLeftTableNameTextView = (Button) findViewById(R.id.txt_lefttablename);
		txtRightTableNameTextView = (Button) findViewById(R.id.txt_righttablename);
		txt_SysFunc_Left.setOnClickListener(this);
		txt_SysFunc_Right.setOnClickListener(this);
		txtLeftTableNameTextView.setOnClickListener(this);
		txtRightTableNameTextView.setOnClickListener(this);
		String leftTable = Mod_Common.getNowLeftTableName();
		// With no stored left table name, the current table becomes the left table and its id is
		// saved. This means a left tap always has an id to pass to setNowTableId.
		if(leftTable.isEmpty()){
			leftTable = Mod_Common.getNowTableName();

			String left_tableid = Mod_Common.getNowTable();
			Mod_Common.setNowLeftTableId(left_tableid);
			Xml_Local.WriteLocalXml("nowLeftTable", left_tableid);
		}
		txtLeftTableNameTextView.setText(leftTable);
		txtRightTableNameTextView.setText(Mod_Common.getNowRightTableName());
	}

	@Override
	public void onClick(View v) {
		// Both setting labels share one tap counter. Tapping the other side, or a table button
		// that sets the other side, restarts it. Example: left, left, right gives a count of 1,
		// not 3.
		if (v == txt_SysFunc_Left || v == txt_SysFunc_Right) {
			
			if (v == txt_SysFunc_Left) {
				if(Mod_Init.iSelectedTable == 1){
					sys_func_count = 0;
				}
				Mod_Init.iSelectedTable = -1;
				
			} else if (v == txt_SysFunc_Right) {
				if(Mod_Init.iSelectedTable == -1){
					sys_func_count = 0;
				}
				Mod_Init.iSelectedTable = 1;
			}
			sys_func_count++;
			// The fifth consecutive tap on one side opens the manager login. The listener is set
			// after startActivity and only runs when login is confirmed. It then closes this
			// screen and pushes the view stack, so back returns to the first page.
			if (sys_func_count == 5) {
				sys_func_count = 0;
				//进入设置界面的登录密码窗口
				Intent intent = new Intent();
	
				intent.setClass(this, FormManagerLogin.class);
				startActivity(intent);
	
				// 点击确定后 跳转到设置界面
				Mod_Interface.FormLoginListener = new Mod_Interface.OnClickOkListener() {
	
					@Override
					public void onClickOk() {
						Mod_Init.g_FormDoubleTableWaitActivity.finish();
						Mod_Init.g_FormMain.pushViewStack(); // 返回时可以返回首页
						Mod_Init.g_FormMain.LoadView("viewSetGamen.xml");
	
					}
				};
	
			}
		} else if(v == txtRightTableNameTextView) {
			// The right side has no table until one is picked from the server list. After that,
			// the stored right table id is reused.
			Mod_Init.iSelectedTable = 1;
			if(Mod_Common.getNowRightTable().isEmpty()){
				selectTable();
			}else{
				Mod_Common.setNowTableId(Mod_Common.getNowRightTable());
				JumpToOrderMenu();
			}
		}else if(v == txtLeftTableNameTextView) {
			// The left side always has a table id, because onCreate assigns one.
			Mod_Init.iSelectedTable = -1;
			Mod_Common.setNowTableId(Mod_Common.getNowLeftTable());
			JumpToOrderMenu();
		}
	}
	private void selectTable(){
		// Runs in single mode even if the response is null. The response is kept in modeTmpStr so
		// the confirm listener can parse it later.
		Mod_Socket.net_BE(this,new Mod_Interface.OnSocketRetListener(){

			@Override
			public void onSocketRet(String response) {
				if ((Mod_Init.bSingleMode == true)||(response != null)) {
					Intent intent = new Intent();
					intent.putExtra("ret", response);
					Mod_Init.modeTmpStr = response;
					intent.putExtra("type", "A");
					intent.setClass(Mod_Init.g_FormMain, FormTableSelect.class);
					FormDoubleTableWaitActivity.this.startActivity(intent);

					Mod_Interface.FormTableSelectConfirmListener = new Mod_Interface.OnTouchBtnListener() {
						@Override
						public void onTouchBtn(Btn btn) {
							String id = btn.getId();
							// 放于设置桌子id
							if (!Mod_Common.getNowTable().equals(id)) {
								Mod_Common.setNowTableId(id);
								Xml_Local.WriteLocalXml("nowTable", id);
							}
							String[] sdata = Mod_Socket
									.GetSocketArr(Mod_Init.modeTmpStr);
							if (sdata != null) {
								Mod_Common.TicketID = "";
								Mod_Common.nowTicketID = "";
								// Data rows start at index 2. Rows with fewer than three comma
								// fields are skipped. Field 0 is matched against the table id and
								// field 2 is taken as the ticket; the first match wins.
								for (int i = 2; i < sdata.length; i++) {
									String[] fields = sdata[i].split(",");
									if (fields.length < 3)
										continue;

									// 比较桌子id，否则继续下一个循环
									if (!(fields[0].equals(id))) {
										continue;
									}

									Mod_Common.TicketID = fields[2];
									Mod_Common.nowTicketID = fields[2];
									break;
								}
							}
							// The right table id is saved even when no ticket was found.
							Xml_Local.WriteLocalXml("nowRightTable", id);
							Mod_Common.setNowRightTableId(id);
							// Only nowTicketID carries the found ticket into the check below,
							// because TicketID is cleared here whatever the loop found.
							Mod_Common.TicketID = "";
							Mod_Init.g_FormMain.clearViewStack();
							if(!Mod_Common.nowTicketID.equals("")) {
								Mod_Init.g_FormDoubleTableWaitActivity.finish();
								Intent intent = new Intent();
								intent.setClass(Mod_Init.g_FormMain, FormMenu.class);
								FormDoubleTableWaitActivity.this.startActivity(intent);
							}else{
								Mod_CommonSpe.MessageBox1Show(null,
										"FormMain/tableNull");
							}
						}// onTouchBtn()
					};// FormTableSelectConfirmListener
				}
			}
		});
	}
	private void JumpToOrderMenu(){
		// Single mode opens the menu only when iFixLayout > 0 and skips the server call. Networked
		// mode does nothing while an APK update runs with a fixed layout.
		if (Mod_Init.bSingleMode == true) {

			if (Mod_Init.iFixLayout > 0) {

				Intent intent = new Intent();
				intent.setClass(Mod_Init.g_FormMain, FormMenu.class);
				startActivityForResult(intent, 0);

			}
		} else {
			// 更新程序APK 中 ，执行完更新 ，不进入菜单界面
			if (!(Mod_Init.bUpdateAPK && Mod_Init.iFixLayout > 0)) {
				if (Mod_Init.bWIFIScanCanceled) {
					Mod_Init.g_FormMain.showWIFIConfirm();
				} else {
					Mod_Socket.net_BC(this, new Mod_Interface.OnSocketRetListener() {
						@Override
						public void onSocketRet(String data) {
							String[] ret = Mod_Socket.get_BC(data);
							// An empty result leaves this screen open and changes no state.
							if (ret.length > 0) {
								if (Xml_Ini.iniSushi == 1) {
									Mod_Common.TicketID = ret[0].split(",")[0];
								} else {
									Mod_Common.TicketID = ret[0].split(",")[0];
								}
								Mod_Common.nowTicketID = Mod_Common.TicketID;
								Order.OrderList.clear();
								// 结账按钮: 寿司模式 或 有效的结账传票时可用
								boolean accountEnabled = !(Xml_Ini.iniSushi != 1
										&& (Mod_Common.iniAccount != 1
												|| "".equals(Mod_Common.TicketID)
												|| Mod_Common.TicketID.startsWith("T")));
								Mod_Init.g_FormMain.SetBtnEnabled("account", accountEnabled);
								String[] retTmpArr = ret[0].split(",");
								// The third field is drink rest minutes. A value of 0 clears the
								// drink time; any other value stamps the current time as the
								// start. Example: "A,B,90" gives 90.
								if (retTmpArr.length > 2) {
									Xml_Ini.g_iDrinkRestMinute = Mod_Common.ToInt(retTmpArr[2]);
									if (Xml_Ini.g_iDrinkRestMinute == 0) {
										Xml_Ini.g_strDrinkTime = "";
									} else {
										Xml_Ini.g_strDrinkTime = Mod_Common.getCurTime();
									}
								}
								Mod_Init.g_FormDoubleTableWaitActivity.finish();
								// The table id is taken again from iSelectedTable: -1 means left
								// and 1 means right.
								if (Mod_Init.iSelectedTable == -1) {
									Mod_Common.setNowTableId(Mod_Common.getNowLeftTable());
								} else {
									Mod_Common.setNowTableId(Mod_Common.getNowRightTable());
								}
								Intent intent = new Intent();
								intent.setClass(Mod_Init.g_FormMain, FormMenu.class);
								FormDoubleTableWaitActivity.this.startActivity(intent);
							}
						}
					});
				}
			}
		}

	
	}

	private ImageView cover_img;
	/**
	 * The leading zeros make this an octal literal, but its value is still 0.
	 */
	public final int HANDLER_MSG_FRESH_BLACKGROUND_IMAGE = 0000;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Mod_File.WriteLog("处理handleMessage->" + msg.what + "中");

			// 根据返回值处理画面
			switch (msg.what) {
			case HANDLER_MSG_FRESH_BLACKGROUND_IMAGE://0000
				
				Mod_File.WriteLog("master更新结束 ，重新获得双桌画面的背景 l1/cover.jpg");
				Bitmap CurPageBitmap = Mod_Bitmap.LoadBMP("cover.jpg");
				Drawable d = new BitmapDrawable(
						Mod_Init.g_FormDoubleTableWaitActivity.getResources(),
						CurPageBitmap);
				cover_img.setImageDrawable(d);
				break;
			}
		}
	};
	/**
	 * Posts the message to the handler, so the background swap runs on the thread that created the
	 * activity.
	 */
	public void sendMsg(int what) {
	
		Message msg = Message.obtain();
		msg.what = what;
		handler.sendMessage(msg);
	}
	@Override
	public void finish() {
		// The handle is cleared before finishing, so code checking it treats this screen as gone.
		Mod_Init.g_FormDoubleTableWaitActivity = null;
		Mod_File.WriteLog("FormDoubleTableWaitActivity finish, g_FormDoubleTableWaitActivity==null");
		super.finish();
	}
}
