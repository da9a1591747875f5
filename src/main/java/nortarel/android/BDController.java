package nortarel.android;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Client of the park web service. conectar(op) starts a request, anadirParam... add its params and
 * lanzarConsulta() POSTs them as one JSON object to <base><op> (base: system property
 * "nortarel.ws") and reads the JSON array answered into Resultados. A failed call gives no rows.
 */
public class BDController {
	private int op;
	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
	private ArrayList<Resultado> resultados = new ArrayList<Resultado>();
	private ArrayList<MatrizResultados> matrices = new ArrayList<MatrizResultados>();

	public void conectar(int op) {
		this.op = op;
		params = new LinkedHashMap<String, Object>();
	}
	public void anadirParamString(String nombre, String valor) {
		params.put(nombre, valor);
	}
	public void anadirParamInt(String nombre, int valor) {
		params.put(nombre, valor);
	}
	public void anadirParamArrayString(String nombre, ArrayList<String> valores) {
		params.put(nombre, valores);
	}
	// Array of objects {clave: valor}
	public void anadirParamArrayStringKey(String nombre, String clave, ArrayList<String> valores) {
		ArrayList<Object> l = new ArrayList<Object>();
		for (String v : valores) l.add(Collections.singletonMap(clave, v));
		params.put(nombre, l);
	}

	public ArrayList<Resultado> lanzarConsulta() {
		matrices = new ArrayList<MatrizResultados>();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("nortarel.ws", "http://localhost/ws/") + op).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = con.getOutputStream();
			os.write(new JSONObject(params).toString().getBytes("UTF-8"));
			os.close();
			resultados = leer(new JSONArray(new String(con.getInputStream().readAllBytes(), "UTF-8")));
		} catch (Exception e) {
			System.out.println("BDController " + op + ": " + e);
			resultados = new ArrayList<Resultado>();
			matrices = new ArrayList<MatrizResultados>();
		}
		return resultados;
	}

	// Each object is a Resultado; one with "results" is also a MatrizResultados
	private ArrayList<Resultado> leer(JSONArray ja) throws Exception {
		ArrayList<Resultado> ar = new ArrayList<Resultado>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Resultado r = rellenar(new Resultado(), jo);
			JSONArray opciones = jo.optJSONArray("opciones");
			for (int j = 0; opciones != null && j < opciones.length(); j++)
				r.getOpciones().add(rellenar(new Opcion(), opciones.getJSONObject(j)));
			if (jo.has("results")) {
				MatrizResultados mr = rellenar(new MatrizResultados(), jo);
				mr.setResults(leer(jo.getJSONArray("results")));
				matrices.add(mr);
			}
			ar.add(r);
		}
		return ar;
	}

	// Every String field takes the same-named key, as text (JSON null -> null)
	private static <T> T rellenar(T o, JSONObject jo) throws Exception {
		for (Field f : o.getClass().getDeclaredFields()) {
			if (f.getType() == String.class && jo.has(f.getName())) {
				f.setAccessible(true);
				f.set(o, jo.isNull(f.getName()) ? null : jo.getString(f.getName()));
			}
		}
		return o;
	}

	public MatrizResultados getMatrizResultados() {
		MatrizResultados mr = new MatrizResultados();
		mr.setResults(resultados);
		return mr;
	}
	public ArrayList<MatrizResultados> getArrayMatrizResultados() {
		return matrices;
	}
}
