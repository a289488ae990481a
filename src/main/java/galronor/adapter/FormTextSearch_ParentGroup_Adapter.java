/*
 * Extends the dish-select group adapter for the text-search screen. It inflates the row itself,
 * choosing the layout by device size, then lets the base class fill the name and highlight. Last,
 * it forces each row to the height set through setmHeight. The height is passed on to the base
 * class as well as kept here for the layout params.
 */
package galronor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import galronor.common.Mod_Init;
import galronor.master.t_group;
import galronor.semoor.R;

/**
 * Parent category grid of FormTextSearch. It is FormDishSelect_Group_Adapter (name, selection
 * highlight, mSelectedIndex) on the fromtextsearch_group_item rows, with the row height applied.
 */
public class FormTextSearch_ParentGroup_Adapter extends FormDishSelect_Group_Adapter {
	private int mHeight = 0;

	private LayoutInflater layoutInflater;

	public FormTextSearch_ParentGroup_Adapter(Context context, List<t_group> parentDataList) {
		super(context, parentDataList);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public void setmHeight(int height) {
		super.setmHeight(height);
		this.mHeight = height;
	}

	/**
	 * The row view is inflated here, so the base class only fills it. Every row gets height
	 * mHeight; until setmHeight is called it is 0, which gives zero-height rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null && getItem(position) != null) {
			// A Mod_Init.SizeOfDevice below 7.4 gets the _8inch row layout. A reused convertView
			// keeps whichever layout it was first inflated with.
			if (Mod_Init.SizeOfDevice < 7.4) {
				convertView = layoutInflater.inflate(R.layout.fromtextsearch_group_item_8inch, null);
			} else {
				convertView = layoutInflater.inflate(R.layout.fromtextsearch_group_item, null);
			}
		}
		// When the item is null, nothing is inflated here and convertView is passed on as it came.
		View view = super.getView(position, convertView, parent);
		if (view != null) {
			LinearLayout group_layout = ViewHolder.get(view, R.id.group_layout_1);
			// The width fills the parent. New params are set on every call, because a recycled row
			// may carry an older height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight);
			group_layout.setLayoutParams(params);
		}
		return view;
	}
}
