/*
 * Stores strings in one private SharedPreferences file named after the package; getString gives
 * null for a missing key, and apply updates memory at once while writing to disk later.
 */
package com.obrotor.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
	private SharedPreferences preferences;

	public PreferenceManager(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	// A null value removes the key.
	public void setString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public String getString(String key) {
		return preferences.getString(key, null);
	}
}
