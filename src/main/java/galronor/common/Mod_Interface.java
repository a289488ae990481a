/*
 * Declares the callback contracts used between screens: layout building and button touches,
 * OK/cancel and yes/no dialog choices, socket replies, sub-memo results, and paging. The static
 * fields at the end hold one listener per dialog or form as plain shared slots. Each slot starts
 * null, and a later assignment replaces the earlier one.
 */
package galronor.common;

import android.widget.LinearLayout;

import galronor.model.Btn;

import org.dom4j.Element;

public class Mod_Interface {


    public interface OnLayoutListener {
        void onAddBtn(Element e, Btn btn);

        /**
         * Receives the XML name, the screen element being parsed, the layout to fill, and the
         * orywidth and oryheight values.
         */
        void onParseXmlPage(String xml, Element screen, LinearLayout ly, int orywidth, int oryheight);

        void onScrollTo();

        void onTouchBtnDown(Btn btn);

        void onTouchBtnUp(Btn btn);
    }

    public interface OnFormOrderListener {
        void onClickBack();

        void onClickCancel();

        void onClickOk();
    }

    //点击ok，做动作
    public interface OnClickOkListener {
        void onClickOk();
    }

    //点击ok，取消，做动作
    public static interface OnClickOkCancelListener {
        void onClickCancel();

        void onClickOk();
    }
    //询问方法，点击是/否
    public static interface OnClickYesNoListener {
        void onClickYes();

        void onClickNo();
    }

    public static interface OnClickNoListener {
        void onClickNo();
    }

    public static interface OnDialogListener {
        void onDialog();
    }

    public interface OnSocketRetListener {
        void onSocketRet(String Msg);
    }

    public static interface OnTouchBtnListener {
        //对触摸按钮的响应
        void onTouchBtn(Btn btn);
    }

    public interface OnSubMemoRetListener {
        void onSubMemoRet(String data);
    }

    /**
     * Paging contract. LoadData fills the grid, the four navigation calls move between pages, and
     * getPageNow with getPageCount report the current position.
     */
    public interface DataGridView {
        void LoadData();

        int getPageCount();

        int getPageNow();

        void firstPage();

        void prevPage();

        void nextPage();

        void lastPage();
    }

    /**
     * Shared listener slots, one per form. Only one listener can be held per slot at a time, and
     * each starts null.
     */
    public static OnClickOkListener FormGroupListener = null;
    public static OnClickOkListener FormDishAddoListener = null;
    public static OnClickOkListener FormLoginListener = null;

    public static OnClickOkListener FormExitLoginListener = null;

    public static OnClickOkListener FormAlcoholTypeListener = null;
    public static OnClickOkListener FormMessageBox2Listener = null;
    public static OnClickOkCancelListener FormMessageBox2Listener2 = null;
    public static OnClickOkListener FormOrderOkListener = null;
    public static OnClickOkListener FormMessageBox1Listener1 = null;
    public static OnFormOrderListener FormOrderListener = null;
    public static OnTouchBtnListener FormTableSelectListener = null;
    public static OnTouchBtnListener FormTableSelectConfirmListener = null;
    public static OnSubMemoRetListener FormSubMemoListener = null;


}
