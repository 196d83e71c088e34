package com.obrotor.android.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.URI;

public class RequestManager {
	// The site; the system property "obrotor.site" points it at another base URL, such as a stand-in on this machine.
	public static final String BASE_URL = System.getProperty("obrotor.site", "https://example-app.example");
	public static final String BASE_DOMAIN = URI.create(BASE_URL).getHost();
	public static final String AUTH_AND_REDIRECT_URL = BASE_URL + "/app/auth";
	public static final String REGISTER_AND_GET_TOKEN_URL = BASE_URL + "/app/register";

	private Context context;
	private RequestQueue requestQueue;

	public RequestManager(Context context) {
		this.context = context;
	}

	// The queue and its threads start with the first request, not with the app.
	public void addToRequestQueue(Request request) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		requestQueue.add(request);
	}
}
