/*
 * Hosts the signed-in site in a WebView. When both EMAIL and APP_TOKEN extras are present it logs
 * in by POSTing them as a form to AUTH_AND_REDIRECT_URL; otherwise it opens StartActivity and
 * closes. Its web client keeps BASE_DOMAIN links in this view and opens every other link in
 * ExternalPageActivity with request code 1. onActivityResult then loads any "URL" that screen
 * hands back. Page scripts can call Android.logout(), which clears the stored credentials, logs
 * out of Facebook and goes back to StartActivity. Geolocation is granted to any origin that asks.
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
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrotor.android.manager.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class MainActivity extends Activity {
	private Context context;
	private WebView webView;
	private boolean isConnected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		this.context = this;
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
		String email = i.getStringExtra("EMAIL");
		String app_token = i.getStringExtra("APP_TOKEN");
		if (email != null && app_token != null) {
			String postData = null;
			try {
				postData = "email=" + URLEncoder.encode(email, "UTF-8") + "&app_token=" + URLEncoder.encode(app_token, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webView.postUrl(RequestManager.AUTH_AND_REDIRECT_URL, EncodingUtils.getBytes(postData, "UTF-8"));
		} else {
			// finish() does not end onCreate, so the rest of the WebView setup below still runs on
			// this closing activity.
			Intent launchScreen = new Intent(this, StartActivity.class);
			startActivity(launchScreen);

			finish();
		}

		webView.setWebViewClient(new LMDJWebViewClient());
		// Bridge between WebView and this Activity.
		webView.addJavascriptInterface(new LogoutInterface(this), "Android");

		// Geolocation.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants access to every origin but with retain set to false, so the grant is not
				// remembered and the prompt callback runs again on later requests.
				callback.invoke(origin, true, false);
			}
		});

		// Google Analytics
		ApplicationController application = (ApplicationController) getApplication();
		Tracker t = application.getDefaultTracker();
		t.setScreenName("WEBVIEW_SCREEN");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no history left, Back finishes the activity and then ends the whole process through
		// System.exit(0), not just this screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
						System.exit(0);
					}
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// ExternalPageActivity adds a "URL" extra only when the user follows a link back to the
		// main domain. Its back paths return an intent with no extras, so they load nothing.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			String resultUrl = extras.getString("URL");
			webView.loadUrl(resultUrl);
		}
	}

	public class LogoutInterface {
		/**
		 * Used only as the context for the logout toast.
		 */
		Context mContext;

		LogoutInterface(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void logout() {
			// These are the same two preference keys RegistrationActivity writes after a
			// successful sign-up.
			ApplicationController.getInstance().getPreferenceManager().setString("email", null);
			ApplicationController.getInstance().getPreferenceManager().setString("app_token", null);
			LoginManager.getInstance().logOut();

			Intent launchScreen = new Intent(MainActivity.this, StartActivity.class);
			MainActivity.this.startActivity(launchScreen);
			MainActivity.this.finish();

			Toast.makeText(mContext, "Déconnecté", Toast.LENGTH_SHORT).show();
		}
	}

	private class LMDJWebViewClient extends WebViewClient {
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
			// Only main-domain links get a connectivity check here. Offline, the retry page
			// replaces the navigation.
			if (host != null && host.equals(RequestManager.BASE_DOMAIN)) {
				NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				isConnected = ni != null && ni.getState() == NetworkInfo.State.CONNECTED;
				if (!isConnected) {
					view.loadDataWithBaseURL(null, offlineMessageHtml + TextUtils.htmlEncode(url) + "\">R&Eacute;ESSAYER</a></div>" +
							"<br>", "text/html", "utf-8", null);
				} else {
					overriden = false;
				}
			} else {
				// Other sites open in a separate activity.
				Intent externalWebviewIntent = new Intent(MainActivity.this, ExternalPageActivity.class);
				externalWebviewIntent.putExtra("URL", url);
				MainActivity.this.startActivityForResult(externalWebviewIntent, 1);
			}
			return overriden;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Same handling as the external screen: only timeout, host-lookup and connect errors
			// show the retry page for the failing URL.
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
