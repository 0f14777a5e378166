package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK: the served 6.x has onPause and onResume but not
 * updateOnlineConfig or getConfigParams. There is no online config to read here, so every
 * parameter is empty, and nothing is reported.
 */
public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
