/*
 * Shows extra information for a hotel on two sub-tabs: the left one shows name, description and
 * star rating (DETALLEHOTELINFO), and the right one lists room-type names
 * (DETALLEHOTELHABITACIONES). Each tab click swaps the button backgrounds and the visible panel,
 * sets operacio and asks GeneralController to run that operation. cargarResultadosBD and
 * mostrarResultadosUI both branch on operacio, so they handle whichever tab was chosen last. The
 * hotel id comes from the shared gc.id, which HotelDetalleActivity sets.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que crea la pantalla de hotel información
 * 
 * @see Seccion info de hoteles
 * 
 *
 */
public class HotelMasInfoActivity extends Activity{
	private View app;
	private Thread ws;
	private GeneralController gc;
	private BDController bd;
	private Tabbar tab;
	private Navigationback navback;
	/**
	 * Selects both the query to run and the branch taken in cargarResultadosBD and
	 * mostrarResultadosUI; the tab buttons overwrite it.
	 */
	private int operacio;
	private ArrayList<Resultado> resultados;
	private int idioma;
	private TextView tv_navmap_titulo;
	private TextView tv_hotel_nombre;
	private TextView tv_hotel_desc;
	/**
	 * Set only by the info query and kept across tab switches, so the rooms tab can reuse the
	 * hotel name for the title.
	 */
	private Resultado res;
	private List<Celda> celdasresultado;
	private ListView lv_hotel_hab;
	private View ll_sub_bt_left;
	private View ll_sub_bt_right;
	private View ll_contenido_pri;
	private View ll_contenido_sec;
	private ImageView iv_estrella_1;
	private ImageView iv_estrella_2;
	private ImageView iv_estrella_3;
	private ImageView iv_estrella_4;
	private ImageView iv_estrella_5;
	private ImageView iv_estrella_6;
	GoogleAnalyticsTracker tracker;
	
	/**
	 * Metodo que se ejecuta al iniciar la clase
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.hotel_mas_info);
    	tracker = GoogleAnalyticsTracker.getInstance();
    	if(tracker!= null) tracker.startNewSession("UA-00000000-0", 10, HotelMasInfoActivity.this);
		gc = GeneralController.getInstance();
		app = findViewById(R.id.app);
		tab = new Tabbar(app, HotelMasInfoActivity.this);
		tab.cambiarOpcionTab(R.id.ll_tab_hoteles);
		navback = new Navigationback(app, HotelMasInfoActivity.this);
		tv_navmap_titulo = (TextView)this.findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(R.string.navmap_hoteles);
		// A 1-based language index: a value of 1 reads gc.strIdiomas.get(0).
		idioma = Integer.parseInt(HotelMasInfoActivity.this.getResources().getString(R.string.idioma));
		ll_sub_bt_left = this.findViewById(R.id.ll_submenu_boton_left);
		ll_sub_bt_right = this.findViewById(R.id.ll_submenu_boton_right);
		operacio = gc.DETALLEHOTELINFO;
		
		ll_contenido_pri = this.findViewById(R.id.ll_contenido_pri);
		ll_contenido_sec = this.findViewById(R.id.ll_contenido_sec);
		
		// The visibility swap and the operacio change must happen before obtenerresultados,
		// because loading and display branch on operacio.
		ll_sub_bt_left.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				gc.cambiarBackgroundImg(HotelMasInfoActivity.this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_on);
				gc.cambiarBackgroundImg(HotelMasInfoActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_off);
				ll_contenido_pri.setVisibility(View.VISIBLE);
				ll_contenido_sec.setVisibility(View.GONE);
				operacio = gc.DETALLEHOTELINFO;
				obtenerresultados();
			}
    	});
		
		ll_sub_bt_right.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				gc.cambiarBackgroundImg(HotelMasInfoActivity.this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_off);
				gc.cambiarBackgroundImg(HotelMasInfoActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_on);
				ll_contenido_pri.setVisibility(View.GONE);
				ll_contenido_sec.setVisibility(View.VISIBLE);
				operacio = gc.DETALLEHOTELHABITACIONES;
				obtenerresultados();
			}
    	});
		// The first load always shows the info tab.
		obtenerresultados();
	}
	
	/**
	 * Metodo que obtiene los resultados de la petición 
	 * de BD
	 */
	private void obtenerresultados(){	
			gc.llencarWebService(HotelMasInfoActivity.this, operacio);
	}
	
	/**
	 * Metodo que carga los resultados de la BD
	 */
	public void cargarResultadosBD(){
		if(operacio==gc.DETALLEHOTELINFO){
			resultados = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
			// Uses the id left on the shared controller, not an intent extra.
			bd.anadirParamString("id", gc.id);
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultados = bd.lanzarConsulta();
			// Only the first row is used; if none comes back, res keeps its earlier value and the
			// info display is skipped.
			if(resultados.size() > 0){
				res = resultados.get(0);
			}
			
			// These views are looked up only in this branch, so the info display relies on an info
			// load having run first.
			tv_hotel_nombre = (TextView)this.findViewById(R.id.tv_hotel_nombre);
			tv_hotel_desc = (TextView)this.findViewById(R.id.tv_hotel_desc);
			
			iv_estrella_1 = (ImageView)this.findViewById(R.id.iv_hoteles_estrella_1);
			iv_estrella_2 = (ImageView)this.findViewById(R.id.iv_hoteles_estrella_2);
			iv_estrella_3 = (ImageView)this.findViewById(R.id.iv_hoteles_estrella_3);
			iv_estrella_4 = (ImageView)this.findViewById(R.id.iv_hoteles_estrella_4);
			iv_estrella_5 = (ImageView)this.findViewById(R.id.iv_hoteles_estrella_5);
			iv_estrella_6 = (ImageView)this.findViewById(R.id.iv_hoteles_estrella_6);
		}
		if(operacio==gc.DETALLEHOTELHABITACIONES){
			lv_hotel_hab = (ListView)this.findViewById(R.id.lv_hotel_hab);	
			celdasresultado = new ArrayList<Celda>();
			// los tipos de habitacion del hotel
			bd = new BDController();
			bd.conectar(operacio);
			bd.anadirParamString("id", gc.id);
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultados = bd.lanzarConsulta();
			for (int i = 0; i < resultados.size(); i++) {	
				Celda auxCel = new Celda();
				// Room cells carry only a name and an empty image string.
				auxCel.setImg("");
				auxCel.setText1(resultados.get(i).getNombre());
	    		celdasresultado.add(auxCel);
			}
		}
	}
	
	/**
	 * Metodo que muestra los datos obtenidos en la UI
	 */
	public void mostrarResultadosUI(){
		if(operacio==gc.DETALLEHOTELINFO && res!=null){
			tv_navmap_titulo.setText(res.getNombre().toUpperCase());
			tv_hotel_nombre.setText(res.getNombre());
			tv_hotel_desc.setText(res.getDescripcion());
			// Hides every star above the rating: a value of 3 hides stars 4, 5 and 6 and leaves 1
			// to 3 visible.
			int num = Integer.parseInt(res.getNumEstrellas());
			if(num < 6) iv_estrella_6.setVisibility(View.GONE);
			if(num < 5) iv_estrella_5.setVisibility(View.GONE);
			if(num < 4) iv_estrella_4.setVisibility(View.GONE);
			if(num < 3) iv_estrella_3.setVisibility(View.GONE);
			if(num < 2) iv_estrella_2.setVisibility(View.GONE);
			if(num < 1) iv_estrella_1.setVisibility(View.GONE);
			try{
				tracker.trackPageView("/android/hoteles_detalle/" + res.getNombre() + "/info");             
	   		}catch(Exception e){
	   		}
		}
		if(operacio==gc.DETALLEHOTELHABITACIONES){
			// The title is set only if an earlier info load produced a hotel row.
			if(res!=null) tv_navmap_titulo.setText(res.getNombre().toUpperCase());
			lv_hotel_hab.setAdapter(new ListAdapter(this, R.id.tv_hotel_tipohab, operacio, celdasresultado));
			lv_hotel_hab.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					
				}
			});
		}
	}
	
	/**
	 * Metodo que actualiza el tab seleccionado
	 */
	protected void onResume() {
		super.onResume();
		// Reselects the hotels tab when the screen comes back to the front.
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
		// Pressing the menu key opens MenuActivity instead, and returning false suppresses the
		// system options menu.
		intent.setClass(HotelMasInfoActivity.this, MenuActivity.class);
		startActivity(intent);
		return false;
	}
	
}
