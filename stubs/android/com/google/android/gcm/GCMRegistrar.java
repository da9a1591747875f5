// Stand-in for the GCM push service client: the registration id lives in its own preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String REG_ID = "regId";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	// "" until a registration has been kept
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	// the service would hand the id back later; here it is kept at once for the next look-up
	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString(REG_ID, UUID.randomUUID().toString()).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
