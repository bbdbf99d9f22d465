/*
 * Keeps a window of the 60 newest values, shifting the oldest out on each add, and redraws them
 * with mCpu as a polyline whose top is the larger of the last given max and the highest value in
 * the window.
 */
package xp.soft.taskmgr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the recent values that the service feeds it, scaled to their maximum.
 */
public class GraphView extends View
{
	// 1: also shows the newest value as memory in M
	public int isMem = 0;

	public Paint mCpu = makePaint(Color.GREEN);

	final long[] mValues = new long[60];

	private long mMax = 1;

	public GraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public Paint makePaint(int color)
	{
		Paint p = new Paint();
		p.setColor(color);
		p.setTextSize(14);
		return p;
	}

	/**
	 * Adds the newest value; the graph's top is max, or the highest recent value if that is more.
	 */
	public void add(long value, long max)
	{
		System.arraycopy(mValues, 1, mValues, 0, mValues.length - 1);
		mValues[mValues.length - 1] = value;
		// A max of 0, as the traffic graphs pass, becomes 1, so the scale rests on the values
		// alone and onDraw never divides by zero.
		mMax = Math.max(max, 1);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		long top = mMax;
		for (long v : mValues)
		{
			top = Math.max(top, v);
		}
		// 60 points make 59 gaps across the width.
		float w = (float) getWidth() / (mValues.length - 1);
		float h = getHeight();
		for (int i = 1; i < mValues.length; i++)
		{
			canvas.drawLine((i - 1) * w, h - mValues[i - 1] * h / top, i * w, h - mValues[i] * h / top, mCpu);
		}
		if (isMem == 1)
		{
			// Values are in K, so 524288 is drawn as 512M.
			canvas.drawText(mValues[mValues.length - 1] / 1024 + "M", 2, 14, mCpu);
		}
	}
}
