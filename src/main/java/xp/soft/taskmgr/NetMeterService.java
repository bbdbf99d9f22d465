/*
 * A bound service whose Runnable samples once in onCreate and then reposts itself every 1000 ms on
 * the Handler of the thread that created the service, until onDestroy removes it. Each sample
 * turns /proc/stat, /proc/meminfo and TrafficStats counters into deltas since the previous sample.
 * The stored readings always advance, but labels and graphs are written only after setDisplay has
 * supplied views. Callers in the same process reach the instance through
 * NetMeterBinder.getService.
 */
package xp.soft.taskmgr;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.TextView;

import java.util.Vector;

import xp.soft.taskmgr.tools.ProcessHelper;

/**
 * Samples CPU, memory and traffic once a second and shows them on what setDisplay hands it.
 */
public class NetMeterService extends Service
{
	private static final String[] MEM_KEYS = { "MemTotal:", "MemFree:", "Cached:" };

	private static final String[] MEM_LABELS = { "总数: ", "可用: ", "系统缓存: " };

	private final IBinder mBinder = new NetMeterBinder();

	private final Handler mHandler = new Handler();

	private Vector<TextView> mInfoFields;

	private GraphView mGraph, mGraph2, mGraph3, mGraph4, mGraphnetEth, mGraphnetGprs;

	// The previous sample's readings: CPU {total, idle}, mobile bytes, other bytes
	private long[] mCpuLast = new long[2];

	private long mGprsLast, mEthLast;

	public class NetMeterBinder extends Binder
	{
		public NetMeterService getService()
		{
			return NetMeterService.this;
		}
	}

	private final Runnable mSample = new Runnable()
	{
		@Override
		public void run()
		{
			sample();
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		mSample.run();
	}

	@Override
	public void onDestroy()
	{
		mHandler.removeCallbacks(mSample);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * Only info, the memory rows in the order total, free, cache, and the graphs are written.
	 */
	public void setDisplay(Vector<TextView> stats, Vector<TextView> info, Vector<TextView> cpu, Vector<TextView> net, GraphView graph, GraphView graph2, GraphView graph3, GraphView graph4, GraphView grapheth, GraphView graphgprs)
	{
		mInfoFields = info;
		mGraph = graph;
		mGraph2 = graph2;
		mGraph3 = graph3;
		mGraph4 = graph4;
		mGraphnetEth = grapheth;
		mGraphnetGprs = graphgprs;
	}

	private void sample()
	{
		long[] cpu = Top.cpuTimes();
		long total = cpu[0] - mCpuLast[0];
		// The busy share is 100 minus the idle share of the elapsed jiffies: 200 elapsed with 150
		// idle gives 25. With no elapsed jiffies it gives 0 rather than dividing by zero.
		int use = total == 0 ? 0 : (int) (100 - (cpu[1] - mCpuLast[1]) * 100 / total);
		mCpuLast = cpu;

		long[] mem = new long[MEM_KEYS.length];
		for (String line : ProcessHelper.read("/proc/meminfo").split("\n"))
		{
			String[] f = line.split("\\s+");
			for (int i = 0; i < MEM_KEYS.length; i++)
			{
				if (f[0].equals(MEM_KEYS[i]))
				{
					// The second field is the value in kB; a key that is not found leaves 0.
					mem[i] = Long.parseLong(f[1]);
				}
			}
		}

		long gprs = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
		// Other traffic is the total minus mobile traffic. Each rate is the bytes since the
		// previous sample, so the first rate after start counts from 0.
		long eth = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes() - gprs;
		long gprsRate = gprs - mGprsLast, ethRate = eth - mEthLast;
		mGprsLast = gprs;
		mEthLast = eth;

		// The readings were stored above, so the first rate shown after setDisplay covers one
		// second, not everything since the start.
		if (mInfoFields == null)
		{
			return;
		}
		mGraph.add(use, 100);
		mGraph2.add(use, 100);
		DataCatche.Cpu.setText("CPU 使用: " + use + "%");
		for (int i = 0; i < MEM_KEYS.length; i++)
		{
			mInfoFields.get(i).setText(MEM_LABELS[i] + mem[i] + " K");
		}
		long used = mem[0] - mem[1] - mem[2];
		mGraph3.add(used, mem[0]);
		mGraph4.add(used, mem[0]);
		mGraphnetGprs.add(gprsRate, 0);
		mGraphnetEth.add(ethRate, 0);
	}
}
