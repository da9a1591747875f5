// Stand-in for the Google Analytics tracker library: one instance; the calls are logged, nothing is sent.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalytics";
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	/**
	 * Only logs accountId; dispatchPeriod and context are ignored, unlike the library's timed
	 * dispatch.
	 */
	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "startNewSession " + accountId);
	}

	public void trackPageView(String pagina) {
		Log.i(TAG, "trackPageView " + pagina);
	}

	public void trackEvent(String categoria, String accion, String etiqueta, int valor) {
		Log.i(TAG, "trackEvent " + categoria + " " + accion + " " + etiqueta + " " + valor);
	}

	public void stopSession() {
		Log.i(TAG, "stopSession");
	}
}
