/*
 * Serves the pages of a dish-selection ViewPager, one page per menu-group link code, each built
 * from an XML file named from that code. When a page view is first inflated, its background is
 * drawn from the group's page image with stock overlays laid over the buttons that are sold out or
 * low in stock. Touches are mapped from the view's pixel size into a fixed 920 by 380 layout space
 * and tested against the button list of the current group. Hitting a button either adds the dish
 * to the order or, for dishes with memo groups when image settings allow, opens an attach dialog
 * whose result is added with its memo string. Before touches can hit anything, loadFreeLayoutInfo
 * must fill the shared button list and setLayOutSize must give the on-screen size.
 */
package galronor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_Init;
import galronor.common.Mod_Master;
import galronor.common.Mod_SoundPool;
import galronor.common.Mod_Struct;
import galronor.common.Mod_Xml;
import galronor.common.Xml_Ini;
import galronor.common.cls_attach_menu;
import galronor.master.t_dish;
import galronor.model.Btn;
import galronor.model.Order;
import galronor.semoor.AttachDialog;
import galronor.semoor.FormDishSelect;
import galronor.semoor.R;

import org.dom4j.Document;
import org.dom4j.Element;

/** 点菜画面依菜色选择  */
public class FromDishSelectFree_Adapter extends PagerAdapter  {
	/**
	 * Link codes, one per page; each code selects the XML file named menugroup_ plus the code plus
	 * .xml.
	 */
	private String[] m_GroupLinkArr = null;
	/**
	 * On-screen size of the page layout, used as the divisor when converting touch points to the
	 * 920 by 380 design space; both stay 0 until setLayOutSize is called.
	 */
	int m_freelayout_width = 0;
	int m_freelayout_height= 0;
	/**
	 * Buttons of the group loaded by loadFreeLayoutInfo; every page's touch listener reads this
	 * one list, so touches are tested against whichever group was loaded last.
	 */
	private ArrayList<Btn> m_CurBtnList = new ArrayList<Btn>();
	
	//-- view cache
	LinkedList<View> mCaches = new LinkedList<View>();
	
	private LayoutInflater inflater;
	private FormDishSelect activity;
	/**
	 * Kept so that a second touch does not open another dialog while one is already showing.
	 */
	private AttachDialog m_AttachDialog = null;

	/**
	 * The context must be a FormDishSelect, since it is cast to one and used for resources and for
	 * sending messages.
	 */
	public FromDishSelectFree_Adapter(Context context,String[] grouplinkarr) {
		this.inflater = LayoutInflater.from(context);
        this.activity =(FormDishSelect)context;
		this.m_GroupLinkArr = grouplinkarr;
	}
	
	/**
	 * Must be called with the page view's real pixel size before touches are handled, otherwise
	 * the coordinate conversion divides by 0.
	 */
	public void setLayOutSize(int  width,int  height)
	{
		m_freelayout_width = width;
		m_freelayout_height= height;
	}
	/**
	 * Only swaps the array; the pager learns about the new count only if notifyDataSetChanged is
	 * called elsewhere.
	 */
	public void reFreshData(String[] grouplinkarr)
	{
		m_GroupLinkArr = grouplinkarr;
	}

	/**
	 * A null code array still reports one page, so the pager always has something to show.
	 */
	@Override
	public int getCount() {
		int count = 1;
		if (m_GroupLinkArr != null) {
			count = m_GroupLinkArr.length;
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.e("FromDishSelectNormal_Adapter", "instantiateItem ----position:"
				+ position);

		View userLayout;
		// The background and touch listener are set only on a freshly inflated view; a view taken
		// from the cache is added as it is, with whatever background it already has.
		if (mCaches.size() == 0) {
			userLayout = inflater.inflate(R.layout.formdishselect_normal_item, container, false);	
			
		
            if (m_GroupLinkArr != null)
            {   //表示展示的viewpager是第几个
            	// Clamps an out-of-range position to the last page, so with 3 codes position 5
            	// loads the code at index 2.
            	if (position >= m_GroupLinkArr.length)
            	{
            		position = m_GroupLinkArr.length - 1;
            	}
            	String linkCd = m_GroupLinkArr[position];
            	//背景
                loadFreeLayoutBG(linkCd,userLayout);
                userLayout.setOnTouchListener(new TouchListenerImp());
            }
            
		} else {
			userLayout = (View) mCaches.removeFirst();
		}

		((ViewPager) container).addView(userLayout, 0);
		return userLayout;
	}

	/**
	 * Empties the whole cache instead of adding the removed view to it, then detaches the view
	 * from the pager.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCaches.size() > 0) {
			mCaches.clear();
		}
		Log.e("VP", "destroyItem:" + Mod_Common.ToString(position));
		((ViewPager) container).removeView((View) object);

	}
	
	/**
	 * Passes the view through so the parser can set its background once the page image is drawn.
	 */
	private void loadFreeLayoutBG(String linkCd,View layout) {
		parseGroupViewBG("menugroup_" + linkCd + ".xml",layout);
	}
	
	/**
	 * Wraps the index at the ends: with 4 codes, 4 becomes 0 and -1 becomes 3. The button list is
	 * cleared first, so buttons from an earlier group never linger.
	 */
	public void loadFreeLayoutInfo(int selectedItem)
	{
		//使用全局变量需要先清空
		m_CurBtnList.clear();
        String linkCd = "";
        if (selectedItem >= m_GroupLinkArr.length)
        {
            selectedItem = 0;
        }
        else if (selectedItem < 0)
        {
        	selectedItem = m_GroupLinkArr.length-1;
        }
            
        linkCd = m_GroupLinkArr[selectedItem];

        //xml装入到全局变量m_CurBtnList
        parseGroupViewXml("menugroup_" + linkCd + ".xml");
        
        
	}
	//商品信息
	 private void parseGroupViewXml(String fileName)
     {
         // A file that fails to parse leaves the button list empty, so touches hit nothing.
         Document document = Mod_Xml.parse(fileName);
         if (document != null)
         {
        	 Log.e("VP", "parseGroupViewXml:"+fileName);
             Element root = document.getRootElement();
             // Only a root named view is read; only children of its page elements that have an x
             // attribute become buttons, and every other element is skipped.
             if (root.getName().equals("view"))
             {
                 for (Iterator i = root.elementIterator(); i.hasNext(); )
                 {
                     Element element = (Element) i.next();
                     if (element.getName().equals("page"))
                     {
                         for (Iterator j = element.elementIterator(); j.hasNext(); )
                         {
                             Element elementj = (Element) j.next();
                             String x = elementj.attributeValue("x");
                             if (x != null)
                             {
                            	 Btn btn = new Btn(elementj, fileName,0,0);
                                 m_CurBtnList.add(btn);
                             }
                         }
                     }
                 }
                 
             }
         }
     }
	
	 /**
	  * Builds each page's background bitmap: it gathers the page's buttons, loads the page's
	  * image1 (falling back to a bundled placeholder), draws a stock overlay over each affected
	  * button, and sets the result on the view. Each page element replaces the background in turn,
	  * so with several pages the last one stays.
	  */
	 private void parseGroupViewBG(String fileName,View layout)
     {
         Document document = Mod_Xml.parse(fileName);
         ArrayList<Btn> CurBtnList = new ArrayList<Btn>();
        
         if (document != null)
         {
             Element root = document.getRootElement();
             Bitmap CurPageBitmap = null;
             if (root.getName().equals("view"))
             {
                 for (Iterator i = root.elementIterator(); i.hasNext(); )
                 {
                     Element element = (Element) i.next();
                     if (element.getName().equals("page"))
                     {
                         for (Iterator j = element.elementIterator(); j.hasNext(); )
                         {
                             Element elementj = (Element) j.next();
                             String x = elementj.attributeValue("x");
                             if (x != null)
                             {
                            	 Btn btn = new Btn(elementj, fileName,0,0);
                                 CurBtnList.add(btn);
                             }
                         }
                         
                         {
                             // The image is loaded synchronously through the shared image loader
                             // as a file URI, so the page is built on the calling thread.
                             String path =  Mod_Common.getFileName(element.attributeValue("image1"));
                             
                             if (path != null)
                             {
                            	 CurPageBitmap =  Mod_Bitmap.imageLoader.loadImageSync("file://"+path,Mod_Bitmap.options);
                                 // Canvas needs a mutable bitmap
                                 if(CurPageBitmap != null){
                                	 CurPageBitmap = CurPageBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                 }
                             }
                             // If neither the page image nor a fallback could be decoded,
                             // CurPageBitmap stays null before the Canvas is made.
                             if (CurPageBitmap == null)
                             {
                                 CurPageBitmap = BitmapFactory.decodeResource(activity
                                     .getResources(), R.drawable.noimage01);
                                 if(CurPageBitmap != null){
                                	 CurPageBitmap = CurPageBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                 }
                             }
                             
                             Canvas canvas = new Canvas(CurPageBitmap);
                             // The sold-out image depends on the language setting: l1 and l3 each
                             // pick their own file, and any other value keeps the default.
                             Bitmap soldOutBitmap = Mod_Bitmap.LoadBMP("understock_en.bmp");
                             if(Mod_Init.Language.equals("l1")){
                            	 soldOutBitmap = Mod_Bitmap.LoadBMP("understock_cn.bmp");
                             }
                             else if(Mod_Init.Language.equals("l3")){
                            	 soldOutBitmap = Mod_Bitmap.LoadBMP("understock_ja.bmp");
                             }
                             Bitmap lowStock1Bitmap = Mod_Bitmap.LoadBMP("understock1.bmp");
                             Bitmap lowStock2Bitmap = Mod_Bitmap.LoadBMP("understock2.bmp");
                             Bitmap lowStock3Bitmap = Mod_Bitmap.LoadBMP("understock3.bmp");
                             Paint paint = new Paint();
                             // Only consecutive buttons with the same id are skipped, so one dish
                             // placed twice in a row gets a single overlay.
                             String lastId = "";
                             
                             for (int j1 = 0; j1 < CurBtnList.size(); j1++)
                             {
                        	 
                                 Btn btn = CurBtnList.get(j1);
                                 String id = btn.getId();
                                 if (!id.equals(lastId))
                                 {
                                     lastId = id;

                                     Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, id);

                                     // Only stock quantities from -3 to 0 get an overlay: 0 draws
                                     // the sold-out image, and -1, -2 and -3 draw the matching
                                     // low-stock image; any other value draws nothing.
                                     if (ustock != null && ustock.quantity >= -3 && ustock.quantity <= 0)
                                     {
                                         Rect r = btn.getRectAbsolute();
                                         if (r.width() > 0 && r.height() > 0)
                                         {
                                             if (ustock.quantity == 0)
                                             {
                                                 // Very wide page images get the sold-out mark scaled
                                                 // to twice its size in a destination rectangle;
                                                 // narrower ones draw it at its own size.
                                                 if (CurPageBitmap.getWidth() > 3000)
                                                 {
                                                	 
                                                     Rect dst = new Rect();
                                                     // Button coordinates are in the 920 by 380 design
                                                     // space, so the centre is scaled to the bitmap: a
                                                     // button from 100 to 200 on a 1840 px wide image
                                                     // gives ((300*1840)/920)/2 = 300.
                                                     dst.left = ((((r.left + r.right) * CurPageBitmap.getWidth()) / 920) / 2);
                                                     dst.top = ((((r.top + r.bottom) - soldOutBitmap.getHeight()) * CurPageBitmap.getHeight()) / 380) / 2;
                                                     dst.right = dst.left + soldOutBitmap.getWidth() * 2;
                                                     dst.bottom = dst.top + soldOutBitmap.getHeight() * 2;
                                                     
                                                     if (!soldOutBitmap.isRecycled())
                                                     {
                                                    	 canvas.drawBitmap(soldOutBitmap,new Rect(0, 0, soldOutBitmap.getWidth(),
                                     	                         soldOutBitmap.getHeight()), dst, paint);
                                                     }
                                                 }
                                                 else
                                                 {
                                                     // The same centre formula as above places the
                                                     // overlay's left edge at the button's scaled
                                                     // horizontal centre, while the vertical offset
                                                     // subtracts the overlay height before scaling.
                                                     if (soldOutBitmap != null)
                                                     {
                                                         if (!soldOutBitmap.isRecycled())
                                                         {
                                                             canvas
                                                                     .drawBitmap(
                                                                             soldOutBitmap,
                                                                             (((r.left + r.right) * CurPageBitmap.getWidth()) / 920) / 2,
                                                                             (((r.top + r.bottom) - soldOutBitmap.getHeight()) * CurPageBitmap.getHeight()) / 380 / 2,
                                                                             paint);
                                                         }
                                                     }
                                                 }
                                             }
                                             else if (ustock.quantity == -1)
                                             {
                                                 if (lowStock1Bitmap != null)
                                                 {
                                                     if (!lowStock1Bitmap.isRecycled())
                                                     {
                                                         canvas
                                                                 .drawBitmap(
                                                                         lowStock1Bitmap,
                                                                         (((r.left + r.right) * CurPageBitmap.getWidth()) / 920) / 2,
                                                                         (((r.top + r.bottom) - lowStock1Bitmap.getHeight()) * CurPageBitmap.getHeight()) / 380 / 2,
                                                                         paint);
                                                     }
                                                 }
                                             }
                                             else if (ustock.quantity == -2)
                                             {
                                                 if (lowStock2Bitmap != null)
                                                 {
                                                     if (!lowStock2Bitmap.isRecycled())
                                                     {
                                                         canvas
                                                                 .drawBitmap(
                                                                         lowStock2Bitmap,
                                                                         (((r.left + r.right) * CurPageBitmap.getWidth()) / 920) / 2,
                                                                         (((r.top + r.bottom) - lowStock2Bitmap.getHeight()) * CurPageBitmap.getHeight()) / 380 / 2,
                                                                         paint);
                                                     }
                                                 }
                                             }
                                             else if (ustock.quantity == -3)
                                             {
                                                 if (lowStock3Bitmap != null)
                                                 {
                                                     if (!lowStock3Bitmap.isRecycled())
                                                     {
                                                         canvas
                                                                 .drawBitmap(
                                                                         lowStock3Bitmap,
                                                                         (((r.left + r.right) * CurPageBitmap.getWidth()) / 920) / 2,
                                                                         (((r.top + r.bottom) - lowStock3Bitmap.getHeight()) * CurPageBitmap.getHeight()) / 380 / 2,
                                                                         paint);
                                                     }
                                                 }
                                             }
                                         }
                                     }
                                 }
                             }
                             
                             // The drawn bitmap is wrapped with the activity's resources so it
                             // keeps the screen density, then becomes the page view's background.
                             Drawable d = new BitmapDrawable(activity.getResources(), CurPageBitmap);
                             layout.setBackgroundDrawable(d);
                             CurPageBitmap = null;

                         }
                        
                         
                         
                         
                     }
                     // Cleared after every child of the root, so each page draws overlays only for
                     // its own buttons.
                     CurBtnList.clear();
                 }
                 
             }
         }
     }
	
	//自由菜单具体操作
	 private class TouchListenerImp implements View.OnTouchListener {
		/**
		 * Acts only on ACTION_UP; down and move are just logged. Returning true consumes every
		 * event, so the pager view gets no clicks from this listener.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			Btn b;
			// 转换坐标
			int std_width = 920;
			int std_height = 380;

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				Log.e("FormDishSelectFree", "onTouch :ACTION_DOWN");
				break;
			case MotionEvent.ACTION_UP:{
				Log.e("FormDishSelectFree", "onTouch :ACTION_UP");
				// Converts the touch point into the design space: a touch at x = 460 on a view
				// 1840 px wide becomes 460*920/1840 = 230.
				int click_x = (int)(event.getX()*std_width/m_freelayout_width );
				int click_y = (int)(event.getY()*std_height/m_freelayout_height);
				String zuobiao = "x="+(event.getX()*std_width/m_freelayout_width )+ "y="+(event.getY()*std_height/m_freelayout_height);
				Log.w("touch", zuobiao);// 按键音
			Mod_SoundPool.play("ORDER.WAV");

				// Every button whose rectangle contains the point is handled, not only the first,
				// so overlapping buttons can each add a dish.
				for (int i = 0; i < m_CurBtnList.size(); i++) {
					//--每个页面上的Frame的Button
					b = m_CurBtnList.get(i);	
					// Tests against a 1 by 1 rectangle at the click point; intersect also shrinks
					// the rectangle it is called on to the overlap when they meet.
					if (b.getRectAbsolute().intersect(click_x, click_y,
							click_x + 1, click_y + 1)) {
						// 菜品数量限制
						if (Order.QuantitySum() >= 4)//总数量
						{
							// Once the order total reaches 4, any further tap only sends message 0
							// with the limit text and adds nothing.
							String msg = Mod_Common.NLSTR("FormMain/menu_msg8");
							activity.sendMsg(0, msg);
						} else {
							String id = b.getId();

							// 过滤停售品
							Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, id);
							// Uses the same -3 to 0 range as the overlays: a dish marked sold out
							// or low in stock ignores taps, and a dish with no stock record can be
							// ordered.
							if (ustock == null || ustock.quantity < -3 || ustock.quantity > 0)
							{
								// 点菜动作
								t_dish dish = Mod_Master.getDish(id);
								//  菜谱限制 是否要进 活动点菜动作
								if (!dish.getMemogroup().equals("") && Xml_Ini.iniSetImgFlg) {
									//活动IndexBtnInfo都要先清空、赋值
									Mod_Init.t_dish_ActivityGroup = dish;
									// The dish is stored in a shared global because the dialog
									// callback reads it back later; its quantity is reset to 1
									// before the dialog opens.
									Mod_Init.t_dish_ActivityGroup.setQuantity(1.0);
									showAttachAndSelect(activity, Mod_Init.t_dish_ActivityGroup);
								} else {
									// 普通点菜
									Order.Add(id);
									// Message 1 tells the activity the order has changed.
									activity.sendMsg(1, null);
								}
							}
						}
					}

				}
			}
				break;
			case MotionEvent.ACTION_MOVE:
				Log.e("FormDishSelectFree", "onTouch :ACTION_MOVE");
				break;
			}
			return true;
		}

	}
		 
	//活动菜的具体操作
	 private void showAttachAndSelect(final Context con,final t_dish mainMenu){
			//过滤一下AttachDialog框
			if (m_AttachDialog == null || !m_AttachDialog.isShowing()){
		
				// Both the article code and the attach id are the dish id, and the shop id and
				// type are fixed values.
				cls_attach_menu clsAttachMenu = new cls_attach_menu();
				clsAttachMenu.art_cd=mainMenu.getId(); //组成code 编号;
				clsAttachMenu.attach_id=mainMenu.getId(); //组成code 编号;
				clsAttachMenu.shop_id="1";
				clsAttachMenu.type="M";
				clsAttachMenu.art_sell_price =Mod_Common.ToString(mainMenu.getPrice());
				
				// Memo groups are separated by a pipe; splitting a non-empty string gives at least
				// one part, so the length check only ends early when the string yields no parts.
				String[] m_dish_memogroups = Mod_Init.t_dish_ActivityGroup.getMemogroup().split("\\|");
				if(m_dish_memogroups.length == 0)
				{
					return;
				}
				else{
					
					//弹出 attach框供选择
					m_AttachDialog = new AttachDialog(con);
					// The dialog starts from the dish's quantity, which the touch handler has just
					// set to 1.
					m_AttachDialog.resetData(clsAttachMenu,Mod_Common.ToString(mainMenu.getQuantity()));
					m_AttachDialog.setCallback(new AttachDialog.AttachDialogCallback() {
						@Override
						public void attachSelectFinished(
								cls_attach_menu clsAttachMenu,String strNum, List<String> data) {
							// An empty or missing count defaults to 1; the count is cut to an int
							// only for the zero check, while the order uses the full double.
							if(strNum==null || strNum.equals("")){
								strNum ="1";
							}
							int artNum = (int) Mod_Common.ToDouble(strNum);
							// Nothing is added and the dialog stays open when the article code is
							// empty or the count converts to 0.
							if(clsAttachMenu.art_cd != null && !clsAttachMenu.art_cd.equals("") && artNum != 0){
								String str ="";
								String str2 ="";
								// Each entry is read as comma-separated fields, using the first as
								// memo id and the third as count; entries ["A1,x,2", "B2,y,1"]
								// give the memo "A1!2|B2!1".
								for (int i = 0; i < data.size(); i++) {
									String[] szData = data.get(i).split(",");
									String memo_id = szData[0];
									int num = Mod_Common.ToInt(szData[2]);
									str +=str2 + memo_id+ "!"+ Mod_Common.ToString(num);
									str2 = "|";
								}	
								// Reads the shared global at callback time, so it must still hold
								// the dish the dialog was opened for.
								t_dish m_dish = Mod_Init.t_dish_ActivityGroup;
								m_dish.setMemo(str);
								double Quantity = Mod_Common.ToDouble(strNum);
								Order.Add(m_dish,Quantity);
								activity.sendMsg(1, null);
								// The dialog is dismissed only after a successful add; on the
								// early-exit path it remains on screen.
								m_AttachDialog.dismiss();
							}
						}

						
					});
					m_AttachDialog.show();
					
					}
				}
		}
	
}
