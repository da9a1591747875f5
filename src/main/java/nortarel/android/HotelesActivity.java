package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que crea la pantalla de hoteles
 * 
 * @see Seccion de hoteles. Contiene listado de hoteles
 * 
 *
 */
public class HotelesActivity extends Activity{
	private View app;
	private Thread ws;
	private GeneralController gc;
	private BDController bd;
	private Tabbar tab;
	private Navigationback navback;
	private TextView tv_navmap_titulo;
	private int operacio;
	private ListView lv_hoteles;
	private List<Celda> celdasresultado;
	private ArrayList<Resultado> resultados;
	private int idioma;
	GoogleAnalyticsTracker tracker;
	
	/**
	 * Metodo que se ejecuta al iniciar la clase
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.hoteles);
    	tracker = GoogleAnalyticsTracker.getInstance();
    	if(tracker!= null) tracker.startNewSession("UA-00000000-0", 10, HotelesActivity.this);
    	try{
   			tracker.trackPageView("/android/hoteles_listado");             
   		}catch(Exception e){
   		}
		gc = GeneralController.getInstance();
		app = findViewById(R.id.app);
		tab = new Tabbar(app, HotelesActivity.this);
		tab.cambiarOpcionTab(R.id.ll_tab_hoteles);
		navback = new Navigationback(app, HotelesActivity.this);
		tv_navmap_titulo = (TextView)this.findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(R.string.navmap_hoteles);
		idioma = Integer.parseInt(HotelesActivity.this.getResources().getString(R.string.idioma));
		// Operation 8 is the hotel list query. Its rows become the list cells.
		operacio = gc.LISTADOHOTELES;
		obtenerresultados();
	}
	
	/**
	 * Metodo que obtiene los resultados de la petición 
	 * de BD
	 */
	private void obtenerresultados(){	
		// cargarResultadosBD appends to this list, so it must exist before the load starts.
		celdasresultado = new ArrayList<Celda>();
    	lv_hoteles = (ListView)this.findViewById(R.id.lv_hoteles);
		gc.llencarWebService(HotelesActivity.this, operacio);
	}
	
	/**
	 * Metodo que carga los resultados de la BD
	 */
	public void cargarResultadosBD(){
		// The controller is only created on the first load, while resultados is null. Later calls
		// reuse the same controller and add the parameters again.
		if(resultados==null){
			resultados = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
		}
		bd.anadirParamString("tipo", "Hotel");
		bd.anadirParamString("zona", "");
		bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
		resultados = bd.lanzarConsulta();
		
		for (int i = 0; i < resultados.size(); i++) {	
			Resultado res = resultados.get(i);
			Celda auxCel = new Celda();
			// The id and star count must be integer strings. A non-numeric value throws
			// NumberFormatException out of the loop and leaves the list partly filled.
			auxCel.setId(Integer.parseInt(res.getId()));
    		auxCel.setText1(res.getNombre());
    		auxCel.setNum(Integer.parseInt(res.getNumEstrellas()));
    		celdasresultado.add(auxCel);
		}
	}
	
	/**
	 * Metodo que muestra los datos obtenidos en la UI
	 */
	public void mostrarResultadosUI(){
		lv_hoteles.setAdapter(new ListAdapter(this, R.id.tv_hoteles_tit, operacio, celdasresultado));
		lv_hoteles.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// The item at each position is the Celda built in cargarResultadosBD, so getId()
				// is the hotel id.
				Celda cel = (Celda)parent.getItemAtPosition(position);
				try{
	    			tracker.trackEvent("hoteles", "ver_detalle", cel.getText1(), 1);             
	   			}catch(Exception e){
	   			}
				Bundle bund = new Bundle();
				// The id is sent as a string because HotelDetalleActivity reads it with
				// getString("id").
				bund.putString("id", ""+cel.getId());
				Intent intent = new Intent().putExtras(bund);
            	intent.setClass(HotelesActivity.this, HotelDetalleActivity.class);
            	startActivity(intent);
			}
		});
	}
	
	/**
	 * Metodo que actualiza el tab seleccionado
	 */
	protected void onResume() {
		super.onResume();
		if(tab!=null){
			tab.cambiarOpcionTab(R.id.ll_tab_hoteles);
		}
	}
	
	/**
	 * Metodo que libera la memoria cuando la vista se pausa
	 */
	protected void onPause() {
		super.onPause();
		System.gc();
	}
	
	/**
	 * Metodo que libera la memoria cuando la vista destruye
	 */
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * Metodo que abre la pantalla del menú
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		Intent intent = new Intent();
		intent.setClass(HotelesActivity.this, MenuActivity.class);
		startActivity(intent);
		return false;
	}

}
