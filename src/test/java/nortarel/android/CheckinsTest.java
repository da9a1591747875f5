package nortarel.android;

import static nortarel.android.PersonalTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The check-in game (JOBS.md 17): register, check in at a place, share, points, rules, rankings, prize. */
@RunWith(RobolectricTestRunner.class)
public class CheckinsTest extends ParkTest {

	@After
	public void limpiar() {
		reiniciar();
	}

	/** A player registered on the server, with the account and nick the registration leaves on the device. */
	static void jugador(String token, String nick) throws Exception {
		sql("MERGE INTO jugador KEY(token) VALUES('" + token + "','" + nick + "','" + nick + "','" + token + "')");
		cuenta(token);
		gc().token = token;
		Context c = RuntimeEnvironment.getApplication();
		gc().mobileData = new ObscuredSharedPreferences(c, c.getSharedPreferences("NORTAREL_PREF_FILE", Context.MODE_PRIVATE));
		if (nick != null) gc().mobileData.edit().putString("nick", nick).commit();
	}

	/** In the park at that spot, as the home map's location fix leaves it. */
	static void enElParque(double lat, double lon) {
		gc().onesta = 2;
		Location l = new Location("");
		l.setLatitude(lat);
		l.setLongitude(lon);
		gc().locationActual = l;
	}

	static String celdas(ListView l) {
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Celda c = (Celda) l.getItemAtPosition(i);
			s += c.getText1() + " " + c.getText2() + ";";
		}
		return s;
	}

	@Test
	public void registroConSusComprobacionesAbreElRankingYElPremio() throws Exception {
		cuenta("i6-nuevo@example.com");
		CheckinsActivity c = abrir(CheckinsActivity.class, null);
		esperarToken("i6-nuevo@example.com");
		pulsar(c, R.id.ll_participa);
		assertEquals(c.getString(R.string.error_checkins_general), toast());
		assertNull(shadowOf(c).getNextStartedActivity());
		gc().onesta = 2;
		pulsar(c, R.id.ll_participa);
		CheckinsRegistroActivity r = siguiente(c, CheckinsRegistroActivity.class);
		pulsar(r, R.id.ll_boton_participa);
		assertEquals(r.getString(R.string.error_checkins_registro_valores), toast());
		((EditText) r.findViewById(R.id.et_check_nombre)).setText("Nuevo");
		((EditText) r.findViewById(R.id.et_check_email)).setText("nuevo@example.com");
		((EditText) r.findViewById(R.id.et_check_nick)).setText("nuevo");
		pulsar(r, R.id.ll_boton_participa);
		assertEquals(r.getString(R.string.error_checkins_registro_check), toast());
		((CheckBox) r.findViewById(R.id.cb_acepto)).setChecked(true);
		pulsar(r, R.id.ll_boton_participa);
		assertEquals(r.getString(R.string.checkins_registro), toast());
		assertEquals("nuevo Nuevo", valor("SELECT nick||' '||nombre FROM jugador WHERE token='i6-nuevo@example.com'"));
		assertEquals("nuevo", gc().mobileData.getString("nick", ""));

		// ranking del dia y de la temporada, y la pantalla del premio
		CheckinsCompeticionActivity k = siguiente(r, CheckinsCompeticionActivity.class);
		ListView lv = (ListView) k.findViewById(R.id.lv_ranquing);
		assertFalse(celdas(lv).contains("luis"));
		pulsar(k, R.id.ll_submenu_boton_right);
		assertTrue(celdas(lv), celdas(lv).matches("(.*;)?\\d+\\. luis 10;.*"));
		pulsar(k, R.id.ll_boton_premio);
		siguiente(k, CheckinsPremioActivity.class);
	}

	@Test
	public void checkinEnUnLugarDaSusPuntosYCompartirloElBonus() throws Exception {
		jugador("i6-jugador@example.com", "jugadora");
		ResolveInfo tw = new ResolveInfo();
		tw.activityInfo = new ActivityInfo();
		tw.activityInfo.name = "com.twitter.android.PostActivity";
		tw.activityInfo.applicationInfo = new ApplicationInfo();
		tw.activityInfo.packageName = tw.activityInfo.applicationInfo.packageName = "com.twitter.android";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), tw);
		enElParque(41.08649, 1.1626);
		AtraccionDetalleActivity d = abrir(AtraccionDetalleActivity.class, new Intent().putExtra("id", "1"));
		pulsar(d, R.id.ll_info_checkin);
		PrintStream salida = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true)); // lo que la app deja en el registro del telefono
		CheckinsActivity c;
		try {
			c = siguiente(d, CheckinsActivity.class);
		} finally {
			System.setOut(salida);
		}
		assertFalse(log.toString().contains("i6-jugador@example.com"));
		assertEquals("20 " + c.getString(R.string.checkins_puntos), texto(c, R.id.tv_puntos));
		assertEquals("20", valor("SELECT SUM(puntos) FROM checkin WHERE token='i6-jugador@example.com'"));
		pulsar(c, R.id.ll_boto_compartir);
		pulsar(c, R.id.iv_twitter);
		assertEquals("com.twitter.android.PostActivity", shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertEquals("5 " + c.getString(R.string.checkins_puntos), texto(c, R.id.tv_puntos));
		assertEquals(c.getString(R.string.checkins_puntos_totales) + " 25", texto(c, R.id.tv_puntos_totales));
		assertEquals("25", valor("SELECT SUM(puntos) FROM checkin WHERE token='i6-jugador@example.com'"));

		// tus puntos y las normas desde el inicio
		CheckinsActivity t = abrir(CheckinsActivity.class, null);
		assertEquals(t.getString(R.string.checkins_puntos_totales) + " 25", texto(t, R.id.tv_puntos_totales_participa));
		assertEquals(View.GONE, t.findViewById(R.id.ll_participa).getVisibility());
		pulsar(t, R.id.ll_normas);
		assertTrue(texto(t, R.id.tv_popup_text).startsWith("Check in at each ride"));
		// la tecla de menu abre el menu cada vez
		for (int i = 0; i < 2; i++) {
			t.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			t.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			assertEquals(MenuActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void sinRegistroOFueraDelRadioNoHayCheckin() throws Exception {
		// registrado en el servidor pero sin nick en el dispositivo: no hay "premio", ni operacion 40
		jugador("i6-sinnick@example.com", null);
		enElParque(41.08649, 1.1626);
		AtraccionDetalleActivity d = abrir(AtraccionDetalleActivity.class, new Intent().putExtra("id", "1"));
		pulsar(d, R.id.ll_info_checkin);
		CheckinsActivity c = siguiente(d, CheckinsActivity.class);
		assertEquals(View.VISIBLE, c.findViewById(R.id.ll_participa).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.ll_cuadro_premio_error).getVisibility());
		assertEquals("0", valor("SELECT COUNT(*) FROM checkin WHERE token='i6-sinnick@example.com'"));

		// a 200 m del lugar, o fuera del parque, se avisa en lugar de abrir el check-in
		enElParque(41.0883, 1.1626);
		d = abrir(AtraccionDetalleActivity.class, new Intent().putExtra("id", "1"));
		pulsar(d, R.id.ll_info_checkin);
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_popup_checkinerror).getVisibility());
		assertNull(shadowOf(d).getNextStartedActivity());
		enElParque(41.08649, 1.1626);
		gc().onesta = 1;
		d = abrir(AtraccionDetalleActivity.class, new Intent().putExtra("id", "1"));
		pulsar(d, R.id.ll_info_checkin);
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_popup_checkinerror).getVisibility());
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
