/*
 * Shows a table's id and name, received as the "id" and "name" extras, and asks for confirmation.
 * On "dialog.ok" it closes the media play screen and passes the ok button to
 * Mod_Interface.FormTableSelectConfirmListener; that button's id was set to the table id during
 * loading. It then closes the table-select screens and itself. "dialog.cancel" closes only this
 * screen.
 */
package galronor.semoor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.model.Btn;

import org.dom4j.Element;

/**
 * 
 * 确认台位信息页面.
 *
 */
public class FormTableSelectConfirm extends BascActivity {
	/**
	 * Read from the intent before the layout is built, because onAddBtn copies them into the
	 * labels during LoadXml.
	 */
	private String m_id;
	private String m_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mod_Init.g_FormTableSelectConfirm = this;

		Intent intent = getIntent();
		m_id = intent.getStringExtra("id"); // 获取台位号
		m_name = intent.getStringExtra("name"); // 获取台位名称

		LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {
			public void onTouchBtnUp(Btn paramBtn) {
				String name = paramBtn.getName();
				if (name.equals("dialog.ok")) {
					// 关闭FormMediaPlayActivity画面
					Mod_Common.finish(Mod_Init.g_FormMediaPlayActivity);

					// The listener is notified before the calling screens are closed.
					if (Mod_Interface.FormTableSelectConfirmListener != null)
						Mod_Interface.FormTableSelectConfirmListener.onTouchBtn(paramBtn);
					// FormTableSelect(调用界面，输入台位，台位选择画面)
					// FormTableSelectChangeMode(调用界面，台位号)
					// FormTableSelectConfirm(调用界面，台位确认)
					Mod_Common.finish(Mod_Init.g_FormTableSelect);
					Mod_Common.finish(Mod_Init.g_FormTableSelectChangeMode);
					FormTableSelectConfirm.this.finish();

				} else if (name.equals("dialog.cancel")) {
					FormTableSelectConfirm.this.finish();
				}
			}

			public void onTouchBtnDown(Btn paramBtn) {

			}

			public void onScrollTo() {
			}

			public void onAddBtn(Element paramElement, Btn paramBtn) {
				String name = paramBtn.getName();

				if (name.equals("id")) {
					paramBtn.setText(m_id);
				} else if (name.equals("name")) {
					paramBtn.setText(m_name);
				} else if (name.equals("dialog.ok")) {
					paramBtn.setId(m_id); // 设置实例本值
				}
			}

			public void onParseXmlPage(String paramString,Element paramElement,LinearLayout paramLinearLayout, int paramInt1,int paramInt2){}
		});

		setContentView(LayoutMain);
		LayoutMain.LoadXml("fvTableSelectConfirm.xml");

	}
}
