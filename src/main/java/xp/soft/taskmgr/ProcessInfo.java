/*
 * Reads a process's VmRSS from /proc/<pid>/status: a line such as "VmRSS:  12345 kB" gives 12345,
 * and a missing file gives 0.
 */
package xp.soft.taskmgr;

import xp.soft.taskmgr.tools.ProcessHelper;

/**
 * What one load reads of the running processes from /proc.
 */
public class ProcessInfo
{
	/**
	 * The process's resident memory in K (VmRSS), or 0 when it cannot be read.
	 */
	public long getMemory(int pid)
	{
		for (String line : ProcessHelper.read("/proc/" + pid + "/status").split("\n"))
		{
			if (line.startsWith("VmRSS:"))
			{
				return Long.parseLong(line.split("\\s+")[1]);
			}
		}
		return 0;
	}
}
