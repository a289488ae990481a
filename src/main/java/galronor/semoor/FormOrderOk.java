/*
 * Confirmation screen shown after an order is placed: it plays a sound and then moves on either on
 * a tap or when a timer runs out. On a tap, the target depends on Mod_Init.iFixLayout and
 * bDoubleTable, and for the menu and double-table targets only when no game result is pending.
 * When the timer ends, message 34 goes to the dish-select form if it exists, otherwise to the main
 * form. A tap that moves on cancels the timer, so message 34 is sent only when no tap came first.
 */
package galronor.semoor;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.LinearLayout;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_SoundPool;
import galronor.model.Btn;

import org.dom4j.Element;

/**
 * Class FormOrderOk : 在填写完订单后提示注文数据完成的中间页
 * 
 */
public class FormOrderOk extends BascActivity {
	CountDownTimer cdTimer = null;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mod_Init.g_FormOrderOk = this;
		LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {
			@Override
			public void onTouchBtnUp(Btn button) {
				// Example: iFixLayout 1 or 3 goes to the menu; 2 and 4 fall through to the
				// double-table check and do nothing without bDoubleTable; 5 goes to the table text
				// search. With a game result pending, the first two branches ignore the tap.
				if (Mod_Init.iFixLayout > 0 && Mod_Init.iFixLayout != 2 && Mod_Init.iFixLayout != 4 && Mod_Init.iFixLayout != 5) {
					if (Mod_Common.g_GameTimes == 0 || Mod_Common.g_GameResultStr == null || Mod_Common.g_GameResultStr.equals("")) {
						Intent intent = new Intent();
						intent.setClass(FormOrderOk.this, FormMenu.class);
						startActivity(intent);
						if (cdTimer != null)
							cdTimer.cancel();
						finish();
					}
				}
				// 判断是不是双屏
				else if (Mod_Init.bDoubleTable) {
					if (Mod_Common.g_GameTimes == 0 || Mod_Common.g_GameResultStr == null || Mod_Common.g_GameResultStr.equals("")) {
						Intent intent = new Intent();
						intent.setClass(Mod_Init.g_FormMain, FormDoubleTableWaitActivity.class);
						startActivity(intent);
						// In double-table mode the menu, dish-select and advertise screens are
						// closed so the wait screen stands alone.
						Mod_Common.finish(Mod_Init.g_FormMenu);
						Mod_Common.finish(Mod_Init.g_FormDishSelect);
						Mod_Common.finish(Mod_Init.g_FormAdvertise);
						if (cdTimer != null)
							cdTimer.cancel();
						finish();
					}
				}
				else if (Mod_Init.iFixLayout == 5) {
					Intent intent = new Intent();
					intent.setClass(FormOrderOk.this, FormTextSearch_TableActivity.class);
					startActivity(intent);
					if (cdTimer != null)
						cdTimer.cancel();
					finish();
				}
			}

			@Override
			public void onTouchBtnDown(Btn button) {
			}

			@Override
			public void onParseXmlPage(String Name, Element Root, LinearLayout VPages, int PageWidth, int PageHeight) {
			}

			@Override
			public void onAddBtn(Element t, Btn button) {
			}

			@Override
			public void onScrollTo() {
			}
		});
		this.setContentView(LayoutMain);
		LayoutMain.LoadXml("fvOrderOk.xml");
		// Defaults to 5000 ms, used only when the main form does not exist to supply
		// iniOrderSuccessTick.
		int countDownTickTime = 5000;
		if (Mod_Init.g_FormMain != null) {
			countDownTickTime = Mod_Init.g_FormMain.iniOrderSuccessTick;
		}
		cdTimer = new CountDownTimer(countDownTickTime, 1000) {

			@Override
			public void onTick(long arg0) {

			}

			@Override
			public void onFinish() {
				if (Mod_Init.g_FormDishSelect != null) {
					Mod_Init.g_FormDishSelect.sendEmptyMsg(34);
				}
				else {
					if (Mod_Init.g_FormMain != null) {
						Mod_Init.g_FormMain.sendMsg(34, null);
					}
				}
				// Layout 5 opens table search on timeout too, so it reaches the same screen as a
				// tap would.
				if (Mod_Init.iFixLayout == 5) {
					Intent intent = new Intent();
					intent.setClass(FormOrderOk.this, FormTextSearch_TableActivity.class);
					startActivity(intent);
				}
				finish();
			}
		}.start();
		// The female sound plays only in aiseki mode when the order was not made by a male guest;
		// every other case uses the standard success sound.
		if (Mod_Init.g_FormMain != null && !Mod_Init.OrderByMale && Mod_Init.bAiseki) {// 如果女性单独点菜,播放女性语音
			Mod_SoundPool.play(Mod_Init.g_FormMain.iniOrderSuccessSoundFemale);
		}
		else if (Mod_Init.g_FormMain != null)
			Mod_SoundPool.play(Mod_Init.g_FormMain.iniOrderSuccessSound);
	}

}
