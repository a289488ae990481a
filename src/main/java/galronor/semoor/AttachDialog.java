/*
 * A modal picker lets the user choose memo options for a dish, spread over up to six groups, with
 * one group shown at a time. resetData copies the menu key and reloads. loadData turns the current
 * dish's memo-group string into m_GroupList, and loadAttachDetail builds one tile per memo for
 * each group. Every view in a tile is tagged with one shared Map that holds the group index and
 * the tapped count. onClick validates each tap with checkMemoTypeNum, updates that Map and
 * m_SelectedList, and CheckCurrentGrpMemo shows or hides confirm. Confirm on the last group hands
 * "id,name,num,price" strings to the registered AttachDialogCallback.
 */
package galronor.semoor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galronor.common.Mod_Bitmap;
import galronor.common.Mod_Common;
import galronor.common.Mod_Init;
import galronor.common.Mod_Master;
import galronor.common.Mod_SoundPool;
import galronor.common.cls_attach_menu;
import galronor.master.t_dish;
import galronor.master.t_memo;
import galronor.master.t_memogroup;

/**
 * Group numbering is mixed: iCurrentGrp is 1-based, while list indexes and each tile's curGrpIndex
 * are 0-based, so every lookup of the current group subtracts 1.
 */
public class AttachDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout layoutGroup1;
    private LinearLayout layoutGroup2;
    private LinearLayout layoutGroup3;
    private LinearLayout layoutGroup4;
    private LinearLayout layoutGroup5;
    private LinearLayout layoutGroup6;
    private LinearLayout layoutAttach1;
    private LinearLayout layoutAttach2;
    private LinearLayout layoutAttach3;
    private LinearLayout layoutAttach4;
    private LinearLayout layoutAttach5;
    private LinearLayout layoutAttach6;
    private Button btnNext;
    private Button  btnPrevious;
    private TextView txtTitle;
    private TextView txtAttach1;
    private TextView txtAttach2;
    private TextView txtAttach3;
    private TextView txtAttach4;
    private TextView txtAttach5;
    private TextView txtAttach6;
    private Button btnConfirm;
    private Button btnClose;
    private AttachDialogCallback mCallback = null;
    /**
     * Holds the six group containers in display order, so index i is the container for m_GroupList
     * entry i.
     */
    private List<LinearLayout> m_GroupLaYoutList = new ArrayList<LinearLayout>();
    /**
     * Keeps one list per group, aligned with m_GroupList; it holds the very Map objects tagged on
     * the tiles, so a count written to a tag is also seen here.
     */
    private List<List<Map<String,Object>>> m_SelectedList = new ArrayList<List<Map<String,Object>>>();
    /**
     * Each entry has the keys attach_grp_id, attach_grp_name, attach_grp_flg1 ("0" or "1") and
     * attach_grp_flg2 (the numeric part of the group's limit).
     */
    private List<Map<String,Object>> m_GroupList =  new ArrayList<Map<String,Object>>();
    private Context mContext;
    private String m_ArticleNum = "1";
    private cls_attach_menu m_ClsAttachMenu = new cls_attach_menu();
    /**
     * These tile lists run in parallel: index n in each list belongs to the nth tile created,
     * counting across all groups, so one index found in any list addresses the same tile in the
     * others.
     */
    private List<Button> m_AttachBtnList = new ArrayList<Button>();
    private List<TextView> m_AttachTVList = new ArrayList<TextView>();
    private List<TextView> m_AttachNameTVList = new ArrayList<TextView>();
    private List<TextView> m_AttachPriceTVList = new ArrayList<TextView>();
    private List<Button> m_AttachMinusBtnList = new ArrayList<Button>();
    private List<FrameLayout> m_AttachFrameList = new ArrayList<FrameLayout>();
    /**
     * Holds the 1-based position of the group on screen; it ranges from 1 to m_GroupList.size()
     * when groups exist.
     */
    private int iCurrentGrp = 1;

    /**
     * The layout has to be set before initViews, because findViewById returns views from that
     * layout.
     */
    public AttachDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.attachdialog);
        this.mContext = context;
        initViews();
    }

    private void initViews()
    {
        layoutAttach1 = (LinearLayout)findViewById(R.id.layout_Attach1);
        layoutAttach2 = (LinearLayout)findViewById(R.id.layout_Attach2);
        layoutAttach3 = (LinearLayout)findViewById(R.id.layout_Attach3);
        layoutAttach4 = (LinearLayout)findViewById(R.id.layout_Attach4);
        layoutAttach5 = (LinearLayout)findViewById(R.id.layout_Attach5);
        layoutAttach6 = (LinearLayout)findViewById(R.id.layout_Attach6);
        layoutGroup1 = (LinearLayout)findViewById(R.id.layout_grp1);
        layoutGroup2 = (LinearLayout)findViewById(R.id.layout_grp2);
        layoutGroup3 = (LinearLayout)findViewById(R.id.layout_grp3);
        layoutGroup4 = (LinearLayout)findViewById(R.id.layout_grp4);
        layoutGroup5 = (LinearLayout)findViewById(R.id.layout_grp5);
        layoutGroup6 = (LinearLayout)findViewById(R.id.layout_grp6);
        m_GroupLaYoutList.add(layoutGroup1);
        m_GroupLaYoutList.add(layoutGroup2);
        m_GroupLaYoutList.add(layoutGroup3);
        m_GroupLaYoutList.add(layoutGroup4);
        m_GroupLaYoutList.add(layoutGroup5);
        m_GroupLaYoutList.add(layoutGroup6);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtAttach1 = (TextView) findViewById(R.id.txtAttach1);
        txtAttach2 = (TextView) findViewById(R.id.txtAttach2);
        txtAttach3 = (TextView) findViewById(R.id.txtAttach3);
        txtAttach4 = (TextView) findViewById(R.id.txtAttach4);
        txtAttach5 = (TextView) findViewById(R.id.txtAttach5);
        txtAttach6 = (TextView) findViewById(R.id.txtAttach6);

        // Confirm starts hidden; ShowGrp and CheckCurrentGrpMemo decide its visibility once groups
        // are loaded.
        btnConfirm = (Button) findViewById(R.id.btnok);
        btnConfirm.setVisibility(View.INVISIBLE);
        btnClose = (Button) findViewById(R.id.btnclose);
        btnConfirm.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnConfirm.setText(Mod_Common.NLSTR("common/ok"));
        btnClose.setText(Mod_Common.NLSTR("common/back"));
        btnPrevious = (Button) findViewById(R.id.btnPrevious);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    /**
     * Copies the key fields into the dialog's own cls_attach_menu instead of keeping the caller's
     * object, then rebuilds every group and tile; the type copied here is the one checkMemoTypeNum
     * compares with "M".
     */
    public void resetData(cls_attach_menu clsAttachMenu, String strNum){

        m_ArticleNum = strNum;
        m_ClsAttachMenu.art_cd = clsAttachMenu.art_cd;
        m_ClsAttachMenu.attach_id = clsAttachMenu.attach_id;
        m_ClsAttachMenu.shop_id = clsAttachMenu.shop_id;
        m_ClsAttachMenu.type = clsAttachMenu.type;
        m_ClsAttachMenu.art_sell_price = clsAttachMenu.art_sell_price;

        // Only types M, S and P set a title; any other type leaves the previous title text in
        // place.
        if(m_ClsAttachMenu.type.equals("M")) {
            txtTitle.setText(Mod_Common.NLSTR("FormMain/memo"));
        } else if(m_ClsAttachMenu.type.equals("S") || m_ClsAttachMenu.type.equals("P")) {
            txtTitle.setText(Mod_Common.NLSTR("FormDishSub/title"));
        }

        loadData();
    }

    /**
     * Returns false, after a toast, when a tap (map set) or a confirm (map null) would break a
     * limit. sumtype counts selected items across all groups, leaving the tapped map out, and
     * sumnum adds up the counts in the current group. For type M at most 10 items may be selected:
     * a tap is refused once 10 others are selected, and a confirm only above 10. Otherwise a
     * limited group (flg1 1, flg2 > 0) is checked against its maximum.
     */
    private boolean checkMemoTypeNum(Map<String,Object> map){

        int sumnum = 0;
        int sumtype = 0;
        int grpflag = 0;
        int maxNum = 0;
        for(int i = 0; i<m_GroupList.size();i++){

            Map grpMap = m_GroupList.get(i);
            int flag1 = Mod_Common.StringToInt(grpMap.get("attach_grp_flg1"));
            int flag2 = Mod_Common.StringToInt(grpMap.get("attach_grp_flg2"));
            String attach_grp_id = Mod_Common.ObjectToString(grpMap.get("attach_grp_id"));

            for(int j=0; j<m_SelectedList.get(i).size(); j++) {
                Map<String,Object> mapTmp = m_SelectedList.get(i).get(j);

                // Comparison is by identity, so the tapped item itself is left out of the count of
                // items already selected.
                if(map != null && mapTmp == map)
                    continue;

                int memonum = Mod_Common.StringToInt(mapTmp.get("isselected"));
                if(memonum != 0) {
                    sumtype ++;
                }
            }
        }

        // Sums quantities, not items: a memo tapped three times adds 3 to sumnum.
        for(int j=0; j<m_SelectedList.get(iCurrentGrp - 1).size(); j++) {

            int memonum = Mod_Common.StringToInt(m_SelectedList.get(iCurrentGrp - 1).get(j).get("isselected"));
            sumnum += memonum;
        }

        Map grpMap = m_GroupList.get(iCurrentGrp - 1);
        grpflag = Mod_Common.StringToInt(grpMap.get("attach_grp_flg1"));
        maxNum = Mod_Common.StringToInt(grpMap.get("attach_grp_flg2"));

        // A type-M menu that already has 10 or more other selections skips the group-maximum check
        // and goes straight to the 10-item check below.
        if(!m_ClsAttachMenu.type.equals("M") || sumtype < 10) {
            // A tap is checked before its increment, so it fails once the sum reaches the maximum
            // (>=). A confirm checks the final sum, so it fails only above the maximum (>).
            if((maxNum > 0 && sumnum > maxNum && grpflag == 1 && map == null)
                    || (maxNum > 0 && sumnum >= maxNum && grpflag == 1 && map != null)) {
                // With a maximum of 1 the new tap replaces the old one. Example: A is selected
                // (sumnum 1) and B is tapped; 1 >= 1, so A's tile is reset and true lets B take
                // the count 1.
                if(maxNum == 1){

                    // Emptying the group's list here means the reset tiles drop out of
                    // m_SelectedList, and the loop below clears their labels, highlight and stored
                    // counts.
                    m_SelectedList.get(iCurrentGrp - 1).clear();
                    for(int i = 0; i< m_AttachMinusBtnList.size(); i++) {

                        Map<String,Object> map2 = (Map<String,Object>)m_AttachMinusBtnList.get(i).getTag();
                        TextView tv = (TextView)m_AttachTVList.get(i);
                        int curGrpIndex = Mod_Common.StringToInt(map2.get("curGrpIndex"));

                        // The tile lists span all groups, so only tiles whose curGrpIndex equals
                        // the current group are reset.
                        if(iCurrentGrp - 1 != curGrpIndex)
                            continue;

                        int isSelected = Mod_Common.StringToInt(map2.get("isselected"));
                        if(isSelected > 0) {
                            Button btnM = (Button) m_AttachMinusBtnList.get(i);
                            tv.setText("");
                            m_AttachFrameList.get(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
                            btnM.setVisibility(View.INVISIBLE);
                            isSelected = 0;
                            map2.put("isselected", isSelected);
                            m_AttachMinusBtnList.get(i).setTag(map2);
                        }
                    }
                }else {
                    // For larger maxima the tap is refused, and the toast text gets the maximum
                    // substituted for {num}.
                    Mod_Common.showToast(mContext, mContext.getString(R.string.attachdialog_message4).replace("{num}",Mod_Common.ToString(maxNum)));
                    return false;
                }
            }
        }else{

            // With map set, sumtype has already left the tapped item out, so 10 other selections
            // block an 11th; a confirm with exactly 10 passes.
            if(map != null && sumtype >= 10) {
                Mod_Common.showToast(mContext, mContext.getString(R.string.attachdialog_message3));
                return false;
            }else if(sumtype > 10){
                Mod_Common.showToast(mContext, mContext.getString(R.string.attachdialog_message3));
                return false;
            }
        }

        return true;
    }

    /**
     * Handles every click. Previous, next, confirm and back move between groups or finish, and any
     * other view is treated as part of a tile, found by its index in the parallel tile lists.
     */
    @Override
    public void onClick(View v) {

        Mod_SoundPool.play("soundtest");

        // Previous and next stop at the first and last group and redraw even when the index did
        // not change.
        if(v.equals(btnPrevious)){

           if(iCurrentGrp > 1)
             iCurrentGrp --;

            ShowGrp(iCurrentGrp);
        }else if(v.equals(btnNext)){

            if(iCurrentGrp < m_GroupList.size())
                iCurrentGrp ++;

            ShowGrp(iCurrentGrp);
        }else if(v.equals(btnConfirm)){

            // Confirm before the last group validates the current group and then advances; on the
            // last group it validates and then builds the result.
            if(iCurrentGrp < m_GroupList.size()) {

                if(checkMemoTypeNum(null)) {
                    iCurrentGrp++;
                    ShowGrp(iCurrentGrp);
                }
            } else {
                if (checkMemoTypeNum(null))
                    selectedFinished();
            }
        }else if(v.equals(btnClose)){

            // Back steps one group back, and only closes the dialog from the first group.
            if(iCurrentGrp > 1) {
                iCurrentGrp --;
                ShowGrp(iCurrentGrp);
            } else {
                dismiss();
            }
        } else {

            // The tile frame and its name and price labels all count as a plus tap on the tile's
            // main button, whose tag supplies the map.
            boolean isMinus = false;
            Map<String,Object> map = (Map<String,Object>)v.getTag();
            int n = -1;
            // indexOf on a list of another view type returns -1, so the lookups simply fall
            // through to the next list.
            int mL = m_AttachFrameList.indexOf(v);
            if(mL < 0)
                mL = m_AttachNameTVList.indexOf(v);

            if(mL < 0)
            mL = m_AttachPriceTVList.indexOf(v);

            if(mL >= 0) {

                n = mL;
                map = (Map<String,Object>)m_AttachBtnList.get(mL).getTag();
            }else{
                // A click on the red count label matches none of these lists, so n stays -1 and
                // the click does nothing.
                n = m_AttachBtnList.indexOf(v);
                if(n == -1) {
                    n = m_AttachMinusBtnList.indexOf(v);
                    isMinus = true;
                }

                map = (Map<String,Object>)v.getTag();
            }

            if(n >= 0 && map != null) {

                int curGrpIndex = Mod_Common.StringToInt(map.get("curGrpIndex"));
                int isSelected = Mod_Common.StringToInt(map.get("isselected"));
                Button btnM = (Button) m_AttachMinusBtnList.get(n);

                // A minus tap reads the current count from the count label, not from the map. That
                // label is filled only when the group maximum is above 1, and only then is the
                // minus button shown.
                if(isMinus) {

                   TextView tv = (TextView)m_AttachTVList.get(n);
                   // An empty label parses as 0 here, in which case the stray minus button is
                   // hidden and nothing else changes.
                   int selectednum = Mod_Common.StringToInt(tv.getText());
                   if(selectednum == 0){
                    btnM.setVisibility(View.INVISIBLE);
                    return;
                   }else {
                       isSelected = selectednum - 1;
                   }
                }else {

                    // A plus tap is validated before the increment; a maximum-1 group may reset
                    // the other tiles inside checkMemoTypeNum before this tile gets its count of
                    // 1.
                    if (!checkMemoTypeNum(map))
                        return;

                     isSelected ++;
                }

                TextView tv = (TextView)m_AttachTVList.get(n);
                Map grpMap = m_GroupList.get(iCurrentGrp - 1);
                int maxNum = Mod_Common.StringToInt(grpMap.get("attach_grp_flg2"));
                int grpflag = Mod_Common.StringToInt(grpMap.get("attach_grp_flg1"));

                // The count label and minus button appear only when the group maximum is above 1;
                // otherwise only the highlight marks a choice. The stored count is capped at the
                // maximum of a limited group.
                if(isSelected > 0) {
                    // Example for a limited group with maximum 3: taps give counts 1, 2, 3 with
                    // the label and minus button shown, and a fourth tap is refused by
                    // checkMemoTypeNum before it gets here.
                    m_AttachFrameList.get(n).setBackgroundColor(Color.parseColor("#FFC347"));
                    if(maxNum > 1) {
                        tv.setText(String.valueOf(isSelected));
                        btnM.setVisibility(View.VISIBLE);
                    }

                    if (grpflag == 1 && maxNum > 0 && isSelected > maxNum) {
                        isSelected = maxNum;
                    }
                }else {

                    // A count of zero resets the tile to white with no label and takes its map out
                    // of the group's selection list.
                    tv.setText("");
                    m_AttachFrameList.get(n).setBackgroundColor(Color.parseColor("#FFFFFF"));
                    btnM.setVisibility(View.INVISIBLE);
                    m_SelectedList.get(curGrpIndex).remove(map);
                }

                // All views of a tile share this map, so the new count is visible to every view of
                // the tile and to m_SelectedList at once.
                map.put("isselected", isSelected);
                v.setTag(map);

                // A map removed just above for a zero count is added back here with isselected 0.
                // selectedFinished skips such entries, and the count sums treat them as adding
                // nothing.
                if(!m_SelectedList.get(curGrpIndex).contains(map)){

                    m_SelectedList.get(curGrpIndex).add(map);
                }else {
                    // For an entry already present, every map in the group whose values contain
                    // the id string gets the new count; the tapped map was already updated above.
                    int i = 0;

                    if(curGrpIndex < m_SelectedList.size()) {

                    for (Map m : m_SelectedList.get(curGrpIndex)) {
                        if (m.containsValue(Mod_Common.ObjectToString(map.get("attach_detail_id")))) {
                            m_SelectedList.get(curGrpIndex).get(i).put("isselected", isSelected);
                        }
                            i++;
                        }
                    }
                }
                // Refreshes confirm after each change, so it appears as soon as a limited group
                // reaches its exact maximum.
                CheckCurrentGrpMemo();
            }
        }
    }

    /**
     * Shows confirm when the current group's summed count equals its maximum (maximum > 0), or
     * when the group's flg1 is 0. Example: maximum 3 with counts 2 and 1 gives 3, so confirm
     * shows. A group with flg1 1 and a maximum of 0 never shows it.
     */
    private void CheckCurrentGrpMemo() {

        if(iCurrentGrp <= m_GroupList.size()) {
            Map grpMap = m_GroupList.get(iCurrentGrp - 1);
            int sumnum = 0;
            int grpflag = Mod_Common.StringToInt(grpMap.get("attach_grp_flg1"));
            int maxNum = Mod_Common.StringToInt(grpMap.get("attach_grp_flg2"));
            for (int j = 0; j < m_SelectedList.get(iCurrentGrp - 1).size(); j++) {
                int memonum = Mod_Common.StringToInt(m_SelectedList.get(iCurrentGrp - 1).get(j).get("isselected"));
                sumnum += memonum;
            }
            if (((maxNum == sumnum) && (maxNum > 0)) || grpflag == 0) {
                btnConfirm.setVisibility(View.VISIBLE);
            } else {
                btnConfirm.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds the groups and tiles from scratch, shows only group 1, and leaves every count at
     * zero.
     */
    public void loadData() {

        m_GroupList.clear();
        m_SelectedList.clear();

        // Without an attach_id no groups are built, so the dialog opens empty and ShowGrp returns
        // early.
        if(m_ClsAttachMenu.attach_id != null) {

            t_dish mainMenu =  Mod_Init.t_dish_ActivityGroup;
        m_GroupList.clear();
        // The groups come from the dish held in Mod_Init, not from the copied menu. The string is
        // "|"-separated "id!limit" pairs, and any part without exactly one "!" is skipped.
        String[] m_dish_memogroups = mainMenu.getMemogroup().split("\\|");
        for(int i=0; i<m_dish_memogroups.length; i++) {
            HashMap<String,Object> tmpMap = new HashMap<String,Object>();
            String[] sData = m_dish_memogroups[i].split("!");
            if (sData.length==2) {
                String memogroup_id = sData[0];
                tmpMap.put("attach_id", mainMenu.getId());
                tmpMap.put("attach_grp_id",memogroup_id);
                tmpMap.put("type","M");
                tmpMap.put("attach_grp_name",Mod_Master.getMemoGroup(memogroup_id).getName());
                // A limit starting with "m" sets flg1 to "0", anything else sets "1", and flg2
                // keeps the limit with "m" removed. Example: "12!m3" gives flg1 0 and flg2 3;
                // "7!2" gives flg1 1 and flg2 2.
                if (sData[1].startsWith("m")){
                    tmpMap.put("attach_grp_flg1", "0");
                }
                else{
                    tmpMap.put("attach_grp_flg1", "1");
                }
                tmpMap.put("attach_grp_flg2", sData[1].replace("m",""));
                tmpMap.put("attach_grp_ord",  Mod_Common.ToString(i));
                m_GroupList.add(tmpMap);
            }
        }
        }

        // All six containers are hidden first, so any containers beyond the current group count
        // stay hidden after a reload with fewer groups.
        for(int i = 0; i< m_GroupLaYoutList.size(); i++){

           m_GroupLaYoutList.get(i).setVisibility(LinearLayout.INVISIBLE);
        }

        iCurrentGrp = 1;

        // Only the first six groups get a heading and tiles, since there are exactly six
        // containers; m_SelectedList below still gets one list per group.
        if(m_GroupList.size() > 0){

            txtAttach1.setText(getGroupName(0));
            loadAttachDetail(0);
            m_GroupLaYoutList.get(0).setVisibility(LinearLayout.VISIBLE);
        }

        if(m_GroupList.size() > 1){

            txtAttach2.setText(getGroupName(1));
            loadAttachDetail(1);
            m_GroupLaYoutList.get(1).setVisibility(LinearLayout.VISIBLE);
        }

        if(m_GroupList.size() > 2){

            txtAttach3.setText(getGroupName(2));
            loadAttachDetail(2);
            m_GroupLaYoutList.get(2).setVisibility(LinearLayout.VISIBLE);
        }

        if(m_GroupList.size() > 3){

            txtAttach4.setText(getGroupName(3));
            loadAttachDetail(3);
            m_GroupLaYoutList.get(3).setVisibility(LinearLayout.VISIBLE);
        }

        if(m_GroupList.size() > 4){

            txtAttach5.setText(getGroupName(4));
            loadAttachDetail(4);
            m_GroupLaYoutList.get(4).setVisibility(LinearLayout.VISIBLE);
        }

        if(m_GroupList.size() > 5){

            txtAttach6.setText(getGroupName(5));
            loadAttachDetail(5);
            m_GroupLaYoutList.get(5).setVisibility(LinearLayout.VISIBLE);
        }

        // m_SelectedList must have one list per group before ShowGrp, because CheckCurrentGrpMemo
        // indexes it by the current group.
        for( int i = 0; i<m_GroupList.size(); i++){

            m_SelectedList.add(new ArrayList<Map<String,Object>>());
        }

        // ShowGrp hides every container except the first, after the loop above made them all
        // visible.
        ShowGrp(iCurrentGrp);
    }

    /**
     * Shows only the container for iGrp and then sets up the navigation buttons. Callers always
     * pass iCurrentGrp, which is also what the group lookup below reads.
     */
    private void ShowGrp(int iGrp ){

        switch (iGrp){
            case 1:

                if(m_GroupList.size() > 0){

                    layoutGroup1.setVisibility(LinearLayout.VISIBLE);
                }else{
                    layoutGroup1.setVisibility(LinearLayout.GONE);
                }

                layoutGroup2.setVisibility(LinearLayout.GONE);
                layoutGroup3.setVisibility(LinearLayout.GONE);
                layoutGroup4.setVisibility(LinearLayout.GONE);
                layoutGroup6.setVisibility(LinearLayout.GONE);
                layoutGroup5.setVisibility(LinearLayout.GONE);
                break;

            case 2:

                if(m_GroupList.size() > 1){

                    layoutGroup2.setVisibility(LinearLayout.VISIBLE);
                }else{
                    layoutGroup2.setVisibility(LinearLayout.GONE);
                }

                layoutGroup1.setVisibility(LinearLayout.GONE);
                layoutGroup3.setVisibility(LinearLayout.GONE);
                layoutGroup4.setVisibility(LinearLayout.GONE);
                layoutGroup6.setVisibility(LinearLayout.GONE);
                layoutGroup5.setVisibility(LinearLayout.GONE);
                break;

            case 3:

                if(m_GroupList.size() > 2){

                    layoutGroup3.setVisibility(LinearLayout.VISIBLE);
                }else{
                    layoutGroup3.setVisibility(LinearLayout.GONE);
                }

                layoutGroup2.setVisibility(LinearLayout.GONE);
                layoutGroup1.setVisibility(LinearLayout.GONE);
                layoutGroup4.setVisibility(LinearLayout.GONE);
                layoutGroup6.setVisibility(LinearLayout.GONE);
                layoutGroup5.setVisibility(LinearLayout.GONE);
                break;

            case 4:

                if(m_GroupList.size() > 3){

                    layoutGroup4.setVisibility(LinearLayout.VISIBLE);
                }else{
                    layoutGroup4.setVisibility(LinearLayout.GONE);
                }

                layoutGroup2.setVisibility(LinearLayout.GONE);
                layoutGroup3.setVisibility(LinearLayout.GONE);
                layoutGroup1.setVisibility(LinearLayout.GONE);
                layoutGroup6.setVisibility(LinearLayout.GONE);
                layoutGroup5.setVisibility(LinearLayout.GONE);
                break;

            case 5:

                if(m_GroupList.size() > 4){

                    layoutGroup5.setVisibility(LinearLayout.VISIBLE);
                }else{
                    layoutGroup5.setVisibility(LinearLayout.GONE);
                }

                layoutGroup2.setVisibility(LinearLayout.GONE);
                layoutGroup3.setVisibility(LinearLayout.GONE);
                layoutGroup1.setVisibility(LinearLayout.GONE);
                layoutGroup4.setVisibility(LinearLayout.GONE);
                layoutGroup6.setVisibility(LinearLayout.GONE);
                break;

            case 6:

                if(m_GroupList.size() > 5){

                    layoutGroup6.setVisibility(LinearLayout.VISIBLE);
                }else{
                    layoutGroup6.setVisibility(LinearLayout.GONE);
                }

                layoutGroup2.setVisibility(LinearLayout.GONE);
                layoutGroup3.setVisibility(LinearLayout.GONE);
                layoutGroup1.setVisibility(LinearLayout.GONE);
                layoutGroup4.setVisibility(LinearLayout.GONE);
                layoutGroup5.setVisibility(LinearLayout.GONE);
                break;
        }

        // With no groups, the button setup is skipped because there is no group map to read.
        if (m_GroupList.size() == 0)
            return;

        // A limited group (flg1 and flg2 both non-zero) hides previous and next, so the user
        // leaves it only through confirm or back, and confirm appears only at the exact total.
        Map grpMap = m_GroupList.get(iCurrentGrp - 1);
        int grpflag = Mod_Common.StringToInt(grpMap.get("attach_grp_flg1"));
        int maxNum = Mod_Common.StringToInt(grpMap.get("attach_grp_flg2"));

        if(grpflag != 0 && maxNum != 0) {
            btnPrevious.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.INVISIBLE);
            btnConfirm.setEnabled(true);

        }else {
            // An unlimited group shows previous and next, with confirm visible but disabled except
            // on the last group; CheckCurrentGrpMemo may then change confirm's visibility again.
            btnPrevious.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);

            btnPrevious.setEnabled(true);
            btnConfirm.setVisibility(View.VISIBLE);
            btnNext.setEnabled(true);
            btnConfirm.setEnabled(false);

            if (iCurrentGrp == 1)
                btnPrevious.setEnabled(false);

            // On the last group next is disabled and confirm enabled, so confirm becomes the way
            // to finish.
            if (iCurrentGrp >= m_GroupList.size()) {

                btnNext.setEnabled(false);
                btnConfirm.setEnabled(true);
            }
        }

        CheckCurrentGrpMemo();
    }

    /**
     * Fills the container for group index 0 to 5 with one tile per memo of that group. Each tile
     * is a frame holding the image button, name label, price label, red count label and minus
     * button, and each tile is appended to the parallel tile lists.
     */
    private void  loadAttachDetail(int index){

        LinearLayout layoutAttach = null;

        switch (index){
            case 0:

                layoutAttach = layoutAttach1;
                break;
            case 1:

                layoutAttach = layoutAttach2;
                break;
            case 2:

                layoutAttach = layoutAttach3;
                break;
            case 3:

                layoutAttach = layoutAttach4;
                break;
            case 4:

                layoutAttach = layoutAttach5;
                break;
            case 5:

                layoutAttach = layoutAttach6;
                break;
        }

        // The group's memo string is a "|"-separated list of memo ids, each looked up in
        // Mod_Master to get its id, name and price.
        Map<String,Object> map = m_GroupList.get(index);
        String strAttachGrpId = Mod_Common.ObjectToString(map.get("attach_grp_id"));
        List<Map<String,Object>> clsAttachDetailList = new ArrayList<Map<String,Object>>();
        t_memogroup m = Mod_Master.getMemoGroup(strAttachGrpId);
        String memo = m.getMemo();
        String[] sData2 = memo.split("\\|");

        for (int i=0; i<sData2.length; i++) {
            t_memo memo2 = Mod_Master.getMemo(sData2[i]);
            Map<String,Object> tmpMap = new HashMap<String,Object>();
            tmpMap.put("attach_detail_id",memo2.getId());
            tmpMap.put("attach_detail_name",memo2.getName());
            tmpMap.put("attach_detail_price",Mod_Common.ToString(memo2.getPrice()));
            clsAttachDetailList.add(tmpMap);
        }

        // Clearing the container removes only the views; the parallel tile lists keep their
        // earlier entries, so tile indexes keep counting up across reloads.
        layoutAttach.removeAllViews();
        float density = Mod_Init.mDensity;
        // Sizes are in dp times the screen density. Example at density 1.5: tile height 240 px,
        // margin 15 px, and a square button of 225 px inside a 720 px wide tile.
        int lineHeight = (int)(160.0f * density);
        int margin = (int)(10.0f * density);
        FrameLayout.LayoutParams paramsBtn = new FrameLayout.LayoutParams(lineHeight - margin, lineHeight - margin);

        for (int i = 0; i < clsAttachDetailList.size(); i++){
            Map<String,Object> subMap = clsAttachDetailList.get(i);
            // subMap, tmpMap and tmp2Map below all fetch the same element of clsAttachDetailList,
            // so every view of the tile is tagged with one Map, and the repeated puts overwrite
            // the same keys.
            subMap.put("curGrpIndex", index);
            subMap.put("isselected",0);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int)(480.0f*density), lineHeight);
            params2.setMargins(5,5,5,5);
            FrameLayout layoutAttach_num = new FrameLayout(mContext);
            layoutAttach_num.setLayoutParams(params2);
            layoutAttach_num.setOnClickListener(this);

            Button btn = new Button(mContext);
            // One LayoutParams object is shared by every button in this group, so a change to it
            // affects all of them.
            paramsBtn.gravity = Gravity.TOP | Gravity.LEFT;
            paramsBtn.leftMargin = margin/2;
            paramsBtn.topMargin = margin/2;
            btn.setLayoutParams(paramsBtn);
            btn.setTextSize(28);
            btn.setTextColor(Color.WHITE);

            // Uses the memo's own image when Mod_Common supplies one, and the default blue
            // drawable otherwise.
            String memoImg = Mod_Common.getMemoImg(Mod_Common.ObjectToString(subMap.get("attach_detail_id")));
            if (memoImg != null) {
                Drawable d = new BitmapDrawable(mContext.getResources(), Mod_Bitmap.LoadBMP(memoImg));
                btn.setBackgroundDrawable(d);
            } else {
                btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_blue_top_back));
            }

            btn.setOnClickListener(this);
            btn.setTag(subMap);
            layoutAttach_num.addView(btn);

            Map<String,Object> tmpMap =clsAttachDetailList.get(i);
            tmpMap.put("curGrpIndex", index);

            TextView tv = new TextView(mContext);
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.gravity = Gravity.RIGHT;
            layoutParams1.rightMargin = 5;
            tv.setLayoutParams(layoutParams1);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(28);
            // The name ends with two newlines and the price below starts with two, so both labels
            // can sit in the same top-right corner without drawing over each other.
            tv.setText(Mod_Common.ObjectToString(subMap.get("attach_detail_name")) + "\n\n");
            tv.setTag(tmpMap);
            tv.getPaint().setFakeBoldText(true);
            tv.setOnClickListener(this);
            layoutAttach_num.addView(tv);
            m_AttachNameTVList.add(tv);

            TextView tvPrice = new TextView(mContext);
            FrameLayout.LayoutParams layoutParamsPrice = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsPrice.gravity = Gravity.RIGHT;
            layoutParamsPrice.rightMargin = 5;
            tvPrice.setLayoutParams(layoutParamsPrice);
            tvPrice.setTextColor(Color.BLACK);
            tvPrice.setTextSize(28);
            // The price is parsed as a double and truncated to an int before formatting, so "12.9"
            // is shown as 12.
            int iPrint = (int)Mod_Common.ToDouble((String)subMap.get("attach_detail_price"));
            String priceStr = "\n\n" + Mod_Common.ToPrice(iPrint);
            tvPrice.setText(priceStr);
            tvPrice.setTag(tmpMap);
            tvPrice.getPaint().setFakeBoldText(true);
            tvPrice.setOnClickListener(this);
            layoutAttach_num.addView(tvPrice);
            m_AttachPriceTVList.add(tvPrice);

            tmpMap.put("isselected", 0);
            TextView tv1 = new TextView(mContext);
            FrameLayout.LayoutParams layoutParams11 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The count label sits bottom-right, 150 px in from the edge, leaving room for the
            // minus button placed 5 px from the same corner.
            layoutParams11.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams11.rightMargin = 150;
            layoutParams11.bottomMargin = 5;
            tv1.setLayoutParams(layoutParams11);
            tv1.setTextColor(Color.RED);
            tv1.setTextSize(28);
            tv1.setTag(tmpMap);
            tv1.getPaint().setFakeBoldText(true);
            tv1.setOnClickListener(this);
            layoutAttach_num.addView(tv1);

            Map<String,Object> tmp2Map = clsAttachDetailList.get(i);
            tmp2Map.put("curGrpIndex", index);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(50.0f*density), (int)(35.0f*density));
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams.rightMargin = 5;
            layoutParams.bottomMargin = 5;

            Button btnMinus = new Button(mContext);
            tmp2Map.put("isselected",0);
            btnMinus.setLayoutParams(layoutParams);
            btnMinus.getPaint().setFakeBoldText(true);
            btnMinus.setBackgroundResource(R.drawable.subdish);
            btnMinus.setTextSize(25);
            btnMinus.setTag(tmp2Map);
            btnMinus.setOnClickListener(this);
            btnMinus.setVisibility(View.INVISIBLE);
            layoutAttach_num.addView(btnMinus);

            layoutAttach.addView(layoutAttach_num);

            // These adds keep the four lists at the same index for this tile; the name and price
            // lists were added to above at the same point in the loop.
            m_AttachMinusBtnList.add(btnMinus);
            m_AttachBtnList.add(btn);
            m_AttachTVList.add(tv1);
            m_AttachFrameList.add(layoutAttach_num);
        }
    }

    /** 释放内存 */
    private void releaseMemory() {
        m_AttachBtnList.clear();
        m_AttachMinusBtnList.clear();
        m_AttachTVList.clear();
        m_AttachNameTVList.clear();
        m_AttachPriceTVList.clear();
        m_AttachFrameList.clear();
        // With the lists nulled, the tiles can no longer be looked up, so this runs only from
        // selectedFinished once the choice has been handed to the callback.
        m_AttachBtnList = null;
        m_AttachMinusBtnList = null;
        m_AttachTVList = null;
        m_AttachNameTVList = null;
        m_AttachPriceTVList = null;
        m_AttachFrameList = null;
    }

   /**
    * The receiver gets the copied menu, the article number passed to resetData, and one string per
    * selected memo.
    */
   public interface AttachDialogCallback{

        public void attachSelectFinished(cls_attach_menu clsAttachMenu, String strNum, List<String> data);
    }

   /**
    * Without a callback set, selectedFinished builds the list but does nothing with it.
    */
   public void setCallback(AttachDialogCallback callback)
    {
        this.mCallback = callback;
    }

    /**
     * Turns every entry with a non-zero count into "id,name,num,price", working through groups in
     * order and then entries in selection order. Example: id 5, name Ice, count 2 and a stored
     * price "100" give "5,Ice,2,100".
     */
    private void selectedFinished(){

        Log.e("最后订单",m_SelectedList.toString());
        Log.e("最后订单",String.valueOf(m_SelectedList.size()));
        List<String> dish =new ArrayList<String>();
        if(m_SelectedList!=null&&m_SelectedList.size()>0){
            for (int i=0;i<m_SelectedList.size();i++){
                for (int j = 0;j<m_SelectedList.get(i).size();j++){
                    String id  = m_SelectedList.get(i).get(j).get("attach_detail_id").toString();
                    String name  = m_SelectedList.get(i).get(j).get("attach_detail_name").toString();
                    String num  = m_SelectedList.get(i).get(j).get("isselected").toString();
                    String price  = m_SelectedList.get(i).get(j).get("attach_detail_price").toString();
                    // Entries put back with a count of 0 after a minus tap are left out here.
                    if(!num.equals("0")) {
                        dish.add(id + "," + name + "," + num + "," + price);
                    }
               }
            }
        }
        // The tile lists are released before the callback runs and the group is reset to 1 after
        // it; the dialog is not dismissed here.
        if (mCallback != null) {
            releaseMemory();
            System.gc();
            mCallback.attachSelectFinished(m_ClsAttachMenu,m_ArticleNum,dish);
            iCurrentGrp = 1;
        }
    }

    /**
     * Limited groups (flg1 1 and a maximum above 0) get a "* " prefix on their heading, so the
     * user can tell which groups must reach an exact total.
     */
    private String getGroupName(int index){

        Map<String,Object> map = m_GroupList.get(index);
        int grpflag = Mod_Common.StringToInt(map.get("attach_grp_flg1"));
        int maxNum = Mod_Common.StringToInt(map.get("attach_grp_flg2"));

        if(grpflag == 1  && maxNum > 0){

            return "* " + Mod_Common.ObjectToString(map.get("attach_grp_name"));
        }

        return Mod_Common.ObjectToString(map.get("attach_grp_name"));
    }
}
