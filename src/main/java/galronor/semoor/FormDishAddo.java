/*
 * Lets the user build a new order from a history of earlier dishes. The history arrives as a
 * socket string in the "ret" extra and is shown as one paged list; tapping a history row adds one
 * of that dish to a second paged "selected" list, and tapping a selected row takes one away. Both
 * lists fill fixed rows of Btn cells, which onAddBtn collects while FormDishAddo.xml loads by
 * cloning one template row per column. The order button copies every selected dish and its
 * quantity into Order, notifies Mod_Interface.FormDishAddoListener and closes.
 */
package galronor.semoor;

import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import galronor.common.Mod_Common;
import galronor.common.Mod_CommonSpe;
import galronor.common.Mod_Init;
import galronor.common.Mod_Interface;
import galronor.common.Mod_Socket;
import galronor.master.t_dish;
import galronor.model.Btn;
import galronor.model.Order;

import org.dom4j.Element;

public class FormDishAddo extends BascActivity {
	private final int lineheight = 62;
	/**
	 * Rows per page, derived from the row height: 62 / 62 * 6 gives 6.
	 */
	private final int pagesize = lineheight / 62 * 6;
	private ListBtn[] btns_history = null;
	private ListBtn[] btns_selected = null;
	private List<t_dish> dish_selected = null;
	private FormDishAddoList formdishaddolist_history = null;
	private FormDishAddoList formdishaddolist_selected = null;

	private Btn page_number, dishAddo_next, dishAddo_previous;
	private Btn cancel;
	private Btn dishaddo_page_number, dishAddo_next2, dishAddo_previous2;
	private Btn funcOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Mod_Init.g_FormDishAddo = this;

		btns_history = new ListBtn[pagesize];
		for (int i = 0; i < pagesize; i++) {
			btns_history[i] = new ListBtn();
		}
		
		btns_selected = new ListBtn[pagesize];
		for (int i = 0; i < pagesize; i++) {
			btns_selected[i] = new ListBtn();
		}
		
		dish_selected = new ArrayList<t_dish>();
		
		String ret = getIntent().getStringExtra("ret");
		t_dish[] dish_history = Mod_CommonSpe
				.FillDISH(Mod_Socket.GetSocketArr(ret));
		
		formdishaddolist_history = new FormDishAddoList(btns_history, Mod_CommonSpe.ToArrayList(dish_history));
		// The selected list wraps dish_selected itself, so add and sub change what it shows on the
		// next LoadData.
		formdishaddolist_selected = new FormDishAddoList(btns_selected,dish_selected);

		LayoutMain = new BascLayout(this, new Mod_Interface.OnLayoutListener() {
			@Override
			public void onTouchBtnUp(Btn btn) {
				String btntype = btn.getBtnType();
				if (btn.equals(cancel)) {
					finish();
				} else if (btn.equals(dishAddo_previous)) {
					formdishaddolist_history.prevPage();
					LoadData();
				} else if (btn.equals(dishAddo_next)) {
					formdishaddolist_history.nextPage();
					LoadData();
				} else if (btn.equals(dishAddo_previous2)) {
					formdishaddolist_selected.prevPage();
					LoadData();
				} else if (btn.equals(dishAddo_next2)) {
					formdishaddolist_selected.nextPage();
					LoadData();
				} else if (btntype.equals("dish_name_his")) {
					t_dish tmp = (t_dish) btn.sys_Tag;
					if (tmp != null) {
						add(tmp);
						LoadData();
					}
				} else if (btntype.equals("dish_name")) {
					t_dish tmp = (t_dish) btn.sys_Tag;
					if (tmp != null) {
						sub(tmp);
						LoadData();
					}
				}else if(btn.equals(funcOrder)){
					// Each selected dish is passed with its own quantity; the listener is called
					// only after every dish has been added.
					for (int i=0;i<dish_selected.size();i++){
						Order.Add(dish_selected.get(i), dish_selected.get(i).getQuantity());
					}
					if (Mod_Interface.FormDishAddoListener != null) {
						Mod_Interface.FormDishAddoListener.onClickOk();
					}
					finish();
					return;
					
				}
			}

			@Override
			public void onTouchBtnDown(Btn btn) {

			}
			
			@Override
			public void onScrollTo() {
			}
			
			@Override
			public void onParseXmlPage(String filename, Element page_root,LinearLayout Page, int x, int y) {

			}

			// Runs once per button in the page XML and keeps references to the controls the touch
			// handler compares against.
			@Override
			public void onAddBtn(Element page_root, Btn btn) {
				String btn_name = btn.getName();
				String btn_type = btn.getType();
				String btntype = btn.getBtnType();
				
				if (btn_name.equals("dishAddo_previous")) {
					dishAddo_previous = btn;
				} else if (btn_name.equals("dishAddo_next")) {
					dishAddo_next = btn;
				}else if (btn_name.equals("dishAddo_previous2")) {
					dishAddo_previous2 = btn;
				} else if (btn_name.equals("dishAddo_next2")) {
					dishAddo_next2 = btn;
				}else if(btn_name.equals("funcOrder")){
					funcOrder = btn;
				} else if (btn_type.equals("185")) {
					cancel = btn;
				} else if (btntype.equals("dish_name_his")) {
					// The button from the XML becomes row 0 of the column, and pagesize - 1 clones
					// are added below it at y = lineheight * i. With pagesize 6, the clones sit at
					// 62, 124, 186, 248 and 310.
					btns_history[0].dish_name = btn;
					for (int i = 1; i < pagesize; i++) {
						Btn clone = new Btn(page_root, "FormDishAddo.xml", 0, lineheight * i);
						LayoutMain.PageView.Btns.add(clone);
						btns_history[i].dish_name = clone;
					}
				} else if (btntype.equals("dish_addo_his")) {
					btns_history[0].dish_addo = btn;
					btns_history[0].dish_addo.setBtnType("lab");
					for (int i = 1; i < pagesize; i++) {
						Btn clone = new Btn(page_root, "FormDishAddo.xml", 0, lineheight * i);
						LayoutMain.PageView.Btns.add(clone);
						btns_history[i].dish_addo = clone;
						btns_history[i].dish_addo.setBtnType("lab");
					}
				} else if (btntype.equals("dish_num_his")) {
					btns_history[0].dish_num = btn;
					btns_history[0].dish_num.setBtnType("lab");
					for (int i = 1; i < pagesize; i++) {
						Btn clone = new Btn(page_root, "FormDishAddo.xml", 0, lineheight * i);
						LayoutMain.PageView.Btns.add(clone);
						btns_history[i].dish_num = clone;
						btns_history[i].dish_num.setBtnType("lab");
					}
				}else if (btntype.equals("dish_name")) {
					btns_selected[0].dish_name = btn;
					for (int i = 1; i < pagesize; i++) {
						Btn clone = new Btn(page_root, "FormDishAddo.xml", 0, lineheight * i);
						LayoutMain.PageView.Btns.add(clone);
						btns_selected[i].dish_name = clone;
					}
				} else if (btntype.equals("dish_addo")) {
					btns_selected[0].dish_addo = btn;
					btns_selected[0].dish_addo.setBtnType("lab");
					for (int i = 1; i < pagesize; i++) {
						Btn clone = new Btn(page_root, "FormDishAddo.xml", 0, lineheight * i);
						LayoutMain.PageView.Btns.add(clone);
						btns_selected[i].dish_addo = clone;
						btns_selected[i].dish_addo.setBtnType("lab");
					}
				} else if (btntype.equals("dish_num")) {
					btns_selected[0].dish_num = btn;
					btns_selected[0].dish_num.setBtnType("lab");
					for (int i = 1; i < pagesize; i++) {
						Btn clone = new Btn(page_root, "FormDishAddo.xml", 0, lineheight * i);
						LayoutMain.PageView.Btns.add(clone);
						btns_selected[i].dish_num = clone;
						btns_selected[i].dish_num.setBtnType("lab");
					}
				} else if (btntype.equals("page_number")) {
					page_number = btn;
					page_number.setBtnType("lab");
				} else if (btntype.equals("dishaddo_page_number")) {
					dishaddo_page_number = btn;
					dishaddo_page_number.setBtnType("lab");
				}
			}
		});
		setContentView(LayoutMain);
		LayoutMain.LoadXml("FormDishAddo.xml");


		// LoadData writes to page_number and to the row cells, so it must run after LoadXml has
		// assigned them.
		LoadData();
	}

	private void LoadData() {
		formdishaddolist_history.LoadData();
		// The label reads current page, a full-width slash, then page count, such as "2／3".
		page_number.setText(formdishaddolist_history.getPageNow() + "／" + formdishaddolist_history.getPageCount());
		formdishaddolist_selected.LoadData();
		dishaddo_page_number
				.setText(formdishaddolist_selected.getPageNow() + "／"
						+ formdishaddolist_selected.getPageCount());
	}

	/**
	 * Pages a list of dishes into a fixed array of row slots. PageCount is recomputed only in
	 * LoadData, so nextPage and lastPage use the count from the last refresh.
	 */
	private class FormDishAddoList implements Mod_Interface.DataGridView {
		private ListBtn[] btns = null;
		private List<t_dish> dish = null;
		private int pagesize = 0;
		private int PageNow = 0;
		private int PageCount = 0;

		public FormDishAddoList(ListBtn[] btns, List<t_dish> list) {
			this.btns = btns;
			this.dish = list;
			pagesize = btns.length;
			// PageCount stays 0 until the first LoadData.
			PageNow = 1;
		}

		@Override
		public void firstPage() {
			PageNow = 1;
		}

		@Override
		public void prevPage() {
			if (PageNow > 1) {
				PageNow--;
			}
		}

		@Override
		public void nextPage() {
			if (PageNow < PageCount) {
				PageNow++;
			}
		}

		@Override
		public void lastPage() {
			PageNow = PageCount;
		}

		@Override
		public void LoadData() {
			// A null list leaves the rows and PageCount as they were.
			if (dish != null) {
				PageCount = Mod_Common.getPageCount(dish.size(), pagesize);
				for (int i = 0; i < pagesize; i++) {
					// With 6 rows per page, row 0 of page 2 shows dish index 6; slots past the end
					// of the list are blanked.
					int index = (PageNow - 1) * pagesize + i;
					if (index < dish.size()) {
						String dish_name = dish.get(index).getName();
						double dish_num = dish.get(index).getQuantity();
						String dish_addo = "";
						// The sub-item text wins over the memo text when both are present; a dish
						// with neither shows an empty annotation.
						if (!dish.get(index).getSub().equals("")) {
							dish_addo = dish.get(index).SubString;
						} else if (!dish.get(index).getMemo().equals("")) {
							dish_addo = dish.get(index).MemoString;
						}
						btns[i].dish_name.setText(dish_name);
						// The row keeps the dish it shows, so a tap can find the dish without
						// looking up an index.
						btns[i].dish_name.sys_Tag = dish.get(index);
						btns[i].dish_num.setText(Mod_Common.ToQuantity(dish_num));
						btns[i].dish_addo.setText(dish_addo);
					} else {
						btns[i].dish_name.setText("");
						btns[i].dish_name.sys_Tag = null;
						btns[i].dish_num.setText("");
						btns[i].dish_addo.setText("");
					}

				}
			}
		}

		@Override
		public int getPageCount() {
			return PageCount;
		}

		@Override
		public int getPageNow() {
			return PageNow;
		}

	}

	class ListBtn {
		Btn dish_name = null;
		Btn dish_addo = null;
		Btn dish_num = null;
	}
	
	/**
	 * A selected entry matches when id, sub, memo and ink are all equal; a match only gains one.
	 * Otherwise a new dish is built with quantity 1 from the tapped one's fields, so the history
	 * entry's own quantity is never changed.
	 */
	private void add(t_dish tmp) {
		String id = tmp.getId();
		String sub = tmp.getSub();
		String memo = tmp.getMemo();
		String ink = tmp.getInk();
		for (int i = 0; i < dish_selected.size(); i++) {
			if (dish_selected.get(i).getId().equals(id)
					&& dish_selected.get(i).getSub().equals(sub)
					&& dish_selected.get(i).getMemo().equals(memo)
					&& dish_selected.get(i).getInk().equals(ink)) {
				dish_selected.get(i).addQuantity(1.0);
				return;
			}
		}
		t_dish tmp2 = new t_dish();
		tmp2.setId(id);
		tmp2.setSub(sub);
		tmp2.setQuantity(1.0);
		tmp2.setMemo(memo);
		tmp2.setInk(ink);
		tmp2.setName(tmp.getName());
		tmp2.setPrice(tmp.getPrice());
		tmp2.setSubgroup(tmp.getSubgroup());
		tmp2.setMemogroup(tmp.getMemogroup());
		dish_selected.add(tmp2);
	}

	/**
	 * Uses the same four-field match as add and takes one from the matching entry. The entry is
	 * removed only when its quantity reaches exactly 0.0.
	 */
	private void sub(t_dish tmp) {
		String id = tmp.getId();
		String sub = tmp.getSub();
		String memo = tmp.getMemo();
		String ink = tmp.getInk();
		for (int i = 0; i < dish_selected.size(); i++) {
			if (dish_selected.get(i).getId().equals(id)
					&& dish_selected.get(i).getSub().equals(sub)
					&& dish_selected.get(i).getMemo().equals(memo)
					&& dish_selected.get(i).getInk().equals(ink)) {
				dish_selected.get(i).subQuantity(1.0);
				if (dish_selected.get(i).getQuantity()==0.0) {
					dish_selected.remove(i);
				}
			}
		}
	}
}
