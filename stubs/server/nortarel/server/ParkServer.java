// Stand-in for the park's web service, and for the ride-photo vendor (www.ridephoto.com). POST
// /ws/<op> takes one JSON object of parameters and answers a JSON array of objects whose values are
// strings (OPS.md); GET /img/<name> answers a placeholder PNG, GET /RIDES/<4>/<3>/FullRes/<rest>.jpg
// the picture of a known photo code. The data live in an in-memory H2 database made at start from
// schema.sql and seed.sql; writes last for the server's life. Loopback only, port nortarel.port (80).
package nortarel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkServer {

	static final int PORT = Integer.getInteger("nortarel.port", 80);
	// image paths "/img/..." in the answers become URLs of this server
	static final String BASE = "http://localhost" + (PORT == 80 ? "" : ":" + PORT);
	static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
	static final String C = "id,tipo,zona,nombre,descripcion,logo,logoGrande,posX,posY,posPersonaX,posPersonaY,tiempoEspera,"
			+ "latitud,longitud,diametro,codigo,horario,reservas,fotorider,numEstrellas,precio";
	// op -> SQL and the names of its parameters in order ("lang" is idioma as es or en)
	static final Map<Integer, String[]> Q = new HashMap<Integer, String[]>();
	static Connection db;

	static void q(String ops, String sql, String params) {
		for (String o : ops.split(",")) Q.put(Integer.valueOf(o), new String[] {sql, params});
	}

	static {
		q("0,73,1,2,21,4,5,9,10,67,7,8,77,78,79,34", "SELECT " + C + " FROM ub WHERE idioma=? AND (tipo=? OR ?='' AND tipo<>'Hotel') AND (zona=? OR ?='') ORDER BY id", "lang,tipo,tipo,zona,zona");
		q("11,12,14,35,17,18,29,55", "SELECT " + C + " FROM ub WHERE idioma=? AND id=?", "lang,id");
		q("13", "SELECT SUBSTRING('LMXJVSD',X,1) diaSemana,ubicacion id,hora FROM pase,SYSTEM_RANGE(1,7) WHERE ubicacion=? AND LOCATE(SUBSTRING('LMXJVSD',X,1),dias)>0 ORDER BY X,hora", "id");
		q("28", "SELECT id,nombre zona,'/img/z'||id||'.png' logo FROM zona ORDER BY id", "");
		q("31,36", "SELECT '/img/'||file||'.png' file,nombre FROM media WHERE ubicacion=?", "id");
		q("19", "SELECT CASE WHEN ?='en' THEN nombre_en ELSE nombre END nombre FROM habitacion WHERE hotel=?", "lang,id");
		q("62", "SELECT hotel id,nombre,posX,posY,NULL tiempoEspera,CAST(41.09154-posY*0.000005 AS DECIMAL(9,6)) latitud,"
				+ "CAST(1.1509+posX*0.000006 AS DECIMAL(9,6)) longitud,'/img/edificio.png' logo FROM edificio WHERE hotel=? AND ? BETWEEN desde AND hasta", "id,numHabitacion");
		q("65", "SELECT codigo,'/img/a'||codigo||'.png' imagen,nombre FROM articulo ORDER BY codigo", "");
		q("66", "SELECT codigo,nombre,precio,precioOferta,'/img/a'||codigo||'.png' imagen FROM articulo WHERE codigo=?", "codigo");
		q("70,23", "SELECT id FROM ruta WHERE tipo=? AND token IS NULL", "tipo");
		q("54,71,53", "SELECT u.id,u.logo,u.tiempoEspera,u.posX,u.posY FROM parada p JOIN ub u ON u.id=p.ubicacion AND u.idioma=? WHERE p.ruta=? ORDER BY p.orden", "lang,rutaID");
		q("22", "SELECT id,nombre,distancia FROM ruta WHERE token=? ORDER BY id", "token");
		q("72,63", "DELETE FROM ruta WHERE id=? AND token IS NOT NULL", "rutaID");
		q("46", "MERGE INTO jugador KEY(token) VALUES(?,?,?,?)", "token,nick,nombre,email");
		q("45", "SELECT COALESCE(SUM(puntos),0) puntosTotales FROM checkin WHERE token=?", "token");
		q("25", "SELECT j.nick,SUM(c.puntos) puntos,j.nombre FROM checkin c JOIN jugador j ON j.token=c.token WHERE ?='temporada' OR c.dia=CURRENT_DATE "
				+ "GROUP BY j.token,j.nick,j.nombre ORDER BY puntos DESC", "tipo");
		q("74,88", "SELECT texto FROM texto WHERE etiqueta=? AND idioma=?", "etiqueta,lang");
		q("33", "SELECT a.id alertaID,u.tipo tipoUbicacion,u.nombre nombreUbicacion FROM alerta a JOIN ub u ON u.id=a.ubicacion AND u.idioma='es' WHERE a.token=? ORDER BY a.id", "token");
		q("37", "SELECT ROW_NUMBER() OVER(ORDER BY tipo) id,tipo FROM (SELECT DISTINCT tipo FROM ubicacion)", "");
		q("47,49,50,61", "SELECT id guardado FROM FINAL TABLE(INSERT INTO alerta(token,ubicacion,tiempo) VALUES(?,?,?))", "token,ubicacionID,tiempoEspera");
		q("48,68", "DELETE FROM alerta WHERE id=?", "alertaID");
		q("16", "SELECT r.ubicacion ubicacionID,u.nombre ubicacionNombre,r.hora,r.nombre,r.email,r.telefono FROM reserva r JOIN ub u ON u.id=r.ubicacion AND u.idioma='es' WHERE r.token=?", "token");
		q("60", "DELETE FROM reserva WHERE token=?", "token");
		q("80,87", "SELECT expressActivo FROM express", "");
		q("90", "SELECT expressCompraDisponible FROM express", "");
		q("81", "SELECT numMaxTiquetsExpressDia,precioPase FROM express", "");
		q("84", "SELECT tiempoBloqueoValidacion,colorDeFondoDelDiaExpress FROM express", "");
		q("75", "MERGE INTO dispositivo KEY(token) VALUES(?,?,?)", "token,tokenEmail,idioma");
		q("52", "INSERT INTO respuesta(opcion) VALUES(?)", "opcionID");
	}

	/** Starts the server once per JVM (the flag is shared by its class loaders). */
	public static synchronized void start() throws Exception {
		if (System.getProperty("nortarel.server.started") != null) return;
		String dir = System.getProperty("nortarel.server.dir", "stubs/server");
		String sql = Files.readString(Path.of(dir, "schema.sql")) + Files.readString(Path.of(dir, "seed.sql"));
		HttpServer s = null;
		// another JVM's server holds the port: wait until that run ends (this JVM's sandboxes share the flag above)
		for (int i = 0; s == null; i++) {
			try {
				s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			} catch (BindException e) {
				if (i == 600) throw e;
				Thread.sleep(1000);
			}
		}
		db = new org.h2.Driver().connect("jdbc:h2:mem:park;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE", new Properties());
		System.getProperties().put("nortarel.server.db", db); // for tests in any class loader (ParkTest.sql)
		Statement st = db.createStatement();
		for (String q : sql.split(";\\s*\n")) if (!q.isBlank()) st.execute(q);
		s.createContext("/ws/", ParkServer::ws);
		// not image/*: the JDK's URL.getContent() would hand BitmapManager an ImageProducer, not a stream
		s.createContext("/img/", x -> enviar(x, 200, "application/octet-stream", png(96, 64, x.getRequestURI().getPath().hashCode() | 0x404040)));
		s.createContext("/RIDES/", ParkServer::foto);
		s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
		s.start();
		System.setProperty("nortarel.server.started", "true");
	}

	static void ws(HttpExchange x) throws IOException {
		byte[] b;
		int code = 200;
		try {
			int op = Integer.parseInt(x.getRequestURI().getPath().substring(4));
			String cuerpo = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject j = new JSONObject(cuerpo.isBlank() ? "{}" : cuerpo);
			synchronized (ParkServer.class) {
				b = responder(op, j).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			System.err.println("ParkServer " + x.getRequestURI() + ": " + e);
			code = 500;
			b = new byte[0];
		}
		enviar(x, code, "application/json; charset=utf-8", b);
	}

	static JSONArray responder(int op, JSONObject j) throws Exception {
		String[] q = Q.get(op);
		if (q != null) return rows(q[0], args(j, q[1]));
		String t = j.optString("token"), d = j.optString("deviceToken");
		JSONObject o = new JSONObject();
		switch (op) {
		case 40: // check-in, and 76 its share bonus: registered players, once per place and day
		case 76: {
			String u = j.optString("ubicacionID");
			boolean c = op == 76;
			JSONObject p = one("SELECT nombre,puntos FROM ub WHERE id=? AND idioma='es'", u);
			String m = one("SELECT 1 FROM jugador WHERE token=?", t) == null ? "Regístrate para participar en el juego"
					: p == null ? "Lugar desconocido"
					: one("SELECT 1 FROM checkin WHERE token=? AND ubicacion=? AND compartir=? AND dia=CURRENT_DATE", t, u, c) != null
							? (c ? "Ya has compartido este lugar hoy" : "Ya has hecho check-in aquí hoy") : "";
			String pts = m.isEmpty() ? (c ? "5" : p.getString("puntos")) : "0";
			if (m.isEmpty()) rows("INSERT INTO checkin(token,ubicacion,compartir,puntos) VALUES(?,?,?,?)", t, u, c, pts);
			o.put("guardado", m.isEmpty() ? "1" : "0").put("puntos", pts).put("message", m);
			if (p != null) o.put("nombre", p.getString("nombre"));
			break;
		}
		case 57: { // one reservation per device
			String h = j.optString("hora");
			if (one("SELECT 1 FROM reserva WHERE token=?", t) != null) {
				o.put("result", "-1").put("message", "Ya tienes una reserva");
				break;
			}
			j.put("hora", h.length() == 5 ? h + ":00" : h);
			rows("INSERT INTO reserva VALUES(?,?,?,?,?,?,?,?,?)", args(j, "token,ubicacionID,nombre,telefono,email,dia,hora,numAdultos,numNinos"));
			o.put("result", "1").put("message", "");
			break;
		}
		case 64: { // a user route and its stops in order; its distancia is the length in metres along them
			JSONArray u = j.optJSONArray("ubicaciones");
			double m = 0;
			JSONObject a = null;
			for (int i = 0; u != null && i < u.length(); i++) {
				JSONObject b = one("SELECT latitud,longitud FROM ub WHERE id=? AND idioma='es'", u.get(i));
				if (a != null && b != null) m += metros(a, b);
				if (b != null) a = b;
			}
			j.put("distancia", Math.round(m));
			Object id = one("SELECT id FROM FINAL TABLE(INSERT INTO ruta(tipo,token,nombre,distancia) VALUES('usuario',?,?,?))", args(j, "token,nombre,distancia")).get("id");
			for (int i = 0; u != null && i < u.length(); i++) rows("INSERT INTO parada VALUES(?,?,?)", id, i + 1, u.get(i));
			o.put("guardado", "1");
			break;
		}
		case 51: { // survey questions, each with its options
			JSONArray r = rows("SELECT id,CASE WHEN ?='en' THEN texto_en ELSE texto END pregunta FROM pregunta ORDER BY id", v(j, "lang"));
			for (int i = 0; i < r.length(); i++)
				r.getJSONObject(i).put("opciones", rows("SELECT id,CASE WHEN ?='en' THEN texto_en ELSE texto END opcion FROM opcion WHERE pregunta=? ORDER BY id",
						v(j, "lang"), r.getJSONObject(i).get("id")));
			return r;
		}
		case 82: { // a day from today to diasVenta ahead: the passes this device holds for it
			LocalDate hoy = LocalDate.now(), dia = null;
			try {
				dia = LocalDate.parse(j.optString("dia"));
			} catch (Exception e) {
			}
			int dias = Integer.parseInt(one("SELECT diasVenta FROM express").getString("diasVenta"));
			if (dia == null || dia.isBefore(hoy) || dia.isAfter(hoy.plusDays(dias)))
				o.put("result", "-1").put("message", "No se venden pases Express para ese día");
			else o.put("result", one("SELECT COUNT(*) n FROM pase_express WHERE token=? AND dia=?", d, dia).getString("n")).put("message", "");
			break;
		}
		case 83:
			j.put("hash", UUID.randomUUID().toString().replace("-", ""));
			rows("INSERT INTO pase_express(hash,token,dia,nombre,apellidos,email) VALUES(?,?,?,?,?,?)", args(j, "hash,deviceToken,dia,nombre,apellido,email"));
			o.put("altaExpress", "1");
			break;
		case 85: { // today's passes, each with the Express attractions and whether it was used there
			JSONArray r = rows("SELECT hash hashPaseExpress,nombre,apellidos FROM pase_express WHERE token=? AND dia=CURRENT_DATE ORDER BY n", d);
			for (int i = 0; i < r.length(); i++)
				r.getJSONObject(i).put("results", rows("SELECT u.id,u.nombre,u.logo,u.tipo,CASE WHEN s.hash IS NULL THEN '0' ELSE '1' END utilizado FROM express_atr e "
						+ "JOIN ub u ON u.id=e.ubicacion AND u.idioma='es' LEFT JOIN uso s ON s.ubicacion=e.ubicacion AND s.hash=? ORDER BY e.ubicacion",
						r.getJSONObject(i).get("hashPaseExpress")));
			return r;
		}
		case 89: { // "1" = today's pass used now at that attraction, "0" = used there before, "-1" = wrong QR or pass
			JSONArray h = j.optJSONArray("pasesExpress"), r = new JSONArray();
			Object u = v(j, "idUbicacion");
			boolean qr = one("SELECT 1 FROM express_atr WHERE ubicacion=? AND qr=?", u, v(j, "QR")) != null;
			for (int i = 0; h != null && i < h.length(); i++) {
				Object p = h.getJSONObject(i).opt("hashPaseExpress");
				String res = !qr || one("SELECT 1 FROM pase_express WHERE hash=? AND dia=CURRENT_DATE", p) == null ? "-1"
						: one("SELECT 1 FROM uso WHERE hash=? AND ubicacion=?", p, u) != null ? "0" : "1";
				if (res.equals("1")) rows("INSERT INTO uso(hash,ubicacion) VALUES(?,?)", p, u);
				r.put(new JSONObject().put("result", res).put("time", res.equals("1") ? LocalTime.now().format(HMS) : ""));
			}
			return r;
		}
		default:
			throw new IllegalArgumentException("unknown op " + op);
		}
		return new JSONArray().put(o);
	}

	/** Great-circle distance in metres between two places' latitud/longitud. */
	static double metros(JSONObject a, JSONObject b) throws Exception {
		double f1 = Math.toRadians(a.getDouble("latitud")), f2 = Math.toRadians(b.getDouble("latitud"));
		double df = f2 - f1, dl = Math.toRadians(b.getDouble("longitud") - a.getDouble("longitud"));
		double h = Math.pow(Math.sin(df / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static Object v(JSONObject j, String n) {
		if (n.equals("lang")) return j.optString("idioma").equals("en") ? "en" : "es";
		Object o = j.opt(n);
		return o == null || o == JSONObject.NULL ? "" : o;
	}

	static Object[] args(JSONObject j, String names) {
		String[] n = names.isEmpty() ? new String[0] : names.split(",");
		Object[] a = new Object[n.length];
		for (int i = 0; i < n.length; i++) a[i] = v(j, n[i]);
		return a;
	}

	/** The rows as objects of strings; a write answers guardado "1" when it changed a row. */
	static JSONArray rows(String sql, Object... a) throws Exception {
		JSONArray r = new JSONArray();
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < a.length; i++) ps.setObject(i + 1, a[i]);
			if (!ps.execute()) return r.put(new JSONObject().put("guardado", ps.getUpdateCount() > 0 ? "1" : "0"));
			ResultSet rs = ps.getResultSet();
			ResultSetMetaData m = rs.getMetaData();
			while (rs.next()) {
				JSONObject o = new JSONObject();
				for (int c = 1; c <= m.getColumnCount(); c++) {
					String s = rs.getString(c);
					o.put(m.getColumnLabel(c), s == null ? JSONObject.NULL : s.startsWith("/img/") ? BASE + s : s);
				}
				r.put(o);
			}
		}
		return r;
	}

	static JSONObject one(String sql, Object... a) throws Exception {
		JSONArray r = rows(sql, a);
		return r.length() == 0 ? null : r.getJSONObject(0);
	}

	static void foto(HttpExchange x) throws IOException {
		String[] p = x.getRequestURI().getPath().split("/"); // "", RIDES, <4>, <3>, FullRes, <rest>.jpg
		boolean ok = false;
		try {
			synchronized (ParkServer.class) {
				ok = p.length == 6 && p[5].endsWith(".jpg") && one("SELECT 1 FROM foto WHERE codigo=?", p[2] + p[3] + p[5].substring(0, p[5].length() - 4)) != null;
			}
		} catch (Exception e) {
		}
		enviar(x, ok ? 200 : 404, "application/octet-stream", ok ? png(320, 240, 0x3366cc) : new byte[0]);
	}

	static void enviar(HttpExchange x, int code, String tipo, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", tipo);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] fila = new byte[1 + 3 * w];
		for (int i = 1; i < fila.length; i++) fila[i] = (byte) (rgb >> 8 * (2 - (i - 1) % 3));
		ByteArrayOutputStream z = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			for (int y = 0; y < h; y++) d.write(fila);
		}
		o.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		trozo(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		trozo(o, "IDAT", z.toByteArray());
		trozo(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	static void trozo(ByteArrayOutputStream o, String tipo, byte[] d) throws IOException {
		byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
		CRC32 c = new CRC32();
		c.update(t);
		c.update(d);
		o.write(ByteBuffer.allocate(4).putInt(d.length).array());
		o.write(t);
		o.write(d);
		o.write(ByteBuffer.allocate(4).putInt((int) c.getValue()).array());
	}
}
