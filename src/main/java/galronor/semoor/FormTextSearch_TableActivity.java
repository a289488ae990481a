/*
 * Fetches the table list with net_BE on every onResume and stores the raw reply in
 * Mod_Init.modeTmpStr. It keeps the rows whose second field is "1" in has_TableInfo, keyed by
 * table id, and refreshes the table list through mHandler. The OK button reads both the map and
 * the stored reply. The map decides sharing and which path opening takes, and the reply supplies
 * the ticket id. Keypad digits build the password in buffer, and checkLogin compares it with the
 * password of the staff row picked from the authority-1 list.
 */
package galronor.semoor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import galronor.adapter.FormTextSearchStaff_Adapter;
import galronor.adapter.FormTextSearchTableSelect_Adapter;
import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_Socket;
import galronor.common.Xml_Local;
import galronor.master.t_staff;
import galronor.master.t_table;
import galronor.util.CommonNumDialog;

/**
 * Table picker for text search. The user chooses a table and a manager and keys the manager's
 * password on the on-screen pad. An idle table then asks for a guest count and opens, and a table
 * already in use goes straight to FormTextSearch.
 */
public class FormTextSearch_TableActivity extends ControlActivity implements
		View.OnClickListener {

	private ListView table_listView, staff_listView;
	private FormTextSearchTableSelect_Adapter m_TableAdapter;
	private FormTextSearchStaff_Adapter m_Staff_Adapter;
	/**
	 * Holds only staff whose authority is 1, filled in initView. Positions here match the staff
	 * adapter rows, which checkLogin relies on when it indexes by the selected row.
	 */
	private List<t_staff> staff_list = new ArrayList<t_staff>();
	/**
	 * Set by checkLogin whenever a staff row is selected, even if the password fails. It is read
	 * at the table switch only after checkLogin returned 0.
	 */
	private t_staff staffSelect = null;
	private Button btn_ok, btn_delete;
	private EditText tv_Passwd;
	private TextView txt_title;
	private Handler mHandler;
	/**
	 * Counts taps on the title. It resets to zero at the fifth tap.
	 */
	private int sys_func_count; // 管理画面计数

	/**
	 * Maps each table id to its whole reply row, and is rebuilt on each net_BE reply. onDestroy
	 * sets it to null, and the socket callback checks for that.
	 */
	public HashMap<String, String> has_TableInfo = new HashMap<String, String>();
	public HashMap<String, t_table> has_TableSelect_Btn = new HashMap<String, t_table>();
	/**
	 * Keypad buttons. onClick identifies a pressed key by its index in this list.
	 */
	private List<Button> btnNumList = new ArrayList<Button>();;
	/**
	 * Digits keyed on the pad. The password field's text is reset from this buffer on every key or
	 * delete.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Created on the first showGuestNumDialog call and reused afterwards.
	 */
	private CommonNumDialog m_CommonNumDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager-login listener uses this global to finish this screen. onDestroy clears it.
		Mod_Init.g_FormTextSearch_TableActivity = this;
		setContentView(R.layout.formtextsearchtableactivity);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 通过SOCKET取得桌子信息
		Mod_Socket.net_BE(Mod_Init.g_FormMain,
				new Mod_Interface.OnSocketRetListener() {
					@Override
					public void onSocketRet(String ret) {
						// onDestroy nulls the map, so a reply that arrives after the screen has
						// closed is dropped here.
						if (has_TableInfo == null) {
							return;
						}
						if (Mod_Init.bSingleMode || (ret != null)) {

							String[] sdata = Mod_Socket.GetSocketArr(ret);

							// The raw reply is kept so that onClick can find the chosen table's
							// ticket id without another request.
							Mod_Init.modeTmpStr = ret;
							if (sdata != null) {
								has_TableInfo.clear();

								// Rows start at index 2 and are comma-separated, with the table id
								// first. A row "12,1,..." is stored under "12", while "12,0,..."
								// is skipped.
								for (int i = 2; i < sdata.length; i++) {

									String[] fields = sdata[i].split(",");

									if (fields[1].equals("1")) {

										has_TableInfo.put(fields[0], sdata[i]);
									}
								}
							}

							// The refresh is posted even when sdata is null, which redraws the
							// list with the previous map.
							mHandler.sendEmptyMessage(0);
						}
					}
				});
	}

	private void initView() {

		tv_Passwd = (EditText) findViewById(R.id.passwdet);
		// The password field stays unfocusable until a staff row is picked.
		tv_Passwd.setFocusable(false);
		btn_ok = (Button) findViewById(R.id.btnconfirm);
		btn_ok.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.title);
		txt_title.setOnClickListener(this);
		btn_delete = (Button) findViewById(R.id.btndelete);
		btn_delete.setOnClickListener(this);

		// 输入键盘

		int[] id = new int[] {R.id.Button10, R.id.Button01, R.id.Button03, R.id.Button04, R.id.Button06,
				R.id.Button07, R.id.Button08, R.id.Button05, R.id.Button02, R.id.Button09 };

		// The digit appended on a press is the button's own text. The order of this array only
		// fixes each button's index in btnNumList, not its value.
		for (Integer i : id) {
			btnNumList.add((Button) findViewById(i));
			((Button) findViewById(i)).setOnClickListener(this);
		}

		// 取得权限为1的职员
		for (t_staff staff : Mod_Master.Staff) {
			if (staff.getAuthority() == 1) {
				staff_list.add(staff);
			}
		}

		m_Staff_Adapter = new FormTextSearchStaff_Adapter(this, staff_list);
		staff_listView = (ListView) findViewById(R.id.manager_listview);
		staff_listView.setAdapter(m_Staff_Adapter);
		staff_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av, View v,
							int position, long id) {

						// Tapping the row that is already selected does nothing. A new row makes
						// the password field focusable and gives it focus.
						if (m_Staff_Adapter.getmSelectedIndex() != position) {

							tv_Passwd.setFocusable(true);
							tv_Passwd.setFocusableInTouchMode(true);
							tv_Passwd.requestFocus();
							tv_Passwd.findFocus();
							m_Staff_Adapter.setmSelectedIndex(position);
							m_Staff_Adapter.notifyDataSetChanged();
						}
					}
				});

		// 桌子一览
		m_TableAdapter = new FormTextSearchTableSelect_Adapter(this,
				Mod_Master.Table, "A");
		table_listView = (ListView) findViewById(R.id.listView1);

		table_listView.setAdapter(m_TableAdapter);
		table_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av, View v,
							int position, long id) {

						// onClick reads this index, and treats -1 as no table chosen.
						if (m_TableAdapter.getmSelectedIndex() != position) {

							m_TableAdapter.setmSelectedIndex(position);
							m_TableAdapter.notifyDataSetChanged();
						}
					}

				});

		// Created in initView on the UI thread, so handleMessage runs there. Every message,
		// whatever its what, just redraws the table list.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				if (m_TableAdapter != null)
					m_TableAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void onClick(View v) {
		if (v == btn_ok) {

			// Checks run in this order: table, password, login, sharing. Each failure shows a
			// toast and returns without changing any state.
			int table_index = m_TableAdapter.getmSelectedIndex();
			if (table_index == -1) {
				Mod_Common.showToast(this, "Please choose a table");
				return;
			}

			if (TextUtils.isEmpty(tv_Passwd.getText().toString())) {
				Mod_Common.showToast(this, "Please enter manager id");
				return;
			}

			// 确认职员和密码
			int login = checkLogin();
			// checkLogin returns -1 when no staff row is selected and -2 when the password does
			// not match, and each case gets its own message.
			if (login != 0) {
				Mod_Common.showToast(this, login == -1 ? R.string.relogin_err : R.string.relogin_err2);
				return;
			}

			String id = Mod_Master.Table.get(table_index).getId();

			// 桌子在使用中的时候检查是否共用
			if (has_TableInfo.containsKey(id)) {

				// A table counts as shared when field 7 or field 8 of its row is "10". Rows too
				// short to have those fields pass as not shared.
				String[] table_infor = has_TableInfo.get(id).split(",");

				// 共用桌子的话退出
				if ((table_infor.length > 7 && table_infor[7].equals("10"))
						|| (table_infor.length > 8 && table_infor[8]
								.equals("10"))) {

					Mod_Common.showToast(this, "Cannot operate sharing table");
					return;
				}

			}

			String[] sdata = Mod_Socket.GetSocketArr(Mod_Init.modeTmpStr);
			if (sdata != null) {
				// 取得该桌子对应的账单编号
				Mod_Common.TicketID = "";
				Mod_Common.nowTicketID = "";
				for (int i = 2; i < sdata.length; i++) {

					String[] fields = sdata[i].split(",");

					if (fields.length >= 3 && fields[0].equals(id)) {

						Mod_Common.TicketID = fields[2];
						Mod_Common.nowTicketID = fields[2];
						break;
					}
				}
			}

			// The current table, its saved local value and nowStaff change only when a different
			// table is chosen. Re-picking the same table keeps the earlier nowStaff.
			if (!Mod_Common.getNowTable().equals(id)) {

				Mod_Common.setNowTableId(id);

				Xml_Local.WriteLocalXml("nowTable", id);

				Mod_Init.nowStaff = staffSelect.getId();
			}

			// A table absent from the map first asks for a guest count, with 3 passed as the
			// dialog's limit, and is then opened through net_40.
			if (!has_TableInfo.containsKey(id)) {

				// 桌子未启用
				showGuestNumDialog("Enter people number", 3);
			} else {
				// 桌子已启用
				Intent intent = new Intent(this, FormTextSearch.class);
				startActivity(intent);
				this.finish();
			}
		} else if (v == txt_title) {
			// The fifth tap on the title opens FormManagerLogin and restarts the count.
			sys_func_count++;

			if (sys_func_count == 5) {
				sys_func_count = 0;

				Intent intent = new Intent();
				intent.setClass(this, FormManagerLogin.class);
				startActivity(intent);

				// When the login reports OK, this listener finishes the screen through the global
				// reference and loads viewSetGamen.xml into FormMain.
				Mod_Interface.FormLoginListener = new Mod_Interface.OnClickOkListener() {

					@Override
					public void onClickOk() {
						Mod_Init.g_FormTextSearch_TableActivity.finish();
						Mod_Init.g_FormMain.pushViewStack();
						Mod_Init.g_FormMain.LoadView("viewSetGamen.xml");
					}

				};
			}

		} else if (v == btn_delete) {

			// Removes the last keyed digit. An empty buffer is left as it is.
			if (buffer.length() != 0) {
				int location = buffer.length() - 1;
				buffer.deleteCharAt(location);
				tv_Passwd.setText(buffer.toString());
			}

		} else {

			// Any other clicked view is looked up among the keypad buttons. Views not in the list
			// give -1 and are ignored.
			int index = btnNumList.indexOf(v);

			if (index >= 0) {
				buffer.append(btnNumList.get(index).getText().toString());
				tv_Passwd.setText(buffer.toString());
			}
		}
	}

	/**
	 * Compares the field's text with the password of the staff at the selected row. It returns -1
	 * with no row selected, 0 on a match and -2 otherwise.
	 */
	private int checkLogin() {

		int ret = -1;

		String PWD = tv_Passwd.getText().toString();

		int indexSelect = m_Staff_Adapter.getmSelectedIndex();

		// 确定是否选择人员
		if (indexSelect < 0) {

			ret = -1;

		} else {

			ret = -2;

			t_staff staff = staff_list.get(indexSelect);

			if (staff == null) {
				ret = -2;
			} else {
				if (PWD.equals(staff.getPw())) {

					ret = 0;
				}

				staffSelect = staff;
			}
		}
		return ret;
	}

	/**
	 * Builds the dialog once, and later calls only update its title and limit. On confirm, the
	 * value becomes Mod_Common.nowMan as an int and SimpleOpenTable runs. The dialog is dismissed
	 * after that call returns.
	 */
	public void showGuestNumDialog(String title, int maxLenth) {
		if (m_CommonNumDialog == null) {
			m_CommonNumDialog = new CommonNumDialog(this, maxLenth);
			m_CommonNumDialog.setDecimal(false);
			m_CommonNumDialog.setTitle(title);
			m_CommonNumDialog.bCallbackShutdown = true;
			m_CommonNumDialog.setCanceledOnTouchOutside(false);
			m_CommonNumDialog.setCallBack(new CommonNumDialog.paydialogCallBack() {
				@Override
				public void advanceOperate(String strValue) {
					final int guestNum = Mod_Common.ToInt(strValue);
					Mod_Common.nowMan = guestNum;

					SimpleOpenTable();

					m_CommonNumDialog.dismiss();
				}

				@Override
				public void close() {
				}
			});
		} else {
			m_CommonNumDialog.setTitle(title);
			m_CommonNumDialog.setMaxNum(maxLenth);
		}

		// Showing is skipped while the dialog is already on screen.
		if (!m_CommonNumDialog.isShowing()) {
			m_CommonNumDialog.setCloseBtnVisible();
			m_CommonNumDialog.show();
		}
	}
	
	/**
	 * Sends net_40 only when a current table is set. When chk_40 accepts the reply, field 1
	 * becomes the ticket id and FormTextSearch replaces this screen. Any other reply leaves the
	 * screen open.
	 */
	private void SimpleOpenTable() {
		if (!Mod_Common.nowTable.equals("")) {
			Mod_Socket.net_40(this,
					new Mod_Interface.OnSocketRetListener() {
						@Override
						public void onSocketRet(String data) {
							if (Mod_Socket.chk_40(data) == true) {
								String[] sdata = Mod_Socket
										.GetSocketArr(data);
								if (sdata != null) {
									Mod_Common.TicketID = "";
									Mod_Common.nowTicketID = "";
									Mod_Common.TicketID = sdata[1];
									Mod_Common.nowTicketID = sdata[1];
								}
								
								Intent intent = new Intent(
										FormTextSearch_TableActivity.this,
										FormTextSearch.class);
								startActivity(intent);
								FormTextSearch_TableActivity.this.finish();
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Mod_Init.g_FormTextSearch_TableActivity = null;
		has_TableInfo.clear();
		// The null map is what makes a late net_BE reply return early.
		has_TableInfo = null;
		has_TableSelect_Btn.clear();
		has_TableSelect_Btn = null;
		staff_list.clear();
		staff_list = null;
		btnNumList.clear();
		btnNumList = null;
		m_TableAdapter.notifyDataSetChanged();
	}
}
