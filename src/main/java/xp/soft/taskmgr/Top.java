/*
 * Computes each process's CPU share from /proc tick counters. It keeps one reading per pid, so
 * each call measures since the previous call for that pid on the same instance, and equal machine
 * totals give 0 instead of a division by zero.
 */
package xp.soft.taskmgr;

import java.util.HashMap;
import java.util.Map;

import xp.soft.taskmgr.tools.ProcessHelper;

/**
 * Each process's share of the CPU since this Top's previous reading of it.
 */
public class Top
{
	// pid -> {utime + stime, CPU total} at the previous reading
	private final Map<Integer, long[]> mLast = new HashMap<Integer, long[]>();

	/**
	 * The CPU times of the whole machine from /proc/stat: {total, idle + iowait}, in jiffies.
	 */
	public static long[] cpuTimes()
	{
		String[] f = ProcessHelper.read("/proc/stat").split("\n")[0].trim().split("\\s+");
		long total = 0;
		for (int i = 1; i < f.length; i++)
		{
			total += Long.parseLong(f[i]);
		}
		// Fields 4 and 5 after "cpu" are idle and iowait; the total sums every field on the line,
		// all cores together.
		return new long[] { total, Long.parseLong(f[4]) + Long.parseLong(f[5]) };
	}

	/**
	 * The share in percent; 0 for a pid that cannot be read.
	 */
	public int getCpu(int pid)
	{
		String stat = ProcessHelper.read("/proc/" + pid + "/stat");
		if (stat.length() == 0)
		{
			return 0;
		}
		// Fields after the command name, which may hold spaces; utime and stime are fields 14 and 15.
		String[] f = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
		long[] now = { Long.parseLong(f[11]) + Long.parseLong(f[12]), cpuTimes()[0] };
		long[] last = mLast.put(pid, now);
		if (last == null)
		{
			// A first reading counts from zero, which gives the share since boot.
			last = new long[2];
		}
		return now[1] == last[1] ? 0 : (int) ((now[0] - last[0]) * 100 / (now[1] - last[1]));
	}
}
