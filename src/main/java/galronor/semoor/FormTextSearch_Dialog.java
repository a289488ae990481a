/*
 * Shows a borderless search dialog that does not dim or blur the screen behind it. It holds a
 * single text field and reports its text through TextSearchDialogCallback. Pressing the keyboard's
 * search action reports the text with fromTextChange false, and each edit that leaves the field
 * non-empty reports it with true. The close image clears the field and dismisses the dialog.
 */
package galronor.semoor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import galronor.common.Mod_Init;

public class FormTextSearch_Dialog extends BaseDialog {

	// 菜品名称输入框
	private EditText tv_dishName = null;
	/**
	 * Optional; while none is set, search actions and text changes are not reported.
	 */
	private TextSearchDialogCallback mCallback = null;
	private ImageView img_back = null;

	/**
	 * 
	 * 回调接口.
	 *
	 */
	public interface TextSearchDialogCallback {
		public void SearchFinished(String text, boolean fromTextChange);
	}
	
	public void setCallback(TextSearchDialogCallback callback) {
		mCallback = callback;
	}
	
	private Context mContext;
	
	public FormTextSearch_Dialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.formtextsearch_dialog);
		mContext = context;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 获取window的LayoutParams
		WindowManager.LayoutParams p = getWindow().getAttributes();
		
		// The x and y offsets are 100 each, and the width is three quarters of
		// Mod_Init.ScreenWidth; for example, 800 gives 600.
		p.x = 100;
		p.y = 100;
		
		p.width = Mod_Init.ScreenWidth * 3 / 4;
		getWindow().setAttributes(p);
		// Together with the transparent background, clearing the dim and blur flags leaves the
		// screen behind the dialog fully visible.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setBackgroundDrawableResource(R.color.transparent);

		// 找到菜品名称输入框
		tv_dishName = (EditText) findViewById(R.id.edt_dishname);
		
		img_back = (ImageView) findViewById(R.id.img_close);
		img_back.setImageResource(R.drawable.close);
		img_back.setOnClickListener(this);
		
		tv_dishName.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
	        public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
	        	if(actionId == EditorInfo.IME_ACTION_SEARCH) {
	        		if(mCallback != null)
	            		mCallback.SearchFinished(tv_dishName.getText().toString(), false);
	        	}
	        	// Returning false leaves the action unconsumed, so the editor's default handling
	        	// still runs.
	        	return false;
	        }
		});  
     
		tv_dishName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e("", "onTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.e("", "beforeTextChanged");					
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("", "afterTextChanged");
				
		    	// Empty text is not reported, so clearing the field, including through the close
		    	// image, starts no search.
		    	if(mCallback != null && !tv_dishName.getText().toString().equals(""))
		    		mCallback.SearchFinished(tv_dishName.getText().toString(), true);			
			}
      
		});
	}

    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (v == img_back) {
			// Clearing before dismiss leaves the field empty if the same dialog is shown again.
			tv_dishName.setText("");
			dismiss();
		}
	}
	
	
	public void Show() {
		super.show();
	}
	
}
