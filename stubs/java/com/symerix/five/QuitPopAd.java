package com.symerix.five;

import android.app.Activity;

/**
 * Stand-in for the quit ad of the ad SDK. It shows no ad and ends the activity, as the no-ad
 * branch does.
 */
public class QuitPopAd {
	private static final QuitPopAd instance = new QuitPopAd();

	public static QuitPopAd getInstance() {
		return instance;
	}

	public void show(Activity activity) {
		activity.finish();
	}
}
