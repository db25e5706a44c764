/*
 * Stand-in for the StartApp ad service, which cannot be had here: it shows no ad and only logs
 * each call, so that the screens that use it run.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd
{
	private static final String TAG = "StartAppAd";
	private final String owner;

	public StartAppAd(Context context)
	{
		owner = context.getClass().getSimpleName();
	}

	public void showAd()
	{
		Log.i(TAG, "showAd from " + owner + ": no ad in this stand-in");
	}

	public void loadAd()
	{
		Log.i(TAG, "loadAd from " + owner + ": no ad in this stand-in");
	}

	public void onBackPressed()
	{
		Log.i(TAG, "onBackPressed from " + owner + ": no ad in this stand-in");
	}
}
