/*
 * Screen with two tabs for user routes: a create list where the user ticks attractions and names a
 * route, and a list of the user's saved routes. The field operacio picks the current operation.
 * obtenerresultados resets state and hands the operation to gc.llencarWebService;
 * cargarResultadosBD then queries BDController for it into celdasresultado and res, and
 * mostrarResultadosUI binds the matching ListView and its click handler. Both of those methods
 * branch on operacio, so it must not change between them. Saving reuses the ticked create cells,
 * and a successful save switches to the saved-routes tab.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class RutasUsuarioActivity extends Activity {
	
	private Tabbar tab;
	private GeneralController gc;
	private Navigationback navback;
	private BDController bd;
	
	private View app;
	private TextView tv_navmap_titulo;
	private int idioma;
	
	private View ll_sub_bt_left;
	private View ll_sub_bt_right;
	private View ll_contenido_pri;
	private View ll_contenido_sec;
	
	private ListView lv_crear_ruta;
	private ListView lv_rutas_usuario;
	
	private EditText et_ruta_titulo;
	private String ruta_titulo;
	private Button b_guardar;
	
	/**
	 * Set by onPause so that onResume brings the screen back to the create tab and reloads it.
	 */
	private boolean cambiarLeft;
	/**
	 * False while a load is in progress; the submenu buttons ignore taps until mostrarResultadosUI
	 * sets it true.
	 */
	private boolean resultadosCalculados;
	/**
	 * Current operation, one of gc.RUTASUSUARIOCREAR, gc.RUTASUSUARIOMISRUTAS or
	 * gc.RUTASUSUARIOGUARDAR.
	 */
	private int operacio;
	private ArrayList<Resultado> resultados;
	/**
	 * Rows of the list being shown; in create mode each cell's marcat flag records whether its
	 * attraction is ticked.
	 */
	private List<Celda> celdasresultado;
	/**
	 * First row of the save reply, or null when the reply had no rows.
	 */
	private Resultado res;
	/**
	 * Count of ticked create rows; the save button refuses to save while it is 0.
	 */
	private int numSel;
	
	private Thread ws;
	
    GoogleAnalyticsTracker tracker;
	
    
	/*
	 * 
	 * onCreate + onPause + onResume + onDestroy
	 * 
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rutas_usuario);
        
        tracker = GoogleAnalyticsTracker.getInstance();
       	if (tracker != null){
       		tracker.startNewSession("UA-10893909-12", 10 , this);
       	}
       	
        gc = GeneralController.getInstance();
        
        app = findViewById(R.id.app);
        
        tab = new Tabbar(app,this);
        navback = new Navigationback(app,this);
        
        tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
        tv_navmap_titulo.setText(R.string.navmap_crearruta);
        // Language index from resources, 1-based: it is used as gc.strIdiomas.get(idioma-1), so 1
        // selects the first entry.
        idioma = Integer.parseInt(getResources().getString(R.string.idioma));
        
        ll_sub_bt_left = findViewById(R.id.ll_submenu_boton_left);
        ll_sub_bt_right = findViewById(R.id.ll_submenu_boton_right);
        
        resultadosCalculados = false;
        operacio = gc.RUTASUSUARIOCREAR; //Crear ruta
        cambiarLeft = false;
        
        //Token Check
        if(gc.token == null || gc.token.equals("") || gc.token.equals("null")){
        	gc.getToken(this, this, operacio);
        }
        
        ll_contenido_pri = findViewById(R.id.ll_contenido_pri);
        ll_contenido_sec = findViewById(R.id.ll_contenido_sec);
        
        lv_crear_ruta = (ListView) findViewById(R.id.lv_crear_ruta);
        et_ruta_titulo = (EditText) findViewById(R.id.et_ruta_titulo);
        lv_rutas_usuario = (ListView) findViewById(R.id.lv_rutas_usuario);
        
        ll_sub_bt_left.setOnClickListener(new View.OnClickListener() { 
        	
			@Override
			public void onClick(View v) {	
				// Taps are dropped until the current load finishes, so a tab switch cannot change
				// operacio while a request still depends on it.
				if (resultadosCalculados){
					cambiarABotonLeft();
				}
			}
		});
        
        ll_sub_bt_right.setOnClickListener(new View.OnClickListener() { 
        	
			@Override
			public void onClick(View v) {	
				if (resultadosCalculados){
					cambiarABotonRight();
				}
			}
		});
        
        b_guardar = (Button) findViewById(R.id.b_guardar);
        
        b_guardar.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		
        		ruta_titulo = new String();
        		ruta_titulo = et_ruta_titulo.getText().toString().trim();
        		
        		//Comprobamos que se haya escrito algo en el nombre de ruta
        		if (!ruta_titulo.equals("")){
        			if (numSel ==0){
        				Toast.makeText(RutasUsuarioActivity.this, getString(R.string.error_ruta_crear_no_sel), Toast.LENGTH_LONG).show();
        			}else{
        				// obtenerresultados does not reset celdasresultado for the save operation,
        				// so the ticked cells survive into cargarResultadosBD.
        				operacio =  gc.RUTASUSUARIOGUARDAR; //Guardar ruta
                        obtenerresultados();
        			}
        			
        		}else{
        			Toast.makeText(RutasUsuarioActivity.this, getString(R.string.error_ruta_crear_nombre), Toast.LENGTH_LONG).show();
        		}
        		
        	}

        });
        
        // The first load is the create list, since operacio was set to RUTASUSUARIOCREAR above.
        obtenerresultados();

	}
	
	/*
	 * 
	 * Metodes per obtenir resultats
	 * 
	 */
	private void obtenerresultados(){
		// Clears both lists and the results, resets selection state only for the create and
		// saved-routes operations, then starts the request for operacio.
		resultadosCalculados = false;
		
		resultados = new ArrayList<Resultado>();
		
		lv_crear_ruta.setAdapter(null);
		lv_rutas_usuario.setAdapter(null);
		
		// Only a fresh create load zeroes numSel and the cells; the save path must keep them.
		if (operacio == gc.RUTASUSUARIOCREAR){
			numSel = 0;
			celdasresultado = new ArrayList<Celda>();
			lv_crear_ruta.setAdapter(null);
		}
		
		if (operacio == gc.RUTASUSUARIOMISRUTAS){
			lv_rutas_usuario.setAdapter(null);
			celdasresultado = new ArrayList<Celda>();
		}
		
		gc.llencarWebService(this,operacio);
	}
	
	/**
	 * Runs the query for operacio and turns its rows into cells: create yields attraction cells
	 * with wait times, saved routes yields numbered route cells, and save sends the ticked IDs and
	 * keeps the first reply row in res.
	 */
	public void cargarResultadosBD(){
		if (operacio == gc.RUTASUSUARIOCREAR){
			
			try{
				// Analytics errors are swallowed so they cannot stop the load.
				tracker.trackPageView("/android/rutas_crear");
			}catch(Exception e){}
			
			
			celdasresultado = new ArrayList<Celda>();
			resultados =  new ArrayList<Resultado>();

			bd = new BDController();
		  	bd.conectar(operacio);
		  	
		  	//Inicializamos los parametros
			bd.anadirParamString("tipo", "Atracci\u00f3n");
			bd.anadirParamString("zona", "");
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1)); //Idioma
			resultados  = bd.lanzarConsulta();
			
			System.out.println("num atracciones: "+resultados.size());
			
			//Guardamos todos los resultados en list de Celdas
			for (int i = 0;i < resultados.size();i++){
				Resultado res = resultados.get(i);
			
				Celda auxCel = new Celda();
				// Row IDs must be numeric strings, otherwise Integer.parseInt throws.
				auxCel.setId(Integer.parseInt(res.getId()));
				auxCel.setImg(res.getLogo());
		        
				String tiempo = new String();
				tiempo = res.getTiempoEspera();
				// Wait-time formatting: null becomes "0'", "-1" becomes "-", and any other value
				// gets a minute mark, e.g. "15" becomes "15'".
				if(tiempo == null){
					tiempo = "0";
				}
				
				if (tiempo.equals("-1")){
					tiempo="-";
				}else{
					tiempo=tiempo+"'";
				}
				
				auxCel.setText1(tiempo);
				// Every attraction starts unticked, matching numSel being reset to 0 in
				// obtenerresultados.
				auxCel.setMarcat(false);
				
		        celdasresultado.add(auxCel);
				
			}
		}
		
		if (operacio == gc.RUTASUSUARIOMISRUTAS){
			
			try{
				tracker.trackPageView("/android/mis_rutas");
			}catch(Exception e){}
			
			celdasresultado = new ArrayList<Celda>();
			resultados =  new ArrayList<Resultado>();

			bd = new BDController();
		  	bd.conectar(operacio);
		  	
		  	//Inicializamos los parametros
		  	System.out.println("token " + (gc.token != null && gc.token.length() > 0));
		  	System.out.println("idioma " + idioma);
		  	bd.anadirParamString("token", gc.token); //Token de acceso
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultados  = bd.lanzarConsulta();
			
			//Guardamos todos los resultados en list de Celdas
			for (int i = 0;i < resultados.size();i++){
				Resultado res = resultados.get(i);
			
				Celda auxCel = new Celda();
				auxCel.setId(Integer.parseInt(res.getId()));
				auxCel.setDrawableImg(R.drawable.ic_rutas_misitinerarios);
				auxCel.setDrawableImg2(R.drawable.fondo_celda_rutas);
				// Rows are numbered from 1 in query order, e.g. the third row reads "3. " followed
				// by its name.
				auxCel.setText1(String.valueOf(i+1) + ". " + res.getNombre());
				auxCel.setText2(String.valueOf(getResources().getString(R.string.subfiltro_distancia) + ": " + res.getDistancia()));
			   
		        celdasresultado.add(auxCel);
		        
			}
		}
		
		if (operacio == gc.RUTASUSUARIOGUARDAR){
			bd = new BDController();
		  	bd.conectar(operacio);
		  	
		  	//Inicializamos los parametros
		  	System.out.println("token " + (gc.token != null && gc.token.length() > 0));
		  	System.out.println("nombre " +  ruta_titulo);
		  	System.out.println("distancia " + 0);
		  	bd.anadirParamString("token", gc.token); //Token de acceso
			bd.anadirParamString("nombre", ruta_titulo); //Nombre Ruta
			bd.anadirParamInt("distancia", 0);
			// Collects the IDs of ticked cells in list order; the distance above is always sent as
			// 0.
			ArrayList<String> ubicaciones = new ArrayList<String>();
			if (celdasresultado != null){
				for (int i = 0; i < celdasresultado.size(); ++i) {
					// A cell that throws is skipped rather than aborting the save.
					try{
						Celda auxCel = new Celda(); 
						auxCel = celdasresultado.get(i);
						if (auxCel.getMarcat()){
							ubicaciones.add(String.valueOf(auxCel.getId()));
						}
					}catch(Exception e){}
			    }
			}
			
					
			bd.anadirParamArrayString("ubicaciones", ubicaciones); //IDs Ubicaciones
			
			resultados  = bd.lanzarConsulta();
			
			res = null;
			// An empty reply leaves res null, which mostrarResultadosUI reports as a failed save.
			if (resultados.size() > 0){
				res = resultados.get(0); //El primer resultado indica si se ha guardado el itinerario
			}

		}
	}
	
	/*
	 * 
	 * Metodes per mostrar resultats
	 * 
	 */
	public void mostrarResultadosUI(){
		// Binds celdasresultado to the list for operacio, so it must run after cargarResultadosBD
		// for the same operation.
		if (operacio == gc.RUTASUSUARIOCREAR){
			
			lv_crear_ruta.setAdapter(new ListAdapter(RutasUsuarioActivity.this, R.id.tv_rutas_tit, operacio,celdasresultado));
			
			//sets Listener for the list items. OnItemClick is an event to pull from listener 
			lv_crear_ruta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					
					//Gets the corresponding object item through its position
					Celda cel = (Celda) parent.getItemAtPosition(position); 
					
					//Marca la celda com a seleccionada y incrementa el numero de seleccionats 
					CheckBox markedItem = (CheckBox)v.findViewById(R.id.cb_ruta);
					// The checkbox state before the tap decides the count: unchecked adds 1,
					// checked subtracts 1, and the count is clamped at 0.
					if (!markedItem.isChecked()){
						numSel = numSel+1;
					}else{
						numSel = numSel -1;
					}
					if (numSel < 0){numSel = 0;}
					
					// The cell takes the new state from the checkbox before the checkbox itself
					// flips, so both end with the same value.
					cel.setMarcat(!markedItem.isChecked());
					System.out.println(position + " <<>> " + cel);
					celdasresultado.set(position, cel);
					
					markedItem.setChecked(!markedItem.isChecked());
				}
			});
			
		}
		
		if (operacio == gc.RUTASUSUARIOMISRUTAS){
			
			lv_rutas_usuario.setAdapter(new ListAdapter(RutasUsuarioActivity.this, R.id.tv_rutas_tit, operacio,celdasresultado));
			
			//sets Listener for the list items. OnItemClick is an event to pull from listener 
			 lv_rutas_usuario.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					
					//Gets the corresponding object item through its position
					Celda cel = (Celda) parent.getItemAtPosition(position); 
					
					Bundle bund = new Bundle();
					
					// The detail screen receives only the route ID, under the key "id".
					bund.putInt("id", cel.getId());
					
					System.out.println("ruta sel "+cel.getId());
				
					//Call the intent to load details, parameters: Class to call, ID of the item and the bundle
					Intent intent = new Intent().putExtras(bund);
					intent.setClass(RutasUsuarioActivity.this, RutaAtraccionesActivity.class);
					RutasUsuarioActivity.this.startActivity(intent);
				}
			});
		}
		
		if (operacio == gc.RUTASUSUARIOGUARDAR){
			// The create list was emptied for the save; it shows its rows and marks again.
			lv_crear_ruta.setAdapter(new ListAdapter(RutasUsuarioActivity.this, R.id.tv_rutas_tit, gc.RUTASUSUARIOCREAR, celdasresultado));
			
			if (res != null){
				// The reply marks success with "1" in guardado; on success the screen moves to the
				// saved-routes tab, which reloads it.
				if (res.getGuardado().equals("1")){
					Toast.makeText(RutasUsuarioActivity.this, getResources().getString(R.string.rutas_usuario_crear), Toast.LENGTH_LONG).show();
					cambiarABotonRight();
				}else{
					Toast.makeText(RutasUsuarioActivity.this, getResources().getString(R.string.error_ruta_crear_resultado), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(RutasUsuarioActivity.this, getResources().getString(R.string.error_ruta_crear_resultado), Toast.LENGTH_LONG).show();
			}
		}
		
		// Re-enables the submenu buttons.
		resultadosCalculados = true;
	}
	
	/*
	 * 
	 * Botones
	 * 
	 */
	
	private void cambiarABotonLeft(){
		// Shows the create panel, highlights the left button and reloads the attraction list,
		// which clears any ticks.
		lv_crear_ruta.setAdapter(null);
		gc.cambiarBackgroundImg(this,R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_on);
		gc.cambiarBackgroundImg(this,R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_off);
		ll_contenido_pri.setVisibility(View.VISIBLE);
		ll_contenido_sec.setVisibility(View.GONE);
		operacio = gc.RUTASUSUARIOCREAR;
		obtenerresultados();
	}
	
	private void cambiarABotonRight(){
		// Shows the saved-routes panel, highlights the right button and reloads the user's routes.
		lv_rutas_usuario.setAdapter(null);
		gc.cambiarBackgroundImg(this,R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_off);
		gc.cambiarBackgroundImg(this,R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_on);
		ll_contenido_pri.setVisibility(View.GONE);
		ll_contenido_sec.setVisibility(View.VISIBLE);
		operacio = gc.RUTASUSUARIOMISRUTAS; //Mis rutas
		obtenerresultados();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// After any pause, including opening a route's details, the screen returns to the create
		// tab and reloads.
		if (cambiarLeft){
			cambiarABotonLeft();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		cambiarLeft = true;
		System.gc();
		
	}
	
	 @Override
	 protected void onDestroy() {
	    super.onDestroy();
	    System.gc();
	 }
	 
	
	
	
	//MENU OPTIONS -> To menu screen
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
   	 // Opening the options menu goes to MenuActivity instead; returning false means no menu is
   	 // shown.
   	 Intent intent = new Intent();
  	 intent.setClass(this, MenuActivity.class);
  	 startActivity(intent);
  	 return false;
	}

}
