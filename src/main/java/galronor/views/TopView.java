/*
 * Draws the scrolling message. A Runnable posted every TICK ms while the view is attached
 * invalidates it, and onDraw places the text by the time since the current message began. Text,
 * size, colour and position are read from the shared Btn on every draw. onMeasure always reports
 * the width and height given to the constructor, whatever the parent asks for.
 */
package galronor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import galronor.common.Mod_Common;
import galronor.common.Mod_Typeface;
import galronor.model.Btn;

/**
 * The scrolling top message: draws btn.getText() with the button's font, size and colour, moving
 * it from the right edge until it has left on the left, over and over. Nothing is drawn while the
 * text is empty.
 */
public class TopView extends View {
	// Redraw period of the scroll, in milliseconds.
	private static final int TICK = 40;

	private Btn m_Btn;
	private int m_Width;
	private int m_Height;
	private Paint m_Paint = new Paint();
	private String m_Text = "";
	private long m_StartTime = 0;

	private Runnable m_Tick = new Runnable() {
		@Override
		public void run() {
			// The text is set on the Btn from outside, so it is read again on every tick.
			String text = m_Btn.getText();
			// The view redraws while there is text, and once more after the text turns empty so
			// onDraw can clear m_Text. When both are empty it is not invalidated.
			if (text.length() > 0 || m_Text.length() > 0) {
				invalidate();
			}
			// The tick always posts itself again, so it keeps running until detach removes it.
			postDelayed(this, TICK);
		}
	};

	public TopView(Context context, Btn btn, int width, int height) {
		super(context);
		m_Btn = btn;
		m_Width = width;
		m_Height = height;
		m_Paint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(m_Width, m_Height);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing the tick first leaves only one pending if the view is attached again.
		removeCallbacks(m_Tick);
		postDelayed(m_Tick, TICK);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(m_Tick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		String text = m_Btn.getText();
		// Clearing m_Text makes the same message start again from the right edge when it comes
		// back.
		if (text.length() == 0) {
			m_Text = "";
			return;
		}
		// A new message starts again from the right edge.
		if (!text.equals(m_Text)) {
			m_Text = text;
			m_StartTime = SystemClock.uptimeMillis();
		}

		m_Paint.setTypeface(Mod_Typeface.getTypeface());
		m_Paint.setTextSize(m_Btn.getSize());
		m_Paint.setColor(m_Btn.getCrColor());

		// Same motion as the marquee of FormMenu: one pass takes (1 + len/12) x 10000 ms and runs
		// from the right edge to the text width plus 100 px past the left edge.
		float textWidth = m_Paint.measureText(text);
		// The division is integer. A 30-character text gives (1 + 2) × 10000 = 30000 ms. With a
		// view width of 800 and a text width of 400 the distance is 1300, so after 15000 ms x =
		// 800 − 650 = 150.
		long duration = (1 + text.length() / 12) * 10000L;
		float distance = getWidth() + textWidth + 100;
		// The modulo starts a new pass from the right edge every time the duration runs out.
		long elapsed = (SystemClock.uptimeMillis() - m_StartTime) % duration;
		float x = getWidth() - distance * elapsed / duration;

		// The baseline is centred on the button's rectangle, as Mod_DrawView does for format
		// "04"; the button's y is on the screen, this view starts at the top frame.
		float fFontHeight = Mod_Common.getFontHeight(m_Paint);
		float y = m_Btn.getY() - getTop() + m_Btn.getH() / 2 + fFontHeight / 2 - fFontHeight * 0.1f;

		canvas.drawText(text, x, y, m_Paint);
	}
}
