package galronor.semoor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import galronor.adapter.HistoryDialog_Adapter;
import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Socket;
import galronor.common.Xml_Ini;
import galronor.master.t_dish;

/**
 * @帳單履歷
 */
public class FormHistory extends BascActivity implements View.OnClickListener {
	private TextView txt_TotalAmount; // 统计金额
	private TextView txt_TotalTimes; // 游戏次数
	private TextView lb_GameTimes; // 游戏次数
	private ListView listView;
	private HistoryDialog_Adapter mdapter;
	private Button btnBack;
	private List<t_dish> data = new ArrayList<t_dish>();
	private Double totalAmount = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formhistory);
		Mod_Init.g_FormHistory = this;

		String ret = getIntent().getStringExtra("ret");

		// Must run before initView, which builds the adapter over data and shows the totals.
		loadData(ret);
		initView();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 2:
				// Message 2 is ignored before initView creates the adapter, and after back or
				// destroy clears the adapter or global handle.
				if(mdapter != null && Mod_Init.g_FormHistory!=null){
					loadData((String) msg.obj);
					if (txt_TotalAmount != null) {
						txt_TotalAmount.setText(getDishSumPrice());
					}
					// The game count appears only when it is above 0. Nothing here hides it again.
					if(Mod_Common.ToInt(mGameTimes) > 0 && txt_TotalTimes != null ){
						txt_TotalTimes.setVisibility(View.VISIBLE);
						txt_TotalTimes.setText(mGameTimes);
						lb_GameTimes.setVisibility(View.VISIBLE);
					}
					// The existing adapter list is refilled in place, so the ListView keeps the
					// same adapter.
					mdapter.getDataList().clear();
					mdapter.getDataList().addAll(data);
					mdapter.notifyDataSetChanged();
					
				}
				break;
			case 72:
				String retStr=(String) msg.obj;
				if(Mod_Init.g_FormHistory != null){
					Mod_CommonSpe.ShowArriveDialog(FormHistory.this,retStr);
				}
				break;
			case 73:
					Mod_CommonSpe.startScreenSaverForMT(FormHistory.this);
				break;
			}
		}
	};
	public void sendMsg(int what,Object obj) {
		// Does nothing once handler is null.
		if(handler != null){
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj=obj;
			handler.sendMessage(msg);
		}
	}
	private String mGameTimes = "0";
	private void loadData(String ret) {
		Mod_File.WriteLog("loadData:" + ret);
		String[] socketArr = Mod_Socket
				.GetSocketArr(ret);
		t_dish[] dish_history = Mod_CommonSpe
				.FillDISH(socketArr);
		data = Mod_CommonSpe.ToArrayList(dish_history);
		// Totals come from row 1, read only when there are more than two rows. Field 3 is the
		// total amount and field 4 is the game count. Missing fields keep their previous values.
		// Example: "a,b,c,1200,3" gives 1200 and "3".
		if(socketArr.length > 2){
			String[] strLineA = socketArr[1].split(",");
			if(strLineA.length >3){
				//socket 通信返回数据中 统计金额
				totalAmount = Mod_Common.ToDouble(strLineA[3]);				
			}
			if(strLineA.length >4){
				//socket 通信返回数据中 总游戏次数
				mGameTimes = strLineA[4];
			}
		}
		Mod_File.WriteLog("loadData totalAmount:" + totalAmount);
	}
	private void getHistoryData() {
		Mod_Socket.net_E7(this, Mod_Common.TicketID, "5",
				new Mod_Interface.OnSocketRetListener() {
					@Override
					public void onSocketRet(String retAll) {
						// Only networked mode refreshes. Responses that fail chkSocketData are
						// dropped. Data goes through the handler so views are updated on the main
						// thread.
						if (Mod_Init.bSingleMode == false) {
							if (Mod_Socket.chkSocketData(retAll)) {

								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = retAll;
								FormHistory.this.handler.sendMessage(msg);
							}
						}
					}
				});
	}

	

	private void initView() {
		txt_TotalAmount = (TextView) findViewById(R.id.txt_totalamount);
		txt_TotalAmount.setText(getDishSumPrice());
		txt_TotalTimes = (TextView) findViewById(R.id.txt_totaltimes);
		lb_GameTimes= (TextView)findViewById(R.id.label_game_times);
		lb_GameTimes.setText(Mod_Common.NLSTR("FormAccount/game"));
		btnBack = (Button) findViewById(R.id.btn_top);
		btnBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView1);
		mdapter = new HistoryDialog_Adapter(this, data);
		listView.setAdapter(mdapter);
		btnBack.setText(Mod_Common.NLSTR("common/back"));

		TextView dialog_title = (TextView) findViewById(R.id.dialog_title);
		dialog_title.setText(Mod_Common.NLSTR("FormAccount/title2"));

		TextView lable_total = (TextView) findViewById(R.id.lable_total);
		lable_total.setText(Mod_Common.NLSTR("FormAccount/sum"));

		TextView col_title_01 = (TextView) findViewById(R.id.col_title_01);
		col_title_01.setText(Mod_Common.NLSTR("FormAccount/col_title_01"));
		TextView col_title_02 = (TextView) findViewById(R.id.col_title_02);
		col_title_02.setText(Mod_Common.NLSTR("FormAccount/col_title_02"));
		TextView col_title_03 = (TextView) findViewById(R.id.col_title_03);
		col_title_03.setText(Mod_Common.NLSTR("FormAccount/col_title_03"));
		TextView col_title_04 = (TextView) findViewById(R.id.col_title_04);
		col_title_04.setText(Mod_Common.NLSTR("FormAccount/col_title_04"));
		TextView col_title_05 = (TextView) findViewById(R.id.col_title_05);
		col_title_05.setText(Mod_Common.NLSTR("FormAccount/col_title_05"));
		TextView col_title_06 = (TextView) findViewById(R.id.col_title_06);
		col_title_06.setText(Mod_Common.NLSTR("FormAccount/col_title_06"));
		TextView col_title_07 = (TextView) findViewById(R.id.col_title_07);
		col_title_07.setText(Mod_Common.NLSTR("FormAccount/col_title_07"));
		TextView col_title_08 = (TextView) findViewById(R.id.col_title_08);
		col_title_08.setText(Mod_Common.NLSTR("FormAccount/col_title_08"));
		
		// When money display is off, the total and columns 05 and 06 are hidden.
		if(Xml_Ini.tw_mt_showmoney_flg == false){
			txt_TotalAmount.setVisibility(View.INVISIBLE);
			lable_total.setVisibility(View.INVISIBLE);
			col_title_05.setVisibility(View.GONE);
			col_title_06.setVisibility(View.GONE);
		}
	}

	/**
	 * The returned text is the server total from row 1, field 3, formatted by ToPrice.
	 */
	private String getDishSumPrice() {
		double amount = 0;
		for (int i = 0; i < data.size(); i++) {
			t_dish dish = data.get(i);
			amount = amount + dish.getSumPrice();
		}
		return Mod_Common.ToPrice(totalAmount);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			// Clearing these first makes a late message 2 a no-op.
			mdapter = null;
			Mod_Init.g_FormHistory = null;
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also clears the handle when the screen closes by a path other than the back button.
		Mod_Init.g_FormHistory = null;
	}

	/**
	 * Each run requests history for the current TicketID with "5". The result arrives as message
	 * 2.
	 */
	TimerTask taskRefresh = new TimerTask() {
		@Override
		public void run() {

			getHistoryData();
			
		}
	};
	
}
