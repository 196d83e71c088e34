// Stand-in for Facebook's LoginManager (sign-in service, not served here): this app holds no Facebook session, so logging out only logs.
package com.facebook.login;

import android.util.Log;

public class LoginManager {
	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * Only logs, whereas Facebook's logOut clears the current access token.
	 */
	public void logOut() {
		Log.i("LoginManager", "logOut");
	}
}
