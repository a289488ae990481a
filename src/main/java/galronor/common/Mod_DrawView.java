/*
 * Draws bitmaps and button text onto an Android Canvas. The two bitmap helpers skip null or
 * recycled bitmaps and report whether anything was drawn. The public drawText reads size, colour
 * and a format code from a Btn and turns the format into a text alignment and a baseline point.
 * For format "16" it may wrap the text and write the result back into the button. It then passes
 * the chosen string to the private drawText, which splits it on line breaks and stacks the lines
 * around that point. The caller's Paint is changed in place (size, colour, alignment), so those
 * settings remain after the call.
 */
package galronor.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import java.util.ArrayList;

import galronor.model.Btn;

public class  Mod_DrawView {
	
	/**
	 * Returns false without drawing when the bitmap is null or already recycled; otherwise draws
	 * at (left, top) and returns true.
	 */
	public static Boolean drawBitmap(Canvas canvas, Bitmap bitmap, float left, float top, Paint paint) {
		if (bitmap == null) return false; 	
	    if( bitmap.isRecycled()) return false;
		canvas.drawBitmap(bitmap, left, top, paint);
		return true;
	}
	
	/**
	 * Uses the same null and recycled checks, but draws the srcRect part of the bitmap scaled into
	 * dstRect.
	 */
	public static Boolean drawBitmap( Canvas canvas, Bitmap bitmap, Rect srcRect, Rect dstRect, Paint paint) {
		if (bitmap == null) return false;
	    if( bitmap.isRecycled()) return false;
	    canvas.drawBitmap( bitmap, srcRect, dstRect, paint);
	    return true;
	}
	
	public static void drawText(Canvas canvas, Paint paint, Btn btn) {
		if( btn.getText() != null) {
		    //軌道位置超過螢幕定義則不用繪製
		    if( btn.getRect().left > Mod_Init.ScreenWidth) return;
			int Size = 0, CrColor = 0;
			String uFormat = "";
			float x = 0, y = 0;
			// Image index 2 reads the underscore-prefixed size, colour and format getters; every
			// other index reads the plain ones.
			if( btn.getImgIndex() == 2) {
				Size = btn.get_Size();
				CrColor = btn.get_crColor();
				uFormat = btn.get_uFormat();
			} else {
				Size = btn.getSize();
				CrColor = btn.getCrColor();
				uFormat = btn.getuFormat();
			}
			//color block
			if( btn.getType().equals( "215")) {
				paint.setColor( btn.get_crColor());
				canvas.drawRect(
					  (float)btn.getRect().left - 5
					, (float)btn.getRect().top + 6
					, (float)btn.getRect().right
					, (float)btn.getRect().bottom, paint);
			}
			paint.setTextSize( Size);
			paint.setColor( CrColor);
			// Each format sets an alignment and an anchor. x is the left edge, the centre or the
			// right edge, and y is a baseline. "04" and "24" centre vertically: with y=100, h=40
			// and font height 20, y becomes 100+20+10-2=128.
			if( uFormat.equals( "04")) {
				paint.setTextAlign( Align.LEFT);
				float fFontHeight = Mod_Common.getFontHeight( paint);
				x = btn.getX();
				y = btn.getY() + btn.getH() / 2 + fFontHeight / 2 - fFontHeight * 0.1f;
			} else if( uFormat.equals( "1")) {
				paint.setTextAlign( Align.CENTER);
				float fFontHeight = Mod_Common.getFontHeight( paint);
				x = btn.getX() + btn.getW() / 2;
				y = btn.getY() + fFontHeight;
			} else if( uFormat.equals( "2")) {
				paint.setTextAlign( Align.RIGHT);
				float fFontHeight = Mod_Common.getFontHeight( paint);
				x = btn.getX() + btn.getW();
				y = btn.getY() + fFontHeight;
			} else if( uFormat.equals( "24")) {
				paint.setTextAlign( Align.RIGHT);
				float fFontHeight = Mod_Common.getFontHeight( paint);
				x = btn.getX() + btn.getW();
				y = btn.getY() + btn.getH() / 2 + fFontHeight / 2 - fFontHeight * 0.1f;
			} 
			else if( uFormat.equals( "5") || uFormat.equals( "0x25") || uFormat.equals( "0x15") || uFormat.equals( "15")) {
				paint.setTextAlign( Align.CENTER);
				float fFontHeight = Mod_Common.getFontHeight( paint);
				x = btn.getX() + btn.getW() / 2;
				// These formats centre vertically like "04", but subtract a fixed 6 instead of 10%
				// of the font height.
				y = btn.getY() + btn.getH() / 2 + fFontHeight / 2 - 6;
			} else if( uFormat.equals( "9") ) {
				// The baseline sits on the bottom edge, so no font height is needed.
				paint.setTextAlign( Align.CENTER);
				x = btn.getX() + btn.getW() / 2;
				y = btn.getY() + btn.getH();
			} else if( uFormat.equals( "16") ) {
				paint.setTextAlign( Align.LEFT);
				// Wrapping runs only when the text is wider than the button. Text that already
				// holds "\r\n" is left as it is.
				float w = paint.measureText( btn.getText() );			
				if( w > btn.getW()) {
					if( btn.getText().indexOf( "\r\n") != -1 ) {
						
					} else {
						// wrap the text into lines that fit the button width
						String tmpText = btn.getText();
						int cnt = 0;
						ArrayList<String> tmpTextArr = new ArrayList<String>();
						// Trims one character at a time from the end until the piece fits, keeps
						// it as a line, then restarts from the original text at offset cnt. If 4
						// characters fit, "abcdefghij" becomes "abcd", "efgh", "ij", and cnt
						// reaches 10.
						while( true) {
							w = paint.measureText( tmpText);
							// a single character is always kept so each line makes progress
							if( w > btn.getW() && tmpText.length() > 1) {
								tmpText = tmpText.substring( 0, tmpText.length() - 1);
							} else {
								tmpTextArr.add( tmpText);
								cnt += tmpText.length();
								if( cnt >= btn.getText().length()) {
									tmpText = "";
									for( int t = 0; t < tmpTextArr.size(); t++){ 
										if( tmpText.length() > 0) 
											tmpText += "\r\n" + tmpTextArr.get( t);
										else 
											tmpText = tmpTextArr.get( t);
									}
									// Storing the joined lines means later draws find "\r\n" and
									// skip wrapping again.
									btn.setText( tmpText);
									break;
								}
								tmpText = btn.getText().substring( cnt);
							}
						}
					}
				}
				float fFontHeight = Mod_Common.getFontHeight( paint);
				x = btn.getX();
				y = btn.getY() + (btn.getH() / 2) + (fFontHeight / 2) - 6;
			} else {
				// Unknown formats align left with the baseline one font height below the top,
				// clamped to the bottom edge for short buttons.
				paint.setTextAlign( Align.LEFT);
				float fFontHeight = Mod_Common.getFontHeight( paint);
				x = btn.getX();
				y = btn.getY() + fFontHeight;
				if( y > btn.getY() + btn.getH()) y = btn.getY() + btn.getH();
			}
			// Marquee and lefttimer buttons draw text from other getters, but at the anchor
			// computed above.
			if ( btn.getBtnType().equals("marquee") ) {
				drawText(canvas, paint, btn.getTextForMarquee(), x, y, btn.getW());
			} else if ( btn.getBtnType().equals("lefttimer")) {
				drawText(canvas, paint, btn.getTextFoBuffetLeftTime(), x, y, btn.getW());
			} else {
				drawText(canvas, paint, btn.getText(), x, y, btn.getW());
			}
		} //if
	}

	
	/**
	 * Turns "\r\n", the literal backslash sequence "\\r\\n" and "\n" into one marker, then splits
	 * the trimmed text into lines. A text with a single piece is drawn unchanged.
	 */
	private static void drawText(Canvas canvas, Paint paint, String text, float x, float y, float w) {
		if( text != null && !text.equals("")) {
			if( text.indexOf("\r\n") > -1) text = text.replace( "\r\n", "-galronor-");
			if( text.indexOf("\\r\\n") > -1) text = text.replace( "\\r\\n", "-galronor-");
			if( text.indexOf("\n") > -1) text = text.replace( "\n", "-galronor-");
			String[] sData = text.trim().split( "-galronor-");
			// Up to five lines, and seven lines, are centred around y. Two lines go at y±h/2,
			// three at y-h, y, y+h, and four at ±h/2 and ±3h/2.
			if( sData.length == 1) {
				canvas.drawText( text, x, y, paint);
			} else if( sData.length == 2) {
				float fFontHeight = Mod_Common.getFontHeight( paint) / 2;
				canvas.drawText( sData[ 0], x, y - fFontHeight, paint);
				canvas.drawText( sData[ 1], x, y + fFontHeight, paint);
			} else 	if( sData.length == 3) {
				float fFontHeight = Mod_Common.getFontHeight( paint);
				canvas.drawText( sData[ 0], x, y - fFontHeight, paint);
				canvas.drawText( sData[ 1], x, y, paint);
				canvas.drawText( sData[ 2], x, y + fFontHeight, paint);
			} else 	if( sData.length == 4) {
				float fFontHeight = Mod_Common.getFontHeight( paint) / 2;
				canvas.drawText( sData[ 0], x, y - fFontHeight * 3, paint);
				canvas.drawText( sData[ 1], x, y - fFontHeight, paint);
				canvas.drawText( sData[ 2], x, y + fFontHeight, paint);
				canvas.drawText( sData[ 3], x, y + fFontHeight * 3, paint);
			} else 	if( sData.length == 5) {
				float fFontHeight = Mod_Common.getFontHeight( paint);
				canvas.drawText( sData[ 0], x, y - fFontHeight * 2, paint);
				canvas.drawText( sData[ 1], x, y - fFontHeight, paint);
				canvas.drawText( sData[ 2], x, y, paint);
				canvas.drawText( sData[ 3], x, y + fFontHeight, paint);
				canvas.drawText( sData[ 4], x, y + fFontHeight * 2, paint);
			} else 	if( sData.length == 6) {
				float fFontHeight = Mod_Common.getFontHeight( paint);
				canvas.drawText( sData[ 0], x, y - fFontHeight * 3, paint);
				canvas.drawText( sData[ 1], x, y - fFontHeight * 2, paint);
				canvas.drawText( sData[ 2], x, y - fFontHeight, paint);
				canvas.drawText( sData[ 3], x, y, paint);
				canvas.drawText( sData[ 4], x, y + fFontHeight, paint);
				canvas.drawText( sData[ 5], x, y + fFontHeight * 2, paint);
			} else 	if( sData.length == 7) {
				// Seven lines use a spacing of 6/7 of the font height, from y-4s to y+2s.
				float fFontHeight = Mod_Common.getFontHeight( paint) * 6 / 7;
				canvas.drawText( sData[ 0], x, y - fFontHeight * 4, paint);
				canvas.drawText( sData[ 1], x, y - fFontHeight * 3, paint);
				canvas.drawText( sData[ 2], x, y - fFontHeight * 2, paint);
				canvas.drawText( sData[ 3], x, y - fFontHeight, paint);
				canvas.drawText( sData[ 4], x, y, paint);
				canvas.drawText( sData[ 5], x, y + fFontHeight, paint);
				canvas.drawText( sData[ 6], x, y + fFontHeight * 2, paint);
			} else {
				// Eight or more lines stack downward from y, one font height apart.
				float fFontHeight = Mod_Common.getFontHeight( paint);
				for( int i = 0; i < sData.length; i++) {
					canvas.drawText( sData[ i], x, y + fFontHeight * i, paint);
				}
			}
		}
	}

	
	
}
