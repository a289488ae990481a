/*
 * Settles the bill for a shared table whose cards arrive as the "cardlist" extra, in one of three
 * ways chosen by button: one representative pays for everyone, one man and then one woman pay per
 * gender, or one card pays alone. The button sets m_type and m_gender and opens the shared card
 * reader, whose callback turns those two values into a handler message. The handler sends net_28
 * with matching arguments and reacts to its status. After a payment the screen either closes at
 * once (paying for all) or re-fetches the card list, which closes it when no cards are left.
 */
package galronor.semoor;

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

//相席会計
public class aisekiPayActivity extends BascActivity implements View.OnClickListener{
	private Button btn_all = null;
	private Button btn_gender = null;
	private Button btn_single = null;
	private Button btn_back = null;
	private TextView txt_man = null;
	private TextView txt_woman = null;
	
	/**
	 * Raw list from the intent; the card reader dialog is created with it.
	 */
	private String m_cardList = "";
	private ArrayList<String> m_cardList_man = new ArrayList<String>();
	private ArrayList<String> m_cardList_woman = new ArrayList<String>();
	/**
	 * Payment mode: 0 all together, 1 by gender, 2 individually.
	 */
	private int m_type = 0;
	/**
	 * Step within the by-gender mode: 0 while the men's representative is awaited, 1 once the
	 * women's is; every button resets it to 0.
	 */
	private int m_gender = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.formaisekipay);
		
		m_cardList = getIntent().getStringExtra("cardlist");

		btn_all = (Button) findViewById(R.id.btn_all);
		btn_all.setOnClickListener(this);
		btn_gender = (Button) findViewById(R.id.btn_gender);
		btn_gender.setOnClickListener(this);
		btn_single = (Button) findViewById(R.id.btn_single);
		btn_single.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		txt_man = (TextView) findViewById(R.id.txt_man);
		txt_woman = (TextView) findViewById(R.id.txt_woman);
		
		loadCardList(m_cardList);
	}
	
	/**
	 * Same list format as the dismiss screen: ';' between entries, "card:flag" inside, flag "0"
	 * for a man and any other value for a woman, entries without ':' dropped; the counts update
	 * the two labels.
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
		
		// With both lists empty, message 10 fires, so a refresh that returns no cards closes the
		// screen.
		if(m_cardList_man.size() == 0 && m_cardList_woman.size() == 0)
			myHandler.sendEmptyMessage(10);
	}
	
	/**
	 * Codes: 1 pay all, 2 men's representative, 3 go to the women's step, 31 women's
	 * representative, 4 single card, 7 reload, 8 success, 9 failure, 19 status 2 on pay all, 10
	 * close.
	 */
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) 
		{			
			if(msg.what == 1){
				//まとめて支払い
				String card_no = (String)msg.obj;
				Mod_Socket.net_28(aisekiPayActivity.this, card_no, 0, 0, new Mod_Interface.OnSocketRetListener() {					
					@Override
					public void onSocketRet(String str) {
						if(Mod_Init.bSingleMode || str != null) {
							String[] retArr = str.split("\r\n");
							
							// Status is field 1 of the first response line, which needs at least
							// three comma-separated fields: 0 posts 8, 2 posts 19 with its own
							// toast, and any other value posts 9.
							String[] paramArr = retArr[0].split(",");
							if(paramArr.length >= 3) {
								if(Mod_Common.ToInt(paramArr[1]) == 0)
									myHandler.sendEmptyMessage(8);
								else if(Mod_Common.ToInt(paramArr[1]) == 2)
									myHandler.sendEmptyMessage(19);
								else
									myHandler.sendEmptyMessage(9);
							}
						}
					}
				});
			} else if(msg.what == 2){
				//男女別支払い：男性の代表
				String card_no = (String)msg.obj;
				Mod_Socket.net_28(aisekiPayActivity.this, card_no, 1, 0, new Mod_Interface.OnSocketRetListener() {					
					@Override
					public void onSocketRet(String str) {
						if(Mod_Init.bSingleMode || str != null) {
							String[] retArr = str.split("\r\n");
							
							String[] paramArr = retArr[0].split(",");
							if(paramArr.length >= 3) {
								// Success here does not end the payment; message 3 moves on to the
								// women's representative.
								if(Mod_Common.ToInt(paramArr[1]) == 0)
									myHandler.sendEmptyMessage(3);
								else
									myHandler.sendEmptyMessage(9);
							}
						}
					}
				});
			} else if(msg.what == 3){
				//女性の代表の支払いへ
				refreshData();
				// With m_gender at 1, the next card read posts message 31 instead of 2; the
				// refresh is asynchronous, so the labels may update after the reader opens.
				m_gender = 1;
				
				//カードリードダイアログ表示
				showCardReader("\u7537\u5973\u5225\u306b\u652f\u6255\u3044\uff1a\n\u5973\u6027\u306e\u4ee3\u8868\u3067\u652f\u6255\u3044\u3059\u308b\u4eba\u306e\n\u30ab\u30fc\u30c9\u3092\u8aad\u307f\u8fbc\u307e\u305b\u3066\u304f\u3060\u3055\u3044\u3002", fcrCallback);
			} else if(msg.what == 31){
				//男女別支払い：ウーマン
				String card_no = (String)msg.obj;
				Mod_Socket.net_28(aisekiPayActivity.this, card_no, 1, 1, new Mod_Interface.OnSocketRetListener() {					
					@Override
					public void onSocketRet(String str) {
						if(Mod_Init.bSingleMode || str != null) {
							String[] retArr = str.split("\r\n");
							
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
			} else if(msg.what == 4){
				//個別支払
				String card_no = (String)msg.obj;
				Mod_Socket.net_28(aisekiPayActivity.this, card_no, 2, 1, new Mod_Interface.OnSocketRetListener() {					
					@Override
					public void onSocketRet(String str) {
						if(Mod_Init.bSingleMode || str != null) {
							String[] retArr = str.split("\r\n");
							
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
			} else if(msg.what == 7){
				//カードリスト更新
				loadCardList((String)msg.obj);
			} else if(msg.what == 8){
				//精算完成
				Mod_Common.ToastmakeText(aisekiPayActivity.this, "\u4f1a\u8a08\u64cd\u4f5c\u6210\u529f\u3057\u307e\u3057\u305f\u3002");
				
				// Paying for all closes the screen right away; the other modes re-fetch the list
				// and close only when the reload finds it empty.
				if(m_type == 0)
					myHandler.sendEmptyMessage(10);
				else
					refreshData();
			} else if(msg.what == 9){
				Mod_Common.ToastmakeText(aisekiPayActivity.this, "\u4f1a\u8a08\u64cd\u4f5c\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
			} else if(msg.what == 19){
				Mod_Common.ToastmakeText(aisekiPayActivity.this, "\u672a\u78ba\u8a8d\u30ab\u30fc\u30c9\u306f\u3042\u308a\u307e\u305b\u3093\u306e\u3067\u3001\u4f1a\u8a08\u3067\u304d\u307e\u305b\u3093\u3002");
			} else if(msg.what == 10){
				finish();
			}
		}
	};
	
	/**
	 * Asks net_26 for the current cards and, when the first line reports status 0, posts message 7
	 * with the second line or an empty string, so loadCardList either redraws the counts or closes
	 * the screen.
	 */
	private void refreshData(){
		//データ再取得
		Mod_Socket.net_26(aisekiPayActivity.this, "2", new Mod_Interface.OnSocketRetListener(){
			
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
	
	//カード読込後の処理
	FormCardReadDialog.FormCardReadOperate fcrCallback = new FormCardReadDialog.FormCardReadOperate() {
		
		@Override
		public void advanceOperate(String cardNo) {
			// Maps m_type and m_gender to a message: (0,0) gives 1; (1,0) gives 2 while men
			// remain, or 3 when only women remain; (1,1) gives 31; (2,0) gives 4 unless no cards
			// remain. A return sends nothing. With no men left, the card just read is not charged,
			// and message 3 reopens the reader for the women's representative.
			if(!cardNo.equals("")){
				Message msg = myHandler.obtainMessage();
				if(m_type == 0){
					if(m_gender == 0)
						msg.what = 1;
				} else if(m_type == 1){
					if(m_gender == 0) {
						if(m_cardList_man.size() > 0)
							msg.what = 2;
						else if(m_cardList_woman.size() > 0)
							msg.what = 3;
						else
							return;
					}
					else if(m_gender == 1)
						msg.what = 31;					
				} else if(m_type == 2){
					if(m_gender == 0) {
						if(m_cardList_man.size() == 0 && m_cardList_woman.size() == 0)
							return;
						else
							msg.what = 4;					
					}
				}
				
				msg.obj = cardNo;
				myHandler.sendMessage(msg);
			}
		}
	};
	
	//カードリードダイアログ表示
	private void showCardReader(String title, FormCardReadDialog.FormCardReadOperate callBack){
		// The static shared dialog is built once with this screen's card list and callback; later
		// calls only show it again with the new title when it is closed, keeping what it was
		// created with.
		if(Mod_Init.m_FormCardRead == null){
			Mod_Init.m_FormCardRead = new FormCardReadDialog(aisekiPayActivity.this, m_cardList);
			Mod_Init.m_FormCardRead.setCancelable(true);
			Mod_Init.m_FormCardRead.setCallBack(callBack);
			Mod_Init.m_FormCardRead.Show(title);
		} else if(!Mod_Init.m_FormCardRead.isShowing()){
			Mod_Init.m_FormCardRead.Show(title);
		}
	}

	@Override
	public void onClick(View v) {
		// Every button resets m_gender to 0, so a by-gender flow left half done does not carry
		// into the next choice.
		if (v == btn_all) {
			//まとめて支払い
			m_type = 0;
			m_gender = 0;
			
			//カードリードダイアログ表示
			showCardReader("\u307e\u3068\u3081\u3066\u652f\u6255\u3044\uff1a\n\u4ee3\u8868\u3067\u652f\u6255\u3044\u3059\u308b\u4eba\u306e\n\u30ab\u30fc\u30c9\u3092\u8aad\u307f\u8fbc\u307e\u305b\u3066\u304f\u3060\u3055\u3044\u3002", fcrCallback );
		} else if (v == btn_gender){
			//男女別支払い
			m_type = 1;
			m_gender = 0;
			
			//カードリードダイアログ表示
			showCardReader("\u7537\u5973\u5225\u306b\u652f\u6255\u3044\uff1a\n\u7537\u6027\u306e\u4ee3\u8868\u3067\u652f\u6255\u3044\u3059\u308b\u4eba\u306e\n\u30ab\u30fc\u30c9\u3092\u8aad\u307f\u8fbc\u307e\u305b\u3066\u304f\u3060\u3055\u3044\u3002", fcrCallback );
		} else if (v == btn_single) {
			//個別支払い
			m_type = 2;
			m_gender = 0;
			
			//カードリードダイアログ表示
			showCardReader("\u500b\u5225\u306b\u652f\u6255\u3044\uff1a\n\u652f\u6255\u3044\u3059\u308b\u4eba\u306e\n\u30ab\u30fc\u30c9\u3092\u8aad\u307f\u8fbc\u307e\u305b\u3066\u304f\u3060\u3055\u3044\u3002", fcrCallback );
		} else if (v == btn_back) {
			finish();
		}
	}
}
