/*
 * Shows one route on the zoomable map. onCreate picks the operation from the intent extras, sizes
 * the map to the space left under the bars, and passes the operation to
 * GeneralController.llencarWebService. cargarResultadosBD runs the database queries for that
 * operation. mostrarResultadosUI then turns the fetched locations into numbered marker views, or
 * reports how a delete went. moverObjetosMapa places each marker using the ZoomView's current
 * scale and offset, and relies on alvubicaciones and resultadosAux holding matching entries at
 * each index. The map bitmap is decoded once and kept in the shared controller.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class RutaMapaActivity extends Activity  {
	private int xPersona;
	private int yPersona;
	/**
	 * Operation code from GeneralController (RUTASMAPA, RUTASMAPAUSUARIO or
	 * RUTASMAPAUSUARIOBORRAR) that selects which queries cargarResultadosBD runs and what
	 * mostrarResultadosUI does with the rows.
	 */
	private int operacio;
	/**
	 * Set once at least one marker view has been built; moverObjetosMapa repositions markers only
	 * while it is true.
	 */
	private boolean resultadosCalculados;
	private List<Celda> celdasresultado;
	private  int idioma;
	private View app;
	private ZoomView zv_mapa;
	private float factorMultiplicador;
	private Bitmap bm_mapa;
	private  ImageView iv_ubicacion;
	/**
	 * Marker size, copied from the layout params of iv_ubicacion, used to anchor every route
	 * marker by its bottom centre on its map point.
	 */
	private int hUbicacion;
	private int wUbicacion;
	/**
	 * Scaled map height and display width, passed to mostrarOocultarLimite as the content bounds
	 * for each marker.
	 */
	private  int hllContenido;
	private int wllContenido;
	private Tabbar tab;
	private Navigationback navback;
	private TextView tv_navmap_titulo;
	private BDController bd;
	private View ll_contenido;
	/**
	 * resultados holds the route row or the delete reply; resultadosAux holds the route's
	 * locations, one marker per entry.
	 */
	private ArrayList<Resultado> resultados;
	private ArrayList<Resultado> resultadosAux;
	/**
	 * Marker views in the same order as resultadosAux, including views never added to the layout,
	 * so index i in one list matches index i in the other.
	 */
	private ArrayList<View> alvubicaciones;
	//Variables globales
	private  GeneralController gc;

	GoogleAnalyticsTracker tracker;
	private View ll_boton_ruta_borrar;
	private int tipoRuta;
	private View ll_submenu;
	private View ll_tab;
	private View ll_navigation_map;
	/**
	 * First row of the last route or delete query; for a delete its getGuardado value decides
	 * success.
	 */
	private Resultado res;
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		//DISPLAY
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ruta_mapa);
        tracker = GoogleAnalyticsTracker.getInstance();
        if (tracker!=null)
        {
        	// Start the tracker, dispatching every 10 seconds
        	tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
        }
        // Any exception from page tracking, a null tracker included, is swallowed so analytics
        // cannot stop the screen from opening.
        try
		{
			tracker.trackPageView("/android/ver_ruta_mapa");
		}
		catch(Exception e)
		{}
        gc=GeneralController.getInstance();
        
        app=findViewById(R.id.app);
        tab= new Tabbar(app,this);
        idioma=Integer.parseInt(getResources().getString(R.string.idioma));
        navback= new Navigationback(app,this);
        tv_navmap_titulo=(TextView)findViewById(R.id.tv_navigationmap_seccion);
        tv_navmap_titulo.setText(R.string.navmap_rutas);
        iv_ubicacion=(ImageView)findViewById(R.id.iv_ubicacion);
        ll_contenido=findViewById(R.id.ll_contenido);
        ll_submenu=findViewById(R.id.ll_submenu);
        ll_tab=findViewById(R.id.ll_tab);
        ll_navigation_map=findViewById(R.id.ll_navigation_map);
        ll_boton_ruta_borrar=findViewById(R.id.ll_boton_ruta_borrar);
        // The submenu's height is reserved above the map only for a user route; otherwise height
        // ends up 0.
        RelativeLayout.LayoutParams  lparam= (RelativeLayout.LayoutParams)ll_submenu.getLayoutParams();
        
        id=0;
		try
		{
			// Throws only when the intent has no extras at all, because getInt returns 0 for a
			// missing key.
			tipoRuta=this.getIntent().getExtras().getInt("tipoRuta");
			
			operacio=gc.RUTASMAPA;
			ll_submenu.setVisibility(View.GONE);
			
		}catch(Exception e)
		{
			ll_submenu.setVisibility(View.VISIBLE);
			operacio=gc.RUTASMAPAUSUARIO;
			//space to the submenu
	        int height=lparam.height;
		}
        System.out.println("tipoRuta "+tipoRuta);
		//Ruta creado por usuario
        int height;
		try
		{
			
			// Since getInt returns 0 for a missing id, the catch runs only with no extras; it then
			// falls back to RUTASMAPA with tipoRuta RUTANINOS.
			id=this.getIntent().getExtras().getInt("id");
			operacio=gc.RUTASMAPAUSUARIO;
			ll_submenu.setVisibility(View.VISIBLE);
			height=lparam.height;
			
		}catch(Exception e)
		{
			height=0;
			id=0;
			operacio=gc.RUTASMAPA;
			tipoRuta=gc.RUTANINOS;
			ll_submenu.setVisibility(View.GONE);
			
		}
		
		// Overrides both blocks above: without a nonzero route id the screen always shows a
		// predefined route chosen by tipoRuta. Example: extras holding only tipoRuta 2 leave id at
		// 0, so operacio becomes RUTASMAPA and height 0.
		if(id==0)
		{
			operacio=gc.RUTASMAPA;
			ll_submenu.setVisibility(View.GONE);
			height=0;
		}
		
		if(operacio==gc.RUTASMAPA)
		{
			if(tipoRuta==gc.RUTANINOS)
			tv_navmap_titulo.setText(getString(R.string.rutas_titulo_ninos).toUpperCase());
			if(tipoRuta==gc.RUTADESCUBRIR)
				tv_navmap_titulo.setText(getString(R.string.rutas_titulo_descubrir).toUpperCase());
			if(tipoRuta==gc.RUTASALVAJES)
				tv_navmap_titulo.setText(getString(R.string.rutas_titulo_salvajes).toUpperCase());
		}
		
		///Listeners
		ll_boton_ruta_borrar.setOnClickListener(new View.OnClickListener(){

			

			public void onClick(View src) {
				
				
					// Deleting needs a user route id. The operation is switched before
					// obtenerresultados so the lists are kept and the delete query runs instead of
					// a reload.
					if(id!=0)
					{
					RutaMapaActivity.this.operacio=gc.RUTASMAPAUSUARIOBORRAR;
					obtenerresultados();
					}
					else
						Toast.makeText(RutaMapaActivity.this, getString(R.string.error_ruta_borrar_resultado), Toast.LENGTH_LONG).show();
				
			}});
		///////////////////////
		
		System.out.println("rutaID "+id);
    	
    	xPersona=0;
    	yPersona=0;
    	resultadosCalculados=false;
    	zv_mapa=(ZoomView)findViewById(R.id.zv_mapa);
    	
       	gc.calculsPantalla(this);
    	factorMultiplicador=gc.getFactorMultiplicador();
    	
    	
    	//Obtenemos el Bitmap del mapa y los calculos correspondientes
    	//Comprobarmos si el bitmap todavia no esta cargado
	   	 if( gc.bm_mapa==null)
	   	 {
	   		 // Decoded only while the controller holds no bitmap, so reopening the screen reuses
	   		 // it. RGB_565 uses two bytes per pixel instead of four, and inScaled false keeps the
	   		 // resource's pixel size on any screen density.
	   		 BitmapFactory.Options options = new BitmapFactory.Options();
	   		 options.inPreferredConfig = Bitmap.Config.RGB_565;
	   		 options.inScaled = false; 
	   		 gc.bm_mapa=  BitmapFactory.decodeResource(getResources(), R.drawable.mapa_2013,options);
	   	 }
	   	bm_mapa= gc.bm_mapa;
	   	
	    Display display = getWindowManager().getDefaultDisplay(); 
       	int intHeight = display.getHeight();
       	int intWidth = display.getWidth();
    	wllContenido=display.getWidth();
    	//obtenemos la densidad de pantalla
    	double screenDensity = this.getResources().getDisplayMetrics().density;
    	RelativeLayout.LayoutParams  lparam_tab= (RelativeLayout.LayoutParams)ll_tab.getLayoutParams();
        int h_tab=lparam_tab.height;
             
     	
        
        lparam= (RelativeLayout.LayoutParams)ll_navigation_map.getLayoutParams();
        int h_navmap=lparam.height;
        
        
        // Map height is the display height less the submenu (0 unless a user route), the tab bar
        // and the navigation bar. Example: 800 - (0 + 60 + 50) = 690, later multiplied by
        // factorMultiplicador.
        int HeightMapa=intHeight-(height+h_tab+h_navmap);
    	
    	//Cargamos los distintos elementos en el ZoomView
    	hllContenido=(int)(HeightMapa*factorMultiplicador);
    	zv_mapa.setActivity(this);
    	zv_mapa.setOperacio(operacio);
    	zv_mapa.setImage(bm_mapa, intWidth, (int)(HeightMapa*factorMultiplicador),(int)(HeightMapa*factorMultiplicador),intWidth,0,factorMultiplicador);
    	
	    
    	//obtenemos los margenes iniciales y las medidas de la fecha
    	RelativeLayout.LayoutParams  params= (RelativeLayout.LayoutParams)iv_ubicacion.getLayoutParams();
    	
    	// All route markers share this width and height.
    	wUbicacion=params.width;
    	hUbicacion=params.height;
    	
		// Started last, after the ZoomView and the marker size are set, because marker placement
		// reads both.
		obtenerresultados();
		
	}

	/**
	 * Clears the lists and the flag before a load; a delete (63) keeps them, so the markers still
	 * follow the map if it fails. Then passes the current operation code to the controller.
	 */
	private void obtenerresultados() {
		if(operacio!=gc.RUTASMAPAUSUARIOBORRAR)
		{
		resultadosCalculados=false;
		 alvubicaciones =new ArrayList<View>();
		 resultados= new ArrayList<Resultado>();
		 resultadosAux= new ArrayList<Resultado>();
		}
		 gc.llencarWebService(this, operacio);
		
	}
	
	/**
	 * Runs the queries for the current operation and only stores the rows; all view work is left
	 * to mostrarResultadosUI. Nothing in this class calls it.
	 */
	public void cargarResultadosBD()
	{
		//Obtenemos atracciones de la ruta, recorrido mapa
		if(operacio==gc.RUTASMAPA)
		{
			resultados= new  ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
			System.out.println("tipo "+gc.tiposRutas.get(tipoRuta-1));
			System.out.println("idioma "+idioma);
			
			// tipoRuta and idioma are 1-based, hence the -1: tipoRuta 2 reads tiposRutas.get(1).
			bd.anadirParamString("tipo", gc.tiposRutas.get(tipoRuta-1));
			bd.anadirParamString("idioma",gc.strIdiomas.get(idioma-1));
			resultados = bd.lanzarConsulta();
			
			//posicions rutas
			if(resultados.size()>0)
			{
				// Only the first route row is used, and its id keys the locations query. With no
				// route row, resultadosAux stays as cleared by obtenerresultados, so no markers
				// appear.
				res=resultados.get(0);
				
				
				resultadosAux= new ArrayList<Resultado>();
				bd = new BDController();
				bd.conectar(gc.RUTASMAPAUBICACIONES);
				bd.anadirParamString("rutaID", res.getId());
				bd.anadirParamString("idioma",gc.strIdiomas.get(idioma-1));
				resultadosAux = bd.lanzarConsulta();
			}
			
			
		}
		//obtenemos atracciones por ruta y mepa
		if(operacio==gc.RUTASMAPAUSUARIO)
		{
			// A user route needs only the locations query, keyed directly by the route id from the
			// intent.
			resultadosAux= new  ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
			System.out.println("rutaID "+id);
			System.out.println("idioma "+idioma);
			bd.anadirParamString("rutaID", ""+id);
			bd.anadirParamString("idioma",gc.strIdiomas.get(idioma-1));
			resultadosAux = bd.lanzarConsulta();
		}
		//borramos la ruta del usuario
			if(operacio==gc.RUTASMAPAUSUARIOBORRAR)
			{
				resultados= new  ArrayList<Resultado>();
				bd = new BDController();
				bd.conectar(operacio);
				System.out.println("rutaID "+id);
				
				bd.anadirParamString("rutaID", ""+id);
				resultados = bd.lanzarConsulta();
				// Only the first reply row is kept in res, which mostrarResultadosUI checks.
				if(resultados.size()>0)
				{
					res=resultados.get(0);
				}
			}
	}
	//Pintamos los puntos y creamos los elementos
	public void mostrarResultadosUI()
	{
		// Builds one marker per location: a RelativeLayout with the marker background and a
		// centred number. Each marker starts hidden at its raw coordinates, and moverObjetosMapa
		// then sets its real position.
		if(operacio==gc.RUTASMAPA||operacio==gc.RUTASMAPAUSUARIO)
		{
		int j=0;
		int contadorRuta=1;
		boolean afegirVista;
		alvubicaciones=new ArrayList<View>();
			for(j=0;j<resultadosAux.size();j++)
			{
				 afegirVista=true;
				 Resultado resultado=resultadosAux.get(j);
				
			    RelativeLayout.LayoutParams  params= new RelativeLayout.LayoutParams(wUbicacion, hUbicacion);
			    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
			    try
			    {
			    	// Centres the marker horizontally on the point. A missing or non-numeric
			    	// coordinate keeps the view out of the layout, but the view still goes into
			    	// alvubicaciones.
			    	params.leftMargin=Integer.parseInt(resultado.getPosX())-wUbicacion/2;
			    }
			    catch(Exception e)
			    {
			    	params.leftMargin=0;
			    	afegirVista=false;
			    }
			    try
			    {
			    	// Subtracting the full height puts the marker's bottom edge on the point.
			    	params.topMargin=Integer.parseInt(resultado.getPosY())-hUbicacion;
			    }
			    catch(Exception e)
			    {
			    	params.topMargin=0;
			    	afegirVista=false;
			    }
				System.out.println("vista margin ml "+params.leftMargin+
						" mt "+params.topMargin);
				
				RelativeLayout ubicacionLayout = new RelativeLayout(this);
				ubicacionLayout.setId(Integer.parseInt(resultado.getId()));
				ubicacionLayout.setBackgroundResource(R.drawable.ic_ubicacion_on);
				ubicacionLayout.setLayoutParams(params);
				
				//Añadimos el texto con el numero 
				TextView numeroTexto= new TextView(this);
				// The counter advances for every entry, skipped ones included, so labels follow
				// the order of resultadosAux.
				numeroTexto.setText(""+contadorRuta);
				contadorRuta++;
				RelativeLayout.LayoutParams  params_texto= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				
				numeroTexto.setGravity(Gravity.CENTER);
				numeroTexto.setTextColor(getResources().getColor(R.color.white));
				numeroTexto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				numeroTexto.setLayoutParams(params_texto);
				
				
				//anadir al Layout
				ubicacionLayout.addView(numeroTexto);
				
				ubicacionLayout.setVisibility(View.GONE);
				
				if (afegirVista)
					((ViewGroup) ll_contenido).addView(ubicacionLayout);
				
				// Added even when skipped, which keeps alvubicaciones aligned with resultadosAux
				// for moverObjetosMapa.
				alvubicaciones.add(ubicacionLayout);
				//Metemos una para que tenga logitud y asi poder realizar el metodo movetor
				resultadosCalculados=true;
			}
			// Positions the new markers against the current zoom. With no locations nothing is
			// moved and the no-route message is shown.
			moverObjetosMapa();
			if(!resultadosCalculados)
				Toast.makeText(this, 	getResources().getString(R.string.error_ruta_no_hay), Toast.LENGTH_LONG).show();
		}
		
		
		
		if(operacio==gc.RUTASMAPAUSUARIOBORRAR)
		{
			if(res!=null)
			{
				// The delete counts as done only when guardado is "1"; the screen then closes.
				if(res.getGuardado().equals("1"))
					{
						Toast.makeText(this,  getResources().getString(R.string.rutas_usuario_borrar), Toast.LENGTH_LONG).show();
						this.finish();
					}
				else
					Toast.makeText(this, getResources().getString(R.string.error_ruta_borrar_resultado), Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, getResources().getString(R.string.error_ruta_borrar_resultado), Toast.LENGTH_LONG).show();
		}
	}

		
	/**
	 * Converts each location to screen margins with the ZoomView's scale and offset: left =
	 * x*scale + x0 - width/2, top = y*scale + y0 - height. Example: x 200, scale 1.5, x0 -40 and
	 * width 30 give 300 - 40 - 15 = 245.
	 */
	public void moverObjetosMapa()
	{
		//obtenemos los valores iniciales del zoom y multiplicamos para poner encima los puntos
		float scale=zv_mapa.getScale();
		System.out.println("scale "+scale);
		float x0=zv_mapa.getX0();
		float y0=zv_mapa.getY0();
		System.out.println("x0"+x0);
		System.out.println("y0"+y0);
		int xentrada=0;
		int yentrada=0;
		//Ubicacion del usuario, desactivada
		boolean primeraVez=false;
		if(primeraVez)
		{
			//Posicion por defecto si no hay ubicacion
			if(xPersona==0&&yPersona==0)
			{
				xPersona=gc.XENTRADA;
				yPersona=gc.YENTRADA;
			}
			xentrada=xPersona;
			yentrada=yPersona;
			RelativeLayout.LayoutParams  params= (RelativeLayout.LayoutParams)iv_ubicacion.getLayoutParams();
			params.leftMargin=(int)(xentrada*scale+x0)-wUbicacion/2 ;
			params.topMargin=(int)(yentrada*scale+y0)-hUbicacion ;
			iv_ubicacion=(ImageView) gc.mostrarOocultarLimite((View)iv_ubicacion,params,wllContenido,hllContenido,factorMultiplicador);
			
			System.out.println("iv_ubicacion ml "+params.leftMargin+
				" mt "+params.topMargin);
			iv_ubicacion.setLayoutParams(params);
		}
		// Skipped until markers exist, since the loop reads resultadosAux by the indexes of
		// alvubicaciones.
		if(resultadosCalculados)
		{
			//Al estar todo caragdo, se calcula las posiciones
			for(int i=0;i<alvubicaciones.size();i++)
			{		
				Resultado resultado=resultadosAux.get(i);
				View v=alvubicaciones.get(i);
				RelativeLayout.LayoutParams  params= (RelativeLayout.LayoutParams)v.getLayoutParams();
				xentrada=0;
				yentrada=0;
				
					//Cogemos el valor como String ya que puede suceder que este vacio
					try{xentrada=Integer.parseInt(resultado.getPosX());}catch(Exception e){xentrada=0;}
					//y
					try{yentrada=Integer.parseInt(resultado.getPosY());}catch(Exception e){yentrada=0;}
				
						
				params.leftMargin=(int)(xentrada*scale+x0)-wUbicacion/2 ;
				params.topMargin=(int)(yentrada*scale+y0)-hUbicacion;
				
				
				
				
				
				v.setLayoutParams(params);
				// mostrarOocultarLimite receives the content bounds, and the view it returns
				// replaces the old entry in the list.
				v=gc.mostrarOocultarLimite(v,params,wllContenido,hllContenido,factorMultiplicador);
				//Metemos la vista de nuevo en el array.
				alvubicaciones.set(i, v);
			}
					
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
	private Thread ws;
	private int id;
		

	/**
	 * The menu key opens MenuActivity instead of showing an options menu. Returning false keeps no
	 * menu, so the next press calls this again.
	 */
	public boolean onCreateOptionsMenu(android.view.Menu menu){
		
		Intent intent = new Intent(); 
		intent.setClass(this, nortarel.android.MenuActivity.class);
       	startActivity(intent); 
       	return false; 
	}


	
	
	
}
