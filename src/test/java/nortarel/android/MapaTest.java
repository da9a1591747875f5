package nortarel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the park map (ZoomView) and the screens drawn on it. */
@RunWith(RobolectricTestRunner.class)
public class MapaTest extends ParkTest {

	static final double LAT1 = 41.08649, LON1 = 1.1626; // attraction 1 (posX 1950, posY 1010), inside the park

	GeneralController gc = GeneralController.getInstance();

	/** GeneralController's defaults, before and after each test (it is shared by every test). */
	@Before
	@After
	public void estado() {
		gc.mostrarPopUps = true;
		gc.onesta = 1;
		gc.realizarEncuesta = false;
	}

	/** The home map, its popup closed after a fix inside the park (at attraction 1). */
	MainActivity casa() throws Exception {
		gc.mostrarPopUps = true;
		MainActivity m = abrir(MainActivity.class, new Intent());
		situar(LAT1, LON1);
		pulsar(m, R.id.iv_popup_cancelar_dentro);
		return m;
	}

	/** The shown view of ll_contenido carrying this id (a marker, or the bubble). */
	static View punto(Activity a, int id) {
		ViewGroup g = (ViewGroup) a.findViewById(R.id.ll_contenido);
		for (int i = g.getChildCount() - 1; i >= 0; i--)
			if (g.getChildAt(i).getId() == id && g.getChildAt(i).getVisibility() == View.VISIBLE) return g.getChildAt(i);
		return null;
	}

	static ArrayList<Integer> visibles(Activity a) {
		ArrayList<Integer> r = new ArrayList<Integer>();
		ViewGroup g = (ViewGroup) a.findViewById(R.id.ll_contenido);
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i).getId() < 1000 && g.getChildAt(i).getVisibility() == View.VISIBLE) r.add(g.getChildAt(i).getId());
		return r;
	}

	static String texto(View v) {
		return ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
	}

	/** The marker's bottom centre sits on the map pixel (x, y) as the ZoomView shows it. */
	static void enPixel(View v, ZoomView z, int x, int y) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		assertEquals(x * z.getScale() + z.getX0(), lp.leftMargin + lp.width / 2f, 1.5);
		assertEquals(y * z.getScale() + z.getY0(), lp.topMargin + lp.height, 1.5);
	}

	static long t = SystemClock.uptimeMillis(), baja;

	/** One finger event, 100 ms after the last one. */
	static void tocar(View v, int accion, float x, float y) {
		t += 100;
		if (accion == MotionEvent.ACTION_DOWN) baja = t;
		v.dispatchTouchEvent(MotionEvent.obtain(baja, t, accion, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void dobleToque(View v, float x, float y) {
		tocar(v, MotionEvent.ACTION_DOWN, x, y);
		tocar(v, MotionEvent.ACTION_UP, x, y);
		tocar(v, MotionEvent.ACTION_DOWN, x, y);
		tocar(v, MotionEvent.ACTION_UP, x, y);
	}

	static void arrastrar(View v, float dx, float dy) {
		tocar(v, MotionEvent.ACTION_DOWN, 150, 130);
		for (int i = 1; i <= 4; i++) tocar(v, MotionEvent.ACTION_MOVE, 150 + dx * i / 4, 130 + dy * i / 4);
		tocar(v, MotionEvent.ACTION_UP, 150 + dx, 130 + dy);
	}

	@Test
	public void homeMapShowsEachFiltersMarkersAtTheirPixels() throws Exception {
		MainActivity m = casa();
		cincoMinutos(m); // inside the park the wait times come with the refresh
		ZoomView z = (ZoomView) m.findViewById(R.id.zv_mapa);
		assertEquals(320f / 2200, z.getScale(), 0.001);
		// attractions by wait time: one marker per attraction of the seed
		assertEquals(Arrays.asList(1, 6, 10, 11, 12, 13, 14), visibles(m));
		enPixel(punto(m, 1), z, 1950, 1010);
		enPixel(punto(m, 10), z, 1000, 400);
		assertEquals("25'", texto(punto(m, 1)));
		assertEquals("-", texto(punto(m, 11)));
		// the distance sub-filter swaps them for the distance markers
		pulsar(m, R.id.ll_subfiltros_distancia);
		assertEquals("0 m", texto(punto(m, 1)));
		assertTrue(texto(punto(m, 10)).matches("\\d{3} m"));
		pulsar(m, R.id.ll_subfiltros_tiempo);
		assertEquals("40'", texto(punto(m, 10)));
		// restaurants, then the same filter again (it used to empty the map)
		pulsar(m, R.id.ll_filt_restaurantes);
		assertEquals(Arrays.asList(2, 7, 15), visibles(m));
		assertTrue(texto(punto(m, 2)).endsWith(" m"));
		pulsar(m, R.id.ll_filt_restaurantes);
		assertEquals(Arrays.asList(2, 7, 15), visibles(m));
		// a reload of the shown filter (mostrarResultadosUI calls cargarFiltros with it) keeps them
		m.cargarFiltros(2);
		assertTrue(visibles(m).containsAll(Arrays.asList(2, 7, 15)));
		pulsar(m, R.id.ll_filt_servicios);
		assertEquals(Arrays.asList(20, 21), visibles(m));
		pulsar(m, R.id.ll_filt_tiendas);
		assertEquals(Arrays.asList(5, 9, 19), visibles(m));
		enPixel(punto(m, 19), z, 480, 1440);
	}

	@Test
	public void markerBubbleAndLabelsOpenTheirScreens() throws Exception {
		MainActivity m = casa();
		// an attraction's marker opens its bubble (time, distance), the bubble its detail
		punto(m, 10).performClick();
		View vineta = punto(m, 10);
		assertEquals("40'", ((TextView) vineta.findViewById(R.id.tv_tiempo)).getText().toString());
		assertTrue(((TextView) vineta.findViewById(R.id.tv_distancia)).getText().toString().endsWith(" m"));
		vineta.performClick();
		assertEquals("10", siguiente(m, AtraccionDetalleActivity.class).getIntent().getStringExtra("id"));
		// zone labels open that zone's list for the filter, the water park its own screen
		pulsar(m, R.id.iv_zona_china);
		assertEquals(3, siguiente(m, AtraccionesActivity.class).getIntent().getIntExtra("idZona", 0));
		pulsar(m, R.id.iv_zona_aquaticpark);
		siguiente(m, AquaticParcActivity.class);
		pulsar(m, R.id.iv_hotel_16);
		assertEquals("16", siguiente(m, HotelDetalleActivity.class).getIntent().getStringExtra("id"));
		// a restaurant's marker goes straight to its detail, its zone to the restaurants there
		pulsar(m, R.id.ll_filt_restaurantes);
		punto(m, 7).performClick();
		assertEquals("7", siguiente(m, RestauranteDetalleActivity.class).getIntent().getStringExtra("id"));
		pulsar(m, R.id.iv_zona_polynesia);
		assertEquals(2, siguiente(m, RestaurantesActivity.class).getIntent().getIntExtra("idZona", 0));
		// services: a zone tap opens nothing
		pulsar(m, R.id.ll_filt_servicios);
		pulsar(m, R.id.iv_zona_china);
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void locationFixShowsTheOutsideOrInsidePopup() throws Exception {
		// outside: the ticket-shop popup; the markers show no times
		MainActivity m = abrir(MainActivity.class, new Intent());
		situar(41.38, 2.17);
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_popup_fuera).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.ll_popup_dentro).getVisibility());
		pulsar(m, R.id.b_popup_comprarentradas);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(m.getString(R.string.menu_linkcomprarentrada), i.getDataString());
		pulsar(m, R.id.iv_popup_cancelar_fuera);
		assertEquals(View.GONE, m.findViewById(R.id.ll_popup_fuera).getVisibility());
		assertEquals("", texto(punto(m, 1)));
		// no user marker, not even after touching the map
		arrastrar(m.findViewById(R.id.zv_mapa), 0, 30);
		assertEquals(View.GONE, m.findViewById(R.id.iv_ubicacion).getVisibility());
		// inside, next to attraction 1: the check-in popup and the user's marker at its spot
		gc.mostrarPopUps = true;
		m = abrir(MainActivity.class, new Intent());
		situar(LAT1, LON1);
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_popup_dentro).getVisibility());
		pulsar(m, R.id.b_popup_checkin);
		siguiente(m, CheckinsActivity.class);
		pulsar(m, R.id.iv_popup_cancelar_dentro);
		View yo = m.findViewById(R.id.iv_ubicacion);
		assertEquals(View.VISIBLE, yo.getVisibility());
		enPixel(yo, (ZoomView) m.findViewById(R.id.zv_mapa), 1950, 1050);
		// a later fix refreshes the distances
		situar(41.08754, 1.1575);
		pulsar(m, R.id.ll_subfiltros_distancia);
		assertEquals("444 m", texto(punto(m, 1)));
	}

	@Test
	public void withoutAFixTheHomeFallsBackToInsideAfterTheTimeout() throws Exception {
		MainActivity m = abrir(MainActivity.class, new Intent());
		View dentro = m.findViewById(R.id.ll_popup_dentro);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertEquals(View.GONE, dentro.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(View.VISIBLE, dentro.getVisibility());
		assertEquals(2, gc.onesta);
		pulsar(m, R.id.iv_popup_cancelar_dentro);
		assertEquals(Arrays.asList(1, 6, 10, 11, 12, 13, 14), visibles(m));
		// with a fix (outside) in time, the timeout changes nothing
		gc.mostrarPopUps = true;
		m = abrir(MainActivity.class, new Intent());
		situar(41.38, 2.17);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals(View.GONE, m.findViewById(R.id.ll_popup_dentro).getVisibility());
		assertEquals(1, gc.onesta);
	}

	static LocationManager lm() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void withLocationOffTheHomeAsksToSwitchItOn() throws Exception {
		shadowOf(lm()).setLocationEnabled(false);
		MainActivity m = abrir(MainActivity.class, new Intent());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != null && d.isShowing());
		assertEquals(m.getString(R.string.localizacion_activarGPS), shadowOf(d).getMessage().toString());
	}

	@Test
	public void closingTheHomeStopsItsLocationUpdatesAndItsRefresh() throws Exception {
		Set<Thread> antes = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		esperar();
		Set<Thread> nuevos = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		nuevos.removeAll(antes);
		nuevos.removeIf(h -> !h.getName().startsWith("Timer-"));
		assertEquals(1, nuevos.size());
		assertFalse(shadowOf(lm()).getLocationUpdateListeners().isEmpty());
		c.pause().stop().destroy();
		assertTrue(shadowOf(lm()).getLocationUpdateListeners().isEmpty());
		for (Thread h : nuevos) h.join(2000);
		assertFalse(nuevos.iterator().next().isAlive());
	}

	@Test
	public void expressPopupOffersUseHowToAndBuy() throws Exception {
		MainActivity m = casa();
		pulsar(m, R.id.ll_filt_express);
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_popup_express_compra).getVisibility());
		assertEquals(Arrays.asList(22, 23), visibles(m));
		pulsar(m, R.id.ll_usar_tickets);
		siguiente(m, ExpressUsarTicketsActivity.class);
		pulsar(m, R.id.ll_como_usar_tickets);
		siguiente(m, ExpressComoUsarActivity.class);
		pulsar(m, R.id.ll_comprar_tickets);
		siguiente(m, ExpressComprarTicketsActivity.class);
		pulsar(m, R.id.iv_popup_cancelar_express_compra);
		assertEquals(View.GONE, m.findViewById(R.id.ll_popup_express_compra).getVisibility());
		try {
			// buying only when op 90 says so
			sql("UPDATE express SET expressCompraDisponible='false'");
			m = casa();
			pulsar(m, R.id.ll_filt_express);
			pulsar(m, R.id.ll_comprar_tickets);
			assertNull(shadowOf(m).getNextStartedActivity());
			assertEquals(m.getString(R.string.express_no_disponible_compra), ShadowToast.getTextOfLatestToast());
			// Express off (op 80): the other popup
			sql("UPDATE express SET expressActivo='false'");
			m = casa();
			pulsar(m, R.id.ll_filt_express);
			assertEquals(View.VISIBLE, m.findViewById(R.id.ll_popup_express).getVisibility());
			assertEquals(View.GONE, m.findViewById(R.id.ll_popup_express_compra).getVisibility());
		} finally {
			sql("UPDATE express SET expressActivo='true',expressCompraDisponible='true'");
		}
	}

	/** Runs the home's 5-minute task as its Timer would. */
	static void cincoMinutos(MainActivity m) throws Exception {
		for (int i = 1; i < 40; i++) {
			Class<?> c = Class.forName(MainActivity.class.getName() + "$" + i);
			if (TimerTask.class.isAssignableFrom(c)) {
				java.lang.reflect.Constructor<?> k = c.getDeclaredConstructors()[0];
				k.setAccessible(true);
				((TimerTask) k.newInstance(m)).run();
				esperar();
				return;
			}
		}
		fail("no TimerTask");
	}

	@Test
	public void waitTimesAreRefreshedEveryFiveMinutesInsideThePark() throws Exception {
		// the places loaded before the fix: the first fix inside shows their wait times at once
		MainActivity m = casa();
		assertEquals("40'", texto(punto(m, 10)));
		try {
			sql("UPDATE ubicacion SET tiempoEspera=55 WHERE id=10");
			// a later fix inside does not ask again
			situar(LAT1, LON1 + 0.0005);
			assertEquals("40'", texto(punto(m, 10)));
			cincoMinutos(m);
			assertEquals("55'", texto(punto(m, 10)));
			// outside the park nothing is asked
			situar(41.38, 2.17);
			sql("UPDATE ubicacion SET tiempoEspera=50 WHERE id=10");
			cincoMinutos(m);
			assertEquals("55'", texto(punto(m, 10)));
		} finally {
			sql("UPDATE ubicacion SET tiempoEspera=40 WHERE id=10");
		}
	}

	@Test
	public void mapGesturesHideMoveAndShowTheMarkers() throws Exception {
		MainActivity m = casa();
		ZoomView z = (ZoomView) m.findViewById(R.id.zv_mapa);
		View yo = m.findViewById(R.id.iv_ubicacion);
		// a double tap zooms to full size around the tap; the marker texts show
		dobleToque(z, 283, 160);
		assertEquals(1f, z.getScale(), 0.001);
		View p1 = punto(m, 1);
		enPixel(p1, z, 1950, 1010);
		assertEquals(View.VISIBLE, ((ViewGroup) p1).getChildAt(0).getVisibility());
		// a drag: the user's marker hides while the finger is down, the markers follow
		float x0 = z.getX0(), y0 = z.getY0();
		tocar(z, MotionEvent.ACTION_DOWN, 150, 130);
		assertEquals(View.GONE, yo.getVisibility());
		tocar(z, MotionEvent.ACTION_MOVE, 130, 120);
		tocar(z, MotionEvent.ACTION_MOVE, 110, 110);
		tocar(z, MotionEvent.ACTION_UP, 110, 110);
		assertEquals(x0 - 40, z.getX0(), 0.5);
		assertEquals(y0 - 20, z.getY0(), 0.5);
		enPixel(p1, z, 1950, 1010);
		enPixel(yo, z, 1950, 1050);
		assertEquals(View.VISIBLE, yo.getVisibility());
		// the map never leaves a gap at its edges; a second double tap fits it again
		arrastrar(z, 5000, 5000);
		assertEquals(0f, z.getX0(), 0.01);
		assertEquals(0f, z.getY0(), 0.01);
		dobleToque(z, 100, 100);
		assertEquals(320f / 2200, z.getScale(), 0.001);
		enPixel(p1, z, 1950, 1010);
	}

	@Test
	public void placeOnTheMapFromEachDetailScreen() throws Exception {
		gc.onesta = 2;
		Object[][] detalles = {{AtraccionDetalleActivity.class, "1", 1950, 1010}, {EspectaculoDetalleActivity.class, "8", 1990, 760},
				{RestauranteDetalleActivity.class, "2", 2080, 1060}, {TiendaDetalleActivity.class, "9", 1900, 730}, {HotelDetalleActivity.class, "17", 1710, 1140}};
		for (Object[] d : detalles) {
			@SuppressWarnings("unchecked")
			Activity det = abrir((Class<Activity>) d[0], new Intent().putExtra("id", (String) d[1]));
			pulsar(det, R.id.ll_info_ubicacion);
			MapaUbicacionActivity u = siguiente(det, MapaUbicacionActivity.class);
			String nombre = ((TextView) det.findViewById(R.id.tv_navigationmap_seccion)).getText().toString();
			assertEquals(nombre.toUpperCase(), ((TextView) u.findViewById(R.id.tv_navigationmap_seccion)).getText().toString());
			ZoomView z = (ZoomView) u.findViewById(R.id.zv_mapa);
			View pin = u.findViewById(R.id.iv_punto);
			assertEquals(View.VISIBLE, pin.getVisibility());
			enPixel(pin, z, (Integer) d[2], (Integer) d[3]);
		}
	}

	@Test
	public void placeBubbleFollowsTheFixAndTheMap() throws Exception {
		gc.onesta = 2;
		MapaUbicacionActivity u = abrir(MapaUbicacionActivity.class, new Intent().putExtra("id", "10").putExtra("operacio", 11));
		ZoomView z = (ZoomView) u.findViewById(R.id.zv_mapa);
		View pin = u.findViewById(R.id.iv_punto), vineta = punto(u, 10);
		assertEquals("40'", ((TextView) vineta.findViewById(R.id.tv_tiempo)).getText().toString());
		// the live distance: a fix on the spot
		situar(41.08954, 1.1569);
		assertEquals("0 m", ((TextView) vineta.findViewById(R.id.tv_distancia)).getText().toString());
		// a drag moves the pin and folds the bubble; the pin brings it back
		float x0 = z.getX0();
		arrastrar(z, -30, 0);
		assertEquals(x0 - 30, z.getX0(), 0.5);
		enPixel(pin, z, 1000, 400);
		assertEquals(View.GONE, vineta.getVisibility());
		pin.performClick();
		assertEquals(View.VISIBLE, vineta.getVisibility());
	}

	@Test
	public void hotelRoomIsFoundOnTheMap() throws Exception {
		HotelDetalleActivity h = abrir(HotelDetalleActivity.class, new Intent().putExtra("id", "4"));
		pulsar(h, R.id.ll_info_ubicarhabitacion);
		assertEquals(View.VISIBLE, h.findViewById(R.id.ll_popup_ubicar_habitacion).getVisibility());
		((EditText) h.findViewById(R.id.et_num_habitacion)).setText("215");
		pulsar(h, R.id.b_ubicar);
		MapaUbicacionActivity u = siguiente(h, MapaUbicacionActivity.class);
		assertEquals("EDIFICIO SUR", ((TextView) u.findViewById(R.id.tv_navigationmap_seccion)).getText().toString());
		enPixel(u.findViewById(R.id.iv_punto), (ZoomView) u.findViewById(R.id.zv_mapa), 300, 650);
		// a room no building holds
		((EditText) h.findViewById(R.id.et_num_habitacion)).setText("999");
		pulsar(h, R.id.b_ubicar);
		u = siguiente(h, MapaUbicacionActivity.class);
		assertEquals(u.getString(R.string.error_mapaubicacion_resultado_habitacion), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, u.findViewById(R.id.iv_punto).getVisibility());
	}

	/** Two fingers around (cx, cy), apart by each span in turn. */
	static void pellizcar(View v, float cx, float cy, float... spans) {
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		int n = spans.length;
		for (int i = 0; i <= n + 1; i++) {
			float d = spans[Math.max(0, Math.min(i - 1, n - 1))];
			for (int k = 0; k < 2; k++) {
				pp[k].id = k;
				pc[k].x = cx + (k == 0 ? -d : d) / 2;
				pc[k].y = cy;
			}
			int a = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
					: i <= n ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			t += 20;
			if (i == 0) baja = t;
			v.dispatchTouchEvent(MotionEvent.obtain(baja, t, a, i == 0 ? 1 : 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		tocar(v, MotionEvent.ACTION_UP, cx + spans[n - 1] / 2, cy);
	}

	@Test
	public void predefinedRouteMapNumbersItsStopsAndFollowsTheMap() throws Exception {
		RutaAtraccionesActivity lista = abrir(RutaAtraccionesActivity.class, new Intent().putExtra("tipoRuta", 1));
		pulsar(lista, R.id.ll_ubicar_mapa);
		RutaMapaActivity r = siguiente(lista, RutaMapaActivity.class);
		ZoomView z = (ZoomView) r.findViewById(R.id.zv_mapa);
		assertEquals(Arrays.asList(13, 6, 14), visibles(r));
		assertEquals("1", texto(punto(r, 13)));
		assertEquals("3", texto(punto(r, 14)));
		enPixel(punto(r, 6), z, 1880, 600);
		// zoomed in on stop 3 by a double tap, the others leave the screen and hide; a drag moves it
		dobleToque(z, 48, 261);
		assertEquals(1f, z.getScale(), 0.001);
		assertEquals(Arrays.asList(14), visibles(r));
		arrastrar(z, 20, -10);
		enPixel(punto(r, 14), z, 330, 1460);
		// a pinch zooms out around its centre; the stop follows
		float x = (160 - z.getX0()) / z.getScale();
		pellizcar(z, 160, 150, 280, 260, 220, 180);
		assertTrue(z.getScale() < 0.9f);
		assertEquals(x, (160 - z.getX0()) / z.getScale(), 0.5);
		enPixel(punto(r, 14), z, 330, 1460);
		// the menu key opens the menu at each press
		for (int i = 0; i < 2; i++) {
			r.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			r.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			assertEquals(MenuActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void userRouteMapShowsItsStops() throws Exception {
		String token = "mapa-" + System.nanoTime();
		BDController bd = new BDController();
		bd.conectar(64);
		bd.anadirParamString("token", token);
		bd.anadirParamString("nombre", "Mi ruta");
		bd.anadirParamInt("distancia", 0);
		bd.anadirParamArrayString("ubicaciones", new ArrayList<String>(Arrays.asList("12", "11")));
		bd.lanzarConsulta();
		bd = new BDController();
		bd.conectar(22);
		bd.anadirParamString("token", token);
		int id = Integer.parseInt(bd.lanzarConsulta().get(0).getId());
		RutaAtraccionesActivity lista = abrir(RutaAtraccionesActivity.class, new Intent().putExtra("id", id));
		pulsar(lista, R.id.ll_ubicar_mapa);
		RutaMapaActivity r = siguiente(lista, RutaMapaActivity.class);
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_submenu).getVisibility());
		assertEquals(Arrays.asList(12, 11), visibles(r));
		assertEquals("1", texto(punto(r, 12)));
		assertEquals("2", texto(punto(r, 11)));
		enPixel(punto(r, 11), (ZoomView) r.findViewById(R.id.zv_mapa), 560, 450);
	}

	/** Runs the looper until c holds (BitmapManager's pool delivers the pictures), 5 s at most. */
	static void hasta(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 250 && !c.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A double tap doubles a picture smaller than the view, a second one fits it again. */
	static void ampliable(ZoomView z) {
		float s = z.getScale();
		dobleToque(z, 160, 150);
		assertEquals(2 * s, z.getScale(), 0.001);
		dobleToque(z, 160, 150);
		assertEquals(s, z.getScale(), 0.001);
	}

	@Test
	public void mediaPictureOpensZoomable() throws Exception {
		MultimediaActivity m = abrir(MultimediaActivity.class, new Intent().putExtra("id", "1").putExtra("operacio", 11));
		GridView g = (GridView) m.findViewById(R.id.gv_multimedia);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView fondo = (ImageView) g.getChildAt(1).findViewById(R.id.iv_multimedia_fondo);
		hasta(() -> fondo.getDrawable() != null);
		g.performItemClick(g.getChildAt(1), 1, 1);
		MultimediaDetalleActivity d = siguiente(m, MultimediaDetalleActivity.class);
		ZoomView z = (ZoomView) d.findViewById(R.id.zv_mapa);
		assertSame(gc.celdaMultimedia.getBitm1(), ((BitmapDrawable) z.getDrawable()).getBitmap());
		ampliable(z);
	}

	@Test
	public void ridePhotoOpensZoomable() throws Exception {
		DescargasActivity m = abrir(DescargasActivity.class, new Intent());
		((EditText) m.findViewById(R.id.et_codigo)).setText("PAFW001A1234");
		pulsar(m, R.id.b_descargar);
		DescargaDetalleActivity d = siguiente(m, DescargaDetalleActivity.class);
		ZoomView z = (ZoomView) d.findViewById(R.id.zv_mapa);
		hasta(() -> z.getDrawable() != null && z.getScale() != 1f);
		assertSame(gc.bm_imagen, ((BitmapDrawable) z.getDrawable()).getBitmap());
		ampliable(z);
	}
}
