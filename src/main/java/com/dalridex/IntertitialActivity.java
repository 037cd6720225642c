/*
 * Builds the interstitial screen: onCreate loads the layout and puts the bitmap that
 * LatestAppsParser left in its static field onto the image. It hooks the tap to the market intent
 * and registers finishReceiver last. A tap always ends in finish(), whether the market page opened
 * or a toast reported that nothing could open it. onDestroy undoes the registration.
 */
package com.dalridex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.newAmazingringtones.R;

/**
 * Shows the cross-promotion icon that LatestAppsParser prepared; a tap opens the market page of
 * the package stored under "interstitialAdPackageName". MainActivity.onStop closes it through the
 * local broadcast "finish_interstitial_activity".
 */
public class IntertitialActivity extends Activity
{
	/**
	 * Kept in a field so that the instance registered in onCreate is the same one onDestroy
	 * unregisters.
	 */
	BroadcastReceiver finishReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interstitial);

		ImageView image = (ImageView) findViewById(R.id.imgInterstitial);
		// With no parsed bitmap the ImageView keeps the layout's own drawable, and the tap still
		// opens the market page.
		if (LatestAppsParser.interstitialBitmap != null)
		{
			image.setImageBitmap(LatestAppsParser.interstitialBitmap);
		}
		image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent gp = new Intent(Intent.ACTION_VIEW);
				gp.setData(Uri.parse("market://details?id=" + UIApplication.prefs.getString("interstitialAdPackageName", "")));
				// Starting a market: URI needs an installed app that handles it. Without one,
				// startActivity throws, and catching it turns the failure into the gp_error toast.
				try
				{
					startActivity(gp);
				}
				catch (ActivityNotFoundException anf)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});

		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("finish_interstitial_activity"));
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering before super.onDestroy keeps LocalBroadcastManager from holding the
		// receiver after the activity is gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
}
