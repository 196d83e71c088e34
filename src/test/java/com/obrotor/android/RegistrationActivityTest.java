/*
 * Robolectric tests of RegistrationActivity against a loopback HTTP server, started before each
 * test on the port and path of REGISTER_AND_GET_TOKEN_URL and stopped after it. submit() fills the
 * three fields and clicks submit, and awaitAnswer() waits for a toast or a started activity. A
 * success must open MainActivity with the email and token and save both. Form errors and refused
 * registrations must show their toasts.
 */
package com.obrotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.analytics.Tracker;
import com.obrotor.android.manager.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
	private final SiteServer site = new SiteServer();
	private RegistrationActivity activity;

	@Before
	public void startSite() throws Exception {
		// The URL needs an explicit port, since URI.getPort() gives -1 without one, and a host on
		// this machine, since the server listens only on loopback.
		URI register = URI.create(RequestManager.REGISTER_AND_GET_TOKEN_URL);
		site.start(register.getPort(), register.getPath());
		activity = Robolectric.setupActivity(RegistrationActivity.class);
	}

	@After
	public void stopSite() {
		site.stop();
	}

	private void submit(String email, String password, String confirmation) {
		((EditText) activity.findViewById(R.id.registration_email_input)).setText(email);
		((EditText) activity.findViewById(R.id.registration_password_input)).setText(password);
		((EditText) activity.findViewById(R.id.registration_password_confirmation_input)).setText(confirmation);
		activity.findViewById(R.id.submit_registration_button).performClick();
	}

	// Volley delivers the site's answer on the main looper.
	private void awaitAnswer() throws InterruptedException {
		// Runs at most 400 rounds of 25 ms, about 10 s, stopping at the first toast or started
		// activity; a timeout returns quietly and leaves the asserts to fail.
		for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null
				&& shadowOf(activity).peekNextStartedActivity() == null; i++) {
			Thread.sleep(25);
			// Runs the tasks queued on the main looper so far, so the response callback can fire
			// between sleeps.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void newEmailSignsIn() throws Exception {
		submit("anne@example.org", "secret", "secret");
		awaitAnswer();
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("anne@example.org", main.getStringExtra("EMAIL"));
		assertNotNull(main.getStringExtra("APP_TOKEN"));
		assertEquals("anne@example.org", ApplicationController.getInstance().getPreferenceManager().getString("email"));
		assertEquals(main.getStringExtra("APP_TOKEN"), ApplicationController.getInstance().getPreferenceManager().getString("app_token"));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowLog.getLogsForTag(Tracker.TAG).get(0).msg.startsWith("REGISTRATION_SCREEN"));
	}

	@Test
	public void errorsShowTheirToastAndSendNothing() throws Exception {
		submit("bob@example.org", "secret", "");
		// An empty confirmation ends with no toast, unlike the mismatch below.
		assertNull(ShadowToast.getLatestToast());
		submit("bob@example.org", "secret", "other");
		assertEquals("Confirmation de mot de passe invalide.", ShadowToast.getTextOfLatestToast());

		// Neither try above reached the site: bob is still new to it.
		ShadowToast.reset();
		submit("bob@example.org", "secret", "secret");
		awaitAnswer();
		assertNotNull(shadowOf(activity).getNextStartedActivity());

		// A fresh activity is needed because the last one started MainActivity and is finishing;
		// the server still holds that email from the registration above.
		activity = Robolectric.setupActivity(RegistrationActivity.class);
		submit("bob@example.org", "other", "other");
		awaitAnswer();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Un compte existe déja avec cet email"));

		// Cleared so awaitAnswer waits for a new toast instead of stopping at once on the old one.
		ShadowToast.reset();
		submit("bob.example.org", "secret", "secret");
		awaitAnswer();
		assertEquals("Email ou mot de passe est invalide.", ShadowToast.getTextOfLatestToast());
	}
}
