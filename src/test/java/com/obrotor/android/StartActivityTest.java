/*
 * Checks both branches of StartActivity: with no saved session its button leads to
 * RegistrationActivity, and once email and app_token are stored, a new launch forwards them to
 * MainActivity and finishes.
 */
package com.obrotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Test
	public void launchOpensRegistrationOrTheSavedSession() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(R.id.start_registration_button).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());

		// Preferences written here carry over to the second launch in the same test, so saving
		// both keys switches it to the session branch.
		ApplicationController.getInstance().getPreferenceManager().setString("email", "anne@example.org");
		ApplicationController.getInstance().getPreferenceManager().setString("app_token", "t1");
		start = Robolectric.setupActivity(StartActivity.class);
		next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("anne@example.org", next.getStringExtra("EMAIL"));
		assertEquals("t1", next.getStringExtra("APP_TOKEN"));
		assertTrue(start.isFinishing());
	}
}
