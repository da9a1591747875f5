package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the park's shops, either all of them (operacio 67) or one zone at a time (operacio 7);
 * every list starts with a fixed online-shop cell whose id is 0.
 */
public class TiendasActivity extends Activity {

	private View app;
	private Tabbar tab;
	private Navigationback navback;
	private TextView tv_navmap_titulo;
	private GeneralController gc;
	private BDController bd;
	private ArrayList<Resultado> resultados;
	private ArrayList<Resultado> resultadosAux;
	private ArrayList<MatrizResultados> amr;

	private ListView lv_tiendas;
	private List<Celda> celdasresultado;

	private View ll_sub_bt_left;
	private View ll_sub_bt_right;

	private Thread ws;
	private int operacio;
	private int idZonaSel;
	private int zonaActual;
	private int idRealZonaActual;
	private int numZonas;

	private ImageButton ib_flecha_left;
	private ImageButton ib_flecha_right;
	private ImageView iv_zona_img;
	private String logoZonaActual;

	private int idioma;
	private View ll_zonas;

	private boolean zonasDesdeMapa;

	// ajout de code pour le tracker

	GoogleAnalyticsTracker tracker;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tiendas);

		// ajout de code pour le tracker

		tracker = GoogleAnalyticsTracker.getInstance();
		if (tracker != null) {
			tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
		}

		gc = GeneralController.getInstance();

		app = this.findViewById(R.id.app);
		tab = new Tabbar(app, this);
		// necessario passare il riferimento della pagina (this) alla classe di
		// navigationback perche' ho bisogno del context
		navback = new Navigationback(app, this);

		tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(R.string.navmap_tiendas);

		idioma = Integer.parseInt(getResources().getString(R.string.idioma));
		ll_zonas = findViewById(R.id.ll_zonas);

		ll_zonas.setVisibility(View.GONE);

		// obtenemos los views que usaremos para los botones del submenu
		ll_sub_bt_left = findViewById(R.id.ll_submenu_boton_left);
		ll_sub_bt_right = findViewById(R.id.ll_submenu_boton_right);
		// listado de todas las tiendas
		operacio = gc.LISTADOTIENDAS;
		// With no extras, getExtras() returns null and getInt throws, so the catch falls back to
		// the full listing; extras without "idZona" give 0 and stay in zone mode.
		zonasDesdeMapa = false; // es falso perquè es el default. Si veiem que ens passen hi id ho canviem
		try {
			// The id of the zone to show (see montarListadoZona).
			idZonaSel = this.getIntent().getExtras().getInt("idZona");
			// tiendas por zonas
			operacio = gc.LISTADOZONASTIENDAS;
			// tracker nell'intento
			tracker.trackPageView("/android/tiendas_por_zonas");
			zonasDesdeMapa = true;
			gc.cambiarBackgroundImg(this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_off);
			gc.cambiarBackgroundImg(this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_on);
			ll_zonas.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			idZonaSel = 0;
			// tracker fuori dall'intento
			try {
				tracker.trackPageView("/android/tiendas_listado");
			} catch (Exception ee) {
			}
		}

		// The adapter is cleared first so the previous list is not left on screen while the new
		// load runs.
		ll_sub_bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cambiamos el fondo de los botones del submenu
				gc.cambiarBackgroundImg(TiendasActivity.this,
						R.id.ll_submenu_boton_left,
						R.drawable.fondo_boton_submenu_atracciones_left_on);
				gc.cambiarBackgroundImg(TiendasActivity.this,
						R.id.ll_submenu_boton_right,
						R.drawable.fondo_boton_submenu_atracciones_right_off);
				ll_zonas.setVisibility(View.GONE);
				// opcio All
				// pasamos a null el setadapter del listview de sites
				lv_tiendas.setAdapter(null);
				// pasamos el parametro de la operacion
				operacio = gc.LISTADOTIENDAS;
				// tracker nell'intento
				try {
					tracker.trackPageView("/android/tiendas_listado");
				} catch (Exception e) {
				}
				// Cleared so montarListadoZona does not jump back to the zone passed in the
				// intent.
				zonasDesdeMapa = false;
				obtenerresultados();
			}
		});

		ll_sub_bt_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cambiamos el fondo de los botones del submenu
				gc.cambiarBackgroundImg(TiendasActivity.this,
						R.id.ll_submenu_boton_left,
						R.drawable.fondo_boton_submenu_atracciones_left_off);
				gc.cambiarBackgroundImg(TiendasActivity.this,
						R.id.ll_submenu_boton_right,
						R.drawable.fondo_boton_submenu_atracciones_right_on);
				ll_zonas.setVisibility(View.VISIBLE);
				// opcio por zonas
				// pasamos a null el setadapter del listview de sites
				lv_tiendas.setAdapter(null);
				// pasamos el parametro de la operacion
				operacio = gc.LISTADOZONASTIENDAS;
				// tracker nell'intento
				try {
					tracker.trackPageView("/android/tiendas_por_zonas");
				} catch (Exception e) {
				}
				zonasDesdeMapa = false;
				obtenerresultados();
			}
		});

		ib_flecha_left = (ImageButton) this.findViewById(R.id.ib_flecha_left);
		ib_flecha_right = (ImageButton) this
				.findViewById(R.id.ib_flecha_right);
		iv_zona_img = (ImageView) this.findViewById(R.id.iv_zona_img);

		ib_flecha_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zonasDesdeMapa = false;
				// Wraps around: with 4 zones, left from 1 gives 4 and right from 4 gives 1.
				zonaActual = zonaActual - 1;
				if (zonaActual == 0)
					zonaActual = numZonas;
				Log.v("zonaActual", String.valueOf(zonaActual));
				// Cells must be rebuilt before mostrarResultadosUI creates the adapter from them.
				montarListadoZona();
				mostrarResultadosUI();
			}
		});

		ib_flecha_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zonasDesdeMapa = false;
				zonaActual = zonaActual + 1;
				if (zonaActual > numZonas)
					zonaActual = 1;
				Log.v("zonaActual", String.valueOf(zonaActual));
				montarListadoZona();
				mostrarResultadosUI();
			}
		});

		obtenerresultados();

	}

	/**
	 * Replaces the cell list before each load so results never append to a previous list.
	 */
	private void obtenerresultados() {
		// inicializamos las celdas
		celdasresultado = new ArrayList<Celda>();

		// obtenemos la lsita de resultados
		lv_tiendas = (ListView) findViewById(R.id.lv_tiendas);
		gc.llencarWebService(this, operacio);

	}

	/**
	 * Builds the cells for the current operacio; any other value leaves them untouched.
	 */
	public void cargarResultadosBD() {
		if (operacio == gc.LISTADOTIENDAS) {
			resultados = new ArrayList<Resultado>();
			bd = new BDController();
			// conectamos con la bd
			bd.conectar(operacio);
			bd.anadirParamString("tipo", "Tienda");
			bd.anadirParamString("zona", "");
			// idioma is 1-based, so idioma 2 selects strIdiomas index 1.
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma - 1));

			// obtenemos los resultados
			resultados = bd.lanzarConsulta();

			// creamos el primer resultado, el que ira a ONline, con un id = 0.
			// Entonces mas tarde al crear las celdas, habra un if que compruebe
			// si el id es 0, si lo es ira a la tienda online, si no, a la
			// tienda tal

			Celda auxCel;
			// Item clicks send id 0 to the online shop, so no real shop may have id 0.
			auxCel = new Celda();
			auxCel.setId(0);
			auxCel.setDrawableImg(R.drawable.fondo_celda_rutas);
			auxCel.setText1(getResources().getString(R.string.tienda_online));
			auxCel.setText2(getResources().getString(
					R.string.tienda_online_texto));
			celdasresultado.add(auxCel);

			for (int i = 0; i < resultados.size(); i++) {
				Resultado res = resultados.get(i);

				auxCel = new Celda();
				// A non-numeric id throws NumberFormatException here.
				auxCel.setId(Integer.parseInt(res.getId()));
				auxCel.setText1(res.getNombre());
				auxCel.setText2(res.getDescripcion());
				auxCel.setDrawableImg(R.drawable.fondo_celda_espectaculos);

				celdasresultado.add(auxCel);
			}
		}

		else if (operacio == gc.LISTADOZONASTIENDAS) {

			resultados = new ArrayList<Resultado>();
			bd = new BDController();
			// conectamos con la bd
			bd.conectar(operacio);
			bd.anadirParamString("tipo", "Tienda");
			bd.anadirParamString("zona", "");
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma - 1));

			// obtenemos los resultados
			resultados = bd.lanzarConsulta();
			resultadosAux = new ArrayList<Resultado>();
			bd = new BDController();
			// zonas con sus logos
			bd.conectar(gc.GETZONAS);
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma - 1));
			resultadosAux = bd.lanzarConsulta();

			amr = new ArrayList<MatrizResultados>();

			MatrizResultados mr;

			numZonas = 0;

			for (int i = 0; i < resultadosAux.size(); i++) {
				Resultado r = resultadosAux.get(i);
				mr = new MatrizResultados();
				mr.setId(Integer.parseInt(r.getId()));
				String zona = new String(r.getZona());
				mr.setZona(zona);
				mr.setLogo(r.getLogo());
				ArrayList<Resultado> ar = new ArrayList<Resultado>();
				boolean teResultats = false;
				for (int j = 0; j < resultados.size(); j++) {
					Resultado r2 = resultados.get(j);
					// Shops are assigned to a zone by exact, case-sensitive match of the zone
					// name.
					if (zona.equals(r2.getZona())) {
						ar.add(r2);
						teResultats = true;
					}
				}
				mr.setResults(ar);
				// Zones without shops are dropped, but for the one chosen on the map: with 5 zones
				// and 2 empty, numZonas is 3 and positions run 1..3.
				if (teResultats || zonasDesdeMapa && mr.getId() == idZonaSel) {
					numZonas++;
					amr.add(mr);
				}
			}
			// Starts at the first zone; montarListadoZona replaces this with the zone of idZonaSel
			// when opened from the map.
			zonaActual = 1;
			montarListadoZona();
		}

	}

	/**
	 * Sets a new adapter on every call, so it must follow a rebuild of celdasresultado.
	 */
	public void mostrarResultadosUI() {

		// ahora que tenemos las celdas creadas, creamos la lista

		lv_tiendas.setAdapter(new ListAdapter(this, R.id.tv_tiendas_tit,
				operacio, celdasresultado));

		// le damos la acción de acceder al detalle de la celda seleccionada

		lv_tiendas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {

				Celda cel = (Celda) parent.getItemAtPosition(position);
				Bundle bund = new Bundle();
				bund.putString("id", String.valueOf(cel.getId()));
				Intent intent = new Intent().putExtras(bund);

				System.out.println("TIENDA: " + cel.getId());
				if (cel.getId() == 0) {
					// si el id es 0 es que va a la tienda online
					System.out.println("AQUI TIENDA ONLINE 0 ");
					intent.setClass(TiendasActivity.this,
							TiendaOnlineDetalleActivity.class);
					startActivity(intent);
				} else {
					System.out.println("AQUI TIENDA NO ONLINE ");
					intent.setClass(TiendasActivity.this,
							TiendaDetalleActivity.class);
					startActivity(intent);
				}
			}
		});

		// Looks up a bundled drawable named "zona_<id>", e.g. id 3 gives "zona_3"; if it is
		// missing, getIdentifier returns 0, getDrawable throws and the logo is loaded instead at
		// 480x267.
		if (operacio == gc.LISTADOZONASTIENDAS) {
			int resID;
			try {
				resID = getResources().getIdentifier(
						"zona_" + idRealZonaActual, "drawable",
						getPackageName());
				iv_zona_img.setBackgroundDrawable(getResources().getDrawable(
						resID));
			} catch (Exception e) {
				System.out.print("Que pasa?" + e.getMessage());
				BitmapManager.INSTANCE.loadBitmap(logoZonaActual, iv_zona_img,
						480, 267);
			} catch (OutOfMemoryError e) {
				BitmapManager.INSTANCE.loadBitmap(logoZonaActual, iv_zona_img,
						480, 267);
			}
		}
	}

	/**
	 * Rebuilds the cells for the 1-based position zonaActual; outside 1..numZonas, or before zones
	 * are loaded, the list stays empty, without even the online cell.
	 */
	public void montarListadoZona() {

		// inicializamos las celdas
		celdasresultado = new ArrayList<Celda>();
		ArrayList<Resultado> ar = new ArrayList<Resultado>();
		MatrizResultados mr = new MatrizResultados();

		if (zonasDesdeMapa) {
			zonaActual = 0;
			for (int i = 0; i < numZonas; i++) if (amr.get(i).getId() == idZonaSel) zonaActual = i + 1;
		}
		if ((amr == null) || (zonaActual <= 0) || (zonaActual > numZonas))
			return;
		// Positions are 1-based, list indices 0-based.
		mr = amr.get(zonaActual - 1);
		ar = mr.getResults();
		logoZonaActual = mr.getLogo();
		idRealZonaActual = mr.getId();
		Log.v("LOGO", logoZonaActual);
		Celda auxCel;
		auxCel = new Celda();
		auxCel.setId(0);
		auxCel.setDrawableImg(R.drawable.fondo_celda_rutas);
		auxCel.setText1(getResources().getString(R.string.tienda_online));
		auxCel.setText2(getResources().getString(R.string.tienda_online_texto));
		celdasresultado.add(auxCel);

		for (int i = 0; i < ar.size(); i++) {
			Resultado res = ar.get(i);

			auxCel = new Celda();
			auxCel.setId(Integer.parseInt(res.getId()));
			auxCel.setText1(res.getNombre());
			auxCel.setText2(res.getDescripcion());
			auxCel.setDrawableImg(R.drawable.fondo_celda_espectaculos);

			celdasresultado.add(auxCel);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Intent i = new Intent();
		i.setClass(this, MenuActivity.class);

		startActivity(i);

		return false; // if true, shows menu and if false, does not show menu
	}
}
