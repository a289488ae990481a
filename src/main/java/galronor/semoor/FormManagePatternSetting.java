/*
 * Lists the master meal patterns as buttons spread over as many copies of one page layout as
 * Mod_Common.getPageCount gives, with three per page passed in. Tapping one sends its id through
 * Mod_Socket.net_C1 and closes the screen when the reply arrives.
 */
package galronor.semoor;

import android.os.Bundle;
import android.widget.LinearLayout;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_Socket;
import galronor.master.t_meal;
import galronor.model.Btn;

import org.dom4j.Element;

public class FormManagePatternSetting extends BascActivity {
	private int m_PageNow;
	private int m_PageCount;
	/**
	 * Cursor into Mod_Master.Meal that is shared across all page copies, so each pattern button
	 * added takes the next meal, whatever its page.
	 */
	private int m_location = 0 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mod_Init.g_FormManagePatternSetting = this;
		LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {
			@Override
			public void onTouchBtnDown(Btn btn) {
				
			}
			@Override
			public void onTouchBtnUp(Btn btn) {
				String btnName = btn.getName();
				if(btnName.equals("dialog.cancel")) {
					finish();
				}
				else if(btnName.equals("funcManagePatternSet")){
					String menu_code = btn.getId();
					Mod_Socket.net_C1(Mod_Init.g_FormManagePatternSetting, menu_code, new Mod_Interface.OnSocketRetListener() {
						@Override
						public void onSocketRet(String xml) {
							// The screen closes on any socket reply; the content of the reply is
							// not read.
							finish();
						}
					});
				}
			}
			@Override
			public void onScrollTo() {
				
			}
			@Override
			public void onAddBtn(Element xml, Btn btn) {
				String btnType = btn.getBtnType();
				String btnName = btn.getName();
				if(btnType.equals("lab")) 
				{
					// Labels get the page number current when their page is added. With three
					// pages, they read "(1/3)", "(2/3)" and "(3/3)" because m_PageNow is raised
					// before each AddXml.
					String str = "(" + m_PageNow + "/" + m_PageCount + ")";
					btn.text2 = str;
				}
				else if(btnName.equals("funcManagePatternSet")) 
				{
					// Once every meal is used, remaining pattern buttons become labels and show no
					// meal.
					if(m_location < Mod_Master.Meal.size()) {
						t_meal meal = Mod_Master.Meal.get(m_location);
						btn.setId(meal.getId());
						btn.setText(meal.getName());
						m_location ++;
					} else {
						btn.setBtnType("lab");
					}
				}
			}
	
			@Override
			public void onParseXmlPage(String xmlFile, Element root,
					LinearLayout m_layout, int listItemHeight, int listDistance) {
				
			}
		});
		setContentView(LayoutMain);
		
		// Both page fields must be set before LoadXml, because onAddBtn reads them while the page
		// is built.
		m_PageNow = 1;
		m_PageCount = Mod_Common.getPageCount(Mod_Master.Meal.size(),3);
        LayoutMain.LoadXml("funcManagePatternSetting.xml");
        // The loop starts at 1 because LoadXml has already added the first page.
        for(int i=1; i<m_PageCount; i++) {
        	m_PageNow ++;
        	LayoutMain.AddXml("funcManagePatternSetting.xml");
        }
	}
}
