/*
 * Robolectric tests of MainActivity's WebView. signIn() starts the activity with EMAIL and
 * APP_TOKEN extras, and the tests then call its WebViewClient through the shadow. Online, site
 * links stay in the WebView and other links go to ExternalPageActivity, whose result URL is loaded
 * back. Offline or after a load error, an HTML page linking to the failed URL is shown, and the
 * Android JavaScript interface ends the session on logout.
 */
package com.obrotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.Tracker;
import com.obrotor.android.manager.PreferenceManager;
import com.obrotor.android.manager.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Built on BASE_URL, so it follows the obrotor.site property just as the app does.
	 */
	private static final String SITE_LINK = RequestManager.BASE_URL + "/compte";
	private static final String OTHER_LINK = "https://elsewhere.example/page";

	/**
	 * Passes the session only as intent extras; no preferences are written.
	 */
	private MainActivity signIn() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("EMAIL", "anne@example.org").putExtra("APP_TOKEN", "t1");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void signedInSiteRoutesLinks() {
		MainActivity activity = signIn();
		WebView webView = activity.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(webView);
		assertTrue(shadow.getJavascriptInterface("Android") instanceof MainActivity.LogoutInterface);
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, SITE_LINK));
		// true means MainActivity took the link over, starting ExternalPageActivity for a result,
		// which the next lines read back.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, OTHER_LINK));

		ShadowActivity.IntentForResult external = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ExternalPageActivity.class.getName(), external.intent.getComponent().getClassName());
		assertEquals(OTHER_LINK, external.intent.getStringExtra("URL"));
		// Plays back the result ExternalPageActivity gives for a site link; MainActivity must then
		// load that link in its own WebView.
		shadowOf(activity).receiveResult(external.intent, Activity.RESULT_OK, new Intent().putExtra("URL", SITE_LINK));
		assertEquals(SITE_LINK, shadow.getLastLoadedUrl());
		assertTrue(ShadowLog.getLogsForTag(Tracker.TAG).get(0).msg.startsWith("WEBVIEW_SCREEN"));
	}

	@Test
	public void offlineErrorsAndNoSession() {
		ConnectivityManager connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = connectivityManager.getActiveNetworkInfo();
		shadowOf(connectivityManager).setActiveNetworkInfo(null);
		MainActivity activity = signIn();
		WebView webView = activity.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(webView);
		// Offline, even a site link is intercepted and replaced by an error page linking to it.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, SITE_LINK));
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains(SITE_LINK + "\">R&Eacute;ESSAYER"));
		// A load error for any URL builds the same page around the failing URL passed in, not
		// around the site link.
		shadow.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", OTHER_LINK);
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains(OTHER_LINK + "\">R&Eacute;ESSAYER"));
		shadowOf(connectivityManager).setActiveNetworkInfo(online);
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, SITE_LINK));

		// Without the EMAIL and APP_TOKEN extras, MainActivity sends the user to StartActivity and
		// closes.
		activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void logoutEndsTheSession() {
		// A session is saved first, so the null checks below show that logout removed it, not that
		// it was never there.
		PreferenceManager preferenceManager = ApplicationController.getInstance().getPreferenceManager();
		preferenceManager.setString("email", "anne@example.org");
		preferenceManager.setString("app_token", "t1");
		MainActivity activity = signIn();
		WebView webView = activity.findViewById(R.id.webView);
		((MainActivity.LogoutInterface) shadowOf(webView).getJavascriptInterface("Android")).logout();

		assertNull(preferenceManager.getString("email"));
		assertNull(preferenceManager.getString("app_token"));
		assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("Déconnecté", ShadowToast.getTextOfLatestToast());
	}
}
