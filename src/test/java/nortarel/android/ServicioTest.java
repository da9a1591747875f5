package nortarel.android;

import static org.junit.Assert.*;

import android.widget.ListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The park web service's rules, through BDController as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class ServicioTest extends ParkTest {

	/** One call: conectar(op), a param per name/value pair (Integer as int, list as array), lanzarConsulta. */
	static ArrayList<Resultado> ws(int op, Object... p) {
		BDController bd = new BDController();
		bd.conectar(op);
		anadir(bd, p);
		return bd.lanzarConsulta();
	}

	@SuppressWarnings("unchecked")
	static void anadir(BDController bd, Object... p) {
		for (int i = 0; i < p.length; i += 2) {
			if (p[i + 1] instanceof Integer) bd.anadirParamInt((String) p[i], (Integer) p[i + 1]);
			else if (p[i + 1] instanceof ArrayList) bd.anadirParamArrayString((String) p[i], (ArrayList<String>) p[i + 1]);
			else bd.anadirParamString((String) p[i], (String) p[i + 1]);
		}
	}

	static Resultado uno(int op, Object... p) {
		ArrayList<Resultado> r = ws(op, p);
		assertEquals("op " + op, 1, r.size());
		return r.get(0);
	}

	/** The ranking's points in order, and the given nick's points (null when absent). */
	static String puntosDe(ArrayList<Resultado> ranking, String nick) {
		String p = null;
		for (int i = 0; i < ranking.size(); i++) {
			if (i > 0) assertTrue(Integer.parseInt(ranking.get(i - 1).getPuntos()) >= Integer.parseInt(ranking.get(i).getPuntos()));
			if (ranking.get(i).getNick().equals(nick)) p = ranking.get(i).getPuntos();
		}
		return p;
	}

	@Test
	public void checkInNeedsAPlayerOncePerPlaceAndDayAndFeedsTheRankings() throws Exception {
		String t = "srv-checkin@example.com";
		// not registered yet: refused with a reason, nothing counted
		Resultado r = uno(40, "token", t, "ubicacionID", "1");
		assertNotEquals("1", r.getGuardado());
		assertFalse(r.getMessage().isEmpty());
		assertNotEquals("1", uno(76, "token", t, "ubicacionID", "1").getGuardado());
		assertEquals("1", uno(46, "token", t, "nick", "srvcheck", "nombre", "Sergio", "email", t).getGuardado());
		// the place's points (the coaster 20, the canoes 10), once per place and day
		r = uno(40, "token", t, "ubicacionID", "1");
		assertEquals("1", r.getGuardado());
		assertEquals("20", r.getPuntos());
		assertEquals("Montaña del Faro", r.getNombre());
		r = uno(40, "token", t, "ubicacionID", "1");
		assertNotEquals("1", r.getGuardado());
		assertFalse(r.getMessage().isEmpty());
		assertEquals("10", uno(40, "token", t, "ubicacionID", "6").getPuntos());
		// the share bonus likewise
		r = uno(76, "token", t, "ubicacionID", "1");
		assertEquals("1", r.getGuardado());
		assertEquals("5", r.getPuntos());
		r = uno(76, "token", t, "ubicacionID", "1");
		assertNotEquals("1", r.getGuardado());
		assertFalse(r.getMessage().isEmpty());
		assertEquals("35", uno(45, "token", t).getPuntosTotales());
		// an earlier day counts for the season only; both rankings best first
		sql("INSERT INTO checkin VALUES ('" + t + "',10,DATEADD(DAY,-2,CURRENT_DATE),FALSE,20)");
		assertEquals("55", uno(45, "token", t).getPuntosTotales());
		assertEquals("35", puntosDe(ws(25, "tipo", "diario"), "srvcheck"));
		assertEquals("55", puntosDe(ws(25, "tipo", "temporada"), "srvcheck"));
		assertNull(puntosDe(ws(25, "tipo", "diario"), "luis"));
		assertEquals("10", puntosDe(ws(25, "tipo", "temporada"), "luis"));
	}

	@Test
	public void alertsAnswerTheirNewIdListAndDelete() throws Exception {
		String d = "srv-alert-device";
		int a1 = Integer.parseInt(uno(47, "token", d, "ubicacionID", 1, "tiempoEspera", 15).getGuardado());
		int a2 = Integer.parseInt(uno(50, "token", d, "ubicacionID", 3, "tiempoEspera", 30).getGuardado());
		assertTrue(a1 > 0 && a2 > a1);
		ArrayList<Resultado> l = ws(33, "token", d);
		assertEquals(2, l.size());
		assertEquals(String.valueOf(a1), l.get(0).getAlertaID());
		assertEquals("Montaña del Faro", l.get(0).getNombreUbicacion());
		assertEquals("Espectáculo", l.get(1).getTipoUbicacion());
		assertEquals("1", uno(48, "alertaID", a1).getGuardado());
		assertNotEquals("1", uno(48, "alertaID", a1).getGuardado());
		assertEquals("1", uno(68, "alertaID", a2).getGuardado());
		assertTrue(ws(33, "token", d).isEmpty());
	}

	@Test
	public void oneReservationPerDeviceReadAndCancel() throws Exception {
		String d = "srv-reserva-device";
		Object[] reserva = {"token", d, "nombre", "Rosa", "telefono", "600111222", "email", "rosa@example.com", "dia", "5",
				"hora", "13:30", "ubicacionID", 2, "numAdultos", 2, "numNinos", 1, "alerta", 0};
		assertTrue(ws(16, "token", d).isEmpty());
		assertEquals("1", uno(57, reserva).getResult());
		Resultado r = uno(57, reserva);
		assertEquals("-1", r.getResult());
		assertFalse(r.getMessage().isEmpty());
		r = uno(16, "token", d);
		assertEquals("2", r.getUbicacionID());
		assertEquals("Taberna del Puerto", r.getUbicacionNombre());
		assertEquals("13:30:00", r.getHora());
		assertEquals("Rosa", r.getNombre());
		assertEquals("600111222", r.getTelefono());
		assertEquals("1", uno(60, "token", d).getGuardado());
		assertTrue(ws(16, "token", d).isEmpty());
		assertNotEquals("1", uno(60, "token", d).getGuardado());
		// cancelled, the device may book again
		assertEquals("1", uno(57, reserva).getResult());
	}

	@Test
	public void userRoutesSaveListStopsAndDelete() throws Exception {
		String t = "srv-rutas@example.com";
		assertEquals("1", uno(64, "token", t, "nombre", "Mi vuelta", "distancia", 0, "ubicaciones", new ArrayList<String>(Arrays.asList("10", "1", "13"))).getGuardado());
		Resultado ruta = uno(22, "token", t, "idioma", "es");
		assertEquals("Mi vuelta", ruta.getNombre());
		for (int op : new int[] {71, 53}) {
			ArrayList<Resultado> p = ws(op, "rutaID", ruta.getId(), "idioma", "es");
			assertEquals(3, p.size());
			assertEquals("10", p.get(0).getId());
			assertEquals("1", p.get(1).getId());
			assertEquals("13", p.get(2).getId());
		}
		assertEquals("1", uno(72, "rutaID", ruta.getId()).getGuardado());
		assertTrue(ws(22, "token", t, "idioma", "es").isEmpty());
		assertTrue(ws(71, "rutaID", ruta.getId(), "idioma", "es").isEmpty());
		assertNotEquals("1", uno(63, "rutaID", ruta.getId()).getGuardado());
		// a predefined route is not the user's to delete
		String ninos = uno(70, "tipo", "niños", "idioma", "es").getId();
		assertNotEquals("1", uno(72, "rutaID", ninos).getGuardado());
		assertFalse(ws(54, "rutaID", ninos, "idioma", "es").isEmpty());
	}

	@Test
	public void expressDaysPassesAndValidation() throws Exception {
		String d = "srv-express-device";
		LocalDate hoy = LocalDate.now();
		int dias = Integer.parseInt(valor("SELECT diasVenta FROM express"));
		// op 82: a past day and one beyond the settings are refused; otherwise the device's passes that day
		for (LocalDate no : new LocalDate[] {hoy.minusDays(1), hoy.plusDays(dias + 1)}) {
			Resultado r = uno(82, "deviceToken", d, "dia", no.toString());
			assertEquals("-1", r.getResult());
			assertFalse(r.getMessage().isEmpty());
		}
		assertEquals("0", uno(82, "deviceToken", d, "dia", hoy.plusDays(dias).toString()).getResult());
		assertEquals("0", uno(82, "deviceToken", d, "dia", hoy.toString()).getResult());
		for (String n : new String[] {"Ana", "Bruno"})
			assertEquals("1", uno(83, "deviceToken", d, "dia", hoy.toString(), "nombre", n, "apellido", "Prat", "email", "p@example.com").getAltaExpress());
		assertEquals("1", uno(83, "deviceToken", d, "dia", hoy.plusDays(1).toString(), "nombre", "Carla", "apellido", "Prat", "email", "p@example.com").getAltaExpress());
		assertEquals("2", uno(82, "deviceToken", d, "dia", hoy.toString()).getResult());
		// op 85: today's passes only, each with its own hash and every Express attraction unused
		ArrayList<MatrizResultados> pases = pases(d);
		assertEquals(2, pases.size());
		assertEquals("Ana", pases.get(0).getNombre());
		assertEquals("Prat", pases.get(1).getApellidos());
		ArrayList<String> h = new ArrayList<String>();
		for (MatrizResultados p : pases) {
			h.add(p.getHashPaseExpress());
			assertEquals(3, p.getResults().size());
			for (Resultado a : p.getResults()) assertEquals("0", a.getUtilizado());
		}
		assertNotEquals(h.get(0), h.get(1));
		String atr = pases.get(0).getResults().get(0).getId();
		// op 89: the wrong QR validates nothing; the attraction's own QR once per pass
		for (Resultado r : validar(h, atr, "EXP-3")) assertEquals("-1", r.getResult());
		ArrayList<Resultado> v = validar(h, atr, "EXP-" + atr);
		assertEquals(2, v.size());
		for (Resultado r : v) {
			assertEquals("1", r.getResult());
			assertTrue(r.getTime().matches("\\d\\d:\\d\\d:\\d\\d"));
		}
		for (Resultado r : validar(h, atr, "EXP-" + atr)) assertNotEquals("1", r.getResult());
		for (MatrizResultados p : pases(d))
			for (Resultado a : p.getResults()) assertEquals(a.getId(), a.getId().equals(atr) ? "1" : "0", a.getUtilizado());
	}

	static ArrayList<MatrizResultados> pases(String d) {
		BDController bd = new BDController();
		bd.conectar(85);
		bd.anadirParamString("deviceToken", d);
		bd.lanzarConsulta();
		return bd.getArrayMatrizResultados();
	}

	static ArrayList<Resultado> validar(ArrayList<String> hashes, String idUbicacion, String qr) {
		BDController bd = new BDController();
		bd.conectar(89);
		bd.anadirParamArrayStringKey("pasesExpress", "hashPaseExpress", hashes);
		anadir(bd, "idUbicacion", idUbicacion, "QR", qr);
		return bd.lanzarConsulta();
	}

	@Test
	public void listsFilterByTypeZoneAndLanguageAndAFailedCallGivesNoRows() throws Exception {
		ArrayList<Resultado> en = ws(1, "tipo", "Atracción", "zona", "", "idioma", "en");
		ArrayList<Resultado> es = ws(1, "tipo", "Atracción", "zona", "", "idioma", "es");
		assertTrue(en.size() >= 2);
		assertEquals(es.size(), en.size());
		for (Resultado r : en) assertEquals("Atracción", r.getTipo());
		assertEquals("Lighthouse Coaster", en.get(0).getNombre());
		assertEquals("Montaña del Faro", es.get(0).getNombre());
		// languages without texts of their own read Spanish
		assertEquals("Montaña del Faro", ws(1, "tipo", "Atracción", "zona", "", "idioma", "ca").get(0).getNombre());
		assertEquals("Lighthouse Coaster", uno(11, "id", "1", "idioma", "en").getNombre());
		ArrayList<Resultado> agua = ws(78, "tipo", "Restaurante", "zona", "Aquatic Park", "idioma", "es");
		assertFalse(agua.isEmpty());
		for (Resultado r : agua) assertEquals("Restaurante Aquatic Park", r.getTipo() + " " + r.getZona());
		// the home map's op 0: every type of the filters
		ArrayList<String> tipos = new ArrayList<String>();
		for (Resultado r : ws(0, "tipo", "", "zona", "", "idioma", "es")) tipos.add(r.getTipo());
		for (String t : GeneralController.getInstance().tipoFiltros) if (!t.equals("pos")) assertTrue(t, tipos.contains(t));
		// op 51 through getMatrizResultados: two questions with their options
		BDController bd = new BDController();
		bd.conectar(51);
		bd.anadirParamString("idioma", "en");
		bd.lanzarConsulta();
		ArrayList<Resultado> preguntas = bd.getMatrizResultados().getResults();
		assertEquals(2, preguntas.size());
		assertEquals("How did you like the park?", preguntas.get(0).getPregunta());
		assertEquals("Very good", preguntas.get(0).getOpciones().get(0).getOpcion());
		assertEquals("1", uno(52, "opcionID", Integer.parseInt(preguntas.get(0).getOpciones().get(0).getId())).getGuardado());
		// no server at the base: no rows
		String base = System.getProperty("nortarel.ws");
		System.setProperty("nortarel.ws", "http://127.0.0.1:9/ws/");
		try {
			assertTrue(ws(1, "tipo", "Atracción", "zona", "", "idioma", "es").isEmpty());
			assertTrue(pases("srv-express-device").isEmpty());
		} finally {
			if (base == null) System.clearProperty("nortarel.ws");
			else System.setProperty("nortarel.ws", base);
		}
		assertFalse(ws(1, "tipo", "Atracción", "zona", "", "idioma", "es").isEmpty());
	}

	@Test
	public void aListOpenedInEnglishShowsTheEnglishNames() throws Exception {
		assertEquals("Harbour Tavern", primeraFila());
		RuntimeEnvironment.setQualifiers("es");
		assertEquals("Taberna del Puerto", primeraFila());
	}

	static String primeraFila() throws Exception {
		RestaurantesActivity a = abrir(RestaurantesActivity.class, null);
		return ((Celda) ((ListView) a.findViewById(R.id.lv_restaurantes)).getAdapter().getItem(0)).getText1();
	}
}
