/*
 * Base Activity for the app's screens that puts each window into a full-screen, screen-on mode and
 * logs every lifecycle step through Mod_File.WriteLog. It owns an optional BascLayout, LayoutMain,
 * which it renames on resume, redraws, reloads on restart and releases on destroy. On destroy it
 * also dismisses the shared SocketClient.mpDialog and clears the "DialogShow" entry in
 * Mod_Init.isLaneBusy. While Mod_Init.g_FormDoubleTableWaitActivity is set, resume skips the
 * redraw and restart opens FormDoubleTableWaitActivity instead of reloading the layout. Each user
 * interaction resets the main form's Timer_Interval.
 */
package galronor.semoor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_SoundPool;
import galronor.util.SocketClient;

public class BascActivity extends Activity {
	public BascLayout LayoutMain = null;
	
	/**
	 * When false, onDestroy leaves SocketClient.mpDialog open for whichever screen comes next.
	 */
	public boolean forceClosProgress = true;
	
	/**
	 * Uses the runtime subclass name, so log lines and LayoutMain.TAG name the concrete screen.
	 */
	protected String TAG = getClass().getSimpleName();
	
	Runnable mDisableHomeKeyRunnable = new Runnable() {
        @Override
        public void run() {
               disableHomeKey();  // 关键代码，禁用home键
        }
  };
  /**
   * Created with the activity, so it runs posted work on the thread that builds the activity.
   */
  Handler mHandler = new Handler();
	
	
  public void disableHomeKey() {
	  getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
  }
   
  
	@Override
	protected void onStop() {
		Mod_File.WriteLog("Life",this.TAG + "->onStop");
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		Mod_File.WriteLog("Life",this.TAG + "->onDestroy");
		// The layout is released before the shared dialog is handled, and even when
		// forceClosProgress is false.
		if(LayoutMain != null){
			LayoutMain.ReleaseXml();
		}
		
		//是否显示进度条
		if(SocketClient.mpDialog != null && forceClosProgress ) {
			try{
				// If dismiss throws, the map entry and the mpDialog reference are left untouched
				// and only the error is logged.
				SocketClient.mpDialog.dismiss();
				if(Mod_Init.isLaneBusy.containsKey("DialogShow"))
				{
					Mod_Init.isLaneBusy.remove("DialogShow");
				}
				// Clearing the shared reference keeps later onDestroy calls from dismissing the
				// same dialog again.
				SocketClient.mpDialog = null;
			}
			catch (Exception e) {
				Mod_File.WriteLog("socketclient.mpDialog.dismiss error:" + e.getMessage());
			}
		}
		
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		Mod_File.WriteLog("Life",this.TAG + "->onResume");
		if(LayoutMain != null){
			LayoutMain.TAG = this.TAG; 
		}
		if(Mod_Init.g_FormDoubleTableWaitActivity == null )
		{
			MyInvalidate();
		}
		getWindow().setType(2004); // TYPE_KEYGUARD
		super.onResume();
	}
	@Override
	protected void onRestart() {
		Mod_File.WriteLog("Life",this.TAG + "->onRestart");
		
		if(LayoutMain != null && Mod_Init.g_FormDoubleTableWaitActivity == null ){
			// Setting the current file again makes the layout reload it after the activity comes
			// back.
			LayoutMain.setNowXmlFile(LayoutMain.getNowXmlFile());
		}
		else
		{
			if(Mod_Init.g_FormDoubleTableWaitActivity != null)
			{
				Intent intent = new Intent();
				// Mod_Init.g_FormMain serves as the Context for the intent, not this activity.
				intent.setClass(Mod_Init.g_FormMain, FormDoubleTableWaitActivity.class);
				startActivity(intent);
			}
			
		}
		getWindow().setType(2004); // TYPE_KEYGUARD
		
		super.onRestart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Mod_File.WriteLog("Life",this.TAG + "->onCreate");	
		getWindow().setType(2004); // TYPE_KEYGUARD，设置无法通过notification bar访问
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow();
		// Only the activity stored as Mod_Init.g_Start skips the delayed window-type change.
		if(!this.equals(Mod_Init.g_Start))
		{
			mHandler.postDelayed(mDisableHomeKeyRunnable, 200);
		}

	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  Mod_File.WriteLog("Life",this.TAG + "->catch home key" + event.describeContents());
		  // Logged for every key, not only home; outside debug, returning true consumes all
		  // key-down events, back included.
		  if(Mod_Init.debug){
			  return super.onKeyDown(keyCode, event);
		  }
		  else{
			  return true;
		  }
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}


	protected int getRssi(){
		int level = 0;
		try{
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifi.getConnectionInfo();
			// Example: an RSSI of -70 dBm gives (30)*2 = 60; -40 gives 120, clamped to 100; -110
			// gives -20, clamped to 0. Any exception yields 0.
			level = (wifiinfo.getRssi() + 100)*2;
			if(level < 0){
				level = 0;
			}else if(level > 100){
				level = 100;
			}
		}catch(Exception e){
			level = 0;
		}
		return level;
	}

	
	protected void Exit() {
		Mod_File.WriteLog("退出程序");
		Mod_SoundPool.clear();
		// finish only schedules destruction, while System.exit ends the process at once, so
		// onDestroy cleanup may never run.
		finish();
		System.exit(0);
	}
	
	public void MyInvalidate(){
		Mod_File.WriteLog("Life",this.TAG + "->Redraw");
		if(LayoutMain != null){
			LayoutMain.MyInvalidate();
		}
	}
	
    @Override
    public void onUserInteraction() {
    	// Skipped when no main form is registered yet.
    	if(Mod_Init.g_FormMain != null )
    	{
    		Mod_Init.g_FormMain.Timer_Interval = 0; //用户操作，计时清零
    	}
        super.onUserInteraction();
    }
}
