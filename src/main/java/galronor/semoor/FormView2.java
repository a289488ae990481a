/*
 * Works like FormView, using the g_FormView2 globals. It can also close itself after a delay given
 * in milliseconds by the intent extra "finishTimer".
 */
package galronor.semoor;

import android.os.Bundle;
import android.os.CountDownTimer;

import galronor.common.Mod_Init;

public class FormView2 extends BascActivity {
	public BascLayout LayoutMain = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mod_Init.g_FormView2 = this;

		LayoutMain = new BascLayout(this, Mod_Init.g_FormView2Listener);
		setContentView(LayoutMain);

		LayoutMain.LoadXml(Mod_Init.g_FormView2FileName);

		// 关闭画面时间
		final int finishTimer = getIntent().getIntExtra("finishTimer", 0);

		// A missing or zero extra keeps the screen open, while 3000 finishes it after about 3 s.
		// onTick is empty, so the 1 s interval has no visible effect.
		if (finishTimer > 0) {
			new CountDownTimer(finishTimer, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					finish();
				}
			}.start();
		}

	}
}
