package nortarel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpressTest extends ParkTest {

	static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	String token;

	/** The device has its push id, the deviceToken of the Express ops. */
	@Before
	public void registrar() {
		GCMRegistrar.register(RuntimeEnvironment.getApplication());
		token = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
	}

	static int vis(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static void clic(View v) throws Exception {
		v.performClick();
		esperar();
	}

	/** A pass for this device, bought before (op 83). */
	void pase(LocalDate dia, String nombre) {
		BDController bd = new BDController();
		bd.conectar(83);
		bd.anadirParamString("deviceToken", token);
		bd.anadirParamString("dia", dia.toString());
		bd.anadirParamString("nombre", nombre);
		bd.anadirParamString("apellido", "Prueba");
		bd.anadirParamString("email", "x@example.com");
		assertEquals("1", bd.lanzarConsulta().get(0).getAltaExpress());
	}

	/** Today's passes of this device, as the server has them (op 85). */
	ArrayList<MatrizResultados> pases() {
		BDController bd = new BDController();
		bd.conectar(85);
		bd.anadirParamString("deviceToken", token);
		bd.lanzarConsulta();
		return bd.getArrayMatrizResultados();
	}

	/** The picture the camera stand-in reads: the QR of s, or none. */
	static void qr(String s) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qr.png");
		f.delete();
		if (s == null) return;
		BitMatrix m = new QRCodeWriter().encode(s, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++) b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/** Scans with QRActivity and hands its answer back to the use screen. */
	static void escanear(ExpressUsarTicketsActivity u) throws Exception {
		pulsar(u, R.id.ll_scanear);
		QRActivity q = siguiente(u, QRActivity.class);
		assertTrue(q.isFinishing());
		u.onActivityResult(0, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
		esperar();
	}

	@Test
	public void hubAbreUsarComoYComprar() throws Exception {
		ExpressActivity e = abrir(ExpressActivity.class, null);
		assertEquals(View.VISIBLE, vis(e, R.id.ll_popup_express_compra));
		assertEquals(View.GONE, vis(e, R.id.ll_popup_express));
		assertEquals(View.GONE, vis(e, R.id.pb_cargando));
		int[] b = {R.id.ll_usar_tickets, R.id.ll_como_usar_tickets, R.id.ll_comprar_tickets};
		Class<?>[] c = {ExpressUsarTicketsActivity.class, ExpressComoUsarActivity.class, ExpressComprarTicketsActivity.class};
		for (int i = 0; i < 3; i++) {
			pulsar(e, b[i]);
			assertEquals(c[i].getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void hubSinExpressNiCompra() throws Exception {
		sql("UPDATE express SET expressActivo='false', expressCompraDisponible='false'");
		try {
			ExpressActivity e = abrir(ExpressActivity.class, null);
			assertEquals(View.VISIBLE, vis(e, R.id.ll_popup_express));
			assertEquals(View.GONE, vis(e, R.id.ll_popup_express_compra));
			pulsar(e, R.id.ll_comprar_tickets);
			assertNull(shadowOf(e).getNextStartedActivity());
			assertEquals("La compra Express no está disponible", ShadowToast.getTextOfLatestToast());
		} finally {
			sql("UPDATE express SET expressActivo='true', expressCompraDisponible='true'");
		}
	}

	@Test
	public void guiaDeSeisPaginasQueSeCierran() throws Exception {
		ExpressActivity e = abrir(ExpressActivity.class, null);
		pulsar(e, R.id.ll_como_usar_tickets);
		ExpressComoUsarActivity g = siguiente(e, ExpressComoUsarActivity.class);
		for (int i = 0; i < 6; i++) {
			if (i > 0) g = abrir(ExpressComoUsarActivity.class, null);
			ViewPager p = (ViewPager) g.findViewById(R.id.pager);
			assertEquals(6, p.getAdapter().getCount());
			p.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idle();
			View v = g.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
			assertEquals(g.getString(g.getResources().getIdentifier("express_como_usar_texto_" + (i + 1), "string", g.getPackageName())), ((TextView) v.findViewById(R.id.tv_texto_como_usar)).getText().toString());
			clic(v.findViewById(i % 2 == 0 ? R.id.iv_paso1_salir : R.id.ll_express_como_cerraryvolver));
			assertTrue(g.isFinishing());
		}
		// rebuilt by the system, as after a rotation, a page keeps its step
		ActivityController<ExpressComoUsarActivity> ctl = Robolectric.buildActivity(ExpressComoUsarActivity.class).setup();
		g = ctl.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		View v = g.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		assertEquals(g.getString(R.string.express_como_usar_texto_1), ((TextView) v.findViewById(R.id.tv_texto_como_usar)).getText().toString());
	}

	/** Steps 1 and 2 with n passes; the list of their date cells. */
	static LinearLayout cantidad(ExpressComprarTicketsActivity c, int n) throws Exception {
		pulsar(c, R.id.ll_paso1_seguir);
		for (int i = 1; i < n; i++) pulsar(c, R.id.iv_paso2_flecha_up);
		return (LinearLayout) c.findViewById(R.id.ll_paso2_sel_mul_fecha);
	}

	/** The date of pass cell i (0-based), chosen with day button b (1 = today) or, b = 0, the picker on d. */
	static String fecha(ExpressComprarTicketsActivity c, LinearLayout l, int i, int b, LocalDate d) throws Exception {
		clic(l.getChildAt(2 * i));
		assertEquals(View.VISIBLE, vis(c, R.id.ll_paso3));
		if (b == 0) ((DatePicker) c.findViewById(R.id.dp_fechaticket)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		pulsar(c, b == 0 ? R.id.ll_paso3_aceptar : c.getResources().getIdentifier("ll_paso3_cel" + b, "id", c.getPackageName()));
		return ((TextView) l.getChildAt(2 * i).findViewById(R.id.tv_paso2_fecha)).getText().toString();
	}

	@Test
	public void compraHastaElPagoQueQuedaSinPagar() throws Exception {
		ExpressActivity e = abrir(ExpressActivity.class, null);
		pulsar(e, R.id.ll_comprar_tickets);
		ExpressComprarTicketsActivity c = siguiente(e, ExpressComprarTicketsActivity.class);
		LinearLayout l = cantidad(c, 6);
		assertEquals("4", texto(c, R.id.tv_paso2_cantidad));
		assertEquals("(máximo 4)", texto(c, R.id.tv_paso2_max));
		pulsar(c, R.id.iv_paso2_flecha_down);
		pulsar(c, R.id.iv_paso2_flecha_down);
		assertEquals(3, l.getChildCount());
		LocalDate manana = LocalDate.now().plusDays(1), d = LocalDate.now().plusDays(6);
		while (d.getDayOfMonth() > 9) d = d.plusDays(1);
		assertEquals(manana.format(DMY), fecha(c, l, 0, 2, null));
		assertEquals(d.format(DMY), fecha(c, l, 1, 0, d));
		pulsar(c, R.id.ll_paso2_seguir);
		assertEquals(View.VISIBLE, vis(c, R.id.ll_paso4));
		assertEquals("2 tickets Express", texto(c, R.id.tv_paso4_ticket_sexpress));
		pulsar(c, R.id.tv_paso4_bases_legales);
		assertEquals(View.VISIBLE, vis(c, R.id.ll_popup_textos));
		assertEquals("The Express pass is valid on the chosen day.\nOne use per ride.", texto(c, R.id.tv_popup_text));
		pulsar(c, R.id.iv_popup_textos_cancelar);
		pulsar(c, R.id.ll_paso4_seguir);
		assertEquals("Debes aceptar las condiciones", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).peekNextStartedActivity());
		pulsar(c, R.id.cb_paso4_acepto);
		pulsar(c, R.id.ll_paso4_seguir);
		PagoPayPalActivity p = siguiente(c, PagoPayPalActivity.class);
		assertEquals("10", p.getIntent().getStringExtra("Precio"));
		assertEquals("2", p.getIntent().getStringExtra("Cantidad"));
		p.onBackPressed();
		assertTrue(p.isFinishing());
		c.onActivityResult(1, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals(View.VISIBLE, vis(c, R.id.ll_paso4));
		assertEquals(View.GONE, vis(c, R.id.ll_paso5));
	}

	@Test
	public void titularesTrasElPago() throws Exception {
		ExpressComprarTicketsActivity c = abrir(ExpressComprarTicketsActivity.class, null);
		LinearLayout l = cantidad(c, 2);
		String hoy = LocalDate.now().format(DMY);
		fecha(c, l, 0, 1, null);
		fecha(c, l, 1, 1, null);
		pulsar(c, R.id.ll_paso2_seguir);
		c.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, vis(c, R.id.ll_paso5_formulari_mul));
		assertEquals(hoy, texto(c, R.id.et_paso5_fecha_mul));
		pulsar(c, R.id.ll_paso5_seguir);
		assertEquals(c.getString(R.string.error_checkins_registro_valores), ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.et_paso5_nombre_mul)).setText("Ana");
		((EditText) c.findViewById(R.id.et_paso5_apellidos_mul)).setText("Puig");
		((EditText) c.findViewById(R.id.et_paso5_email_mul)).setText("ana@example.com");
		pulsar(c, R.id.ll_paso5_seguir);
		assertEquals(View.GONE, vis(c, R.id.et_paso5_email_mul));
		assertEquals("Finalizar", texto(c, R.id.tv_paso5_seguir));
		((EditText) c.findViewById(R.id.et_paso5_nombre_mul)).setText("Pau");
		((EditText) c.findViewById(R.id.et_paso5_apellidos_mul)).setText("Puig");
		pulsar(c, R.id.ll_paso5_seguir);
		assertEquals(View.VISIBLE, vis(c, R.id.ll_paso6));
		assertEquals("Ya tienes tus 2 tickets Express", texto(c, R.id.tv_paso6_ya_tienes));
		ArrayList<MatrizResultados> p = pases();
		assertEquals(2, p.size());
		assertEquals("Ana", p.get(0).getNombre());
		assertEquals("Pau", p.get(1).getNombre());
	}

	@Test
	public void fechasComprobadasPorDia() throws Exception {
		LocalDate d3 = LocalDate.now().plusDays(2);
		for (int i = 0; i < 3; i++) pase(d3, "Ya");
		ExpressComprarTicketsActivity c = abrir(ExpressComprarTicketsActivity.class, null);
		LinearLayout l = cantidad(c, 2);
		pulsar(c, R.id.ll_paso2_seguir);
		assertEquals("Elige una fecha para cada ticket", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, vis(c, R.id.ll_paso4));
		// a day not on sale: the server's message
		assertEquals("", fecha(c, l, 0, 0, LocalDate.now().plusDays(40)));
		assertEquals("No se venden pases Express para ese día", ShadowToast.getTextOfLatestToast());
		// 3 held + 1 fits the day's 4, a second one does not
		assertEquals(d3.format(DMY), fecha(c, l, 0, 3, null));
		assertEquals("", fecha(c, l, 1, 3, null));
		assertEquals("No quedan tickets para ese día", ShadowToast.getTextOfLatestToast());
		// 4 held: none left
		pase(d3, "Ya");
		ShadowToast.reset();
		assertEquals(d3.format(DMY), fecha(c, l, 0, 3, null));
		assertEquals("No quedan tickets para ese día", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unPaseEligeDosVecesElUltimoDelDiaYTerminaConSuTexto() throws Exception {
		LocalDate d3 = LocalDate.now().plusDays(2);
		for (int i = 0; i < 3; i++) pase(d3, "Ya");
		ExpressComprarTicketsActivity c = abrir(ExpressComprarTicketsActivity.class, null);
		cantidad(c, 1);
		// choosing again takes back the earlier pick, so the day's last pass stays free for it
		for (int i = 0; i < 2; i++) {
			pulsar(c, R.id.ll_paso2_sel_fecha);
			pulsar(c, R.id.ll_paso3_cel3);
			assertEquals(View.VISIBLE, vis(c, R.id.ll_paso2));
		}
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(d3.format(DMY), texto(c, R.id.tv_paso2_fecha));
		pulsar(c, R.id.ll_paso2_seguir);
		c.onActivityResult(1, Activity.RESULT_OK, new Intent());
		((EditText) c.findViewById(R.id.et_paso5_nombre)).setText("Ana");
		((EditText) c.findViewById(R.id.et_paso5_apellidos)).setText("Puig");
		((EditText) c.findViewById(R.id.et_paso5_email)).setText("ana@example.com");
		pulsar(c, R.id.ll_paso5_seguir);
		assertEquals(View.VISIBLE, vis(c, R.id.ll_paso6));
		assertEquals("Ya tienes tu ticket Express", texto(c, R.id.tv_paso6_ya_tienes));
	}

	static String digitos(Activity a, int... ids) {
		String s = "";
		for (int id : ids) s += texto(a, id);
		return s;
	}

	static String cuenta(Activity a) {
		return digitos(a, R.id.tv_express_usar_ca_minuto_0, R.id.tv_express_usar_ca_minuto_1, R.id.tv_express_usar_ca_segundo_0, R.id.tv_express_usar_ca_segundo_1);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void usarValidaConElQrYBloquea() throws Exception {
		pase(LocalDate.now(), "Ana");
		ExpressActivity e = abrir(ExpressActivity.class, null);
		pulsar(e, R.id.ll_usar_tickets);
		Intent i = shadowOf(e).getNextStartedActivity();
		assertEquals(ExpressUsarTicketsActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<ExpressUsarTicketsActivity> ctl = Robolectric.buildActivity(ExpressUsarTicketsActivity.class, i).setup();
		esperar();
		ExpressUsarTicketsActivity u = ctl.get();
		assertEquals(View.VISIBLE, vis(u, R.id.ll_paso1_p1));
		assertEquals(View.GONE, vis(u, R.id.ll_paso1_p2));
		assertEquals("Ana Prueba", texto(u, R.id.tv_paso1_p1));
		LinearLayout at = (LinearLayout) u.findViewById(R.id.ll_atracciones);
		assertEquals("Montaña del Faro", ((TextView) at.getChildAt(0).findViewById(R.id.tv_express_atraccion)).getText().toString());
		clic(at.getChildAt(0));
		qr("EXP-1");
		escanear(u);
		LocalTime ahora = LocalTime.now();
		assertEquals(View.VISIBLE, vis(u, R.id.ll_vista_validado));
		assertEquals("1", texto(u, R.id.tv_express_usar_num_validados));
		assertTrue(cuenta(u).matches("0100|0059"));
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Math.abs(segundos(u) - ahora.toSecondOfDay()) < 10);
		assertEquals("1", pases().get(0).getResults().get(0).getUtilizado());
		// locked: leaving shows the warning, until the countdown ends
		u.onBackPressed();
		assertEquals(View.VISIBLE, vis(u, R.id.ll_aviso));
		assertFalse(u.isFinishing());
		pulsar(u, R.id.iv_aviso_salir);
		assertEquals(View.VISIBLE, vis(u, R.id.ll_vista_validado));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("0000", cuenta(u));
		// a second validation on the same screen: one clock, a second a second
		pulsar(u, R.id.ll_escoger_otra);
		clic(at.getChildAt(4));
		qr("EXP-10");
		escanear(u);
		int antes = segundos(u);
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(antes + " " + segundos(u), antes - segundos(u) <= 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		u.onBackPressed();
		assertTrue(u.isFinishing());
		// left, its clock stops
		ctl.destroy();
		antes = segundos(u);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(antes, segundos(u));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void usarSinColorDelDiaValida() throws Exception {
		pase(LocalDate.now(), "Ana");
		sql("UPDATE express SET colorDeFondoDelDiaExpress=NULL");
		try {
			ExpressUsarTicketsActivity u = abrir(ExpressUsarTicketsActivity.class, null);
			clic(((LinearLayout) u.findViewById(R.id.ll_atracciones)).getChildAt(0));
			qr("EXP-1");
			escanear(u);
			assertEquals(View.VISIBLE, vis(u, R.id.ll_vista_validado));
		} finally {
			sql("UPDATE express SET colorDeFondoDelDiaExpress='#2E7D32'");
		}
	}

	/** The validation clock, in seconds of the day. */
	static int segundos(Activity u) {
		return LocalTime.parse(digitos(u, R.id.tv_express_usar_hora_0, R.id.tv_express_usar_hora_1, R.id.tv_express_usar_min_0,
				R.id.tv_express_usar_min_1, R.id.tv_express_usar_seg_0, R.id.tv_express_usar_seg_1), DateTimeFormatter.ofPattern("HHmmss")).toSecondOfDay();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void usarVariosPasesEspectaculoYErrores() throws Exception {
		pase(LocalDate.now(), "Ana");
		pase(LocalDate.now(), "Pau");
		ExpressUsarTicketsActivity u = abrir(ExpressUsarTicketsActivity.class, null);
		assertEquals("Pau Prueba", texto(u, R.id.tv_paso1_p2));
		assertEquals(View.GONE, vis(u, R.id.ll_paso1_p3));
		pulsar(u, R.id.ll_scanear);
		assertEquals("Elige una atracción", ShadowToast.getTextOfLatestToast());
		LinearLayout at = (LinearLayout) u.findViewById(R.id.ll_atracciones);
		// a show opens the show view with the number of passes
		clic(at.getChildAt(2));
		assertEquals(View.VISIBLE, vis(u, R.id.rl_express_usar_validar_espectaculo));
		assertEquals("2", texto(u, R.id.tv_express_usar_num_espectaculo));
		pulsar(u, R.id.ll_express_usar_validar_espectaculo_cerrar_volver);
		assertEquals(View.GONE, vis(u, R.id.rl_express_usar_validar_espectaculo));
		// with two passes, the users who ride
		clic(at.getChildAt(4));
		assertEquals(View.VISIBLE, vis(u, R.id.ll_usuarios));
		pulsar(u, R.id.ll_usuarios_aceptar);
		assertEquals("Elige al menos un usuario", ShadowToast.getTextOfLatestToast());
		pulsar(u, R.id.ll_usuarios_cel1);
		pulsar(u, R.id.ll_usuarios_cel2);
		pulsar(u, R.id.ll_usuarios_aceptar);
		assertEquals(View.GONE, vis(u, R.id.ll_usuarios));
		// no picture: the read error; another attraction's QR: the validation error
		qr(null);
		escanear(u);
		assertEquals(View.VISIBLE, vis(u, R.id.ll_error_lectura));
		pulsar(u, R.id.iv_error_lectura_salir);
		qr("EXP-1");
		escanear(u);
		assertEquals(View.VISIBLE, vis(u, R.id.ll_error_validacion));
		assertEquals("0", pases().get(0).getResults().get(2).getUtilizado());
		pulsar(u, R.id.ll_err_val_volver);
		qr("EXP-10");
		escanear(u);
		assertEquals(View.VISIBLE, vis(u, R.id.ll_vista_validado));
		assertEquals("2", texto(u, R.id.tv_express_usar_num_validados));
		assertEquals(View.VISIBLE, vis(u, R.id.ll_botones_paso3));
		for (MatrizResultados m : pases()) assertEquals("1", m.getResults().get(2).getUtilizado());
		// locked: another tab shows the warning
		pulsar(u, R.id.ll_paso1_p2);
		assertEquals(View.VISIBLE, vis(u, R.id.ll_aviso));
	}

	@Test
	public void usarSinPasesCierra() throws Exception {
		ExpressUsarTicketsActivity u = abrir(ExpressUsarTicketsActivity.class, null);
		assertEquals("No tienes tickets Express", ShadowToast.getTextOfLatestToast());
		assertTrue(u.isFinishing());
	}
}
