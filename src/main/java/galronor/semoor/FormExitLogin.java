package galronor.semoor;

import android.os.Bundle;
import android.widget.LinearLayout;

import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.model.Btn;

import org.dom4j.Element;

/**
 * 管理员登录窗口
 */
public class FormExitLogin extends BascActivity {

	// 错误信息
	private Btn error;
	// 密码
	private Btn pwd;
	// 输入的密码
	private String str_pwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mod_Init.g_FormExitLogin = this;
		// 布局Main
		LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {

			@Override
			public void onAddBtn(Element elm, Btn btn) {
				// References to the error and pwd buttons are kept as the layout creates them. pwd
				// is switched to a label so it only displays the masked entry.
				String strName = btn.getName();
				if (strName.equals("error")) {
					error = btn;
				} else if (strName.equals("pwd")) {
					// 密码
					pwd = btn;
					pwd.setBtnType("lab");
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

				if (strName.equals("cancel")) {
					// 取消
					finish();
				} else if (strName.equals("ok")) {
					// 确定
					if (str_pwd.equals(Mod_Init.strExitPassword)) {
						if (Mod_Interface.FormExitLoginListener != null) {
							Mod_Interface.FormExitLoginListener.onClickOk();
						}
						finish();
					} else {
						error.setText("fvExitLogin/error");
					}

				} else if (strName.equals("ce")) {
					// 清除
					str_pwd = "";
					pwd.setText("");

				} else if (!strName.equals("")) {
					// 输入密码
					str_pwd += strName;
					pwd.addText("*");
				}
			}
		});

		setContentView(LayoutMain);
		LayoutMain.LoadXml("fvExitLogin.xml");
	}
}
