/*
 * Builds a paged screen from XML inside an absolute layout, with a top strip, a bottom strip and a
 * scrolling main strip. The main strip's pages sit side by side when orientation is 0 and are
 * stacked for any other value. LoadXml clears the strips and parses the main file first, so its
 * root "top"/"bottom" attributes can supply strip files not passed in. It then parses those strips
 * and positions the scroll view and bottom strip. Each page becomes a MyView filled with Btn
 * objects. A swipe past 30% of the page size calls nextPage or prevPage, which change PageNow and
 * post a Runnable that scrolls to that page's offset.
 */
package galronor.semoor;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Iterator;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Xml;
import galronor.model.Btn;
import galronor.views.MyView;

import org.dom4j.Document;
import org.dom4j.Element;

public class BascLayout extends AbsoluteLayout {
	/**
	 * Static, so every instance shares them; only main-strip pages set them, and the scroll
	 * offsets multiply them by the page index.
	 */
	public static int LayoutWidth = 0;
	public static int LayoutHeight = 0;

	public String BottomXmlFile;
	public String NextXmlFile;
	public String TopXmlFile;
	private Context context;//context上下文
	private LinearLayout LinearLayoutBottom;
	private LinearLayout LinearLayoutMain;
	private LinearLayout LinearLayoutTop;
	private int m_orientation;
	/**
	 * Copied from Mod_Init once per instance, so later changes to Mod_Init are not seen here.
	 */
	public int m_ScreenWidth=Mod_Init.ScreenWidth;
	public int m_ScreenHeight=Mod_Init.ScreenHeight;
	private int m_ResourceWidth=Mod_Init.ResourceWidth;
	private int m_ResourceHeight=Mod_Init.ResourceHeight;
	private int m_SizeScreenTop=Mod_Init.SizeScreenTop;
	private int m_SizeScreenMain=Mod_Init.SizeScreenMain;
	private int m_SizeScreenBottom=Mod_Init.SizeScreenBottom;
	private int m_SizeImageTop=Mod_Init.SizeImageTop;
	private int m_SizeImageMain=Mod_Init.SizeImageMain;

	/**
	 * Multiplies the main scroll view's width (horizontal) or height (vertical), but only when
	 * there is no top file.
	 */
	public int m_PageSizeShow=1;
	/**
	 * Swipe thresholds, 30% of the main page width and height, recomputed each time a main page is
	 * added; until then they stay 0.
	 */
	private int MouseoffsetX = 0;
	private int MouseoffsetY = 0;

	/**
	 * One-based index of the shown main page; PageCount counts main pages added since the last
	 * LoadXml.
	 */
	public Integer PageNow = 1;
	public int PageCount = 0;
	/**
	 * -1 means no drag start is recorded: the first ACTION_MOVE stores the start and ACTION_UP
	 * resets it.
	 */
	private float MouseDownX = -1;
	private float MouseDownY = -1;
	private String NowXmlFile="";
	private HorizontalScrollView m_HorizontalScrollView; private ScrollView m_VerticalScrollView;
	public String TAG = ""; 
	
	public String getNowXmlFile() {
		return NowXmlFile;
	}

	/**
	 * val must not be null, since equals is called on it; the int_ClearTableWait flag is 1 only
	 * for "viewClearTableWait.xml", and the name is mirrored into Mod_Common.nowXmlName.
	 */
	public void setNowXmlFile(String val) {
		Mod_File.WriteLog("setNowXmlFile:"+NowXmlFile+"->"+val);
		NowXmlFile = val;
		if(val.equals("viewClearTableWait.xml")){
			Mod_Init.int_ClearTableWait=1;
		}else{
			Mod_Init.int_ClearTableWait=0;
		}
		Mod_Common.nowXmlName=val;
	}

	public BascLayout(Context context,int orientation, Mod_Interface.OnLayoutListener Listener) {
		super(context);
		LoadData(context,orientation, Listener);
	}
	
	public BascLayout(Context context, Mod_Interface.OnLayoutListener Listener) {
		super(context);
		LoadData(context,0, Listener);
	}
	private Boolean enabled=true; 
	
	/**
	 * The flag goes only into the local field, read back by getEnabled, with each change logged.
	 */
	public void setEnabled(boolean bol) {  
        if (bol) {  
    		Mod_File.WriteLog("BascLayout.setEnabled.1");  
        }  
        else {  
    		Mod_File.WriteLog("BascLayout.setEnabled.0");  
        }  
        enabled =bol;  
    }  
  
    public boolean getEnabled() {  
        return enabled;  
    }  
	@SuppressWarnings("deprecation")
	private void LoadData(Context context,int orientation, Mod_Interface.OnLayoutListener Listener) {
		this.context = context;
		m_orientation=orientation;
		MyLayoutListener = Listener;
		LinearLayoutTop = new LinearLayout(context);
		addView(LinearLayoutTop, Mod_Init.lp);
		LinearLayoutBottom = new LinearLayout(context);
		addView(LinearLayoutBottom, Mod_Init.lp);
		LinearLayoutMain = new LinearLayout(context);
		// Orientation 0 selects horizontal paging; any other value falls through to vertical.
		if(m_orientation==0){
			LinearLayoutMain.setOrientation(LinearLayout.HORIZONTAL);
			m_HorizontalScrollView=new HorizontalScrollView(context);
			addView(m_HorizontalScrollView, Mod_Init.lp);
			m_HorizontalScrollView.addView(LinearLayoutMain,Mod_Init.lp);
			// Swipe left/right past the threshold to change pages
			m_HorizontalScrollView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						// Example: width 800 gives a threshold of 240, so dragging from x=600 to
						// 300 (300 > 240) goes forward. Dragging from 300 to 600 (-300 < -240)
						// goes back, and shorter drags snap back to the current page.
						if (MouseDownX != -1) {
							if (MouseDownX - event.getX() > MouseoffsetX) {
								nextPage();
							} else if (MouseDownX - event.getX() < -MouseoffsetX) {
								prevPage();
							}else{
								mHandler.post(mScrollToBottom);
							}
							MouseDownX = -1;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// The start point is taken from the first MOVE, not from DOWN, and a
						// button still held down is released once dragging starts.
						if (MouseDownX == -1) {
							MouseDownX = event.getX();
						}
						if (Mod_Init.OnMouseDownBtn != null) {
							Mod_Init.OnMouseDownBtn.OnMouseUp();
							Mod_Init.OnMouseDownBtn = null;
						}
						break;
					default:
						break;
					}
					// After any event on a loaded page a held button is released; returning false
					// keeps the scroll view's own scrolling working.
					if (PageView != null) {
						if (Mod_Init.OnMouseDownBtn != null) {
							Mod_Init.OnMouseDownBtn.OnMouseUp();
							Mod_Init.OnMouseDownBtn = null;
						}
					}
					return false;

				}
			});
		}else{
			// Same logic as the horizontal branch, using Y coordinates and MouseoffsetY.
			LinearLayoutMain.setOrientation(LinearLayout.VERTICAL);
			m_VerticalScrollView=new ScrollView(context);
			addView(m_VerticalScrollView, Mod_Init.lp);
			m_VerticalScrollView.addView(LinearLayoutMain,Mod_Init.lp);
			// Swipe up/down past the threshold to change pages
			m_VerticalScrollView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						if (MouseDownY != -1) {
							if (MouseDownY - event.getY() > MouseoffsetY) {
								nextPage();
							} else if (MouseDownY - event.getY() < -MouseoffsetY) {
								prevPage();
							}else{
								mHandler.post(mScrollToBottom);
							}
							MouseDownY = -1;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (MouseDownY == -1) {
							MouseDownY = event.getY();
						}
						if (Mod_Init.OnMouseDownBtn != null) {
							Mod_Init.OnMouseDownBtn.OnMouseUp();
							Mod_Init.OnMouseDownBtn = null;
						}
						break;
					default:
						break;
					}
					if (PageView != null) {
						if (Mod_Init.OnMouseDownBtn != null) {
							Mod_Init.OnMouseDownBtn.OnMouseUp();
							Mod_Init.OnMouseDownBtn = null;
						}
					}
					return false;

				}
			});
		}

	}

	/**
	 * PageCount is reset before the main parse so it counts only this file's pages, while PageNow
	 * carries over. Top and bottom files are parsed after the main file because its root
	 * attributes may fill in TopXmlFile or BottomXmlFile.
	 */
	public void LoadXml(String fileName,String topxmlfile,String bottomxmlfile ) {
		setNowXmlFile(fileName);
		LinearLayoutTop.removeAllViews();
		LinearLayoutMain.removeAllViews();
		LinearLayoutBottom.removeAllViews();
		PageCount = 0;
		TopXmlFile = topxmlfile;
		BottomXmlFile = bottomxmlfile;
		LoadMainXml(fileName);
		// Example: PageNow 3 and a new file with 2 pages resets PageNow to 1.
		if (PageNow > PageCount) {
			PageNow = 1;
		}
		LoadTopXml(TopXmlFile);
		LoadBottomXml(BottomXmlFile);
		LoadLayoutParams();
	}

	public void LoadXml(String fileName) {
		LoadXml(fileName, null, null);
	}

	/**
	 * With a top file the scroll view starts below the top strip; without one it starts at 0. The
	 * bottom strip is placed at m_SizeScreenTop+m_SizeScreenMain. The casts require Mod_Init.lp to
	 * be AbsoluteLayout parameters.
	 */
	private void LoadLayoutParams(){
		if(m_orientation==0){
			LayoutParams absoluteParamsMain;
			if (TopXmlFile != null) {
				absoluteParamsMain = (LayoutParams) m_HorizontalScrollView.getLayoutParams();
				absoluteParamsMain.x = 0;
				absoluteParamsMain.y = m_SizeScreenTop;
				absoluteParamsMain.width = LayoutWidth;
				absoluteParamsMain.height =LayoutHeight;
				m_HorizontalScrollView.setLayoutParams(absoluteParamsMain);
			} else {
				absoluteParamsMain = (LayoutParams) m_HorizontalScrollView.getLayoutParams();
				absoluteParamsMain.x = 0;
				absoluteParamsMain.y = 0;
				absoluteParamsMain.width = LayoutWidth*m_PageSizeShow;
				absoluteParamsMain.height =LayoutHeight;
				m_HorizontalScrollView.setLayoutParams(absoluteParamsMain);
			}

			if (BottomXmlFile != null) {
				LayoutParams absoluteParamsBottom = (LayoutParams) LinearLayoutBottom
						.getLayoutParams();
				absoluteParamsBottom.x = 0;
				absoluteParamsBottom.y = m_SizeScreenTop+m_SizeScreenMain;
				LinearLayoutBottom.setLayoutParams(absoluteParamsBottom);
			}
		}else{
			LayoutParams absoluteParamsMain ;
			if (TopXmlFile != null) {
				absoluteParamsMain = (LayoutParams) m_VerticalScrollView.getLayoutParams();
				absoluteParamsMain.x = 0;
				absoluteParamsMain.y = m_SizeScreenTop;
				absoluteParamsMain.width = LayoutWidth;
				absoluteParamsMain.height =LayoutHeight;
				m_VerticalScrollView.setLayoutParams(absoluteParamsMain);
			} else {
				absoluteParamsMain = (LayoutParams) m_VerticalScrollView.getLayoutParams();
				absoluteParamsMain.x = 0;
				absoluteParamsMain.y = 0;
				absoluteParamsMain.width = LayoutWidth;
				absoluteParamsMain.height = LayoutHeight*m_PageSizeShow;
				m_VerticalScrollView.setLayoutParams(absoluteParamsMain);
			}

			if (BottomXmlFile != null) {
				LayoutParams absoluteParamsBottom = (LayoutParams) LinearLayoutBottom
						.getLayoutParams();
				absoluteParamsBottom.x = 0;
				absoluteParamsBottom.y = m_SizeScreenTop+m_SizeScreenMain;
				LinearLayoutBottom.setLayoutParams(absoluteParamsBottom);
			}
		}
	
	}
	/**
	 * Appends another file's pages without clearing the strips or resetting PageCount, so the page
	 * count grows.
	 */
	public void AddXml(String fileName) {
		setNowXmlFile(fileName);
		LoadMainXml(fileName);
		LoadLayoutParams();
	}

	private void LoadTopXml(String fileName) {
		ParseXml(fileName, LinearLayoutTop,0, 0);
	}

	public void LoadMainXml(String fileName) {
		ParseXml(fileName, LinearLayoutMain,0, 0);
	}

	/**
	 * The negative offset, minus the top and main image sizes, is handed to every Btn built for
	 * the bottom strip.
	 */
	private void LoadBottomXml(String fileName) {
		ParseXml(fileName, LinearLayoutBottom,0, -m_SizeImageTop - m_SizeImageMain);
	}

	/**
	 * Nothing happens for a null name, a failed parse, or a root other than "view", "fv", "form",
	 * "top" or "bottom". Under "view" each "page" child becomes a page and is also passed to the
	 * listener. The other roots form one page each.
	 */
	private void ParseXml(String fileName, LinearLayout lLayout,int offsetX, int offsetY) {
		if (fileName != null) {
			Document xmldocument = Mod_Xml.parse(fileName);
			if (xmldocument != null) {
				Element xmlroot = xmldocument.getRootElement();
				if (xmlroot.getName().equals("view")) {
					String top = xmlroot.attributeValue("top");
					if (top != null) {
						// A file passed to LoadXml wins, and the attribute only fills a null.
						if (TopXmlFile == null) {
							TopXmlFile = top;
						}
					}
					String bottom = xmlroot.attributeValue("bottom");
					if (bottom != null) {
						if (BottomXmlFile == null) {
							BottomXmlFile = bottom;
						}
					}
					for (Iterator xmli = xmlroot.elementIterator(); xmli
							.hasNext();) {
						Element xmlui = (Element) xmli.next();
						if (xmlui.getName().equals("page")) {
							ParseXmlPage(fileName, xmlui, lLayout,offsetX,offsetY);
							if (MyLayoutListener != null) {
								MyLayoutListener.onParseXmlPage(fileName, xmlui, lLayout,offsetX,offsetY);
							}
						}
					}
				} else if (xmlroot.getName().equals("fv")
						|| xmlroot.getName().equals("form")
						|| xmlroot.getName().equals("top")
						|| xmlroot.getName().equals("bottom")) {
					ParseXmlPage(fileName, xmlroot, lLayout,offsetX,offsetY);
				}

			}
		}
	}

	/**
	 * Replaces the main content with one full-screen view and sets PageCount to 1; PageView is
	 * left as it was.
	 */
	public void setView(MyView view) {
		LinearLayoutMain.removeAllViews();
		LinearLayoutMain.addView(view, m_ScreenWidth,
				m_ScreenHeight);
		PageCount = 1;
	}

	public Mod_Interface.OnLayoutListener MyLayoutListener = null;
	public MyView PageView = null;

	public void ParseXmlPage(String fileName, Element elemen) {
		ParseXmlPage(fileName, elemen, LinearLayoutMain,0,0);
	}

	/**
	 * PageView is replaced on every call, so it ends as the last page built, which ParseXmlPageFor
	 * and add use. Only main-strip pages set LayoutWidth, LayoutHeight and the thresholds, and
	 * only they are counted.
	 */
	public void ParseXmlPage(String fileName, Element elemen, LinearLayout lLayout,int offsetX,int offsetY) {
		PageView = new MyView(context, MyLayoutListener, this);
		if (lLayout.equals(LinearLayoutTop)) {
			 lLayout.addView(PageView, m_ScreenWidth,
					 m_SizeScreenTop);
		} else if (lLayout.equals(LinearLayoutBottom)) {
			 lLayout.addView(PageView, m_ScreenWidth,
					 m_SizeScreenBottom);
		}
		else {
			// Example: screen height 1280, top 100, bottom 120 gives a page height of 1060 and a
			// vertical threshold of 318.
			int height = m_ScreenHeight;
			if (TopXmlFile != null) {
				height = height - m_SizeScreenTop;
			}
			if (BottomXmlFile != null) {
				height = height - m_SizeScreenBottom;
			}
			LayoutWidth = m_ScreenWidth;
			LayoutHeight = height;
			MouseoffsetX = LayoutWidth * 3 / 10;
			MouseoffsetY = LayoutHeight * 3 / 10;
			 lLayout.addView(PageView, LayoutWidth, LayoutHeight);
			PageCount = PageCount + 1;
		}

		String image=null;
		String image1 = null;
		String image2 = null;
		String image3 = null;
		// For these two files the images come from image3 to image5 and "image" is ignored.
		// Elsewhere "image" is used as the background only when image1 is absent.
		if(fileName.equals("sysTableSelect.xml")||fileName.equals("sysTableSelect3.xml")){
			image1=elemen.attributeValue("image3");
			image2=elemen.attributeValue("image4");
			image3 = elemen.attributeValue("image5");
		}else{
			image = elemen.attributeValue("image");
			image1 = elemen.attributeValue("image1");
			image2 = elemen.attributeValue("image2");
			image3 = elemen.attributeValue("image3");
		}
		if(image !=null && image1 == null){
			image1 = image;
		}
		if (image1 != null) {
			AddBackground(elemen, image1, PageView);
		}

		ParseXmlPageFor(fileName, elemen, image2, image3,offsetX, offsetY);
	}

	/**
	 * Children with an "x" attribute become buttons, and the rest are searched recursively. Nested
	 * levels get the container's element name in place of the file name. image2 and image3 become
	 * each button's second and third bitmaps.
	 */
	private void ParseXmlPageFor(String fileName, Element elemen,
			String image2, String image3,int offsetX, int offsetY) {
		for (Iterator j = elemen.elementIterator(); j.hasNext();) {
			Element elementj = (Element) j.next();
			// Elements with an "x" attribute are buttons; others are containers to recurse into
			if (elementj.attributeValue("x") != null) {
				Btn btn = new Btn(elementj, fileName, offsetX, offsetY);
				 
				 if (image2 != null) {
					 btn.Backgroundbitmap2.setBitmap(
							 image2);
				 }
				 if (image3 != null) {
					 btn.Backgroundbitmap3.setBitmap(
							 image3);
				 }

				PageView.add(elementj, btn);
				continue;
			}
			ParseXmlPageFor(elementj.getName(), elementj, image2, image3,offsetX, offsetY);
		}
	}

	/**
	 * The view is sized to the bitmap's measured size, but the background rect divides width and
	 * height by Mod_Common.get7InchRate for axis 0 and 1.
	 */
	public void LoadBitmap(String path) {
		int width;
		int height;
		Rect rect = Mod_Bitmap.getSize(path);
		width = rect.width();
		height = rect.height();
		PageView = new MyView(context, MyLayoutListener, this);
		LinearLayoutMain.addView(PageView, width, height);
		PageCount = PageCount + 1;
		width = Mod_Common.ToInt(width/Mod_Common.get7InchRate(0,0,null));
		height = Mod_Common.ToInt(height/Mod_Common.get7InchRate(1,0,null));
		AddBackground(null, path, PageView, width, height);
	}

	public void AddBackground(Element elemen, String backgroundpath,
			MyView btnArea) {
		// indexOf > 0 means a match at position 0 does not count. Top/bottom selector images get
		// height 75, "sysTableSelectP" gets 450, and all others get the resource height.
		if(backgroundpath.indexOf("sysTableSelectTop")>0 || backgroundpath.indexOf("sysTableSelectBottom")>0){
			AddBackground(elemen, backgroundpath, btnArea,m_ResourceWidth,75);
		}else{
			if (backgroundpath.indexOf("sysTableSelectP")>0) {
				AddBackground(elemen, backgroundpath, btnArea,m_ResourceWidth,450);
			}else{
				AddBackground(elemen, backgroundpath, btnArea,m_ResourceWidth,m_ResourceHeight);
			}
		}

	}
	public void AddBackground(Element elemen, String backgroundpath,
			MyView btnArea,int width,int height) {
		// The background is an ordinary Btn of type "Background" at (0,0), with its image in
		// Backgroundbitmap2, added to the page like any other button.
		Btn BackgroundBtn = new Btn();
		BackgroundBtn.setBtnType("Background");
		BackgroundBtn.setEnabled(true);
		BackgroundBtn.Backgroundbitmap2.setBitmap(backgroundpath);
		BackgroundBtn.setRect(0, 0, width, height);
		btnArea.add(elemen, BackgroundBtn);
	}

	/**
	 * Adds to the last page built, so PageView must be non-null.
	 */
	public void add(Element elemen, Btn btn) {
		PageView.add(elemen, btn);
	}

	/**
	 * Scrolls are posted to the handler's queue instead of run inside the touch callback.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Does nothing with one page. Example: width 800 and PageNow 3 scroll smoothly to x=1600, and
	 * the listener call and "pagedown" sound happen only when a listener is set.
	 */
	private Runnable mScrollToBottom = new Runnable() {
		@SuppressWarnings("deprecation")
		public void run() {
			if(PageCount>1){
				if(m_orientation==0){
					 int off = LayoutWidth*(PageNow-1);
					 if(off>=0){
						 m_HorizontalScrollView.smoothScrollTo(off, 0);
						 if(MyLayoutListener!=null){
							 MyLayoutListener.onScrollTo();
							 Mod_CommonSpe.PlaySound("","pagedown");
						}
					 }
				}else{
					 int off = LayoutHeight*(PageNow-1);
					 if(off>=0){
						 Mod_File.WriteLog("off->"+off);
						 m_VerticalScrollView.smoothScrollTo(0, off);
						 if(MyLayoutListener!=null){
							 MyLayoutListener.onScrollTo();
							 Mod_CommonSpe.PlaySound("","pagedown");
						 }
					 }
					
				}
			}
		}
	};
	/**
	 * Jumps without animation or sound; used when paging wraps around.
	 */
	private Runnable scrollTo = new Runnable() {
		@SuppressWarnings("deprecation")
		public void run() {
			if(PageCount>1){
				if(m_orientation==0){
					int off = LayoutWidth*(PageNow-1);
					 if(off>=0){
						 m_HorizontalScrollView.scrollTo(off, 0);
						 if(MyLayoutListener!=null){
							 MyLayoutListener.onScrollTo();
							}
					 }
				}else{
					 int off = LayoutHeight*(PageNow-1);
					 if(off>=0){
						 m_VerticalScrollView.scrollTo(0, off);
						 if(MyLayoutListener!=null){
							 MyLayoutListener.onScrollTo();
							}
					 }
					
				}
			}
		}
	};
	/**
	 * Going past the last page wraps to 1 if there are at least two pages; with one page nothing
	 * changes.
	 */
	public void nextPage() {
		if (PageNow < PageCount) {
			PageNow = PageNow + 1;
			mHandler.post(mScrollToBottom);

		} else if (PageNow == PageCount&&PageCount>1) {
			PageNow = 1;
			mHandler.post(scrollTo);

		}
	}

	public void prevPage() {
		// Going back from page 1 wraps to PageCount if there are at least two pages.
		if (PageNow > 1) {
			PageNow = PageNow - 1;
			mHandler.post(mScrollToBottom);

		} else if (PageNow == 1 && PageCount>1) {
			PageNow = PageCount;
			mHandler.post(scrollTo);

		}
	}

	public void MyInvalidate() {
		invalidate();
		if (PageView != null) {
			PageView.invalidate();
		}

	}

	/**
	 * Only the main strip is emptied; PageCount, PageNow and PageView keep their values.
	 */
	public void clear() {
		LinearLayoutMain.removeAllViews();
	}

	public void ReleaseXml() {
		// PageView must be non-null; only the last page built is released.
		Mod_Xml.ReleaseXml(NowXmlFile);
		PageView.destroyDrawingCache();
		PageView.Release();
		PageView = null;
	}
}
