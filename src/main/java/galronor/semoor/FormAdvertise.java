/*
 * Full-screen advertising slideshow. onCreate splits the link list of group "999" for the current
 * language into pages, and the pager adapter shows each link as the image "menuview<link>-1.jpg".
 * A java.util.Timer task runs on its own thread, resets the tap counter and posts message 11 so
 * the handler turns the page on the UI thread. Taps or an optional countdown close the screen, and
 * onDestroy stops both timers, frees cached menu images and clears Mod_Init.g_FormAdvertise.
 */
package galronor.semoor;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_Init;
import galronor.common.Mod_Master;
import galronor.common.Xml_Ini;
import galronor.master.t_group;
import galronor.views.CycleViewPager;
import galronor.views.MyImageView;

/**
 * 広告フォーム。
 */
public class FormAdvertise extends BascActivity implements View.OnClickListener {

	/**
	 * Starting page count; onCreate replaces it with the number of comma-separated link entries.
	 */
	private int m_pageNum = 5;
	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return m_pageNum;
		}

		// Wraps str so that the characters from start up to end are drawn at relativeSize times
		// the normal size.
		public SpannableString getRelativeSizeSpan(Context context,
				String str, int start, int end,
				float relativeSize) {
			SpannableString ss = new SpannableString(
					str);
			ss.setSpan(new RelativeSizeSpan(relativeSize),
					start, end, 33);
			return ss;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MyImageView img = new MyImageView(FormAdvertise.this);
			img.setImageBitmap(Mod_Bitmap.LoadBMP("menuview"
					+ m_GroupLinkArr[position] + "-1.jpg", -2, -2));
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			// When tw_mt_flg is off and dingshi8_flg is on, the screen closes only on the third
			// tap since the timer task last reset iClickTimes, i.e. three taps within one rotation
			// period. In every other case one tap closes it and sets the main form's
			// Timer_Interval to 0.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Xml_Ini.tw_mt_flg) {
						if (Xml_Ini.dingshi8_flg) {
							iClickTimes = iClickTimes + 1;
							if (iClickTimes > 2) {
								finish();
							}
						} else {
							finish();
							Mod_Init.g_FormMain.Timer_Interval = 0;
						}
					} else {
						finish();
						Mod_Init.g_FormMain.Timer_Interval = 0;
					}
				}
			});
			container.addView(img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Frees the cached image of the link before this position, and only for positions 1
			// through length-1, so the index position-1 stays inside the array.
			if (position > 0 && position < m_GroupLinkArr.length) {
				Mod_Bitmap.removeFileFromBuffer("menuview"
						+ m_GroupLinkArr[position - 1] + "-1.jpg");
			}
		}
	};

	CycleViewPager pager = null;
	private String[] m_GroupLinkArr = null;
	// 現在のグループ番号をset
	int m_position = 0;

	/**
	 * 広告フォーム初期作業。
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formadvertise);
		Mod_Init.g_FormAdvertise = this;
		t_group tg = Mod_Master.getGroup("999");
		m_GroupLinkArr = tg.getLinksString(Mod_Init.Language).split(",");
		if (m_GroupLinkArr != null) {
			m_pageNum = m_GroupLinkArr.length;
		}
		pager = (CycleViewPager) findViewById(R.id.pager);
		getIntent();
		pager.setAdapter(adapter);
		// First run after 500 ms, then every tw_dinner_adv_sec seconds; for example, 10 gives a
		// 10000 ms period.
		timerstaffclick.schedule(taskstaffclick, 500,
				Xml_Ini.tw_dinner_adv_sec * 1000);

		if (Xml_Ini.dingshi8_flg) {
			// Duration is dingshi8_dinner_minute minutes less 3000 ms, so 5 minutes gives 297000
			// ms before onFinish closes the screen.
			cdTimer = new CountDownTimer(Xml_Ini.dingshi8_dinner_minute * 60
					* 1000 - 3000, 1000) {
				// 設定時間の3秒前まで1秒間隔でカウントダウン
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					FormAdvertise.this.finish();
				}
			}.start();
		}
	}

	TimerTask taskstaffclick = new TimerTask() {
		public void run() {
			iClickTimes = 0;
			// With one page or none there is nothing to rotate, so only the tap counter is reset.
			if (m_pageNum > 1) {
				handler.sendEmptyMessage(11);
			}
		}
	};

	java.util.Timer timerstaffclick = new java.util.Timer("MenuGroup Timer");
	private int iClickTimes = 0;
	private int waittime = 0;
	CountDownTimer cdTimer = null;

	@Override
	public void onClick(View view) {

	}

	/**
	 * Queues obj under the given code for handleMessage; code 72 expects a String for the arrival
	 * dialog.
	 */
	public void sendMsg(int flag, Object obj) {
		Message msg = Message.obtain();
		msg.what = flag;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				// Cycles modulo m_pageNum+2 and turns the wrap to 0 into 2; with 3 pages the
				// modulus is 5, so positions run 1,2,3,4,2,3,4,2...
				m_position++;
				m_position = m_position % (m_pageNum + 2);
				if (m_position == 0) {
					m_position = 2;
				}
				if (pager != null) {
					pager.setCurrentItem(m_position);
				}
				break;

			case 72:
				String temp = (String)msg.obj;
				// Skipped once onDestroy has cleared the global reference, so no dialog opens over
				// a closed screen.
				if (Mod_Init.g_FormAdvertise!=null){
					Mod_CommonSpe.ShowArriveDialog(FormAdvertise.this,temp);
				}
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown and the page timer so that neither a later finish nor further page
		// messages follow destruction.
		if (cdTimer != null) {
			cdTimer.cancel();
		}
		cdTimer = null;
		if (adapter != null) {
			adapter = null;
		}
		if (pager != null) {
			pager.removeAllViews();
			pager = null;
		}
		if (timerstaffclick != null) {
			timerstaffclick.cancel();
		}
		Mod_Bitmap.removeAllMenuImageFromBuffer();
		Mod_Init.g_FormAdvertise = null;
	}

}
