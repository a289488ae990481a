/*
 * Runs a dialog in which the user picks quantities of sub-items for one dish, spread over up to
 * ten groups that are shown one at a time, each in its own ViewPager of eight-slot pages.
 * resetData copies the menu fields and calls loadData. loadData builds one group map per subgroup,
 * one pager per group through loadAttachDetail, a page count per group in indexs and an empty
 * selection list per group, then shows group 1. Item clicks in onClick change the "isselected"
 * count in an item map that is shared by the adapter's list, the view tags and m_SelectedList.
 * checkMemoTypeNum and CheckCurrentGrpMemo gate these clicks and the confirm and next buttons. On
 * the last group, confirm hands "id,name,num,price" strings to the callback. resetData must run
 * before the dialog is used, because the groups and selections are filled only there.
 */
package galronor.semoor;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_Init;
import galronor.common.Mod_Master;
import galronor.common.Mod_SoundPool;
import galronor.common.Mod_Struct;
import galronor.common.cls_attach_menu;
import galronor.master.t_dish;
import galronor.master.t_subgroup;

public class AttachSetDialog extends BaseDialog implements View.OnClickListener {
	private Context mContext = null;
	private Button btnConfirm = null;
	private Button btnClose = null;
	private TextView txtTitle = null;

	/**
	 * One pager per group; vpList holds them in this order, so the pager for group g (1-based) is
	 * vpList.get(g - 1).
	 */
	private ViewPager viewPager = null, viewPager2 = null, viewPager3 = null;
	private ViewPager viewPager4 = null, viewPager5 = null, viewPager6 = null;
	private ViewPager viewPager7 = null, viewPager8 = null, viewPager9 = null;
	private ViewPager viewPager10 = null;
	/**
	 * Item containers per group, plus the group frames that m_GroupLaYoutList collects in the same
	 * order as the pagers.
	 */
	private LinearLayout layoutAttach = null, layoutAttach2 = null, layoutAttach3 = null;
	private LinearLayout layoutAttach4 = null, layoutAttach5 = null, layoutAttach6 = null;
	private LinearLayout layoutAttach7 = null, layoutAttach8 = null, layoutAttach9 = null;
	private LinearLayout layoutAttach10 = null, layoutGroup1 = null, layoutGroup2 = null;
	private LinearLayout layoutGroup3 = null, layoutGroup4 = null, layoutGroup5 = null;
	private LinearLayout layoutGroup6 = null, layoutGroup7 = null, layoutGroup8 = null;
	private LinearLayout layoutGroup9 = null, layoutGroup10 = null;
	/**
	 * Header text of each group, set from getGroupName in loadData.
	 */
	private TextView  txtAttach2= null, txtAttach3 = null;
	private TextView txtAttach4 = null, txtAttach5 = null, txtAttach6 = null;
	private TextView txtAttach7 = null, txtAttach8 = null, txtAttach9 = null;
	private TextView txtAttach10 = null, txtAttach = null;
	/**
	 * Holds only the adapter created last by loadAttachDetail; each pager keeps its own adapter
	 * instance.
	 */
	private cardSelect_Adapter adapter = null;
	/**
	 * Page back and forward inside the current group's pager, moving cur_Index.
	 */
	private Button btnNext, btnPrevious;
	/**
	 * Group frames in group order; index i is group i + 1. Its size (ten) caps how many groups
	 * loadData accepts.
	 */
	private List<LinearLayout> m_GroupLaYoutList = new ArrayList<LinearLayout>();
	private  List<ViewPager> vpList=new ArrayList<ViewPager>();
	/**
	 * One list per group, indexed by the 0-based group index. It holds the item maps picked in
	 * that group, which are the same objects as the adapter entries and view tags, so writing
	 * "isselected" to a map updates every holder at once.
	 */
	private List<List<Map<String, Object>>> m_SelectedList = new ArrayList<List<Map<String, Object>>>();
	/**
	 * One map per group with the keys attach_id, attach_grp_id, type, attach_grp_name,
	 * attach_grp_flg1, attach_grp_flg2 and attach_grp_ord; the flg2 value is read as the group's
	 * maximum total quantity.
	 */
	private List<Map<String, Object>> m_GroupList = new ArrayList<Map<String, Object>>(); // 子组相关
	private AttachDialogCallback mCallback = null;
	/**
	 * Passed through unchanged to the callback; resetData overwrites it.
	 */
	private String m_ArticleNum = "1";
	/**
	 * A private copy: resetData copies five fields into it, so later changes to the caller's
	 * object do not reach the dialog.
	 */
	private cls_attach_menu m_ClsAttachMenu = new cls_attach_menu();
	/**
	 * Flat lists of item views across all groups and pages, in inflation order. Each
	 * instantiateItem call inflates fresh views and appends one view to each of these six lists
	 * per filled slot, so the same index in every list refers to the same slot.
	 */
	private List<ImageView> m_AttachBtnList = new ArrayList<ImageView>();
	private List<TextView> m_AttachTVList = new ArrayList<TextView>();
	private List<TextView> m_AttachNameTVList = new ArrayList<TextView>();
	private List<TextView> m_AttachPriceTVList = new ArrayList<TextView>();
	private List<Button> m_AttachMinusBtnList = new ArrayList<Button>();
	private List<LinearLayout> m_AttachFrameList = new ArrayList<LinearLayout>();
	/**
	 * 1-based number of the group on screen; every lookup subtracts one.
	 */
	private int iCurrentGrp = 1;
	/**
	 * Written as a side effect of cardSelect_Adapter.getCount; loadData copies it into the
	 * per-group counter right after loadAttachDetail.
	 */
	private int vp_IndexNum = 0;
	/**
	 * Page counts per group, starting at 1; a group that loadData does not fill keeps whatever
	 * value it had before.
	 */
	private int vp_IndexNum1 = 1, vp_IndexNum2 = 1, vp_IndexNum3 = 1;
	private int vp_IndexNum4 = 1, vp_IndexNum5 = 1, vp_IndexNum6 = 1;
	private int vp_IndexNum7 = 1, vp_IndexNum8 = 1, vp_IndexNum9 = 1;
	private int vp_IndexNum10 = 1;
	/**
	 * indexs holds the page count per group.
	 */
	private int indexs[] = new int[10];
	/**
	 * Forward-to-next-group button, shown by CheckCurrentGrpMemo once the current group's total
	 * equals its nonzero maximum.
	 */
	private Button nextBtn;
	/**
	 * Page index inside the current group's pager. It is a single value for all groups; btnClose
	 * reloads it from the pager it returns to.
	 */
	private int cur_Index = 0;

	/**
	 * Receives the menu copy, the article number and one "id,name,num,price" string per chosen
	 * item with a nonzero count.
	 */
	public interface AttachDialogCallback {
		void attachSelectFinished(cls_attach_menu clsAttachMenu,
								  String strArticleNum, List<String> dishlist);
	}
	/**
	 * 构造方法
	 *
	 * @param context
	 */
	public AttachSetDialog(Context context) {
		// The no-title feature has to be requested before setContentView, and initViews can find
		// views only after the layout is set.
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attachsetdialog);
		mContext = context;
		initViews();
	}

	/**
	 * 初期化画面
	 */
	private void initViews() {
		// Looks up the views of all ten groups and stores the group frames and pagers in
		// index-aligned lists, which ShowGrp, onClick and loadAttachDetail rely on.
		layoutAttach = (LinearLayout) findViewById(R.id.layout_Attach1);
		layoutAttach2 = (LinearLayout) findViewById(R.id.layout_Attach2);
		layoutAttach3 = (LinearLayout) findViewById(R.id.layout_Attach3);
		layoutAttach4 = (LinearLayout) findViewById(R.id.layout_Attach4);
		layoutAttach5 = (LinearLayout) findViewById(R.id.layout_Attach5);
		layoutAttach6 = (LinearLayout) findViewById(R.id.layout_Attach6);
		layoutAttach7 = (LinearLayout) findViewById(R.id.layout_Attach7);
		layoutAttach8 = (LinearLayout) findViewById(R.id.layout_Attach8);
		layoutAttach9 = (LinearLayout) findViewById(R.id.layout_Attach9);
		layoutAttach10 = (LinearLayout) findViewById(R.id.layout_Attach10);
		layoutGroup1 = (LinearLayout) findViewById(R.id.layout_grp1);
		layoutGroup2 = (LinearLayout) findViewById(R.id.layout_grp2);
		layoutGroup3 = (LinearLayout) findViewById(R.id.layout_grp3);
		layoutGroup4 = (LinearLayout) findViewById(R.id.layout_grp4);
		layoutGroup5 = (LinearLayout) findViewById(R.id.layout_grp5);
		layoutGroup6 = (LinearLayout) findViewById(R.id.layout_grp6);
		layoutGroup7 = (LinearLayout) findViewById(R.id.layout_grp7);
		layoutGroup8 = (LinearLayout) findViewById(R.id.layout_grp8);
		layoutGroup9 = (LinearLayout) findViewById(R.id.layout_grp9);
		layoutGroup10 = (LinearLayout) findViewById(R.id.layout_grp10);
		m_GroupLaYoutList.add(layoutGroup1);
		m_GroupLaYoutList.add(layoutGroup2);
		m_GroupLaYoutList.add(layoutGroup3);
		m_GroupLaYoutList.add(layoutGroup4);
		m_GroupLaYoutList.add(layoutGroup5);
		m_GroupLaYoutList.add(layoutGroup6);
		m_GroupLaYoutList.add(layoutGroup7);
		m_GroupLaYoutList.add(layoutGroup8);
		m_GroupLaYoutList.add(layoutGroup9);
		m_GroupLaYoutList.add(layoutGroup10);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtAttach = (TextView) findViewById(R.id.txtAttach1);
		txtAttach2 = (TextView) findViewById(R.id.txtAttach2);
		txtAttach3 = (TextView) findViewById(R.id.txtAttach3);
		txtAttach4 = (TextView) findViewById(R.id.txtAttach4);
		txtAttach5 = (TextView) findViewById(R.id.txtAttach5);
		txtAttach6 = (TextView) findViewById(R.id.txtAttach6);
		txtAttach7 = (TextView) findViewById(R.id.txtAttach7);
		txtAttach8 = (TextView) findViewById(R.id.txtAttach8);
		txtAttach9 = (TextView) findViewById(R.id.txtAttach9);
		txtAttach10 = (TextView) findViewById(R.id.txtAttach10);
		btnConfirm = (Button) findViewById(R.id.btnok);
		// Stays hidden until ShowGrp or CheckCurrentGrpMemo shows it.
		btnConfirm.setVisibility(View.INVISIBLE);
		btnClose = (Button) findViewById(R.id.btnclose);
		btnConfirm.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnConfirm.setText(Mod_Common.NLSTR("common/ok"));
		btnClose.setText(Mod_Common.NLSTR("common/back"));
		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		btnNext = (Button) findViewById(R.id.btnNext);
		nextBtn=(Button) findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		// 8 is the value of View.GONE, so the next-group button starts out removed from the
		// layout.
		nextBtn.setVisibility(8);
		btnPrevious.setText(Mod_Common.NLSTR("common/pageUp"));
		btnNext.setText(Mod_Common.NLSTR("common/pageDown"));
		viewPager = (ViewPager) findViewById(R.id.attch_vp1);
		viewPager2 = (ViewPager) findViewById(R.id.attch_vp2);
		viewPager3=(ViewPager) findViewById(R.id.attch_vp3);
		viewPager4=(ViewPager) findViewById(R.id.attch_vp4);
		viewPager5=(ViewPager) findViewById(R.id.attch_vp5);
		viewPager6=(ViewPager) findViewById(R.id.attch_vp6);
		viewPager7=(ViewPager) findViewById(R.id.attch_vp7);
		viewPager8=(ViewPager) findViewById(R.id.attch_vp8);
		viewPager9=(ViewPager) findViewById(R.id.attch_vp9);
		viewPager10=(ViewPager) findViewById(R.id.attch_vp10);
		// Insertion order sets the group index; it must match m_GroupLaYoutList.
		vpList.add(viewPager);
		vpList.add(viewPager2);
		vpList.add(viewPager3);
		vpList.add(viewPager4);
		vpList.add(viewPager5);
		vpList.add(viewPager6);
		vpList.add(viewPager7);
		vpList.add(viewPager8);
		vpList.add(viewPager9);
		vpList.add(viewPager10);
	}

	/**
	 * 设置默认数据
	 *
	 * @param clsAttachMenu
	 *            附加菜单相关信息
	 * @param strNum
	 *            当前套餐数量
	 */
	public void resetData(cls_attach_menu clsAttachMenu, String strNum) {
		// type must not be null, because equals is called on it below.
		m_ArticleNum = strNum;
		m_ClsAttachMenu.art_cd = clsAttachMenu.art_cd;
		m_ClsAttachMenu.attach_id = clsAttachMenu.attach_id;
		m_ClsAttachMenu.shop_id = clsAttachMenu.shop_id;
		m_ClsAttachMenu.type = clsAttachMenu.type;
		m_ClsAttachMenu.art_sell_price = clsAttachMenu.art_sell_price;
		// Types M, S and P set a title; any other type leaves the title text unchanged.
		if(m_ClsAttachMenu.type.equals("M")){
			txtTitle.setText(Mod_Common.NLSTR("FormMain/memo"));
		}else if(m_ClsAttachMenu.type.equals("S")){
			txtTitle.setText(Mod_Common.NLSTR("FormDishSub/title"));
		}else if(m_ClsAttachMenu.type.equals("P")){
			txtTitle.setText(Mod_Common.NLSTR("FormDishSub/title"));
		}
		// Rebuilds all groups and pagers, so any earlier selection is dropped; loadData creates
		// new item maps.
		loadData();
	}

	/**
	 * Returns false to refuse the click or the confirm; map is the tapped item's map, or null for
	 * a confirm. sumtype counts the distinct items with a nonzero count across all groups, leaving
	 * out the tapped map. sumnum totals the quantities in the current group. For a maxNum 1 group
	 * that is already full, the earlier choice is cleared and true is returned, so the new tap
	 * replaces it.
	 */
	private boolean checkMemoTypeNum(Map<String, Object> map) {
		// Leaving the tapped map out means re-tapping an item that is already selected does not
		// count it twice.
		int sumtype = 0;
		for (int i = 0; i < m_GroupList.size(); i++) {
			Map<String, Object> grpMap = m_GroupList.get(i);
			int grpflag = Mod_Common.StringToInt(grpMap.get("attach_grp_flg1"));
			int maxNum = Mod_Common.StringToInt(grpMap.get("attach_grp_flg2"));
			String gid = Mod_Common.ObjectToString(grpMap.get("attach_grp_id"));
			for (int j = 0; j < m_SelectedList.get(i).size(); j++) {
				Map<String, Object> mapTmp = m_SelectedList.get(i).get(j);
				// 当前点击框不计算
				if (null == map || (null != map && mapTmp != map)) {
					int memonum = Mod_Common.StringToInt(mapTmp
							.get("isselected"));
					if (memonum != 0 ) {
						sumtype++;
					}
				}
			}
		}
		// This total includes the tapped map if it is already in the group's list, so the check
		// with a map uses >= to stop one more tap from going past the maximum.
		int sumnum = 0;
		for (int j = 0; j < m_SelectedList.get(iCurrentGrp - 1).size(); j++) {
			sumnum += Mod_Common.StringToInt(m_SelectedList
					.get(iCurrentGrp - 1).get(j).get("isselected"));
		}
		Map<String, Object> grpMap = m_GroupList.get(iCurrentGrp - 1);
		int grpflag = Mod_Common.StringToInt(grpMap.get("attach_grp_flg1"));
		int maxNum = Mod_Common.StringToInt(grpMap.get("attach_grp_flg2"));
		// For type M there are two cases. A tap with 10 other distinct items already selected is
		// refused. A confirm is refused only above 10. For example, 10 selected items plus a tap
		// on an 11th gives sumtype 10, so a toast is shown and false is returned.
		if (m_ClsAttachMenu.type.equals("M") && sumtype >= 10) { // M最多点10个

			if (null != map) {
				if (sumtype >= 10) {
					Mod_Common.showToast(
							mContext,
							mContext.getString(R.string.attachdialog_message3));
					return false;
				}
			} else if (sumtype > 10) {
				Mod_Common.showToast(mContext,
						mContext.getString(R.string.attachdialog_message3));
				return false;
			}
		} else {
			// A maxNum of 0 skips both conditions, so such a group has no quantity limit. Example:
			// with maxNum 3 and a group total of 3, a tap is refused; on confirm, a total of 3
			// passes and only 4 or more fails.
			if ((maxNum > 0 && sumnum > maxNum && null == map)
					|| (maxNum > 0 && sumnum >= maxNum && null != map)) {
				// Clears the group's selection and resets every view of the group to unselected,
				// then returns true. For example, with A chosen, a tap on B clears A and lets B
				// become 1. A tap on A itself also resets it; onClick read 1 before this reset,
				// adds one to get 2, and forces that to 0, so A ends unselected.
				if (maxNum == 1) { // 一个的时候
					m_SelectedList.get(iCurrentGrp - 1).clear();
					// The flat view lists hold item views in inflation order, so each view's map
					// decides whether it belongs to the current group. Rebuilt pages append new
					// views, so walking from the end reaches the newest view of a map first.
					for (int i = m_AttachMinusBtnList.size() - 1; i >= 0; i--) {
						Map<String, Object> mapMinus = (Map<String, Object>) m_AttachMinusBtnList
								.get(i).getTag();
						if (Mod_Common.StringToInt(mapMinus.get("curGrpIndex")) != iCurrentGrp - 1) {
							continue;
						}
						TextView tv = m_AttachTVList.get(i);
						int isSelected = Mod_Common.StringToInt(mapMinus
								.get("isselected"));
						if (isSelected > 0) {
							Button btnM = m_AttachMinusBtnList.get(i);
							tv.setText("");
							m_AttachFrameList.get(i).setBackgroundResource(
									R.drawable.layout_bg);
							btnM.setVisibility(View.INVISIBLE);
							isSelected = 0;
							mapMinus.put("isselected", isSelected);
							btnM.setTag(mapMinus);
						}
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Dispatches clicks from the fixed buttons and from the item views that every adapter
	 * registers with this dialog. After the branches that do not return early, the paging buttons
	 * are brought in line with cur_Index.
	 */
	@Override
	public void onClick(View v) {
		// Every click plays the sound first, including clicks that are then refused.
		Mod_SoundPool.play("soundtest");
		// Paging moves only when the group has more than one page, and cur_Index stays within 0 to
		// pages - 1. setCurrentItem runs in every case.
		if (v.equals(btnPrevious)) {
			if(indexs[iCurrentGrp-1] > 1){
				if (cur_Index > 0) {
					cur_Index--;
				}
			}
			vpList.get(iCurrentGrp-1).setCurrentItem(cur_Index);
		}else if (v.equals(btnNext)) {
			if(indexs[iCurrentGrp-1] > 1){
				if (cur_Index < indexs[iCurrentGrp-1]-1) {
					cur_Index++;
				}
			}
			vpList.get(iCurrentGrp-1).setCurrentItem(cur_Index);
		}else if(v.equals(nextBtn)){
			if (iCurrentGrp < m_GroupList.size()) {
				iCurrentGrp++;
			}
			ShowGrp(iCurrentGrp);
			nextBtn.setVisibility(View.GONE);
			Map<String, Object> grpMap = m_GroupList.get(iCurrentGrp - 1);
			int sumnum = 0;
			int maxNum = Mod_Common.StringToInt(grpMap.get("attach_grp_flg2"));
			for (int j = 0; j < m_SelectedList.get(iCurrentGrp - 1).size(); j++) {
				sumnum += Mod_Common.StringToInt(m_SelectedList
						.get(iCurrentGrp - 1).get(j).get("isselected"));
			}
			if (maxNum != 0 && maxNum == sumnum ) {
				nextBtn.setVisibility(View.VISIBLE);
			}
		}else if (v.equals(btnConfirm)) { // 确定
			// Each confirm is checked with a null map. Before the last group, it moves one group
			// forward; on the last group, it builds the result.
			if (iCurrentGrp < m_GroupList.size()) {
				if (!checkMemoTypeNum(null)) {
					return;
				}
				iCurrentGrp++;
				ShowGrp(iCurrentGrp);
			} else {
				if (!checkMemoTypeNum(null)) {
					return;
				}
			 selectedFinished();
			}
		} else if (v.equals(btnClose)) {
			// Steps back one group and continues paging from that pager's current page. The next
			// button is shown for any group with a nonzero maximum, whatever its current total; on
			// group 1, the dialog is closed instead.
			if (iCurrentGrp > 1) {
				iCurrentGrp--;
				ShowGrp(iCurrentGrp);
				cur_Index=vpList.get(iCurrentGrp-1).getCurrentItem();
				Map<String, Object> grpMap = m_GroupList.get(iCurrentGrp - 1);
				int maxNum = Mod_Common.StringToInt(grpMap.get("attach_grp_flg2"));
				if(maxNum != 0){
					nextBtn.setVisibility(View.VISIBLE);
				}
			} else {
				dismiss();
			}
		} else {
			// An item view was clicked. n becomes the slot index shared by all the flat view
			// lists, and map becomes that slot's item map.
			boolean isMinus = false;
			Map map = (Map) v.getTag();
			int n = -1;
			// A click on the frame, name or price takes the map from the image at the same index,
			// since the lists are parallel.
			int mL = m_AttachFrameList.indexOf(v);
			if (mL < 0) {
				mL = m_AttachNameTVList.indexOf(v);
			}
			if (mL < 0) {
				mL = m_AttachPriceTVList.indexOf(v);
			}
			if (mL >= 0) {
				n = mL;
				map = (Map<String, Object>) m_AttachBtnList.get(mL).getTag();
			} else {
				// A view that is in neither the image list nor the minus list leaves n at -1, so
				// nothing below runs even though isMinus is set.
				n = m_AttachBtnList.indexOf(v);
				if (n == -1) {
					n = m_AttachMinusBtnList.indexOf(v);
					isMinus = true;
				}
				map = (Map<String, Object>) v.getTag();
			}

			// curGrpIndex was written into the map by the adapter, so the map carries its own
			// group even if another group is on screen.
			if (n >= 0 && map != null) { // 找到对应明细时处理
				int curGrpIndex = Mod_Common.StringToInt(map.get("curGrpIndex"));
				int isSelected = Mod_Common.StringToInt(map.get("isselected"));
				Button btnM = m_AttachMinusBtnList.get(n);
				// The minus path reads the count from the displayed text, not from the map. At
				// zero it only hides the button and returns, so the paging-button update at the
				// end is skipped.
				if (isMinus) {
					TextView tv = m_AttachTVList.get(n);
					int selectednum = Mod_Common.StringToInt(tv.getText());
					if (selectednum == 0) {
						btnM.setVisibility(View.INVISIBLE);
						return;
					}
					isSelected = selectednum - 1;
				} else {
					// Only increments are checked against the limits; a decrement never is.
					if (!checkMemoTypeNum(map)) {
						return;
					}
					isSelected += 1;
				}

				TextView tv = m_AttachTVList.get(n);
				Map<String, Object> grpMap = m_GroupList.get(iCurrentGrp - 1);
				int maxNum = Mod_Common.StringToInt(grpMap.get("attach_grp_flg2"));
				// A group with maxNum 0 or above 1 shows any positive count. With maxNum 1, a
				// count above 1 becomes 0, so the map is stored as unselected while the text views
				// were already cleared in checkMemoTypeNum.
				if (isSelected > 0) {
					if(maxNum > 1 || maxNum == 0){
						tv.setText(String.valueOf(isSelected));
						btnM.setVisibility(View.VISIBLE);
					}else if(maxNum == 1 && isSelected <= 1){
						tv.setText(String.valueOf(isSelected));
						btnM.setVisibility(View.VISIBLE);
					}else if(maxNum == 1 && isSelected > 1){
						isSelected = 0;
					}
				} else {
					// Reaching zero resets the slot's look and removes the map from its group's
					// selection.
					tv.setText("");
					m_AttachFrameList.get(n).setBackgroundResource(
							R.drawable.layout_bg);
					btnM.setVisibility(View.INVISIBLE);
					m_SelectedList.get(curGrpIndex).remove(map);
				}
				// The tag is set to the same map object, so the view and m_SelectedList keep
				// sharing it.
				map.put("isselected", isSelected);
				v.setTag(map);

				// A map removed above because its count reached 0 is added back here with 0.
				// Entries at zero add nothing to the totals, and selectedFinished skips them.
				if ((!m_SelectedList.get(curGrpIndex).contains(map))) {
					m_SelectedList.get(curGrpIndex).add(map);
				} else { // 已经添加，更新数量
					// Writes the count into every map of the group that holds the detail id string
					// as any value, including the clicked map itself.
					int i = 0;
					if (curGrpIndex < m_SelectedList.size()) {
						for (Map<String, Object> m : m_SelectedList.get(curGrpIndex)) {
							if (m.containsValue(Mod_Common.ObjectToString(map
									.get("attach_detail_id")))) {
								m_SelectedList.get(curGrpIndex).get(i)
										.put("isselected", isSelected);
							}
							i++;
						}
					}
				}
				// Re-evaluates the confirm and next buttons after every change to a count.
				CheckCurrentGrpMemo(); 
			}
		}
		// Enables the paging buttons for the first or last page. A middle page leaves them as they
		// were.
		if(cur_Index == 0){
			btnPrevious.setEnabled(false);
			if(indexs[iCurrentGrp-1] >1 ){
				btnNext.setEnabled(true);
			}
		}else if(cur_Index == indexs[iCurrentGrp-1]-1){
			btnNext.setEnabled(false);
			if(cur_Index != 0){
				btnPrevious.setEnabled(true);
			}
		} 
}

	/**
	 * Updates the buttons only when the current group has a nonzero maximum. At equality, confirm
	 * is shown; on the last group it is enabled, otherwise the next button appears. At inequality,
	 * confirm is disabled and the next button hidden. Example: maxNum 2 with counts 1 + 1 on group
	 * 2 of 3 shows the next button, while confirm stays disabled as ShowGrp left it.
	 */
	private void CheckCurrentGrpMemo(){
		// Guards the lookup below when the group number has moved past the last group.
		if (iCurrentGrp > m_GroupList.size()) {
			return;
		}
		Map<String, Object> grpMap = m_GroupList.get(iCurrentGrp - 1);
		int sumnum = 0;
		int maxNum = Mod_Common.StringToInt(grpMap.get("attach_grp_flg2"));
		for (int j = 0; j < m_SelectedList.get(iCurrentGrp - 1).size(); j++) {
			sumnum += Mod_Common.StringToInt(m_SelectedList
					.get(iCurrentGrp - 1).get(j).get("isselected"));
		}
		if (maxNum == sumnum && maxNum > 0) {
			btnConfirm.setVisibility(View.VISIBLE);
		}
		if ((maxNum == sumnum && maxNum != 0)) {
			if (iCurrentGrp >= m_GroupList.size() && maxNum > 0) {
				btnConfirm.setEnabled(true);
			} else {
				nextBtn.setVisibility(View.VISIBLE);
			}
		} else if (maxNum != sumnum && maxNum != 0) {
			btnConfirm.setEnabled(false);
			nextBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * The group definitions come from the dish held in Mod_Init.t_dish_ActivityGroup, not from the
	 * copied menu fields. Without an attach_id no groups are built.
	 */
	public void loadData() {
		m_GroupList.clear();
		m_SelectedList.clear();
		if (null != m_ClsAttachMenu.attach_id) {
			// t_subgroup数据，集合grp部分
			t_dish mainMenu = Mod_Init.t_dish_ActivityGroup;
			m_GroupList.clear();
			// Each subgroup id in the dish's subgroup string becomes one group, up to the number
			// of group layouts, and entries containing "!" are skipped. flg1 is always "0". flg2
			// holds the subgroup type, which is read elsewhere as the group's maximum quantity.
			String[] m_dish_memogroups = mainMenu.getSubgroup().split(Mod_Init.SplitChar);
			for (int i = 0; i < m_dish_memogroups.length; i++) {
				HashMap<String, Object> tmpMap= new HashMap<String, Object>();
				String[] sData = m_dish_memogroups[i].split("!");
				if (sData.length == 1 && m_GroupList.size() < m_GroupLaYoutList.size()) {
					String memogroup_id = sData[0];
					tmpMap.put("attach_id", mainMenu.getId());
					tmpMap.put("attach_grp_id", memogroup_id);
					tmpMap.put("type", "S");
					t_subgroup m = Mod_Master.getSubGroup(memogroup_id);
					tmpMap.put("attach_grp_name", m.getName());
					tmpMap.put("attach_grp_flg1", "0");
					tmpMap.put("attach_grp_flg2", m.getType());
					tmpMap.put("attach_grp_ord", Mod_Common.ToString(i));
					m_GroupList.add(tmpMap);
				}
			}
		}
		// Hides every group frame before filling the ones that have data; ShowGrp then narrows the
		// view to a single group.
		int i;
		for ( i = 0; i < m_GroupLaYoutList.size(); i++) {
			m_GroupLaYoutList.get(i).setVisibility(View.INVISIBLE);
		}
		iCurrentGrp = 1;
		for (i = 0; i < m_GroupLaYoutList.size(); i++) {
			m_GroupLaYoutList.get(i).setVisibility(View.INVISIBLE);
		}
		iCurrentGrp = 1;
		// Each existing group gets its header, its pager and its page count, read from vp_IndexNum
		// right after loadAttachDetail; this relies on getCount having run for that group's
		// adapter by then.
		if (m_GroupList.size() > 0) {
			txtAttach.setText(getGroupName(0));
			loadAttachDetail(0);
			m_GroupLaYoutList.get(0).setVisibility(View.VISIBLE);
			vp_IndexNum1 = vp_IndexNum;
		}
		if (m_GroupList.size() > 1) {
			txtAttach2.setText(getGroupName(1));
			loadAttachDetail(1);
			m_GroupLaYoutList.get(1).setVisibility(View.VISIBLE);
			vp_IndexNum2 = vp_IndexNum;
		}
		if (m_GroupList.size() > 2) {
			txtAttach3.setText(getGroupName(2));
			loadAttachDetail(2);
			m_GroupLaYoutList.get(2).setVisibility(View.VISIBLE);
			vp_IndexNum3 = vp_IndexNum;
		}
		if (m_GroupList.size() > 3) {
			txtAttach4.setText(getGroupName(3));
			loadAttachDetail(3);
			m_GroupLaYoutList.get(3).setVisibility(View.VISIBLE);
			vp_IndexNum4 = vp_IndexNum;
		}
		if (m_GroupList.size() > 4) {
			txtAttach5.setText(getGroupName(4));
			loadAttachDetail(4);
			m_GroupLaYoutList.get(4).setVisibility(View.VISIBLE);
			vp_IndexNum5 = vp_IndexNum;
		}
		if (m_GroupList.size() > 5) {
			txtAttach6.setText(getGroupName(5));
			loadAttachDetail(5);
			m_GroupLaYoutList.get(5).setVisibility(View.VISIBLE);
			vp_IndexNum6 = vp_IndexNum;
		}
		if (m_GroupList.size() > 6) {
			txtAttach7.setText(getGroupName(6));
			loadAttachDetail(6);
			m_GroupLaYoutList.get(6).setVisibility(View.VISIBLE);
			vp_IndexNum7 = vp_IndexNum;

		}
		if (m_GroupList.size() > 7) {
			txtAttach8.setText(getGroupName(7));
			loadAttachDetail(7);
			m_GroupLaYoutList.get(7).setVisibility(View.VISIBLE);
			vp_IndexNum8 = vp_IndexNum;
		}
		if (m_GroupList.size() > 8) {
			txtAttach9.setText(getGroupName(8));
			loadAttachDetail(8);
			m_GroupLaYoutList.get(8).setVisibility(View.VISIBLE);
			vp_IndexNum9 = vp_IndexNum;
		}
		if (m_GroupList.size() > 9) {
			txtAttach10.setText(getGroupName(9));
			loadAttachDetail(9);
			m_GroupLaYoutList.get(9).setVisibility(View.VISIBLE);
			vp_IndexNum10 = vp_IndexNum;
		}
		// Copies the ten counters into the array that the paging code reads through iCurrentGrp -
		// 1.
		indexs[0]=vp_IndexNum1;
		indexs[1]=vp_IndexNum2;
		indexs[2]=vp_IndexNum3;
		indexs[3]=vp_IndexNum4;
		indexs[4]=vp_IndexNum5;
		indexs[5]=vp_IndexNum6;
		indexs[6]=vp_IndexNum7;
		indexs[7]=vp_IndexNum8;
		indexs[8]=vp_IndexNum9;
		indexs[9]=vp_IndexNum10;

		// One empty selection list per group, index-aligned with m_GroupList, which onClick and
		// checkMemoTypeNum index by group.
		for (i = 0; i < m_GroupList.size(); i++) {
			m_SelectedList.add(new ArrayList<Map<String, Object>>());
		}
		// ShowGrp reads the map of group 1, so at least one group is expected.
		ShowGrp(iCurrentGrp);
	}

	/**
	 * Shows only the frame of group iGrp, if it exists, and sets every other frame to GONE. The
	 * button logic after the switch uses iCurrentGrp, which every caller passes as iGrp.
	 */
	private void ShowGrp(int iGrp) {
		switch (iGrp) {
		case 1:
			if (m_GroupList.size() > 0) {
				layoutGroup1.setVisibility(View.VISIBLE);
			} else {
				layoutGroup1.setVisibility(View.GONE);
			}
			layoutGroup2.setVisibility(View.GONE);
			layoutGroup3.setVisibility(View.GONE);
			layoutGroup4.setVisibility(View.GONE);
			layoutGroup5.setVisibility(View.GONE);
			layoutGroup6.setVisibility(View.GONE);
			layoutGroup7.setVisibility(View.GONE);
			layoutGroup8.setVisibility(View.GONE);
			layoutGroup9.setVisibility(View.GONE);
			layoutGroup10.setVisibility(View.GONE);
			break;
		case 2:
			if (m_GroupList.size() > 1) {
				layoutGroup2.setVisibility(View.VISIBLE);
			} else {
				layoutGroup2.setVisibility(View.GONE);
			}
			layoutGroup1.setVisibility(View.GONE);
			layoutGroup3.setVisibility(View.GONE);
			layoutGroup4.setVisibility(View.GONE);
			layoutGroup6.setVisibility(View.GONE);
			layoutGroup5.setVisibility(View.GONE);
			layoutGroup7.setVisibility(View.GONE);
			layoutGroup8.setVisibility(View.GONE);
			layoutGroup9.setVisibility(View.GONE);
			layoutGroup10.setVisibility(View.GONE);
			break;
		case 3:
			if (m_GroupList.size() > 2) {
				layoutGroup3.setVisibility(View.VISIBLE);
			} else {
				layoutGroup3.setVisibility(View.GONE);
			}
			layoutGroup2.setVisibility(View.GONE);
			layoutGroup1.setVisibility(View.GONE);
			layoutGroup4.setVisibility(View.GONE);
			layoutGroup6.setVisibility(View.GONE);
			layoutGroup5.setVisibility(View.GONE);
			layoutGroup7.setVisibility(View.GONE);
			layoutGroup8.setVisibility(View.GONE);
			layoutGroup9.setVisibility(View.GONE);
			layoutGroup10.setVisibility(View.GONE);
			break;
		case 4:
			if (m_GroupList.size() > 3) {
				layoutGroup4.setVisibility(View.VISIBLE);
			} else {
				layoutGroup4.setVisibility(View.GONE);
			}
			layoutGroup2.setVisibility(View.GONE);
			layoutGroup3.setVisibility(View.GONE);
			layoutGroup1.setVisibility(View.GONE);
			layoutGroup6.setVisibility(View.GONE);
			layoutGroup5.setVisibility(View.GONE);
			layoutGroup7.setVisibility(View.GONE);
			layoutGroup8.setVisibility(View.GONE);
			layoutGroup9.setVisibility(View.GONE);
			layoutGroup10.setVisibility(View.GONE);
			break;
		case 5:
			if (m_GroupList.size() > 4) {
				layoutGroup5.setVisibility(View.VISIBLE);
			} else {
				layoutGroup5.setVisibility(View.GONE);
			}
			layoutGroup2.setVisibility(View.GONE);
			layoutGroup3.setVisibility(View.GONE);
			layoutGroup1.setVisibility(View.GONE);
			layoutGroup4.setVisibility(View.GONE);
			layoutGroup6.setVisibility(View.GONE);
			layoutGroup7.setVisibility(View.GONE);
			layoutGroup8.setVisibility(View.GONE);
			layoutGroup9.setVisibility(View.GONE);
			layoutGroup10.setVisibility(View.GONE);
			break;
		case 6:
			if (m_GroupList.size() > 5) {
				layoutGroup6.setVisibility(View.VISIBLE);
			} else {
				layoutGroup6.setVisibility(View.GONE);
			}
			layoutGroup2.setVisibility(View.GONE);
			layoutGroup3.setVisibility(View.GONE);
			layoutGroup1.setVisibility(View.GONE);
			layoutGroup4.setVisibility(View.GONE);
			layoutGroup5.setVisibility(View.GONE);
			layoutGroup7.setVisibility(View.GONE);
			layoutGroup8.setVisibility(View.GONE);
			layoutGroup9.setVisibility(View.GONE);
			layoutGroup10.setVisibility(View.GONE);
			break;
		case 7:
			if (m_GroupList.size() > 6) {
				layoutGroup7.setVisibility(View.VISIBLE);
			} else {
				layoutGroup7.setVisibility(View.GONE);
			}
			layoutGroup2.setVisibility(View.GONE);
			layoutGroup3.setVisibility(View.GONE);
			layoutGroup1.setVisibility(View.GONE);
			layoutGroup4.setVisibility(View.GONE);
			layoutGroup5.setVisibility(View.GONE);
			layoutGroup6.setVisibility(View.GONE);
			layoutGroup8.setVisibility(View.GONE);
			layoutGroup9.setVisibility(View.GONE);
			layoutGroup10.setVisibility(View.GONE);
			break;
		case 8:
			if (m_GroupList.size() > 7) {
				layoutGroup8.setVisibility(View.VISIBLE);
			} else {
				layoutGroup8.setVisibility(View.GONE);
			}
			layoutGroup2.setVisibility(View.GONE);
			layoutGroup3.setVisibility(View.GONE);
			layoutGroup1.setVisibility(View.GONE);
			layoutGroup4.setVisibility(View.GONE);
			layoutGroup5.setVisibility(View.GONE);
			layoutGroup7.setVisibility(View.GONE);
			layoutGroup6.setVisibility(View.GONE);
			layoutGroup9.setVisibility(View.GONE);
			layoutGroup10.setVisibility(View.GONE);
			break;
		case 9:
			if (m_GroupList.size() > 8) {
				layoutGroup9.setVisibility(View.VISIBLE);
			} else {
				layoutGroup9.setVisibility(View.GONE);
			}
			layoutGroup2.setVisibility(View.GONE);
			layoutGroup3.setVisibility(View.GONE);
			layoutGroup1.setVisibility(View.GONE);
			layoutGroup4.setVisibility(View.GONE);
			layoutGroup5.setVisibility(View.GONE);
			layoutGroup7.setVisibility(View.GONE);
			layoutGroup8.setVisibility(View.GONE);
			layoutGroup6.setVisibility(View.GONE);
			layoutGroup10.setVisibility(View.GONE);
			break;
		case 10:
			if (m_GroupList.size() > 9) {
				layoutGroup10.setVisibility(View.VISIBLE);
			} else {
				layoutGroup10.setVisibility(View.GONE);
			}
			layoutGroup2.setVisibility(View.GONE);
			layoutGroup3.setVisibility(View.GONE);
			layoutGroup1.setVisibility(View.GONE);
			layoutGroup4.setVisibility(View.GONE);
			layoutGroup5.setVisibility(View.GONE);
			layoutGroup7.setVisibility(View.GONE);
			layoutGroup8.setVisibility(View.GONE);
			layoutGroup9.setVisibility(View.GONE);
			layoutGroup6.setVisibility(View.GONE);
			break;

		}
		// loadData always stores flg1 as "0", so this branch runs for each of its groups. Confirm
		// becomes visible, disabled for a limited group and enabled for maxNum 0;
		// CheckCurrentGrpMemo enables it later once the total matches.
		Map<String, Object> grpMap = m_GroupList.get(iCurrentGrp - 1);
		int grpflag = Mod_Common.StringToInt(grpMap.get("attach_grp_flg1"));
		int maxNum = Mod_Common.StringToInt(grpMap.get("attach_grp_flg2"));
		if (grpflag == 0 || maxNum == 0) {
			btnConfirm.setVisibility(View.VISIBLE);
			btnConfirm.setEnabled(false);
			if (maxNum == 0) {
				btnConfirm.setEnabled(true);
			}
		}
		// Paging buttons appear only for groups with more than one page.
		if (indexs[iCurrentGrp - 1] > 1) {
			btnPrevious.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
			btnPrevious.setEnabled(true);
			btnNext.setEnabled(true);
		} else {
			btnPrevious.setEnabled(false);
			btnNext.setEnabled(false);
			btnPrevious.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
		}
		// Brings the enabled state in line with cur_Index, which may come from another group.
		if (cur_Index == 0) { // 当前第一页
			btnPrevious.setEnabled(false);
			if (indexs[iCurrentGrp - 1] > 1) {
				btnNext.setEnabled(true);
			}
		} else if (cur_Index == indexs[iCurrentGrp - 1] - 1) {
			btnNext.setEnabled(false);
			if (cur_Index != 0) {
				btnPrevious.setEnabled(true);
			}
		}
	}
	/**
	 * Builds the item list for the 0-based group index and binds a new eight-per-page adapter to
	 * that group's pager. Only indexes 0 to 9 choose a pager, which matches the group cap set in
	 * loadData.
	 */
	private void loadAttachDetail(int index){
		ViewPager vp = null;
		switch (index) {
		case 0:
			LinearLayout layoutAttach = this.layoutAttach;
			vp = viewPager;
			break;
		case 1:
			LinearLayout layoutAttach2 = this.layoutAttach2;
			vp = viewPager2;
			break;

		case 2:
			LinearLayout layoutAttach3 = this.layoutAttach3;
			vp = viewPager3;
			break;

		case 3:
			LinearLayout layoutAttach4 = this.layoutAttach4;
			vp = viewPager4;
			break;

		case 4:
			LinearLayout layoutAttach5 = this.layoutAttach5;
			vp = viewPager5;
			break;

		case 5:
			LinearLayout layoutAttach6 = this.layoutAttach6;
			vp = viewPager6;
			break;

		case 6:
			LinearLayout layoutAttach7 = this.layoutAttach7;
			vp = viewPager7;
			break;
		case 7:
			LinearLayout layoutAttach8 = this.layoutAttach8;
			vp = viewPager8;
			break;

		case 8:
			LinearLayout layoutAttach9 = this.layoutAttach9;
			vp = viewPager9;
			break;
		case 9:
			LinearLayout layoutAttach10 = this.layoutAttach10;
			vp = viewPager10;
			break;
		}
		
		// The subgroup's sub string, split by Mod_Init.SplitChar, gives the dish ids of its items
		// in display order.
		String strAttachGrpId = Mod_Common.ObjectToString(m_GroupList.get(index).get("attach_grp_id"));
		List<Map<String, Object>> clsAttachDetailList = new ArrayList<Map<String, Object>>();
			t_subgroup m = Mod_Master.getSubGroup(strAttachGrpId);
			String memo = m.getSub();
			  String[] sData2 = memo.split(Mod_Init.SplitChar);

	            for (int i = 0; i < sData2.length; i++) {
 
	            	// A dish is listed when it has no stock record or its quantity is below -3 or
	            	// above 0. For example, quantities 0 and -2 are left out, while -5 and 2 are
	            	// kept.
	            	Mod_Struct.UNDERSTOCK ustock=Mod_CommonSpe.getUnderStock(Mod_Init.understock, sData2[i]);
	            	if(ustock==null || ustock.quantity <-3 ||ustock.quantity >0){
	            		t_dish dish2 = Mod_Master.getDish(sData2[i]);
	            		Map<String, Object> tmpMap = new HashMap<String, Object>();
						tmpMap.put("attach_detail_id",
								dish2.getId() == null ? "" : dish2.getId());
						tmpMap.put("attach_detail_name", dish2.getName());
						tmpMap.put("attach_detail_price",
								Mod_Common.ToString(dish2.getPrice()));
						tmpMap.put("dish", dish2);
						clsAttachDetailList.add(tmpMap);
					}
				}
			// 8 must match the eight slots in the attach_layout page, since instantiateItem
			// indexes eight-entry lists.
			adapter = new cardSelect_Adapter(mContext, clsAttachDetailList, 8,index);
			vp.setAdapter(adapter);
			// Keeps the paging buttons in step with swipes, using the page count of the group on
			// screen. cur_Index is not changed here; only the paging buttons and btnClose change
			// it.
			vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(int position) {

					if (position == 0) { 
						btnPrevious.setEnabled(false);
						if (indexs[iCurrentGrp-1] > 1) {
							btnNext.setEnabled(true);
						}
					} else if (position == indexs[iCurrentGrp-1] - 1) { 
						btnNext.setEnabled(false);
						if (position != 0) {
							btnPrevious.setEnabled(true);
						}
					}
				}

				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}

				public void onPageScrollStateChanged(int state) {

				}
			});
	}
	/**
	 * Empties and nulls the six flat view lists. After this, item clicks and page inflation cannot
	 * be handled, so the dialog must not be used further; selectedFinished calls it just before
	 * the callback.
	 */
	private void releaseMemory(){
		m_AttachBtnList.clear();
		m_AttachMinusBtnList.clear();
		m_AttachTVList.clear();
		m_AttachNameTVList.clear();
		m_AttachPriceTVList.clear();
		m_AttachFrameList.clear();
		m_AttachBtnList =null;
		m_AttachMinusBtnList =null;
		m_AttachTVList =null;
		m_AttachNameTVList =null;
		m_AttachPriceTVList =null;
		m_AttachFrameList =null;
	}
	/**
	 * 设置回调方法
	 */
	public void setCallback(AttachDialogCallback callback) {
		mCallback = callback;
	}

	/**
	 * 当菜品被选择购买
	 */
	private void selectedFinished() {

		Log.e("最后订单", m_SelectedList.toString());
		Log.e("最后订单", String.valueOf(m_SelectedList.size()));

		// One entry per chosen item, ordered by group and then by selection order within the
		// group.
		List<String> dish = new ArrayList<String>();

		if (m_SelectedList != null && m_SelectedList.size() > 0) {

			for (int i = 0; i < m_SelectedList.size(); i++) {
				for (int j = 0; j < m_SelectedList.get(i).size(); j++) {

					String id = m_SelectedList.get(i).get(j).get(
							"attach_detail_id")
							.toString();
					String name = m_SelectedList.get(i).get(j).get(
							"attach_detail_name")
							.toString();
					// "isselected" holds an Integer, so its string form is compared with "0" to
					// skip items whose count fell back to zero. For example, id "7", name "Tea",
					// count 2 and price "3" give "7,Tea,2,3".
					String num = m_SelectedList.get(i).get(j).get("isselected")
							.toString();
					String price = m_SelectedList.get(i).get(j).get(
							"attach_detail_price")
							.toString();
					if (!num.equals("0")) {
						dish.add(id + "," + name + "," + num + "," + price);
					}

				}
			}

		}
        // With no callback set, nothing is released or sent and the dialog stays as it is.
        if(mCallback!=null){
      		releaseMemory();
    		System.gc();

        mCallback.attachSelectFinished(m_ClsAttachMenu, m_ArticleNum, dish);
		// The group number is reset to 1 for later use; the dialog is not dismissed here.
		iCurrentGrp = 1;
		
	}
	}
	/**
	 * Adds a "* " prefix only when flg1 is 1 and the maximum is positive; groups built by loadData
	 * have flg1 "0", so they get the plain name.
	 */
	private String getGroupName(int index) {
		Map<String, Object> map = m_GroupList.get(index);
		int grpflag = Mod_Common.StringToInt(map.get("attach_grp_flg1"));
		int maxNum = Mod_Common.StringToInt(map.get("attach_grp_flg2"));

		return ((grpflag == 1 && maxNum > 0) ? "* " : "")
				+ Mod_Common.ObjectToString(map.get("attach_grp_name"));
	}

	/**
	 * VIewPage适配器
	 */
	class cardSelect_Adapter extends PagerAdapter {
		/**
		 * The group's item maps; instantiateItem writes "curGrpIndex" and "isselected" into them,
		 * so they keep their counts when a page is rebuilt.
		 */
		private List<Map<String, Object>> list;
		private LayoutInflater inflater;
		private Context mContext;
		/**
		 * Items per page; it must not exceed the eight slots of the page layout.
		 */
		private int PaperViewsCount = 8;
		private int mSelectedIndex = -1;
		/**
		 * 0-based group index, written into each item map so that clicks know their group.
		 */
		private int m_index;

		public cardSelect_Adapter(Context context,
                                  List<Map<String, Object>> list, int PaperViewsCount, int index) {
			this.list = list;
			inflater = LayoutInflater.from(context);
			mContext = context;
			this.PaperViewsCount = PaperViewsCount;
			m_index = index;
		}

		/**
		 * The page object is the view itself, as isViewFromObject expects, so it is removed
		 * directly.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView( (View) object);

		}

		public void finishUpdate(View container) {
		}


		/**
		 * Example: 17 items at 8 per page give 2.125, rounded up to 3 pages; an empty list gives 0
		 * pages.
		 */
		@Override
		public int getCount() {
			// 页数 = 明细数除以每页容量后向上取整
			double paperCount = (Double.valueOf(list.size()) / Double
					.valueOf(PaperViewsCount));
			int count = (int) Math.ceil(paperCount);

			// Side effect that loadData reads after loadAttachDetail to learn the group's page
			// count.
			vp_IndexNum = count;

			return count;
		}

		/**
		 * Inflates one page and fills slot i with item PaperViewsCount * position + i; slots past
		 * the end of the list are made invisible. Example: 17 items on page 2 fill slot 0 with
		 * item 16 and hide slots 1 to 7. Each filled slot's views are tagged with the shared item
		 * map and appended to the dialog's flat lists.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View userLayout = inflater.inflate(R.layout.attach_layout, view,false);

			ImageView iv01 = (ImageView) userLayout.findViewById(R.id.iv01);
			ImageView iv02 = (ImageView) userLayout.findViewById(R.id.iv02);
			ImageView iv03 = (ImageView) userLayout.findViewById(R.id.iv03);
			ImageView iv04 = (ImageView) userLayout.findViewById(R.id.iv04);
			ImageView iv05 = (ImageView) userLayout.findViewById(R.id.iv05);
			ImageView iv06 = (ImageView) userLayout.findViewById(R.id.iv06);
			ImageView iv07 = (ImageView) userLayout.findViewById(R.id.iv07);
			ImageView iv08 = (ImageView) userLayout.findViewById(R.id.iv08);

			TextView tv01 = (TextView) userLayout.findViewById(R.id.tv01);
			TextView tv02 = (TextView) userLayout.findViewById(R.id.tv02);
			TextView tv03 = (TextView) userLayout.findViewById(R.id.tv03);
			TextView tv04 = (TextView) userLayout.findViewById(R.id.tv04);
			TextView tv05 = (TextView) userLayout.findViewById(R.id.tv05);
			TextView tv06 = (TextView) userLayout.findViewById(R.id.tv06);
			TextView tv07 = (TextView) userLayout.findViewById(R.id.tv07);
			TextView tv08 = (TextView) userLayout.findViewById(R.id.tv08);

			TextView t01 = (TextView) userLayout.findViewById(R.id.price01);
			TextView t02 = (TextView) userLayout.findViewById(R.id.price02);
			TextView t03 = (TextView) userLayout.findViewById(R.id.price03);
			TextView t04 = (TextView) userLayout.findViewById(R.id.price04);
			TextView t05 = (TextView) userLayout.findViewById(R.id.price05);
			TextView t06 = (TextView) userLayout.findViewById(R.id.price06);
			TextView t07 = (TextView) userLayout.findViewById(R.id.price07);
			TextView t08 = (TextView) userLayout.findViewById(R.id.price08);

			TextView v01 = (TextView) userLayout.findViewById(R.id.t01);
			TextView v02 = (TextView) userLayout.findViewById(R.id.t02);
			TextView v03 = (TextView) userLayout.findViewById(R.id.t03);
			TextView v04 = (TextView) userLayout.findViewById(R.id.t04);
			TextView v05 = (TextView) userLayout.findViewById(R.id.t05);
			TextView v06 = (TextView) userLayout.findViewById(R.id.t06);
			TextView v07 = (TextView) userLayout.findViewById(R.id.t07);
			TextView v08 = (TextView) userLayout.findViewById(R.id.t08);

			Button but01 = (Button) userLayout.findViewById(R.id.btn01);
			Button but02 = (Button) userLayout.findViewById(R.id.btn02);
			Button but03 = (Button) userLayout.findViewById(R.id.btn03);
			Button but04 = (Button) userLayout.findViewById(R.id.btn04);
			Button but05 = (Button) userLayout.findViewById(R.id.btn05);
			Button but06 = (Button) userLayout.findViewById(R.id.btn06);
			Button but07 = (Button) userLayout.findViewById(R.id.btn07);
			Button but08 = (Button) userLayout.findViewById(R.id.btn08);

			LinearLayout layout01 = (LinearLayout) userLayout
					.findViewById(R.id.attach_layout01);
			LinearLayout layout02 = (LinearLayout) userLayout
					.findViewById(R.id.attach_layout02);
			LinearLayout layout03 = (LinearLayout) userLayout
					.findViewById(R.id.attach_layout03);
			LinearLayout layout04 = (LinearLayout) userLayout
					.findViewById(R.id.attach_layout04);
			LinearLayout layout05 = (LinearLayout) userLayout
					.findViewById(R.id.attach_layout05);
			LinearLayout layout06 = (LinearLayout) userLayout
					.findViewById(R.id.attach_layout06);
			LinearLayout layout07 = (LinearLayout) userLayout
					.findViewById(R.id.attach_layout07);
			LinearLayout layout08 = (LinearLayout) userLayout
					.findViewById(R.id.attach_layout08);

			// These six lists are filled in slot order so that index i refers to the same slot in
			// each.
			List<ImageView> imageList = new ArrayList<ImageView>();
			imageList.add(iv01);
			imageList.add(iv02);
			imageList.add(iv03);
			imageList.add(iv04);
			imageList.add(iv05);
			imageList.add(iv06);
			imageList.add(iv07);
			imageList.add(iv08);

			List<TextView> nameList = new ArrayList<TextView>();

			nameList.add(tv01);
			nameList.add(tv02);
			nameList.add(tv03);
			nameList.add(tv04);
			nameList.add(tv05);
			nameList.add(tv06);
			nameList.add(tv07);
			nameList.add(tv08);

			List<TextView> priceList = new ArrayList<TextView>();

			priceList.add(t01);
			priceList.add(t02);
			priceList.add(t03);
			priceList.add(t04);
			priceList.add(t05);
			priceList.add(t06);
			priceList.add(t07);
			priceList.add(t08);

			List<TextView> numList = new ArrayList<TextView>();
			numList.add(v01);
			numList.add(v02);
			numList.add(v03);
			numList.add(v04);
			numList.add(v05);
			numList.add(v06);
			numList.add(v07);
			numList.add(v08);

			List<Button> btnList = new ArrayList<Button>();
			btnList.add(but01);
			btnList.add(but02);
			btnList.add(but03);
			btnList.add(but04);
			btnList.add(but05);
			btnList.add(but06);
			btnList.add(but07);
			btnList.add(but08);

			List<LinearLayout> LayoutList = new ArrayList<LinearLayout>();
			LayoutList.add(layout01);
			LayoutList.add(layout02);
			LayoutList.add(layout03);
			LayoutList.add(layout04);
			LayoutList.add(layout05);
			LayoutList.add(layout06);
			LayoutList.add(layout07);
			LayoutList.add(layout08);

			// The image and minus button of all eight slots route clicks to the dialog, including
			// slots hidden for lack of items.
			for (int n = 0; n < PaperViewsCount; n++) {
			imageList.get(n).setClickable(true);
				imageList.get(n).setOnClickListener(AttachSetDialog.this);
				btnList.get(n).setOnClickListener(AttachSetDialog.this);
			}

			for (int i = 0; i < PaperViewsCount; i++) {
				if (PaperViewsCount * position + i > list.size() - 1) {
					LayoutList.get(i).setVisibility(View.INVISIBLE);
				} else {
					LayoutList.get(i).setVisibility(View.VISIBLE);

					int postion = PaperViewsCount * position + i;
					Map<String, Object> dish = list.get(postion);
					nameList.get(i).setText(
							Mod_Common.ObjectToString(dish
									.get("attach_detail_name")));

					// The price string is parsed as a double and truncated to an int before
					// formatting. A formatted value beginning "$." is given a leading zero as
					// "$0.".
					int iPrint = (int) Mod_Common
							.ToDouble((String) dish.get("attach_detail_price"));
					String priceStr = Mod_Common.ToPrice(iPrint).replace("$.",
							"$0.");
					priceList.get(i).setText(priceStr);

					// An image is shown only when a file for the item's id is found under artimg;
					// otherwise the slot keeps its layout image.
					String artImg = Mod_Common.getFileName("artimg/"
							+ dish.get("attach_detail_id")
							+ ".jpg");
					if (artImg != null) {
						Mod_Bitmap.imageLoader.displayImage(
								"file://" + artImg, imageList.get(i),
								Mod_Bitmap.options);
					}

					// The frame tag is the same map object as subMap, since both are read from the
					// list at the same position.
					LayoutList.get(i).setTag(dish);
					Map<String, Object> subMap = list.get(postion);
					subMap.put("curGrpIndex", m_index);

					// Views are freshly inflated, so these null checks always pass and each view
					// is tagged with this page's map.
					if (nameList.get(i).getTag() == null) {
						nameList.get(i).setTag(subMap);
					}

					if (!m_AttachNameTVList.contains(nameList.get(i))) {
						m_AttachNameTVList.add((TextView) nameList.get(i));
					}

					// The first time a page is inflated, the quantity of each of its items is set
					// to 0 in the shared map. A rebuilt page shows the quantity already chosen.
					if (!subMap.containsKey("isselected")) {
						subMap.put("isselected", 0);
					}
					int iSelected = Mod_Common.StringToInt(subMap.get("isselected"));
					if (iSelected > 0) {
						numList.get(i).setText(String.valueOf(iSelected));
						btnList.get(i).setVisibility(View.VISIBLE);
					}
					if (imageList.get(i).getTag() == null) {
						imageList.get(i).setTag(subMap);
					}
					if (btnList.get(i).getTag() == null) {
						btnList.get(i).setTag(subMap);
					}
					if (numList.get(i).getTag() == null) {
						numList.get(i).setTag(subMap);
					}
					if (priceList.get(i).getTag() == null) {
						priceList.get(i).setTag(subMap);
					}
					// The containment checks keep a view from being added twice; fresh views are
					// always new, so each filled slot adds exactly one entry to each list.
					if (!m_AttachTVList.contains(numList.get(i))) {
						m_AttachTVList.add((TextView) numList.get(i));
					}
					if (!m_AttachMinusBtnList.contains(btnList.get(i))) {
						m_AttachMinusBtnList.add((Button) btnList.get(i));
					}
					if (!m_AttachBtnList.contains(imageList.get(i))) {
						m_AttachBtnList.add((ImageView) imageList.get(i));
					}
					if (!m_AttachFrameList.contains(LayoutList.get(i))) {
						m_AttachFrameList.add((LinearLayout) LayoutList.get(i));
					}
					if (!m_AttachPriceTVList.contains(priceList.get(i))) {
						m_AttachPriceTVList.add(priceList.get(i));
					}
				}
			}

			((ViewPager) view).addView(userLayout, 0);

			// The returned view is the page's key object, matched by isViewFromObject.
			return userLayout;
		}

		/**
		 * How many upcoming getItemPosition calls should report POSITION_NONE after
		 * notifyDataSetChanged.
		 */
		private int mChildCount = 0;

		/**
		 * Records the page count before notifying, so that the pager drops and rebuilds that many
		 * pages.
		 */
		public void notifyDataSetChanged() {

			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		/**
		 * Returns POSITION_NONE while the counter lasts, which makes the pager recreate those
		 * pages through instantiateItem; after that it defers to the default.
		 */
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		/**
		 * Pages are keyed by their own views, so identity and equality checks line up with
		 * instantiateItem.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * No pager state is kept across saves; saveState returns null and restoreState does
		 * nothing.
		 */
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public Parcelable saveState() {
			return null;
		}
	}

}
