/*
 * Shows a dish list as ViewPager pages with six dish slots each, and turns a tap on a slot into an
 * order line. getCount derives the page count from the list size. instantiateItem either inflates
 * a page layout chosen by Mod_Init.iFixLayout or takes the view that destroyItem parked in
 * mCaches. It gathers each slot's views into a ViewHolder in slot order 1,2,4,5,3,6 and attaches
 * tap listeners once per inflated page. It then fills every slot from the dish at index
 * 6*page+slot. The bISPressed field is shared by all pages: a tap goes ahead only while it is
 * false, and it is set back to false when a page is built and on most failure paths.
 */
package galronor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Master;
import galronor.common.Mod_Struct;
import galronor.common.Xml_Ini;
import galronor.master.t_dish;
import galronor.model.Order;
import galronor.semoor.Dialog_MenuDetail;
import galronor.semoor.FormDishSelect;
import galronor.semoor.MenuDetailActivity;
import galronor.semoor.R;
import galronor.util.MsgDialog;
import galronor.views.MyImageView;

import org.json.JSONException;

/**
 * Returns POSITION_NONE from getItemPosition, so notifyDataSetChanged rebuilds every page through
 * instantiateItem and each page gets fresh counts, prices and stock markers.
 */
public class FormDishSelect_Adapter2 extends PagerAdapter {

	/**
	 * Slots per page, used both in getCount and in the 6*page+slot index arithmetic; every holder
	 * list is filled with exactly six entries, so the two must change together.
	 */
	private int PaperViewsCount = 6;
	private List<t_dish> list;
	private LayoutInflater inflater;
	private FormDishSelect activity;

	/**
	 * Starts true, so taps are refused until the first instantiateItem sets it to false; after
	 * that, a tap that is accepted sets it to true and blocks further taps until a page rebuild or
	 * an error path clears it.
	 */
	public boolean bISPressed = true;
	/**
	 * Holds at most one page view, because destroyItem empties the list before adding to it;
	 * instantiateItem reuses that view instead of inflating a new one.
	 */
	LinkedList<View> mCaches = new LinkedList<View>();
	/**
	 * Holder of the page most recently built or reused; it is overwritten on every instantiateItem
	 * call, so listeners must not read it later.
	 */
	ViewHolder mHolder = null;
	/**
	 * Created lazily by showMsgDialog and then kept for the adapter's lifetime.
	 */
	private MsgDialog msg_dialog = null;
	
	public FormDishSelect_Adapter2(Context context, List<t_dish> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		// The context must be a FormDishSelect, or this cast throws ClassCastException; the
		// activity is later used to start screens, build dialogs and post sendMsg notifications.
		activity = (FormDishSelect) context;
	}

	/**
	 * Recycles the bitmap behind a BitmapDrawable unless it is already recycled; the ImageView
	 * still points at that drawable, so the caller must set a new image before the view is drawn
	 * again.
	 */
	public void releaseImageViewResouce(ImageView imageView){
		if(imageView != null){
			Drawable drawable =  imageView.getDrawable();
			if(drawable != null && drawable instanceof BitmapDrawable){
				BitmapDrawable bmpDraw = (BitmapDrawable)drawable;
				Bitmap bmp = bmpDraw.getBitmap();
				if(bmp != null && !bmp.isRecycled()){
					bmp.recycle();
				}
			}
			System.gc();
		}
	}
	
	/**
	 * Detaches the page from the pager and keeps it as the only cached view; any view cached
	 * earlier is dropped first.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		if(mCaches.size()>0){
			 mCaches.clear();
		}
		Log.e("VP", "destroyItem:"+Mod_Common.ToString(position));

 
		((ViewPager) container).removeView((View) object);
		mCaches.add((View) object);

	}

	public void finishUpdate(View container) {

	}

	public int getCount() {
		// Floating-point division rounded up: 13 dishes give 13/6 = 2.17, so 3 pages; 12 give
		// exactly 2.
		double i = (double)list.size() / (double)PaperViewsCount;
		int iTemp = (int)Math.ceil(i);
		// An empty list still yields one page, which instantiateItem renders with every slot
		// hidden.
		if(iTemp==0){iTemp=1;}
		return iTemp;

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity with that
		// view is the whole test.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		// No state is saved or restored, so after re-creation the pages are rebuilt from the list
		// and the current Order.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	/**
	 * Builds or reuses one page view, fills its six slots from the dishes at position*6 through
	 * position*6+5, and adds it at index 0 of the pager.
	 */
	public Object instantiateItem(ViewGroup view, int position) {
		View v = null;

		Log.e("VP", "instantiateItem:"+Mod_Common.ToString(position));

		TextView tvName_1 = null;
		TextView tvName_2 = null;
		TextView tvName_3 = null;
		TextView tvName_4 = null;
		TextView tvName_5 = null;
		TextView tvName_6 = null;
		TextView txtNum_1 = null;
		TextView txtNum_2 = null;
		TextView txtNum_3 = null;
		TextView txtNum_4 = null;
		TextView txtNum_5 = null;
		TextView txtNum_6 = null;
		MyImageView ivdish_1  = null;
		MyImageView ivdish_2  = null;
		MyImageView ivdish_3  = null;
		MyImageView ivdish_4  = null;
		MyImageView ivdish_5  = null;
		MyImageView ivdish_6  = null;
        MyImageView ivdish_1_us  = null;
		MyImageView ivdish_2_us  = null;
		MyImageView ivdish_3_us  = null;
		MyImageView ivdish_4_us  = null;
		MyImageView ivdish_5_us  = null;
		MyImageView ivdish_6_us  = null;
		MyImageView ivunderstock_1= null;
		MyImageView ivunderstock_2= null;
		MyImageView ivunderstock_3= null;
		MyImageView ivunderstock_4= null;
		MyImageView ivunderstock_5= null;
		MyImageView ivunderstock_6= null;
		LinearLayout layout_1 = null;
		LinearLayout layout_2 = null;
		LinearLayout layout_3 = null;
		LinearLayout layout_4 = null;
		LinearLayout layout_5 = null;
		LinearLayout layout_6 = null;

		// Fresh inflation happens only when no cached view exists; the listeners below are
		// attached only in this branch, and a reused view keeps the ones it already has.
		if (mCaches.size() == 0) {
			// Layouts 1 and 3 use dish_textview; every other value picks an 8-inch variant below
			// 7.4 screen inches or a standard one above, with the _1_5 variant when
			// tw_mt_menu_dsp_flg is 1.
			if(!(Mod_Init.iFixLayout==1 || Mod_Init.iFixLayout==3 )){
				if( Mod_Init.SizeOfDevice<7.4 ){
					if(Xml_Ini.tw_mt_menu_dsp_flg ==1)
						v = inflater.inflate(R.layout.dish_stamp_textview_8inch_1_5, view, false);
					else
						v = inflater.inflate(R.layout.dish_stamp_textview_8inch, view, false);
				}
				else{
					if(Xml_Ini.tw_mt_menu_dsp_flg ==1)
						v = inflater.inflate(R.layout.dish_stamp_textview_1_5, view, false);
					else
						v = inflater.inflate(R.layout.dish_stamp_textview, view, false);
				}
			}else
				v = inflater.inflate(R.layout.dish_textview, view, false);

			
			mHolder = new ViewHolder();
			mHolder.layout_up = (LinearLayout) v.findViewById(R.id.dish_layout_up);
			mHolder.layout_down = (LinearLayout) v.findViewById(R.id.dish_layout_down);
			tvName_6 = (TextView) v.findViewById(R.id.txt_dish_6);
			tvName_5 = (TextView) v.findViewById(R.id.txt_dish_5);
			tvName_4 = (TextView) v.findViewById(R.id.txt_dish_4);
			tvName_3 = (TextView) v.findViewById(R.id.txt_dish_3);
			tvName_2 = (TextView) v.findViewById(R.id.txt_dish_2);
			tvName_1 = (TextView) v.findViewById(R.id.txt_dish_1);
			
			// Long dish names are cut with an ellipsis at the end rather than wrapping outside the
			// slot.
			tvName_1.setEllipsize(TextUtils.TruncateAt.END);
			tvName_2.setEllipsize(TextUtils.TruncateAt.END);
			tvName_3.setEllipsize(TextUtils.TruncateAt.END);
			tvName_4.setEllipsize(TextUtils.TruncateAt.END);
			tvName_5.setEllipsize(TextUtils.TruncateAt.END);
			tvName_6.setEllipsize(TextUtils.TruncateAt.END);
			
			// Layouts other than 2 and 4 get quantity views and leave the price lists null;
			// layouts 2 and 4 get base and sell price views and leave tvnum_List null; the fill
			// code checks the layout again before it touches either.
			if (!(Mod_Init.iFixLayout==2 || Mod_Init.iFixLayout==4)){
				txtNum_6 = (TextView) v.findViewById(R.id.txt_num_6);
				txtNum_5 = (TextView) v.findViewById(R.id.txt_num_5);
				txtNum_4 = (TextView) v.findViewById(R.id.txt_num_4);
				txtNum_3 = (TextView) v.findViewById(R.id.txt_num_3);
				txtNum_2 = (TextView) v.findViewById(R.id.txt_num_2);
				txtNum_1 = (TextView) v.findViewById(R.id.txt_num_1);
				
				// Same 1,2,4,5,3,6 order as every other holder list, so list index i always refers
				// to one physical slot.
				mHolder.tvnum_List = new ArrayList<TextView>();
				mHolder.tvnum_List.add(txtNum_1);
				mHolder.tvnum_List.add(txtNum_2);
				mHolder.tvnum_List.add(txtNum_4);
				mHolder.tvnum_List.add(txtNum_5);
				mHolder.tvnum_List.add(txtNum_3);
				mHolder.tvnum_List.add(txtNum_6);
			}else{
				
				// With multiple categories in layout 4, the lower row is forced visible and the
				// non-empty dishes on this page are counted into pagecount.
				if(Xml_Ini.multi_category_flg && Mod_Init.iFixLayout==4){
					int pagecount=0;
					mHolder.layout_down.setVisibility(View.VISIBLE);
					for (int iiii = 0; iiii < PaperViewsCount; iiii++) { 
						int pos = PaperViewsCount * position + iiii;
						t_dish poss = null; 
						if (pos<=list.size()-1){
							poss = list.get(pos);
						}
						if(poss != null){
							if(!poss.getId().equals("")){
								pagecount++;
							}
						}
					}
						
				}
				TextView txtBasePrice_1 = null;
				TextView txtBasePrice_2 = null;
				TextView txtBasePrice_3 = null;
				TextView txtBasePrice_4 = null;
				TextView txtBasePrice_5 = null;
				TextView txtBasePrice_6 = null;
				TextView txtSellPrice_1 = null;
				TextView txtSellPrice_2 = null; 
				TextView txtSellPrice_3 = null;
				TextView txtSellPrice_4 = null;
				TextView txtSellPrice_5 = null;
				TextView txtSellPrice_6 = null;
				
				txtBasePrice_1 = (TextView) v.findViewById(R.id.txt_base_price_1);
				txtBasePrice_2 = (TextView) v.findViewById(R.id.txt_base_price_2);
				txtBasePrice_3 = (TextView) v.findViewById(R.id.txt_base_price_3);
				txtBasePrice_4 = (TextView) v.findViewById(R.id.txt_base_price_4);
				txtBasePrice_5 = (TextView) v.findViewById(R.id.txt_base_price_5);
				txtBasePrice_6 = (TextView) v.findViewById(R.id.txt_base_price_6);
				
				txtSellPrice_1 = (TextView) v.findViewById(R.id.txt_sell_price_1);
				txtSellPrice_2 = (TextView) v.findViewById(R.id.txt_sell_price_2);
				txtSellPrice_3 = (TextView) v.findViewById(R.id.txt_sell_price_3);
				txtSellPrice_4 = (TextView) v.findViewById(R.id.txt_sell_price_4);
				txtSellPrice_5 = (TextView) v.findViewById(R.id.txt_sell_price_5);
				txtSellPrice_6 = (TextView) v.findViewById(R.id.txt_sell_price_6);
				
				mHolder.tvSellPrice_List = new ArrayList<TextView>();
				mHolder.tvBasePrice_List = new ArrayList<TextView>();
				mHolder.tvBasePrice_List.add(txtBasePrice_1);
				mHolder.tvBasePrice_List.add(txtBasePrice_2);
				mHolder.tvBasePrice_List.add(txtBasePrice_4);
				mHolder.tvBasePrice_List.add(txtBasePrice_5);
				mHolder.tvBasePrice_List.add(txtBasePrice_3);
				mHolder.tvBasePrice_List.add(txtBasePrice_6);
				
				mHolder.tvSellPrice_List.add(txtSellPrice_1);
				mHolder.tvSellPrice_List.add(txtSellPrice_2);
				mHolder.tvSellPrice_List.add(txtSellPrice_4);
				mHolder.tvSellPrice_List.add(txtSellPrice_5);
				mHolder.tvSellPrice_List.add(txtSellPrice_3);
				mHolder.tvSellPrice_List.add(txtSellPrice_6);
			}

			ivdish_6 = (MyImageView) v.findViewById(R.id.pic_dish_6);
			ivdish_5 = (MyImageView) v.findViewById(R.id.pic_dish_5);
			ivdish_4 = (MyImageView) v.findViewById(R.id.pic_dish_4);
			ivdish_3 = (MyImageView) v.findViewById(R.id.pic_dish_3);
			ivdish_2 = (MyImageView) v.findViewById(R.id.pic_dish_2);
			ivdish_1 = (MyImageView) v.findViewById(R.id.pic_dish_1);
			
			ivdish_6_us = (MyImageView) v.findViewById(R.id.pic_dish_6_understock);
			ivdish_5_us = (MyImageView) v.findViewById(R.id.pic_dish_5_understock);
			ivdish_4_us = (MyImageView) v.findViewById(R.id.pic_dish_4_understock);
			ivdish_3_us = (MyImageView) v.findViewById(R.id.pic_dish_3_understock);
			ivdish_2_us = (MyImageView) v.findViewById(R.id.pic_dish_2_understock);
			ivdish_1_us = (MyImageView) v.findViewById(R.id.pic_dish_1_understock);
			
			
			ivunderstock_6 = (MyImageView) v.findViewById(R.id.pic_understock_6);
			ivunderstock_5 = (MyImageView) v.findViewById(R.id.pic_understock_5);
			ivunderstock_4 = (MyImageView) v.findViewById(R.id.pic_understock_4);
			ivunderstock_3 = (MyImageView) v.findViewById(R.id.pic_understock_3);
			ivunderstock_2 = (MyImageView) v.findViewById(R.id.pic_understock_2);
			ivunderstock_1 = (MyImageView) v.findViewById(R.id.pic_understock_1);
		

			layout_6 = (LinearLayout) v.findViewById(R.id.dish_layout_6);
			layout_5 = (LinearLayout) v.findViewById(R.id.dish_layout_5);
			layout_4 = (LinearLayout) v.findViewById(R.id.dish_layout_4);
			layout_3 = (LinearLayout) v.findViewById(R.id.dish_layout_3);
			layout_2 = (LinearLayout) v.findViewById(R.id.dish_layout_2);
			layout_1 = (LinearLayout) v.findViewById(R.id.dish_layout_1);
		

			mHolder.layout_List = new ArrayList<LinearLayout>();
			mHolder.tvname_List = new ArrayList<TextView>();
			mHolder.imagetview_List = new ArrayList<MyImageView>();
			mHolder.imagetview_List_us = new ArrayList<MyImageView>();
			mHolder.imageunderstock_List = new ArrayList<MyImageView>();

			// List index to view number runs 0→1, 1→2, 2→4, 3→5, 4→3, 5→6, so the dish at page
			// offset 2 is shown in dish_layout_4 and the one at offset 4 in dish_layout_3.
			mHolder.layout_List.add(layout_1);
			mHolder.layout_List.add(layout_2);
			mHolder.layout_List.add(layout_4);
			mHolder.layout_List.add(layout_5);
			mHolder.layout_List.add(layout_3);
			mHolder.layout_List.add(layout_6);

			mHolder.tvname_List.add(tvName_1);
			mHolder.tvname_List.add(tvName_2);
			mHolder.tvname_List.add(tvName_4);
			mHolder.tvname_List.add(tvName_5);
			mHolder.tvname_List.add(tvName_3);
			mHolder.tvname_List.add(tvName_6);

			mHolder.imagetview_List.add(ivdish_1);
			mHolder.imagetview_List.add(ivdish_2);
			mHolder.imagetview_List.add(ivdish_4);
			mHolder.imagetview_List.add(ivdish_5);
			mHolder.imagetview_List.add(ivdish_3);
			mHolder.imagetview_List.add(ivdish_6);
			
			mHolder.imagetview_List_us.add(ivdish_1_us);
			mHolder.imagetview_List_us.add(ivdish_2_us);
			mHolder.imagetview_List_us.add(ivdish_4_us);
			mHolder.imagetview_List_us.add(ivdish_5_us);
			mHolder.imagetview_List_us.add(ivdish_3_us);
			mHolder.imagetview_List_us.add(ivdish_6_us);
			

			mHolder.imageunderstock_List.add(ivunderstock_1);
			mHolder.imageunderstock_List.add(ivunderstock_2);
			mHolder.imageunderstock_List.add(ivunderstock_4);
			mHolder.imageunderstock_List.add(ivunderstock_5);
			mHolder.imageunderstock_List.add(ivunderstock_3);
			mHolder.imageunderstock_List.add(ivunderstock_6);
			// Captured as a final local because the listeners fire later, when the mHolder field
			// may already hold another page's holder.
			final ViewHolder holder = mHolder;
			int iii;


			for (iii = 0; iii < PaperViewsCount; iii++) {
				mHolder.layout_List.get(iii).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try{

									// The tag is written during the fill step as
									// "dishId:slotIndex:groupId", so the listener always reads the
									// dish shown in the slot at the moment of the tap, even on a
									// reused view.
									String spt = (String) v.getTag();

									if(spt!=null){
										// Part 0 is the dish id and part 1 is the slot index used
										// to find this slot's quantity view.
										String num = spt.split(":")[0];
										int index =Mod_Common.ToInt(spt.split(":")[1]);

										Mod_Struct.UNDERSTOCK ust = Mod_CommonSpe.getUnderStock(Mod_Init.understock, num);
										// a dish whose stock quantity is exactly 0 ignores the tap
										if (ust == null || ust.quantity != 0){
											// Accepts the tap only while the flag is false and
											// sets it to true, so a second tap before the next
											// page rebuild or error reset returns without
											// ordering.
											if(!bISPressed){
												bISPressed = true;
											}else{
												return;
											}

											// Once the order already holds 4 or more items, the
											// limit message is posted instead, and the flag is
											// cleared so the user can tap again.
											if(Order.QuantitySum()>=4){
												String msg=Mod_Common.NLSTR("FormMain/menu_msg8");
												if(Mod_Init.g_FormDishSelect!=null){
													Mod_Init.g_FormDishSelect.sendMsg(0, msg);
													bISPressed=false;
												}else{
													bISPressed=false;
												}
												return;
											}
											// Layouts 2 and 4 first try a detail view; the detail
											// screen and the comment dialog both return before the
											// direct Order.Add further down.
											if (Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4) {
												t_dish td = Mod_Master.getDish(num);
												boolean showdetail = false;
												if(Xml_Ini.iniDetail_Image_Show == 1){
													// Language "l2" maps to suffix 2 and "l3" to suffix
													// 3; any other language, "l1" included, uses 1.
													String lan = "1";
													if(Mod_Init.Language.equals("l2")){
														lan = "2";
													}else if(Mod_Init.Language.equals("l3")){
														lan = "3";
													}
													String pathName  = Mod_Common.getFileName("artimg/" + td.getId() + "_detail_"+lan+".jpg");
													// For a language other than l1 with no detail image,
													// the generic _1 image counts as a detail image; for
													// l1 no fallback is tried.
													if (pathName==null && !Mod_Init.Language.equals("l1")){
														pathName = Mod_Common.getFileName("artimg/" + td.getId() + "_1.jpg");
													}
													if(pathName==null){
														showdetail = false;
													}else{
														showdetail = true;
													}
												}
												// The detail activity receives only the dish id;
												// this path never resets bISPressed.
												if(showdetail){

													Intent it = new Intent(activity, MenuDetailActivity.class);
													it.putExtra("dish_id", td.getId());
													activity.startActivity(it);
												}else{

													// Without a detail image, a dish with a non-empty
													// comment opens the detail dialog, and ordering then
													// happens only through its callback; a dish with an
													// empty comment falls through to the direct add
													// below.
													if(!td.getComment().equals("")){
														Dialog_MenuDetail dmd = new Dialog_MenuDetail(activity, td);
														dmd.setCallBack(new Dialog_MenuDetail.DishNumOperate() {
															@Override
															public void advanceOperate(t_dish dish) {
																try{
																	// The 4-item limit is checked again because the
																	// order may have changed while the dialog was open.
																	if(Order.QuantitySum()>=4){
																	String msg=Mod_Common.NLSTR("FormMain/menu_msg8");
																	activity.sendMsg(0, msg);
																	bISPressed = false;
																	}else{
																		if(Order.Add(num)>0){
																			activity.sendMsg(1, null);
																		}
																	}
																}catch(Exception e){
																	bISPressed = false;
																	Mod_File.WriteLog("FormDishSelectAdapter", "advanceOperate err:" + e.toString() + "  bISPressed:"+bISPressed);
																}
															}
															@Override
															public void advanceLeftOperate() {
																bISPressed = false;
															}
														});
														dmd.show();
														return;
													}
												}
											}

											// A positive result from Order.Add means the dish was
											// added; only then is the count refreshed and message
											// 1 posted to the activity.
											if(Order.Add(num)>0){

												int count=Order.QuantityByDishId(num);
												// Only layouts 1 and 3 have quantity views; for them
												// the tapped slot's number is updated at once, e.g.
												// the second tap on a dish shows 2.
												if (Mod_Init.iFixLayout == 1 || Mod_Init.iFixLayout == 3) {
													holder.tvnum_List.get(index).setText(Mod_Common.ToString(count));
												}
												activity.sendMsg(1, null);
											}

										}
									}
								}catch(Exception e){
									Mod_File.WriteLog("FormDishSelect_Adapter onclick", e.toString());
									bISPressed = false;
								}

							}
						});
			}
			v.setTag(mHolder);
		}else{
			// A reused view still carries the previous page's content, so the fill loop below
			// resets visibility, bitmaps and text for every slot.
			v = mCaches.removeFirst();
			mHolder = (ViewHolder) v.getTag();
		}

		try{
			// The lower row is made visible again first, because an earlier page with two or fewer
			// dishes may have hidden it on this reused view.
			mHolder.layout_down.setVisibility(View.VISIBLE);
			// Counts filled slots so far; the empty-slot branch uses it to decide how much of the
			// page to collapse.
			int itemcount = 0;
			for (int i = 0; i < PaperViewsCount; i++) {
				// Page 2, slot 3 reads list index 6*2+3 = 15; indexes past the end leave item
				// null, and the slot is treated as empty.
				int pos = PaperViewsCount * position + i;
				t_dish item = null; 
				if (pos<=list.size()-1){	
					item = list.get(pos);
				}
				
				// A dish with an empty id is handled like a missing one, so the list can hold
				// blank placeholders.
				if(item != null && !item.getId().equals("")){

				itemcount++;
				mHolder.layout_List.get(i).setVisibility(View.VISIBLE);
				mHolder.tvname_List.get(i).setVisibility(View.VISIBLE);
				mHolder.imagetview_List.get(i).setVisibility(View.VISIBLE);
				if (mHolder.tvBasePrice_List!=null){
					mHolder.tvBasePrice_List.get(i).setVisibility(View.VISIBLE);
				}
				if (mHolder.tvSellPrice_List!=null){
					mHolder.tvSellPrice_List.get(i).setVisibility(View.VISIBLE);
				}
				mHolder.imageunderstock_List.get(i).setVisibility(View.VISIBLE);
				// The stock marker and dish image are cleared before loading, so a reused slot
				// never briefly shows the previous page's picture.
				mHolder.imageunderstock_List.get(i).setImageBitmap(null);
				if(Mod_Init.iFixLayout==1 || Mod_Init.iFixLayout==3){
					mHolder.imageunderstock_List.get(i).setVisibility(View.INVISIBLE);
				}
				mHolder.imagetview_List.get(i).setImageBitmap(null);
				// Images come either from a URL for the dish id or from the local artimg/<id>.jpg
				// file; both go through the shared image loader with Mod_Bitmap.options.
				if(Mod_Init.bLoadBitmapURL){
					String path =Mod_Init.getDishDownLoadUrl(item.getId());
					Mod_Bitmap.imageLoader.displayImage(path, mHolder.imagetview_List.get(i), Mod_Bitmap.options, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						
						}
						
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							
						}
					});
					
					
				}else{
					Log.e("bmp", "Load Bitmap path:artimg/" + item.getId() + ".jpg");
					// In layouts 2 and 4 with tw_mt_show_0_flg set to 1, the overlay is shown when
					// the stock quantity is between -3 and 0 inclusive; a dish without a stock
					// entry has its overlay hidden.
					if ((Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2)&& Xml_Ini.tw_mt_show_0_flg == 1) {
						String pathName  = Mod_Common.getFileName("artimg/" + item.getId() + ".jpg");
						Mod_Bitmap.imageLoader.displayImage("file://"+pathName, mHolder.imagetview_List.get(i), Mod_Bitmap.options);
						
						
						Mod_Struct.UNDERSTOCK ust = Mod_CommonSpe.getUnderStock(Mod_Init.understock, item.getId());
						if (ust != null && ust.quantity >= -3 && ust.quantity <=0 ){
							mHolder.imagetview_List_us.get(i).setVisibility(View.VISIBLE);
						}
						else{
							mHolder.imagetview_List_us.get(i).setVisibility(View.GONE);
						}
						
						
					}else{
						String pathName  = Mod_Common.getFileName("artimg/" + item.getId() + ".jpg");
						Mod_Bitmap.imageLoader.displayImage("file://"+pathName, mHolder.imagetview_List.get(i), Mod_Bitmap.options);
						
					}
				}

				// Layouts 1 and 3 use the same -3 to 0 range, but show the separate marker view
				// that was made invisible above.
				if(Mod_Init.iFixLayout==1 || Mod_Init.iFixLayout==3){
					Mod_Struct.UNDERSTOCK ust = Mod_CommonSpe.getUnderStock(Mod_Init.understock, item.getId());
					if (ust != null && ust.quantity >= -3 && ust.quantity <=0 ){
						mHolder.imageunderstock_List.get(i).setVisibility(View.VISIBLE);
					}
				}
				
				// Layouts 1 and 3 show name and price in one two-line text; other layouts show the
				// name only and put the price in the price views.
				if (Mod_Init.iFixLayout == 1 || Mod_Init.iFixLayout == 3){
					String text = item.getName()+"\n"+Mod_Common.ToPrice(item.getPrice());
					mHolder.tvname_List.get(i).setText(text);	
				}else{
					Log.e("bmp", "Set dish name" + item.getName());
					mHolder.tvname_List.get(i).setText(item.getName());	
				}
				
				
				String itemcount1 = Mod_Common.ToString(Order.QuantityByDishId(item.getId()));
				if (Mod_Init.iFixLayout == 1 || Mod_Init.iFixLayout == 3 ) {
					// A zero count shows as blank rather than "0".
					if (!itemcount1.equals("0")) {
						mHolder.tvnum_List.get(i).setText(itemcount1);
					} else {
						mHolder.tvnum_List.get(i).setText("");
					}
					// The quantity view gets "dishId:groupId", while the slot layout's tag also
					// carries the slot index that the tap listener needs.
					mHolder.tvnum_List.get(i).setTag(item.getId() + ":"
						+ item.getGroupid());
				}

				mHolder.layout_List.get(i).setTag(
					item.getId() + ":" + i + ":" + item.getGroupid());
				// In layouts 2 and 4 the marker view shows the dish's icon image when that file
				// exists; otherwise it shows a solid colour (layout 4) or the stamp drawable.
				if (Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4) {
					String pathName = item.getIconImage();
					// A non-empty icon name is resolved to a full path; a null result or an empty
					// name skips straight to the colour or stamp fallback.
					if (!pathName.equals("")) {
						pathName = Mod_Common.getFileName(pathName);
					}
					if (pathName != null && !pathName.equals("") && Mod_File.isFileExist(pathName)) {
						Mod_Bitmap.imageLoader.displayImage("file://"+pathName, mHolder.imageunderstock_List.get(i), Mod_Bitmap.options);
						
					}else{
						if(Mod_Init.iFixLayout == 4) {
							if (Mod_Init.gColorDefinationJson!=null){
								// The colour falls back to black when TOP_BG_COLOR cannot be read;
								// for example "FF8800" parses to 16746496, and minus 16777216
								// gives -30720, which is 0xFFFF8800.
								String bg_color="000000";
								try {
									bg_color = Mod_Common.ObjectToString(Mod_Init.gColorDefinationJson.get("TOP_BG_COLOR"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// RRGGBB minus 0x1000000 yields the opaque ARGB colour
								int n_color = Integer.parseInt(bg_color,16)-16777216;
								mHolder.imageunderstock_List.get(i).setBackgroundColor(n_color);
							}
						}else{
							 mHolder.imageunderstock_List.get(i).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.stamp));
						}
					}
				}

				
				if (Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4 ){
					// A price format with a decimal point sets both price texts to 20sp.
					if(Mod_Init.PriceFormat.contains(".")){
						mHolder.tvBasePrice_List.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
						mHolder.tvSellPrice_List.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
					}
					// When base and sell price differ, the base price is struck through and the
					// sell price is shown next to it; when they match, only the base price is
					// shown.
					if (item.getmPrice() != item.getPrice()){
						mHolder.tvBasePrice_List.get(i).setText(Mod_Common.ToPrice(item.getmPrice()));
						mHolder.tvSellPrice_List.get(i).setText(Mod_Common.ToPrice(item.getPrice()));
						mHolder.tvBasePrice_List.get(i).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					}else{
						mHolder.tvBasePrice_List.get(i).setText(Mod_Common.ToPrice(item.getPrice()));
						// Clearing the paint flags removes a strike-through left over from a
						// reused view.
						mHolder.tvBasePrice_List.get(i).getPaint().setFlags(0);
						mHolder.tvSellPrice_List.get(i).setText("");
					}
					
				}
				
				if (Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4) {
					// Layout 4 also paints both price views in TOP_BG_COLOR, by the same
					// hex-to-ARGB conversion, and loads mt_item_bg.jpg as a new background for the
					// dish image in each filled slot.
					if (Mod_Init.iFixLayout ==4 ){
						if (Mod_Init.gColorDefinationJson!=null){
							String bg_color="000000";
							try {
								bg_color = Mod_Common.ObjectToString(Mod_Init.gColorDefinationJson.get("TOP_BG_COLOR"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							int n_color = Integer.parseInt(bg_color,16)-16777216;
							mHolder.tvBasePrice_List.get(i).setBackgroundColor(n_color);
							mHolder.tvSellPrice_List.get(i).setBackgroundColor(n_color);
						}
						Bitmap CurPageBitmap = Mod_Bitmap.LoadBMP("mt_item_bg.jpg");
						Drawable d   = new BitmapDrawable(activity.getResources(),CurPageBitmap);
						mHolder.imagetview_List.get(i).setBackgroundDrawable(d);
					}
				}

				}else{
					// Because dishes fill slots in order, itemcount at an empty slot tells how
					// many came before it: with 2 or fewer, the whole lower row is hidden; with 3
					// or 4, slot indexes 4 and 5 (views 3 and 6) are collapsed.
					if ((itemcount <=2) && (i>1)){
						mHolder.layout_down.setVisibility(View.GONE);
						mHolder.layout_List.get(i).setVisibility(View.GONE);
					}else if ((itemcount <=4) && (i>=4)){
						mHolder.layout_List.get(i).setVisibility(View.GONE);
					}
					mHolder.tvname_List.get(i).setVisibility(View.INVISIBLE);
					mHolder.imagetview_List.get(i).setImageBitmap(null);
					mHolder.imagetview_List.get(i).setVisibility(View.INVISIBLE);
					mHolder.imagetview_List_us.get(i).setVisibility(View.GONE);
					if (Mod_Init.iFixLayout == 1 || Mod_Init.iFixLayout == 3 ) {
						mHolder.tvnum_List.get(i).setVisibility(View.INVISIBLE);
						// Quantity tags are set to -1 for empty slots; the slot layout keeps its
						// old tag.
						mHolder.tvnum_List.get(i).setTag(-1);
					}
					if (mHolder.tvBasePrice_List!=null){
						mHolder.tvBasePrice_List.get(i).setVisibility(View.INVISIBLE);
					}
					if (mHolder.tvSellPrice_List!=null){
						mHolder.tvSellPrice_List.get(i).setVisibility(View.INVISIBLE);
					}
					mHolder.imageunderstock_List.get(i).setVisibility(View.INVISIBLE);
				}
			}
		}catch(Exception e){
			// Any failure while filling is logged, and the page is still added to the pager.
			Mod_File.WriteLog("FormDishSelect_Adapter", e.toString());
			bISPressed = false;
		}
		// Building a page is what re-enables taps; on every path through this method, bISPressed
		// ends as false.
		bISPressed = false;

		((ViewPager) view).addView(v, 0);
		return v;
	}

	/**
	 * Slot view lists for one page, each in slot order 1,2,4,5,3,6; a page view stores its holder
	 * as its tag so a reused view can find it again.
	 */
	private class ViewHolder {
		List<MyImageView> imageunderstock_List = null;
		List<MyImageView> imagetview_List  =null;
		List<MyImageView> imagetview_List_us  =null;
		List<LinearLayout> layout_List  =null;
		List<TextView> tvnum_List = null;
		List<TextView> tvname_List = null;
		LinearLayout layout_up = null;
		LinearLayout layout_down = null;
		List<TextView> tvBasePrice_List = null;
		List<TextView> tvSellPrice_List = null;
	}
	/**
	 * A dialog that is already showing only has its text replaced; the new callback and countdown
	 * are used only when the dialog is not showing.
	 */
	private void showMsgDialog(String msg, int countDown , MsgDialog.MsgCallback msgCb){
		if(msg_dialog == null){
			msg_dialog = new MsgDialog(activity, R.style.MyDialog);
		}
		if (!msg_dialog.isShowing()) {
			msg_dialog.setCallback(msgCb);
			msg_dialog.showMsg(msg,countDown);
		}else{
			msg_dialog.setMsg(msg);
		}
	}
	@Override
	public int getItemPosition(Object object) {
	 return POSITION_NONE;
	}

}
