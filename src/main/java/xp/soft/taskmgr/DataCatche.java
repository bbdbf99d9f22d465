/*
 * Static labels; NetMeterService writes its CPU share into Cpu.
 */
package xp.soft.taskmgr;

import android.widget.TextView;

/**
 * The status row's labels, shared by the activity and the service.
 */
public class DataCatche
{
	public static TextView Task;

	public static TextView Cpu;
}
