/*
 * Splits a bill evenly: it reads the sum and guest count from the Intent, shows them, and lets the
 * user type a divisor into the split label with the ime buttons. The callback button divides the
 * sum and rounds up, or shows the error label when the divisor is zero or less. ce clears the
 * entry and ok closes the screen. Buttons are captured by name in onAddBtn while LoadXml parses
 * FormAccountAA.xml.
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

public class FormAccountAA extends BascActivity{

	//控件
	private Btn ok,callback,err,split,ce,aa;
	
	private double lab_sum;
	private int lab_man;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mod_Init.g_FormAccountAA = this;
		Intent intent = getIntent();
		lab_sum = intent.getDoubleExtra("sum",0);
		// Missing extras give a sum of 0 and 1 guest.
		lab_man = intent.getIntExtra("man",1);
		LayoutMain = new BascLayout(this,new Mod_Interface.OnLayoutListener() {

			@Override
			public void onAddBtn(Element c, Btn b) {
				String name = b.getName();
				if(name.equals("dialog.ok")){
					ok = b;
				}else if(name.equals("dialog.callback")){
					callback = b;
				}else if(name.equals("err")){
					err = b;
					err.setEnabled(true);
					// The error label starts hidden and is shown only after an invalid split.
					err.setVisible(false);
				}else if(name.equals("split")){
					// The split and aa labels are moved up by 12, and aa is also enlarged by 5.
					b.addY(-12);
					split = b;
					split.setBtnType("lab");
				}else if(name.equals("ce")){
					ce = b;
				}else if(name.equals("aa")){
					b.addY(-12);
					b.addSize(5);
					aa = b;
				}else if(name.equals("sum")){
					b.setText(Mod_Common.ToPrice(lab_sum));
				}else if(name.equals("man")){
					b.setText(lab_man);
				}
			}

			@Override
			public void onTouchBtnDown(Btn b) {
				
			}

			@Override
			public void onTouchBtnUp(Btn b) {
				
				String name = b.getName();
				String btntype=b.getBtnType();
				if (b.equals(ok)) {//返回
					finish();
				}else if (b.equals(callback)) {
					// split the total by the entered number, rounding up
					int num = Mod_Common.ToInt(split.getText());
					// A divisor of zero or less shows the error label and clears the previous
					// result.
					if(num > 0){
						err.setVisible(false);
						double d = Mod_Common.ToInt(lab_sum/num);
						// 1000 split 3 ways gives 333, and 333 * 3 < 1000 makes it 334; 1000
						// split 4 ways gives exactly 250 and is left alone.
						if(num*d<lab_sum){
							d+=1;
						}
						aa.setText(Mod_Common.ToPrice(d));
					}else{
						err.setVisible(true);
						aa.setText("");
					}
				}else if (b.equals(ce)) {
					split.setText("");	
				}else if (btntype.equals("ime")) {
					// An ime key appends its own name to the split label, so keys are named by the
					// text they enter.
					split.addText(name);
				}
			}

			@Override
			public void onScrollTo() {
				
			}

			@Override
			public void onParseXmlPage(String name, Element root,
					LinearLayout lv, int offsetX, int offsetY) {
				
			}
		});

		setContentView(LayoutMain);
		LayoutMain.LoadXml("FormAccountAA.xml");
	}
}
