/*
 * Runs a manager login screen whose layout is loaded from the XML file named in
 * Mod_Xml.xml_fvManagerLogin. When that file is fvSettingLogin.xml, only a password is asked for
 * and it is checked against Mod_Init.strManagerPassword. Otherwise a staff id and password are
 * checked through Mod_Master.getStaff, and the staff member must also have authority 1. On-screen
 * keypad buttons edit whichever field setFocus last selected. A successful login sets
 * Mod_Common.nowManager, notifies Mod_Interface.FormLoginListener if one is set, and closes the
 * screen.
 */
package galronor.semoor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Master;
import galronor.common.Mod_Xml;
import galronor.master.t_staff;
import galronor.model.Btn;

import org.dom4j.Element;

public class FormManagerLogin extends BascActivity {
	private Btn uid;
	private Btn pwd;
	private Btn error;
	private String strpwd = "";
	private Btn txt;
	private Btn btnWifiScan;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is stored globally, and the cancel path uses that stored reference to start
        // the next activity.
        Mod_Init.g_FormManagerLogin = this;
        LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {
			@Override
			public void onTouchBtnDown(Btn btn) {
				if(Mod_Xml.xml_fvManagerLogin.equals("fvSettingLogin.xml")) {
					if(btn.equals(pwd)) {
						setFocus(btn);
					}
				} else {
					if(btn.equals(uid)||btn.equals(pwd)) {
						setFocus(btn);
					}
				}
			}
			@Override
			public void onTouchBtnUp(Btn btn) {
				String btnName = btn.getName();
				// Keypad keys: "ce" clears the focused field, and any other key's name is typed
				// into it.
				if(btn.getBtnType().equals("ime")) {
					if(btnName.equals("ce")) {
						setText("");
					} else {
						addText(btnName);
					}
				} else {
					if(Mod_Xml.xml_fvManagerLogin.equals("fvSettingLogin.xml")) {
						if(btn.equals(pwd)) {
				        	setFocus(btn);
				        }
					} else {
						if(btn.equals(uid)||btn.equals(pwd)) {
							setFocus(btn);
						}
					}
			        if(btnName.equals("rescan")) {
			        	Mod_Common.WifiScan(FormManagerLogin.this);
			        	try {
							// The three-second sleep runs on the calling thread before
							// MyInvalidate redraws the view.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			        	MyInvalidate();
			        } else if(btnName.equals("cancel")) {
			        	// When iFixLayout is 5, cancel opens FormTextSearch_TableActivity before
			        	// this screen closes.
			        	if(Mod_Init.iFixLayout==5) {
							Intent intent = new Intent();
							intent.setClass(Mod_Init.g_FormManagerLogin, FormTextSearch_TableActivity.class);
							Mod_Init.g_FormManagerLogin.startActivity(intent);
						}
			            finish(); 
			        } else if(btnName.equals("ok")) {
			        	// The typed characters held in strpwd are compared, not the masked text
			        	// shown in pwd.
			        	String s_pwd = strpwd;
			        	if(Mod_Xml.xml_fvManagerLogin.equals("fvSettingLogin.xml")) {
			        		if(s_pwd.equals(Mod_Init.strManagerPassword)) {
			        			error.setText("");
			        			// Settings mode records "1" as the current manager, while staff
			        			// mode records the staff id.
			        			Mod_Common.nowManager = "1";
			        			if( Mod_Interface.FormLoginListener != null ){
			        				Mod_Interface.FormLoginListener.onClickOk();
		        				}
			            		finish();
			            	} else {
			            		error.setText("fvStaffLogin/error");
			            	}
			        	} else {
			        		String s_uid = uid.getText();
				        	t_staff staff = Mod_Master.getStaff(s_uid, 1);
				        	// Staff login needs a found record, a matching password and authority
				        	// equal to 1, so a correct password with authority 2 still shows the
				        	// error.
				        	if(staff!=null && staff.getPw().equals(s_pwd) && staff.getAuthority()==1) {
				        		error.setText("");
				        		Mod_Common.nowManager = s_uid;
				        		if( Mod_Interface.FormLoginListener != null ){
				        			Mod_Interface.FormLoginListener.onClickOk();
		        				}
			            		finish();
			            	} else {
			            		error.setText("fvStaffLogin/error");
			            	}
			        	}
			        }
				}
			}
			@Override
			public void onScrollTo() {
			}
			@Override
			public void onAddBtn(Element element, Btn btn) {
				String btnName = btn.getName();
				if(btnName.equals("uid")) {
					uid = btn;
				} else if(btnName.equals("pwd")) {
					pwd = btn;
				} else if(btnName.equals("error")) {
					error = btn;
				}
			}
			@Override
			public void onParseXmlPage(String xmlFile, Element root,
					LinearLayout m_layout, int listItemHeight, int listDistance) {
			}
		});
        
        setContentView(LayoutMain);
        // onAddBtn fills uid, pwd and error as buttons are added, so focus is set only after
        // loading.
        LayoutMain.LoadXml(Mod_Xml.xml_fvManagerLogin);
        if(Mod_Xml.xml_fvManagerLogin.equals("fvSettingLogin.xml")) {
        	setFocus(pwd);
		} else {
			setFocus(uid);
		}
    }
    /**
     * Image index 2 marks the focused field and 1 the other one, and txt decides which field
     * keypad input goes to. In settings mode only pwd can take focus.
     */
    private void setFocus(Btn btn) {
    	if(Mod_Xml.xml_fvManagerLogin.equals("fvSettingLogin.xml")) {
    		if(btn.equals(pwd)) {
    			txt = pwd;
        		txt.setImgIndex(2);
        	}
    	} else {
    		if(btn.equals(uid)) {
    			txt = uid;
    			txt.setImgIndex(2);
    			pwd.setImgIndex(1);
    		} else if(btn.equals(pwd)) {
    			txt = pwd;
    			txt.setImgIndex(2);
    			uid.setImgIndex(1);
    		}
    	}
	}
	/**
	 * Clearing pwd also resets strpwd, so the stored password matches the masks on screen.
	 */
	private void setText(String str) {
		if(txt.equals(pwd)) {
			strpwd = str;
			txt.setText(str);
		} else {
			txt.setText(str);
		}
	}
	// the password is kept in strpwd while the field only shows masks
	private void addText(String str) {
		// For example, typing "1" then "2" into pwd gives strpwd "12" and a display of "**".
		if(txt.equals(pwd)) {
			strpwd += str;
			txt.addText("*");
		} else {
			txt.addText(str);
		}
	}
}
