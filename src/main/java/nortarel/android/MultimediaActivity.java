/*
 * Shows a grid of multimedia items for the current location and opens the chosen one in
 * MultimediaDetalleActivity. onCreate reads the "id" and "operacio" extras, picks the highlighted
 * tab and the analytics path from the calling screen, and obtenerresultados hands the activity to
 * GeneralController.llencarWebService with the MULTIMEDIA operation. cargarResultadosBD must run
 * before mostrarResultadosUI, because the grid adapter is built from the celdasresultado list it
 * fills. The tapped Celda and a bitmap copy of its image are left in the shared
 * GeneralController.celdaMultimedia, which is where the detail screen reads them from.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class MultimediaActivity extends Activity{
	
	private GeneralController gc;
	private View app;
	private Tabbar tab;
	private Navigationback navback;
	private TextView tv_navmap_titulo;
	
	/**
	 * operacio is fixed to gc.MULTIMEDIA and selects the query; operacioFrom records which detail
	 * screen opened this one and is passed on to the detail screen.
	 */
	private int operacio;
	private int operacioFrom;
	private Thread ws;
	private ListView lv_hoteles;
	private GridView gv_multimedia;
	
	private ArrayList<Resultado> resultados;

	private BDController bd;
	
	private List<Celda> celdasresultado;

	private String id;

	private int idioma;
	
	/**
	 * The analytics page path is perGA plus the current location name plus perGAColetilla; both
	 * pieces stay empty unless the caller was an attraction, show or shop detail.
	 */
	private String perGA;
	private String perGAColetilla;
	
	GoogleAnalyticsTracker tracker;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multimedia);

		tracker = GoogleAnalyticsTracker.getInstance();
		if (tracker != null)  tracker.startNewSession("UA-XXXXXXXX-X",10,this);
		
		app = findViewById(R.id.app);	
		gc = GeneralController.getInstance();	
		// The preferences wrapper is created only when the shared controller has none yet, so
		// later screens reuse the same instance.
		if (gc.mobileData == null) gc.mobileData = new ObscuredSharedPreferences(this, this.getSharedPreferences("NORTAREL_PREF_FILE", Activity.MODE_PRIVATE));  
		tab = new Tabbar(app, this);
		navback = new Navigationback(app, this);
		tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);

		// The resource holds a 1-based language number; cargarResultadosBD subtracts one to index
		// gc.strIdiomas, so "1" selects element 0. A non-numeric value makes parseInt throw here.
		idioma = Integer.parseInt(getResources().getString(R.string.idioma));

		operacio = gc.MULTIMEDIA;
		
		// Missing extras throw, and the catches fall back to an empty id and operation 0.
		try { id = getIntent().getExtras().getString("id"); } catch(Exception e) { id = ""; }
		try { operacioFrom  = getIntent().getExtras().getInt("operacio"); } catch(Exception e) { operacioFrom = 0; }
		perGA = new String();
		perGAColetilla = new String();
		if(operacioFrom == gc.DETALLEATRACCION){
			tab.cambiarOpcionTab(R.id.ll_tab_atracciones);
			perGA = "/android/atracciones_detalle/";
			perGAColetilla = "/multimedia";
		}else if(operacioFrom == gc.DETALLEESPECTACULO){
			tab.cambiarOpcionTab(R.id.ll_tab_espectaculos);
			perGA = "/android/espectaculos_detalle/";
			perGAColetilla = "/multimedia";
		}else{
			// Shop details get their own analytics path but still highlight the map tab.
			if (operacioFrom == gc.DETALLETIENDA) {
				perGA = "/android/tiendas_detalle/";
				perGAColetilla = "/multimedia";
			}
			tab.cambiarOpcionTab(R.id.ll_tab_mapa);
		}

		gc.screenDensity = getResources().getDisplayMetrics().density;

		
		obtenerresultados();
	}
	
	/*
	 * Creamos el metodo para lanzar el WebService desde el GeneralController.
	 */
	private void obtenerresultados() {

		// The list must exist before cargarResultadosBD runs, since that method only appends to
		// it.
		celdasresultado = new ArrayList<Celda>();

		gv_multimedia = (GridView)findViewById(R.id.gv_multimedia);

		gc.llencarWebService(this, operacio);

	}
	
	/*
	 * Creamos el metodo para realizar la consulta a la BBDD. Este metodo es invocado desde el WebService.
	 */
	public void cargarResultadosBD() {
		resultados = new ArrayList<Resultado>();

		bd = new BDController();
		bd.conectar(operacio);

		bd.anadirParamString("id", id);
		// The query takes the item id and a language code; for idioma 2 the code is
		// gc.strIdiomas.get(1).
		bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));


		resultados = bd.lanzarConsulta();

		for(int i = 0; i< resultados.size(); i++){
			Resultado res = resultados.get(i);

			Celda auxCel = new Celda();  

			// The id is the row position, so the first result gets 0.
			auxCel.setId(i);
			auxCel.setImg(res.getFile());

			auxCel.setText1(res.getNombre());

			celdasresultado.add(auxCel);

		}

	}

	/*
	 * Este metodo muestra la informacion en la UI. Si ocurre un error o no hay informacion para mostrar, se mostrara un mensaje en la pantalla. 
	 */
	public void mostrarResultadosUI() {

		// gc.nombreUbicacionActual must already be set when this runs; it is shown uppercased in
		// the header.
		tv_navmap_titulo.setText(gc.nombreUbicacionActual.toUpperCase());  
		try{ 
			// The tracker call sits in its own try, so an analytics exception does not stop the
			// grid from being filled.
			tracker.trackPageView(perGA+gc.nombreUbicacionActual+perGAColetilla); 
		}
		catch(Exception e){ 
			
		}
		
		gv_multimedia.setAdapter(new ListAdapter(this, 0, operacio, celdasresultado));

		gv_multimedia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Guardem les dades de la celda en la que s'ha clicat
				gc.celdaMultimedia = (Celda) parent.getItemAtPosition(position);

				// Measuring with UNSPECIFIED and laying out at the measured size gives the image
				// view concrete bounds, so buildDrawingCache renders it at its natural size.
				ImageView iv1 = (ImageView)v.findViewById(R.id.iv_multimedia_fondo);
				iv1.setDrawingCacheEnabled(true);
				iv1.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				iv1.layout(0, 0, iv1.getMeasuredWidth(), iv1.getMeasuredHeight());
				iv1.buildDrawingCache(true);
				boolean veureDetall = true;
								
				try{
					// createBitmap copies the cache, because disabling the drawing cache below
					// throws the cached bitmap away; this copy is what the detail screen displays.
					Bitmap bmap = Bitmap.createBitmap(iv1.getDrawingCache());
					gc.celdaMultimedia.setBitm1(bmap);

				}catch (OutOfMemoryError oomE){
					Toast.makeText(MultimediaActivity.this, getString(R.string.error_descargas_out_memoria), Toast.LENGTH_LONG).show();
					// When the copy fails, a toast is shown and the detail screen is not opened.
					veureDetall = false;
				}catch (Exception e) {
					Toast.makeText(MultimediaActivity.this, getString(R.string.error_descargas_out_memoria), Toast.LENGTH_LONG).show();
					veureDetall = false;
				}
				iv1.setDrawingCacheEnabled(false);

				if(veureDetall){
					Bundle bund = new Bundle();
					// Only the originating operation travels in the intent; the detail screen
					// takes the image from gc.celdaMultimedia.
					bund.putInt("operacio", operacioFrom);
					Intent intent = (new Intent()).putExtras(bund);
					intent.setClass(MultimediaActivity.this, MultimediaDetalleActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the tab choice made in onCreate each time the screen comes back; shop details
		// also fall into the map branch.
		if(tab != null && gc != null) 
			if(operacioFrom == gc.DETALLEATRACCION){
				tab.cambiarOpcionTab(R.id.ll_tab_atracciones);
			}else if(operacioFrom == gc.DETALLEESPECTACULO){
				tab.cambiarOpcionTab(R.id.ll_tab_espectaculos);
			}else{
				tab.cambiarOpcionTab(R.id.ll_tab_mapa);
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
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		
		startActivity(intent);

		// Opens MenuActivity instead of building an options menu; returning false means no menu is
		// shown.
		return false;
	}

}
