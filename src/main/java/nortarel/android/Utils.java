/*
 * Application subclass whose public static fields let any class in the app read and overwrite
 * shared notification and registration data.
 */
package nortarel.android;

import android.app.Application;

public class Utils extends Application {
	public static String GCMSenderId = "YOUR_GCM_SENDER_ID";

	public static String notiTitle = "";
	public static String notiType = "";
	public static String notiMsg = "";
	public static String notiUrl = "";
	public static boolean notificationReceived;
	public static String registrationId = "";

}
