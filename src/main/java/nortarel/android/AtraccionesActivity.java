package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class AtraccionesActivity extends Activity {
	private View app;
	private Tabbar tab;
	private GeneralController gc;
	private Navigationback navback;
	
	private ArrayList<Resultado> resultados;
	private ArrayList<Resultado> resultadosAux;
	private ArrayList<MatrizResultados> amr;
	private List<Celda> celdasresultado;
	private ListView lv_atracciones;
	private BDController bd;
	private Thread ws;
	private ImageButton ib_flecha_left;
	private ImageButton ib_flecha_right;
	private ImageView iv_zona_img;
	private View ll_zonas;
	private View ll_sub_bt_left;
	private View ll_sub_bt_right;
	private int idioma;
	private TextView tv_navmap_titulo;
	private int numZonas;
	private int zonaActual;
	private String logoZonaActual;
	private int idRealZonaActual;
	private boolean zonasDesdeMapa;
	private int idZonaSel;
	
	private int operacio;
	
	GoogleAnalyticsTracker tracker; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atracciones);

		tracker = GoogleAnalyticsTracker.getInstance();
        if(tracker!= null) {
        	tracker.startNewSession("UA-00000000-0", 10, this);
        }
        
		//creamos la instancia del GeneralController
		gc = GeneralController.getInstance();
		
		//andamos el layout general de la vista
		app = findViewById(R.id.app);
		//inicializamos el tabbar. Hay que pasarle le la vista de la cabecera
		tab = new Tabbar(app,this);

        tab.cambiarOpcionTab(R.id.ll_tab_atracciones);
        //inicializamos el navigationback. Hay que pasarle le la vista de la cabecera
        navback = new Navigationback(app,this);
		
		tv_navmap_titulo = (TextView)findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(R.string.navmap_atracciones);
		
		//recogemos la variable id del resources para saber el idioma actual del terminal
		idioma = Integer.parseInt(getResources().getString(R.string.idioma));
		//inicializamos la vista que contiene las flechas y el tabulador
		ll_zonas = findViewById(R.id.ll_zonas);
		// The zone navigator stays hidden unless zone mode is selected.
		ll_zonas.setVisibility(View.GONE);
		
		//recuperamos los dos div del submenu
		ll_sub_bt_left = findViewById(R.id.ll_submenu_boton_left);
		ll_sub_bt_right = findViewById(R.id.ll_submenu_boton_right);
		
		//establecemos que la operacion es la de listado general
		operacio = gc.LISTADOATRACCIONES;
		zonasDesdeMapa = false;
		
		// With no extras getExtras() returns null and extras.getInt throws, so the catch is what
		// selects the general listing with idZonaSel 0. An extras bundle without "idZona" does not
		// throw: getInt gives 0 and zone mode is still chosen.
		try{
			Bundle extras = getIntent().getExtras(); 
			idZonaSel = extras.getInt("idZona");
			
			//cambiamos operacion a por zonas desde mapa
			operacio = gc.LISTADOZONASATRACCIONES;
			zonasDesdeMapa = true;
			
			//seleccionamos la opcion del submenu correspondiente
			gc.cambiarBackgroundImg(this,R.id.ll_submenu_boton_left,R.drawable.fondo_boton_submenu_atracciones_left_off);
			gc.cambiarBackgroundImg(this,R.id.ll_submenu_boton_right,R.drawable.fondo_boton_submenu_atracciones_right_on);
			
			//hacemos visible las del div para ver el contenido
			ll_zonas.setVisibility(View.VISIBLE);
			
        	// Analytics errors are swallowed so they never stop the screen from loading.
        	try{
        		//especificamos la path del tracker
        		tracker.trackPageView("/android/atracciones_por_zonas");
        		
        	}catch(Exception e){}
		}
        catch(Exception e){
        	idZonaSel = 0;
        	try{
        		//especificamos la path del tracker
        		tracker.trackPageView("/android/atracciones_listado");
        		
        	}catch(Exception e1){}
        }
		
        
		//recuperamos el boton izquierdo del submenu
		ll_sub_bt_left.setOnClickListener(new View.OnClickListener() { 
			//evento clic
			public void onClick(View v) {
				//seleccionamos la opcion del submenu correspondiente
				gc.cambiarBackgroundImg(AtraccionesActivity.this,R.id.ll_submenu_boton_left,R.drawable.fondo_boton_submenu_atracciones_left_on);
				gc.cambiarBackgroundImg(AtraccionesActivity.this,R.id.ll_submenu_boton_right,R.drawable.fondo_boton_submenu_atracciones_right_off);
				
				ll_zonas.setVisibility(View.GONE);
				//limpiamos la lista
				lv_atracciones.setAdapter(null);
				//cambiamos operacion a por listado
				operacio = gc.LISTADOATRACCIONES;
				zonasDesdeMapa = false;
	        	try{
	        		//especificamos la path del tracker
	        		tracker.trackPageView("/android/atracciones_listado");
	        		
	        	}catch(Exception e){}
				//lanzamos el listado
				obtenerresultados();
            }
        }); 
		//recuperamos el boton derecho del submenu
		ll_sub_bt_right.setOnClickListener(new View.OnClickListener() { 
			//evento clic
			public void onClick(View v) {
            	//seleccionamos la opcion del submenu correspondiente
				gc.cambiarBackgroundImg(AtraccionesActivity.this,R.id.ll_submenu_boton_left,R.drawable.fondo_boton_submenu_atracciones_left_off);
				gc.cambiarBackgroundImg(AtraccionesActivity.this,R.id.ll_submenu_boton_right,R.drawable.fondo_boton_submenu_atracciones_right_on);
				
				ll_zonas.setVisibility(View.VISIBLE);
				//limpiamos la lista
				lv_atracciones.setAdapter(null);
				//cambiamos operacion a por zonas
				operacio = gc.LISTADOZONASATRACCIONES;
				
	        	try{
	        		//especificamos la path del tracker
	        		tracker.trackPageView("/android/atracciones_por_zonas");
	        		
	        	}catch(Exception e){}
				
				// Cleared so that switching to zones from the submenu starts at the first zone,
				// not the one chosen on the map.
				zonasDesdeMapa = false;
				//lanzamos el listado
				obtenerresultados();
            }
        });
		
		//inicializamos el botón izquierdo del navegador a zonas map
		ib_flecha_left = (ImageButton) findViewById(R.id.ib_flecha_left);
		//inicializamos el botón derecho del navegador a zonas map
		ib_flecha_right = (ImageButton) findViewById(R.id.ib_flecha_right);
		//inicializamos la imagen de contenido
		iv_zona_img = (ImageView) findViewById(R.id.iv_zona_img);
		
		//evento clic en el boton izquierdo de navegador a traves de zonas map
		ib_flecha_left.setOnClickListener(new View.OnClickListener() { 
	    	//evento clic
	        public void onClick(View v) {
	        	//cambiamos el estado de acceso desde el mapa
	        	zonasDesdeMapa = false;
	        	//decrementamos la zona que se mostrará
	        	zonaActual--;
	        	//si hemos llegado al principio volvemos a enlazar el en fin
	        	if (zonaActual==0) zonaActual=numZonas;
	        	// Zones are numbered 1..numZonas and wrap: with numZonas 4, going left from 1
	        	// gives 4.
	        	Log.v("zonaActual",String.valueOf(zonaActual));
	        	//montamos el listado de la nueva zona
	        	montarListadoZona();
	        	//mostramos la nueva zona
				mostrarResultadosUI();
	        }
	    });
		
		//evento clic en el boton derecho de navegador a traves de zonas map
		ib_flecha_right.setOnClickListener(new View.OnClickListener() { 
	    	//evento clic
	        public void onClick(View v) {
	        	//cambiamos el estado de acceso desde el mapa
	        	zonasDesdeMapa = false;
	        	//incrementamos la zona que se mostrará
	        	zonaActual++;
	        	//si hemos llegado al final volvemos a enlazar con el principio
	        	if (zonaActual>numZonas) zonaActual=1;
	        	// Going right from numZonas wraps to 1, e.g. 4 to 1 with four zones.
	        	Log.v("zonaActual",String.valueOf(zonaActual));
	        	//montamos el listado de la nueva zona
	        	montarListadoZona();
				//mostramos la nueva zona
				mostrarResultadosUI();
	        }
	    });
			
		//lanzamos el listado
		obtenerresultados();
	}
	
	private void obtenerresultados(){
		//creamos un nuevo listado
		celdasresultado = new ArrayList<Celda>();
		//inicializamos la lista a la vista y la relacionamos con lv_atracciones
		lv_atracciones = (ListView)findViewById(R.id.lv_atracciones);
		//lanzamos un WS
		gc.llencarWebService(this, operacio);
	}
	
	public void cargarResultadosBD(){
		if (operacio == gc.LISTADOATRACCIONES){
			resultados = new ArrayList<Resultado>();
			
			//creamos el controlador de la BD
			bd = new BDController();
			
			bd.conectar(operacio);
			bd.anadirParamString("tipo", "Atracción");
			bd.anadirParamString("zona", "");
			// idioma is 1-based, so strIdiomas is read at idioma-1.
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultados = bd.lanzarConsulta();
			
			//for que monta el resultado para pintarlo en la vista
			for (int i = 0; i < resultados.size(); i++) {
				Resultado res = resultados.get(i); 
				Celda auxCel = new Celda();
				// Ids must be numeric or parseInt throws.
				auxCel.setId(Integer.parseInt(res.getId()));
				
				// Only the general list escapes spaces in the logo path; zone mode passes it
				// unchanged.
				String url = res.getLogo().replace(" ", "%20");
				auxCel.setImg(url);
				
				String auximg = new String();
				
	            // Wait time text: null shows "0'", "-1" shows "-", anything else gets an
	            // apostrophe, so "15" becomes "15'".
	            String tiempo = res.getTiempoEspera();
	            if (tiempo ==null) tiempo = "0";
	            if (tiempo.equals("-1")) tiempo = "-"; else tiempo +=  "'";
				auxCel.setText1(tiempo);
				
				auxCel.setText2(res.getNombre());
				
				celdasresultado.add(auxCel);
            }
		}
		if (operacio == gc.LISTADOZONASATRACCIONES){
			resultados = new ArrayList<Resultado>();
			
			//creamos el controlador de la BD
			bd = new BDController();
			//creamos una conexion y decimos que queremos traer los resultados de tipo "Atracción"
			bd.conectar(operacio);
			bd.anadirParamString("tipo", "Atracción");
			bd.anadirParamString("zona", "");
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultados = bd.lanzarConsulta();
			System.out.println("num resultados " + resultados.size());
			
			// busquem zones ---------------------------------------------------- //
			resultadosAux = new ArrayList<Resultado>();
			bd = new BDController();
			// Second query returning the zones in the current language, used to group the
			// attraction results.
			bd.conectar(gc.GETZONAS);
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultadosAux = bd.lanzarConsulta();
			
			//creem matriu de resultats per zones
			amr = new ArrayList<MatrizResultados>();
			numZonas = 0;
			
			//for que monta el resultado para pintarlo en la vista
			for (int i = 0; i < resultadosAux.size(); i++) {
				Resultado r = resultadosAux.get(i);
				MatrizResultados mr = new MatrizResultados();
				mr.setId(Integer.parseInt(r.getId()));
				// A null zone name from the query throws here.
				String zona = new String(r.getZona());
				mr.setZona(zona);
				mr.setLogo(r.getLogo());
				ArrayList<Resultado> ar = new ArrayList<Resultado>();
				boolean teResultats = false;
				for (int j = 0; j < resultados.size(); j++) {
					Resultado resultadoZona = resultados.get(j); 
					if (zona.equals(resultadoZona.getZona())){
						ar.add(resultadoZona);
						teResultats = true;
					}
				}
				mr.setResults(ar);
				//afegim nomes si te resultats, o si es la zona triada al mapa
				if (teResultats || zonasDesdeMapa && mr.getId() == idZonaSel){
					numZonas++;
					amr.add(mr);
				}
            }
			
			//establecemos que la zona que se mostrará es la primera
			zonaActual=1;
			
			//montamos listado de cada zona
			montarListadoZona();
		}
	}
	
	public void mostrarResultadosUI(){

		//creamos el adaptador
		ListAdapter adapt = new ListAdapter(this,R.id.tv_atracciones_tiempo,operacio,celdasresultado);
		
		//montamos la lista en la vista
		lv_atracciones.setAdapter(adapt);
		
		//recuperamos el click de cada uno de los items
		lv_atracciones.setOnItemClickListener(new OnItemClickListener() { 
        	public void onItemClick(AdapterView parent, View v, int position, long id) {
        		//recuperamos la celda seleccionada
			    Celda cel = (Celda)parent.getItemAtPosition(position);
			    
			    //enviamos tracker.
	        	try{
	        		tracker.trackEvent("atracciones", "ver_detalle", cel.getText2(), 1 ) ;
	        		
	        	}catch(Exception e){}
    			//abrimos el detalle de la atraccion seleccionada
    			Bundle bund = new Bundle();
    			// The detail screen receives the attraction id as a String extra under "id".
    			bund.putString("id", String.valueOf(cel.getId()));
    			Intent intent = new Intent().putExtras(bund);
    			intent.setClass(AtraccionesActivity.this, AtraccionDetalleActivity.class);
    			startActivity(intent);
        	}   
    	});
		
		if (operacio == gc.LISTADOZONASATRACCIONES){
			//cargamos la imagen de contenido. La filosofia es que si no existe le imagen en el bundle facalita el de dibujo que debe haber si o si
			try {
				//intentamos cargar la imagen desde el drawable del bundle
				int resID=getResources().getIdentifier("zona_" + idRealZonaActual,"drawable", getPackageName());
				iv_zona_img.setBackgroundDrawable(getResources().getDrawable(resID));
			} catch (Exception e) {
				System.out.print("Que pasa?" + e.getMessage());
				//si no existe la imagen en el bundle la traemos del servidor 
				BitmapManager.INSTANCE.loadBitmap(logoZonaActual,iv_zona_img,480,267);
			}catch(OutOfMemoryError e) { 
				//si no existe la imagen en el bundle la traemos del servidor 
				BitmapManager.INSTANCE.loadBitmap(logoZonaActual,iv_zona_img,480,267);
			}
		}
	}
	
	/**
	 * Rebuilds celdasresultado from amr for the zone at 1-based position zonaActual. When opened
	 * from the map, zonaActual becomes the position of the zone whose id is idZonaSel.
	 */
	public void montarListadoZona(){
		//inicializamos el listado
	    celdasresultado = new ArrayList<Celda>();
		ArrayList<Resultado> ar = new ArrayList<Resultado>();
		MatrizResultados mr = new MatrizResultados();
		
		if (zonasDesdeMapa){
		    zonaActual = 0;
		    for (int i = 0; i < numZonas; i++) if (amr.get(i).getId() == idZonaSel) zonaActual = i + 1;
		}
	    
    	//controlam si hi ha resultats
    	if (amr!=null){
    		//para que no pete al cambiar,si aprieta muy deprisa las flechas.
            if(zonaActual>0 && zonaActual<=numZonas){
				//recuperamos los resultados de la zona actual
		        mr = amr.get(zonaActual-1);
				//cargamos la lista de resultados
		        ar = mr.getResults();
		        //obtenemos el logo de la zona
		        logoZonaActual = mr.getLogo();
		        //recuperamos el id real de la zona actual
		        idRealZonaActual = mr.getId();
		        Log.v("LOGO",logoZonaActual);
		        //for que monta el resultado para pintarlo en la vista
		        for (int i = 0; i < ar.size(); i++) {
					Resultado res = ar.get(i); 
					Celda auxCel = new Celda();
					
					auxCel.setId(Integer.parseInt(res.getId()));
					auxCel.setImg(res.getLogo());
				
	        		String auximg = new String();
	                String tiempo = res.getTiempoEspera();
	                if (tiempo ==null) tiempo = "0";
	                if (tiempo.equals("-1")) tiempo = "-"; else tiempo +=  "'";
	        		auxCel.setText1(tiempo);
	        		
	        		auxCel.setText2(res.getNombre());
	        		
					
					celdasresultado.add(auxCel);
                }
		    }
    	}

	}
	
	/**
	 * The tab selection is applied again on every resume so this section stays marked.
	 */
	protected void onResume() { 
		 super.onResume();
	
		 //si el tab existe le pasamos el la referencia de qué opcion debe estar seleccionado
	     if(tab!=null) tab.cambiarOpcionTab(R.id.ll_tab_atracciones);
	}
	
	protected void onPause() { 
	     super.onPause();
	     System.gc();
	}
	
	protected void onDestroy() { 
	     super.onDestroy();
	     System.gc();
	}
	
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
	   //instanciamos un intent
   		Intent intent = new Intent();
   		//pasamos la referencia de la activity actual. y la activity a la que se quiere dirijir a través del intent
   		intent.setClass(this, MenuActivity.class);
   		//comenzamos la nueva activity
   		startActivity(intent);
      // The menu key opens MenuActivity instead of showing an options menu.
      return false;
   }
}
