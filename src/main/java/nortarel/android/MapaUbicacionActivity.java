/*
 * Shows one place as a pin on a zoomable park map image and centres the map on it. onCreate reads
 * the intent extras and picks the tab and the analytics page path. It then loads the map bitmap
 * (cached on the GeneralController singleton) and sizes the ZoomView from the screen. Finally it
 * either builds a fixed Resultado for the aquatic park and draws it at once, or asks
 * GeneralController to fetch data. cargarResultadosBD stores the first database row in res, and
 * mostrarResultadosUI draws the pin and, inside the park, a bubble. moverObjetosMapa and
 * actualizarDistancia act only after mostrarResultadosUI has placed the pin, because they test
 * afegirVista and mostrarvineta.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class MapaUbicacionActivity extends Activity
{
	/**
	 * Shared singleton that holds the cached map bitmap, the current location, the preferences and
	 * the mode and screen constants used below.
	 */
	private GeneralController gc;
	GoogleAnalyticsTracker tracker;
	/**
	 * The tracked page path is perGA plus the result name plus perGAColetilla, for example
	 * "/android/hoteles_detalle/" + name + "/habitaciones".
	 */
	private String perGA, perGAColetilla;	
	
	/**
	 * operacio starts as MAPAUBICACION and becomes UBICARHABITACION when opened from a room
	 * lookup, which picks the query in cargarResultadosBD; idioma is a 1-based index into
	 * gc.strIdiomas.
	 */
	private int operacio, idioma;
	private String id;
	
	private BDController bd;
    private ArrayList<Resultado> resultados;
    
    private View app;
	private Tabbar tab; 
	private Navigationback navback; 
	private Localizacion loc; 
	
	private GridView gv_info; 
	private LinearLayout.LayoutParams lp;
	private List<Celda> celdasinfo;
	
	private TextView tv_navmap_titulo; 
	private ImageView iv_ubicacion;
	
	private RelativeLayout ll_punto;
	private View ll_popup_aquaticpark;
	private ImageView iv_popup_cancelar_aquaticPark;
	
    private Bitmap bm_mapa;
    private ZoomView zv_mapa;
    private View ll_contenido;
    private RelativeLayout ll_vineta;
    /**
     * Set true only after the bubble has been inflated; it guards every later use of ll_vineta,
     * tv_distancia and the pin click.
     */
    private boolean mostrarvineta; 
    private ImageView iv_logo;
    private int numHabitacion;
    
    /**
     * wllContenido is the display width and hllContenido the map viewport height; both are used to
     * centre the point and to clip the pin and bubble.
     */
    private int hFilt, hllContenido, wllContenido;
    private float factorMultiplicador;    
    private int wUbicacion, hUbicacion;
    /**
     * Pixel offsets subtracted from the pin margins, so the bubble sits up and to the left of the
     * pin.
     */
    private int offsetLeftVineta = 320, offsetTopVineta = 120;
    
    private TextView tv_distancia, tv_tiempo;
    private int operacioFrom;
    
    /**
     * Preset zoom handed to the ZoomView; lowered to 1.5 for the aquatic park.
     */
    private float FEM_ZOOM = 2.0f;
	private double screenDensity;
	
	/**
	 * Becomes true once the pin is positioned; until then moverObjetosMapa and actualizarDistancia
	 * change nothing.
	 */
	private boolean afegirVista;
	private int punto_margin_left, punto_margin_top;
	
	private Resultado res;
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapa_ubicacion);
        
        app = findViewById(R.id.app);
        gc = GeneralController.getInstance();  
		// Preferences are created lazily on the singleton; the aquatic park branch below reads its
		// counter from them.
		if (gc.mobileData==null) gc.mobileData = new ObscuredSharedPreferences(this, this.getSharedPreferences("NORTAREL_PREF_FILE", Context.MODE_PRIVATE));
		
        tab = new Tabbar(app, this);
        navback = new Navigationback(app, this);
        tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
        
        iv_ubicacion = (ImageView) findViewById(R.id.iv_ubicacion);
        iv_punto = (ImageView) findViewById(R.id.iv_punto);
        iv_punto.setVisibility(View.GONE);
        
        operacio = gc.MAPAUBICACION;
        
        idioma = Integer.parseInt(getResources().getString(R.string.idioma));
        
        // With no extras, getExtras returns null and the call throws, so id falls back to "" and
        // operacioFrom to 0.
        try
        {
        	Bundle b = getIntent().getExtras();
            id = b.getString("id");  
        }
        catch(Exception e){id = "";}
        
        try
        {
        	Bundle b = getIntent().getExtras();
            operacioFrom = b.getInt("operacio");    
        }
        catch(Exception e){operacioFrom = 0;}
        
	    tracker = GoogleAnalyticsTracker.getInstance();
		if (tracker!=null){
			tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
		}
		
		perGA = new String();
		perGAColetilla = new String();
		// The origin screen picks the highlighted tab and the analytics prefix; restaurants and
		// hotels share the map tab, and any other origin leaves perGA empty.
		if (operacioFrom == gc.DETALLEATRACCION){
        	tab.cambiarOpcionTab(R.id.ll_tab_atracciones);
        	perGA = "/android/atracciones_detalle/";
        	perGAColetilla = "/ubicacion";
		}
		else if (operacioFrom == gc.DETALLEESPECTACULO){
        	tab.cambiarOpcionTab(R.id.ll_tab_espectaculos);
        	perGA = "/android/espectaculos_detalle/";
        	perGAColetilla = "/ubicacion";
		}
		else{
        	tab.cambiarOpcionTab(R.id.ll_tab_mapa);
        	if (operacioFrom == gc.DETALLERESTAURANTE) perGA = "/android/restaurantes_detalle/";
        	if (operacioFrom == gc.DETALLEHOTEL) perGA = "/android/hoteles_detalle/";
        	perGAColetilla = "/ubicacion";						
		}
		                
        ll_contenido = findViewById(R.id.ll_contenido);
        
        ll_popup_aquaticpark = findViewById(R.id.ll_popup_aquaticpark);
        
        iv_popup_cancelar_aquaticPark = (ImageView)findViewById(R.id.iv_popup_cancelar_aquaticPark);
        iv_popup_cancelar_aquaticPark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("CANCELAR");
		        ll_popup_aquaticpark.setVisibility(View.GONE);
			}
		});
                
        // Location tracking starts here and is stopped in onDestroy.
        loc = new Localizacion(this, operacio);
        loc.getLocation();
        
        if (operacioFrom==gc.AQUATICPARK)
        {
        	FEM_ZOOM = 1.5f;
        }
        
        //PREPARAR MAPA
        zv_mapa =	(ZoomView) findViewById(R.id.zv_mapa);
        zv_mapa.setPredScale(FEM_ZOOM);
        
        // The map is decoded only once and kept in gc for later screens. RGB_565 uses 2 bytes per
        // pixel instead of 4, and inScaled false keeps the resource's pixel size regardless of
        // density. If decoding fails, a toast is shown and bm_mapa stays null.
        if (gc.bm_mapa==null)
        {
	        try{
	        	BitmapFactory.Options options = new BitmapFactory.Options();
	        	options.inPreferredConfig = Bitmap.Config.RGB_565;
	        	options.inScaled = false;
	
	        	gc.bm_mapa = BitmapFactory.decodeResource(this.getResources(), R.drawable.mapa_2013, options);
	        }catch(Exception e) {Toast.makeText(this, this.getString(R.string.error_descargas_out_memoria), Toast.LENGTH_LONG).show();}
	    	catch(OutOfMemoryError e) {Toast.makeText(this, this.getString(R.string.error_descargas_out_memoria), Toast.LENGTH_LONG).show();}
        }
        bm_mapa = gc.bm_mapa;

        gc.calculsPantalla(this);
        int statusBarHeight = gc.getStatusBarHeight();
        factorMultiplicador = gc.getFactorMultiplicador();
		System.out.println("statusBarHeight" + statusBarHeight);
		screenDensity = getResources().getDisplayMetrics().density ;
	    				
	    //Get resolucio pantalla
        Display display = getWindowManager().getDefaultDisplay(); 
        int hdevice = display.getHeight();
        int wdevice = display.getWidth();
        
        wllContenido = display.getWidth();
        
        // Forces portrait sizes: w takes the short side and h the long side, so a 1280x720
        // landscape display gives w=720 and h=1280.
        int w=wdevice, h=hdevice;
        if (wdevice>hdevice)
        {
        	w=hdevice;
        	h=wdevice;
        }
        
        h-=statusBarHeight;

        //Get height filtre i tabbar
	    View ll_navigation_map = findViewById(R.id.ll_navigation_map);
	    RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) ll_navigation_map.getLayoutParams();
    	int hFilt = lparam.height;
	    View ll_tab = findViewById(R.id.ll_tab);
	    RelativeLayout.LayoutParams lparam1 = (RelativeLayout.LayoutParams) ll_tab.getLayoutParams();
	    int hTab = lparam1.height;
	    System.out.println("hTab: " + hTab);

	    // Map height without and with the filter bar. For example, h=1230 after the status bar,
	    // hFilt=100 and hTab=120 give 1010 and 1110.
	    int HeightMapa = h - (hFilt + hTab);
	    int HeightMapaSinF = h - hTab;
	    
	    hllContenido = HeightMapa;
	    
	    System.out.println("hm: " + HeightMapa);

	    //Preparar context del mapa
	    zv_mapa.setActivity(this);
	    zv_mapa.setOperacio(operacio);
	    // Both heights are scaled by factorMultiplicador before the ZoomView gets them; the width
	    // is passed unscaled.
	    zv_mapa.setImage(bm_mapa, w, (int) (HeightMapa * factorMultiplicador), (int) (HeightMapaSinF * factorMultiplicador), w, hFilt, factorMultiplicador);
	    zv_mapa.setPredTrans(0f, 0f);
	    
	    //INIC atributs
		mostrarvineta = false;
		
	    // Switching operacio here makes cargarResultadosBD run the room query; a missing
	    // numHabitacion becomes 0.
	    if (operacioFrom == gc.UBICARHABITACION){
	    	operacio = gc.UBICARHABITACION;
			perGA = "/android/hoteles_detalle/";
		    perGAColetilla = "/habitaciones";
			try
			{
		    	Bundle b = getIntent().getExtras();
		    	numHabitacion = b.getInt("numHabitacion");    
			}
			catch(Exception e){numHabitacion = 0;}
	    }
	    
	    // The aquatic park needs no lookup. The result is built locally at the horizontal centre
	    // and top edge of the park's area on the map, with the park centre's coordinates, and
	    // drawn directly.
	    if (operacioFrom==gc.AQUATICPARK)
	    {
	    	ll_popup_aquaticpark.setVisibility(View.VISIBLE);
	    	
	    	res = new Resultado();
	    	
	    	res.setPosX(String.valueOf(gc.XAQUATICPARK + gc.WAQUATICPARK/2));
			res.setPosY(String.valueOf(gc.YAQUATICPARK));
			res.setTiempoEspera("0");
			
			res.setLatitud(String.valueOf(gc.LATITUDCENTROPARQUE));
			res.setLongitud(String.valueOf(gc.LONGITUDCENTROPARQUE));
			
			res.setId("200");		
			res.setNombre(getResources().getString(R.string.navmap_aquaticpark));
			
	    	// A per-install counter is incremented on each visit, so the popup stays visible only
	    	// on the first visit: a stored 0 becomes 1 and the popup is shown, then 2 and it is
	    	// hidden.
	    	int copsMostrarPopUpAquaticPark = gc.mobileData.getInt("MostrarPopUpAquaticPark", 0) + 1;
	    	gc.mobileData.edit().putInt("MostrarPopUpAquaticPark", copsMostrarPopUpAquaticPark).commit();
	    	if (copsMostrarPopUpAquaticPark > 1) ll_popup_aquaticpark.setVisibility(View.GONE);
	    	
			perGA = "/android/";
			perGAColetilla = "/ubicacion";
			
	        mostrarResultadosUI();
        }
        else obtenerresultados();
    		
    }
    
    /**
     * The fetch itself lives in GeneralController and is chosen by the current operacio.
     */
    private void obtenerresultados()
    {
        gc.llencarWebService(this, operacio);
    }
    
    /**
     * Runs the query for the current mode and keeps only the first row in res. An empty result
     * leaves res unchanged, which in room mode later produces the "room not found" toast. Other
     * modes run no query.
     */
    public void cargarResultadosBD()
	{
	    if (operacio==gc.MAPAUBICACION)
	    {
			resultados = new ArrayList<Resultado>();
			
		    bd = new BDController();
		    bd.conectar(operacio);
		    bd.anadirParamString("id", id);
		    // idioma is 1-based, so 1 selects the list's first language code.
		    bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultados = bd.lanzarConsulta();
			if (resultados.size()>0) res = resultados.get(0);
	    }
	    if (operacio==gc.UBICARHABITACION)
	    {
			resultados = new ArrayList<Resultado>();
		    			
		    bd = new BDController();
		    bd.conectar(operacio);
		    System.out.println("id " + id);
		    System.out.println("numHabitacion " + numHabitacion);
		    System.out.println("idioma " + Integer.parseInt(this.getResources().getString(R.string.idioma)));
		    bd.anadirParamString("id", id);
		    bd.anadirParamInt("numHabitacion", numHabitacion);
		    bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultados = bd.lanzarConsulta();
			
			if (resultados.size()>0) res = resultados.get(0);
	    }
	}
    
    private ImageView iv_punto;
    
    public void mostrarResultadosUI() 
    {		
	       	// Converts the pin size from dp to pixels with rounding; at density 1.5, 50dp becomes
	       	// 75 px and 60dp becomes 90 px.
	       	wUbicacion = (int) (50 * screenDensity + 0.5f);
	       	hUbicacion = (int) (60 * screenDensity + 0.5f);
	    	    	
			if (res!=null)
			{
				float scale = zv_mapa.getScale();

				afegirVista = true;

				// Unparsable or missing coordinates fall back to 0, which puts the point at the
				// map's origin.
				int marginleft = 0;
				try
				{marginleft = Integer.parseInt(res.getPosX());}
				catch (Exception e){}
				int margintop = 0;
				try
				{margintop = Integer.parseInt(res.getPosY());}
				catch (Exception e){}

				zv_mapa.setPredTrans(0f, 0f);

				System.out.println("w " + wllContenido + " h " + hllContenido);
				System.out.println("l " + (marginleft*scale) + " t " + (margintop*scale));
				System.out.println("l + w " + ((-(marginleft*scale) + wllContenido/2)) + " t + h " + ((-(margintop*scale) + hllContenido/2)));
			    // The translation brings the point to the viewport centre. With posX=400, scale=2
			    // and wllContenido=720 it gives -800+360 = -440; the halves use integer division.
			    zv_mapa.setPredTrans((-(marginleft*scale) + wllContenido/2), (-(margintop*scale) + hllContenido/2));
			    
		    	tv_navmap_titulo.setText(res.getNombre().toUpperCase());
				
		    	try{
				    tracker = GoogleAnalyticsTracker.getInstance();
					if (tracker!=null){
						tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
					}
					tracker.trackPageView(perGA + res.getNombre() + perGAColetilla);					
				}
				catch(Exception e){}
				
				//DIBUIX
				
				scale = zv_mapa.getScale();						
				// Scale and origin are read again after the translation, so the pin matches the
				// map's new placement.
				final float x0 = zv_mapa.getX0(), y0 = zv_mapa.getY0();			

			    RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) iv_punto.getLayoutParams();
			    // The pin is anchored at its bottom centre: half its width and all its height are
			    // subtracted, so its tip lands on the point.
			    vp.leftMargin = (int) (marginleft * scale + x0 - wUbicacion/2);
			    vp.topMargin = (int) (margintop * scale + y0 - hUbicacion);
			    
			    punto_margin_left = marginleft;
			    punto_margin_top = margintop;

			    iv_punto.setLayoutParams(vp);
			    
			    System.out.println("MLS " + marginleft * scale + " MTS " + margintop * scale + " X0 " + x0 + " Y0 " + y0);
			    iv_punto.setVisibility(View.VISIBLE);
			    iv_punto.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_ubicacion_on));

				// The bubble only appears when gc reports the user inside the park, since it shows
				// the distance from gc.locationActual.
				if (gc.onesta==gc.DINTREPARC)
				{
					System.out.println("Mostrar vineta");
					mostrarvineta = true;

			    	//POP-UP
					LayoutInflater inflator = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					RelativeLayout.LayoutParams vp_iv_punto = (RelativeLayout.LayoutParams) iv_punto.getLayoutParams();
					// The bubble has a fixed pixel size and is placed from the pin's current
					// margins minus the offsets.
					RelativeLayout.LayoutParams vp1 = new RelativeLayout.LayoutParams(480, 120);
					vp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					vp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					
					vp1.leftMargin = vp_iv_punto.leftMargin - offsetLeftVineta;
					vp1.topMargin = vp_iv_punto.topMargin - offsetTopVineta;

					ll_vineta = (RelativeLayout) inflator.inflate(R.layout.vineta_mapa_ubicacion, null);
					
					tv_tiempo = (TextView) ll_vineta.findViewById(R.id.tv_tiempo);
					tv_distancia = (TextView) ll_vineta.findViewById(R.id.tv_distancia);
							
					iv_logo = (ImageView) ll_vineta.findViewById(R.id.iv_logo);
					
					// A null wait time shows as 0', "-1" shows the closed text, and anything else
					// gets a trailing apostrophe, so "15" becomes 15'.
					String tiempo = new String();
					tiempo = res.getTiempoEspera();
				    if (tiempo==null) tiempo="0";
					if (tiempo.equals("-1")) tiempo = getResources().getString(R.string.comun_cerrado);
					else tiempo += "'";
					tv_tiempo.setText(tiempo);
				    
					Location ubFi = new Location("");
					ubFi.setLatitude(Double.valueOf(res.getLatitud()));
					ubFi.setLongitude(Double.valueOf(res.getLongitud()));

					// distanceTo returns metres as a float, which is truncated to whole metres.
					int dist = (int) gc.locationActual.distanceTo(ubFi);
					tv_distancia.setText(String.valueOf(dist) + " m");
					

				    BitmapManager.INSTANCE.loadBitmap(res.getLogo(), iv_logo, 480, 267);
					
					ll_vineta.setId(Integer.parseInt(res.getId()));
					ll_vineta.setLayoutParams(vp1);
					ll_vineta.setVisibility(View.VISIBLE);
					
					((ViewGroup)ll_contenido).addView(ll_vineta);
					
				}
				
				if (gc.onesta==gc.DINTREPARC)
				{
					// Each map move hides the bubble in moverObjetosMapa; tapping the pin shows it
					// again.
					iv_punto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("Click point");
							if (mostrarvineta)
							{
								if (ll_vineta.getVisibility()==View.GONE) ll_vineta.setVisibility(View.VISIBLE);
							}
						}
					});
				}
				
				System.out.println("RESULTATS MOSTRATS");
			}
			else if (operacio==gc.UBICARHABITACION) Toast.makeText(this, this.getResources().getString(R.string.error_mapaubicacion_resultado_habitacion), Toast.LENGTH_LONG).show();
		
    }
    
    /**
     * Recomputes the bubble's distance from the current gc.locationActual; it changes nothing
     * until the pin is placed and the bubble exists.
     */
    public void actualizarDistancia()
    {
		if (res!=null)
		{
			
			if (afegirVista)
			{
				if (mostrarvineta)
				{
					Location ubFi = new Location("");
					ubFi.setLatitude(Double.valueOf(res.getLatitud()));
					ubFi.setLongitude(Double.valueOf(res.getLongitud()));
					
					int dist = (int) gc.locationActual.distanceTo(ubFi);
					tv_distancia.setText(String.valueOf(dist) + " m");
				}
			}
		}
    }

    /**
     * Called after the map moves or zooms. It repositions the pin from the current scale and
     * origin with the same bottom-centre anchoring. It passes the pin and the bubble through
     * gc.mostrarOocultarLimite with the viewport size and keeps the views it returns. The bubble
     * follows the pin and is then hidden until the pin is tapped.
     */
    public void moverObjetosMapa()
	{
		float scale = zv_mapa.getScale();						
		final float x0 = zv_mapa.getX0(), y0 = zv_mapa.getY0();
		
		if (res!=null)
		{
			
			if (afegirVista)
			{
			    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_punto.getLayoutParams();
				int marginleft = 0;
				try
				{marginleft = Integer.parseInt(res.getPosX());}
				catch (Exception e){}
				int margintop = 0;
				try
				{margintop = Integer.parseInt(res.getPosY());}
				catch (Exception e){}

				// Here the cast to int comes before the half-width subtraction, whereas
				// mostrarResultadosUI casts after it, so the two can differ by one pixel.
				lp.leftMargin = (int) (marginleft * scale + x0) - wUbicacion/2;
				lp.topMargin = (int) (margintop * scale + y0) - hUbicacion;

				View v = iv_punto;
				iv_punto = (ImageView) gc.mostrarOocultarLimite(v, lp, wllContenido, hllContenido, factorMultiplicador);
				System.out.println("iv_ubicacion ml " + lp.leftMargin + " mt " + lp.topMargin);
				iv_punto.setLayoutParams(lp);
			    
				if (mostrarvineta)
				{					
					RelativeLayout.LayoutParams lpvineta = (RelativeLayout.LayoutParams) ll_vineta.getLayoutParams();
					lpvineta.leftMargin = lp.leftMargin - offsetLeftVineta;
					lpvineta.topMargin = lp.topMargin - offsetTopVineta;
					v = ll_vineta;
					ll_vineta = (RelativeLayout) gc.mostrarOocultarLimite(v, lpvineta, wllContenido, hllContenido, factorMultiplicador);
					ll_vineta.setLayoutParams(lpvineta);
					ll_vineta.setVisibility(View.GONE);
				}
			}
		}	
    }

    
    @Override
	protected void onResume() {
		super.onResume();
		
		// On every resume the tab onCreate chose for the origin screen is selected again.
		if (tab!=null) tab.cambiarOpcionTab(operacioFrom == gc.DETALLEATRACCION ? R.id.ll_tab_atracciones : operacioFrom == gc.DETALLEESPECTACULO ? R.id.ll_tab_espectaculos : R.id.ll_tab_mapa);
	}
    
	@Override
    protected void onPause() {
            super.onPause();
            System.gc();
    }
    
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Stops the location tracking started in onCreate.
		if(loc!=null)
			loc.pararLocalizacion();
		System.gc();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
    	// The menu key opens MenuActivity instead of a menu; returning false means no options menu
    	// is shown.
    	Intent i = new Intent();
    	i.setClass(this, MenuActivity.class);
    	startActivity(i);
        return false;
	}
	
}
