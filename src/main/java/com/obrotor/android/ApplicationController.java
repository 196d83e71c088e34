/*
 * Holds the app-wide objects: onCreate stores this Application in a static field and builds the
 * preference and request managers, which other classes reach through getInstance(). The analytics
 * tracker is built only when first asked for.
 */
package com.obrotor.android;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obrotor.android.manager.PreferenceManager;
import com.obrotor.android.manager.RequestManager;

public class ApplicationController extends Application {
	private static ApplicationController instance;

	private PreferenceManager preferenceManager;
	private RequestManager requestManager;
	private Tracker tracker;

	public static ApplicationController getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() returns null until this runs; Android creates the Application before any
		// activity, so activities find it set.
		instance = this;
		preferenceManager = new PreferenceManager(this);
		requestManager = new RequestManager(this);
	}

	public PreferenceManager getPreferenceManager() {
		return preferenceManager;
	}

	public RequestManager getRequestManager() {
		return requestManager;
	}

	synchronized public Tracker getDefaultTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		}
		return tracker;
	}
}
