/*
 * Robolectric test of ExternalPageActivity, started offline with a URL extra. It checks that the
 * activity loads that URL and logs a screen hit. Its WebViewClient must then swap in an error page
 * for links while offline, pass links to the WebView once online, and close with RESULT_OK and the
 * link for a URL on BASE_URL. A second instance checks the back button.
 */
package com.obrotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.google.android.gms.analytics.Tracker;
import com.obrotor.android.manager.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExternalPageActivityTest {
	@Test
	public void externalPageLoadsAndHandsBack() {
		ConnectivityManager connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = connectivityManager.getActiveNetworkInfo();
		// Null active network info stands for no connection; the original value is kept so the
		// test can go back online later.
		shadowOf(connectivityManager).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalPageActivity.class)
				.putExtra("URL", "https://elsewhere.example/page");
		ExternalPageActivity activity = Robolectric.buildActivity(ExternalPageActivity.class, intent).setup().get();
		WebView webView = activity.findViewById(R.id.webView);
		// The first load is not held back by the offline state; only later links are checked
		// against it.
		assertEquals("https://elsewhere.example/page", shadowOf(webView).getLastLoadedUrl());
		assertTrue(ShadowLog.getLogsForTag(Tracker.TAG).get(0).msg.startsWith("EXTERNAL_WEBVIEW_SCREEN"));
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/next"));
		// Returning true means the client handled the link itself, here by loading HTML that links
		// back to the refused URL.
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("next\">R&Eacute;ESSAYER"));
		shadowOf(connectivityManager).setActiveNetworkInfo(online);
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/next"));

		String siteLink = RequestManager.BASE_URL + "/compte";
		// A site URL is not shown here but handed back to the caller through the result intent.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, siteLink));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(siteLink, shadowOf(activity).getResultIntent().getStringExtra("URL"));

		activity = Robolectric.buildActivity(ExternalPageActivity.class, intent).setup().get();
		activity.findViewById(R.id.back_button).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
