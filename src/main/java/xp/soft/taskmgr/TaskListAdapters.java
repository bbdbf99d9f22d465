/*
 * Adds each DetailProcess's icon at the left of its text row; a null icon clears any icon a
 * recycled row carried.
 */
package xp.soft.taskmgr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TaskListAdapters
{
	/**
	 * The process rows, each with its application's icon where installed.
	 */
	public static class ProcessListAdapter extends TaskAdapters
	{
		public ProcessListAdapter(Context context, List<DetailProcess> rows)
		{
			super(context, rows);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The root of simple_list_item_1 is a TextView, so the cast holds.
			TextView row = (TextView) super.getView(position, convertView, parent);
			row.setCompoundDrawablesWithIntrinsicBounds(((DetailProcess) getItem(position)).mIcon, null, null, null);
			return row;
		}
	}
}
