/*
 * Keeps references to the layouts of one list row and collects the dish cells shown in it. The
 * constructor stores the row's position and then calls reset, so every new row starts visible with
 * no data row bound. Cells are added one at a time with add.
 */
package galronor.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import galronor.semoor.R;

public class FormTextSearch_DishItemRow
{
	public LinearLayout ll;
	public LinearLayout ll_row,ll_row_content;

	private WeakReference<Context> m_context;
	private boolean enable = false;
	private boolean check = false;
	/**
	 * 行索引
	 */
	public int rowIndex=-1;
	
	/**
	 * Index of the data row shown in this row. -1 means nothing is bound, and reset puts it back
	 * to -1.
	 */
	public int dataRowIndex=-1;
	
	public ArrayList<FormTextSearch_DishItem> menuArr = new ArrayList<FormTextSearch_DishItem>();
		
	/**
	 * The index becomes rowIndex, while dataRowIndex is left to reset. A recycled row can be reset
	 * again later without looking up its views a second time.
	 */
	public FormTextSearch_DishItemRow(Context context, View v, int index)
	{
		m_context = new WeakReference<Context>(context);

		this.ll = (LinearLayout)v.findViewById(R.id.ll);
		this.ll_row = (LinearLayout)v.findViewById(R.id.ll_row);
		this.ll_row_content = (LinearLayout) v.findViewById(R.id.ll_row_content);
	
		this.rowIndex = index;
		reset();
	}

	/**
	 * Appends to the end with no null check or duplicate check, so menuArr keeps the cells in the
	 * order they were added.
	 */
	public void add(FormTextSearch_DishItem menuItem) {
		
		this.menuArr.add(menuItem);
	}
	
	public void reset(){
		this.ll_row.setVisibility(View.VISIBLE);
		this.dataRowIndex = -1;
	}
}
