/*
 * Lets the user type a table number on on-screen keys, look it up and confirm it. Keys of type
 * "ime" edit the tid field. "dialog.callback" looks up the typed id in Mod_Master, shows its id
 * and name, and enables ok only when a table is found. "dialog.ok" opens FormTableSelectConfirm
 * with the shown values, and "dialog.cancel" also closes the FormTableSelect screen.
 */
package galronor.semoor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.master.t_table;
import galronor.model.Btn;

import org.dom4j.Element;

/**
 * 
 * 填写台位号页面.
 * 
 */
public class FormTableSelectChangeMode extends BascActivity {

	/**
	 * These four buttons are captured by name in onAddBtn while fvTableSelect.xml loads, and the
	 * touch handler expects all of them to exist.
	 */
	private Btn ok;
	private Btn tid;
	private Btn showTable;
	private Btn showTableName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mod_Init.g_FormTableSelectChangeMode = this;
		LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {
			public void onTouchBtnUp(Btn paramBtn) {
				String btntype = paramBtn.getBtnType();
				String name = paramBtn.getName();
				if (btntype.equals("ime")) {
					// The "ce" key clears the field; every other key appends its name, so "1" then
					// "2" gives "12".
					if (name.equals("ce"))
						tid.setText("");
					else
						tid.addText(name);
				} else if (name.equals("dialog.retry")) {
					FormTableSelectChangeMode.this.finish();
				} else if (name.equals("dialog.cancel")) {
					Mod_Common.finish(Mod_Init.g_FormTableSelect);//选择台位画面
					FormTableSelectChangeMode.this.finish();					
				} else if (name.equals("dialog.ok")) {
					Intent intent = new Intent();
					intent.putExtra("id", showTable.getText());
					intent.putExtra("name", showTableName.getText());
					intent.setClass(FormTableSelectChangeMode.this,FormTableSelectConfirm.class);
					startActivity(intent);

				} else if (name.equals("dialog.callback")) {
					String id = tid.getText();
					String showtable = "";
					String showtablename = "";
					Boolean bolok = false;

					// An empty entry or an unknown id blanks both display fields and disables ok.
					if (!id.equals("")) {
						t_table table = Mod_Master.getTable(id);
						if (table != null) {
							showtable = table.getId();
							showtablename = table.getName();
							bolok = true;
						}
					}
					showTable.setText(showtable);
					showTableName.setText(showtablename);
					ok.setEnabled(bolok);
				}
			}

			public void onTouchBtnDown(Btn paramBtn) {
			}

			public void onScrollTo() {
			}

			public void onAddBtn(Element paramElement, Btn paramBtn) {
				String name = paramBtn.getName();

				if (name.equals("tid")) {
					tid = paramBtn;
				} else if (name.equals("showTable")) {
					showTable = paramBtn;
				} else if (name.equals("showTableName")) {
					showTableName = paramBtn;
				} else if (name.equals("dialog.ok")) {
					ok = paramBtn;
				}
			}

			public void onParseXmlPage(String paramString,Element paramElement,LinearLayout paramLinearLayout, int paramInt1,int paramInt2){}
		});

		setContentView(LayoutMain);
		LayoutMain.LoadXml("fvTableSelect.xml");

	}
}
