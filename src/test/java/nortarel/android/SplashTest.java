/*
 * Runs the splash screen in Robolectric: a touch leads to the main screen with its map image
 * loaded and scaled, while back followed by destroying the splash starts no screen, even after
 * waiting.
 */
package nortarel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends ParkTest {

	@Test
	public void splashOpensTheHomeMap() throws Exception {
		SplashScreen s = Robolectric.buildActivity(SplashScreen.class).setup().get();
		s.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Polls up to 100 times at 20 ms (2 s) for the start.
		for (int i = 0; i < 100 && shadowOf(s).peekNextStartedActivity() == null; i++) Thread.sleep(20);
		MainActivity m = siguiente(s, MainActivity.class);
		ZoomView mapa = (ZoomView) m.findViewById(R.id.zv_mapa);
		assertNotNull(mapa.getDrawable());
		assertTrue(mapa.getScale() > 0);
	}

	@Test
	public void backDuringTheSplashOpensNothing() throws Exception {
		ActivityController<SplashScreen> c = Robolectric.buildActivity(SplashScreen.class).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		// Gives any pending start 3.5 s to happen.
		Thread.sleep(3500);
		assertNull(shadowOf(c.get()).peekNextStartedActivity());
	}
}
