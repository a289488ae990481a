/*
 * Shows a message box with a title, a message and an OK button, built from an XML layout and
 * filled from the launching intent's extras. The "wait" extra picks one of two modes. With "-1",
 * the OK button starts disabled and any tap just closes the box. Otherwise a tap notifies the
 * shared FormMessageBox1Listener1 and closes the box, and a non-empty wait value in milliseconds
 * also closes it automatically when it runs out. In both closing paths of the second mode,
 * openorderconfirm "1" makes the box send message 54 to the main form first.
 */
package galronor.semoor;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.LinearLayout;

import galronor.common.Mod_Common;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.model.Btn;

import org.dom4j.Element;

/**
 * Class FormMessageBox1 : 确定信息框窗体
 */
public class FormMessageBox1 extends BascActivity {
	Btn btn_ok;
	String str_title, str_message, str_wait;
	String openorderconfirm = "";
	private CountDownTimer cdTimer = null;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this instance globally so other screens can reach the open box.
		Mod_Init.g_FormMessageBox1 = this;
		Intent myIntent = getIntent();
		str_title = myIntent.getStringExtra("title");
		str_message = myIntent.getStringExtra("message");
		str_wait = myIntent.getStringExtra("wait");
		openorderconfirm = myIntent.getStringExtra("openorderconfirm");
		Mod_File.WriteLog("g_FormMessageBox1", "Error Message:" + str_message);
		if (str_title == null) {
			str_title = "common/messageBoxTitle";
		}
		// "-1" selects the fvMessageBox1_aiseki.xml layout, where the OK button is disabled and no
		// listener or main-form message is involved.
		if (str_wait.equals("-1")) {
			LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {

				@Override
				public void onTouchBtnUp(Btn button) {

					// No button name is checked, so a tap on any button of this layout closes the
					// box.
					FormMessageBox1.this.finish();

				}

				@Override
				public void onTouchBtnDown(Btn button) {
				}

				@Override
				public void onParseXmlPage(String Name, Element Root, LinearLayout VPages, int PageWidth, int PageHeight) {
				}

				@Override
				public void onAddBtn(Element t, Btn button) {
					String Name = button.getName();
					if (Name.equals("title"))
						button.setText(str_title);
					else if (Name.equals("message"))
						button.setText(str_message);
					else if (Name.equals("dialog.ok")) {
						btn_ok = button;
						// The OK button is disabled here, so with a wait of "-1" the box can only
						// close through other buttons of the layout.
						btn_ok.setEnabled(false);
					}
				}

				@Override
				public void onScrollTo() {
				}
			});
		} else {
			LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {

				@Override
				public void onTouchBtnUp(Btn button) {
					// No button name is checked here either, so a tap on any button sends the
					// message, notifies the listener and closes the box; the listener hears only
					// onClickOk, never a cancel.
					if (openorderconfirm != null && openorderconfirm.equals("1")) {
						Mod_Init.g_FormMain.sendMsg(54);
					}
					if (Mod_Interface.FormMessageBox1Listener1 != null) {
						Mod_Interface.FormMessageBox1Listener1.onClickOk();
					}
					// Cancelling the timer stops its onFinish from sending message 54 a second
					// time after a tap.
					if (cdTimer != null)
						cdTimer.cancel();
					FormMessageBox1.this.finish();

				}

				@Override
				public void onTouchBtnDown(Btn button) {
				}

				@Override
				public void onParseXmlPage(String Name, Element Root, LinearLayout VPages, int PageWidth, int PageHeight) {
				}

				@Override
				public void onAddBtn(Element t, Btn button) {
					String Name = button.getName();
					if (Name.equals("title"))
						button.setText(str_title);
					else if (Name.equals("message"))
						button.setText(str_message);
					else if (Name.equals("dialog.ok"))
						btn_ok = button;
				}

				@Override
				public void onScrollTo() {
				}

			});
		}
		this.setContentView(LayoutMain);
		if (str_wait.equals("-1"))
			LayoutMain.LoadXml("fvMessageBox1_aiseki.xml");
		else
			LayoutMain.LoadXml("fvMessageBox1.xml");
		// 指定了等待时间时自动关闭
		if (!str_wait.equals("") && !str_wait.equals("-1")) {
			long timeMillis = Mod_Common.ToInt(str_wait);

			cdTimer = new CountDownTimer(timeMillis, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					// A timed close sends message 54 like a tap does, but does not call
					// FormMessageBox1Listener1.
					if (openorderconfirm != null && openorderconfirm.equals("1")) {
						Mod_Init.g_FormMain.sendMsg(54);
					}
					FormMessageBox1.this.finish();
				}
			}.start();
		}
	}
}
