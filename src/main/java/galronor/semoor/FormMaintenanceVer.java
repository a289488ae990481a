/*
 * Lets the user enter a target version on a keypad and start an update download to it. onAddBtn
 * shows the current version in both the "from" and "to" fields. OK stores the typed value in
 * Mod_Init.VersionTo and hands off to Mod_Download.UpdateUrl. myInvalidate lets other code reset
 * both fields to the current version and redraw.
 */
package galronor.semoor;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import galronor.common.Mod_Download;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.model.Btn;

import org.dom4j.Element;

public class FormMaintenanceVer extends BascActivity {
	private Btn toVer;
	private Btn fromVer;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mod_Init.g_FormMaintenanceVer = this;
        LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {
			@Override
			public void onTouchBtnDown(Btn btn) {
			}
			@Override
			public void onTouchBtnUp(Btn btn) {
				String btnName = btn.getName();
				// Keypad keys edit only toVer; "ce" empties it.
				if(btn.getBtnType().equals("ime")) {
					if(btnName.equals("ce")) {
		            	toVer.setText("");
		            } else {
		            	toVer.addText(btnName);
		            }
				} else if(btnName.equals("dialog.ok")) {
					// An empty target version makes OK do nothing.
					if(!toVer.getText().equals("")) {
						Mod_Init.VersionTo = toVer.getText();
						if(Mod_Download.UpdateUrl(Mod_Init.g_FormMaintenanceVer, null)) {
							// OK is disabled only when UpdateUrl returns true, so a second start
							// cannot be triggered while that update runs.
							btn.setEnabled(false);
						}
					}
				} else if(btnName.equals("dialog.cancel")) {
					finish();
				}
			}
			@Override
			public void onScrollTo() {
			}
			@Override
			public void onAddBtn(Element element, Btn btn) {
				String btnName = btn.getName();
				if(btnName.equals("toVer")) {
					btn.setText(Mod_Init.Version);
					toVer = btn;
				} else if(btnName.equals("formVer")) {
					btn.setText(Mod_Init.Version);
					fromVer = btn;
				}
			}
			@Override
			public void onParseXmlPage(String xmlFile, Element root, LinearLayout m_layout,
					int listItemHeight, int listDistance) {
			}
		});
        setContentView(LayoutMain);
        LayoutMain.LoadXml("fvMaintenance_master_Ver.xml");
        //disable hwlayer//
        LayoutMain.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
	/**
	 * This must only be called after the layout has loaded, since toVer and fromVer are set in
	 * onAddBtn. It uses postInvalidate, so it can be called off the UI thread.
	 */
	public void myInvalidate() {
		toVer.setText(Mod_Init.Version);
        fromVer.setText(Mod_Init.Version);
		LayoutMain.postInvalidate();
	}
}
