/*
 * Dialog base that swallows every key except BACK, and whose click handler hides the soft keyboard
 * when a view has focus.
 */
package galronor.semoor;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

public class BaseDialog extends Dialog implements View.OnClickListener{
	private Context m_context;

	public BaseDialog(Context context) {
		super(context);
		m_context=context;
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		m_context=context;
	}

	public void onDestroy() {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallow every key except BACK
		boolean returnvalue=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
		} else {
			returnvalue=true;
		}
		return returnvalue;
	}

	@Override
	public void onClick(View v) {
		if(m_context!=null){
			// The keyboard is hidden only when a context was given and some view in the dialog has
			// focus.
			InputMethodManager im = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
			View imeview=this.getCurrentFocus();
			if(imeview!=null){
				im.hideSoftInputFromWindow(imeview.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}
	/**
	 * Recurses into nested LinearLayouts and also gives them the listener. EditText and
	 * AdapterView children are skipped so they keep their own touch handling.
	 */
	public void setAllOnClick(LinearLayout v) {
		for(int i = 0; i < v.getChildCount(); i++) {
            View vv = v.getChildAt(i);
            if(vv instanceof LinearLayout) {
            	setAllOnClick((LinearLayout)vv);
            	vv.setOnClickListener(this);
            }else if(!(vv instanceof EditText)&&!(vv instanceof AdapterView<?>)) {
            	vv.setOnClickListener(this);
            }
        }
	}
}
