package com.qhad.ads.sdk.adcore;

import android.app.Activity;

/**
 * Stand-in for the Qhad ad SDK, which no registry serves. It is an ad service and shows no ad:
 * each call returns at once.
 */
public class Qhad {
	public enum FLOAT_BANNER_SIZE { SIZE_DEFAULT }

	public enum FLOAT_LOCATION { BOTTOM }

	public static void showInterstitial(Activity activity, String adSpaceId, boolean testMode) {
	}

	public static void showFloatbannerAd(Activity activity, String adSpaceId, boolean testMode,
			FLOAT_BANNER_SIZE size, FLOAT_LOCATION location) {
	}
}
