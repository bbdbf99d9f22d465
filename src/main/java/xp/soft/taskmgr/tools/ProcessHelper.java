/*
 * Builds the two list adapters from ActivityManager's running processes and reads /proc files for
 * the other classes. getRunningProcess keeps every process as a DetailProcess. getRunningTask
 * keeps only processes whose first package has a launch intent and shows them as text rows.
 */
package xp.soft.taskmgr.tools;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xp.soft.taskmgr.DetailProcess;
import xp.soft.taskmgr.PackagesInfo;
import xp.soft.taskmgr.ProcessInfo;
import xp.soft.taskmgr.TaskAdapters;
import xp.soft.taskmgr.TaskListAdapters;
import xp.soft.taskmgr.Top;
import xp.soft.taskmgr.taskmgr;

public class ProcessHelper
{
	public static TaskListAdapters.ProcessListAdapter getRunningProcess(ActivityManager am, Context ctx, PackagesInfo packageinfo, ProcessInfo pinfo, taskmgr main)
	{
		List<DetailProcess> rows = new ArrayList<DetailProcess>();
		for (RunningAppProcessInfo process : am.getRunningAppProcesses())
		{
			// Each row reads the package index, its status file and its launch intent once.
			rows.add(new DetailProcess(ctx, process, packageinfo, pinfo));
		}
		return new TaskListAdapters.ProcessListAdapter(main, rows);
	}

	/**
	 * One row for each running process whose package can be launched. The package stands
	 * between "%  (" and ")", where btnkillprocess2's listener reads it back.
	 */
	public static TaskAdapters getRunningTask(Context ctx, Top top)
	{
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = ctx.getPackageManager();
		List<String> rows = new ArrayList<String>();
		for (RunningAppProcessInfo process : am.getRunningAppProcesses())
		{
			String name = process.pkgList[0];
			Intent launch = pm.getLaunchIntentForPackage(name);
			if (launch != null)
			{
				// Each getCpu call also stores a reading, so the share covers the time since the
				// previous list built with the same Top, for example "Notes  3%
				// (com.example.notes)".
				rows.add(pm.resolveActivity(launch, 0).loadLabel(pm) + "  " + top.getCpu(process.pid) + "%  (" + name + ")");
			}
		}
		return new TaskAdapters(ctx, rows);
	}

	/**
	 * The whole text of a file, or "" when it cannot be read.
	 */
	public static String read(String path)
	{
		StringBuilder text = new StringBuilder();
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Every line, the last one included, ends with a newline; a file that cannot be
				// opened gives "".
				text.append(line).append('\n');
			}
			reader.close();
		}
		catch (IOException e)
		{
		}
		return text.toString();
	}
}
