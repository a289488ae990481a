/*
 * Shows the volume screen from fvSound.xml. The shared Mod_Common.SoundLevel is changed at once
 * and its value is shown on the level button. The level at opening is saved first so that cancel
 * can put it back. Only ok persists the level, through Xml_Local, and both ok and cancel finish
 * the activity.
 */
package galronor.semoor;

import android.os.Bundle;
import android.widget.LinearLayout;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Xml_Local;
import galronor.model.Btn;

import org.dom4j.Element;

/**
 * 音量设定窗口 (fvSound.xml): mute/half/full set Mod_Common.SoundLevel 0/1/2 at once, ok writes it
 * to LOCAL.XML, cancel restores the level the screen opened with.
 */
public class FormSound extends BascActivity {

	// 当前音量的显示
	private Btn level;
	// 打开时的音量
	private int oldSoundLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mod_Init.g_FormSound = this;
		// This is saved before any button can change the shared value; cancel restores it.
		oldSoundLevel = Mod_Common.SoundLevel;
		// 布局Main
		LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {

			@Override
			public void onAddBtn(Element elm, Btn btn) {
				// level stays unset until the layout delivers this button. showLevel runs here so
				// the label shows the starting value straight away.
				if (btn.getName().equals("level")) {
					level = btn;
					showLevel();
				}
			}

			@Override
			public void onParseXmlPage(String strXmlPath, final Element elementCur,
					final LinearLayout panelPage, int iAdd, int iFlg) {
			}

			@Override
			public void onScrollTo() {
			}

			@Override
			public void onTouchBtnDown(Btn btn) {
			}

			@Override
			public void onTouchBtnUp(Btn btn) {
				String strName = btn.getName();

				// The click sound is played after this call, so it already uses the new level.
				if (strName.equals("mute")) {
					// Each choice changes the live level right away, even though nothing has been
					// saved yet.
					Mod_Common.SoundLevel = 0;
					showLevel();
				} else if (strName.equals("half")) {
					Mod_Common.SoundLevel = 1;
					showLevel();
				} else if (strName.equals("full")) {
					Mod_Common.SoundLevel = 2;
					showLevel();
				} else if (strName.equals("ok")) {
					// 确定
					Xml_Local.WriteLocalXml("SoundLevel", Mod_Common.SoundLevel);
					finish();
				} else if (strName.equals("cancel")) {
					// 取消
					Mod_Common.SoundLevel = oldSoundLevel;
					finish();
				}
			}
		});

		setContentView(LayoutMain);
		LayoutMain.LoadXml("fvSound.xml");
	}

	/**
	 * Shows the current level on the level label. A level other than 0, 1 or 2 (which plays
	 * nothing) shows no text.
	 */
	private void showLevel() {
		// The texts are keys, for example fvSound/half for level 1, which the Btn is given as its
		// text.
		if (Mod_Common.SoundLevel == 0) {
			level.setText("fvSound/mute");
		} else if (Mod_Common.SoundLevel == 1) {
			level.setText("fvSound/half");
		} else if (Mod_Common.SoundLevel == 2) {
			level.setText("fvSound/full");
		} else {
			level.setText("");
		}
	}
}
