/*
 * Lists shows by name with today's times, either as one flat list or grouped by park zone, with
 * arrows to step through zones and an image for each zone. onCreate picks the mode from the
 * launching Intent and wires the two submenu buttons and the arrows. It then calls
 * obtenerresultados, which hands the current operacio to gc.llencarWebService. The public
 * cargarResultadosBD fills resultados and, in zone mode, amr and celdasresultado.
 * mostrarResultadosUI binds celdasresultado to the list, so it has to run after those are filled.
 * The mode and zone state live in operacio, amr, numZonas, zonaActual and zonasDesdeMapa, which
 * the click handlers change.
 */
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

public class EspectaculosActivity extends Activity {
	
	
	
	private ArrayList<Resultado> resultados;
	/**
	 * Cells handed to ListAdapter by mostrarResultadosUI. obtenerresultados and montarListadoZona
	 * replace it with an empty list, while the flat-list branch of cargarResultadosBD only appends
	 * to it, so that branch relies on obtenerresultados having run first.
	 */
	private List<Celda> celdasresultado;
	private BDController bd;
	private GeneralController gc;
	
	/**
	 * Current mode, either gc.LISTADOESPECTACULOS for the flat list or gc.LISTADOZONASESPECTACULOS
	 * for zones; cargarResultadosBD and mostrarResultadosUI both branch on it.
	 */
	private int operacio;
	private View app;
	private ListView lv_espectaculos;
	private Tabbar tab;
	private Navigationback navback;
	private TextView tv_navmap_titulo;
	private Thread ws;
    private int idioma;
    
    private View ll_zonas;
    private View ll_sub_bt_left;
    private View ll_sub_bt_right;
    private ImageView iv_zona_img;
    private ImageButton ib_flecha_left;
    private ImageButton ib_flecha_right;
    
    /**
     * Count of entries in amr, and the upper bound for zonaActual.
     */
    private int numZonas;
    /**
     * 1-based position in amr of the zone on screen; the arrows wrap it, so with 3 zones right
     * from 3 gives 1 and left from 1 gives 3.
     */
    private int zonaActual;
    /**
     * Logo and id of the zone at zonaActual, copied by montarListadoZona for the image lookup in
     * mostrarResultadosUI.
     */
    private String logoZonaActual;
    private int idRealZonaActual;
    private int idZonaSel;
    private boolean zonasDesdeMapa;
    
    /**
     * One entry per kept zone with its id, name, logo and shows; null until the zone branch of
     * cargarResultadosBD has run once.
     */
    private ArrayList<MatrizResultados> amr;
    
    private ArrayList<Resultado> resultadosAux;
    
    GoogleAnalyticsTracker tracker;
 	
    //Creando el Activity.
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.espectaculos);
	        
	        
	        tracker = GoogleAnalyticsTracker.getInstance();
	        if(tracker != null){
		        tracker.startNewSession("UA-00000000-0", 10, this);
	        }
	        
	        
	        //GENERAL
	        gc=GeneralController.getInstance();
	
	        //Elementos Generales
	        app=findViewById(R.id.app);
	        tab = new Tabbar(app, this);
	        tab.cambiarOpcionTab(R.id.ll_tab_espectaculos);
	        
	        //Navback
	        navback= new Navigationback(app, this);
	        tv_navmap_titulo = (TextView)findViewById(R.id.tv_navigationmap_seccion);
			tv_navmap_titulo.setText(R.string.navmap_espectaculos);
	        // The idioma resource is parsed as a 1-based number, and cargarResultadosBD indexes
	        // gc.strIdiomas with idioma-1, so idioma 1 selects its first entry.
	        idioma = Integer.parseInt(getResources().getString(R.string.idioma));
	        
	        ll_zonas = findViewById(R.id.ll_zonas);
	        ll_zonas.setVisibility(View.GONE);
	        
	        ll_sub_bt_left = findViewById(R.id.ll_submenu_boton_left);
	        ll_sub_bt_right = findViewById(R.id.ll_submenu_boton_right);
	        
	        //Listado
	        operacio = gc.LISTADOESPECTACULOS;
	        zonasDesdeMapa = false;
	        //Compruebo si he entrado desde el mapa
	        try{
	        	// getExtras() is null when the activity starts without extras, which throws here
	        	// and falls to the flat list in the catch. Any extras bundle reaches zone mode,
	        	// and Bundle.getInt gives 0 when idZona is absent.
	        	idZonaSel = this.getIntent().getExtras().getInt("idZona");
	        	//Por zonas
	        	operacio = gc.LISTADOZONASESPECTACULOS;
	        	// idZonaSel is the id of the zone to show. It only takes effect while zonasDesdeMapa
	        	// is true.
	        	zonasDesdeMapa = true;
	        	gc.cambiarBackgroundImg(this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_off);
	            gc.cambiarBackgroundImg(this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_on);
	            ll_zonas.setVisibility(View.VISIBLE); 	
	            try{
					// tracker may be null per the check above; the empty catch swallows the
					// resulting exception so tracking cannot stop the screen from loading.
					tracker.trackPageView("/android/espectaculos_por_zonas");
				}catch(Exception e){}
	        }catch(Exception e){
	        	// Reset so no stale zone id can be matched later.
	        	idZonaSel = 0;
	        	try{
					tracker.trackPageView("/android/espectaculos_listado");
				}catch(Exception e1){}
	        }
	        
	        
	        // Left submenu button switches to the flat list, clearing the adapter so the old rows
	        // are gone before obtenerresultados runs. lv_espectaculos is already set by the
	        // obtenerresultados call at the end of onCreate, before any click can arrive.
	        ll_sub_bt_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gc.cambiarBackgroundImg(EspectaculosActivity.this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_on);
		            gc.cambiarBackgroundImg(EspectaculosActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_off);
		            ll_zonas.setVisibility(View.GONE);
		            lv_espectaculos.setAdapter(null);
		            operacio = gc.LISTADOESPECTACULOS; 	
		            
		            try{
						tracker.trackPageView("/android/espectaculos_listado");
					}catch(Exception e){}
		            
		            // Dropping the map flag stops montarListadoZona from jumping to, and
		            // cargarResultadosBD from keeping, the zone chosen on the map.
		            zonasDesdeMapa = false;
		            
		            obtenerresultados();
		            
				}
			});
	        
	        // Right submenu button follows the same steps as the left one, but shows the zone bar
	        // and switches to the by-zone mode.
	        ll_sub_bt_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gc.cambiarBackgroundImg(EspectaculosActivity.this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_off);
		            gc.cambiarBackgroundImg(EspectaculosActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_on);
		            ll_zonas.setVisibility(View.VISIBLE);
		            lv_espectaculos.setAdapter(null); 
		            operacio = gc.LISTADOZONASESPECTACULOS;	
		            
		            try{
						tracker.trackPageView("/android/espectaculos_por_zonas");
					}catch(Exception e){}
		            
		            zonasDesdeMapa = false;
		            
		            obtenerresultados();
				}
			});
	        
	        ib_flecha_left = (ImageButton) findViewById(R.id.ib_flecha_left);
	        ib_flecha_right = (ImageButton) findViewById(R.id.ib_flecha_right);
	        iv_zona_img = (ImageView) findViewById(R.id.iv_zona_img);
	        
	        
	        ib_flecha_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cleared before moving so montarListadoZona uses the new position instead of
					// searching again for the map's zone.
					zonasDesdeMapa = false;
					zonaActual = zonaActual-1; 
					// Wraps below the first zone to the last. With numZonas 0 this sets zonaActual
					// to 0, which the range check in montarListadoZona turns into an empty list.
					if(zonaActual==0){
						zonaActual = numZonas;
					}
					Log.v("zonaActual",String.valueOf(zonaActual));
					// Rebuilds the cells for the new zone and rebinds them with its image; no
					// query is made.
					montarListadoZona();
					mostrarResultadosUI();
				}
			});
	        
	        ib_flecha_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					zonasDesdeMapa = false;
					zonaActual = zonaActual+1; 
					if(zonaActual>numZonas){
						zonaActual = 1;
					}
					Log.v("zonaActual",String.valueOf(zonaActual));
					montarListadoZona();
					mostrarResultadosUI();	
				}
			});
	        
	        
	        obtenerresultados();
	        
	        
	       
	}
	    
	    /**
	     * Starts a fresh cell list and looks up the ListView, then hands the current operacio to
	     * gc.llencarWebService.
	     */
	    private void obtenerresultados()
	    {
	    	
	    	celdasresultado=new ArrayList<Celda>();
	    	lv_espectaculos=(ListView)findViewById(R.id.lv_espectaculos);
	    			
	    	//Obtenemos los datos del WS.
	    	gc.llencarWebService(this, operacio);
	    }
	    
	    
	
	    /**
	     * Runs the queries for the current operacio. Flat mode turns each show into a cell, while
	     * zone mode also fetches the zones, groups shows into amr, resets zonaActual to 1 and
	     * builds the chosen zone's cells via montarListadoZona. Ids must be numeric strings, since
	     * Integer.parseInt throws otherwise.
	     */
	    public void cargarResultadosBD(){
	    	
		 		//Listado
		 		if(operacio==gc.LISTADOESPECTACULOS)
		 		{			
		 			resultados= new ArrayList<Resultado>();
		 			this.bd=new BDController();
		 			this.bd.conectar(operacio);
		 			this.bd.anadirParamString("tipo", "Espectáculo");	
		 			this.bd.anadirParamString("zona", "");
		 			this.bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
				
		 			resultados=this.bd.lanzarConsulta();		
		 			Celda auxCel;
		 			
		 			for(int i=0;i<resultados.size();i++){
		 				Resultado res=resultados.get(i); 
		 				auxCel=new Celda();
		 				auxCel.setId(Integer.parseInt(res.getId()));
		 				auxCel.setText1(res.getNombre());
		 				// Second line is the celda_espectaculos_pases_hoy label, a space, then the
		 				// show's Horario string.
		 				auxCel.setText2(getString(R.string.celda_espectaculos_pases_hoy) + " " + res.getHorario());
		 				celdasresultado.add(auxCel);
		 			}	
		 			
		 		}
		 		
		 		//Por zonas
		 		if(operacio==gc.LISTADOZONASESPECTACULOS){
		 			resultados= new ArrayList<Resultado>();
		 			this.bd=new BDController();
		 			this.bd.conectar(operacio);
		 			this.bd.anadirParamString("tipo", "Espectáculo");	
		 			this.bd.anadirParamString("zona", "");
		 			this.bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
				
		 			// Both modes send the same three parameters; only the local grouping below
		 			// differs.
		 			resultados=this.bd.lanzarConsulta();
		 			Resultado r;
		 			
		 			//Zonas del parque
		 			resultadosAux= new ArrayList<Resultado>();
		 			this.bd=new BDController();
		 			this.bd.conectar(gc.GETZONAS);
		 			this.bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
		 			resultadosAux = this.bd.lanzarConsulta();
		 			
		 			amr = new ArrayList<MatrizResultados>();
		 			// Recounted from zero on every load, together with the new amr, so zones from
		 			// an earlier load are dropped.
		 			numZonas=0;
		 			boolean teResultats;
		 			// Shows are grouped by exact zone-name match. A show whose zone matches no
		 			// name from query 28 appears in no zone. Zones without shows are skipped, but for
		 			// the one chosen on the map, and amr keeps the order of query 28.
		 			for(int i=0;i<resultadosAux.size();i++){
		 				r = resultadosAux.get(i);
		 				MatrizResultados mr = new MatrizResultados();
		 				mr.setId(Integer.parseInt(r.getId()));
		 				String zona = new String(r.getZona());
		 				mr.setZona(zona);
		 				mr.setLogo(r.getLogo());
		 				ArrayList<Resultado> ar = new ArrayList<Resultado>();
		 				teResultats = false;
		 				for(int j=0;j<resultados.size();j++){
		 					Resultado r2 = resultados.get(j);
		 					if(zona.equals(r2.getZona())){
		 						ar.add(r2);
		 						teResultats = true;
		 					}
		 				}
		 				mr.setResults(ar);
		 				// && binds tighter than ||: a zone is kept when it has shows, or when it
		 				// is the map's zone even with none.
		 				if(teResultats || zonasDesdeMapa && mr.getId() == idZonaSel){
			 				numZonas++;
		 					amr.add(mr);
		 				}
		 			}
		 			
		 			// Start at the first kept zone; montarListadoZona replaces this with the map
		 			// zone's position while zonasDesdeMapa is true.
		 			zonaActual = 1;
		 			
		 			montarListadoZona();
		 			
		 		}
	    }
	    
	    /**
	     * Binds celdasresultado through a new ListAdapter and opens EspectaculoDetalleActivity for
	     * a tapped row; in zone mode it also sets the zone image. Call it only after
	     * cargarResultadosBD or montarListadoZona has filled the cells.
	     */
	    public void mostrarResultadosUI(){
	
	    	ListAdapter listAdapter=new ListAdapter(this, R.id.tv_espectaculos_tit, operacio, celdasresultado);
	    	
	    	lv_espectaculos.setAdapter(listAdapter);


	    	lv_espectaculos.setOnItemClickListener(new AdapterView.OnItemClickListener () 
	    	{
	    	
	    			   public void onItemClick(AdapterView parent, View v, int position, long id) 
	    			   {
	    			
	    						   // The tapped row is cast to Celda, and its id goes to the
	    						   // detail screen as the string extra "id".
	    						   Celda cel=(Celda)parent.getItemAtPosition(position);
	    						   
	    							try{
		    							tracker.trackEvent("espectaculos","ver_detalle", cel.getText1(), 1);
		    				        }catch(Exception e){}
	    				    	   
	    						   
			    		           Bundle bund=new Bundle();
			    		           bund.putString("id", String.valueOf(cel.getId()));
			    		           	    		           
			    		           Intent intent=new Intent().putExtras(bund);		    		          
			    		           intent.setClass(EspectaculosActivity.this, EspectaculoDetalleActivity.class);
			    		           startActivity(intent);
	    						   
	    			   }
	    	});	
	    	
	    	//Por zonas
	    	if(operacio==gc.LISTADOZONASESPECTACULOS){

	    		try{
	    			// Looks for a bundled drawable named zona_ plus the zone id, so id 5 gives
	    			// zona_5. getIdentifier returns 0 when none exists and getDrawable(0) throws,
	    			// so the catch loads logoZonaActual through BitmapManager instead.
	    			int resID = getResources().getIdentifier("zona_" + idRealZonaActual , "drawable", getPackageName()); 
	    			iv_zona_img.setBackgroundDrawable(getResources().getDrawable(resID));
	    		}catch(Exception e){
	    			System.out.print("Que pasa?" + e.getMessage());
	    			BitmapManager.INSTANCE.loadBitmap(logoZonaActual, iv_zona_img, 480, 267);
	    		}catch(OutOfMemoryError e){
	    			BitmapManager.INSTANCE.loadBitmap(logoZonaActual, iv_zona_img, 480, 267);
	    		}
	    		
	    	}
	    	
	    	
	    }
	    
	    /**
	     * Rebuilds celdasresultado from the amr entry at zonaActual and records that zone's logo
	     * and id. With the map flag set it first finds the map zone's 1-based position: ids 3, 7,
	     * 9 with idZonaSel 7 give zonaActual 2, and no match leaves 0. A null amr or an
	     * out-of-range position leaves the cells empty.
	     */
	    public void montarListadoZona(){
	    	
	    	celdasresultado=new ArrayList<Celda>();
	    	
	    	// Placeholders; both are replaced inside the range check before use.
	    	ArrayList<Resultado> ar = new ArrayList<Resultado>();
	    	MatrizResultados mr = new MatrizResultados();
	    	
	    	if(zonasDesdeMapa){
	    		zonaActual = 0;
	    		for(int i=0;i<numZonas;i++) if(amr.get(i).getId() == idZonaSel) zonaActual = i+1;
	    	}
	    	
	    	if(amr != null && zonaActual > 0 && zonaActual <= numZonas){
	    		
		    	mr = amr.get(zonaActual-1);
		    	
		    	ar = mr.getResults();
		    	
		    	logoZonaActual = mr.getLogo();
		    	idRealZonaActual = mr.getId();
		    	
		    	Log.v("LOGO",logoZonaActual);
		    	
		    	for(int i=0;i<ar.size();i++){
	 				Resultado res=ar.get(i); 
	 				Celda auxCel=new Celda();
	 				auxCel.setId(Integer.parseInt(res.getId()));
	 				auxCel.setText1(res.getNombre());
	 				auxCel.setText2(getString(R.string.celda_espectaculos_pases_hoy) + " " + res.getHorario());
	 				celdasresultado.add(auxCel);
	 			}	
	    	}
	    	
	    	
	    }
	    
	    
	    @Override
	    protected void onResume(){
	    	// Marks the shows tab again whenever this screen returns to the foreground.
	    	super.onResume();
	    	if(tab != null){
	    		tab.cambiarOpcionTab(R.id.ll_tab_espectaculos);
	    	}
	    }
	    
	    @Override
	    protected void onPause(){
	    	super.onPause();
	    	System.gc();
	    }
	    
	    @Override
	    protected void onDestroy(){
	    	super.onDestroy();
	    	System.gc();
	    }
	    
	    //Menú de la APP.
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu){
	    	// The menu key opens MenuActivity instead; returning false keeps the system options
	    	// menu from showing.
	    	Intent intent=new Intent();
	    	intent.setClass(this, MenuActivity.class);
	    	startActivity(intent);
	    	return false;
	    }
	
	}
