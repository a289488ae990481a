/*
 * Registers itself as Mod_Init.g_FormClose when created and clears that reference when destroyed;
 * it sets no layout.
 */
package galronor.semoor;

import android.os.Bundle;

import galronor.common.Mod_Init;

/**
 * 全体画面の終了イベント。（イベントが無い。）
 */
public class FormClose extends BascActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mod_Init.g_FormClose = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Mod_Init.g_FormClose = null;
	}

}
