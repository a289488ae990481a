/*
 * Lets the user type a four-part IP address on an on-screen keypad, confirm it on a second page,
 * and save it as either the update IP or the server IP. The intent extra "type" picks the target
 * and the first page, and the same listener serves both pages. onAddBtn collects the four octet
 * fields as the set page loads, and pre-fills them from the stored address. onTouchBtnUp moves
 * focus between fields, edits the focused one, and moves between the set page, the confirm page
 * and closing.
 */
package galronor.semoor;

import android.os.Bundle;
import android.widget.LinearLayout;

import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Xml_Local;
import galronor.model.Btn;

import org.dom4j.Element;

public class FormIPManage extends BascActivity {
    /**
     * Every branch calls equals on this value, so the "type" extra must be present; "1" means the
     * update IP and any other value means the server IP.
     */
    private String type;
	private Btn toIP1;
	private Btn toIP2;
	private Btn toIP3;
	private Btn toIP4;
	/**
	 * Field that keypad input goes to. It starts at toIP1 and moves when a field is tapped. On the
	 * confirm page it points at the assembled summary button, so OK there reads the full dotted
	 * address.
	 */
	private Btn toIP;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mod_Init.g_FormIPManage = this;
        type = getIntent().getStringExtra("type");
        LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {
			@Override
			public void onTouchBtnDown(Btn btn) {
			}
			@Override
			public void onTouchBtnUp(Btn btn) {
				// Tapping one of the four octet fields only moves focus; it never edits text.
				if(btn.equals(toIP1)) {
					toIP = toIP1;
				} else if(btn.equals(toIP2)) {
					toIP = toIP2;
				} else if(btn.equals(toIP3)) {
					toIP = toIP3;
				} else if(btn.equals(toIP4)) {
					toIP = toIP4;
				} else {
					String btnName = btn.getName();
					// Keypad keys append their own name to the focused field, and "ce" clears that
					// field only.
					if(btn.getBtnType().equals("ime")) {
						if(btnName.equals("ce")) {
							toIP.setText("");
						} else {
							toIP.addText(btnName);
						}
					}
					if(btnName.equals("dialog.ok")) {
						// OK on the confirm page stores the address both in memory and in the
						// local XML, so the value survives a restart.
						if(LayoutMain.getNowXmlFile().equals("fvMaintenance_confirm.xml")) {
							String str = toIP.getText();
							if(type.equals("1")) {
								Mod_Init.setUpdateIp(str);
								Xml_Local.WriteLocalXml("UpdateIp", str);
							} else {
								Mod_Init.setServerIp(str);
								Xml_Local.WriteLocalXml("ServerIp", str);
							}
							finish();
						} else {
							// OK on the set page needs all four octets non-empty; it does not
							// check their range.
							if(toIP1.getText().equals("") || toIP2.getText().equals("") || toIP3.getText().equals("") || toIP4.getText().equals("")) {
								Mod_CommonSpe.MessageBox1Show("common/messageBoxTitle", "ServerIP/msgBox");
							} else {
								LayoutMain.LoadXml("fvMaintenance_confirm.xml");
							}
						}
					} else if(btnName.equals("dialog.cancel")) {
						// Cancel on the confirm page returns to the matching set page, whose
						// fields are reloaded from the stored address. Cancel on the set page
						// closes the screen.
						if(LayoutMain.getNowXmlFile().equals("fvMaintenance_confirm.xml")) {
							if(type.equals("1")) {
								LayoutMain.LoadXml("fvMaintenance_updateset.xml");
							} else {
								LayoutMain.LoadXml("fvMaintenance_sendset.xml");
							}
						} else {
							finish();
						}
					}
				}
			}
			@Override
			public void onScrollTo() {
			}
			@Override
			public void onAddBtn(Element element, Btn btn) {
				String ip;
				if(type.equals("1")) {
					ip = Mod_Init.getUpdateIp();
				} else {
					ip = Mod_Init.getServerIp();
				}
				String []ips = ip.split("\\.");
				String btnName = btn.getName();
				if(btnName.equals("toIP1")) {
					toIP1 = btn;
					toIP = btn;
					// An address with fewer than four parts leaves the fields as the layout made
					// them.
					if(ips.length > 3) {
						toIP1.setText(ips[0]);
					}
				} else if(btnName.equals("toIP2")) {
					toIP2 = btn;
					if(ips.length > 3) {
						toIP2.setText(ips[1]);
					}
				} else if(btnName.equals("toIP3")) {
					toIP3 = btn;
					if(ips.length > 3) {
						toIP3.setText(ips[2]);
					}
				} else if(btnName.equals("toIP4")) {
					toIP4 = btn;
					if(ips.length > 3) {
						toIP4.setText(ips[3]);
					}
				} else if(btnName.equals("formIP")) {
					if(type.equals("1")) {
						ip = Mod_Init.getUpdateIp();
					} else {
						ip = Mod_Init.getServerIp();
					}
					btn.setText(ip);
				} else if(btnName.equals("toIP")) {
					toIP = btn;
					String str = "";
					str += toIP1.getText() + ".";
					str += toIP2.getText() + ".";
					str += toIP3.getText() + ".";
					str += toIP4.getText();
					btn.setText(str);
				}
			}
			@Override
			public void onParseXmlPage(String xmlFile, Element root,
					LinearLayout m_layout, int listItemHeight, int listDistance) {
			}
		});
        setContentView(LayoutMain);
        // The first page shown depends on the target, the same way the cancel branch chooses it.
        if(type.equals("1")) {
        	LayoutMain.LoadXml("fvMaintenance_updateset.xml");
        } else {
        	LayoutMain.LoadXml("fvMaintenance_sendset.xml");
        }
    }
}
