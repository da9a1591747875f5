package nortarel.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import nortarel.android.MainActivity;
import nortarel.android.ParkTest;
import nortarel.android.R;
import nortarel.android.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start launcher (not a test): starts the park web service stand-in, then, under Robolectric
 * standing for the phone, opens the launcher screen SplashScreen, follows it into MainActivity with
 * a location fix inside the park, prints what the home screen shows and saves screenshots under
 * target/. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class Start {

	@Test
	public void start() throws Exception {
		ParkServer.start();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		captura(splash, "splash");
		long fin = System.currentTimeMillis() + 10000;
		while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < fin) Thread.sleep(100);
		MainActivity home = ParkTest.siguiente(splash, MainActivity.class);
		ParkTest.situar(41.08754, 1.1575);
		System.out.println("== Home screen ==");
		mostrar(home.getWindow().getDecorView(), "");
		// the user closes the "in the park" popup: the first filter's places show as markers
		ParkTest.pulsar(home, R.id.iv_popup_cancelar_dentro);
		ViewGroup c = (ViewGroup) home.findViewById(R.id.ll_contenido);
		int n = 0;
		for (int i = 0; i < c.getChildCount(); i++) if (c.getChildAt(i).getVisibility() == View.VISIBLE && c.getChildAt(i).getId() < 1000) n++;
		System.out.println("Markers shown: " + n);
		captura(home, "home");
	}

	private static void mostrar(View v, String sangria) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(sangria + ((TextView) v).getText());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) mostrar(g.getChildAt(i), sangria + " ");
		}
	}

	private static void captura(Activity a, String nombre) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/" + nombre + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("Screenshot: target/" + nombre + ".png");
	}
}
