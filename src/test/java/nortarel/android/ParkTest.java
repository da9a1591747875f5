package nortarel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import nortarel.server.ParkServer;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the screen tests: the server stand-in, the worker thread, a location fix. */
public abstract class ParkTest {

	@BeforeClass
	public static void servidor() throws Exception {
		ParkServer.start();
	}

	/** Waits for GeneralController's worker threads, then runs what they posted, until quiet. */
	public static void esperar() throws Exception {
		Field f = GeneralController.class.getDeclaredField("ws");
		f.setAccessible(true);
		for (int i = 0; i < 50; i++) {
			Thread t = (Thread) f.get(GeneralController.getInstance());
			if (t != null) t.join(20000);
			shadowOf(Looper.getMainLooper()).idle();
			if (f.get(GeneralController.getInstance()) == t && (t == null || !t.isAlive())) return;
		}
	}

	/** Starts an activity as the system would and waits for its first load. */
	public static <T extends Activity> T abrir(Class<T> c, Intent i) throws Exception {
		T a = Robolectric.buildActivity(c, i).setup().get();
		esperar();
		return a;
	}

	/** Opens the activity the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T siguiente(Activity a, Class<T> c) throws Exception {
		Intent i = shadowOf(a).getNextStartedActivity();
		org.junit.Assert.assertEquals(c.getName(), i.getComponent().getClassName());
		return abrir(c, i);
	}

	public static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void pulsar(Activity a, int id) throws Exception {
		View v = a.findViewById(id);
		v.performClick();
		esperar();
	}

	static long reloj = 0;

	/** A GPS fix two minutes after the last one, so listeners that ask for one a minute take it. */
	public static void situar(double lat, double lon) throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos((reloj += 120) * 1000000000L);
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		esperar();
	}

	/** Runs one SQL statement on the server stand-in's data (e.g. to change a setting). */
	public static void sql(String s) throws Exception {
		try (java.sql.Statement st = ((java.sql.Connection) System.getProperties().get("nortarel.server.db")).createStatement()) {
			st.execute(s);
		}
	}

	/** The first column of the first row of a query on the server stand-in's data, or null. */
	public static String valor(String q) throws Exception {
		try (java.sql.Statement st = ((java.sql.Connection) System.getProperties().get("nortarel.server.db")).createStatement();
				java.sql.ResultSet r = st.executeQuery(q)) {
			return r.next() ? r.getString(1) : null;
		}
	}
}
