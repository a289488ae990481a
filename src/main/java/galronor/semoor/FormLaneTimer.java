/*
 * Shows the dish names passed in the "push" extra on a lane-timer screen and closes it after a
 * countdown, or sooner on any tap. A background Timer fires once a second and posts Message1 to
 * mHandler, so the countdown and all view changes happen on the handler's thread. onDestroy stops
 * the timer and drops any pending post.
 */
package galronor.semoor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Xml_Local;
import galronor.model.Btn;

import org.dom4j.Element;

public class FormLaneTimer extends BascActivity 
{
	private Btn dish1;
	private Btn dish2;
	private Btn dish3;
	private Btn dish4;
	private Btn dish5;
    /**
     * The first five entries map to dish1 to dish5 in order, and any further entries are not
     * shown.
     */
    public List<String> listLaneDish  = new ArrayList<String>();
    /**
     * Countdown in the same unit as the 1000-per-tick step. For example, 5000 goes 4000, 3000,
     * 2000, 1000 on the ticks at 0–3 s, then reaches 0 at 4 s and the screen finishes.
     */
    public int finishTick = Xml_Local.lanewaittime;
    private Timer timer = new Timer("LaneTimer");
	/**
	 * Runs on the Timer's own thread, so it only posts; it never touches views directly.
	 */
	TimerTask task  = new TimerTask(){ 
        @Override   
        public void run(){ 
            mHandler.post(Message1); 
        }
    };
    private Runnable Message1 = new Runnable() {
        @Override
        public void run() {
        	// The decrement comes before the check, so the screen closes on the tick that brings
        	// the count to zero or below.
        	finishTick = finishTick-1000;
        	if(finishTick > 0 ) {
				for(int i=0; i<listLaneDish.size(); i++) {
					String dish = listLaneDish.get(i);
					if(i == 0) {
						dish1.setText(dish);
					} else if(i == 1) {
						dish2.setText(dish);
					} else if(i == 2) {
						dish3.setText(dish);
					} else if(i == 3) {
						dish4.setText(dish);
					} else if(i == 4) {
						dish5.setText(dish);
					}
				}
        		LayoutMain.MyInvalidate();
        	} else {
        		finish();
        	}
        }
    };
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mod_Init.g_FormLaneTimer = this;
        LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {
			@Override
			public void onTouchBtnDown(Btn btn) {
			}
			@Override
			public void onTouchBtnUp(Btn btn) {
				// Any button released on this screen closes it.
				finish();
			}
			@Override
			public void onScrollTo() {
			}
			@Override
			public void onAddBtn(Element element, Btn btn) {
				String btnName = btn.getName();
				if(btnName.equals("dish1")) {
					dish1 = btn;
				} else if(btnName.equals("dish2")) {
					dish2 = btn;
				} else if(btnName.equals("dish3")) {
					dish3 = btn;
				} else if(btnName.equals("dish4")) {
					dish4 = btn;
				} else if(btnName.equals("dish5")) {
					dish5 = btn;
				}
			}
			@Override
			public void onParseXmlPage(String xmlFile, Element root,
					LinearLayout m_layout, int listItemHeight, int listDistance) {
			}
		});
        setContentView(LayoutMain);
        LayoutMain.LoadXml("viewLaneTimer.xml");
        Intent intent = this.getIntent();
        listLaneDish.add(intent.getStringExtra("push"));
        // The schedule starts only after LoadXml, so the dish buttons are assigned by onAddBtn
        // before the first tick, which fires at once (delay 0).
        timer.schedule(task,0,1000);
    }
	@Override
	protected void onDestroy() {
		// Cancelling the timer and removing Message1 keeps a tick from running after the activity
		// is destroyed.
		timer.cancel();
		mHandler.removeCallbacks(Message1);
		super.onDestroy();
	}
}
