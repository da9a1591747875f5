/*
 * Lists the attractions of one route with their wait times. The route is either a predefined one
 * chosen by tipoRuta or a user-saved one chosen by id. A user-saved route can also be deleted, and
 * any route can be opened on the map. onCreate picks the mode from the intent extras, and
 * obtenerresultados hands operacio to GeneralController. cargarResultadosBD queries BDController,
 * and mostrarResultadosUI binds the cells or reports the delete outcome. operacio is shared state:
 * the delete button switches it to delete mode, and mostrarResultadosUI switches it back.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class RutaAtraccionesActivity extends Activity {
	private Thread ws;
	private Tabbar tab;
	private View app;
	private Navigationback navback;
	
	private TextView tv_navmap_titulo;
	
	private ListView lv_atracciones;
	private View ll_submenu;
	private View ll_boton_ruta_borrar;
	/**
	 * res holds the first row of the route query or of the delete reply. The loops below declare a
	 * local with the same name, which leaves this field untouched.
	 */
	private Resultado res;
	private View ll_ubicar_mapa;
	/**
	 * tipoRuta is 1-based and is read as tipoRuta-1 into gc.tiposRutas. id is a saved route's id
	 * and is 0 for a predefined route.
	 */
	private int tipoRuta;
	private int id;
	
	private List<Celda> celdasresultado;
	private ArrayList<Resultado> resultados;
	private ArrayList<Resultado> resultadosAux;
	private BDController bd;
	private GeneralController gc;
	private int operacio;
	private int idioma;
	GoogleAnalyticsTracker tracker;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.ruta_atracciones);
    	this.tracker = GoogleAnalyticsTracker.getInstance();
    	if (tracker!=null){
        	this.tracker.startNewSession("UA-00000000-0", 10, this);
    	}
    	try{
    		this.tracker.trackPageView("/android/ver_ruta_listado");
    	} catch(Exception e){}
    	
    	gc = GeneralController.getInstance();
    	
    	app = findViewById(R.id.app);
    	tab = new Tabbar(app, this);
    	navback = new Navigationback(app, this);
    	
    	tv_navmap_titulo = (TextView)findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(R.string.navmap_rutas);
		
		idioma = Integer.parseInt(this.getResources().getString(R.string.idioma));
		
		ll_submenu 				= findViewById(R.id.ll_submenu);
		ll_ubicar_mapa 			= findViewById(R.id.ll_ubicar_mapa);
		ll_boton_ruta_borrar 	= findViewById(R.id.ll_boton_ruta_borrar);	
		id = 0;
		
		// The two tries together settle the mode, and user-route mode results only when the extras
		// exist and id is nonzero. Without extras, both tries throw and tipoRuta falls back to
		// RUTANINOS. getInt returns 0 for a missing key, so a bundle without id ends in predefined
		// mode through the id check below.
		try{
			tipoRuta = this.getIntent().getExtras().getInt("tipoRuta");
			operacio  = gc.RUTAATRACCIONES;
			ll_submenu.setVisibility(View.GONE);
		}catch (Exception e) {
			ll_submenu.setVisibility(View.VISIBLE);
			operacio = gc.RUTAATRACCIONESUSUARIO;
		}
		
		System.out.println("tipoRuta " + tipoRuta);
		try{
			id = this.getIntent().getExtras().getInt("id");
			operacio = gc.RUTAATRACCIONESUSUARIO;
			ll_submenu.setVisibility(View.VISIBLE);
		}catch (Exception e) {
			id = 0;
			operacio = gc.RUTAATRACCIONES;
			tipoRuta = gc.RUTANINOS;
			ll_submenu.setVisibility(View.GONE);
		}
		
		if(id==0){
			operacio = gc.RUTAATRACCIONES;
			ll_submenu.setVisibility(View.GONE);
		}
		
		// The title shows the route type name in upper case, while user routes keep the generic
		// routes title.
		if(operacio==gc.RUTAATRACCIONES){
			if(tipoRuta==gc.RUTANINOS)
				tv_navmap_titulo.setText(getString(R.string.rutas_titulo_ninos).toUpperCase());
			if(tipoRuta==gc.RUTADESCUBRIR)
				tv_navmap_titulo.setText(getString(R.string.rutas_titulo_descubrir).toUpperCase());
			if(tipoRuta==gc.RUTASALVAJES)
				tv_navmap_titulo.setText(getString(R.string.rutas_titulo_salvajes).toUpperCase());
		}
		
		System.out.println("tipoRuta " + tipoRuta);
		// Deleting works only for a saved route. The request goes through obtenerresultados with
		// the delete mode set.
		ll_boton_ruta_borrar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(id!=0){
					operacio = gc.RUTAATRACCIONESUSUARIOBORRAR;
					obtenerresultados();
				}
				else
					Toast.makeText(RutaAtraccionesActivity.this, 
						getString(R.string.error_ruta_borrar_resultado), Toast.LENGTH_LONG).show();
			}
		});
		
		System.out.println("tipoRuta " + tipoRuta);
		// This forwards tipoRuta for a predefined route or id for a saved one. In any other mode
		// the bundle stays empty.
		ll_ubicar_mapa.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.out.println("tipoRuta " + tipoRuta);
				System.out.println("id " + id);
				Bundle bund = new Bundle();
				if(operacio == gc.RUTAATRACCIONES)
					bund.putInt("tipoRuta", tipoRuta);
				if(operacio == gc.RUTAATRACCIONESUSUARIO)
					bund.putInt("id", id);
				
				Intent myIntent = new Intent().putExtras(bund);
				myIntent.setClass(RutaAtraccionesActivity.this, RutaMapaActivity.class);
				startActivity(myIntent);
			}
		});
		
		obtenerresultados();
		
    }
    
    
    private void obtenerresultados(){
		celdasresultado = new ArrayList<Celda>();
		lv_atracciones = (ListView)this.findViewById(R.id.lv_atracciones);
		gc.llencarWebService(this, operacio);
    }
    
    public void cargarResultadosBD(){
    	// The route is found by its type name, so tipoRuta 1 passes gc.tiposRutas.get(0), and the
    	// first match's id then fetches its attractions. With no match, resultadosAux keeps its
    	// earlier value, which is null on the first load, and the list stays empty.
    	if(operacio==gc.RUTAATRACCIONES){
			resultados = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
			System.out.println("tipo " + gc.tiposRutas.get(tipoRuta-1));
			System.out.println("idioma " + idioma);
			bd.anadirParamString("tipo", gc.tiposRutas.get(tipoRuta-1));
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultados = bd.lanzarConsulta();
			
			if(resultados.size()>0){
				res = resultados.get(0);
				
				//obtenemos las atracciones
				resultadosAux = new ArrayList<Resultado>();
				bd = new BDController();
				bd.conectar(gc.RUTASMAPAUBICACIONES);
				bd.anadirParamString("rutaID", res.getId());
				bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
				resultadosAux = bd.lanzarConsulta();
			}
			
			//preparem la llista de celdas
			if(resultadosAux!=null){
				for(int i=0; i<resultadosAux.size(); i++){
					Resultado res = resultadosAux.get(i);
					Celda auxCel = new Celda();
					auxCel.setId(Integer.parseInt(res.getId()));
					auxCel.setImg(res.getLogo());
					// A null wait time becomes "0'", "-1" becomes "-", and any other value gets a
					// minutes mark, so "15" shows as 15'.
					String tiempo = new String();
					tiempo = res.getTiempoEspera();
					if(tiempo==null)
						tiempo = "0";
					if(tiempo.equals("-1"))
						tiempo = "-";
					else
						tiempo = tiempo + "'";
					auxCel.setText1(tiempo);
					celdasresultado.add(auxCel);
				}
			}
    	}
    	
		// A saved route's attractions are fetched directly by rutaID and formatted the same way.
		if(operacio==gc.RUTAATRACCIONESUSUARIO){
			resultadosAux = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
			
			System.out.println("rutaID " + id);
			System.out.println("idioma " + idioma);
			bd.anadirParamString("rutaID", id + "");
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultadosAux = bd.lanzarConsulta();
			
			//preparem la llista de celdas
			for(int i=0; i<resultadosAux.size(); i++){
				Resultado res = resultadosAux.get(i);
				Celda auxCel = new Celda();
				auxCel.setId(Integer.parseInt(res.getId()));
				auxCel.setImg(res.getLogo());
				String tiempo = new String();
				tiempo = res.getTiempoEspera();
				if(tiempo==null)
					tiempo = "0";
				if(tiempo.equals("-1"))
					tiempo = "-";
				else
					tiempo = tiempo + "'";
				auxCel.setText1(tiempo);
				celdasresultado.add(auxCel);
			}
		}
		
		// Only the first reply row is kept, and mostrarResultadosUI checks its guardado flag.
		if(operacio==gc.RUTAATRACCIONESUSUARIOBORRAR){
			resultados = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
			System.out.println("rutaID " + id);
			bd.anadirParamString("rutaID", id + "");
			resultados = bd.lanzarConsulta();
			
			if(resultados.size()>0){
				res = resultados.get(0);
			}
    	}
    }
    
    /**
     * In delete mode this reports the outcome instead of binding cells. A guardado value of "1"
     * closes the screen. Any other value, or a null res, shows an error toast.
     */
    public void mostrarResultadosUI(){
    	if(operacio==gc.RUTAATRACCIONES || operacio==gc.RUTAATRACCIONESUSUARIO){
    		lv_atracciones.setAdapter( new ListAdapter(RutaAtraccionesActivity.this, 
    			R.id.tv_atracciones_tiempo, operacio, celdasresultado ) );
    	}
		if(operacio==gc.RUTAATRACCIONESUSUARIOBORRAR){
			// Back to the route's mode, so after a failed delete the map button still opens it.
			operacio = gc.RUTAATRACCIONESUSUARIO;
			if(res != null){
				if(res.getGuardado().equals("1")){
					Toast.makeText(this, getResources().getString(R.string.rutas_usuario_borrar), Toast.LENGTH_LONG).show();
					finish();
				}else{
					Toast.makeText(this, getResources().getString(R.string.error_ruta_borrar_resultado), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, getResources().getString(R.string.error_ruta_borrar_resultado), Toast.LENGTH_LONG).show();
			}
		}
    }
    
    @Override
    protected void onResume(){
    		
		super.onResume();
		
	}
    @Override
    protected void onPause(){
    		super.onPause();
    	// This only requests a collection, and the runtime may ignore it.
    	System.gc();
    }
    
    @Override
    protected void onDestroy(){
		super.onDestroy();
		System.gc();
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	Intent myintent = new Intent();
    	myintent.setClass(this, MenuActivity.class);
		startActivity(myintent);
    	return false;
    }
}
