/*
 * Supplies a ViewPager with menu pages for the dish-selection screen, each page described by a map
 * whose "type" decides its form. Any type other than "1" gets a six-cell grid, picked by
 * Mod_Init.iFixLayout, the device size and a display flag; type "2" pages then fill those cells
 * from a List<t_dish>. Type "1" pages get a free layout whose background is drawn from a menugroup
 * XML file, with stock marks painted over it. Grid taps and free-layout touches that succeed reach
 * Order.Add and then activity.sendMsg(1, null), after checks on the order total, the stock table
 * Mod_Init.understock and, in stamp layouts, a number or detail dialog. Free-layout touches need
 * loadFreeLayoutInfo to fill the hit list and setLayOutSize to give the on-screen size before they
 * can map a point onto a button.
 */
package galronor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_File;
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
import galronor.semoor.Dialog_MenuDetail;
import galronor.semoor.FormDishSelect;
import galronor.semoor.FormNumInput;
import galronor.semoor.MenuDetailActivity;
import galronor.semoor.R;
import galronor.util.MsgDialog;
import galronor.views.MyImageView;

import org.dom4j.Document;
import org.dom4j.Element;
import org.json.JSONException;

public class FormDishSelect_Adapter extends PagerAdapter {
    /**
     * Number of cells on a grid page. Every holder list is built with exactly six entries and
     * every per-cell loop runs from 0 to 5, so this must match the cells the grid layouts define.
     */
    private int PaperViewsCount=6;
    /**
     * Tap guard for grid cells. A click returns at once while it is true, and sets it true before
     * doing any work, so a second tap cannot add while the first is still in progress. It starts
     * true, so grid taps are ignored until the first "2" page finishes filling in instantiateItem.
     * Paths that end without an add clear it. A successful direct add at the end of onClick leaves
     * it set; nothing on that path clears it, and a later "2" page build does.
     */
    public boolean bISPressed=true;
    /**
     * Holds only the view from the latest destroyItem call, because each call clears the list
     * before adding to it.
     */
    LinkedList<View> mCaches = new LinkedList<View>();
    private LayoutInflater inflater;
    /**
     * Page descriptors, held by reference. Each map needs a "type" string and a "data" value whose
     * kind depends on the type: a link code string for "1" and a List<t_dish> for "2".
     */
    private List<HashMap<String, Object>> list;
    private FormDishSelect activity;
    /**
     * This is one field shared by every page, and each instantiation of a non-"1" page replaces
     * it. The click handler keeps the holder of the page it was bound on, so the count it updates
     * belongs to the tapped page.
     */
    ViewHolder mHolder = null;
    /**
     * Created on first use by showMsgDialog and reused after that, so the adapter has one message
     * dialog at most.
     */
    private MsgDialog msg_dialog=null;
    /**
     * On-screen size of the free layout in pixels. setLayOutSize sets it, and TouchListenerImp
     * uses it to scale touch points into the 920 by 380 layout space. Both values stay 0 until
     * that call.
     */
    int m_freelayout_width=0;
    int m_freelayout_height=0;
    /**
     * Hit list for free-layout touches, refilled by loadFreeLayoutInfo. It is separate from the
     * local list parseGroupViewBG builds for drawing stock marks.
     */
    private ArrayList<Btn> m_CurBtnList=new ArrayList<Btn>();
    /**
     * Kept so that a second free-layout touch does not open another attach dialog while one is
     * showing.
     */
    private AttachDialog m_AttachDialog=null;

    /**
     * Per-page views gathered in cell order: entry i of every list belongs to cell i, from 0 to 5.
     * Lists the current layout mode doesn't use stay null. tvnum_List exists only for iFixLayout 1
     * and 3, and the price lists only for 2 and 4. The left price lists also need
     * bItemPriceLeftUp, which is why the fill code null-checks some of them.
     */
    private class ViewHolder {
        /**
         * In layouts 2 and 4 these views show the dish icon or stamp background; in layouts 1 and
         * 3 they show the stock mark.
         */
        List<MyImageView> imageunderstock_List = null;
        List<MyImageView> imagetview_List = null;
        /**
         * Overlay views that show a language-dependent understock image over the dish picture,
         * used only in layouts 2 and 4.
         */
        List<MyImageView> imagetview_List_us = null;
        List<LinearLayout> layout_List = null;
        List<TextView> tvnum_List = null;
        List<TextView> tvname_List = null;
        List<TextView> tvBasePrice_List = null;
        List<TextView> tvSellPrice_List = null;
        List<LinearLayout> leftPriceLayout_List=null;
        List<TextView> tvBaseLeftPrice_List = null;
        List<TextView> tvSellLeftPrice_List = null;
    }
    /**
     * The context is cast to FormDishSelect, so passing any other Activity throws
     * ClassCastException here. That activity receives every sendMsg call and hosts the dialogs and
     * the detail screen.
     */
    public FormDishSelect_Adapter(Context context, List<HashMap<String, Object>> list) {
        this.list=list;
        inflater = LayoutInflater.from(context);
        this.activity = (FormDishSelect) context;
    }
    /**
     * Recycles the bitmap behind an ImageView when its drawable is a BitmapDrawable that hasn't
     * been recycled yet. The view must get a new image before it draws again, because drawing a
     * recycled bitmap throws. System.gc only asks the runtime to collect and guarantees nothing.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bmpDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            System.gc();
        }
    }
    /**
     * Detaches the page view that instantiateItem returned. The page key is the view itself, so
     * the casts to View are exact.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCaches.size() > 0) {
            mCaches.clear();
        }

        Log.e("VP", "destroyItem:" + Mod_Common.ToString(position));
     
        ViewPager pViewPager = ((ViewPager) container);
        pViewPager.removeView((View) object);
        mCaches.add((View) object);
        
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    /**
     * Counts every descriptor in the list. After the list changes, the owner must call
     * notifyDataSetChanged before the pager reads it again, as PagerAdapter requires.
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Builds the page for a position in two steps. First it inflates and wires the view by type:
     * every type except "1" gets the grid with its click handlers, and "1" gets the free layout.
     * Then, only for type "2", it fills the six cells from the dish list. The view is added to the
     * pager and returned as the page key.
     */
    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        Log.e("VP", "instantiateItem:" + Mod_Common.ToString(position));
        View userLayout = null;
        // A missing "type" entry throws NullPointerException here. Only "1" selects the free
        // layout, so any other value gets the grid.
        if (list.get(position).get("type").equals("1") == false) {
            // Layouts 1 and 3 use the text grid with count labels. Every other iFixLayout value
            // takes one of four stamp grids, chosen by whether SizeOfDevice is below 7.4 and
            // whether tw_mt_menu_dsp_flg is 1.
            if (Mod_Init.iFixLayout == 1 || Mod_Init.iFixLayout == 3) {
                userLayout = inflater.inflate(R.layout.dish_textview, view, false);
            } else {
                if (Mod_Init.SizeOfDevice < 7.4) {
                    if (Xml_Ini.tw_mt_menu_dsp_flg == 1) {
                        userLayout = inflater.inflate(R.layout.dish_stamp_textview_8inch_1_5, view, false);
                    } else {
                        userLayout = inflater.inflate(R.layout.dish_stamp_textview_8inch, view, false);
                    }
                } else {
                    if (Xml_Ini.tw_mt_menu_dsp_flg == 1) {
                        userLayout = inflater.inflate(R.layout.dish_stamp_textview_1_5, view, false);
                    } else {
                        userLayout = inflater.inflate(R.layout.dish_stamp_textview, view, false);
                    }
                }
            }
            // The type "2" fill step later in this same call reads mHolder, which at that point
            // still refers to this holder.
            mHolder = new ViewHolder();
            final ViewHolder pageHolder = mHolder;

            TextView tvName6 = (TextView) userLayout.findViewById(R.id.txt_dish_6);
            TextView tvName5 = (TextView) userLayout.findViewById(R.id.txt_dish_5);
            TextView tvName4 = (TextView) userLayout.findViewById(R.id.txt_dish_4);
            TextView tvName3 = (TextView) userLayout.findViewById(R.id.txt_dish_3);
            TextView tvName2 = (TextView) userLayout.findViewById(R.id.txt_dish_2);
            TextView tvName1 = (TextView) userLayout.findViewById(R.id.txt_dish_1);
            // All six name labels get end ellipsizing, so a name longer than its label is cut at
            // the tail.
            tvName1.setEllipsize(TextUtils.TruncateAt.END);
            tvName2.setEllipsize(TextUtils.TruncateAt.END);
            tvName3.setEllipsize(TextUtils.TruncateAt.END);
            tvName4.setEllipsize(TextUtils.TruncateAt.END);
            tvName5.setEllipsize(TextUtils.TruncateAt.END);
            tvName6.setEllipsize(TextUtils.TruncateAt.END);
            // Stamp layouts (2 and 4) carry base and sell price labels instead of a count label.
            // The lists are filled from cell 1 to 6, so index i matches layout_List index i.
            if (Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4) {
                TextView tvBPrice_1;
                TextView tvBPrice_2;
                TextView tvBPrice_3;
                TextView tvBPrice_4;
                TextView tvBPrice_5;
                TextView tvBPrice_6;
                tvBPrice_1 = (TextView) userLayout.findViewById(R.id.txt_base_price_1);
                tvBPrice_2 = (TextView) userLayout.findViewById(R.id.txt_base_price_2);
                tvBPrice_3 = (TextView) userLayout.findViewById(R.id.txt_base_price_3);
                tvBPrice_4 = (TextView) userLayout.findViewById(R.id.txt_base_price_4);
                tvBPrice_5 = (TextView) userLayout.findViewById(R.id.txt_base_price_5);
                tvBPrice_6 = (TextView) userLayout.findViewById(R.id.txt_base_price_6);
                mHolder.tvBasePrice_List = new ArrayList();
                mHolder.tvBasePrice_List.add(tvBPrice_1);
                mHolder.tvBasePrice_List.add(tvBPrice_2);
                mHolder.tvBasePrice_List.add(tvBPrice_3);
                mHolder.tvBasePrice_List.add(tvBPrice_4);
                mHolder.tvBasePrice_List.add(tvBPrice_5);
                mHolder.tvBasePrice_List.add(tvBPrice_6);
                TextView tvSPrice_1;
                TextView tvSPrice_2;
                TextView tvSPrice_3;
                TextView tvSPrice_4;
                TextView tvSPrice_5;
                TextView tvSPrice_6;
                tvSPrice_1 = (TextView) userLayout.findViewById(R.id.txt_sell_price_1);
                tvSPrice_2 = (TextView) userLayout.findViewById(R.id.txt_sell_price_2);
                tvSPrice_3 = (TextView) userLayout.findViewById(R.id.txt_sell_price_3);
                tvSPrice_4 = (TextView) userLayout.findViewById(R.id.txt_sell_price_4);
                tvSPrice_5 = (TextView) userLayout.findViewById(R.id.txt_sell_price_5);
                tvSPrice_6 = (TextView) userLayout.findViewById(R.id.txt_sell_price_6);
                mHolder.tvSellPrice_List = new ArrayList();
                mHolder.tvSellPrice_List.add(tvSPrice_1);
                mHolder.tvSellPrice_List.add(tvSPrice_2);
                mHolder.tvSellPrice_List.add(tvSPrice_3);
                mHolder.tvSellPrice_List.add(tvSPrice_4);
                mHolder.tvSellPrice_List.add(tvSPrice_5);
                mHolder.tvSellPrice_List.add(tvSPrice_6);
                // Left-side price containers and labels are looked up only when bItemPriceLeftUp
                // is set; otherwise these lists stay null.
                if(Mod_Init.bItemPriceLeftUp) {
                    LinearLayout layout_6 = (LinearLayout) userLayout.findViewById(R.id.txt_left_price_layout_6);
                    LinearLayout layout_5 = (LinearLayout) userLayout.findViewById(R.id.txt_left_price_layout_5);
                    LinearLayout layout_4 = (LinearLayout) userLayout.findViewById(R.id.txt_left_price_layout_4);
                    LinearLayout layout_3 = (LinearLayout) userLayout.findViewById(R.id.txt_left_price_layout_3);
                    LinearLayout layout_2 = (LinearLayout) userLayout.findViewById(R.id.txt_left_price_layout_2);
                    LinearLayout layout_1 = (LinearLayout) userLayout.findViewById(R.id.txt_left_price_layout_1);
                    mHolder.leftPriceLayout_List = new ArrayList();
                    mHolder.leftPriceLayout_List.add(layout_1);
                    mHolder.leftPriceLayout_List.add(layout_2);
                    mHolder.leftPriceLayout_List.add(layout_3);
                    mHolder.leftPriceLayout_List.add(layout_4);
                    mHolder.leftPriceLayout_List.add(layout_5);
                    mHolder.leftPriceLayout_List.add(layout_6);

                    TextView tvSLeftPrice_1;
                    TextView tvSLeftPrice_2;
                    TextView tvSLeftPrice_3;
                    TextView tvSLeftPrice_4;
                    TextView tvSLeftPrice_5;
                    TextView tvSLeftPrice_6;
                    tvSLeftPrice_1 = (TextView) userLayout.findViewById(R.id.txt_sell_price_left_1);
                    tvSLeftPrice_2 = (TextView) userLayout.findViewById(R.id.txt_sell_price_left_2);
                    tvSLeftPrice_3 = (TextView) userLayout.findViewById(R.id.txt_sell_price_left_3);
                    tvSLeftPrice_4 = (TextView) userLayout.findViewById(R.id.txt_sell_price_left_4);
                    tvSLeftPrice_5 = (TextView) userLayout.findViewById(R.id.txt_sell_price_left_5);
                    tvSLeftPrice_6 = (TextView) userLayout.findViewById(R.id.txt_sell_price_left_6);
                    mHolder.tvSellLeftPrice_List = new ArrayList();
                    mHolder.tvSellLeftPrice_List.add(tvSLeftPrice_1);
                    mHolder.tvSellLeftPrice_List.add(tvSLeftPrice_2);
                    mHolder.tvSellLeftPrice_List.add(tvSLeftPrice_3);
                    mHolder.tvSellLeftPrice_List.add(tvSLeftPrice_4);
                    mHolder.tvSellLeftPrice_List.add(tvSLeftPrice_5);
                    mHolder.tvSellLeftPrice_List.add(tvSLeftPrice_6);

                    TextView tvBLeftPrice_1;
                    TextView tvBLeftPrice_2;
                    TextView tvBLeftPrice_3;
                    TextView tvBLeftPrice_4;
                    TextView tvBLeftPrice_5;
                    TextView tvBLeftPrice_6;
                    tvBLeftPrice_1 = (TextView) userLayout.findViewById(R.id.txt_base_price_left_1);
                    tvBLeftPrice_2 = (TextView) userLayout.findViewById(R.id.txt_base_price_left_2);
                    tvBLeftPrice_3 = (TextView) userLayout.findViewById(R.id.txt_base_price_left_3);
                    tvBLeftPrice_4 = (TextView) userLayout.findViewById(R.id.txt_base_price_left_4);
                    tvBLeftPrice_5 = (TextView) userLayout.findViewById(R.id.txt_base_price_left_5);
                    tvBLeftPrice_6 = (TextView) userLayout.findViewById(R.id.txt_base_price_left_6);
                    mHolder.tvBaseLeftPrice_List = new ArrayList();
                    mHolder.tvBaseLeftPrice_List.add(tvBLeftPrice_1);
                    mHolder.tvBaseLeftPrice_List.add(tvBLeftPrice_2);
                    mHolder.tvBaseLeftPrice_List.add(tvBLeftPrice_3);
                    mHolder.tvBaseLeftPrice_List.add(tvBLeftPrice_4);
                    mHolder.tvBaseLeftPrice_List.add(tvBLeftPrice_5);
                    mHolder.tvBaseLeftPrice_List.add(tvBLeftPrice_6);
                }
            } else {
                // Text layouts (1 and 3) show the ordered count of each dish through tvnum_List
                // instead of prices.
                TextView tvNum_6;
                TextView tvNum_5;
                TextView tvNum_4;
                TextView tvNum_3;
                TextView tvNum_2;
                TextView tvNum_1;
                tvNum_6 = (TextView) userLayout.findViewById(R.id.txt_num_6);
                tvNum_5 = (TextView) userLayout.findViewById(R.id.txt_num_5);
                tvNum_4 = (TextView) userLayout.findViewById(R.id.txt_num_4);
                tvNum_3 = (TextView) userLayout.findViewById(R.id.txt_num_3);
                tvNum_2 = (TextView) userLayout.findViewById(R.id.txt_num_2);
                tvNum_1 = (TextView) userLayout.findViewById(R.id.txt_num_1);
                mHolder.tvnum_List = new ArrayList();
                mHolder.tvnum_List.add(tvNum_1);
                mHolder.tvnum_List.add(tvNum_2);
                mHolder.tvnum_List.add(tvNum_3);
                mHolder.tvnum_List.add(tvNum_4);
                mHolder.tvnum_List.add(tvNum_5);
                mHolder.tvnum_List.add(tvNum_6);
            }

            // Each cell has three image views: the dish picture, an overlay drawn above it (the
            // _understock ids), and a separate view for the icon or stock mark (the pic_understock
            // ids).
            MyImageView ivdish_6 = (MyImageView) userLayout.findViewById(R.id.pic_dish_6);
            MyImageView ivdish_5 = (MyImageView) userLayout.findViewById(R.id.pic_dish_5);
            MyImageView ivdish_4 = (MyImageView) userLayout.findViewById(R.id.pic_dish_4);
            MyImageView ivdish_3 = (MyImageView) userLayout.findViewById(R.id.pic_dish_3);
            MyImageView ivdish_2 = (MyImageView) userLayout.findViewById(R.id.pic_dish_2);
            MyImageView ivdish_1 = (MyImageView) userLayout.findViewById(R.id.pic_dish_1);
            MyImageView ivdish_6_us = (MyImageView) userLayout.findViewById(R.id.pic_dish_6_understock);
            MyImageView ivdish_5_us = (MyImageView) userLayout.findViewById(R.id.pic_dish_5_understock);
            MyImageView ivdish_4_us = (MyImageView) userLayout.findViewById(R.id.pic_dish_4_understock);
            MyImageView ivdish_3_us = (MyImageView) userLayout.findViewById(R.id.pic_dish_3_understock);
            MyImageView ivdish_2_us = (MyImageView) userLayout.findViewById(R.id.pic_dish_2_understock);
            MyImageView ivdish_1_us = (MyImageView) userLayout.findViewById(R.id.pic_dish_1_understock);

            MyImageView ivunderstock_6 = (MyImageView) userLayout.findViewById(R.id.pic_understock_6);
            MyImageView ivunderstock_5 = (MyImageView) userLayout.findViewById(R.id.pic_understock_5);
            MyImageView ivunderstock_4 = (MyImageView) userLayout.findViewById(R.id.pic_understock_4);
            MyImageView ivunderstock_3 = (MyImageView) userLayout.findViewById(R.id.pic_understock_3);
            MyImageView ivunderstock_2 = (MyImageView) userLayout.findViewById(R.id.pic_understock_2);
            MyImageView ivunderstock_1 = (MyImageView) userLayout.findViewById(R.id.pic_understock_1);


            LinearLayout layout_6 = (LinearLayout) userLayout.findViewById(R.id.dish_layout_6);
            LinearLayout layout_5 = (LinearLayout) userLayout.findViewById(R.id.dish_layout_5);
            LinearLayout layout_4 = (LinearLayout) userLayout.findViewById(R.id.dish_layout_4);
            LinearLayout layout_3 = (LinearLayout) userLayout.findViewById(R.id.dish_layout_3);
            LinearLayout layout_2 = (LinearLayout) userLayout.findViewById(R.id.dish_layout_2);
            LinearLayout layout_1 = (LinearLayout) userLayout.findViewById(R.id.dish_layout_1);

            mHolder.layout_List = new ArrayList();
            mHolder.layout_List.add(layout_1);
            mHolder.layout_List.add(layout_2);
            mHolder.layout_List.add(layout_3);
            mHolder.layout_List.add(layout_4);
            mHolder.layout_List.add(layout_5);
            mHolder.layout_List.add(layout_6);

            mHolder.tvname_List = new ArrayList();
            mHolder.tvname_List.add(tvName1);
            mHolder.tvname_List.add(tvName2);
            mHolder.tvname_List.add(tvName3);
            mHolder.tvname_List.add(tvName4);
            mHolder.tvname_List.add(tvName5);
            mHolder.tvname_List.add(tvName6);

            // Only layout 4 with tw_mt_menu_dsp_flg 0 on the larger device class gets 30 sp names;
            // setTextSize(float) takes scaled pixels.
            if (Mod_Init.iFixLayout==4 && Xml_Ini.tw_mt_menu_dsp_flg==0 && Mod_Init.SizeOfDevice >= 7.4) {
                for(int i=0;i<PaperViewsCount;i++) {
                    mHolder.tvname_List.get(i).setTextSize(30);
                }
            }
            mHolder.imagetview_List = new ArrayList();
            mHolder.imagetview_List.add(ivdish_1);
            mHolder.imagetview_List.add(ivdish_2);
            mHolder.imagetview_List.add(ivdish_3);
            mHolder.imagetview_List.add(ivdish_4);
            mHolder.imagetview_List.add(ivdish_5);
            mHolder.imagetview_List.add(ivdish_6);

            mHolder.imagetview_List_us = new ArrayList();
            mHolder.imagetview_List_us.add(ivdish_1_us);
            mHolder.imagetview_List_us.add(ivdish_2_us);
            mHolder.imagetview_List_us.add(ivdish_3_us);
            mHolder.imagetview_List_us.add(ivdish_4_us);
            mHolder.imagetview_List_us.add(ivdish_5_us);
            mHolder.imagetview_List_us.add(ivdish_6_us);

            mHolder.imageunderstock_List = new ArrayList();
            mHolder.imageunderstock_List.add(ivunderstock_1);
            mHolder.imageunderstock_List.add(ivunderstock_2);
            mHolder.imageunderstock_List.add(ivunderstock_3);
            mHolder.imageunderstock_List.add(ivunderstock_4);
            mHolder.imageunderstock_List.add(ivunderstock_5);
            mHolder.imageunderstock_List.add(ivunderstock_6);

            // Each cell layout gets its own listener, but every listener reads what to order from
            // the tapped view's tag. The fill step sets that tag to "id:index:groupid", or to ""
            // for an empty cell.
            for (int i = 0; i < PaperViewsCount; i++) {
                mHolder.layout_List.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // A tag "D01:2:G5" splits into three parts, giving id "D01" and index
                            // 2. An empty cell's "" splits into one part, so nothing happens. A
                            // cell that was never filled has a null tag and is skipped too.
                            String value = (String) v.getTag();
                            if (value != null) {
                                String[] dish_infor = value.split(":");
                                if (dish_infor.length >= 2) {
                                    final String id = dish_infor[0];
                                    final int index = Mod_Common.ToInt(dish_infor[1]);

                                    // 是否欠品状态(QUANTITY数量变为无效数据)
                                    Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, id);
                                    // Quantities from -3 to -1 pass this check and can still be
                                    // ordered. No entry, or any value outside -3 to 0, counts as
                                    // in stock.
                                    if (ustock != null && (ustock.quantity >= -3 && ustock.quantity <= 0)) {
                                        if (ustock.quantity == 0) {
                                            // 库存数量为0时，点击菜品不进行任何动作
                                            return;
                                        }
                                    }

                                    // The stock check runs before the guard, so a tap on a
                                    // sold-out cell neither needs the guard nor takes it.
                                    if (bISPressed)
                                        return;
                                    bISPressed = true;
                                    // Once the order's items total 4 or more, nothing more is
                                    // added. The limit message goes to the activity as code 0, and
                                    // the guard is released on both branches.
                                    if (Order.QuantitySum() >= 4) {
                                        String msg = Mod_Common.NLSTR("FormMain/menu_msg8");
                                        if (Mod_Init.g_FormDishSelect != null) {
                                            Mod_Init.g_FormDishSelect.sendMsg(0, msg);
                                            bISPressed = false;
                                        } else {
                                            bISPressed = false;
                                        }

                                    } else {
                                        // Only stamp layouts (2 and 4) can turn the tap into a
                                        // number dialog, a detail screen or a comment dialog; text
                                        // layouts go straight to the direct add below.
                                        if (Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4) {
                                            // A null result here throws further on; the outer
                                            // catch then logs it and releases the guard.
                                            t_dish td = Mod_Master.getDish(id);
                                            // With bNumPopup above 0, the number dialog owns the
                                            // rest of the flow, and the guard is released before
                                            // it shows. Its callback checks the limit of 4 again,
                                            // because items may have been added meanwhile. It adds
                                            // the chosen quantity only when that quantity is above
                                            // 0.
                                            if (Mod_Init.bNumPopup > 0) {
                                                FormNumInput m_FormNumInput = new FormNumInput(activity, td, Order.QuantitySum());
                                                m_FormNumInput.setCancelable(true);
                                                m_FormNumInput.setCallBack(new FormNumInput.DishNumOperate() {

                                                    @Override
                                                    public void advanceOperate(t_dish dish) {
                                                        if (Order.QuantitySum() >= 4) {
                                                            String msg = Mod_Common.NLSTR("FormMain/menu_msg8");
                                                            activity.sendMsg(0, msg);
                                                        } else {
                                                            if (dish.getQuantity() > 0) {
                                                                double Quantity = dish.getQuantity();
                                                                if (Order.Add(dish, Quantity) > 0) {
                                                                    activity.sendMsg(1, null);
                                                                }// end if
                                                            }// end if
                                                        }// end if
                                                    }// end advanceOperate()

                                                });
                                                bISPressed = false;
                                                m_FormNumInput.Show(td);
                                                return;
                                            }// end if
                                            else {
                                                // 是否显示菜品详情图片
                                                boolean showdetail = false;
                                                // The detail image is looked up by language: "l2"
                                                // maps to suffix 2, "l3" to 3 and anything else to
                                                // 1. So dish D01 in "l2" looks for
                                                // artimg/D01_detail_2.jpg. If that file is missing
                                                // and the language isn't "l1", artimg/D01_1.jpg is
                                                // tried instead. Any file found means the detail
                                                // screen opens instead of an add.
                                                if (Xml_Ini.iniDetail_Image_Show == 1) {
                                                    String lan = "1";
                                                    if (Mod_Init.Language.equals("l2")) {
                                                        lan = "2";
                                                    } else if (Mod_Init.Language.equals("l3")) {
                                                        lan = "3";
                                                    } else
                                                        lan = "1";
                                                    String pathName = Mod_Common.getFileName("artimg/" + td.getId() + "_detail_" + lan + ".jpg");
                                                    if (pathName == null && !Mod_Init.Language.equals("l1")) {
                                                        pathName = Mod_Common.getFileName("artimg/" + td.getId() + "_1" + ".jpg");

                                                    }
                                                    if (pathName != null) {
                                                        showdetail = true;
                                                    }
                                                }
                                                // Opening the detail activity adds nothing to the
                                                // order and releases the guard.
                                                if (showdetail == true) {
                                                    Intent intent = new Intent(activity, MenuDetailActivity.class);
                                                    intent.putExtra("dish_id", td.getId());
                                                    activity.startActivity(intent);
                                                    bISPressed = false;
                                                    return;
                                                } else {
                                                    // With no detail image but a non-empty comment, the
                                                    // comment dialog decides what happens. Its left
                                                    // action only releases the guard. Its main action
                                                    // adds the dish by id unless the limit is reached.
                                                    // An empty comment falls through to the direct add
                                                    // below.
                                                    if (td.getComment().equals("") == false) {
                                                        Dialog_MenuDetail dmd = new Dialog_MenuDetail(activity, td);
                                                        dmd.setCallBack(new Dialog_MenuDetail.DishNumOperate() {

                                                            @Override
                                                            public void advanceLeftOperate() {
                                                                bISPressed = false;
                                                            }

                                                            @Override
                                                            public void advanceOperate(t_dish dish) {
                                                                try {
                                                                    if (Order.QuantitySum() >= 4) {
                                                                        String msg = Mod_Common.NLSTR("FormMain/menu_msg8");
                                                                        activity.sendMsg(0, msg);
                                                                        bISPressed = false;
                                                                    } else {
                                                                        // Adds by id like the direct path below. Only a
                                                                        // result above 0 sends refresh message 1, and the
                                                                        // guard stays set after that success.
                                                                        if (Order.Add(id) > 0) {
                                                                            activity.sendMsg(1, null);
                                                                        }// end if
                                                                    }// end if
                                                                } catch (Exception ex) {
                                                                    bISPressed = false;
                                                                    Mod_File.WriteLog("FormDishSelectAdapter", "advanceOperate err:" + ex.toString() + "  bISPressed:" + bISPressed);
                                                                }

                                                            }// end advanceOperate()

                                                        });
                                                        dmd.show();
                                                        return;
                                                    }
                                                }
                                            }// end if
                                        }// end if

                                        // Direct add. A positive result updates the tapped cell's
                                        // count in text layouts, then tells the activity with
                                        // message 1. A zero or negative result only releases the
                                        // guard.
                                        if (Order.Add(id) > 0) {
                                            int num = Order.QuantityByDishId(id);
                                            if (Mod_Init.iFixLayout == 1 || Mod_Init.iFixLayout == 3) {
                                                // index comes from the tag, so it addresses the same
                                                // cell in pageHolder's six-entry list, whichever
                                                // page mHolder refers to by now.
                                                pageHolder.tvnum_List.get(index).setText(Mod_Common.ToString(num));
                                            }

                                            activity.sendMsg(1, null);
                                        } else {
                                            bISPressed = false;
                                        }// end if
                                    }// end if
                                }// end if
                            }// end if
                        } catch (Exception e) {
                            // Any exception during the tap, for instance from a missing dish, is
                            // logged here, and the guard is released so later taps still work.
                            Mod_File.WriteLog("FormDishSelect_Adapter onclick", e.toString());
                            bISPressed = false;
                        }
                    }// end onClick()
                });// end setOnClickListener()
            }
            userLayout.setTag(mHolder);
        }
        else {
            // The free layout has no grid cells. Its dish buttons are drawn into the background
            // and found by position on touch.
            userLayout= inflater.inflate(R.layout.formdishselect_normal_item, view, false);
            // Both the background and the touch listener depend on the link code in "data";
            // without it, the page gets neither.
            if (list.get(position).get("data") != null) {
                loadFreeLayoutBG((String)list.get(position).get("data"),userLayout);
                userLayout.setOnTouchListener(new TouchListenerImp());
            }
            
        }
        // Filling runs only for type "2". data must be a List<t_dish> with at least six entries; a
        // null entry, or one with an empty id, leaves that cell blank. A shorter list throws on
        // dishs.get. The catch then logs it, and the cells from that point on keep their inflated
        // state.
        if (list.get(position).get("type").equals("2")) {
            try {
                List<t_dish> dishs = (List<t_dish>) list.get(position).get("data");
                for (int i = 0; i < PaperViewsCount; i++) {
                    final t_dish dish = dishs.get(i);
                    // Left price labels start hidden. They are shown again below only for a filled
                    // cell in left-price mode.
                    if (mHolder.tvBaseLeftPrice_List != null) {
                        mHolder.tvBaseLeftPrice_List.get(i).setVisibility(View.INVISIBLE);
                    }
                    if (mHolder.tvSellLeftPrice_List != null) {
                        mHolder.tvSellLeftPrice_List.get(i).setVisibility(View.INVISIBLE);
                    }
                    // A filled cell needs a non-empty id, because the id goes into the click tag
                    // and into every image and stock lookup below.
                    if (dish != null && dish.getId().equals("") == false) {
                        mHolder.tvname_List.get(i).setVisibility(View.VISIBLE);
                        mHolder.imagetview_List.get(i).setVisibility(View.VISIBLE);
                        if(Mod_Init.bItemPriceLeftUp){
                            if (mHolder.tvBaseLeftPrice_List != null) {
                                mHolder.tvBaseLeftPrice_List.get(i).setVisibility(View.VISIBLE);
                            }
                            if (mHolder.tvSellLeftPrice_List != null) {
                                mHolder.tvSellLeftPrice_List.get(i).setVisibility(View.VISIBLE);
                            }
                        }else{
                            if (mHolder.tvBasePrice_List != null) {
                                mHolder.tvBasePrice_List.get(i).setVisibility(View.VISIBLE);
                            }
                            if (mHolder.tvSellPrice_List != null) {
                                mHolder.tvSellPrice_List.get(i).setVisibility(View.VISIBLE);
                            }
                        }

                        // In stamp layouts this view holds the icon and stays shown. Text layouts
                        // hide it until a stock mark is set further down.
                        mHolder.imageunderstock_List.get(i).setVisibility(View.VISIBLE);
                        mHolder.imageunderstock_List.get(i).setImageBitmap(null);
                        if (Mod_Init.iFixLayout == 1 || Mod_Init.iFixLayout == 3) {
                            mHolder.imageunderstock_List.get(i).setVisibility(View.INVISIBLE);
                        }

                        mHolder.imagetview_List.get(i).setImageBitmap(null);
                        // With bLoadBitmapURL, the picture is fetched from the address
                        // getDishDownLoadUrl builds. Every listener callback is empty, so nothing
                        // here reacts to load results.
                        if (Mod_Init.bLoadBitmapURL) {
                            String path = Mod_Init.getDishDownLoadUrl(dish.getId());
                            Mod_Bitmap.imageLoader.displayImage(path, mHolder.imagetview_List.get(i), Mod_Bitmap.options, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });

                        } else {
                            Log.e("bmp", "Load Bitmap path:artimg/" + dish.getId() + ".jpg");
                            // Local pictures come from artimg/<id>.jpg. Only stamp layouts with
                            // tw_mt_show_0_flg set to 1 show an understock overlay over the
                            // picture. Its image depends on the language, and "l1" picks a
                            // different image in layout 4 than in layout 2.
                            if ((Mod_Init.iFixLayout == 4 || Mod_Init.iFixLayout == 2) && Xml_Ini.tw_mt_show_0_flg == 1) {
                                String pathName = Mod_Common.getFileName("artimg/" + dish.getId() + ".jpg");
                                Mod_Bitmap.imageLoader.displayImage("file://" + pathName, mHolder.imagetview_List.get(i), Mod_Bitmap.options);
                                // 是否欠品状态(QUANTITY数量变为无效数据)
                                Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, dish.getId());
                                if (ustock != null && (ustock.quantity >= -3 && ustock.quantity <= 0)) {
                                    mHolder.imagetview_List_us.get(i).setVisibility(View.VISIBLE);
                                    if (Mod_Init.Language.equals("l2")) {
                                        mHolder.imagetview_List_us.get(i).setImageResource(R.drawable.understock);
                                    } else if (Mod_Init.Language.equals("l1")) {
                                        if (Mod_Init.iFixLayout == 4) {
                                            mHolder.imagetview_List_us.get(i).setImageResource(R.drawable.understock_hangzhou);
                                        } else {
                                            mHolder.imagetview_List_us.get(i).setImageResource(R.drawable.understock_cn);
                                        }
                                    } else if (Mod_Init.Language.equals("l3")) {
                                        mHolder.imagetview_List_us.get(i).setImageResource(R.drawable.understock_ja);
                                    }
                                } else {
                                    // Outside the -3 to 0 range, the overlay is removed from
                                    // layout entirely (GONE) rather than just hidden.
                                    mHolder.imagetview_List_us.get(i).setVisibility(View.GONE);
                                }
                            } else {
                                String pathName = Mod_Common.getFileName("artimg/" + dish.getId() + ".jpg");
                                Mod_Bitmap.imageLoader.displayImage("file://" + pathName, mHolder.imagetview_List.get(i), Mod_Bitmap.options);
                            }
                        }
                        // Text layouts mark understock on the separate stock view hidden above,
                        // using the same -3 to 0 range. A language other than "l1", "l2" or "l3"
                        // leaves that view visible with its image cleared.
                        if (Mod_Init.iFixLayout == 1 || Mod_Init.iFixLayout == 3) {
                            Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, dish.getId());
                            if (ustock != null && (ustock.quantity >= -3 && ustock.quantity <= 0)) {
                                mHolder.imageunderstock_List.get(i).setVisibility(View.VISIBLE);
                                if (Mod_Init.Language.equals("l2")) {
                                    mHolder.imageunderstock_List.get(i).setImageResource(R.drawable.understock);
                                } else if (Mod_Init.Language.equals("l1")) {
                                    mHolder.imageunderstock_List.get(i).setImageResource(R.drawable.understock_cn);
                                } else if (Mod_Init.Language.equals("l3")) {
                                    mHolder.imageunderstock_List.get(i).setImageResource(R.drawable.understock_ja);
                                }
                            }
                        }
                        // Text layouts put the price under the name in one label: the name, a
                        // newline, then ToPrice of the price. Stamp layouts use the separate price
                        // labels instead.
                        if (Mod_Init.iFixLayout == 1 || Mod_Init.iFixLayout == 3) {
                            String name = dish.getName() + "\n" + Mod_Common.ToPrice(dish.getPrice());
                            mHolder.tvname_List.get(i).setText(name);
                        } else {
                            Log.e("bmp", "Set dish name" + dish.getName());
                            mHolder.tvname_List.get(i).setText(dish.getName());

                        }

                        // The number shown is what the current order already holds for this dish,
                        // so a rebuilt page keeps its counts; 0 shows as an empty label.
                        String num = Mod_Common.ToString(Order.QuantityByDishId(dish.getId()));
                        if (Mod_Init.iFixLayout == 1 || Mod_Init.iFixLayout == 3) {
                            if (num.equals("0") == false) {
                                mHolder.tvnum_List.get(i).setText(num);
                            } else {
                                mHolder.tvnum_List.get(i).setText("");
                            }
                            // This tag has the form "id:groupid". The click handler reads
                            // layout_List tags, not these.
                            mHolder.tvnum_List.get(i).setTag(dish.getId() + ":" + dish.getGroupid());
                        }

                        // The click handler splits this tag on ":" and uses parts 0 and 1 as the
                        // dish id and the cell index.
                        mHolder.layout_List.get(i).setTag(dish.getId() + ":" + i + ":" + dish.getGroupid());

                        // Stamp layouts resolve the icon file from getIconImage and show it when
                        // it exists. Otherwise layout 4 paints the view with TOP_BG_COLOR, and
                        // layout 2 uses the stamp drawable.
                        if (Mod_Init.iFixLayout == 2 || Mod_Init.iFixLayout == 4) {
                            String pathName = dish.getIconImage();
                            if (pathName.equals("") == false) {
                                pathName = Mod_Common.getFileName(pathName);
                            }
                            if (pathName != null && pathName.equals("") == false
                                    && Mod_File.isFileExist(pathName)) {
                                Mod_Bitmap.imageLoader.displayImage("file://" + pathName, mHolder.imageunderstock_List.get(i), Mod_Bitmap.options);
                            } else {
                                if (Mod_Init.iFixLayout == 4) {
                                    if (Mod_Init.gColorDefinationJson != null) {
                                        String bgColor = "000000";
                                        try {
                                            bgColor = Mod_Common.ObjectToString(Mod_Init.gColorDefinationJson.get("TOP_BG_COLOR"));
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                        // TOP_BG_COLOR is six-digit hex RGB, and subtracting
                                        // 16777216 (0x1000000) gives the same color with alpha
                                        // 0xFF as a signed int. For "FF0000", 16711680 − 16777216
                                        // = −65536, which is 0xFFFF0000, opaque red. The default
                                        // "000000" gives 0xFF000000, opaque black, which is also
                                        // used when get throws.
                                        mHolder.imageunderstock_List.get(i).setBackgroundColor(Integer.parseInt(bgColor, 16) - 16777216);
                                    }
                                } else {
                                    mHolder.imageunderstock_List.get(i).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.stamp));
                                }
                            }

                            // A format containing "." means prices carry decimals, so the price
                            // labels in use drop to 20 sp.
                            if (Mod_Init.PriceFormat.contains(".")) {
                                mHolder.tvBasePrice_List.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                mHolder.tvSellPrice_List.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                if (Mod_Init.bItemPriceLeftUp) {
                                    mHolder.tvSellLeftPrice_List.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                    mHolder.tvBaseLeftPrice_List.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                }
                            }
                            // When the base price (getmPrice) differs from the sell price, both
                            // are shown. In layout 4 with left prices, the values are divided by
                            // 1000 before formatting, so 12500 is formatted as 12.5. Every other
                            // case formats the stored value as it is.
                            if (dish.getmPrice() != dish.getPrice()) {
                                if(Mod_Init.bItemPriceLeftUp && Mod_Init.iFixLayout == 4){
                                    mHolder.tvBaseLeftPrice_List.get(i).setText(Mod_Common.ToPrice(dish.getmPrice() / 1000d,false));
                                    mHolder.tvSellLeftPrice_List.get(i).setText(Mod_Common.ToPrice(dish.getPrice() / 1000d,false));
                                }else{
                                    mHolder.tvBasePrice_List.get(i).setText(Mod_Common.ToPrice(dish.getmPrice(), false));
                                    mHolder.tvSellPrice_List.get(i).setText(Mod_Common.ToPrice(dish.getPrice(), false));
                                }
                                // A sell price of 0 blanks the base label.
                                if (dish.getPrice() == 0) {
                                    if (mHolder.tvBasePrice_List != null) {
                                        mHolder.tvBasePrice_List.get(i).setText("");
                                    }
                                    if (mHolder.tvBaseLeftPrice_List != null) {
                                        mHolder.tvBaseLeftPrice_List.get(i).setText("");
                                    }
                                }
                                // The base price is struck through only when both prices are
                                // non-zero. Paint.setFlags replaces every flag on the label's
                                // paint, not just the strike-through bit.
                                if (dish.getmPrice() != 0 && dish.getPrice() != 0) {
                                    mHolder.tvBasePrice_List.get(i).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    if(Mod_Init.bItemPriceLeftUp){
                                        mHolder.tvBaseLeftPrice_List.get(i).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    }
                                }
                            } else {
                                // With equal prices, the single price goes in the base label with
                                // all paint flags cleared, and the sell label is emptied.
                                if(Mod_Init.bItemPriceLeftUp && Mod_Init.iFixLayout == 4) {
                                    mHolder.tvBaseLeftPrice_List.get(i).setText(Mod_Common.ToPrice(dish.getPrice() / 1000d, false));
                                    mHolder.tvBaseLeftPrice_List.get(i).getPaint().setFlags(0);
                                    mHolder.tvSellLeftPrice_List.get(i).setText("");
                                } else {
                                    mHolder.tvBasePrice_List.get(i).setText(Mod_Common.ToPrice(dish.getPrice(), false));
                                    mHolder.tvBasePrice_List.get(i).getPaint().setFlags(0);
                                    mHolder.tvSellPrice_List.get(i).setText("");
                                }
                            }
                            // Layout 4 also colors both right-side price labels with TOP_BG_COLOR,
                            // converted as above. It gives each picture the mt_item_bg.jpg
                            // background, loaded once per cell. In left-price mode, the right-side
                            // labels are then emptied so only the left prices show.
                            if (Mod_Init.iFixLayout == 4) {
                                if (Mod_Init.gColorDefinationJson != null) {
                                    String bgColor = "000000";
                                    try {
                                        bgColor = Mod_Common.ObjectToString(Mod_Init.gColorDefinationJson.get("TOP_BG_COLOR"));
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    mHolder.tvBasePrice_List.get(i).setBackgroundColor(Integer.parseInt(bgColor, 16) - 16777216);
                                    mHolder.tvSellPrice_List.get(i).setBackgroundColor(Integer.parseInt(bgColor, 16) - 16777216);
                                }
                                Drawable d;
                                Bitmap CurPageBitmap;
                                CurPageBitmap = Mod_Bitmap.LoadBMP("mt_item_bg.jpg");
                                d = new BitmapDrawable(activity.getResources(), CurPageBitmap);
                                mHolder.imagetview_List.get(i).setBackgroundDrawable(d);
                                if(Mod_Init.bItemPriceLeftUp) {
                                    mHolder.tvBasePrice_List.get(i).setText("");
                                    mHolder.tvSellPrice_List.get(i).setText("");
                                }
                            }
                        }
                    } else {
                        // An empty cell gets the tag "", which the click handler ignores, and its
                        // views are hidden. The count label's tag becomes the Integer -1.
                        mHolder.layout_List.get(i).setTag("");
                        mHolder.tvname_List.get(i).setVisibility(View.INVISIBLE);
                        mHolder.imagetview_List.get(i).setImageBitmap(null);
                        mHolder.imagetview_List.get(i).setVisibility(View.INVISIBLE);
                        mHolder.imagetview_List_us.get(i).setVisibility(View.GONE);
                        if (Mod_Init.iFixLayout == 1 || Mod_Init.iFixLayout == 3) {
                            mHolder.tvnum_List.get(i).setVisibility(View.INVISIBLE);
                            mHolder.tvnum_List.get(i).setTag(-1);
                        }
                        if (mHolder.tvBasePrice_List != null) {
                            mHolder.tvBasePrice_List.get(i).setVisibility(View.INVISIBLE);
                        }
                        if (mHolder.tvSellPrice_List != null) {
                            mHolder.tvSellPrice_List.get(i).setVisibility(View.INVISIBLE);
                        }
                        mHolder.imageunderstock_List.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                Mod_File.WriteLog("FormDishSelect_Adapter", e.toString());
                bISPressed = false;
            }
            // This line runs whether or not the fill threw. Finishing a "2" page is what opens the
            // tap guard, including the first time after construction.
            bISPressed = false;
        }
        ((ViewPager) view).addView(userLayout, 0);
        // The page view itself is the key object that isViewFromObject compares.
        return userLayout;
    }
    /**
     * Creates the dialog on first use. A call while it is already showing only swaps the text;
     * that call's callback and countDown are ignored.
     */
    private void showMsgDialog(String msg, int countDown, final MsgDialog.MsgCallback msgCb) {
        if (msg_dialog == null) {
            msg_dialog = new MsgDialog(activity, R.style.MyDialog);
        }
        if (!msg_dialog.isShowing()) {
            msg_dialog.setCallback(msgCb);
            msg_dialog.showMsg(msg, countDown);
        } else {
            msg_dialog.setMsg(msg);
        }
    }
    

    /**
     * Page keys are the views themselves, so an identity comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);

    }

    /**
     * No state is saved or restored, so after a restore the pager rebuilds every page from the
     * list.
     */
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }
    /**
     * Every page reports POSITION_NONE, so each notifyDataSetChanged makes the pager destroy and
     * rebuild all live pages. That rebuild is how new counts and stock marks reach pages already
     * on screen.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
//---------------------------------------------------------------------------------------------------------
    private void loadFreeLayoutBG(String linkCd,View layout) {
        
        // メイン画面の商品のidで、画像の配置などの情報をxmlファイルで抽出
        parseGroupViewBG("menugroup_" + linkCd + ".xml",layout);
    }
    /**
     * Draws stock marks for a free layout into a copy of its background picture. The file needs a
     * root element named "view"; each "page" child supplies an image1 attribute and buttons, which
     * are children with an "x" attribute. Each page's finished bitmap replaces the layout
     * background, so with several pages the last one stays. A file that doesn't parse leaves the
     * layout unchanged.
     */
    private void parseGroupViewBG(String fileName,View layout) {
        
        Document document = Mod_Xml.parse(fileName);
        // Replaced after every child of the root, so each page draws only its own buttons.
        ArrayList<Btn> CurBtnList=new ArrayList<Btn>();
        if (document != null) {
            Element root = document.getRootElement();
            Bitmap CurPageBitmap=null;
            if (root.getName().equals("view")) {
                @SuppressWarnings("rawtypes")
                Iterator i = root.elementIterator();

                while (i.hasNext()) {
                    Element element = (Element) i.next();
                    if (element.getName().equals("page")) {

                        @SuppressWarnings("rawtypes")
                        Iterator j = element.elementIterator();

                        while (j.hasNext()) {

                            Element elementj = (Element) j.next();
                            String x = elementj.attributeValue("x");

                            if (x != null) {

                                Btn btn = new Btn(elementj, fileName, 0, 0);
                                CurBtnList.add(btn);
                            }
                        }
                        // The image loads synchronously and is copied to a mutable ARGB_8888
                        // bitmap, because a Canvas can only draw into a mutable bitmap. If the
                        // path can't be resolved or loaded, a mutable copy of noimage01 is used
                        // instead.
                        String path=Mod_Common.getFileName(element.attributeValue("image1"));

                        if(path!=null){
                            CurPageBitmap=Mod_Bitmap.imageLoader.loadImageSync("file://" + path, Mod_Bitmap.options);
                            if(CurPageBitmap!=null){
                                CurPageBitmap=CurPageBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            
                        }
                        if(CurPageBitmap==null){
                            CurPageBitmap=BitmapFactory.decodeResource(activity.getResources(), R.drawable.noimage01).copy(Bitmap.Config.ARGB_8888, true);
                        }

                        // Button rectangles are in a 920 by 380 layout space. They are scaled to
                        // the bitmap by width/920 and height/380.
                        int std_width = 920;
                        int std_height = 380;
                        Canvas canvas = new Canvas(CurPageBitmap);


                        Paint paint = new Paint();
                        // Quantities -1, -2 and -3 each have their own mark bitmap, and 0 uses the
                        // sold-out bitmap chosen by language.
                        Bitmap lowStock1Bitmap = Mod_Bitmap.LoadBMP("understock1.bmp");
                        Bitmap lowStock2Bitmap = Mod_Bitmap.LoadBMP("understock2.bmp");
                        Bitmap lowStock3Bitmap = Mod_Bitmap.LoadBMP("understock3.bmp");
                        String lastId="";
                        Bitmap soldOutBitmap = Mod_Bitmap.LoadBMP("understock_en.bmp");
                        if (Mod_Init.Language.equals("l1")) {
                            soldOutBitmap = Mod_Bitmap.LoadBMP("understock_cn.bmp");
                        }
                        else if (Mod_Init.Language.equals("l3")) {
                            soldOutBitmap = Mod_Bitmap.LoadBMP("understock_ja.bmp");
                        }
                        // lastId only skips a button whose id equals the one just before it. A
                        // dish with adjacent buttons is marked once, but the same id appearing
                        // later in the list is marked again.
                        for(int btnIndex=0;btnIndex<CurBtnList.size();btnIndex++){
                            Btn btn=CurBtnList.get(btnIndex);
                            String id=btn.getId();
                            // 是否欠品状态(QUANTITY数量变为无效数据)
                            if(id.equals(lastId)==false){
                                lastId=id;
                                Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, id);
                                // Only quantities from -3 to 0 are marked, and only for buttons
                                // whose rectangle has a positive width and height.
                                if (ustock != null && (ustock.quantity >= -3 && ustock.quantity <= 0)) {
                                    Rect rect=btn.getRectAbsolute();
                                    if(rect.width()>0 && rect.height()>0){
                                        if (ustock.quantity == 0) {
                                            // On bitmaps wider than 3000 pixels, the sold-out mark
                                            // is drawn at twice its own size into a destination
                                            // rectangle; narrower bitmaps get it at its own size.
                                            if(CurPageBitmap.getWidth() > 3000){
                                                Rect dst=new Rect();
                                                // The left edge sits at the button's horizontal
                                                // center, and the top at its vertical center less
                                                // half the mark height, both scaled. Take a button
                                                // at 100–300 by 50–150, a 1840×760 page and a mark
                                                // 40 high. Then x = 400·1840/920/2 = 400 and y =
                                                // (200−40)·760/380/2 = 160. Integer math multiplies
                                                // before dividing, so the fraction is kept until the
                                                // last step.
                                                dst.left = (rect.left + rect.right) * CurPageBitmap.getWidth() / std_width / 2;
                                                dst.top = (rect.top + rect.bottom - soldOutBitmap.getHeight()) * CurPageBitmap.getHeight() / std_height / 2;
                                                dst.right = dst.left + soldOutBitmap.getWidth() * 2;
                                                dst.bottom = dst.top + soldOutBitmap.getHeight() * 2;
                                                if(soldOutBitmap.isRecycled()==false){
                                                    canvas.drawBitmap(soldOutBitmap,new Rect(0, 0,soldOutBitmap.getWidth(),soldOutBitmap.getHeight()), dst, paint);   
                                                }
                                            }else{
                                                if(soldOutBitmap.isRecycled()==false){
                                                    canvas.drawBitmap(soldOutBitmap, 
                                                            (rect.left + rect.right) * CurPageBitmap.getWidth() / std_width / 2,
                                                            (rect.top + rect.bottom - soldOutBitmap.getHeight()) * CurPageBitmap.getHeight() / std_height / 2,
                                                            paint);
                                                }
                                            }
                                      } else if (ustock.quantity == -1) {
                                          // Low-stock marks use the same placement at their own
                                          // size, whatever the bitmap width.
                                          if(lowStock1Bitmap.isRecycled()==false){
                                              canvas.drawBitmap(
                                                      lowStock1Bitmap, 
                                                      (rect.left + rect.right) * CurPageBitmap.getWidth() / std_width / 2,
                                                      (rect.top + rect.bottom - lowStock1Bitmap.getHeight()) * CurPageBitmap.getHeight() / std_height / 2,
                                                      paint);                            
                                          }
                                      } else if (ustock.quantity == -2) {
                                            if(lowStock2Bitmap.isRecycled()==false){
                                                canvas.drawBitmap(
                                                        lowStock2Bitmap, 
                                                        (rect.left + rect.right) * CurPageBitmap.getWidth() / std_width / 2,
                                                        (rect.top + rect.bottom - lowStock2Bitmap.getHeight()) * CurPageBitmap.getHeight() / std_height / 2,
                                                        paint);
                                            }
                                      } else if (ustock.quantity == -3) {
                                            if(lowStock3Bitmap.isRecycled()==false){ 
                                                canvas.drawBitmap(
                                                        lowStock3Bitmap, 
                                                        (rect.left + rect.right) * CurPageBitmap.getWidth() / std_width / 2,
                                                        (rect.top + rect.bottom - lowStock3Bitmap.getHeight()) * CurPageBitmap.getHeight() / std_height / 2,
                                                        paint);

                                            }
                                        }
                                    }        
                                }
                            }
                        }
                        // Each page's drawing replaces the background set by the one before.
                        Drawable d=new BitmapDrawable(activity.getResources(), CurPageBitmap);
                        layout.setBackgroundDrawable(d);
                        CurPageBitmap=null;
                    }
                    
                    CurBtnList=new ArrayList<Btn>();
                }

            }
        }

    }
    
    //---------------------------------------------------------------------------------------------------------
    public void setLayOutSize(int freelayout_width,int freelayout_height){
        // Must be called with the free layout's on-screen pixel size before touches are handled,
        // because TouchListenerImp divides by both values.
        m_freelayout_width=freelayout_width;
        m_freelayout_height=freelayout_height;

    }
    /**
     * Turns a finger lift on a free-layout page into an order for each button under that point;
     * down and move events are only logged. onTouch returns true for every event, so the view
     * keeps receiving the gesture through ACTION_UP.
     */
    private class TouchListenerImp implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                Log.e("FormDishSelectFree", "onTouch :ACTION_DOWN");
                break;

            case MotionEvent.ACTION_MOVE:
                Log.e("FormDishSelectFree", "onTouch :ACTION_MOVE");

                break;

            case MotionEvent.ACTION_UP:
                Log.e("FormDishSelectFree", "onTouch :ACTION_UP");
                int std_width = 920;
                int std_height = 380;
                // map the touch point onto the 920x380 layout coordinates
                int click_x=(int) (event.getX()*std_width / m_freelayout_width);
                // On a layout 1840 pixels wide, a touch at x = 920 maps to 920·920/1840 = 460 in
                // layout space. The int cast truncates toward zero.
                int click_y=(int) (event.getY()*std_height / m_freelayout_height);
                String zuobiao="x=" + event.getX()*std_width / m_freelayout_width + "y="
                        + event.getY()*std_height / m_freelayout_height;
                Log.w("touch", zuobiao);
                // The order sound plays on every lift, whether or not a button is hit.
                Mod_SoundPool.play("ORDER.WAV");
                // Buttons are checked against m_CurBtnList from loadFreeLayoutInfo. If several
                // buttons overlap the point, each one is handled in turn, so one touch can order
                // several dishes.
                for (int i = 0; i < m_CurBtnList.size(); i++) {

                    Btn b = m_CurBtnList.get(i);


                    // Asks whether the 1 by 1 rectangle at the mapped point overlaps the button's
                    // rectangle.
                    if (b.getRectAbsolute().intersect(click_x, click_y, click_x + 1, click_y + 1)) {


                        // The order limit of 4 is checked again for each matching button, so
                        // earlier matches in this same touch count toward it.
                        if (Order.QuantitySum() >= 4) {
                            String msg = Mod_Common.NLSTR("FormMain/menu_msg8");
                            activity.sendMsg(0, msg);

                        } else {

                            // 是否欠品状态(QUANTITY数量变为无效数据)
                            String id=b.getId();
                            Mod_Struct.UNDERSTOCK ustock = Mod_CommonSpe.getUnderStock(Mod_Init.understock, id);
                            // Stricter than a grid tap: any quantity from -3 to 0 blocks the order
                            // here, not only 0. No entry, or a value outside that range, lets the
                            // order through.
                            if (ustock == null || ustock.quantity < -3 || ustock.quantity > 0) {
                                t_dish dish=Mod_Master.getDish(id);

                                // When iniSetImgFlg is on, a dish with a memo group is stored in
                                // Mod_Init.t_dish_ActivityGroup at quantity 1 and opens the attach
                                // dialog. The dialog's callback reads the dish back from that
                                // field. Other dishes are added by id directly.
                                if(dish!=null && dish.getMemogroup()!= null && dish.getMemogroup().equals("")==false && Xml_Ini.iniSetImgFlg){
                                    Mod_Init.t_dish_ActivityGroup=dish;
                                    Mod_Init.t_dish_ActivityGroup.setQuantity(1);
                                    showAttachAndSelect(activity, Mod_Init.t_dish_ActivityGroup);
                                }else{
                                    Order.Add(id);
                                    activity.sendMsg(1, null);
                                }
                            }

                        }
                    }
                }
                break;

            default:
                break;
            }
            return true;
        }
    }

    //---------------------------------------------------------------------------------------------------------
    private void showAttachAndSelect(Context con, t_dish mainMenu) {
        // Only one attach dialog is shown at a time; a call while one is showing does nothing.
        if (m_AttachDialog != null && m_AttachDialog.isShowing()) {
            return;
        } else {
            // art_cd and attach_id both take the dish id, and the price goes in as its string
            // form.
            cls_attach_menu clsAttachMenu = new cls_attach_menu();
            clsAttachMenu.art_cd = mainMenu.getId();
            clsAttachMenu.attach_id = mainMenu.getId();
            clsAttachMenu.shop_id = "1";
            clsAttachMenu.type = "M";
            clsAttachMenu.art_sell_price = Mod_Common.ToString(mainMenu.getPrice());

            // The memo group is read from the shared Mod_Init.t_dish_ActivityGroup, not from
            // mainMenu, and split on a literal "|". Because split drops trailing empty strings, a
            // group made only of "|" characters yields length 0, and no dialog opens. Any other
            // non-empty group yields at least one part.
            String[] m_dish_memogroups = Mod_Init.t_dish_ActivityGroup.getMemogroup().split("\\|");
            if (m_dish_memogroups.length != 0) {
                m_AttachDialog = new AttachDialog(con);
                m_AttachDialog.resetData(clsAttachMenu, Mod_Common.ToString(mainMenu.getQuantity()));
                m_AttachDialog.setCallback(new AttachDialog.AttachDialogCallback() {

                    @Override
                    public void attachSelectFinished(cls_attach_menu clsAttachMenu, String strNum, List<String> data) {
                        if (strNum == null || strNum.equals("")) {
                            strNum = "1";
                        }
                        int artNum = (int) Mod_Common.ToDouble(strNum);

                        if (clsAttachMenu.art_cd == null || clsAttachMenu.art_cd.equals("")
                                || artNum == 0) {
                            return;
                        }

                        // memo format: id!count|id!count...
                        String memo = "";
                        String seprator = "";
                        for (int i = 0; i < data.size(); i++) {
                            // Each entry is comma-separated, with the memo id in field 0 and the
                            // count in field 2. Entries "M1,a,2" and "M3,b,1" build "M1!2|M3!1".
                            // An entry with fewer than three fields throws
                            // ArrayIndexOutOfBoundsException.
                            String[] szData = data.get(i).split(",");
                            String memo_id = szData[0];
                            int num = Mod_Common.ToInt(szData[2]);
                            memo += seprator + memo_id + "!" + Mod_Common.ToString(num);
                            seprator = "|";

                        }

                        // The memo is set on the shared dish object before it is added with the
                        // chosen quantity. The activity is then told to refresh, and the dialog
                        // closes.
                        t_dish m_dish = Mod_Init.t_dish_ActivityGroup;
                        m_dish.setMemo(memo);

                        double Quantity = Mod_Common.ToDouble(strNum);
                        Order.Add(m_dish, Quantity);
                        activity.sendMsg(1, null);
                        m_AttachDialog.dismiss();

                    }
                });
                m_AttachDialog.show();

            }

        }
    }
    /**
     * Rebuilds the touch hit list from the same menugroup_<linkCd>.xml name that loadFreeLayoutBG
     * draws from. Clearing first keeps buttons of an earlier layout from matching.
     */
    public void loadFreeLayoutInfo(String linkCd) {
        
        // メイン画面の商品のidで、画像の配置などの情報をxmlファイルで抽出
        m_CurBtnList.clear();
        parseGroupViewXml("menugroup_" + linkCd + ".xml");
    }
    /**
     * Unlike parseGroupViewBG, this collects buttons from every page element into one list and
     * loads no image. A file that fails to parse, or whose root isn't "view", leaves the list
     * empty.
     */
    private void parseGroupViewXml(String fileName) {
        
        Document document = Mod_Xml.parse(fileName);
        if (document != null) {
            Log.e("VP","parseGroupViewXml:"+fileName);
            Element root = document.getRootElement();

            if (root.getName().equals("view")) {
                Iterator i = root.elementIterator();

                while (i.hasNext()) {
                    Element element = (Element) i.next();
                    if (element.getName().equals("page")) {
                        Iterator j = element.elementIterator();

                        while (j.hasNext()) {

                            Element elementj = (Element) j.next();
                            String x = elementj.attributeValue("x");

                            if (x != null) {

                                Btn btn = new Btn(elementj, fileName, 0, 0);
                                m_CurBtnList.add(btn);
                            }
                        }
                        
                    }
                }

            }
        }

    }    
    //---------------------------------------------------------------------------------------------------------
}//End Class
