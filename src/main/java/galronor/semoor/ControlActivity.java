/*
 * Activity base that logs lifecycle callbacks and, on create, applies Mod_Init.Language and
 * removes the title bar. Any user interaction resets the main form's Timer_Interval, and outside
 * debug mode every key press is consumed.
 */
package galronor.semoor;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import galronor.common.Mod_Common;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;

public class ControlActivity extends Activity {
	/**
	 * Uses the runtime class, so the logs show the subclass name.
	 */
	protected String TAG = getClass().getSimpleName(); 
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		Mod_File.WriteLog("Life", TAG+"->onCreate");  
		super.onCreate(savedInstanceState);
		Mod_Common.switchLanguage(Mod_Init.Language, this);
		// Must run before any setContentView, so subclasses set their content after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void onUserInteraction() {
		if(Mod_Init.g_FormMain!=null){
			// Cleared on every touch, key or trackball event, whenever the main form exists.
			Mod_Init.g_FormMain.Timer_Interval=0;
		}
		super.onUserInteraction();
	}
	// Wi-Fi signal strength scaled to 0..100
	protected int getRssi(){
		int rssi=0;
		try {
			WifiManager wifi= (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// Example: -70 dBm gives (100-70)*2 = 60, -40 gives 120 clamped to 100, and -110 gives
			// -20 clamped to 0. Any exception leaves 0.
			rssi=(100+info.getRssi())*2;
			if(rssi<0){
				rssi=0;
			}else if(rssi>100){
				rssi=100;
			}
		}catch (Exception e) {
		}
		return rssi;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(Mod_Init.debug){
			return super.onKeyDown(keyCode, event);
		}else{
			// Reporting every key as handled skips Activity's default key handling.
			return true;
		}
	}
	@Override  
    protected void onStop() {  
            Mod_File.WriteLog("Life", TAG+"->onStop");  
            super.onStop();  
    }  
      
    @Override  
    protected void onDestroy() {  
            Mod_File.WriteLog("Life", TAG+"->onDestroy");  
            super.onDestroy();  
    }  
  
	@Override  
    protected void onResume() {  
            Mod_File.WriteLog("Life", TAG+"->onResume");  
            super.onResume();  
    }  
    @Override  
    protected void onRestart() {  
            Mod_File.WriteLog("Life", TAG+"->onRestart");  
            super.onRestart();  
    } 

}
