/*
 * Decides where the app opens. When an email and an app token are both saved in preferences, it
 * passes them to MainActivity as EMAIL and APP_TOKEN extras and closes itself. Otherwise it shows
 * its layout, whose button opens RegistrationActivity.
 */
package com.obrotor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrotor.android.manager.PreferenceManager;

public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved session goes straight to the site.
		PreferenceManager preferenceManager = ApplicationController.getInstance().getPreferenceManager();
		String email = preferenceManager.getString("email");
		String app_token = preferenceManager.getString("app_token");
		if (email != null && app_token != null) {
			Intent mainWebviewIntent = new Intent(this, MainActivity.class);
			mainWebviewIntent.putExtra("EMAIL", email);
			mainWebviewIntent.putExtra("APP_TOKEN", app_token);
			startActivity(mainWebviewIntent);

			// finish keeps this screen off the back stack, and return skips setContentView so no
			// layout is built for a screen that is closing.
			finish();
			return;
		}

		setContentView(R.layout.activity_start);
		findViewById(R.id.start_registration_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StartActivity.this, RegistrationActivity.class));
			}
		});
	}
}
