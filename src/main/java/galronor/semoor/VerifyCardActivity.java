/*
 * Lets staff confirm the cards passed as a semicolon-separated "cardlist" extra, each starting
 * unchecked. Message 2 on myHandler marks the card with the matching number as checked. A
 * once-a-second timer posts message 1, which refreshes the clock and shows confirm only while
 * every card is checked. Confirm sends the checked numbers through net_2A and closes the screen
 * when the reply's first line reports success.
 */
package galronor.semoor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import galronor.adapter.cardSelect_Adapter;
import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Socket;
import galronor.master.t_card;

public class VerifyCardActivity extends BascActivity implements View.OnClickListener {
	/**
	 * Cards in cardlist order, shared with the adapter.
	 */
	private List<t_card> data = null;
	private ViewPager listView;
	private cardSelect_Adapter adapter;
	private Button btnConfirm = null;
	private Timer timer = null;
	private TextView txtTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_card);

		// loadData splits this extra directly, so it must be present.
		String cardlist = getIntent().getStringExtra("cardlist");
		loadData(cardlist);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Cancelling the timer and removing any pending message 1 stops clock and button updates
		// once the views are gone.
		myHandler.removeMessages(1);
		super.onDestroy();
	}

	private void loadData(String cardlist) {
		if (this.data == null) {
			this.data = new ArrayList<t_card>();
		} else {
			this.data.clear();
		}
		// For example, "A1;B2" yields two cards, A1 and B2.
		String[] cardArr = cardlist.split(";");
		for (int i = 0; i < cardArr.length; i++) {
			t_card card = new t_card();
			card.card_no = cardArr[i];
			card.bChecked = false;
			this.data.add(card);
		}

		int count = 6;
		btnConfirm = (Button) findViewById(R.id.Button_confirm);
		btnConfirm.setOnClickListener(this);
		btnConfirm.setVisibility(View.INVISIBLE);
		txtTime = (TextView) findViewById(R.id.txt_time);
		txtTime.setText(Mod_Common.getcurrentime(5));
		adapter = new cardSelect_Adapter(this, this.data, count);
		listView = (ViewPager) findViewById(R.id.card_listview);
		listView.setAdapter(adapter);

		// The same TimerTask field is scheduled here, and java.util.Timer rejects a task scheduled
		// twice, so loadData must run only once per instance.
		timer = new Timer();
		timer.schedule(task, 1000, 1000);
	}

	TimerTask task = new TimerTask() {
		public void run() {
			// This runs on the timer's thread, so it only posts message 1 and leaves view changes
			// to myHandler.
			VerifyCardActivity.this.myHandler.sendEmptyMessage(1);
		}
	};

	final Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// Recomputed on every tick from bChecked, so the button catches up with the list
				// within a second.
				boolean bAllchecked = true;
				for (int i = 0; i < VerifyCardActivity.this.data.size(); i++) {
					if (VerifyCardActivity.this.data.get(i).bChecked == false) {
						bAllchecked = false;
						break;
					}
				}
				if (bAllchecked == true) {
					btnConfirm.setVisibility(View.VISIBLE);
				} else {
					btnConfirm.setVisibility(View.INVISIBLE);
				}
				txtTime.setText(Mod_Common.getcurrentime(5));
			} else if (msg.what == 2) {
				t_card card = (t_card) msg.obj;
				for (int i = 0; i < VerifyCardActivity.this.data.size(); i++) {
					// The first card with an equal number is marked checked and the list redraws.
					// No match falls through to the toast.
					if (card.card_no.equals(data.get(i).card_no)) {
						VerifyCardActivity.this.data.get(i).bChecked = true;
						adapter.notifyDataSetChanged();
						return;
					}
				}
				String strToast = "\u8a72\u5f53\u30ab\u30fc\u30c9\u304c\u3053\u306e\u30c6\u30fc\u30d6\u30eb\u306b\u95a2\u9023\u3064\u3051\u3066\u3044\u307e\u305b\u3093\u3002";
				Mod_Common.ToastmakeText(VerifyCardActivity.this, strToast);
			}
		}
	};

	public void sendMsg(int flag, t_card card) {
		// Posts through mHandler and drops any pending message with the same what first, so only
		// the last of several rapid calls is handled.
		Message msg = mHandler.obtainMessage();
		msg.what = flag;
		msg.obj = card;
		mHandler.removeMessages(flag);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v == this.btnConfirm) {
			// Checked numbers are joined with ';', so A1 and B2 become "A1;B2". With none checked,
			// nothing is sent.
			String card_list = "";
			for (int i = 0; i < this.data.size(); i++) {
				if (this.data.get(i).bChecked == true) {
					if (card_list.equals("")) {
						card_list += this.data.get(i).card_no;
					} else {
						card_list += ";" + this.data.get(i).card_no;
					}
				}
			}
			if (card_list.equals(""))
				return;
			Mod_Socket.net_2A(this, card_list,
					new Mod_Interface.OnSocketRetListener() {

						@Override
						public void onSocketRet(String ret) {
							if (Mod_Init.bSingleMode || (ret != null)) {

								// The reply's first CRLF-separated line must have at least three
								// comma fields with the second equal to 0, as in "x,0,y". Any
								// other reply leaves the screen open.
								String[] retArr = ret.split("\r\n");
								String[] firstlineArr = retArr[0].split(",");
								if (firstlineArr.length >= 3) {
									if (Mod_Common.ToInt(firstlineArr[1]) == 0) {
										finish();
										// bVerifyCardOpen is cleared only while FormMain is
										// registered.
										if (Mod_Init.g_FormMain != null) {
											FormMain.bVerifyCardOpen = false;
										}
									}
								}
							}
						}
					});
		}
	}
}
