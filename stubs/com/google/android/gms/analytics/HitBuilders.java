// Stand-in for Google Analytics' HitBuilders (analytics service, not served here): builds a hit's parameters.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.Map;

public class HitBuilders {
	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			return Collections.singletonMap("&t", "screenview");
		}
	}
}
