/*
 * Table picker for shared seating. It lists the tables from Mod_Common.registerd_List in a
 * five-column grid, remembers the tapped table, and sends the card number from the intent through
 * Mod_Socket.net_2C, either with that table or with "0". The grid can only be sized after the
 * container has been laid out, so a Timer posts message 0 every 2 s until mHandler can size the
 * grid, attach the adapter and stop the timer. Item taps also go through mHandler, so all view
 * changes happen on the UI thread.
 */
package galronor.semoor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import galronor.adapter.TableItemAdapter;
import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_Socket;
import galronor.master.t_table;

/**
 * 相席待ち受け画面。
 *
 */
public class FormAisekiTableActivity extends BascActivity implements
		View.OnClickListener {

	private GridView gridView;
	private Button btnConfirm = null;
	private Button btn_waiting = null;
	private Button Button_cancel = null;
	/**
	 * Card number from the intent extra "CardNo"; it is sent unchanged with every request.
	 */
	private String m_CardNo="";
	private String m_TableCd="";
	private String m_TableName = "";
	private TextView txt_tablename = null;

	private List<t_table> tableListData = new ArrayList<t_table>();
	private TableItemAdapter adapter;

	private LinearLayout containLayout;
	private Timer timer;
	private Handler mHandler;
	/**
	 * 相席待ち受け画面初期作業。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aisekitablelist);
		m_CardNo= getIntent().getStringExtra("CardNo");
		initView();

	}

	@Override
	protected void onResume(){
		super.onResume();
	}


	/**
	 * 画面データ初期化。
	 */
	private void initView() {
		btnConfirm = (Button) findViewById(R.id.Button_confirm);
		btnConfirm.setOnClickListener(this);
		btn_waiting = (Button)findViewById(R.id.btn_waiting);
		btn_waiting.setOnClickListener(this);
		Button_cancel = ((Button) findViewById(R.id.Button_cancel));
		Button_cancel.setOnClickListener(this);
		txt_tablename = (TextView)findViewById(R.id.txt_tablename);
		// The tag holds the selected table code. An empty tag means no table is chosen, and
		// onClick then refuses to confirm.
		txt_tablename.setTag("");
		txt_tablename.setText("");
		gridView = (GridView) findViewById(R.id.table_gridview);

		tableListData.clear();
		// Adds a table only when its number differs from the previous entry, so only adjacent
		// duplicates collapse: tableNo A,A,B,A yields A,B,A.
		String tableId = "";
		for (int i = 0; i < Mod_Common.registerd_List.size(); i++) {
			String tableIdN = Mod_Common.registerd_List.get(i).tableNo;
			if (!tableId.equals(tableIdN)) {
				tableId = tableIdN;
				t_table tmpT = Mod_Master.getTable(tableId);
				tableListData.add(tmpT);
			}
		}
		adapter = new TableItemAdapter(FormAisekiTableActivity.this,
				tableListData);

		containLayout = (LinearLayout) findViewById(R.id.containlayout);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: // 找到containLayout布局的宽，给gridview设定LayoutParams
					// Width stays 0 until layout has run. The timer keeps posting until the width
					// is non-zero and is then cancelled, so the sizing happens once.
					if (containLayout.getWidth() != 0) {
						timer.cancel();

						int GRID_COL_COUNT = 5; // grid的列数
						// Example with a 1000 x 800 container at density 2: width = 1000/5 - 5 =
						// 195, grid width 195*5*2 = 1950, column width 390, row height 800/4/2 =
						// 100, and the adapter gets 98.
						int hight = containLayout.getHeight() / 4;
						int width = containLayout.getWidth() / GRID_COL_COUNT - 5;

						int mWidth = (int) (width * GRID_COL_COUNT * Mod_Init.mDensity);
						int cWidth = (int) (width * Mod_Init.mDensity);
						int cHeight = (int) (hight / Mod_Init.mDensity);
						
						adapter.setmHeight(cHeight - 2);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								mWidth, ViewGroup.LayoutParams.MATCH_PARENT);
						gridView.setLayoutParams(params);
						gridView.setAdapter(adapter);
						// 设置列数
						gridView.setNumColumns(GRID_COL_COUNT);
						gridView.setColumnWidth(cWidth);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Stores the picked code and name; message 3 then copies them into
								// txt_tablename and its tag.
								m_TableCd =tableListData.get(position).getId();
								m_TableName = tableListData.get(position).getName();
								mHandler.sendEmptyMessage(3);
							}
						});
					}
					break;
				case 2: // 更新UI
					adapter.notifyDataSetChanged();
					break;
				case 3:
					txt_tablename.setTag(m_TableCd);
					txt_tablename.setText(m_TableName);
					break;
				case 4:
					txt_tablename.setTag("");
					txt_tablename.setText("");
					break;
				default:
					break;
				}
			}
		};

		timer = new Timer("aisekiTableActivity");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread. The handler was created on the UI thread in initView,
				// so it does the view work.
				mHandler.sendEmptyMessage(0);
			}
		}, 10, 2000);
	}

	/**
	 * 相席テーブルリスト表示。
	 */
	@Override
	public void onClick(View v) {
		if (v==btnConfirm){
			if(txt_tablename.getTag().equals("")){
				Mod_Common.ToastmakeText(FormAisekiTableActivity.this,
								"テーブルを選択してください。");
			}else {
				// Sends the selected table. The screen closes only when the reply's first line has
				// at least three comma fields and the second is 0: "x,0,y" closes and "x,5,y"
				// stays open.
				Mod_Socket.net_2C(FormAisekiTableActivity.this, m_CardNo,m_TableCd,new Mod_Interface.OnSocketRetListener() {
					@Override
					public void onSocketRet(String ret) {
						// Goes ahead in single mode or when a reply arrived.
						if(Mod_Init.bSingleMode || ret!=null){
							String[] recDataList = ret.split("\r\n");
							String[] receiveDataList = recDataList[0].split(",");
							if(receiveDataList.length < 3) {
								return;
							}
							int errCd = Mod_Common.ToInt(receiveDataList[1]);
							if (errCd != 0) {
								return;
							}
							finish();
						}
					}
				});
			}
		}else if(v == btn_waiting){
			// Same request with table code "0" to wait without a table, using the same reply
			// check.
			Mod_Socket.net_2C(FormAisekiTableActivity.this, m_CardNo,"0",new Mod_Interface.OnSocketRetListener() {
				@Override
				public void onSocketRet(String ret) {
					if(Mod_Init.bSingleMode || ret!=null){
						String[] recDataList = ret.split("\r\n");
						String[] receiveDataList = recDataList[0].split(",");
						if(receiveDataList.length < 3) {
							return;
						}
						int errCd = Mod_Common.ToInt(receiveDataList[1]);
						if (errCd != 0) {
							return;
						}
						finish();
					}
				}
			});
		}else if(v==Button_cancel){
			finish();
		}
	}
}
