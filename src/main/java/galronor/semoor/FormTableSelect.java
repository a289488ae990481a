/*
 * Shows a paged grid of tables built from the socket reply passed in the "ret" extra, and lets the
 * user pick one or several. With type "A", touching a table opens FormTableSelectConfirm. With
 * type "B", touches toggle tables in has_TableSelect, and the result is handed to
 * Mod_Interface.FormTableSelectListener through the "updateOne" or "updateAll" button. Tables
 * whose status field is "1" are recorded before the layout loads, so onAddBtn can give their
 * buttons image index 4. LoadData refreshes the page buttons after every page change.
 */
package galronor.semoor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_Socket;
import galronor.master.t_table;
import galronor.model.Btn;

import org.dom4j.Element;

/**
 * 
 * 查询可用的台位信息页面.
 *
 */
public class FormTableSelect extends BascActivity {
	/**
	 * Maps a table id to its full reply record, only for tables whose status is "1".
	 */
	private HashMap<String, String> has_TableInfo = null;
	/**
	 * Ids toggled on in type "B"; each key and its value are the same id.
	 */
	private HashMap<String, String> has_TableSelect = null;
	
	private String type = "A";
	Btn pageup;
	Btn pagedown;
	Btn back;

    /** 重新启动方法. */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

    /** 启动方法. */
	@Override
	protected void onResume() {
		super.onResume();
	}

    /** 析构方法. */
	@Override
	protected void onDestroy() {
		has_TableInfo.clear();
		has_TableInfo = null;
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mod_Init.g_FormTableSelect = this;
		has_TableInfo = new HashMap<String, String>();
		has_TableSelect = new HashMap<String, String>();

		Intent intent = getIntent();
		String ret = intent.getStringExtra("ret"); // 获取台信息
		type = intent.getStringExtra("type"); // 获取是单选（A）还是多选(B)
		
		String[] sdata = Mod_Socket.GetSocketArr(ret);
		if (sdata != null) {
			// Records start at index 2. For example, a record "12,1,..." stores key "12", while
			// "12,0,..." is skipped.
			for (int i = 2; i < sdata.length; i++) {
				String[] parts = sdata[i].split(",");
				// 第一项为台号，第二项为状态
				if (parts[1].equals("1")) {
					has_TableInfo.put(parts[0], sdata[i]);
				}
			}
		}


		LayoutMain = new BascLayout(this,
				new Mod_Interface.OnLayoutListener() {
					public void onTouchBtnUp(Btn paramBtn) {
						String id = paramBtn.getId();
						String name = paramBtn.getName();
						String text = paramBtn.getText();
						if (paramBtn.equals(pageup)) {
							LayoutMain.prevPage();
							LoadData();
						} else if (paramBtn.equals(pagedown)) {
							LayoutMain.nextPage();
							LoadData();
						} else if (paramBtn.equals(back)) {
							FormTableSelect.this.finish();
						} else if (!id.equals("")) {
							if (type.equals("A")) {
								Intent intent = new Intent();
								intent.putExtra("id", id);
								intent.putExtra("name", text);
								intent.setClass(FormTableSelect.this,FormTableSelectConfirm.class);
								FormTableSelect.this.startActivity(intent);
							} else if (type.equals("B")) {
								int CrColor = paramBtn.getCrColor();
								// Toggles between -16777216 (opaque black as an ARGB int) and
								// -65536 (opaque red). The current color is what tells whether the
								// table is in has_TableSelect.
								if (CrColor == -16777216) {
									paramBtn.setCrColor(-65536);
									paramBtn.set_crColor(-65536);
									has_TableSelect.put(id, id);
								} else {
									paramBtn.setCrColor(-16777216);
									paramBtn.set_crColor(-16777216);
									has_TableSelect.remove(id);
								}
							}
						} else {
							if (name.equals("updateOne")) {
								String tmp = "";
								// Joins the selected ids with ";" and drops the leading separator;
								// for example, ids 3 and 8 give "3;8", in HashMap iteration order.
								// With nothing selected, tmp stays empty and the screen stays
								// open.
								for (Map.Entry<String, String> entityEntry : has_TableSelect.entrySet()) {
								    tmp += ";" + entityEntry.getKey();
								}
								if (tmp != "") {
									tmp = tmp.substring(1);
									// The listener reads the chosen ids from the button's id.
									paramBtn.setId(tmp); // 设置实例本值
									if (Mod_Interface.FormTableSelectListener != null)
										Mod_Interface.FormTableSelectListener.onTouchBtn(paramBtn);
									FormTableSelect.this.finish();
								}
							} else if (name.equals("updateAll")) {
								// An empty id is what the listener receives for updateAll.
								paramBtn.setId(""); // 设置实例本值
								if (Mod_Interface.FormTableSelectListener != null)
								Mod_Interface.FormTableSelectListener.onTouchBtn(paramBtn);
								FormTableSelect.this.finish();
							} else if (name.equals("changemode")) {
								Intent intent = new Intent();
								intent.setClass(FormTableSelect.this, FormTableSelectChangeMode.class);
								FormTableSelect.this.startActivity(intent);
							}
						}
					}

					public void onTouchBtnDown(Btn paramBtn) {
					}

					public void onAddBtn(Element paramElement, Btn paramBtn) {
						String id = paramBtn.getId();
						String name = paramBtn.getName();
						if (name.equals("pageup")) {
							pageup = paramBtn;
						} else if (name.equals("pagedown")) {
							pagedown = paramBtn;
						} else if (name.equals("back")) {
							back = paramBtn;
						} else if (!id.equals("")) {
							t_table table = Mod_Master.getTable(id);
							if (table != null) {
								String table_name = table.getName();
								paramBtn.setText(table_name);
							}
							if (has_TableInfo.containsKey(id)) {
								paramBtn.setImgIndex(4);
							}
						}
					}

					public void onScrollTo() {
						LoadData();
					}

					public void onParseXmlPage(String paramString,Element paramElement,LinearLayout paramLinearLayout, int paramInt1,int paramInt2){}
				});

		setContentView(LayoutMain);
		// Type "B" uses different top and bottom layouts. LoadData relies on pageup and pagedown
		// having been set by onAddBtn during this load.
		if (type.equals("A"))
			LayoutMain.LoadXml("sysTableSelect.xml","sysTableSelectTop.xml","sysTableSelectBottom.xml");
		else if (type.equals("B"))
			LayoutMain.LoadXml("sysTableSelect.xml","sysTableSelectTopB.xml","sysTableSelectBottomB.xml");
		LoadData();
	}

	/**
	 * Page buttons use image index 3 on the first or last page and index 1 elsewhere, so with a
	 * single page both show 3. The layout is then redrawn.
	 */
	private void LoadData() {
		// pageup，上一页
		if (LayoutMain.PageNow == 1) {
			pageup.setImgIndex(3);
		} else {
			pageup.setImgIndex(1);
		}
		// pagedown下一页
		if (LayoutMain.PageNow == LayoutMain.PageCount) {
			pagedown.setImgIndex(3);
		} else {
			pagedown.setImgIndex(1);
		}

		LayoutMain.MyInvalidate();
	}
}
