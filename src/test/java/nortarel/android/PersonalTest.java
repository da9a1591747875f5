package nortarel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.MapView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Alerts, routes, my car, ride photos, language, help and the survey (JOBS.md 4, 16, 18-22). */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest extends ParkTest {

	static GeneralController gc() {
		return GeneralController.getInstance();
	}

	/**
	 * The controller is a singleton, so without this the values one test sets would carry into the
	 * next test.
	 */
	@After
	public void limpiar() {
		reiniciar();
	}

	/** Puts back the process-wide state these tests change. */
	static void reiniciar() {
		GeneralController gc = gc();
		// Null drops the stored-data handle; the next screen that opens sets it again, as
		// cocheSinSenalNoSeGuarda relies on.
		gc.mobileData = null;
		gc.token = "";
		// The tests use 2 for inside the park and 1 for outside, so every test starts outside.
		gc.onesta = 1;
		gc.LATITUDACTUAL = gc.LONGITUDACTUAL = 0;
		gc.idDispositiu = "";
		gc.realizarEncuesta = gc.encuestaRealizada = false;
	}

	/** Lets the main looper's clock run (layout passes, spinner selections). */
	static void pasar() throws Exception {
		// Moving the shadow clock 50 ms runs posts that were delayed; esperar then waits for any
		// worker thread those posts started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		esperar();
	}

	/** Taps row pos of a list as the user would. */
	static void tocar(AdapterView<?> l, int pos) throws Exception {
		// pasar first so the list has laid out its child views before we look for one.
		pasar();
		// Child views are indexed from the first visible row, so position 3 with row 1 on top is
		// child 2.
		View v = l.getChildAt(pos - l.getFirstVisiblePosition());
		// A row not laid out or scrolled away has no child; the adapter builds one so the click
		// still carries a view.
		if (v == null) v = l.getAdapter().getView(pos, null, l);
		// performItemClick calls the list's item-click listener with the row's position and its
		// adapter id.
		l.performItemClick(v, pos, l.getItemIdAtPosition(pos));
		esperar();
	}

	/** The device's Google account as the host gives it; the next screen that needs it asks again. */
	static void cuenta(String n) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(n, "com.google"));
		gc().token = "";
	}

	static void esperarToken(String n) throws Exception {
		// The token arrives asynchronously; this polls up to 500 times at 10 ms (about 5 s),
		// idling the main looper each round so posted work runs, and the assert then fails with
		// both values if it never came.
		for (int i = 0; i < 500 && !n.equals(gc().token); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(n, gc().token);
	}

	@Test
	public void alertaCreadaEnElParqueSeListaYSeBorraAlTocarla() throws Exception {
		// The alert rows are filtered by this value in their token column, so it is what the app
		// sends as the alert's owner.
		gc().idDispositiu = "i6-alertas";
		gc().onesta = 2; // dentro del parque, como lo deja la localizacion del mapa
		AlertasActivity a = abrir(AlertasActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.lv_alertas);
		// No alert exists yet for this device, so the list starts empty.
		assertEquals(0, lv.getAdapter().getCount());
		pulsar(a, R.id.ll_submenu_boton_right);
		pasar();
		// The form preselects the first place; with the other defaults untouched the saved row
		// holds place 1 and time 5.
		assertEquals("Lighthouse Coaster", ((Spinner) a.findViewById(R.id.s_ubicaciones)).getSelectedItem());
		pulsar(a, R.id.b_guardar_alerta);
		assertEquals(a.getString(R.string.alertas_crear), toast());
		assertEquals("1 5", valor("SELECT ubicacion||' '||tiempo FROM alerta WHERE token='i6-alertas'"));
		assertEquals(1, lv.getAdapter().getCount());
		// Tapping a row deletes that alert on the server and drops it from the list.
		tocar(lv, 0);
		assertEquals(a.getString(R.string.alertas_borrar), toast());
		assertNull(valor("SELECT id FROM alerta WHERE token='i6-alertas'"));
		assertEquals(0, lv.getAdapter().getCount());

		// fuera del parque no se abre el formulario
		gc().onesta = 1;
		// Back outside the park, the same button gives an error and the form stays hidden.
		pulsar(a, R.id.ll_submenu_boton_right);
		assertEquals(a.getString(R.string.error_alertas_general), toast());
		assertEquals(View.GONE, a.findViewById(R.id.sv_contenido_sec).getVisibility());
	}

	@Test
	public void mensajeDeAlertaPoneSuAlarmaQueSuenaYSeLimpia() throws Exception {
		gc().idDispositiu = "i6-aviso";
		// Two alerts are inserted directly so the push messages below can name them by id.
		sql("INSERT INTO alerta(id,token,ubicacion,tiempo) VALUES(6001,'i6-aviso',1,10),(6002,'i6-aviso',3,30)");
		// el servicio de push entrega el mensaje de cada alerta (sus datos llegan como texto)
		for (String[] m : new String[][] {{"6001", "Montaña del Faro"}, {"6002", "Fiesta Mediterránea"}})
			Robolectric.buildIntentService(GCMIntentService.class, new Intent().putExtra("alertaID", m[0]).putExtra("titulo", m[1])).create().handleIntent();
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Each handled push message schedules one alarm, so two messages leave two alarms.
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		// The shadow media player can only use a data source that has media info registered; this
		// gives the default alarm sound a 60000 ms length and no preparation delay. The alarm
		// volume set just above is what lets it play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// A one-element array lets the lambda hand the created player back to the test.
		final ShadowMediaPlayer[] sonido = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, s) -> sonido[0] = s);
		// suena la primera
		Intent i = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		// The alarm's saved intent opens the ringing screen, which here belongs to the first
		// alert.
		assertEquals(MisAlertasActivity.class.getName(), i.getComponent().getClassName());
		MisAlertasActivity a = abrir(MisAlertasActivity.class, i);
		assertEquals("Montaña del Faro", texto(a, R.id.tv_titulo_alerta));
		assertEquals(ShadowMediaPlayer.State.STARTED, sonido[0].getState());
		// Stop silences the sound, deletes alert 6001 on the server and closes the screen.
		pulsar(a, R.id.b_stop);
		assertEquals(ShadowMediaPlayer.State.STOPPED, sonido[0].getState());
		assertEquals(a.getString(R.string.alertas_borrar), toast());
		assertNull(valor("SELECT id FROM alerta WHERE id=6001"));
		assertTrue(a.isFinishing());
		// borrar la segunda en mis alertas quita su alarma
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		// Only the second alarm is left; deleting its row from the list must cancel it as well.
		AlertasActivity l = abrir(AlertasActivity.class, null);
		tocar((ListView) l.findViewById(R.id.lv_alertas), 0);
		assertNull(valor("SELECT id FROM alerta WHERE id=6002"));
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void alertaSinRespuestaAlBorrarOSinLugaresDelTipoNoSeDaPorHecha() throws Exception {
		gc().idDispositiu = "i6-sinrespuesta";
		gc().onesta = 2;
		sql("INSERT INTO alerta(id,token,ubicacion,tiempo) VALUES(6011,'i6-sinrespuesta',1,10),(6012,'i6-sinrespuesta',3,30)");
		AlertasActivity a = abrir(AlertasActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.lv_alertas);
		// The first tap deletes 6011 normally, so row 0 is now 6012.
		tocar(lv, 0);
		assertEquals(a.getString(R.string.alertas_borrar), toast());
		// sin red el borrado no da filas: no se da por borrada
		String base = System.getProperty("nortarel.ws", "http://localhost/ws/");
		System.setProperty("nortarel.ws", "http://127.0.0.1:9/ws/");
		try {
			// Inside try so that a failing tap still restores the address in finally.
			tocar(lv, 0);
		} finally {
			System.setProperty("nortarel.ws", base);
		}
		// The delete got no rows back, so the error toast shows and 6012 still exists.
		assertEquals(a.getString(R.string.error_alertas_borrar_resultado), toast());

		// hoy no hay pases de espectaculos: ese tipo no tiene lugares y no se guarda la atraccion de antes
		sql("UPDATE pase SET ubicacion=-ubicacion");
		// Negating every pass's location leaves the show type with no place; the finally applies
		// the same update again, which restores the values, e.g. 5 to -5 and back to 5.
		try {
			pulsar(a, R.id.ll_submenu_boton_right);
			pasar();
			((Spinner) a.findViewById(R.id.s_tipo)).setSelection(1);
			pasar();
			pulsar(a, R.id.b_guardar_alerta);
		} finally {
			sql("UPDATE pase SET ubicacion=-ubicacion");
		}
		// Only 6012 remains: the failed delete kept it and no new alert was saved.
		assertEquals("1", valor("SELECT COUNT(*) FROM alerta WHERE token='i6-sinrespuesta'"));
	}

	@Test
	public void alarmaSinVolumenSeCierraSinErrorYAlSalirSeCalla() throws Exception {
		AudioManager au = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Volume 0 on the alarm stream, so the alert screen must not play.
		au.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		final ShadowMediaPlayer[] sonido = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, s) -> {
			sonido[0] = s;
			s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // como el telefono
		});
		MisAlertasActivity a = abrir(MisAlertasActivity.class, null);
		pulsar(a, R.id.b_stop);
		// The player got its source but was never started, and stopping it still closed the screen
		// without an error.
		assertEquals(ShadowMediaPlayer.State.INITIALIZED, sonido[0].getState());
		assertTrue(a.isFinishing());
		// con volumen suena, y salir con atras la calla
		au.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		// A controller of its own lets the test drive this activity's lifecycle by hand.
		ActivityController<MisAlertasActivity> c = Robolectric.buildActivity(MisAlertasActivity.class).setup();
		assertEquals(ShadowMediaPlayer.State.STARTED, sonido[0].getState());
		c.get().onBackPressed();
		c.pause().stop().destroy();
		// END is the state a player reaches once it is released, so leaving the screen freed the
		// sound.
		assertEquals(ShadowMediaPlayer.State.END, sonido[0].getState());
	}

	@Test
	public void cadaRutaPropuestaSeListaYAbreSuMapa() throws Exception {
		RutasActivity r = abrir(RutasActivity.class, null);
		ListView lv = (ListView) r.findViewById(R.id.lv_rutas);
		// Three proposed routes plus a fourth row, the user's own routes, which
		// miRutaSeCreaSeAbreYSeBorra opens.
		assertEquals(4, lv.getAdapter().getCount());
		// Expected stop count and first attraction id for rows 0 to 2.
		int[] paradas = {3, 4, 3}, primera = {13, 1, 10};
		for (int i = 0; i < 3; i++) {
			tocar(lv, i);
			RutaAtraccionesActivity a = siguiente(r, RutaAtraccionesActivity.class);
			// The route screen's header is the tapped row's title in upper case.
			assertEquals(((Celda) lv.getItemAtPosition(i)).getText1().toUpperCase(), texto(a, R.id.tv_navigationmap_seccion));
			ListView l = (ListView) a.findViewById(R.id.lv_atracciones);
			assertEquals(paradas[i], l.getAdapter().getCount());
			assertEquals(primera[i], ((Celda) l.getItemAtPosition(0)).getId());
			pulsar(a, R.id.ll_ubicar_mapa);
			RutaMapaActivity m = siguiente(a, RutaMapaActivity.class);
			// The map receives the row position plus one, so row 0 gives tipoRuta 1.
			assertEquals(i + 1, m.getIntent().getIntExtra("tipoRuta", 0));
			// The map holds a view whose id is the first stop's id, e.g. 13 for the first route.
			assertNotNull(m.findViewById(primera[i]));
		}
	}

	@Test
	public void miRutaSeCreaSeAbreYSeBorra() throws Exception {
		cuenta("i6-rutas@example.com");
		RutasActivity r = abrir(RutasActivity.class, null);
		// Row 3 is the user's routes.
		tocar((ListView) r.findViewById(R.id.lv_rutas), 3);
		RutasUsuarioActivity u = siguiente(r, RutasUsuarioActivity.class);
		// Wait for the account token before saving, since the route is stored under it.
		esperarToken("i6-rutas@example.com");
		ListView atr = (ListView) u.findViewById(R.id.lv_crear_ruta);
		assertEquals(7, atr.getAdapter().getCount());
		pulsar(u, R.id.b_guardar);
		// The name is checked before the selection, so an empty form reports the missing name
		// first.
		assertEquals(u.getString(R.string.error_ruta_crear_nombre), toast());
		((EditText) u.findViewById(R.id.et_ruta_titulo)).setText("Mi ruta");
		pulsar(u, R.id.b_guardar);
		assertEquals(u.getString(R.string.error_ruta_crear_no_sel), toast());
		tocar(atr, 0);
		// Rows 0 and 2 are chosen in that order; they are stored as locations 1 and 10 (see the
		// next query).
		tocar(atr, 2);
		pulsar(u, R.id.b_guardar);
		assertEquals(u.getString(R.string.rutas_usuario_crear), toast());
		String id = valor("SELECT id FROM ruta WHERE token='i6-rutas@example.com'");
		// LISTAGG ordered by orden gives the stops in route order.
		assertEquals("1 10", valor("SELECT LISTAGG(ubicacion,' ') WITHIN GROUP(ORDER BY orden) FROM parada WHERE ruta=" + id));
		ListView mias = (ListView) u.findViewById(R.id.lv_rutas_usuario);
		assertEquals("1. Mi ruta", ((Celda) mias.getItemAtPosition(0)).getText1());
		// su distancia, la de sus paradas en orden (la app envia 0)
		float[] metros = new float[1];
		// Straight-line distance between the two stops' coordinates; the server works out the
		// route's distance itself, since the app sends 0.
		Location.distanceBetween(41.08649, 1.1626, 41.08954, 1.1569, metros);
		String[] d = ((Celda) mias.getItemAtPosition(0)).getText2().split(": ");
		assertEquals(u.getString(R.string.subfiltro_distancia), d[0]);
		// The shown metres must be within 1% of that, e.g. ±6 for 600 m.
		assertEquals(metros[0], Integer.parseInt(d[1]), metros[0] / 100);
		tocar(mias, 0);
		RutaAtraccionesActivity a = siguiente(u, RutaAtraccionesActivity.class);
		assertEquals(2, ((ListView) a.findViewById(R.id.lv_atracciones)).getAdapter().getCount());
		pulsar(a, R.id.ll_ubicar_mapa);
		RutaMapaActivity m = siguiente(a, RutaMapaActivity.class);
		// The map gets the route id as its int extra "id".
		assertEquals(id, "" + m.getIntent().getIntExtra("id", 0));
		assertNotNull(m.findViewById(10));
		pulsar(m, R.id.ll_boton_ruta_borrar);
		assertEquals(a.getString(R.string.rutas_usuario_borrar), toast());
		assertTrue(m.isFinishing());
		assertNull(valor("SELECT id FROM ruta WHERE id=" + id));

		// y desde su lista
		sql("INSERT INTO ruta(id,tipo,token,nombre,distancia) VALUES(6002,'usuario','i6-rutas@example.com','Otra',0)");
		// A route inserted directly can be opened and deleted by its id alone.
		a = abrir(RutaAtraccionesActivity.class, new Intent().putExtra("id", 6002));
		pulsar(a, R.id.ll_boton_ruta_borrar);
		assertTrue(a.isFinishing());
		assertNull(valor("SELECT id FROM ruta WHERE id=6002"));
	}

	@Test
	public void cocheMarcadoSeLocalizaConSuDistancia() throws Exception {
		MicocheActivity c = abrir(MicocheActivity.class, null);
		// With no car stored yet, opening the screen shows an error.
		assertEquals(c.getString(R.string.error_micoche), toast());
		// A fix must exist before marking; the car is stored at this point.
		situar(41.0860, 1.1540);
		pulsar(c, R.id.b_marcar);
		assertEquals(c.getString(R.string.micoche_guardado), toast());
		situar(41.0875, 1.1575);
		// The right button opens the map with the car's marker.
		pulsar(c, R.id.ll_submenu_boton_right);
		MapView mapa = (MapView) c.findViewById(R.id.map);
		// Lets the map lay out so its width and height are not zero.
		pasar();
		long t = SystemClock.uptimeMillis();
		// The overlay only tests ACTION_UP, and markers are drawn above their point, so 3 px above
		// the centre lands on a marker whose point is at the centre.
		mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, mapa.getWidth() / 2, mapa.getHeight() / 2 - 3, 0));
		Location coche = new Location(""), yo = new Location("");
		// Cast to float because the car's position is stored as floats, so the expected distance
		// is rounded the same way.
		coche.setLatitude((float) 41.0860);
		coche.setLongitude((float) 1.1540);
		yo.setLatitude(41.0875);
		yo.setLongitude(1.1575);
		// The distance is truncated to whole metres before the text is added.
		assertEquals((int) yo.distanceTo(coche) + " " + c.getString(R.string.micoche_distancia_mandando),
				((TextView) mapa.findViewById(R.id.tv_distancia)).getText().toString());
	}

	@Test
	public void cocheSinSenalNoSeGuarda() throws Exception {
		MicocheActivity c = abrir(MicocheActivity.class, null);
		// No situar has run, so there is no fix: marking reports no signal and stores nothing,
		// leaving the default 0.
		pulsar(c, R.id.b_marcar);
		assertEquals(c.getString(R.string.error_micoche_senal), toast());
		assertEquals(0f, gc().mobileData.getFloat("micochelatitud", 0), 0);
	}

	/** Waits for the photo screen's image download. */
	static void esperarFoto(DescargaDetalleActivity f) throws Exception {
		// Polls up to 500 times at 10 ms while BitmapManager still names this screen, idling the
		// main looper so the download's results are delivered.
		for (int i = 0; i < 500 && BitmapManager.INSTANCE.getAct() == f; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void toque(View v, long t, int accion) {
		// Down time and event time are the same; every touch lands on the same point, 100,100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, 100, 100, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // mis fotos las lee ImageView.setImageURI, que descodifica el fichero
	public void fotoDescargadaSeVeSeGuardaYSeComparte() throws Exception {
		DescargasActivity d = abrir(DescargasActivity.class, null);
		((EditText) d.findViewById(R.id.et_codigo)).setText("PAFW001A1234");
		pulsar(d, R.id.b_descargar);
		DescargaDetalleActivity f = siguiente(d, DescargaDetalleActivity.class);
		esperarFoto(f);
		// The download is written to a folder on external storage, named after the code.
		File foto = new File(Environment.getExternalStorageDirectory(), "portaventurafiles/PAFW001A1234.jpg");
		assertTrue(foto.length() > 0);
		ZoomView z = (ZoomView) f.findViewById(R.id.zv_mapa);
		assertNotNull(z.getDrawable());
		float s = z.getScale();
		long t = SystemClock.uptimeMillis();
		toque(z, t, MotionEvent.ACTION_DOWN);
		toque(z, t + 50, MotionEvent.ACTION_UP);
		toque(z, t + 150, MotionEvent.ACTION_DOWN);
		toque(z, t + 200, MotionEvent.ACTION_UP);
		// Two quick taps at the same point (up at 50 ms, down again at 150 ms) must raise the zoom
		// scale.
		assertTrue(z.getScale() > s);
		pulsar(f, R.id.ll_compartir_boton);
		Intent c = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		Intent e = c.getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing opens a chooser whose inner intent carries the saved file's URI.
		assertEquals("file://" + foto, e.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		// mis fotos la lista y la abre
		pulsar(d, R.id.ll_submenu_boton_right);
		GridView g = (GridView) d.findViewById(R.id.gv_descargas);
		// The grid lists the one file downloaded above.
		assertEquals(1, g.getAdapter().getCount());
		tocar(g, 0);
		f = siguiente(d, DescargaDetalleActivity.class);
		esperarFoto(f);
		assertNotNull(((ZoomView) f.findViewById(R.id.zv_mapa)).getDrawable());
	}

	@Test
	public void codigoDeFotoEnBlancoCortoODesconocido() throws Exception {
		// The controller is kept so the test can pause and resume the screen at the end.
		ActivityController<DescargasActivity> ctl = Robolectric.buildActivity(DescargasActivity.class).setup();
		DescargasActivity d = ctl.get();
		pulsar(d, R.id.ll_submenu_boton_right);
		// With no photos saved yet, the right button only shows an error.
		assertEquals(d.getString(R.string.error_descargas_no_fotos), toast());
		pulsar(d, R.id.ll_submenu_boton_left);
		EditText c = (EditText) d.findViewById(R.id.et_codigo);
		c.setText(" ");
		pulsar(d, R.id.b_descargar);
		// A blank code is answered with a dialog, not a toast.
		assertEquals(d.getString(R.string.error_descargas), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		c.setText("PAFW01");
		pulsar(d, R.id.b_descargar);
		// A short code gives the same message as a toast and opens nothing.
		assertEquals(d.getString(R.string.error_descargas), toast());
		assertNull(shadowOf(d).getNextStartedActivity());
		c.setText("PAFW009Z0000");
		pulsar(d, R.id.b_descargar);
		DescargaDetalleActivity f = siguiente(d, DescargaDetalleActivity.class);
		esperarFoto(f);
		// An unknown code opens the detail screen, which then closes itself.
		assertTrue(f.isFinishing());
		// lo siguiente que cargue BitmapManager ya no se toma por una foto
		assertNull(BitmapManager.INSTANCE.getAct());
		assertNotEquals(56, BitmapManager.INSTANCE.getOperacio());
		// Back on the list, the failed download is reported with the out-of-memory message.
		ctl.pause().resume();
		assertEquals(d.getString(R.string.error_descargas_out_memoria), toast());
	}

	@Test
	public void cadaIdiomaReabreLaAppEnElYSeRegistra() throws Exception {
		cuenta("i6-idioma@example.com");
		int[] rb = {R.id.rb_espanol, R.id.rb_catala, R.id.rb_ingles, R.id.rb_ruso, R.id.rb_frances, R.id.rb_aleman};
		IdiomasActivity a = abrir(IdiomasActivity.class, null);
		// Wait for the token before saving, since the server row is found by it.
		esperarToken("i6-idioma@example.com");
		for (int i = 0; i < 6; i++) {
			// Each save closes the screen and reopens it in the new language: button i makes the
			// idioma string i+1 (the third gives "3") and stores entry i of strIdiomas on the
			// server.
			pulsar(a, rb[i]);
			pulsar(a, R.id.ll_guardar);
			assertTrue(a.isFinishing());
			a = siguiente(a, IdiomasActivity.class);
			assertEquals("" + (i + 1), a.getString(R.string.idioma));
			assertTrue(((RadioButton) a.findViewById(rb[i])).isChecked());
			assertEquals(gc().strIdiomas.get(i), valor("SELECT idioma FROM dispositivo WHERE token='i6-idioma@example.com'"));
		}
	}

	@Test
	public void ayudaPasaSusSeisPaginasConLasFlechas() throws Exception {
		AyudaActivity a = abrir(AyudaActivity.class, null);
		assertEquals(a.getString(R.string.ayuda_titulo_1), texto(a, R.id.tv_titulo));
		// Pages wrap around: left from page 1 goes to page 6.
		pulsar(a, R.id.ib_flecha_left);
		assertEquals(a.getString(R.string.ayuda_titulo_6), texto(a, R.id.tv_titulo));
		assertEquals("6", texto(a, R.id.tv_numero));
		// Two presses from page 6 go to 1, then 2.
		for (int i = 0; i < 2; i++) pulsar(a, R.id.ib_flecha_right);
		assertEquals("2", texto(a, R.id.tv_numero));
		assertEquals(a.getString(R.string.ayuda_titulo_2), texto(a, R.id.tv_titulo));
	}

	@Test
	public void encuestaTrasLaVisitaSeRespondePreguntaAPregunta() throws Exception {
		gc().encuestaRealizada = false;
		abrir(MainActivity.class, null);
		// A fix inside the park, then one about 1.9 km to the south (0.0175° of latitude); leaving
		// this way schedules the survey alarm.
		situar(41.08754, 1.1575);
		situar(41.0700, 1.1575);
		Context ctx = RuntimeEnvironment.getApplication();
		Intent alarma = shadowOf(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
		// Runs the alarm's service directly with its saved intent.
		Robolectric.buildService(AlarmaEncuesta.class, alarma).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to about 5 s for the service's notification.
		for (int i = 0; i < 500 && shadowOf(nm).size() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Notification n = shadowOf(nm).getNotification(0);
		// The notification's intent reopens the main screen with the survey popup showing.
		MainActivity e = abrir(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(View.VISIBLE, e.findViewById(R.id.ll_popup_encuesta).getVisibility());
		assertEquals("How did you like the park?", texto(e, R.id.tv_pregunta));
		ListView r = (ListView) e.findViewById(R.id.lv_respuestas);
		assertEquals(3, r.getAdapter().getCount());
		tocar(r, 1);
		// Sending an answer saves it and moves on to the next question; after the last one the
		// popup closes.
		pulsar(e, R.id.b_enviar);
		assertEquals(e.getString(R.string.encuesta_respuesta_guardada), toast());
		assertEquals("Will you come back?", texto(e, R.id.tv_pregunta));
		tocar(r, 0);
		pulsar(e, R.id.b_enviar);
		assertEquals(View.GONE, e.findViewById(R.id.ll_popup_encuesta).getVisibility());
		// The two newest answers on the server, in the order they were given.
		assertEquals("2 4", valor("SELECT LISTAGG(opcion,' ') WITHIN GROUP(ORDER BY cuando) FROM (SELECT * FROM respuesta ORDER BY cuando DESC LIMIT 2)"));
	}
}
