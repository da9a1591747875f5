/*
 * Shows the park's restaurants either as one flat list or grouped by zone, and the two submenu
 * buttons switch between these views. Each load resets the cell list and passes the current
 * operacio to GeneralController. cargarResultadosBD queries BDController for that operacio and
 * fills celdasresultado, and mostrarResultadosUI binds those cells to the ListView and opens a
 * detail screen on tap. In zone mode the restaurants are grouped into amr, one entry per zone. The
 * arrow buttons step zonaActual through amr and rebuild only the visible cells, with no new query.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class RestaurantesActivity extends Activity {
	private Thread ws;
	private Tabbar tab;
	private View app;
	private Navigationback navback;
		
	private TextView tv_navmap_titulo;
	private View ll_sub_bt_left;
	private View ll_sub_bt_right;
	private ImageButton ib_flecha_left;
	private ImageButton ib_flecha_right;
	private ImageView iv_zona_img;
	private View ll_zonas;
	
	private ListView lv_restaurantes;	
	private List<Celda> celdasresultado;

	/**
	 * resultados holds every restaurant row of the last query. resultadosAux holds the zone rows,
	 * and each zone is matched to restaurants by its zona string.
	 */
	private ArrayList<Resultado> resultados;
	private ArrayList<Resultado> resultadosAux;
	private BDController bd;
	private GeneralController gc;
	private int operacio;
	private int idioma;
	GoogleAnalyticsTracker tracker;
	
	/**
	 * numZonas counts the entries kept in amr. A zonaActual of 0 means no zone is selected, and
	 * the list then stays empty.
	 */
	private int numZonas;
	private int zonaActual;
	private int idRealZonaActual;
	private String logoZonaActual;
	private ArrayList<MatrizResultados> amr;
	private int idZonaSel;
	private boolean zonasDesdeMapa;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.restaurantes);
    	this.tracker = GoogleAnalyticsTracker.getInstance();
    	if (tracker!=null){
        	this.tracker.startNewSession("UA-00000000-0", 10, this);
    	}
    	gc = GeneralController.getInstance();
    	
    	app = findViewById(R.id.app);
    	tab = new Tabbar(app, this);
    	navback = new Navigationback(app, this);
    	
    	tv_navmap_titulo = (TextView)findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(R.string.navmap_restaurantes);
		
		// The idioma resource is a 1-based language number and is read as idioma-1 into
		// gc.strIdiomas, so 1 selects index 0.
		idioma = Integer.parseInt(this.getResources().getString(R.string.idioma));
		
		ll_zonas = this.findViewById(R.id.ll_zonas);
		ll_zonas.setVisibility(View.GONE);
		
		ll_sub_bt_left = this.findViewById(R.id.ll_submenu_boton_left);
		ll_sub_bt_right= this.findViewById(R.id.ll_submenu_boton_right);
		
		// The flat list is the default. Without extras, getExtras() returns null, getInt throws,
		// and the catch keeps list mode with idZonaSel 0. If the extras hold no idZona, getInt
		// returns 0 and zone mode is still chosen.
		operacio = gc.LISTADORESTAURANTES;
		zonasDesdeMapa = false;
		try{
			idZonaSel = this.getIntent().getExtras().getInt("idZona");
			operacio  = gc.LISTADOZONASRESTAURANTES;
			zonasDesdeMapa = true;
			
			gc.cambiarBackgroundImg(this, R.id.ll_submenu_boton_left, 
					R.drawable.fondo_boton_submenu_atracciones_left_off);
			gc.cambiarBackgroundImg(this, R.id.ll_submenu_boton_right, 
					R.drawable.fondo_boton_submenu_atracciones_right_on);
			ll_zonas.setVisibility(View.VISIBLE);
			this.tracker.trackPageView("/android/restaurantes_por_zonas");
		}catch (Exception e) {
			idZonaSel = 0;
			// The inner try keeps a null tracker from aborting onCreate.
			try{
	    		this.tracker.trackPageView("/android/restaurantes_listado");
			} catch (Exception e2){}
		}
		
		// The left submenu button returns to the flat list. The adapter is cleared so the old rows
		// disappear until new results are bound. zonasDesdeMapa is cleared so the map's zone no
		// longer forces the selection.
		ll_sub_bt_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				gc.cambiarBackgroundImg(RestaurantesActivity.this, R.id.ll_submenu_boton_left, 
					R.drawable.fondo_boton_submenu_atracciones_left_on);
				gc.cambiarBackgroundImg(RestaurantesActivity.this, R.id.ll_submenu_boton_right, 
					R.drawable.fondo_boton_submenu_atracciones_right_off);
				ll_zonas.setVisibility(View.GONE);
				lv_restaurantes.setAdapter(null);
				operacio = gc.LISTADORESTAURANTES;
				try{
		    		tracker.trackPageView("/android/restaurantes_listado");
				} catch (Exception e0){}
				zonasDesdeMapa = false;
				obtenerresultados();
			}
		});
		
		// The right submenu button switches to the zone view with the same reset steps.
		// cargarResultadosBD restarts the selection at the first kept zone.
		ll_sub_bt_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				gc.cambiarBackgroundImg(RestaurantesActivity.this, R.id.ll_submenu_boton_left, 
					R.drawable.fondo_boton_submenu_atracciones_left_off);
				gc.cambiarBackgroundImg(RestaurantesActivity.this, R.id.ll_submenu_boton_right, 
					R.drawable.fondo_boton_submenu_atracciones_right_on);
				ll_zonas.setVisibility(View.VISIBLE);
				lv_restaurantes.setAdapter(null);
				operacio = gc.LISTADOZONASRESTAURANTES;
				try{
		    		tracker.trackPageView("/android/restaurantes_por_zonas");
				} catch (Exception e0){}
				zonasDesdeMapa = false;
				obtenerresultados();
			}
		});
		
		//---------------------------------------------------------------------------------------------
		ib_flecha_left = (ImageButton)this.findViewById(R.id.ib_flecha_left);
		ib_flecha_right = (ImageButton)this.findViewById(R.id.ib_flecha_right);
		iv_zona_img = (ImageView)this.findViewById(R.id.iv_zona_img);
		
		// This steps to the previous zone and wraps from first to last: with numZonas 3,
		// zonaActual 1 becomes 0 and then 3. Clearing zonasDesdeMapa first stops montarListadoZona
		// from jumping back to the map zone.
		ib_flecha_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				zonasDesdeMapa = false;
				zonaActual--;
				if(zonaActual==0)
					zonaActual = numZonas;
				Log.v("zonaActual", String.valueOf(zonaActual));
				montarListadoZona();
				mostrarResultadosUI();
			}
		});
		
		// This steps to the next zone and wraps from last to first: with numZonas 3, zonaActual 3
		// becomes 4 and then 1.
		ib_flecha_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				zonasDesdeMapa = false;
				zonaActual++;
				if(zonaActual>numZonas)
					zonaActual=1;
				Log.v("zonaActual", String.valueOf(zonaActual));
				montarListadoZona();
				mostrarResultadosUI();
			}
		});
		
		obtenerresultados();
    }
    
    
    /**
     * A fresh cell list is needed because the list-mode branch of cargarResultadosBD only appends
     * to celdasresultado.
     */
    private void obtenerresultados(){
		celdasresultado = new ArrayList<Celda>();
		lv_restaurantes = (ListView)this.findViewById(R.id.lv_restaurantes);
		gc.llencarWebService(this, operacio);
    }
    
    /**
     * List mode turns each restaurant row into a cell holding its numeric id, name and
     * description. Integer.parseInt throws on an id that is not a number. Zone mode fetches all
     * restaurants and all zones, then groups them.
     */
    public void cargarResultadosBD(){
    	if(operacio==gc.LISTADORESTAURANTES){
			resultados = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
			bd.anadirParamString("tipo", "Restaurante");
			bd.anadirParamString("zona", "");
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultados = bd.lanzarConsulta();
			
			//preparem la llista de celdas
			for(int i=0; i<resultados.size(); i++){
				Resultado res = resultados.get(i);
				Celda auxCel = new Celda();
				auxCel.setId(Integer.parseInt(res.getId()));
				auxCel.setText1(res.getNombre());
				auxCel.setText2(res.getDescripcion());
				celdasresultado.add(auxCel);
			}
    	}
    		
    	if(operacio==gc.LISTADOZONASRESTAURANTES){
    		resultados = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
			bd.anadirParamString("tipo", "Restaurante");
			bd.anadirParamString("zona", "");
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultados = bd.lanzarConsulta();
			
			//ara llocencem un altre web service
			resultadosAux = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(gc.GETZONAS);
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultadosAux = bd.lanzarConsulta();
			
			amr = new ArrayList<MatrizResultados>();
			numZonas = 0;
			// Restaurants are grouped by zone through a nested scan that compares zona strings.
			// Example: zones A, B and C holding 2, 0 and 1 restaurants give amr [A, C] and
			// numZonas 2. When the screen is opened from the map with B's id, B is kept too and
			// amr becomes [A, B, C].
			for(int i=0; i<resultadosAux.size(); i++){
				Resultado resAux = resultadosAux.get(i);
				MatrizResultados mr = new MatrizResultados ();
				mr.setId(Integer.parseInt(resAux.getId()));
				String zona = new String(resAux.getZona());
				mr.setZona(zona);
				mr.setLogo(resAux.getLogo());
				ArrayList<Resultado> ar = new ArrayList<Resultado>();
				boolean teResultats = false;
				for(int j=0; j<resultados.size(); j++){
					Resultado resZona = resultados.get(j);
					if(zona.equals(resZona.getZona())){
						ar.add(resZona);
						teResultats = true;
					}
				}
				mr.setResults(ar);
				// Zones without restaurants are dropped, but for the one chosen on the map.
				// zonaActual 1..numZonas maps to amr index 0..numZonas-1.
				if(teResultats || zonasDesdeMapa && mr.getId() == idZonaSel){
					numZonas++;
					amr.add(mr);
				}
			}
			
			// While zonasDesdeMapa is set, montarListadoZona overrides this start value with the
			// map zone's position.
			zonaActual = 1;
			montarListadoZona();
		}
    }
    
    /**
     * A tap sends the cell id, as the string extra "id", to RestauranteDetalleActivity.
     */
    public void mostrarResultadosUI(){
    	lv_restaurantes.setAdapter( new ListAdapter(RestaurantesActivity.this, 
    		R.id.tv_restaurantes_tit, operacio, celdasresultado ) );		
		//event onclick en el listadap
		lv_restaurantes.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    Celda cel = (Celda)parent.getItemAtPosition(position);
					try{
						tracker.trackEvent("restaurantes", "ver_detalle", cel.getText1(), 1);
					} catch (Exception e){}
					
					Bundle bund = new Bundle();
					bund.putString("id", String.valueOf(cel.getId()));
					Intent myIntent = new Intent().putExtras(bund);
					myIntent.setClass(RestaurantesActivity.this, RestauranteDetalleActivity.class);
					startActivity(myIntent);
                }
            }
        );
		// The header image is first looked up as a bundled drawable named zona_ plus the zone id,
		// for example zona_7 for id 7. When no such drawable exists, getIdentifier returns 0 and
		// getDrawable(0) throws. The catch then loads the zone's logo through BitmapManager at
		// 480x267, and an OutOfMemoryError takes the same path.
		if(operacio==gc.LISTADOZONASRESTAURANTES){
			try{
				int resID = getResources().getIdentifier("zona_" + idRealZonaActual, "drawable", getPackageName());
				iv_zona_img.setBackgroundDrawable(getResources().getDrawable(resID));
			} catch (Exception e){
				System.out.print("Que pasa?" + e.getMessage());
            	BitmapManager.INSTANCE.loadBitmap(logoZonaActual, iv_zona_img, 480, 267);
            } catch (OutOfMemoryError e){
            	BitmapManager.INSTANCE.loadBitmap(logoZonaActual, iv_zona_img, 480, 267);
    		}
		}
    }
    
    public void montarListadoZona(){
		// Only the selected zone's cells are rebuilt, and its logo and id are recorded for the
		// header image in mostrarResultadosUI.
		celdasresultado = new ArrayList<Celda>();
		ArrayList<Resultado> ar = new ArrayList<Resultado>();
		MatrizResultados mr = new MatrizResultados();
		
		// When opened from the map, the zone whose id is idZonaSel is shown. This stays in force
		// until an arrow or submenu button clears zonasDesdeMapa.
		if(zonasDesdeMapa){
			zonaActual = 0;
			for(int i=0; i<numZonas; i++) if(amr.get(i).getId() == idZonaSel) zonaActual = i+1;
		}
		
		// amr is null before the first zone load. A zonaActual of 0, for example when the map zone
		// is missing from amr, leaves the list empty.
		if(amr!=null && zonaActual>0 && zonaActual <= numZonas){
			mr = amr.get(zonaActual-1);
			ar = mr.getResults();
			logoZonaActual = mr.getLogo();
			idRealZonaActual = mr.getId();
			Log.v("LOGO", logoZonaActual);
			
			//preparem la llista de celdas
			for(int i=0; i<ar.size(); i++){
				Resultado res = ar.get(i);
				Celda auxCel = new Celda();
				auxCel.setId(Integer.parseInt(res.getId()));
				auxCel.setText1(res.getNombre());
				auxCel.setText2(res.getDescripcion());
				celdasresultado.add(auxCel);
			}
		}
    }
    
    
    @Override
    protected void onPause(){
		super.onPause();
		// System.gc only requests a collection, and the runtime may ignore it.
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
