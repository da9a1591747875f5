/*
 * Robolectric tests that drive the park guide's screens through their views and check what each
 * screen shows, starts or stores on the server. The static helpers read the screen back as plain
 * values: textos walks a view tree into one string, filas renders every adapter row through it,
 * lanzada pops the next started intent, and pedir and alertas query the server through
 * BDController. Every test shares the GeneralController singleton and changes its onesta, device
 * id and location along the way. restaurar runs after each test and puts them back, so each test
 * starts from the same state whatever order JUnit picks.
 */
package nortarel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** The park guide: menu and navigation, attractions, shows, restaurants, shops, hotels, water park, useful info. */
@RunWith(RobolectricTestRunner.class)
public class GuiaTest extends ParkTest {

	/**
	 * The singleton outlives each test in the same JVM, so anything a test writes here leaks into
	 * the next test unless restaurar resets it.
	 */
	GeneralController gc = GeneralController.getInstance();

	@After
	public void restaurar() {
		// Tests expect outside-park behaviour with 1, such as the hidden booking button and the
		// payment refusal, and set 2 themselves when they need the inside case.
		gc.onesta = 1;
		gc.mostrarPopUps = true;
		// A fresh Location is needed because tests move the shared one in place with setLatitude
		// and setLongitude rather than replacing it.
		gc.locationActual = new Location("");
		gc.locationActual.setLatitude(41.087972);
		gc.locationActual.setLongitude(1.155775);
	}

	/**
	 * Builds the launch intent for a detail screen from one string extra, for example conId("id",
	 * "11") for the attraction whose id is 11.
	 */
	static Intent conId(String k, String v) {
		return new Intent().putExtra(k, v);
	}

	static boolean visible(Activity a, int id) {
		// INVISIBLE and GONE both count as not visible, and an id missing from the layout throws a
		// NullPointerException instead of returning false.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The texts a view shows, joined by "|". */
	static String textos(View v) {
		// A TextView, including a Button or EditText, adds its text plus "|", so an empty label
		// still adds a bare "|". That is why the water park row reads "15'||": a wait followed by
		// an empty text.
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		String s = "";
		// Children are visited depth first in layout order; views that are neither text nor
		// groups, such as images, add nothing, and a childless group gives "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += textos(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Whether the home map shows a place's marker (its wait or its distance view). */
	static boolean marcado(View v, int id) {
		// Only the node's own visibility is checked, so a visible match inside a hidden parent
		// still counts as marked.
		if (v.getId() == id && v.getVisibility() == View.VISIBLE) return true;
		// The search stops at the first matching descendant and returns false only after the whole
		// tree has been visited.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (marcado(((ViewGroup) v).getChildAt(i), id)) return true;
		return false;
	}

	/** Each row of a list as the screen draws it. */
	static ArrayList<String> filas(Activity a, int id) {
		// The cast throws if the id belongs to a view that is not an AdapterView.
		AdapterView<?> l = (AdapterView<?>) a.findViewById(id);
		ArrayList<String> r = new ArrayList<String>();
		// Passing a null convertView makes the adapter build every row anew, so rows that are
		// scrolled off or not laid out are read too. A missing adapter gives an empty list.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) r.add(textos(l.getAdapter().getView(i, null, l)));
		return r;
	}

	static void tocarFila(Activity a, int id, int pos) throws Exception {
		AdapterView<?> l = (AdapterView<?>) a.findViewById(id);
		// The freshly built row stands in as the clicked view, and the position doubles as the row
		// id, so a listener that reads either value gets pos.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		esperar();
	}

	/** What the screen started last: a class name, or the action and address of a link. */
	static String lanzada(Activity a) {
		// Robolectric removes the intent it returns from the queue, so each call sees one newer
		// start, and null means nothing is left.
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null) return null;
		// An explicit intent gives its class name without the app package, such as "MenuActivity".
		// An implicit one gives its action, a space and its data, such as
		// "android.intent.action.VIEW " followed by the link.
		return i.getComponent() != null ? i.getComponent().getClassName().replace("nortarel.android.", "") : i.getAction() + " " + i.getDataString();
	}

	/** What the server answers to an op with one string parameter. */
	static ArrayList<Resultado> pedir(int op, String k, String v) {
		// A new controller is used for each query. The op is chosen first, then the parameter is
		// added, then the query is run.
		BDController bd = new BDController();
		bd.conectar(op);
		bd.anadirParamString(k, v);
		return bd.lanzarConsulta();
	}

	/** The alerts the server keeps for a device, by place name. */
	static String alertas(String token) {
		String s = "";
		// Gives "" when the device has no alerts and "name|" for each one, in the order the server
		// returns them.
		for (Resultado r : pedir(33, "token", token)) s += r.getNombreUbicacion() + "|";
		return s;
	}

	/** The drawable resource a view shows as its background. */
	static int fondo(Activity a, int id) {
		// Reads the resource id the background drawable was created from, which the tests compare
		// with ids found through dibujo.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Whether a submenu button shows its "on" picture. */
	static boolean encendido(Activity a, int id) {
		int r = fondo(a, id);
		// A result of zero or below counts as off; otherwise the resource's entry name decides, so
		// a drawable named like "x_on" counts as on.
		return r > 0 && a.getResources().getResourceEntryName(r).endsWith("_on");
	}

	static int dibujo(Activity a, String nombre) {
		// getIdentifier returns 0 for an unknown name, so a wrong name makes the comparison with
		// fondo fail instead of throwing.
		return a.getResources().getIdentifier(nombre, "drawable", a.getPackageName());
	}

	/** An installed app whose share screen's class name holds the given word. */
	static void appCompartir(String clase) {
		android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.name = clase;
		// The package is everything before the last dot, so "a.b.Share" gives "a.b". A name with
		// no dot makes substring(0, -1) throw.
		ri.activityInfo.packageName = clase.substring(0, clase.lastIndexOf('.'));
		ri.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = ri.activityInfo.packageName;
		// Registering the match for ACTION_SEND with type text/plain lets the share code find this
		// activity when it queries the package manager. It has to happen before the share button
		// is pressed.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
	}

	// --- 5. Main menu, tab bar, back arrow, menu key

	@Test
	public void menuTabBarBackArrowAndMenuKey() throws Exception {
		MenuActivity m = abrir(MenuActivity.class, null);
		// On the menu screen the menu tab's label is drawn in the blaut colour.
		assertEquals(m.getResources().getColor(R.color.blaut), ((TextView) m.findViewById(R.id.tv_tab_menu)).getCurrentTextColor());
		// ids and abre are parallel arrays: the entry at each index is the screen that the clicked
		// view must start.
		int[] ids = {R.id.ll_menu_atraccions, R.id.ll_menu_espectaculos, R.id.ll_menu_tiendas, R.id.ll_menu_restaurantes, R.id.ll_menu_hoteles,
				R.id.ll_menu_express, R.id.ll_menu_aquaticpark, R.id.ll_menu_checkins, R.id.ll_menu_alertas, R.id.ll_menu_rutas, R.id.ll_menu_infoutil,
				R.id.ll_menu_ajuda, R.id.ll_menu_micoche, R.id.ll_menu_idioma, R.id.ll_menu_descargas, R.id.ll_tab_atracciones, R.id.ll_tab_espectaculos,
				R.id.ll_tab_mapa, R.id.ll_tab_hoteles, R.id.ll_tab_menu};
		String[] abre = {"AtraccionesActivity", "EspectaculosActivity", "TiendasActivity", "RestaurantesActivity", "HotelesActivity",
				"ExpressActivity", "AquaticParcActivity", "CheckinsActivity", "AlertasActivity", "RutasActivity", "InfoUtilActivity",
				"AyudaActivity", "MicocheActivity", "IdiomasActivity", "DescargasActivity", "AtraccionesActivity", "EspectaculosActivity",
				"MainActivity", "HotelesActivity", "MenuActivity"};
		// Each click is checked right away, and lanzada pops that start, so a click that starts
		// nothing gives null rather than an earlier screen.
		for (int i = 0; i < ids.length; i++) {
			m.findViewById(ids[i]).performClick();
			assertEquals(abre[i], lanzada(m));
		}
		m.findViewById(R.id.b_menu_comprarentradas).performClick();
		assertEquals("android.intent.action.VIEW " + m.getString(R.string.menu_linkcomprarentrada), lanzada(m));
		m.findViewById(R.id.ll_menu_reservarhotel).performClick();
		// Only the start of the booking link is compared; anything after that prefix is not
		// checked.
		assertTrue(lanzada(m).startsWith("android.intent.action.VIEW https://back-services.com/booking.htm"));

		HotelesActivity h = abrir(HotelesActivity.class, null);
		// The menu key is pressed twice to show that it opens the menu on every press, not only
		// the first one.
		for (int i = 0; i < 2; i++) {
			// A full key press is a down event followed by an up event on the window's decor view.
			h.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			h.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			assertEquals("MenuActivity", lanzada(h));
		}
		pulsar(h, R.id.ib_nav_back);
		// The back arrow finishes the screen instead of starting another one.
		assertTrue(h.isFinishing());
	}

	@Test
	public void eachMenuScreenStartsItsAnalyticsSession() throws Exception {
		for (Class<? extends Activity> c : java.util.Arrays.asList(AtraccionesActivity.class, EspectaculosActivity.class, TiendasActivity.class,
				RestaurantesActivity.class, HotelesActivity.class, ExpressActivity.class, AquaticParcActivity.class, CheckinsActivity.class,
				AlertasActivity.class, RutasActivity.class, InfoUtilActivity.class, AyudaActivity.class, MicocheActivity.class,
				IdiomasActivity.class, DescargasActivity.class, MenuActivity.class)) {
			// Clearing the log first stops a session line written by an earlier screen from
			// satisfying the check for this one.
			ShadowLog.clear();
			abrir(c, null);
			// The screen's simple name is the assertion message, so a failure names the screen
			// that logged nothing under the analytics tag.
			assertTrue(c.getSimpleName(), ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(l -> l.msg.startsWith("startNewSession")));
		}
	}

	// --- 6, 7. Attractions: list, zones, detail with info, share, alert, check-in

	@Test
	public void attractionsListZonesAndDetail() throws Exception {
		AtraccionesActivity l = abrir(AtraccionesActivity.class, null);
		ArrayList<String> f = filas(l, R.id.lv_atracciones);
		// The first row leads with a 25-minute wait, and row 3 leads with "-" instead of a wait.
		assertEquals(7, f.size());
		assertTrue(f.get(0), f.get(0).startsWith("25'|"));
		assertTrue(f.get(3), f.get(3).startsWith("-|"));
		// The right submenu button switches to the zone view, whose first zone lists one
		// attraction.
		pulsar(l, R.id.ll_submenu_boton_right);
		assertTrue(visible(l, R.id.ll_zonas));
		assertEquals(1, filas(l, R.id.lv_atracciones).size());
		// The left arrow moves to the zone whose picture is zona_7 and whose only attraction waits
		// 15 minutes.
		pulsar(l, R.id.ib_flecha_left);
		assertTrue(filas(l, R.id.lv_atracciones).get(0).startsWith("15'|"));
		assertEquals(dibujo(l, "zona_7"), fondo(l, R.id.iv_zona_img));
		pulsar(l, R.id.ib_flecha_right);
		tocarFila(l, R.id.lv_atracciones, 0);
		// These are set after the tap but before siguiente, so the detail screen reads onesta 2
		// and this device id.
		gc.onesta = 2;
		gc.idDispositiu = "guia-atraccion";
		AtraccionDetalleActivity d = siguiente(l, AtraccionDetalleActivity.class);
		assertEquals("LIGHTHOUSE COASTER", texto(d, R.id.tv_navigationmap_seccion));
		assertEquals("25'", texto(d, R.id.tv_atrac_det_espera));
		assertTrue(texto(d, R.id.tv_atrac_det_distancia).endsWith(" m"));
		pulsar(d, R.id.ll_info_info);
		assertEquals("Roller coaster by the harbour.", texto(d, R.id.tv_popup_text));
		pulsar(d, R.id.iv_popup_textos_cancelar);
		assertFalse(visible(d, R.id.ll_popup_textos));
		// The share app must be registered before the share panel opens.
		appCompartir("com.facebook.katana.ShareActivity");
		pulsar(d, R.id.ll_info_compartir);
		assertTrue(visible(d, R.id.ll_compartir));
		pulsar(d, R.id.iv_facebook);
		// The share intent carries the attraction's name as its subject and targets the registered
		// activity by class name.
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("Lighthouse Coaster", i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("com.facebook.katana.ShareActivity", i.getComponent().getClassName());
		pulsar(d, R.id.iv_cancelar);
		assertFalse(visible(d, R.id.ll_compartir));
		pulsar(d, R.id.ll_info_alerta);
		assertTrue(visible(d, R.id.ll_popup_crear_alerta));
		((android.widget.Spinner) d.findViewById(R.id.s_horario)).setSelection(2);
		// Idling the main looper runs the spinner's selection callback before the alert is saved.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pulsar(d, R.id.b_guardar_alerta);
		assertEquals(d.getString(R.string.alertas_crear), toast());
		assertFalse(visible(d, R.id.ll_popup_crear_alerta));
		// The server stores the alert under its own place name, not the title shown on screen.
		assertEquals("Montaña del Faro|", alertas("guia-atraccion"));
		// the alert's reply does not take the place's: alert and info still read the attraction
		pulsar(d, R.id.ll_info_alerta);
		assertTrue(visible(d, R.id.ll_popup_crear_alerta));
		pulsar(d, R.id.b_cancelar);
		pulsar(d, R.id.ll_info_info);
		assertEquals("Roller coaster by the harbour.", texto(d, R.id.tv_popup_text));
		pulsar(d, R.id.ll_info_checkin);
		// At the default location, check-in shows the error pop-up even though onesta is 2.
		assertTrue(visible(d, R.id.ll_popup_checkinerror));
		pulsar(d, R.id.ll_info_ubicacion);
		assertEquals("MapaUbicacionActivity", lanzada(d));
		pulsar(d, R.id.ll_info_multimedia);
		assertEquals("MultimediaActivity", lanzada(d));
	}

	@Test
	public void attractionClosedOutsideAndCheckinInsideItsRadius() throws Exception {
		gc.idDispositiu = "guia-fuera";
		AtraccionDetalleActivity d = abrir(AtraccionDetalleActivity.class, conId("id", "11"));
		// Attraction 11 is shown as closed instead of a wait time.
		assertEquals(d.getString(R.string.comun_cerrado), texto(d, R.id.tv_atrac_det_espera));
		gc.onesta = 2;
		pulsar(d, R.id.ll_info_alerta);
		// Asking for an alert on the closed attraction gives an error toast and never opens the
		// alert form.
		assertEquals(d.getString(R.string.error_alertas_atraccion), toast());
		assertFalse(visible(d, R.id.ll_popup_crear_alerta));
		// outside the park: no wait, no distance, no alert, no check-in even on the spot
		gc.onesta = 1;
		gc.locationActual.setLatitude(41.08649);
		gc.locationActual.setLongitude(1.1626);
		d = abrir(AtraccionDetalleActivity.class, conId("id", "1"));
		assertFalse(visible(d, R.id.tv_atrac_det_espera));
		assertEquals(d.getString(R.string.atracciones_detalle_info_fuera), texto(d, R.id.tv_atrac_det_distancia));
		pulsar(d, R.id.ll_info_alerta);
		pulsar(d, R.id.b_guardar_alerta);
		assertEquals(d.getString(R.string.error_alertas_general), toast());
		// The refused save left nothing on the server for this device.
		assertEquals("", alertas("guia-fuera"));
		pulsar(d, R.id.ll_info_checkin);
		assertTrue(visible(d, R.id.ll_popup_checkinerror));
		gc.onesta = 2;
		// With onesta 2 at the same spot, check-in starts CheckinsActivity and passes the
		// attraction's id as a string extra.
		d = abrir(AtraccionDetalleActivity.class, conId("id", "1"));
		pulsar(d, R.id.ll_info_checkin);
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(CheckinsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("id"));
		// 45 m from a place 60 m across is outside its radius: no check-in at the attraction or the restaurant
		gc.locationActual.setLatitude(41.08689);
		d = abrir(AtraccionDetalleActivity.class, conId("id", "1"));
		pulsar(d, R.id.ll_info_checkin);
		assertTrue(visible(d, R.id.ll_popup_checkinerror));
		gc.locationActual.setLatitude(41.08664);
		gc.locationActual.setLongitude(1.16338);
		RestauranteDetalleActivity r = abrir(RestauranteDetalleActivity.class, conId("id", "2"));
		pulsar(r, R.id.ll_info_checkin);
		assertTrue(visible(r, R.id.ll_popup_checkinerror));
		// a place the service doesn't know: sharing it by mail, twitter, whatsapp or plus starts nothing
		d = abrir(AtraccionDetalleActivity.class, conId("id", "999"));
		for (int x : new int[] {R.id.iv_gmail, R.id.iv_twitter, R.id.iv_whatsapp, R.id.iv_googleplus}) pulsar(d, x);
		// lanzada returning null proves that none of the four buttons started anything.
		assertNull(lanzada(d));
	}

	// --- opened from a map zone, each list shows that zone

	@Test
	public void listsOpenedFromAMapZoneShowThatZone() throws Exception {
		MainActivity m = abrir(MainActivity.class, null);
		// The four arrays are parallel: for each index, a map filter, the list screen it opens,
		// that list's view id and its expected row count.
		int[] filtros = {R.id.ll_filt_atracciones, R.id.ll_filt_restaurantes, R.id.ll_filt_espectaculos, R.id.ll_filt_tiendas};
		Class[] listas = {AtraccionesActivity.class, RestaurantesActivity.class, EspectaculosActivity.class, TiendasActivity.class};
		int[] lv = {R.id.lv_atracciones, R.id.lv_restaurantes, R.id.lv_espectaculos, R.id.lv_tiendas};
		// China has one attraction, no restaurant, no show and no shop but the online one
		int[] filasChina = {1, 0, 0, 1};
		for (int k = 0; k < 4; k++) {
			pulsar(m, filtros[k]);
			// The zone is tapped after its filter, so the list started is the filtered kind.
			pulsar(m, R.id.iv_zona_china);
			Activity a = siguiente(m, listas[k]);
			assertTrue(visible(a, R.id.ll_zonas));
			// The list opens in zone mode: the right submenu button shows its on picture and the
			// left one does not.
			assertTrue(encendido(a, R.id.ll_submenu_boton_right));
			assertFalse(encendido(a, R.id.ll_submenu_boton_left));
			assertEquals(dibujo(a, "zona_3"), fondo(a, R.id.iv_zona_img));
			// The list class is the assertion message, so a wrong count names the list that
			// failed.
			assertEquals(listas[k].getName(), filasChina[k], filas(a, lv[k]).size());
		}
	}

	// --- 8. Shows: list, zones, detail with alert, weekly times

	@Test
	public void showsListDetailAlertAndWeeklyTimes() throws Exception {
		EspectaculosActivity l = abrir(EspectaculosActivity.class, null);
		ArrayList<String> f = filas(l, R.id.lv_espectaculos);
		assertEquals(2, f.size());
		// A row holds the show's name, then the label for today's shows followed by its first and
		// last times.
		assertEquals("Mediterranean Fiesta|" + l.getString(R.string.celda_espectaculos_pases_hoy) + " 12:00 - 17:30|", f.get(0));
		pulsar(l, R.id.ll_submenu_boton_right);
		// From zone mode, the right arrow moves to a zone holding one show.
		pulsar(l, R.id.ib_flecha_right);
		f = filas(l, R.id.lv_espectaculos);
		assertEquals(1, f.size());
		assertTrue(f.get(0).startsWith("Island Dances|"));
		tocarFila(l, R.id.lv_espectaculos, 0);
		gc.onesta = 2;
		gc.idDispositiu = "guia-espectaculo";
		EspectaculoDetalleActivity d = siguiente(l, EspectaculoDetalleActivity.class);
		assertEquals("ISLAND DANCES", texto(d, R.id.tv_navigationmap_seccion));
		pulsar(d, R.id.ll_info_alerta);
		pulsar(d, R.id.b_guardar_alerta);
		assertEquals(d.getString(R.string.alertas_crear), toast());
		assertEquals("Danzas de las Islas|", alertas("guia-espectaculo"));
		// 45 m from a show 60 m across is outside its radius: no check-in
		gc.locationActual.setLatitude(41.08814);
		gc.locationActual.setLongitude(1.16284);
		// A second detail screen for show 8 is opened here, while d stays usable for the checks
		// below.
		EspectaculoDetalleActivity e = abrir(EspectaculoDetalleActivity.class, conId("id", "8"));
		pulsar(e, R.id.ll_info_checkin);
		assertTrue(visible(e, R.id.ll_popup_checkinerror));
		pulsar(d, R.id.ll_info_alerta);
		assertTrue(visible(d, R.id.ll_popup_crear_alerta));
		pulsar(d, R.id.b_cancelar);
		pulsar(d, R.id.ll_info_info);
		EspectaculoMasInfoActivity w = siguiente(d, EspectaculoMasInfoActivity.class);
		assertEquals("South sea dances.", texto(w, R.id.tv_desc_info));
		// The default day lists a single time, and Saturday lists two.
		assertEquals("[13:00|]", filas(w, R.id.lv_horarios).toString());
		pulsar(w, R.id.ll_horario_sabado);
		assertEquals("[13:00|, 19:00|]", filas(w, R.id.lv_horarios).toString());
		// the list, sized at 20 dp a row, shows each of the day's times
		PersonalTest.pasar();
		AdapterView<?> h = (AdapterView<?>) w.findViewById(R.id.lv_horarios);
		// Both of the day's times are laid out as children, and the second one's bottom edge fits
		// inside the list's height, so it is not cut off.
		assertEquals(2, h.getChildCount());
		assertTrue(h.getChildAt(1).getBottom() <= h.getHeight());
	}

	// --- 9. Restaurants: list, detail, reservation with its checks, alert and cancel

	@Test
	public void restaurantBookingAlertAndCancel() throws Exception {
		// onesta is set to 2 before the list opens, so the detail built from it shows the booking
		// option.
		gc.onesta = 2;
		gc.idDispositiu = "guia-reserva";
		RestaurantesActivity l = abrir(RestaurantesActivity.class, null);
		ArrayList<String> f = filas(l, R.id.lv_restaurantes);
		// Each row reads name|description, in the server's order.
		assertEquals("[Harbour Tavern|Mediterranean food.|, Tiki Hut|Tropical fast food.|, Beach Bar|Sandwiches and ice cream.|]", f.toString());
		pulsar(l, R.id.ll_submenu_boton_right);
		// In zone mode, the left arrow reaches a zone whose only restaurant is Beach Bar.
		pulsar(l, R.id.ib_flecha_left);
		assertEquals(1, filas(l, R.id.lv_restaurantes).size());
		assertTrue(filas(l, R.id.lv_restaurantes).get(0).startsWith("Beach Bar|"));
		// The left submenu button returns to the full list before row 0 is tapped.
		pulsar(l, R.id.ll_submenu_boton_left);
		tocarFila(l, R.id.lv_restaurantes, 0);
		RestauranteDetalleActivity d = siguiente(l, RestauranteDetalleActivity.class);
		assertEquals("HARBOUR TAVERN", texto(d, R.id.tv_navigationmap_seccion));
		assertEquals("12:30 - 16:30", texto(d, R.id.tv_restaurante_detalle_horario));
		assertTrue(visible(d, R.id.ll_info_reserva));
		pulsar(d, R.id.ll_info_reserva);
		RestauranteReservarActivity r = siguiente(d, RestauranteReservarActivity.class);
		// no reservation yet: the form
		assertTrue(visible(r, R.id.sv_contenido_pri));
		// An empty form is refused with the missing-values toast.
		pulsar(r, R.id.ll_boton_reservar);
		assertEquals(r.getString(R.string.error_checkins_registro_valores), toast());
		((TextView) r.findViewById(R.id.et_nombre)).setText("Ana");
		((TextView) r.findViewById(R.id.et_email)).setText("ana@example.com");
		((TextView) r.findViewById(R.id.et_telefono)).setText("600000000");
		((TextView) r.findViewById(R.id.et_num_adultos)).setText("2");
		((TextView) r.findViewById(R.id.et_num_ninos)).setText("1");
		// With the fields filled but no time chosen and the terms box unticked, the check toast
		// appears and op 16 finds no booking for the device.
		pulsar(r, R.id.ll_boton_reservar);
		assertEquals(r.getString(R.string.error_checkins_registro_check), toast());
		assertTrue(pedir(16, "token", "guia-reserva").isEmpty());
		((android.widget.Spinner) r.findViewById(R.id.s_horario)).setSelection(1);
		((android.widget.CheckBox) r.findViewById(R.id.cb_acepto)).setChecked(true);
		// Once the second time slot is chosen and the terms are accepted, the booking succeeds and
		// the screen switches to the booking summary.
		pulsar(r, R.id.ll_boton_reservar);
		assertEquals(r.getString(R.string.restaurante_reservar_ok), toast());
		assertTrue(visible(r, R.id.sv_contenido_sec));
		assertEquals("Taberna del Puerto", texto(r, R.id.tv_misreservas_nombre_restaurante));
		// Choosing spinner position 1 gives a 13:00 booking, shown with seconds.
		assertEquals("13:00:00", texto(r, R.id.tv_misreservas_hora));
		assertEquals("Ana", pedir(16, "token", "guia-reserva").get(0).getNombre());
		pulsar(r, R.id.ll_crear_alerta);
		assertEquals(r.getString(R.string.alertas_crear), toast());
		assertEquals("Taberna del Puerto|", alertas("guia-reserva"));
		// the alert waits the minutes left until the 13:00 booking
		java.util.Calendar c = java.util.Calendar.getInstance();
		// Adding a full day before the modulo keeps the result non-negative, since Java's % keeps
		// the sign. At 10:20 it gives (780 - 620 + 1440) % 1440 = 160, and at 14:00 it gives 1380.
		int falta = (13 * 60 - c.get(java.util.Calendar.HOUR_OF_DAY) * 60 - c.get(java.util.Calendar.MINUTE) + 24 * 60) % (24 * 60);
		// A one-minute tolerance absorbs a minute boundary passing between saving the alert and
		// reading the clock here.
		assertEquals(falta, Double.parseDouble(valor("SELECT tiempo FROM alerta WHERE token='guia-reserva'")), 1);
		// Cancelling removes the booking on the server and brings the form back.
		pulsar(r, R.id.ll_cancelar_reserva);
		assertEquals(r.getString(R.string.restaurante_borrar_reserva_ok), toast());
		assertTrue(visible(r, R.id.sv_contenido_pri));
		assertTrue(pedir(16, "token", "guia-reserva").isEmpty());
		// outside the park the booking button is hidden
		gc.onesta = 1;
		d = abrir(RestauranteDetalleActivity.class, conId("id", "2"));
		assertFalse(visible(d, R.id.ll_info_reserva));
	}

	// --- 10. Shops: list, detail, online shop, article and paying for it

	@Test
	@Config(shadows = Pago.class)
	public void shopsOnlineShopAndPayingForAnArticle() throws Exception {
		TiendasActivity l = abrir(TiendasActivity.class, null);
		ArrayList<String> f = filas(l, R.id.lv_tiendas);
		assertEquals(4, f.size());
		// The first row is the online shop's label; the physical shops follow it.
		assertTrue(f.get(0).startsWith(l.getString(R.string.tienda_online) + "|"));
		assertEquals("Harbour Bazaar|Souvenirs and ride photos.|", f.get(1));
		tocarFila(l, R.id.lv_tiendas, 1);
		TiendaDetalleActivity d = siguiente(l, TiendaDetalleActivity.class);
		assertEquals("HARBOUR BAZAAR", texto(d, R.id.tv_navigationmap_seccion));
		// This shop's detail offers a download button that starts the downloads screen.
		assertTrue(visible(d, R.id.ll_info_descargar));
		pulsar(d, R.id.ll_info_info);
		assertEquals("Souvenirs and ride photos.", texto(d, R.id.tv_popup_text));
		pulsar(d, R.id.ll_info_descargar);
		assertEquals("DescargasActivity", lanzada(d));
		pulsar(d, R.id.ll_info_tienda);
		TiendaOnlineDetalleActivity o = siguiente(d, TiendaOnlineDetalleActivity.class);
		// The grid shows the online shop's three articles by name.
		assertEquals("[Camiseta|, Gorra|, Peluche|]", filas(o, R.id.gv_objetos).toString());
		tocarFila(o, R.id.gv_objetos, 1);
		TiendaOnlineArticuloActivity a = siguiente(o, TiendaOnlineArticuloActivity.class);
		assertEquals("Gorra", texto(a, R.id.tv_nombre));
		assertEquals("15€", texto(a, R.id.tv_precio));
		// The article shows both its 15 € list price and its 12 € offer.
		assertEquals("12€", texto(a, R.id.tv_preciooferta));
		// The pay button is the first child of the payment container.
		View pagar = ((ViewGroup) a.findViewById(R.id.ll_paypal)).getChildAt(0);
		pagar.performClick();
		// With onesta 1, paying is refused with the outside-the-park text as a toast.
		assertEquals(a.getString(R.string.atracciones_detalle_info_fuera), toast());
		// inside, the payment page gets the offer price; the billing stand-in never completes it
		gc.onesta = 2;
		pagar.performClick();
		// Inside the park, a WebView replaces the screen's content, and the posted address and
		// body are caught by the Pago shadow.
		assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
		assertEquals("https://payments.example/process.php?", Pago.url);
		// The body sends the offer price as a double, 12.0, along with the article's name and
		// code.
		assertEquals("itemname=Gorra&itemprice=12.0&itemnumber=102&drt=null", Pago.datos);
		assertFalse(a.isFinishing());
		// an offer with cents is shown and paid as it is
		sql("ALTER TABLE articulo ALTER COLUMN precioOferta DECIMAL(6,2)");
		sql("UPDATE articulo SET precioOferta=9.95 WHERE codigo=103");
		a = abrir(TiendaOnlineArticuloActivity.class, conId("codigo", "103"));
		// The change is undone as soon as the screen has read the row, before any assertion, so a
		// failing check below cannot leave the altered table behind.
		sql("UPDATE articulo SET precioOferta=0 WHERE codigo=103");
		sql("ALTER TABLE articulo ALTER COLUMN precioOferta INT");
		assertEquals("9.95€", texto(a, R.id.tv_preciooferta));
		((ViewGroup) a.findViewById(R.id.ll_paypal)).getChildAt(0).performClick();
		// 9.95 is sent unrounded, matching what the screen shows.
		assertEquals("itemname=Peluche&itemprice=9.95&itemnumber=103&drt=null", Pago.datos);
	}

	/** The payment page the shop's web view posts to, kept for the test. */
	@Implements(WebView.class)
	public static class Pago extends ShadowWebView {
		/**
		 * Static fields let the test read the last post without a handle on the shadow instance;
		 * each post overwrites them, and they keep their values across tests.
		 */
		static String url, datos;

		@Implementation
		protected void postUrl(String u, byte[] d) {
			url = u;
			datos = new String(d);
		}
	}

	// --- 11. Hotels: list, detail with gallery and price, info, rooms, booking link, find my room

	@Test
	public void hotelsDetailInfoRoomsBookingAndFindMyRoom() throws Exception {
		HotelesActivity l = abrir(HotelesActivity.class, null);
		assertEquals(4, filas(l, R.id.lv_hoteles).size());
		assertEquals("Mediterranean Hotel|", filas(l, R.id.lv_hoteles).get(0));
		tocarFila(l, R.id.lv_hoteles, 0);
		HotelDetalleActivity d = siguiente(l, HotelDetalleActivity.class);
		assertEquals("MEDITERRANEAN HOTEL", texto(d, R.id.tv_navigationmap_seccion));
		// The price label is the "from" text, the amount and a trailing space.
		assertEquals(d.getString(R.string.hotel_detalle_desde) + " 90€ ", texto(d, R.id.tv_hotel_det_precio));
		// The gallery's dot row has one dot for each of its two pictures.
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.ll_puntos_galeria)).getChildCount());
		pulsar(d, R.id.ll_info_reserva);
		assertTrue(lanzada(d).startsWith("android.intent.action.VIEW https://back-services.com/booking.htm"));
		pulsar(d, R.id.ll_info_info);
		HotelMasInfoActivity i = siguiente(d, HotelMasInfoActivity.class);
		assertEquals("Mediterranean Hotel", texto(i, R.id.tv_hotel_nombre));
		assertEquals("Next to the park gate.", texto(i, R.id.tv_hotel_desc));
		// Four stars show and the fifth is hidden.
		assertTrue(visible(i, R.id.iv_hoteles_estrella_4));
		assertFalse(visible(i, R.id.iv_hoteles_estrella_5));
		// The right submenu tab lists the rooms and keeps the hotel's title.
		pulsar(i, R.id.ll_submenu_boton_right);
		assertEquals("[Double|, Suite|]", filas(i, R.id.lv_hotel_hab).toString());
		assertEquals("MEDITERRANEAN HOTEL", texto(i, R.id.tv_navigationmap_seccion));
		// find my room: a number is needed, then the map looks the room's building up
		pulsar(d, R.id.ll_info_ubicarhabitacion);
		assertTrue(visible(d, R.id.ll_popup_ubicar_habitacion));
		pulsar(d, R.id.b_ubicar);
		// Locating a room with no number entered gives the missing-values toast.
		assertEquals(d.getString(R.string.error_hotel_habitacion_valores), toast());
		((TextView) d.findViewById(R.id.et_num_habitacion)).setText("150");
		pulsar(d, R.id.b_ubicar);
		MapaUbicacionActivity m = siguiente(d, MapaUbicacionActivity.class);
		// The room map is started with op 62 and the room number as int extras, and it shows the
		// building found for room 150.
		assertEquals(62, m.getIntent().getIntExtra("operacio", 0));
		assertEquals(150, m.getIntent().getIntExtra("numHabitacion", 0));
		assertEquals("EDIFICIO NORTE", texto(m, R.id.tv_navigationmap_seccion));
	}

	// --- 12. Water park: attractions, restaurants, shops tabs

	@Test
	public void waterParkTabs() throws Exception {
		AquaticParcActivity a = abrir(AquaticParcActivity.class, null);
		// The first tab lists the water park's one attraction, with its 15-minute wait.
		assertEquals("[15'||]", filas(a, R.id.lv_aquaticparc).toString());
		pulsar(a, R.id.ll_submenu_boton_2);
		// Tab 2 lists restaurants, and tapping one starts the restaurant detail.
		assertEquals("[Beach Bar|Sandwiches and ice cream.|]", filas(a, R.id.lv_aquaticparc).toString());
		tocarFila(a, R.id.lv_aquaticparc, 0);
		assertEquals("RestauranteDetalleActivity", lanzada(a));
		pulsar(a, R.id.ll_submenu_boton_3);
		ArrayList<String> f = filas(a, R.id.lv_aquaticparc);
		assertEquals(2, f.size());
		// In tab 3, row 0 opens the online shop and row 1, the swim shop, opens the ordinary shop
		// detail.
		assertEquals("Swim Shop|Swimwear and towels.|", f.get(1));
		tocarFila(a, R.id.lv_aquaticparc, 0);
		assertEquals("TiendaOnlineDetalleActivity", lanzada(a));
		tocarFila(a, R.id.lv_aquaticparc, 1);
		assertEquals("TiendaDetalleActivity", lanzada(a));
		// the menu key opens the menu at each press
		for (int k = 0; k < 2; k++) {
			a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			assertEquals("MenuActivity", lanzada(a));
		}
	}

	// --- 13. Useful info: the two tabs, the transfer link, services and first aid on the home map

	@Test
	public void usefulInfoLinksAndFiltersOnTheHomeMap() throws Exception {
		InfoUtilActivity u = abrir(InfoUtilActivity.class, null);
		// The first section's title is the how-to-get-here heading.
		assertEquals(u.getString(R.string.navmap_infoutil_comollegar), texto(u, R.id.tv_navigationmap_seccion));
		pulsar(u, R.id.ll_submenu_boton_right);
		// The right submenu tab shows the second section and changes the title to services.
		assertTrue(visible(u, R.id.sv_contenido_sec));
		assertEquals(u.getString(R.string.navmap_infoutil_servicios), texto(u, R.id.tv_navigationmap_seccion));
		pulsar(u, R.id.ll_infoutil_reservar);
		assertEquals("android.intent.action.VIEW " + u.getString(R.string.infoutil_servicios_linktransfer), lanzada(u));
		pulsar(u, R.id.ll_infoutil_ubicar_servicios);
		MainActivity m = siguiente(u, MainActivity.class);
		// The services button opens the home map with the place with id 20 marked and the place
		// with id 1 not marked.
		assertTrue(marcado(m.findViewById(R.id.app), 20));
		assertFalse(marcado(m.findViewById(R.id.app), 1));
		pulsar(u, R.id.ll_infoutil_ubicar_medico);
		m = siguiente(u, MainActivity.class);
		// The first-aid button marks 24 instead, and 20 is no longer marked on that map.
		assertTrue(marcado(m.findViewById(R.id.app), 24));
		assertFalse(marcado(m.findViewById(R.id.app), 20));
	}
}
