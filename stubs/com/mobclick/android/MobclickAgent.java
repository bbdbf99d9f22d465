/*
 * All methods are empty and return at once.
 */
package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics and update-check SDK, which no package registry serves. It sends
 * nothing, and update finds no newer version.
 */
public class MobclickAgent
{
	public static void setReportPolicy(int policy)
	{
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi)
	{
	}

	public static void update(Context context)
	{
	}

	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}
}
