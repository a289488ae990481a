/*
 * Builds the pages of a ViewPager grid of group tiles, nine cells per page, each cell showing a
 * group's image and name. instantiateItem inflates a page, maps its nine cell layouts, names and
 * images into three parallel lists, fills cell i with group 9*page+i, and hides or collapses cells
 * past the end of the list. Tapping a cell reads the "id:index" tag set during filling. In
 * multi-category mode the tap may replace the group list with that group's children and rebuild
 * every page; otherwise it opens FormDishSelect. The three lists are fields replaced on each
 * instantiateItem, so releaseImages reaches only the page built last.
 */
package galronor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_File;
import galronor.common.Mod_Init;
import galronor.common.Mod_Master;
import galronor.common.Mod_SoundPool;
import galronor.common.Xml_Ini;
import galronor.master.t_group;
import galronor.semoor.FormDishSelect;
import galronor.semoor.FormMenu;
import galronor.semoor.R;
import galronor.views.MyImageView;

import org.json.JSONException;

public class FormGroupSelect_Adapter extends PagerAdapter {
     
    /**
     * Cells per page; getCount, the fill loop and the listener loop all rely on it matching the
     * nine cells in the page layouts.
     */
    private int PaperViewsCount = 9;
    private List<t_group> list;
    private LayoutInflater inflater;
    private FormMenu activity;

    // 双击设置变量
    public static final int MIN_CLICK_DELAY_TIME = 1000; // 最小间隔

    /**
     * Time of the last accepted tap, shared by all cells and pages; taps closer to it than
     * MIN_CLICK_DELAY_TIME are ignored.
     */
    private long lastClickTime = 0;

    private List<LinearLayout> layout_List = null;
    private List<TextView> tvname_List = null;
    private List<MyImageView> imagetview_List = null;
    
    public FormGroupSelect_Adapter(Context context,List<t_group> list){
    	this.list = list;
        inflater = LayoutInflater.from(context);
        // The context must be a FormMenu, since clicks call its sendMsg and
        // startActivityForResult; any other context fails this cast.
        activity = (FormMenu)context;
    }
    
    /**
     * Needs a prior instantiateItem, because the list is null before the first page is built and
     * again after a previous call here.
     */
    public void releaseImages(){
    	for(ImageView v : imagetview_List){
    		releaseImageViewResouce(v);
    	}
    	imagetview_List.clear();
    	imagetview_List = null;
    }
    
    /**
     * Recycles the bitmap only when the view shows a BitmapDrawable whose bitmap is not yet
     * recycled, then requests garbage collection. A recycled bitmap cannot be drawn again.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
         
        Drawable drawable = imageView.getDrawable();
         
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
             
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
         
        System.gc();
    }
     
    // 销毁position位置的界面
    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
    	((ViewPager) view).removeView((View) object);
    	System.gc();
    }
     
    @Override
    public void finishUpdate(View container) {
    }
     
    @Override
    public int getCount() {
		// Pages needed for all groups, rounded up. For example, 10 groups give 10/9 ≈ 1.11, so
		// ceil makes 2 pages; 9 groups make exactly 1.
		double dTemp = (double)list.size() / (double) PaperViewsCount;
		int itmp = (int)Math.ceil(dTemp);
		
		// An empty list still yields one page, which the fill loop leaves with every cell hidden.
		if(itmp == 0) itmp = 1;
		
        return itmp;
    }

    @Override
	public int getItemPosition(Object object){ 
        // Reporting every page as changed makes notifyDataSetChanged destroy and re-instantiate
        // all pages. The child-group switch in the click handler relies on this to redraw the new
        // list.
        return POSITION_NONE; 
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
    
    public void subOrderNum(int location){
    	
    }
	
    @Override
    public Object instantiateItem(final ViewGroup view, final int position) {
    	Log.d("instantiateItem", Mod_Common.ToString(position));
        
    	View userLayout = null;
    	// Same 7.4 device-size split as the group list rows: smaller devices get the compact page
    	// layout.
    	if (Mod_Init.SizeOfDevice < 7.4) {
    		userLayout = (View)inflater.inflate(R.layout.group_pageview_8inch, view,false);
    	} else {
    		userLayout = (View)inflater.inflate(R.layout.group_pageview, view,false);
    	}
    	        
        TextView tvName9 = (TextView)userLayout.findViewById(R.id.txt_dish_9);
        TextView tvName8 = (TextView)userLayout.findViewById(R.id.txt_dish_8);
        TextView tvName7 = (TextView)userLayout.findViewById(R.id.txt_dish_7);
        TextView tvName6 = (TextView)userLayout.findViewById(R.id.txt_dish_6);
        TextView tvName5 = (TextView)userLayout.findViewById(R.id.txt_dish_5);
        TextView tvName4 = (TextView)userLayout.findViewById(R.id.txt_dish_4);
        TextView tvName3 = (TextView)userLayout.findViewById(R.id.txt_dish_3);
        TextView tvName2 = (TextView)userLayout.findViewById(R.id.txt_dish_2);
        TextView tvName1 = (TextView)userLayout.findViewById(R.id.txt_dish_1);
        tvName1.setEllipsize(TextUtils.TruncateAt.END);
        tvName2.setEllipsize(TextUtils.TruncateAt.END);
        tvName3.setEllipsize(TextUtils.TruncateAt.END);
        tvName4.setEllipsize(TextUtils.TruncateAt.END);
        tvName5.setEllipsize(TextUtils.TruncateAt.END);
        tvName6.setEllipsize(TextUtils.TruncateAt.END);
        tvName7.setEllipsize(TextUtils.TruncateAt.END);
        tvName8.setEllipsize(TextUtils.TruncateAt.END);
        tvName9.setEllipsize(TextUtils.TruncateAt.END);

		if (Mod_Init.iFixLayout == 4 && null != Mod_Init.gColorDefinationJson) {
			String strTopColor = "000000";
			
			try {
				strTopColor = Mod_Common.ObjectToString(Mod_Init.gColorDefinationJson.get("TOP_BG_COLOR"));							
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Same opaque-colour arithmetic for TOP_BG_COLOR: the six-digit hex value minus
			// 0x1000000 sets the alpha byte to FF, so the "000000" default becomes 0xFF000000.
			tvName1.setBackgroundColor(Integer.parseInt(strTopColor, 16) - 0x1000000);
			tvName2.setBackgroundColor(Integer.parseInt(strTopColor, 16) - 0x1000000);
			tvName3.setBackgroundColor(Integer.parseInt(strTopColor, 16) - 0x1000000);
			tvName4.setBackgroundColor(Integer.parseInt(strTopColor, 16) - 0x1000000);
			tvName5.setBackgroundColor(Integer.parseInt(strTopColor, 16) - 0x1000000);
			tvName6.setBackgroundColor(Integer.parseInt(strTopColor, 16) - 0x1000000);
			tvName7.setBackgroundColor(Integer.parseInt(strTopColor, 16) - 0x1000000);
			tvName8.setBackgroundColor(Integer.parseInt(strTopColor, 16) - 0x1000000);
			tvName9.setBackgroundColor(Integer.parseInt(strTopColor, 16) - 0x1000000);
		}
		
        MyImageView ivdish_9 = (MyImageView)userLayout.findViewById(R.id.pic_dish_9);
        MyImageView ivdish_8 = (MyImageView)userLayout.findViewById(R.id.pic_dish_8);
        MyImageView ivdish_7 = (MyImageView)userLayout.findViewById(R.id.pic_dish_7);
        MyImageView ivdish_6 = (MyImageView)userLayout.findViewById(R.id.pic_dish_6);
        MyImageView ivdish_5 = (MyImageView)userLayout.findViewById(R.id.pic_dish_5);
        MyImageView ivdish_4 = (MyImageView)userLayout.findViewById(R.id.pic_dish_4);
        MyImageView ivdish_3 = (MyImageView)userLayout.findViewById(R.id.pic_dish_3);
        MyImageView ivdish_2 = (MyImageView)userLayout.findViewById(R.id.pic_dish_2);
        MyImageView ivdish_1 = (MyImageView)userLayout.findViewById(R.id.pic_dish_1);
        LinearLayout layout_9 = (LinearLayout)userLayout.findViewById(R.id.dish_layout_9);
        LinearLayout layout_8 = (LinearLayout)userLayout.findViewById(R.id.dish_layout_8);
        LinearLayout layout_7 = (LinearLayout)userLayout.findViewById(R.id.dish_layout_7);
        LinearLayout layout_6 = (LinearLayout)userLayout.findViewById(R.id.dish_layout_6);
        LinearLayout layout_5 = (LinearLayout)userLayout.findViewById(R.id.dish_layout_5);
        LinearLayout layout_4 = (LinearLayout)userLayout.findViewById(R.id.dish_layout_4);
        LinearLayout layout_3 = (LinearLayout)userLayout.findViewById(R.id.dish_layout_3);
        LinearLayout layout_2 = (LinearLayout)userLayout.findViewById(R.id.dish_layout_2);
        LinearLayout layout_1 = (LinearLayout)userLayout.findViewById(R.id.dish_layout_1);
        LinearLayout layout = (LinearLayout)userLayout.findViewById(R.id.dish_layout_up);
        LinearLayout layout_down = (LinearLayout)userLayout.findViewById(R.id.dish_layout_down);
        LinearLayout layout_mid = (LinearLayout)userLayout.findViewById(R.id.dish_layout_mid);
        
        layout_List = new ArrayList<LinearLayout>();
        imagetview_List = new ArrayList<MyImageView>();
        tvname_List = new ArrayList<TextView>();
        
        // With multi-category on in layout 4 and exactly four groups, the first four groups go to
        // cells 1, 2, 4 and 5, followed by 7, 8, 3, 6 and 9. All three lists must keep the same
        // order so that a cell's layout, name and image stay together.
        if (Xml_Ini.multi_category_flg && Mod_Init.iFixLayout == 4 && list.size() == 4) {
            layout_List.add(layout_1);
            layout_List.add(layout_2);
            layout_List.add(layout_4);
            layout_List.add(layout_5);
            layout_List.add(layout_7);
            layout_List.add(layout_8);
            layout_List.add(layout_3);
            layout_List.add(layout_6);
            layout_List.add(layout_9);
            
            tvname_List.add(tvName1);
            tvname_List.add(tvName2);
            tvname_List.add(tvName4);
            tvname_List.add(tvName5);
            tvname_List.add(tvName7);
            tvname_List.add(tvName8);
            tvname_List.add(tvName3);
            tvname_List.add(tvName6);
            tvname_List.add(tvName9);
            
            imagetview_List.add(ivdish_1);
            imagetview_List.add(ivdish_2);
            imagetview_List.add(ivdish_4);
            imagetview_List.add(ivdish_5);
            imagetview_List.add(ivdish_7);
            imagetview_List.add(ivdish_8);
            imagetview_List.add(ivdish_3);
            imagetview_List.add(ivdish_6);
            imagetview_List.add(ivdish_9);
		} else {
            layout_List.add(layout_1);
            layout_List.add(layout_2);
            layout_List.add(layout_3);
            layout_List.add(layout_4);
            layout_List.add(layout_5);
            layout_List.add(layout_6);
            layout_List.add(layout_7);
            layout_List.add(layout_8);
            layout_List.add(layout_9);
            
            tvname_List.add(tvName1);
            tvname_List.add(tvName2);
            tvname_List.add(tvName3);
            tvname_List.add(tvName4);
            tvname_List.add(tvName5);
            tvname_List.add(tvName6);
            tvname_List.add(tvName7);
            tvname_List.add(tvName8);
            tvname_List.add(tvName9);
            
            imagetview_List.add(ivdish_1);
            imagetview_List.add(ivdish_2);
            imagetview_List.add(ivdish_3);
            imagetview_List.add(ivdish_4);
            imagetview_List.add(ivdish_5);
            imagetview_List.add(ivdish_6);
            imagetview_List.add(ivdish_7);
            imagetview_List.add(ivdish_8);
            imagetview_List.add(ivdish_9);
		}
        // Each listener belongs to a cell layout, not to a group, and reads the group from the
        // view's tag at tap time, so it serves whatever the fill loop below tags that cell with.
        for(int n = 0; n < PaperViewsCount; n++){
        	layout_List.get(n).setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {
					Calendar ca = Calendar.getInstance();
					long currentTime = ca.getTimeInMillis();
					// Taps within 1000 ms of the last accepted one are dropped. So is any tap
					// while Mod_Init.g_FormDishSelect is set, and that case returns before
					// lastClickTime is updated, so it does not restart the delay.
					if(currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
				        if(null != Mod_Init.g_FormDishSelect) {
				        	return;
				        }
				        
						lastClickTime = currentTime;
						
						// Untagged cells, such as those past the end of the list, play the sound
						// but do nothing else.
						String value = (String) v.getTag();
						Mod_SoundPool.play("ORDER.WAV");
						if (value != null) {
							String[] paraArr = value.split(":");
							// Tag format is "groupId:index" as set in the fill loop, so paraArr[0]
							// is the group id.
							String id = paraArr[0];
							
							// Collects the groups whose parent code equals the tapped id, in
							// Mod_Master.Group order. If any exist, they replace the shared list's
							// contents in place, FormMenu gets message 74 with "id:count", and all
							// pages are rebuilt. A group with no children falls through to open
							// its dish screen.
							if (Mod_Init.iFixLayout == 4 && Xml_Ini.multi_category_flg) {
								List<t_group> newGroupslist = new ArrayList<t_group>();
							
								int cnt = Mod_Master.Group.size();
								for (int i = 0; i < cnt; i++) {
									t_group group = Mod_Master.Group.get(i);
									if (group.getparentcd().equals(id)) {										
										newGroupslist.add(group);
									}
								}
								
								if (newGroupslist.size() > 0) {
									list.clear();
									list.addAll(newGroupslist);
									activity.sendMsg(74, id + ":" + newGroupslist.size());
									notifyDataSetChanged();
									return;
								}
							}
							
							// "index" is the group's position in the list, taken from the tag's
							// second part, or 0 when the tag has none.
							t_group group = Mod_Master.getGroup(id);
							Intent intent = new Intent(activity,FormDishSelect.class);
							intent.putExtra("group_id", group.getId());
							if (paraArr.length > 1)
								intent.putExtra("index", Mod_Common.ToInt(paraArr[1]));
							else
								intent.putExtra("index", 0);
							activity.startActivityForResult(intent, 0);
						}
					}
				}
			});  
        }
        
		try
        {
    		// Cells with a group come before empty ones, because index grows with i. So at the
    		// first empty cell this count equals the number of groups on the page.
    		int itemcount = 0;
    		// Both lower rows start shown and are hidden below only when the page holds few
    		// groups.
    		layout_down.setVisibility(View.VISIBLE);
    		layout_mid.setVisibility(View.VISIBLE);
            for (int i = 0; i < PaperViewsCount; i++)
            {
                // Position of this cell across all pages
                int index = PaperViewsCount * position + i ;
                
                // For example, page 1, cell 2 gives index 9*1+2 = 11; with 11 groups the last
                // index is 10, so that cell is empty.
                if (index > (list.size() - 1))
                {
                    // With tw_mt_flg set, empty cells are only made invisible and keep their
                    // space. Otherwise rows are collapsed according to how many groups the page
                    // holds.
                    if (Xml_Ini.tw_mt_flg)
                    {
                        tvname_List.get(i).setVisibility(View.INVISIBLE);
                        imagetview_List.get(i).setImageBitmap(null);
                        imagetview_List.get(i).setVisibility(View.INVISIBLE);
                    
                    } else {
                        tvname_List.get(i).setVisibility(View.INVISIBLE);
                        
                     	// Traced cases: up to 3 groups hide the middle and lower rows. Exactly 4
                     	// groups collapse cells from i = 4 on, plus the lower row. 5 or 6 groups
                     	// collapse cells from i = 6 on, plus the lower row. 7 or 8 groups only
                     	// make the empty cells invisible.
                     	if (itemcount <=  3){
                     		layout_down.setVisibility(View.GONE);
    	                    layout_mid.setVisibility(View.GONE);
                     	}else if (itemcount <=  4 && i >= 4){
                     		layout_List.get(i).setVisibility(View.GONE);
                     		layout_down.setVisibility(View.GONE);
                     	}else if (itemcount <=  6 && i >= 6){
                     		layout_List.get(i).setVisibility(View.GONE);
                     		layout_down.setVisibility(View.GONE);
                     	}
                     	
                        imagetview_List.get(i).setImageBitmap(null);
                        imagetview_List.get(i).setVisibility(View.INVISIBLE);
                    }
                } else {
                    
                	itemcount++;
                    layout_List.get(i).setVisibility(View.VISIBLE);
                    tvname_List.get(i).setVisibility(View.VISIBLE);
                    imagetview_List.get(i).setVisibility(View.VISIBLE);
                    // Clears any earlier bitmap on this view before displayImage sets the group's
                    // image.
                    imagetview_List.get(i).setImageBitmap(null);
                    
                    //マスタアイコンが横向きと縦向きの場面を考えて
                    if (Mod_Init.iFixLayout == 2)
                    {
                    	imagetview_List.get(i).setScaleType(ImageView.ScaleType.FIT_XY);
                    } else if (Mod_Init.iFixLayout == 4){
                    	imagetview_List.get(i).setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    
                    t_group group = list.get(index);
                    
                    if(Mod_Init.bLoadBitmapURL) {
                    	String path = Mod_Init.getGroupDownLoadUrl(group.getId());
                    	Mod_Bitmap.imageLoader.displayImage(path, imagetview_List.get(i), Mod_Bitmap.options);
                    } else {
                    	String pathName = Mod_Common.getFileName("catimg/" + group.getId() + ".jpg");
                    	Mod_Bitmap.imageLoader.displayImage("file://" + pathName, imagetview_List.get(i), Mod_Bitmap.options);
                    }
                    // Outside layout 4 the name gets a trailing newline.
                    String name = group.getName() + "\n";
    				
    				if (Mod_Init.iFixLayout == 4) {
    					name = group.getName();
    				}
    				
                    tvname_List.get(i).setText(name);
                    // The tag holds the group id and its index
                    layout_List.get(i).setTag(group.getId() + ":" + Mod_Common.ToString(index));

                }
            }
        } catch (Exception ex) {
        	// Any failure while filling is only logged; the page is still added with whatever
        	// cells were set before it.
        	Mod_File.WriteLog("FormGroupSelect_Adapter", ex.toString());
        }
      
        ((ViewPager) view).addView(userLayout, 0);
        
        // The inflated page is its own key object, matching the equality check in isViewFromObject
        // and the removeView in destroyItem.
        return userLayout;
     }
}
