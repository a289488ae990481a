/*
 * Builds a two-button screen from fvAlcoholType.xml through BascLayout and acts only on button
 * releases. The other layout callbacks are left empty. Before the layout is built, the activity
 * stores itself in Mod_Init.g_FormAlcoholType.
 */
package galronor.semoor;

import android.os.Bundle;
import android.widget.LinearLayout;

import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.model.Btn;

import org.dom4j.Element;

/**
 * 酒类确认窗口: notice shown before FormOrder when the order holds alcohol (fvAlcoholType.xml).
 * ok tells FormAlcoholTypeListener and closes; cancel only closes.
 */
public class FormAlcoholType extends BascActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mod_Init.g_FormAlcoholType = this;
		// 布局Main
		LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {

			@Override
			public void onAddBtn(Element elm, Btn btn) {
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

				// Buttons with any other name are ignored, and the screen stays open.
				if (strName.equals("cancel")) {
					// 取消
					finish();
				} else if (strName.equals("ok")) {
					// 确定
					// The listener is read here, not in onCreate: the callers assign it only
					// after startActivity.
					if (Mod_Interface.FormAlcoholTypeListener != null) {
						// The listener is not cleared after onClickOk, so it stays set until a
						// caller replaces it.
						Mod_Interface.FormAlcoholTypeListener.onClickOk();
					}
					finish();
				}
			}
		});

		// The content view is set before LoadXml, so the XML is loaded into a layout that is
		// already the activity's view.
		setContentView(LayoutMain);
		LayoutMain.LoadXml("fvAlcoholType.xml");
	}
}
