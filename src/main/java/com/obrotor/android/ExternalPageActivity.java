/*
 * Shows the page named by the "URL" extra in a JavaScript-enabled WebView and logs a screen view
 * with the app's analytics tracker. Its web client sends any link whose host equals
 * RequestManager.BASE_DOMAIN back to the caller as a "URL" result extra. Without a connection it
 * shows an offline page with a retry link, and it shows the same page when a load fails with a
 * timeout, host-lookup or connect error. The isConnected flag is shared between onCreate and the
 * client, which re-reads connectivity on every navigation.
 */
package com.obrotor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrotor.android.manager.RequestManager;

public class ExternalPageActivity extends Activity {
    private Context context;
    private WebView webView;
    private boolean isConnected = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_external_page);

		Button backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An intent with no extras gives a null getExtras(), so MainActivity's result
				// handler loads nothing and simply shows its page again.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});

		this.context = this;
		// Only sets the starting value of the flag; if the manager is null the flag stays true.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
		    NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		    // No active network at all also means offline.
		    if (ni == null || ni.getState() != NetworkInfo.State.CONNECTED) {
		        isConnected = false;
		    }
		}

		// WebView.
		this.webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);

		Intent i = getIntent();
		String url = i.getStringExtra("URL");
		// The custom client is installed only when a URL was passed, so without one none of the
		// hand-back or offline handling applies.
		if (url != null) {
			webView.loadUrl(url);
			webView.setWebViewClient(new ExternalWebViewClient());
		}

		webView.setWebChromeClient(new WebChromeClient());

		// Google Analytics
		ApplicationController application = (ApplicationController) getApplication();
		Tracker t = application.getDefaultTracker();
		t.setScreenName("EXTERNAL_WEBVIEW_SCREEN");
		t.send(new HitBuilders.ScreenViewBuilder().build());
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key-down: it steps back through the WebView history first and closes
		// the screen only when there is no history left.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						setResult(RESULT_OK, new Intent());
						finish();
					}
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ExternalWebViewClient extends WebViewClient {
		/**
		 * The prefix ends inside an open href attribute; callers append the HTML-encoded URL, then
		 * close the anchor and its retry label, so tapping retry navigates to the same URL again
		 * through shouldOverrideUrlLoading.
		 */
		final String offlineMessageHtml = "<br><br><br><br>" +
				"<br><br>" +
				"<div style=\"margin:0 auto; width:300px; text-align:center;\">" +
					"<div style=\"color:#666666;\">La connexion Internet semble interrompue.</div>" +
					"<br><br><br>" +
					"<div><a style=\"display:inline-block; background-color:#FF5662; color:#FFFFFF;" +
					" border-radius:2px; padding:8px 16px; font-weight:bold; text-decoration:none;\" href=\"";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			boolean overriden = true;
			// Re-checked on every navigation, so the flag reflects the network at tap time rather
			// than at launch.
			NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			isConnected = ni != null && ni.getState() == NetworkInfo.State.CONNECTED;
			// Links back to the main site are handed back to the calling activity.
			if (host != null && host.equals(RequestManager.BASE_DOMAIN)) {
				Intent intent = new Intent();
				intent.putExtra("URL", url);
				setResult(RESULT_OK, intent);
				finish();
			} else if (!isConnected) {
				// Returning true with the offline page shown means the requested URL is never
				// loaded.
				view.loadDataWithBaseURL(null, offlineMessageHtml + TextUtils.htmlEncode(url) + "\">R&Eacute;ESSAYER</a></div>" +
						"<br>", "text/html", "utf-8", null);
			} else {
				// False lets the WebView load the URL itself.
				overriden = false;
			}
			return overriden;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Only these three error codes are replaced; any other error keeps the WebView's
			// default error display. stopLoading halts the failed load before its content is
			// replaced.
			if (errorCode == WebViewClient.ERROR_TIMEOUT) {
				view.stopLoading();
				view.loadDataWithBaseURL(null, offlineMessageHtml + TextUtils.htmlEncode(failingUrl) + "\">R&Eacute;ESSAYER</a></div>" +
						"<br>", "text/html", "utf-8", null);
			} else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
				view.stopLoading();
				view.loadDataWithBaseURL(null, offlineMessageHtml + TextUtils.htmlEncode(failingUrl) + "\">R&Eacute;ESSAYER</a></div>" +
						"<br>", "text/html", "utf-8", null);
			} else if (errorCode == WebViewClient.ERROR_CONNECT) {
				view.stopLoading();
				view.loadDataWithBaseURL(null, offlineMessageHtml + TextUtils.htmlEncode(failingUrl) + "\">R&Eacute;ESSAYER</a></div>" +
						"<br>", "text/html", "utf-8", null);
			}
		}
	}
}
