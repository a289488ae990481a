/*
 * A custom view that draws a list of Btn objects and turns touches into button callbacks. On a
 * down touch it hit-tests the buttons and stores the first hit in the shared static
 * Mod_Init.OnMouseDownBtn. On an up touch it takes that stored button, calls its OnMouseUp,
 * notifies the listener and plays its sound. add registers buttons and reports each one to the
 * listener. If a BascLayout is given and reports itself disabled, the view takes in touches
 * without acting on them.
 */
package galronor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Typeface;
import galronor.model.Btn;
import galronor.semoor.BascLayout;

import org.dom4j.Element;

public class MyView extends View {
	private Paint paint = new Paint();
	private Mod_Interface.OnLayoutListener MyLayoutListener = null;

	/**
	 * Stays null when the two-argument constructor is used. In that case the enabled check in
	 * onTouchEvent is skipped.
	 */
	private BascLayout MyBascLayout=null;
	
	public List<Btn> Btns = new ArrayList<Btn>();

	/**
	 * The last action code that caused a redraw. -1 means no touch has been handled yet.
	 */
	public int lastMotionEvent=-1;
	
	public MyView(Context context,Mod_Interface.OnLayoutListener OnLayoutListener) {
		super(context);
		paint.setAntiAlias(true);
		paint.setTypeface(Mod_Typeface.getTypeface());
		this.setKeepScreenOn(true);
		this.MyLayoutListener = OnLayoutListener;
		
		MyBascLayout=null;
	}

	public MyView(Context context,Mod_Interface.OnLayoutListener OnLayoutListener,BascLayout pMyBascLayout) {
		super(context);
		paint.setAntiAlias(true);
		paint.setTypeface(Mod_Typeface.getTypeface());
		this.setKeepScreenOn(true);
		this.MyLayoutListener = OnLayoutListener;
		
		MyBascLayout=pMyBascLayout;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Buttons are drawn in list order, so a button added later paints over the ones before it.
		for (int i = 0; i < Btns.size(); i++) {
			Btns.get(i).OnDraw(canvas, paint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Returning true still takes in the event, so the touch does not reach the views
		// underneath.
		if ((MyBascLayout!=null)&&(!MyBascLayout.getEnabled())) 
		{
			Mod_File.WriteLog("MyView.onTouchEvent.getEnabled.false->不响应点击");
			return true;
		}
		
		String responseTag="";

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The result goes into a static field shared beyond this view. The up branch reads the
			// button from there, not from the up event's position.
			Mod_Init.OnMouseDownBtn = OnMouseDown(event);
			if (Mod_Init.OnMouseDownBtn != null&&this.MyLayoutListener != null) { // 只处理按钮事件
				this.MyLayoutListener.onTouchBtnDown(Mod_Init.OnMouseDownBtn);
			}
			break;

		case MotionEvent.ACTION_UP:
			// Runs even if the finger moved off the button. The stored button is not cleared in
			// this method.
			if (Mod_Init.OnMouseDownBtn != null) // 处理获取过点击的按钮事件
			{
				responseTag=Mod_Init.OnMouseDownBtn.getName();
				if (responseTag == null|| responseTag.equals("")) 
					Mod_File.WriteLog("按下按钮->其他");
				else 
					Mod_File.WriteLog("按下按钮->"+responseTag);

				Mod_Init.OnMouseDownBtn.OnMouseUp();

				if (this.MyLayoutListener != null)
					this.MyLayoutListener.onTouchBtnUp(Mod_Init.OnMouseDownBtn);
					
				Mod_CommonSpe.PlaySound(Mod_Init.OnMouseDownBtn);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		}

		// Redraws only when the action code changes. For example, DOWN, MOVE, MOVE, UP causes
		// three redraws: one at DOWN, one at the first MOVE and one at UP.
		if (lastMotionEvent != event.getAction()) {
			this.invalidate();
			lastMotionEvent=event.getAction();
		}
		
		return true;
	}

	/**
	 * The first button in list order whose OnMouseDown returns non-null wins. If no button
	 * matches, the result is null.
	 */
	public Btn OnMouseDown(MotionEvent event) {
		Btn btn = null;
		for (int i = 0; i < Btns.size(); i++) {
			btn = Btns.get(i).OnMouseDown(event);
			if (btn != null)
				break;
		}

		return btn;
	}

	/**
	 * Adds to the end of Btns, which sets both the drawing order and the hit-test order, and then
	 * passes the source element to the listener.
	 */
	public void add(Element element, final Btn pBtn) {
		Btns.add(pBtn);

		if (this.MyLayoutListener != null){
			this.MyLayoutListener.onAddBtn(element,pBtn);
		}
	}

	/**
	 * Empties the list and sets Btns to null, so add, onDraw and OnMouseDown must not be called
	 * afterwards.
	 */
	public void Release(){
		if(Btns!=null){
			Btns.clear();
		}
		Btns=null;
	}
	
}
