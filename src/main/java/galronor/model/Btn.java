/*
 * Holds one on-screen element of a menu screen (button, label, dish tile, toggle, image,
 * background or info text) that is built from an XML element and draws itself onto a Canvas.
 * FillBTN reads the element's attributes, turns type codes into a BtnType string, stores layout in
 * design units, and registers dish tiles in Mod_Init.listBtnDish. The getters scale that layout by
 * RateWidth and RateHeight when read. Each OnDraw first calls chkBTN to refresh text, image state
 * and enablement from global order, stock and device state, then picks a draw branch by BtnType,
 * name, type and ImgIndex. OnMouseDown hit-tests a touch and sets ImgIndex to 2, saving the old
 * value, and OnMouseUp restores it.
 */
package galronor.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_DrawView;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Master;
import galronor.common.Mod_Power;
import galronor.common.Mod_Struct;
import galronor.common.Mod_Typeface;
import galronor.common.Mod_Xml;
import galronor.common.Xml_Ini;
import galronor.master.t_dish;
import galronor.master.t_group;
import galronor.master.t_staffCall;
import galronor.semoor.R;
import galronor.views.TopView;

import org.dom4j.Element;

public class Btn {
	/**
	 * Name of the screen that owns this element; it is compared with "sysTableSelect.xml",
	 * "OrderList" and two Mod_Xml table-screen constants to change scaling, naming and the checked
	 * overlay.
	 */
	public String 						ParentType				= "";
	
	/**
	 * Null until FillBTN or setBtnType runs; OnDraw, chkBTN and OnMouseDown call equals on it, so
	 * it must be set before any of them.
	 */
	private String 						BtnType					= null; // btn dish lab ToggleButton Background link
	/**
	 * x, y, w and h are design units and are not scaled; getX, getRect and the other getters
	 * multiply by RateWidth or RateHeight.
	 */
	private int 						x 						= 0;
	private int 						y 						= 0;
	private int 						w 						= 0;
	private int 						h 						= 0;
	/**
	 * May be a language key; getText resolves it through NLSTR and appends text2 as is.
	 */
	private String 						text 					= null;
	public String 						text2 					= null;
	private String 						name 					= "";
	/**
	 * The lf values are design units scaled on read; the underscore set is a second font size
	 * whose attributes default to the plain ones in FillBTN.
	 */
	private int 						lfHeight 				= 0;
	private int 						lfWidth 				= 0;
	private int 						_lfHeight 				= 0;
	private int 						_lfWidth 				= 0;
	/**
	 * Boxed flag that starts false; FillBTN sets it true unless the attribute is "0".
	 */
	private Boolean 					enabled 				= false;
	private boolean 					visible 				= true;

	/**
	 * Zero means getText never truncates, and addText(String) then appends nothing.
	 */
	private int 						maxlen 					= 0;
	private int 						fontsize				= 0;
	/**
	 * Draw state: 1 is the normal image, 2 is set on touch by OnMouseDown, and 3 or 4 show the
	 * bitmap3 overlay that chkBTN sets; OnMouseDown rejects state 3.
	 */
	private int 						ImgIndex 				= 1;
	/**
	 * Value that OnMouseUp restores into ImgIndex.
	 */
	private int 						BakIndex 				= 1;

	private int 						crColor;
	private int 						_crColor;
	private int 						num 					= 0;
	private String 						id 						= "";
	public String 						ld_cd 					= "";
	
	/**
	 * Copied from the master dish drink flag or from the earlier tile with the same id; with
	 * Mod_CommonSpe.int_NowDrinkBool at 0 it makes chkBTN show the underdrink overlay.
	 */
	private int 						sys_drink_flg;

	/**
	 * Offset that FillBTN added to x and y, kept so ToggleButton and Background draws can read
	 * their bitmap region at the position before the offset.
	 */
	private int 						m_offsetX;
	private int 						m_offsetY;
	
	/**
	 * Start values only; both constructors that take an element, and the no-argument one, replace
	 * them through ResizeFor7inch.
	 */
	public float 						RateWidth				= Mod_Init.RateWidth;
	public float 						RateHeight				= Mod_Init.RateHeight;

	public Object  						sys_Tag					= null;
	/**
	 * Source region for the add, random and sub draws; it is set only from outside this class.
	 */
	public Rect							src;		
	/**
	 * Destination area for the checked overlay on "dish" elements; when it is null, OnDraw logs a
	 * line instead of drawing.
	 */
	public Rect							sys_rect				= null;
	/**
	 * A value of 1 marks the tile that FillBTN elects, among consecutive tiles sharing one id, to
	 * carry the stock and drink overlay images.
	 */
	public int 							sys_rect_flg;
	/**
	 * For the "img" type this draws a close icon at the top right, and with hotpot_flg 2 it also
	 * crops the picture to a circle.
	 */
	public boolean 						bWithCloseBtn			= false;
	
	private String 						uFormat 				= "0";
	private String 						_uFormat 				= "0";
	private String 						type 					= "";
	private String 						tag 					= "";

	private String 						bookmark 				= "";
	public int 							Index;
	/**
	 * Raised once per OnDraw call, even for hidden elements, and used as the rotation step in
	 * getTextForMarquee.
	 */
	private int 						timerTick 				= 0;


	/**
	 * bitmap1 and bitmap2 come from the image1 and image2 attributes; bitmap3 holds the stock or
	 * drink overlay chosen by chkBTN.
	 */
	public Mod_Bitmap.MyBitmap 			bitmap1 				= new Mod_Bitmap.MyBitmap();
	public Mod_Bitmap.MyBitmap 			bitmap2 				= new Mod_Bitmap.MyBitmap();
	public Mod_Bitmap.MyBitmap 			bitmap3 				= new Mod_Bitmap.MyBitmap();
	
	
	/**
	 * Background bitmaps are drawn with the element rectangle as source and destination when the
	 * matching foreground bitmap is absent.
	 */
	public Mod_Bitmap.MyBitmap 			Backgroundbitmap1 		= new Mod_Bitmap.MyBitmap();
	public Mod_Bitmap.MyBitmap 			Backgroundbitmap2 		= new Mod_Bitmap.MyBitmap();
	public Mod_Bitmap.MyBitmap 			Backgroundbitmap3 		= new Mod_Bitmap.MyBitmap();
	
	/**
	 * Canvas and Paint from the last non-null OnDraw call, reused when OnDraw is later called with
	 * nulls.
	 */
	private Canvas 						m_Canvas				= null;
	
	private Paint 						m_Paint					= null;
	
	private boolean 					checked;
	
	
	/**
	 * Only sets the scale rates and leaves BtnType null; OnMouseDown uses such instances as plain
	 * rectangles for hit tests.
	 */
	public Btn() {																				// 7inch
		ResizeFor7inch();
	}

	public Btn(Element lanNode, String ParentType) {
		this.ParentType = ParentType;
				
		FillBTN(lanNode, 0, 0);
	}
	
	public Btn(Element lanNode, String ParentType, int x, int y) {
		this.ParentType = ParentType;
		
		FillBTN(lanNode, x, y);
	}
	
	/**
	 * Coordinates arrive as strings and are converted with Mod_Common.ToInt before FillBTN adds
	 * them.
	 */
	public Btn(Element lanNode, String ParentType, String x, String y) {
		this.ParentType = ParentType;
		
		FillBTN(lanNode, Mod_Common.ToInt(x), Mod_Common.ToInt(y));
	}

	public String getTag() {
		return tag;
	}

	public void setImgIndex(int value) {
		ImgIndex = value;
	}

	public int getImgIndex() {
		return ImgIndex;
	}

	public void setType(String value) {
		type = value;
	}

	public String getType() {
		return type;
	}
	
	public void setBookmark(String value) {
		bookmark = value;
	}

	public String getBookmark() {
		return bookmark;
	}

	/**
	 * Parses the strings with Mod_Common.ToInt and stores them as design units.
	 */
	public void setRect(String x, String y, String w, String h) {
		setRect( Mod_Common.ToInt(x), Mod_Common.ToInt(y), Mod_Common.ToInt(w),
				Mod_Common.ToInt(h));
	}

	/**
	 * Stores unscaled design units; callers pass values before RateWidth and RateHeight are
	 * applied.
	 */
	public void setRect(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
	
	public Rect getRect() {
		return getRect( 0, 0 );
	}
	

	/**
	 * The offset is added in design units before scaling, for example x 100, offsetX -20 and
	 * RateWidth 1.5 give left (100-20)*1.5 = 120; right and bottom add the scaled width and
	 * height.
	 */
	public Rect getRect(int offsetX, int offsetY) {
		int x = Mod_Common.ToInt((this.x + offsetX) * RateWidth);
		int y = Mod_Common.ToInt((this.y + offsetY) * RateHeight);
		int w = Mod_Common.ToInt(this.w * RateWidth);
		int h = Mod_Common.ToInt(this.h * RateHeight);

		Rect rect = new Rect(x, y, x + w, h + y);

		return rect;
	}
	
	/**
	 * Returns raw design units with no scaling or offset.
	 */
	public Rect getRectAbsolute() {
		int x = Mod_Common.ToInt(this.x);
		int y = Mod_Common.ToInt(this.y);
		int w = Mod_Common.ToInt(this.w);
		int h = Mod_Common.ToInt(this.h);

		Rect rect = new Rect(x, y, x + w, h + y);

		return rect;
	}
	
	/**
	 * Addint is added in pixels after y is scaled.
	 */
	public Rect getRectAddHeight(int Addint) {
		int x = Mod_Common.ToInt(this.x * RateWidth);
		int y = Mod_Common.ToInt(this.y * RateHeight)+Addint;
		int w = Mod_Common.ToInt(this.w * RateWidth);
		int h = Mod_Common.ToInt(this.h * RateHeight);

		Rect rect = new Rect(x, y, x + w, h + y);

		return rect;
	}
	
	/**
	 * Same as getRectAddHeight but Addint shifts the scaled x, not the width.
	 */
	public Rect getRectAddWeight(int Addint) {
		int x = Mod_Common.ToInt(this.x * RateWidth)+Addint;
		int y = Mod_Common.ToInt(this.y * RateHeight);
		int w = Mod_Common.ToInt(this.w * RateWidth);
		int h = Mod_Common.ToInt(this.h * RateHeight);

		Rect rect = new Rect(x, y, x + w, h + y);

		return rect;
	}
	
	/**
	 * autox and autoy are used as pixel coordinates without scaling, while width and height are
	 * scaled; OnDraw passes 0,0 to get a source rectangle at the bitmap origin the size of the
	 * scaled element.
	 */
	public Rect getRectAddAll(int autox, int autoy) {
		int x = Mod_Common.ToInt(autox);
		int y = Mod_Common.ToInt(autoy);
		int w = Mod_Common.ToInt(this.w * RateWidth);
		int h = Mod_Common.ToInt(this.h * RateHeight);

		Rect rect = new Rect(x, y, x + w, h + y);

		return rect;
	}

	public int getX() {
		return Mod_Common.ToInt(x * RateWidth);
	}

	public int getY() {
		return Mod_Common.ToInt(y * RateHeight);
	}

	public int getW() {
		return Mod_Common.ToInt(w * RateWidth);
	}

	public int getH() {
		return Mod_Common.ToInt(h * RateHeight);
	}

	/**
	 * subX, addX, setX and their y partners change design units, so the scaled getters reflect the
	 * change on the next read.
	 */
	public void subX(int x) {
		this.x = this.x - x;
	}

	public void addX(int x) {
		this.x = this.x + x;
	}
	
	public void setX(int x) {
		this.x = x;
	}

	public void addY(int y) {
		this.y = this.y + y;
	}
	
	public void setY(int y) {
		this.y = y;
	}

	public void subY(int y) {
		this.y = this.y - y;
	}

	public void setW(int w) {
		this.w = w;
	}
	

	public void setH(int h) {
		this.h = h;
	}

	/**
	 * Resolves text through NLSTR, appends text2 if set, then cuts to maxlen characters when
	 * maxlen is positive, for example maxlen 5 turns "Hamburg" into "Hambu".
	 */
	public String getText() {
		String text = "";

		if (this.text2 == null) {
			text = Mod_Common.NLSTR(this.text);
		} else {
			text = Mod_Common.NLSTR(this.text) + this.text2;
		}


		if (this.maxlen > 0) {
			if (text.length() > this.maxlen) {
				text = text.substring(0, this.maxlen);
			}
		}

		if (text == null) {
			text = "";
		}

		return text;
	}

	/**
	 * Returns mm:ss only when hotpot_flg is 3 and a drink time is set, otherwise an empty string.
	 */
	public String getTextFoBuffetLeftTime() {
		String text = "";
		if( Xml_Ini.hotpot_flg == 3 && !Xml_Ini.g_strDrinkTime.equals("")  ) {
			// Rest minutes are turned into seconds, and the value from
			// getDiffMinuteOfSomeTimeSeconds is subtracted as seconds.
			int iTimeDiff = Xml_Ini.g_iDrinkRestMinute*60 - Mod_Common.getDiffMinuteOfSomeTimeSeconds( Xml_Ini.g_strDrinkTime );
			
			// Only a remaining value above 0 and at most 60000 is shown; for meal pattern "1" or
			// "2" another 30*60 is added, for example 90 rest minutes and 600 elapsed give 4800,
			// and the pattern adds 1800 to make 6600, shown as "110:00".
			if( iTimeDiff <= 60000 && iTimeDiff > 0 ) {
				if( Mod_Common.getIniMeal().equals("1") || Mod_Common.getIniMeal().equals("2") ) {
					iTimeDiff += 30*60;
				}
				
				text = Mod_Common.addZeroForNumL( iTimeDiff/60, 2 ) + ":" + Mod_Common.addZeroForNumL( iTimeDiff%60, 2 );
			}
		}
		
		return text;
	}
	
	/**
	 * Builds the same joined text as getText but without maxlen truncation, and rotates it for
	 * scrolling display.
	 */
	public String getTextForMarquee() {
		String text = "";

		if (this.text2 == null) {
			text = Mod_Common.NLSTR(this.text);
		} else {
			text = Mod_Common.NLSTR(this.text) + this.text2;
		}

		// Text of 20 characters or fewer is never rotated.
		int onelineLength = 20;
		if (text.length() > onelineLength) {
			// The cut point advances one character per OnDraw tick; with 22 characters and
			// timerTick 3, "ABC…V" becomes "DEF…V  ⇒ABC", and at a cut point of 0 the text is
			// shown unrotated.
			int iPlace = timerTick % text.length();
			if( iPlace > 0 ) {
				String lastStr = text.substring( iPlace );
				String preStr = text.substring( 0, iPlace );
				text = lastStr + "  ⇒" + preStr;
			}
		}

		if (text == null) {
			text = "";
		}

		return text;
	}

	/**
	 * Ignores the text field and looks the string up by id in the master XML file that is named.
	 */
	public String getText(String xmlname) {
		String text = "";

		text = Mod_Common.MASTERNLSTR(this.id, xmlname);

		return text;
	}

	public void setText(int text) {
		setText(Mod_Common.ToString(text));
	}
	
	public void setText(double text) {
		setText(Mod_Common.ToString(text));
	}

	/**
	 * Appends only while the current length is below maxlen, so a single call can pass maxlen by
	 * the appended length; text must be non-null here.
	 */
	public void addText(String text) {
		if (this.text.length() < maxlen) {
			this.text = this.text + text;
		}
	}

	/**
	 * Treats the current text as an integer, adds the value and stores the sum back as a string.
	 */
	public void addText(int text) {
		this.text = Mod_Common
				.ToString(Mod_Common.ToInt(this.text) + text);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The lf getters return scaled pixel values, while the setters take design units.
	 */
	public int getLfHeight() {
		return Mod_Common.ToInt(lfHeight * RateHeight);
	}

	public void setLfHeight(int lfHeight) {
		this.lfHeight = lfHeight;
	}

	public int getLfWidth() {
		return Mod_Common.ToInt(lfWidth * RateWidth);
	}

	public void setLfWidth(int lfWidth) {
		this.lfWidth = lfWidth;
	}

	public int getCrColor() {
		return crColor;
	}

	public void setCrColor(int crColor) {
		this.crColor = crColor;
	}

	public int get_lfHeight() {
		return Mod_Common.ToInt(_lfHeight * RateHeight);
	}

	public void set_lfHeight(int _lfHeight) {
		this._lfHeight = _lfHeight;
	}

	public int get_lfWidth() {
		return Mod_Common.ToInt(_lfWidth * RateWidth);
	}

	public void set_lfWidth(int _lfWidth) {
		this._lfWidth = _lfWidth;
	}

	public int get_crColor() {
		return _crColor;
	}

	public void set_crColor(int _crColor) {
		this._crColor = _crColor;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean bol) {
		enabled = bol;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean bol) {
		visible = bol;
	}

	public int getMaxlen() {
		return maxlen;
	}

	public void setMaxlen(int maxlen) {
		this.maxlen = maxlen;
	}

	public int getFontsize() {
		return fontsize;
	}

	/**
	 * A positive size sets height to fontsize and width to half of it for both font sets,
	 * replacing the lf attributes read earlier in FillBTN; for example 24 at rate 1.0 gives 24 and
	 * 12 and a Size of 36.
	 */
	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
		// Zero or a negative value only stores the field and keeps the sizes from the attributes.
		if( fontsize > 0 ) {
			int lfHeight = fontsize;
			int lfWidth = fontsize/2;
			
			setLfHeight(lfHeight);
			setLfWidth(lfWidth);
			setSize(getLfWidth(), getLfHeight());
			
			set_lfHeight( lfHeight );
			set_lfWidth( lfWidth );
			set_Size(this.get_lfWidth(), this.get_lfHeight());
		}
	}

	public void setBtnType(String value) {
		BtnType = value;
	}

	public String getBtnType() {
		return BtnType;
	}
	
	/**
	 * Text size in pixels as the sum of scaled lfWidth and lfHeight; FillBTN passes it to
	 * Paint.setTextSize for the top message.
	 */
	private int Size;
	private int _Size;

	public int getSize() {
		return Size;
	}
	
	public void addSize(int val) {
		Size = Size + val;
	}

	/**
	 * Takes values that are already scaled; on a 320x240 screen it adds 5, so 12 and 24 give 41
	 * there and 36 elsewhere.
	 */
	public void setSize(int width, int height) {
		if (Mod_Init.ScreenWidth == 320 && Mod_Init.ScreenHeight == 240) {
			Size = width + height + 5;
		}
		else {
			Size = width + height;
		}
	}
	
	public int get_Size() {
		return _Size;
	}
	
	/**
	 * Sets _Size directly; chkBTN uses this to fix it at 37 for sys_func in dingshi8 mode.
	 */
	public void set_Size(int value) {
		this._Size = value;
	}

	public void set_Size(int width, int height) {
		_Size = width + height;
	}

	public String getuFormat() {
		return uFormat;
	}

	public void setuFormat(String value) {
		uFormat = value;
	}

	public String get_uFormat() {
		return _uFormat;
	}

	public void set_uFormat(String value) {
		_uFormat = value;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Values stored in BtnType; FillBTN maps type codes 0, 1, 2, 216 and 222 to Link, Btn, Dish,
	 * Info and Lab, while OnDraw also tests the literals "dish", "ToggleButton", "Background" and
	 * "img".
	 */
	public class BtnTypeCode {
		public static final String Link = "link";
		public static final String Btn = "btn";
		public static final String Dish = "dish";
		public static final String TBtn = "ToggleButton";
		public static final String Text = "txt";
		public static final String Lab = "lab";
		public static final String Sub = "sub";
		public static final String Info = "sss";
		public static final String Info1 = "sss1";
		public static final String Gif = "gif";
		public static final String Back = "back";
		public static final String Marquee = "marquee";
		public static final String LeftTimer = "lefttimer";
		public static final String Ime = "ime";
		public static final String Chk = "chk";
		public static final String List = "list";
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public boolean getChecked() {
		return checked;
	}
	
	/**
	 * A null argument reuses the cached canvas or paint, and if nothing is cached yet the call
	 * returns without drawing.
	 */
	public void OnDraw(Canvas canvasT, Paint paintT) {
		
		if(canvasT == null) {
			if(m_Canvas == null) return;
		}
		else {
			m_Canvas = canvasT;
		}
		
		if(paintT == null) {
			if(m_Paint == null)	return;
		}
		else {
			m_Paint = paintT;
		}
		
	
		// The tick advances before the visibility test, so hidden marquees keep rotating.
		timerTick++;

		// Earlier branches leave alpha at 128 for overlays, so it is restored to opaque each
		// frame.
		if( m_Paint.getAlpha() != 255 ) m_Paint.setAlpha(255);
		
		// Runs before the visibility and BtnType tests because it can hide the element and change
		// BtnType and ImgIndex; type "2" tiles are set to Btn or Lab here, so they draw through
		// the generic branch rather than the "dish" one.
		chkBTN();

		if (!getVisible())
			return;
		// In debug mode a green outline of the scaled rectangle is drawn for every visible
		// element.
		if( Mod_Init.debug ) {
			m_Paint.setStyle(Paint.Style.STROKE);
			m_Paint.setColor(Color.GREEN);
			m_Canvas.drawRect(getRect(), m_Paint);
		}
		// In the "dish" branch ImgIndex 1 draws nothing, and only states 2, 3 and 4 produce
		// output.
		if (BtnType.equals("dish")) {
			// 显示已点菜单的背景色
			if (getImgIndex() == 2) {
				if( sys_rect == null ) {
					Mod_File.WriteLog("菜品区域设置失败，无法drawBitmap。");
				}
				else {
					// The shared checked bitmap is scaled to sys_rect and drawn at half alpha.
					m_Paint.setAlpha(128);
					
					Bitmap bitmap = Mod_Init.bmp_Checked.getBitmap( sys_rect.width(), sys_rect.height() );
					
					Mod_DrawView.drawBitmap( m_Canvas, bitmap, sys_rect.left, sys_rect.top, m_Paint);
				}
			}
			// 显示已经售馨的状态
			else if (getImgIndex() == 3 || getImgIndex() == 4) {
				// With type "2" the overlay is centred, for example a 200-pixel-wide element at
				// left 100 and a 120-pixel bitmap give iLeft 100 + 80/2 = 140; other types draw it
				// at the top-left corner.
				if( bitmap3.chkBitmap() ) {
					if( type.equals("2") ) {
						Bitmap bitmap = bitmap3.getBitmap();

						boolean chkBitmap = Mod_Bitmap.chkBitmap(bitmap);
						if( chkBitmap ) {
							Rect rect = Mod_Bitmap.getSize( bitmap );

							int iLeft = this.getRect().left + ( this.getRect().width() - rect.width() )/2;
							int iTop = this.getRect().top + ( this.getRect().height() - rect.height() )/2;

							Mod_DrawView.drawBitmap( m_Canvas, bitmap, iLeft, iTop, m_Paint);
						}
					}
					else {
						Mod_DrawView.drawBitmap( m_Canvas, bitmap3.getBitmap(), this.getRect().left, this.getRect().top, m_Paint);
					}
				}
				else {
					if( Backgroundbitmap3.chkBitmap() ) {
						Mod_DrawView.drawBitmap( m_Canvas, Backgroundbitmap3.getBitmap(), this.getRect(), this.getRect(), m_Paint);
					}
				}

				// Text is drawn after the images so it stays on top.
				Mod_DrawView.drawText(m_Canvas, m_Paint, this );
			}

		} else if (BtnType.equals("ToggleButton")) {
			// Draws only while checked; an unchecked toggle draws neither image nor text.
			if( Backgroundbitmap2.chkBitmap() && this.getChecked() ) {
				Mod_DrawView.drawBitmap( m_Canvas, Backgroundbitmap2.getBitmap(), getRect(-m_offsetX, -m_offsetY), this.getRect(), m_Paint);
			}
		} else if (BtnType.equals("Background")) {
			if( Backgroundbitmap2.chkBitmap() ) {
				Mod_DrawView.drawBitmap( m_Canvas, Backgroundbitmap2.getBitmap(), getRect(-m_offsetX, -m_offsetY), getRect(), m_Paint);
			}
		} else if (BtnType.equals("img")) {
			// Takes the three-argument getBitmap only when the close button is set, an image is
			// loaded and hotpot_flg is 2, the same condition as the circle crop below.
			Bitmap bitmap;
			if(bWithCloseBtn && bitmap1.getImage() != null && Xml_Ini.hotpot_flg == 2) {
				 bitmap = bitmap1.getBitmap(-1, -1, true);
			}
			else {
			  bitmap = bitmap1.getBitmap();
			}		
			Rect des_rect = getRect();
		
			if( bWithCloseBtn && bitmap1.getImage() != null && Xml_Ini.hotpot_flg == 2) {    // 图片改成圆形的显示方式
				// The circle size is the scaled width divided by Mod_Init.mDensity.
				bitmap = Mod_Bitmap.createCircleImage(bitmap, Mod_Common.ToInt(this.getW()/Mod_Init.mDensity));
			}
			
			Mod_DrawView.drawBitmap( m_Canvas, bitmap,
									this.getRectAddAll(0, 0), des_rect,
									m_Paint); 
			
			if (bWithCloseBtn && bitmap1.getImage() != null) {		

				// The close icon is decoded and scaled to a third of the design width and height
				// on every frame, then recycled after drawing.
				Bitmap btnCloseBmp = BitmapFactory.decodeResource(Mod_Init.g_FormMain.getResources(),
						        R.drawable.close);
			    Bitmap scaleBitmap = Mod_Bitmap.getScaledBitmap(btnCloseBmp, w/3, h/3, true);	        
			
				// The destination is the element rectangle shifted right in design units by w
				// minus the icon width, so the icon sits at the right edge.
				Mod_DrawView.drawBitmap( m_Canvas, 
						scaleBitmap,
						this.getRectAddAll(0, 0), getRect(this.w-scaleBitmap.getWidth(), 0),
						m_Paint);
				
				btnCloseBmp.recycle();
				scaleBitmap.recycle();
			}
			// Returning here skips the disabled mask, so "img" elements never show it.
			return;
		} else {
			if (name.equals("add") && visible) {
				if( Backgroundbitmap2.chkBitmap() ) {
					Mod_DrawView.drawBitmap( m_Canvas, Backgroundbitmap2.getBitmap(), src, this.getRect(), m_Paint);																	
				} 
			}
			else if (name.equals("random") && visible) {
				if( Backgroundbitmap2.chkBitmap() ) {
					Mod_DrawView.drawBitmap( m_Canvas, Backgroundbitmap2.getBitmap(), src, this.getRect(), m_Paint);
				}
			}
			else if (name.equals("sub") && visible ||  type.equals("16") && visible ) {
				if( Backgroundbitmap2.chkBitmap() ) {
					Mod_DrawView.drawBitmap( m_Canvas, Backgroundbitmap2.getBitmap(), src, this.getRect(), m_Paint);
				} else {
					// A sub element with no Backgroundbitmap2 falls back to the shared minus
					// bitmap at the element's top-left.
					Mod_DrawView.drawBitmap( m_Canvas, Mod_Init.bmp_Minus.getBitmap(), this.getRect().left, this.getRect().top, m_Paint);
				}

			}
			else if( type.equals("251") ) {
				// Type "251" draws bitmap1 from its origin, sized like the scaled element, into
				// the element rectangle, with no text.
				int x = 0;
				int y = 0;
				int w = Mod_Common.ToInt(this.w * RateWidth);
				int h = Mod_Common.ToInt(this.h * RateHeight);
				
				Rect rect = new Rect(x, y, x + w, h + y);
				
				Mod_DrawView.drawBitmap( m_Canvas, bitmap1.getBitmap(), rect, this.getRect(), m_Paint );
			}
 			else if (getImgIndex() == 1) {									// 第一张图片
 				// bitmap1 is drawn unscaled at the top-left; Backgroundbitmap1 is used only when
 				// bitmap1 is not loaded.
 				if( bitmap1.chkBitmap() ) {
					Mod_DrawView.drawBitmap(m_Canvas, bitmap1.getBitmap(), this.getRect().left, this.getRect().top, m_Paint);
				}
				else {
					if( Backgroundbitmap1.chkBitmap() ) {
						Mod_DrawView.drawBitmap( m_Canvas, Backgroundbitmap1.getBitmap(), this.getRect(), this.getRect(), m_Paint);
					}
				}

				Mod_DrawView.drawText( m_Canvas, m_Paint, this );
			} else if (getImgIndex() == 2) {								// 第二张图片
				// Falls back from bitmap2 to Backgroundbitmap2, then to a half-alpha checked mask,
				// except on the two customer table screens, where nothing is drawn behind the
				// text.
				if( bitmap2.chkBitmap() ) {														// 选中图片
					Mod_DrawView.drawBitmap( m_Canvas, bitmap2.getBitmap(), this.getRect().left, this.getRect().top, m_Paint);
				}
				else {																		// 背景颜色
					if( Backgroundbitmap2.chkBitmap() ) {
						Mod_DrawView.drawBitmap( m_Canvas, Backgroundbitmap2.getBitmap(), this.getRect(), this.getRect(), m_Paint);
					} 
					else if( !ParentType.equals(Mod_Xml.xml_viewCustomerModeTableWait) && !ParentType.equals(Mod_Xml.xml_viewCustomerModeTable) ) {
						m_Paint.setAlpha(128);
						Bitmap bitmap = Mod_Init.bmp_Checked.getBitmap( getRect().width(), getRect().height() );
						Mod_DrawView.drawBitmap( m_Canvas, bitmap, this.getRect().left, this.getRect().top, m_Paint);
					}
				}

				Mod_DrawView.drawText(m_Canvas, m_Paint, this );
			} else if (getImgIndex() == 3 || getImgIndex() == 4) {						// 第三和第四图片
				// Same overlay rules as the matching "dish" state: centred for type "2", top-left
				// otherwise, and Backgroundbitmap3 when bitmap3 is absent.
				if( bitmap3.chkBitmap() ) {
					if( type.equals("2") ) {
						Bitmap bitmap = bitmap3.getBitmap();

						boolean chkBitmap = Mod_Bitmap.chkBitmap(bitmap);
						if( chkBitmap ) {
							Rect rect = Mod_Bitmap.getSize( bitmap );

							int iLeft = this.getRect().left + ( this.getRect().width() - rect.width() )/2;
							int iTop = this.getRect().top + ( this.getRect().height() - rect.height() )/2;

							Mod_DrawView.drawBitmap( m_Canvas, bitmap, iLeft, iTop, m_Paint);
						}
					}
					else {
						Mod_DrawView.drawBitmap(m_Canvas, bitmap3.getBitmap(), this.getRect().left, this.getRect().top, m_Paint);
					}
				}
				else {
					if( Backgroundbitmap3.chkBitmap() ) {
						Mod_DrawView.drawBitmap( m_Canvas, Backgroundbitmap3.getBitmap(), this.getRect(), this.getRect(), m_Paint);
					}
				}

				Mod_DrawView.drawText(m_Canvas, m_Paint, this);
			} 
			
	
		}
		if (!getEnabled()) {											// 不可用时的遮罩
			// The shared disabled bitmap is scaled to the element and drawn at half alpha over
			// every branch except "img" and the early returns.
			m_Paint.setAlpha(128);
			Bitmap bitmap = Mod_Init.bmp_Enabled.getBitmap(getRect().width(), getRect().height()	);
			Mod_DrawView.drawBitmap(m_Canvas, bitmap, this.getRect().left, this.getRect().top, m_Paint);	
		}
	}

	/**
	 * Restores the state saved by OnMouseDown; without an earlier press it restores BakIndex's
	 * start value of 1.
	 */
	public void OnMouseUp() {
		ImgIndex = BakIndex;
	}

	/**
	 * Returns this when the touch lands inside an interactive element and null otherwise; the
	 * checks run in order, so lab, sss, Background, state 3, hidden and disabled elements are
	 * rejected before the hit test.
	 */
	public Btn OnMouseDown(MotionEvent event) {
		Btn btn = this;
		
		if (getBtnType().equals(BtnTypeCode.Lab)) {
			btn = null;
		}
		else if (getBtnType().equals(BtnTypeCode.Info)) {
			btn = null;
		}
		else if (getBtnType().equals("Background")) {
			btn = null;
		}
		else if ( 3 == ImgIndex ) {
			btn = null;
		}
		else if (!getVisible()) {
			btn = null;
		}
		else if (!getEnabled()) {
			btn = null;
		}
		else if (getRect().contains(
				Mod_Common.ToInt(event.getX()),
				Mod_Common.ToInt(event.getY()))
				&& Mod_Common.ToInt(getType()) != 201 && getEnabled()) {
			
			// 忽略区域
			if( Xml_Ini.hotpot_flg == 2 && ( !name.equals("main_next") && !name.equals("main_previous") ) )
			{
				// When hotpot_flg is 2, touches inside two fixed design-unit rectangles, scaled by
				// the temporary Btns' own rates, return null for every name except main_next and
				// main_previous, and ImgIndex stays as it was.
				Btn b1 = new Btn();
				b1.setRect("920", "240", "120", "90");
				Btn b2 = new Btn();
				b2.setRect("150", "240", "120", "90");
				if(b1.getRect().contains(
						Mod_Common.ToInt(event.getX()),
						Mod_Common.ToInt(event.getY())) || b2.getRect().contains(
								Mod_Common.ToInt(event.getX()),
								Mod_Common.ToInt(event.getY()))) {
					return null;
				}
			}

			// Saving before setting 2 lets OnMouseUp undo it, for example 1 goes to 2 on press and
			// back to 1 on release; presses and releases must pair, because a second press would
			// save 2.
			BakIndex = ImgIndex;
			ImgIndex = 2;
		} else {
			btn = null;
		}

		return btn;
	}

	/**
	 * Refreshes per-frame state; only the first matching branch runs, so BtnType tests win over
	 * name tests and name tests win over the type tests.
	 */
	public void chkBTN() {
		if (BtnType.equals(BtnTypeCode.Gif)) {															// gif
			int i = Mod_Common.ToInt(Mod_Common.getcurrentime(7));
			// An odd value from getcurrentime(7) shows image 1 and an even value shows image 2.
			if (i % 2 == 1) {
				ImgIndex = 1;
			} else {
				ImgIndex = 2;
			}
		} 
		else if (BtnType.equals(BtnTypeCode.Info)) {													// sss
			// The key is written back each frame so the placeholders are replaced from a fresh
			// template and never from the previous frame's output.
			setText("FormMain/sss3");

			String text = getText();
			
			if( Mod_Init.bDoubleTable ) {																// 判断是否为双台
				// In double-table mode, an iSelectedTable of -1 fills the table fields from the
				// left table and any other value from the right table.
				if( Mod_Init.iSelectedTable == -1 ) {
					text = text.replace("{$tableid}", Mod_Common.getNowLeftTable());
					text = text.replace("{$table}", Mod_Common.getNowLeftTableName());
				}
				else {
					text = text.replace("{$tableid}", Mod_Common.getNowRightTable());
					text = text.replace("{$table}", Mod_Common.getNowRightTableName());
				}
			}
			else {
				text = text.replace("{$tableid}", Mod_Common.getNowTable());
				text = text.replace("{$table}", Mod_Common.getNowTableName());
			}
			
			text = text.replace("{$staff}", Mod_Common.nowManager);
			text = text.replace("{$client}", Mod_Init.getClientID());

			// A line status of 1 replaces the battery percentage with "AC".
			if( Mod_Power.ACLineStatus == 1 ) {
				text = text.replace( "{$BatteryLifePercent}", "AC" );
			}
			else {
				text = text.replace( "{$BatteryLifePercent}", Mod_Power.getBatteryLifePercent() );
			}

			text = text.replace( "{$wifi}", Mod_Common.ToString(Mod_Common.LinkSpeed) + "%" );
			
			this.setText(text);
		} 
		else if (BtnType.equals(BtnTypeCode.Info1)) {													// sss1
			// The status text is rebuilt in full on every frame, one CRLF-ended line per item,
			// with an ON or OFF line for each of bSingleMode, bUploadLog, bAiseki and bItemSearch.
			String text = "";

			text += "SSID：" + Mod_Common.gSSID + "\r\n";
			
			String tmpIp = Mod_Init.getLocalIpAddress();
			// A null local address shows a connecting placeholder instead of an IP.
			if (tmpIp == null) {
				text += "IP：Connecting...\r\n";
			}
			else {
				text += "IP：" + Mod_Init.getLocalIpAddress()	+ "\r\n";
			}
			

			text += "パターン：" + Mod_Common.iniMealName + "\r\n";
			text += "APPVer：" + "TW3.13.33 2022012702"  + "\r\n";
			text += "MasterVer：" + Mod_Init.Version + "\r\n";
			text += "ServerIP：" + Mod_Init.getUpdateIp() + "\r\n";
			text += "SubServerIP：" + Mod_Init.getServerIp()	+ "\r\n";
			text += "\r\n";

			if (Mod_Init.bSingleMode) {
				text += "単独モード：ON\r\n";
			} else {
				text += "単独モード：OFF\r\n";
			}
			if (Mod_Init.bUploadLog) {
				text += "ログアップロード：ON\r\n";
			} else {
				text += "ログアップロード：OFF\r\n";
			}
			
			if (Mod_Init.bAiseki) {
				text += "相席：ON\r\n";
			} else {
				text += "相席：OFF\r\n";
			}
			
			if (Mod_Init.bItemSearch) {
				text += "番号入力：ON\r\n";
			} else {
				text += "番号入力：OFF\r\n";
			}
			
			this.setText(text);
		
		}
		else if ( this.name.equals("sys_func") ) {														// sys_func
			String tmp;

			// In dingshi8 mode the text becomes the table number and the second font size is
			// fixed; otherwise the table-name and meal-name placeholders in the current text are
			// replaced.
			if (Xml_Ini.dingshi8_flg) {
				tmp = Mod_Common.getNowTable();
				set_Size(37);
			} else {
				tmp = this.text.replace("#T{nowTableName}",
						Mod_Common.getNowTableName());
				tmp = tmp.replace("{nowMealName}", Mod_Common.iniMealName);
			}

			// Single mode forces the primary format to "0".
			if (Mod_Init.bSingleMode) {
				this.setuFormat("0");
			}

			this.setText(tmp);
		} 
		else if (this.name.equals("setSingleMode") && Mod_Init.bSingleMode) {							// setSingleMode
			// When NLSTR returns the key unchanged the text is cleared; otherwise the message is
			// shown in red.
			if (Mod_Common.NLSTR("FormMain/menu_msg15").equals("FormMain/menu_msg15")) {
				this.setText("");
			}
			else {
				this.setText(Mod_Common.NLSTR("FormMain/menu_msg15"));
				this.setCrColor(Color.RED);
			}
		} 
		else if (this.name.equals("sys_ordernumber")) {													// sys_ordernumber
			// dingshi8 mode shows the total of the last dish; otherwise the current dish quantity
			// is shown, and when there is no current dish the old text is kept.
			if (Xml_Ini.dingshi8_flg) { 																// dingshi8_ms
				this.setText(Mod_Common.ToQuantity(Order.getLastDishTotalNum()));
			} else {
				t_dish dish = Order.getDish();
				if (dish == null) {
					return;
				}
				
				this.setText(Mod_Common.ToQuantity(dish.getQuantity()));
			}
		} 
		else if (this.name.equals("sys_ordername")) {													// sys_ordername
			t_dish dish = Order.getDish();
			if (dish != null) {
				if (Xml_Ini.dingshi8_flg) {
					this.setText( dish.getName() + "(" + dish.MemoString + ")"); 
				} else {
					this.setText(dish.getName());
				}
			}

		} 
	
		else if (this.name.equals("order")) {															// order
			// Enabled only while the order list has entries, re-evaluated every frame.
			if (Order.OrderList.size() > 0) {
				this.setEnabled(true);
			} else {
				this.setEnabled(false);
			}

		} 
		else if (this.name.equals("dialog.callback") && this.tag.equals("cancel")) {					// dialog.callback
			// The cancel callback follows the same rule as "order".
			if (Order.OrderList.size() > 0) {
				this.setEnabled(true);
			} else {
				this.setEnabled(false);
			}
		} 
		else if (this.name.equals("{menuMain_nowTableName}")) {											// {nowTableName}
			this.setText(Mod_Common.getNowTableName());
		} 
		else if (this.name.equals("{FormOrder_nowTableName}")) {										// {nowTableName}
			this.setText(Mod_Common.getNowTable() + "：" + Mod_Common.getNowTableName());			
		}
		
		else if (BtnType.equals("staffCall_lab") && this.name.equals("staffCall")) {					// staffCall
			// Text comes from the staff call master by id and is left unchanged when no record is
			// found.
			t_staffCall staffcall = Mod_Master.getStaffCall(this.id);
			
			if( staffcall != null ) {
				String name = staffcall.getName();
				this.setText(name);
			}
		}
		else if (type.equals("2")) {																	// type == 2
			// Resets the type to Btn each frame so a tile that was made Lab while out of stock
			// becomes touchable again once the stock record clears.
			setBtnType(BtnTypeCode.Btn);

			Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, id);

			// Stock quantities from -3 to 0 pick understock, understock1, understock2 or
			// understock3; only the elected tile (sys_rect_flg 1) gets the image and becomes Lab,
			// and the others get an empty overlay.
			if( ( ustock != null ) && ( ustock.quantity >= -3 ) &&( ustock.quantity <= 0 ) ) {
				if( sys_rect_flg == 1 ) {
					
					if( ustock.quantity == 0 ) {
						bitmap3.setBitmap("understock.bmp");
					}
					else if( ustock.quantity == -1 ) {
						bitmap3.setBitmap("understock1.bmp");
					}
					else if( ustock.quantity == -2 ) {
						bitmap3.setBitmap("understock2.bmp");
					}
					else if( ustock.quantity == -3 ) {
						bitmap3.setBitmap("understock3.bmp");
					}
					setBtnType(BtnTypeCode.Lab);
				}
				else {
					bitmap3.setBitmap("");
				}
				
				// State 3 makes OnMouseDown reject the tile whether or not it carries the image.
				setImgIndex(3);
			} else {
				// The drink overlay applies when the dish is a drink and
				// Mod_CommonSpe.int_NowDrinkBool is 0, again with the image only on the elected
				// tile.
				if( ( sys_drink_flg == 1 ) && // drink
						( Mod_CommonSpe.int_NowDrinkBool == 0 ) ) {
					
					if( sys_rect_flg == 1 ) {
						bitmap3.setBitmap("underdrink.bmp");
					}
					else {
						bitmap3.setBitmap("");
					}
					
					setImgIndex(3);
				} else if (getImgIndex() == 3) {
					setImgIndex(1);
				}
				else {
					// bitmap3 is cleared only when there is no stock record; a record outside
					// -3..0 leaves it as it was.
					if( ustock == null ) {
						bitmap3.setBitmap("");
					}
				}
			}
		} 
		else if (type.equals("215")) {
			// With watami_flg set the element is hidden; nothing in this method makes it visible
			// again.
			if (Xml_Ini.watami_flg) {
				setVisible(false);
			}
			else {
				setText( Mod_Common.getNowTableName() );
			}
		}
		
		return;
	}

	/**
	 * Argument 0 produces RateWidth and 1 produces RateHeight.
	 */
	private void ResizeFor7inch() { 																		// 7inch
		
		RateWidth = Mod_Common.get7InchRate(0, 1, null);
		RateHeight = Mod_Common.get7InchRate(1, 1, null);
		
	}
	
	/**
	 * Every attribute read is null-checked and defaults to an empty string, or for the underscore
	 * variants to the plain attribute; the body runs inside a try, so an exception leaves the
	 * fields set before it and skips the rest.
	 */
	public void FillBTN(Element lanNode, int offsetX, int offsetY) {
		
		ResizeFor7inch();

		// Starts as the element's tag name and is replaced when the type attribute is one of the
		// mapped codes.
		String btntype = lanNode.getName();
		String id = lanNode.attributeValue("id");
		String name = lanNode.attributeValue("name");
		String type = lanNode.attributeValue("type");
		String uFormat = lanNode.attributeValue("uFormat");
		String _uFormat = lanNode.attributeValue("_uFormat");
		String tag = lanNode.attributeValue("tag");
		String bookmark = lanNode.attributeValue("bookmark");
		String x = lanNode.attributeValue("x");
		String y = lanNode.attributeValue("y");
		String w = lanNode.attributeValue("w");
		String h = lanNode.attributeValue("h");
		String lfWidth = lanNode.attributeValue("lfWidth"); 			//字的大小
		String lfHeight = lanNode.attributeValue("lfHeight");
		String crColor = lanNode.attributeValue("crColor");
		String _crColor = lanNode.attributeValue("_crColor");
		String _lfWidth = lanNode.attributeValue("_lfWidth");
		String _lfHeight = lanNode.attributeValue("_lfHeight");
		String text = lanNode.attributeValue("text");
		String enabled = lanNode.attributeValue("enabled");
		String visible = lanNode.attributeValue("visible");
		String maxlen = lanNode.attributeValue("maxlen");
		String fontsize = lanNode.attributeValue("fontsize");
		String image1 = lanNode.attributeValue("image1");
		String image2 = lanNode.attributeValue("image2");
		String ld_cd = lanNode.attributeValue("ld_cd");

		if (btntype == null)
			btntype = "";
		if (id == null)
			id = "";
		if (name == null)
			name = "";
		if (type == null)
			type = "";
		if (tag == null)
			tag = "";
		if (bookmark == null)
			bookmark = "";
		if (x == null)
			x = "";
		if (y == null)
			y = "";
		if (w == null)
			w = "";
		if (h == null)
			h = "";
		if (lfWidth == null)
			lfWidth = "";
		if (_lfWidth == null)
			_lfWidth = lfWidth;
		if (lfHeight == null)
			lfHeight = "";
		if (_lfHeight == null)
			_lfHeight = lfHeight;
		if (crColor == null)
			crColor = "";
		if (_crColor == null)
			_crColor = crColor;
		if (uFormat == null)
			uFormat = "";
		if (_uFormat == null)
			_uFormat = uFormat;
		if (text == null)
			text = "";
		if (enabled == null)
			enabled = "";
		if (visible == null)
			visible = "";
		if (maxlen == null)
			maxlen = "";
		if (fontsize == null)
			fontsize = "";
		if (image1 == null)
			image1 = "";
		if (image2 == null)
			image2 = "";
		if (ld_cd == null)
			ld_cd = "";
		this.ld_cd = ld_cd;

		try {
			setType(type);
			if( type.equals("0") ) {
				btntype = BtnTypeCode.Link;
			} 
			else if( type.equals("1") ) {
				btntype = BtnTypeCode.Btn;
			} 
			else if( type.equals("2") ) {
				btntype = BtnTypeCode.Dish;
			} 
			else if( type.equals("216") ) {
				btntype = BtnTypeCode.Info;
			}
			else if( type.equals("222") ) {
				btntype = BtnTypeCode.Lab;
			}
			setBtnType(btntype);

			// An empty format falls back to "0" for both format fields.
			if( !uFormat.equals("") ) {
				setuFormat(uFormat);
			}
			else {
				setuFormat("0");
			}

			if( !_uFormat.equals("") ) {
				set_uFormat(_uFormat);
			}
			else {
				set_uFormat("0");
			}
			
			// When the offset would push the position below zero the offset is dropped, not the
			// position clamped; for example x 10 and offsetX -30 give offsetX 0 and x 10, and each
			// axis is decided on its own.
			if( Mod_Common.ToInt(x) + offsetX < 0 ) {
				offsetX = 0;
			}
			
			if( Mod_Common.ToInt(y) + offsetY < 0 ) {
				offsetY = 0;
			}
			m_offsetX = offsetX;
			m_offsetY = offsetY;
			
			// On terminal type "7" the table-select screen multiplies position and size by 1.28
			// before adding the unscaled offset, for example x 100 and offset 20 give 148.
			if( Mod_Init.TerminalType2.equals("7") && ParentType.equals("sysTableSelect.xml") ) {
				setRect(Mod_Common.ToInt(Mod_Common.ToInt(x) * 1.28) 		+ offsetX,
						Mod_Common.ToInt(Mod_Common.ToInt(y) * 1.28)	+ offsetY,
						Mod_Common.ToInt(Mod_Common.ToInt(w) * 1.28),
						Mod_Common.ToInt(Mod_Common.ToInt(h) * 1.28));
			}
			else {
				setRect( Mod_Common.ToInt(x) + offsetX,
						Mod_Common.ToInt(y) + offsetY, Mod_Common.ToInt(w),
						Mod_Common.ToInt(h));
			}
			
			setName(name);
			this.tag = tag;
			setBookmark(bookmark);

			// Size is computed from the scaled widths here and may be replaced by setFontsize
			// below.
			setLfWidth(Mod_Common.ToInt(lfWidth));
			setLfHeight(Mod_Common.ToInt(lfHeight));
			setSize(getLfWidth(), getLfHeight());

			// Color.BLACK is passed as the fallback for an empty color attribute.
			setCrColor(Mod_Common.ToColor(crColor, Color.BLACK));

			// A "0" in either underscore attribute makes both underscore sizes fall back to the
			// plain ones.
			if (_lfWidth.equals("0") || _lfHeight.equals("0")) {
				set_lfWidth(Mod_Common.ToInt(lfWidth));
				set_lfHeight(Mod_Common.ToInt(lfHeight));
			} else {
				set_lfWidth(Mod_Common.ToInt(_lfWidth));
				set_lfHeight(Mod_Common.ToInt(_lfHeight));
			}
			set_Size(this.get_lfWidth(), this.get_lfHeight());
			set_crColor(Mod_Common.ToColor(_crColor, Color.BLACK));

			// With no text attribute, a name containing "/" is used as the text, so getText can
			// resolve it through NLSTR.
			if (text.equals("") && name.indexOf("/") >= 0) {
				text = name;
			}
			setText(text);

			setMaxlen(Mod_Common.ToInt(maxlen));

			setFontsize(Mod_Common.ToInt(fontsize));

			// Loaded at the scaled element size, so setRect must already have run.
			bitmap1.setBitmap(image1, getW(), getH()); 
			bitmap2.setBitmap(image2, getW(), getH());

			setId(id);

			// A missing attribute enables and shows the element; only "0" turns either off.
			setEnabled(!enabled.equals("0"));

			setVisible(!visible.equals("0"));
			
			setImgIndex(1);
			
			// Swapping the id for the bookmark happens before registration, so the dish lookup and
			// the tile election below use the bookmark value.
			if( tag.equals("reverse") ) {
				this.id = this.bookmark;
			}

			// menu data
			if (type.equals("2") || tag.equals("reverse")) {
				Mod_Init.listBtnDish.add(this);
				
				if( ( Mod_Init.btnTemp != null ) && ( Mod_Init.btnTemp.id.equals( this.id ) ) ) {			// 等待更大按钮判断.
					// The design areas are compared and a strictly larger tile takes the flag, for
					// example 100x100 then 200x100 moves it to the second; equal areas keep the
					// earlier tile.
					sys_drink_flg = Mod_Init.btnTemp.sys_drink_flg;
					
					if( Mod_Init.btnTemp.w*Mod_Init.btnTemp.h < this.w*this.h ) {
						Mod_Init.btnTemp.sys_rect_flg = 0;
						sys_rect_flg = 1;

						Mod_Init.btnTemp = this;
					}
				}
				else {
					// A new id is elected at once and reads its drink flag from the master dish,
					// or 0 when the dish is not found.
					Mod_Init.btnTemp = this;
					sys_rect_flg = 1;
					
					String dish_id = this.getId();
					t_dish dish = Mod_Master.getDish(dish_id);
					if( dish != null ) {
						sys_drink_flg = dish.getDrink_flg();
					} else {
						sys_drink_flg = 0;
					}
				}
			}
			else if( type.equals("3") ) {						//menu 不可以点的按钮
				setVisible(false);
			}
			else if( type.equals("206") ) {
				
				// The text is taken from the master dish name, or left as read when the dish is
				// not found.
				String dish_id = this.getId();
				t_dish dish = Mod_Master.getDish(dish_id);
				if( dish != null ) {
					String dish_name = dish.getName();
					this.setText(dish_name);
				}
			}
			else if( type.equals("236") ) {
				
				// The text is taken from the group name, or left as read when the group is not
				// found.
				String group_id = this.getId();
				t_group group = Mod_Common.getGroup(group_id);
				if( group != null ) {
					String group_name = group.getName();
					this.setText(group_name);
				}
			}

			// A link named restart is turned into a plain button; other links have {nowMenuMain}
			// in their name replaced by the start menu file.
			if( btntype.equals( BtnTypeCode.Link ) && name.equals("restart") ) {
				setBtnType(BtnTypeCode.Btn);				
			} 	
			else if (btntype.equals(BtnTypeCode.Link)) {
				if( name.indexOf("{") >= 0 ) {
					name = name.replace("{nowMenuMain}", Mod_Xml.xml_menuStart);					
					this.setName(name);
				}
			} 
			else if (btntype.equals("ajax")) {
				
				// This branch is reached only when the type attribute was not a mapped code, so
				// btntype still holds the element name.
				if( tag.equals("reverse") ) {
					this.setBtnType(BtnTypeCode.Dish);
				}
				else {
					setBtnType(BtnTypeCode.TBtn);
				}
			} 
			else if (btntype.equals("add")) {
				// Names are fixed to add, sub or random so the matching OnDraw branches pick them
				// up.
				setBtnType(BtnTypeCode.Btn);
				this.setName("add");			
			} 
			else if (btntype.equals("sub")) {
				setBtnType(BtnTypeCode.Btn);
				this.setName("sub");		
			} 
			else if (btntype.equals("random")) {				//-随机按钮
				setBtnType(BtnTypeCode.Btn);
				this.setName("random");
			}
			else if (btntype.equals("txt")) {
				// Text boxes get a white bitmap at the scaled size and both formats set to "0".
				bitmap1.setBitmap( "white.bmp", this.getW(), this.getH() );
				setuFormat("0");
				set_uFormat("0");
			}

			// On the order list the name becomes the final btntype value after all the mapping
			// above.
			if( ParentType.equals("OrderList") ) setName(btntype);
			
			if (name.equals("prevPage")) {
				setBtnType(BtnTypeCode.Btn);
			}
			else if (name.equals("nextPage")) {
				setBtnType(BtnTypeCode.Btn);
			}
			else if (name.equals("endIPSet")) {
				
			}
			else if( name.equals("func_version") ) {
				this.setText( "TW3.13.33 2022012702" );
			}
			else if( name.equals("setGamenShow") || name.equals( "staffcall_dingshi8" ) ) {
				setBtnType(BtnTypeCode.Btn);
			}
			else if( name.equals("sys_inicommonTopMsg") ) {
				// Only the first such element creates the scrolling TopView; later ones keep their
				// layout and get no view.
				if( Mod_Init.btnTop == null ) {
					Mod_Init.btnTop = this;
					
					// The net move is 10 design units up, and the frame position computed between
					// the two moves is not affected by them.
					subY( 20 );
					
					int tmpx = Mod_Common.ToInt(Mod_Common.Tofloat( Mod_Init.g_FormMenuMain.m_Frames.top.m_x ) * RateWidth);
					int tmpy = Mod_Common.ToInt(Mod_Common.Tofloat( Mod_Init.g_FormMenuMain.m_Frames.top.m_y ) * RateHeight);
					int width = Mod_Common.ToInt(Mod_Common.Tofloat( Mod_Init.g_FormMenuMain.m_Frames.top.m_w ) * RateWidth);
					int height = Mod_Common.ToInt(Mod_Common.Tofloat( Mod_Init.g_FormMenuMain.m_Frames.top.m_h ) * RateHeight);

					addY(10);
					
					Paint	 paint = new Paint();
					
					paint.setTypeface( Mod_Typeface.getTypeface() );
					
					paint.setTextSize( getSize() );
					paint.setAntiAlias(true);
					
					String rollMsg = Mod_Init.g_FormMain.inicommonTopMsg;
					// Languages l2 and l3 pick their own message, and any other value uses the
					// default one.
					if ( Mod_Init.Language.equals("l2") ) {
						rollMsg = Mod_Init.g_FormMain.inicommonTopMsg2;
					}
					else if ( Mod_Init.Language.equals("l3") ) {
						rollMsg = Mod_Init.g_FormMain.inicommonTopMsg3;
					}
					
					int roll_width = (int)paint.measureText( rollMsg );
					
					// When the message is wider than the frame, the view width becomes the text
					// width minus 100 pixels and w is set back in design units; for example 900
					// pixels wide at rate 1.5 gives width 800 and w 533.
					if( roll_width > width ) {
						width = roll_width-100;
						int w2 = Mod_Common.ToInt( Mod_Common.Tofloat( width )/RateWidth );
						
						this.setW(w2);
					}

					Mod_File.WriteLog("创建TopView对象");
					// The view is added first so that getLayoutParams returns AbsoluteLayout
					// params that can be moved to the frame's scaled position.
					TopView tv = new TopView( Mod_Init.g_FormMain, this, width, height );
					
					Mod_Init.g_FormMain.LayoutMain.addView(tv);
					
					AbsoluteLayout.LayoutParams absoluteParamsTop = (AbsoluteLayout.LayoutParams) tv.getLayoutParams();
					
					absoluteParamsTop.x = tmpx;
					absoluteParamsTop.y = tmpy;

					tv.setLayoutParams( absoluteParamsTop );
				}
			}
			else if( name.equals( "sushicheck" ) ) {
				// Visible only when iniSushiCheck is 1.
				if( Xml_Ini.iniSushiCheck == 1 ) {
					this.setVisible(true);
				}
				else {
					this.setVisible(false);
				}
			}
		} catch (Exception ex) {
			// The exception is printed and the element is kept in whatever state it had reached.
			ex.printStackTrace();
		}
	}

}
