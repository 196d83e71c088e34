// Stand-in for Google Analytics' Tracker (analytics service, not served here): logs each hit with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	public static final String TAG = "GoogleAnalytics";

	private String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Only logs, whereas the real Tracker dispatches the hit to Analytics.
	 */
	public void send(Map<String, String> hit) {
		Log.i(TAG, screenName + " " + hit);
	}
}
