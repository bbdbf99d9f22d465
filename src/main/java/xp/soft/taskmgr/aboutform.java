/*
 * Shows the application's label as the whole content of a single TextView screen.
 */
package xp.soft.taskmgr;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class aboutform extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText(getApplicationInfo().loadLabel(getPackageManager()));
		setContentView(name);
	}
}
