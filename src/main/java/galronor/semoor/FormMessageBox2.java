/*
 * Shows a confirm/cancel box with a title and message from the intent and reports the answer
 * through the shared FormMessageBox2Listener2. Any button release closes the box, but only
 * "dialog.ok" and "dialog.cancel" set the answered flag and call the listener. When the box stops
 * before either was tapped, onStop reports a cancel, so the listener hears exactly one answer per
 * box. The instance is published in Mod_Init.g_FormMessageBox2 after its layout loads and cleared
 * again in onDestroy.
 */
package galronor.semoor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.model.Btn;

import org.dom4j.Element;

/**
 * Class FormMessageBox2 : 确定及取消窗体
 */
public class FormMessageBox2 extends BascActivity {
	String str_title, str_message;
	private BascLayout LinearLayoutMain = null;
	/**
	 * Set by OK or cancel. It keeps onStop from sending a second, cancel answer after an answer
	 * was already given.
	 */
	private boolean answered = false;

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen before OK or cancel is tapped counts as cancel: the listener is told,
		// and the box closes instead of staying behind.
		if (!answered && Mod_Interface.FormMessageBox2Listener2 != null) {
			Mod_Interface.FormMessageBox2Listener2.onClickCancel();
		}
		// The box always finishes when it stops, even after an answer, so it is never left behind
		// in the back stack.
		this.finish();
	}

	@Override
	protected void onDestroy() {

		// Clears the global reference so callers no longer reach a destroyed box.
		Mod_Init.g_FormMessageBox2 = null;
		forceClosProgress = false;
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent myIntent = getIntent();
		str_title = myIntent.getStringExtra("title");
		str_message = myIntent.getStringExtra("message");
		Mod_File.WriteLog("ShowMessage:" + str_title + str_message);
		if (str_title == null) {
			str_title = "common/messageBoxTitle";
		}

		LinearLayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {

			@Override
			public void onTouchBtnUp(Btn button) {
				final String btnName = button.getName();
				if (btnName.equals("dialog.ok")) {
					answered = true;
					if (Mod_Interface.FormMessageBox2Listener2 != null) {
						Mod_Interface.FormMessageBox2Listener2.onClickOk();
					}
				}
				else if (btnName.equals("dialog.cancel")) {
					answered = true;
					if (Mod_Interface.FormMessageBox2Listener2 != null) {
						Mod_Interface.FormMessageBox2Listener2.onClickCancel();
					}
				}
				// Any other button also closes the box without setting answered, so onStop then
				// reports it to the listener as a cancel.
				FormMessageBox2.this.finish();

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
				else if (Name.equals("message")) {
					button.setText(str_message);
				}
				else {
					// Texts that come from the layout XML are kept. Only an empty OK or cancel
					// caption gets the default text key "common/ok" or "common/cancel".
					if (Name.equals("dialog.cancel")) {
						if (button.getText().equals(""))
							button.setText("common/cancel");
					}
					else {
						if (Name.equals("dialog.ok")) {
							if (button.getText().equals(""))
								button.setText("common/ok");
						}
					}
				}
			}

			@Override
			public void onScrollTo() {
			}
		});
		this.setContentView(LinearLayoutMain);
		LinearLayoutMain.LoadXml("fvMessageBox2.xml");
		// Published only after the layout is loaded, so code reaching the box through the global
		// finds it fully built.
		Mod_Init.g_FormMessageBox2 = this;

	}
}
