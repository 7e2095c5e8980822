/*
 * Stand-in for the ad network, which is not rebuilt here: it shows no ad, only logs which ad would
 * show, and none while ads are disabled.
 */
package util;

import android.app.Activity;
import android.util.Log;

public class AdHelper {
	private static final String TAG = "AdHelper";
	public static boolean disableAds = false;

	// The banner.
	public static void attach(Activity activity)
	{
		if (!disableAds)
			Log.i(TAG, "banner ad on " + activity.getLocalClassName());
	}

	// The interstitial; onClosed, when not null, runs once it is closed.
	public static void showAd(Activity activity, Runnable onClosed)
	{
		if (!disableAds)
			Log.i(TAG, "interstitial ad on " + activity.getLocalClassName());
		if (onClosed != null)
			onClosed.run();
	}
}
