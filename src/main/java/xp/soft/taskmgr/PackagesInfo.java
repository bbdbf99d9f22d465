/*
 * Indexes the applications installed at build time by package name; later installs are not seen,
 * and a lookup that misses gives null.
 */
package xp.soft.taskmgr;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The installed applications, read once, by package name.
 */
public class PackagesInfo
{
	private final Map<String, ApplicationInfo> mApps = new HashMap<String, ApplicationInfo>();

	public PackagesInfo(Context context)
	{
		for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0))
		{
			// A repeated package name keeps the last entry.
			mApps.put(app.packageName, app);
		}
	}

	/**
	 * The application of that package, or null when it is not installed.
	 */
	public ApplicationInfo getInfo(String packageName)
	{
		return mApps.get(packageName);
	}
}
