/*
 * Lets staff end a shared-table session for the cards passed in the "cardlist" extra, either by
 * paying off one card or by moving one card on to another table. onCreate parses that list into
 * man and woman lists and shows their counts. A button stores the chosen action in m_type and
 * opens the shared card reader dialog, whose callback posts a message to myHandler. The handler
 * sends the socket request and reports the outcome, re-fetches the card list after a successful
 * payment, and closes the screen once no cards remain.
 */
package galronor.semoor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Socket;
import galronor.master.t_sharetable;

//相席終了
public class aisekiDismissActivity extends BascActivity implements View.OnClickListener{
	private Button btn_pay = null;
	private Button btn_continue = null;
	private Button btn_back = null;
	/**
	 * Raw card list from the intent; the card reader dialog is built with it when first created.
	 */
	private String m_cardList = "";
	private TextView txt_man = null;
	private TextView txt_woman = null;
	
	private ArrayList<String> m_cardList_man = new ArrayList<String>();
	private ArrayList<String> m_cardList_woman = new ArrayList<String>();
	/**
	 * Selected action: 0 pays for the read card, 1 continues it at another table; both the reader
	 * callback and message 8 read it.
	 */
	private int m_type = 0;
	/**
	 * Kept so the asynchronous table response can pass the card on to the table screen.
	 */
	private String m_CardNo = "";
	
	/**
	 * The result of the table screen started with request code 1 is only passed to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.formaisekidismiss);
		
		m_cardList = getIntent().getStringExtra("cardlist");

		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		btn_continue = (Button) findViewById(R.id.btn_continue);
		btn_continue.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		txt_man = (TextView) findViewById(R.id.txt_man);
		txt_woman = (TextView) findViewById(R.id.txt_woman);
		
		loadCardList(m_cardList);
	}
	
	/**
	 * Splits entries on ';' and each entry on ':', filing the card number as a man when the second
	 * field is "0" and as a woman otherwise; entries without ':' are dropped. For "A1:0;B2:1;C3",
	 * the men list holds A1, the women list holds B2, and C3 is ignored.
	 */
	private void loadCardList(String CardList){
		m_cardList_man.clear();
		m_cardList_woman.clear();
		
		String[] cardStrArr = CardList.split(";");
		for(int i=0; i<cardStrArr.length; i++){
			String[] cardStrArr2 = cardStrArr[i].split(":");
			if(cardStrArr2.length > 1) {
				if(cardStrArr2[1].equals("0"))
					m_cardList_man.add(cardStrArr2[0]);
				else
					m_cardList_woman.add(cardStrArr2[0]);
			}
		}
			
		txt_man.setText("\u7537\uff1a " + Mod_Common.ToString(m_cardList_man.size()) + " \u4eba");
		txt_woman.setText("\u5973\uff1a " + Mod_Common.ToString(m_cardList_woman.size()) + " \u4eba");
		
		// An empty string yields no usable entries, so both counts are zero and message 10 closes
		// the screen; this is how the screen closes after the last card is paid.
		if(m_cardList_man.size() == 0 && m_cardList_woman.size() == 0)
			myHandler.sendEmptyMessage(10);
	}
	
	/**
	 * Socket callbacks post back here, so list reloads, toasts and finish all run through this
	 * handler; codes are 1 pay, 2 continue, 7 reload, 8 paid, 9 failed, 10 close.
	 */
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) 
		{			
			if(msg.what == 1){				
				String card_no = (String)msg.obj;
				//会計処理
				Mod_Socket.net_28(aisekiDismissActivity.this, card_no, 2, 0, new Mod_Interface.OnSocketRetListener() {					
					@Override
					public void onSocketRet(String str) {
						if(Mod_Init.bSingleMode || str != null) {
							String[] retArr = str.split("\r\n");
							
							// Only the first response line is checked: it needs at least three
							// comma-separated fields, and field 1 equal to 0 posts message 8 while
							// any other value posts 9; "r,0,x" posts 8, and a shorter line posts
							// nothing.
							String[] paramArr = retArr[0].split(",");
							if(paramArr.length >= 3) {
								if(Mod_Common.ToInt(paramArr[1]) == 0)
									myHandler.sendEmptyMessage(8);
								else
									myHandler.sendEmptyMessage(9);
							}
						}
					}
				});
			} else if(msg.what == 2){
				m_CardNo = (String)msg.obj;
				
				//卓情報を取得して卓選択画面へ
				Mod_Socket.net_21(aisekiDismissActivity.this, "2", new Mod_Interface.OnSocketRetListener(){
	
					@Override
					public void onSocketRet(String data) {
		    			if(Mod_Socket.chkSocketData(data)){
							String[] ret = data.split("\r\n");
							// The shared registered list is rebuilt from scratch before the table
							// screen is started, which reads it.
							Mod_Common.registerd_List.clear();
							
							for(int i=1; i<ret.length; i++){
								t_sharetable table = new t_sharetable();
								
								String[] register = ret[i].split(Mod_Init.SplitChar);
								table.register_No = register[0];
								table.sex_flg = register[1];
								table.Order_No = register[2];
								table.shopInTime = register[3];
								// Field 4 holds the head counts as "men;women", so "2;3" gives
								// manNum 2, womanNum 3 and customerNum 5.
								String[] num = register[4].split(";");
								table.manNum = Mod_Common.ToInt(num[0]);
								table.womanNum = Mod_Common.ToInt(num[1]);
								table.customerNum = table.womanNum + table.manNum;
								
								table.tableStatus = Mod_Common.ToInt(register[5]);
								table.tableNo = register[6];
								table.tableFlag = Mod_Common.ToInt(register[7]);
								if(register.length == 8)
									table.cardNo = "";
								else
									table.cardNo = register[8];
								
								Mod_Common.registerd_List.add(table);
							}
							
							Intent intent = new Intent();
							intent.setClass(aisekiDismissActivity.this, galronor.semoor.FormAisekiTableActivity.class);
							intent.putExtra("CardNo", m_CardNo);
							aisekiDismissActivity.this.startActivityForResult(intent, 1);								
						} else{
							Mod_Common.ToastmakeText(aisekiDismissActivity.this, "\u30c6\u30fc\u30d6\u30eb\u60c5\u5831\u53d6\u5f97\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
						}
					}
				});
			} else if(msg.what == 7){
				//カードリスト更新
				loadCardList((String)msg.obj);
			} else if(msg.what == 8){
				// Only the pay path shows the success toast; either way the list is re-fetched so
				// paid cards disappear.
				if(m_type == 0)
					Mod_Common.ToastmakeText(aisekiDismissActivity.this, "\u4f1a\u8a08\u64cd\u4f5c\u6210\u529f\u3057\u307e\u3057\u305f\u3002");
				
				refreshData();
			} else if(msg.what == 9){
				Mod_Common.ToastmakeText(aisekiDismissActivity.this, "\u4f1a\u8a08\u64cd\u4f5c\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
			} else if(msg.what == 10){
				finish();
			}
		}
	};
	
	/**
	 * Requests the current cards with net_26 and, when the first line reports status 0, posts
	 * message 7 with the second line as the new list, or an empty string when there is none, which
	 * then closes the screen.
	 */
	private void refreshData(){
		//データ再取得
		Mod_Socket.net_26(aisekiDismissActivity.this, "2", new Mod_Interface.OnSocketRetListener(){
			
			@Override
			public void onSocketRet(String str) {
				if(Mod_Init.bSingleMode || str != null) {
					String[] retArr = str.split("\r\n");
					
					String[] paramArr = retArr[0].split(",");
					if(paramArr.length >= 3 && Mod_Common.ToInt(paramArr[1]) == 0){
						Message msg = myHandler.obtainMessage();
						msg.what = 7;
						if(retArr.length > 1)
							msg.obj = retArr[1];
						else
							msg.obj = "";
						
						myHandler.sendMessage(msg);
					}
				}
			}
		});
	}
	
	FormCardReadDialog.FormCardReadOperate fcrCallback = new FormCardReadDialog.FormCardReadOperate() {
		
		@Override
		public void advanceOperate(String cardNo) {
			// Empty reads are ignored; otherwise m_type decides between payment (1) and the
			// continue path (2).
			if(!cardNo.equals("")){
				Message msg = myHandler.obtainMessage();
				if(m_type == 0){
					msg.what = 1;
				} else if(m_type == 1){
					msg.what = 2;
				}
				
				msg.obj = cardNo;
				myHandler.sendMessage(msg);
					}
				}
			};
	
	//カードリードダイアログ表示
	private void showCardReader(String title, FormCardReadDialog.FormCardReadOperate callBack){
		// The dialog lives in a static shared field: it is built once with this screen's card list
		// and callback, and later calls only show it again with the new title when it is not
		// already open, keeping the list and callback it was created with.
		if(Mod_Init.m_FormCardRead == null){
			Mod_Init.m_FormCardRead = new FormCardReadDialog(aisekiDismissActivity.this, m_cardList);
			Mod_Init.m_FormCardRead.setCancelable(true);
			Mod_Init.m_FormCardRead.setCallBack(callBack);
			Mod_Init.m_FormCardRead.Show(title);
		} else if(!Mod_Init.m_FormCardRead.isShowing()){
			Mod_Init.m_FormCardRead.Show(title);
		}
	}

	@Override
	public void onClick(View v) {
		// Each button sets m_type before opening the reader, because the callback reads it when
		// the card arrives.
		if (v == btn_pay) {
			m_type = 0;
			showCardReader("\u4f1a\u8a08\u3059\u308b\u4eba\u306e\n\u30ab\u30fc\u30c9\u3092\u8aad\u307f\u8fbc\u307e\u305b\u3066\u304f\u3060\u3055\u3044\u3002", fcrCallback );
		} else if (v == btn_continue) {
			m_type = 1;
			showCardReader("\u7d99\u7d9a\u3059\u308b\u4eba\u306e\n\u30ab\u30fc\u30c9\u3092\u8aad\u307f\u8fbc\u307e\u305b\u3066\u304f\u3060\u3055\u3044\u3002", fcrCallback );
		} else if (v == btn_back) {
			finish();
		}
	}
}
