/*
 * An ArrayAdapter over its own copy of the rows. It renders each row with simple_list_item_1 and
 * toString and paints the row at selectItem light gray.
 */
package xp.soft.taskmgr;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a list, each shown as its text, with the chosen one highlighted.
 */
public class TaskAdapters extends ArrayAdapter<Object>
{
	// -1 until a row is chosen
	public int selectItem = -1;

	public TaskAdapters(Context context, List<?> rows)
	{
		super(context, android.R.layout.simple_list_item_1, new ArrayList<Object>(rows));
	}

	public void setSelectItem(int selectItem)
	{
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = super.getView(position, convertView, parent);
		// The background is set both ways because a recycled convertView may still carry an
		// earlier highlight.
		row.setBackgroundColor(position == selectItem ? Color.LTGRAY : Color.TRANSPARENT);
		return row;
	}
}
