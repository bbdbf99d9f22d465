/*
 * Builds one process row at construction: the first package of the process names it, the installed
 * application gives label and icon when known, and memory and launch intent are read then and
 * never refreshed. The list adapter shows the row through toString and draws mIcon beside it.
 */
package xp.soft.taskmgr;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One row of the process list.
 */
public class DetailProcess
{
	private final String mPackageName;

	private final CharSequence mLabel;

	final Drawable mIcon;

	private final long mMemory;

	private final Intent mIntent;

	public DetailProcess(Context ctx, RunningAppProcessInfo process, PackagesInfo packages, ProcessInfo info)
	{
		PackageManager pm = ctx.getPackageManager();
		mPackageName = process.pkgList[0];
		ApplicationInfo app = packages.getInfo(mPackageName);
		// A process whose package is not installed shows its process name and has no icon.
		mLabel = app == null ? process.processName : app.loadLabel(pm);
		mIcon = app == null ? null : app.loadIcon(pm);
		mMemory = info.getMemory(process.pid);
		mIntent = pm.getLaunchIntentForPackage(mPackageName);
	}

	public String getPackageName()
	{
		return mPackageName;
	}

	/**
	 * The package's launch intent, or null when it has none.
	 */
	public Intent getIntent()
	{
		return mIntent;
	}

	@Override
	public String toString()
	{
		return mLabel + "  " + mMemory + " K";
	}
}
