/*
 * Drives the park's main map screen: a zoomable map image with tappable zone and hotel hotspots,
 * and one pair of markers per point of interest (wait time and distance), grouped by filter type.
 * onCreate sets the locale, wires the views and listeners, decodes the map bitmap once into the
 * shared GeneralController, sizes the ZoomView, starts location and a five-minute refresh timer,
 * then calls obtenerresultados. The field operacio selects the step: obtenerresultados hands it to
 * gc.llencarWebService, cargarResultadosBD runs the matching BDController queries, and
 * mostrarResultadosUI builds or updates the views for it. moverObjetosMapa re-projects every
 * overlay from the ZoomView scale and origin, and the popup, filter, bubble and survey methods
 * share the flags and lists held in fields.
 */
package nortarel.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields are shared between the UI callbacks and the Timer thread; the timer task writes operacio
 * and calls obtenerresultados from that thread.
 */
public class MainActivity extends Activity {
	
	//Dades app
	View app;
	
	Thread ws;
	
	//Tabbar i filtros
	Tabbar tab;
	/**
	 * Sub-filter bar that switches the visible markers between wait-time and distance.
	 */
	SubFiltros subfil;
	/**
	 * Filter bar; activarIcono is used to fire the first filter selection.
	 */
	Filtros fil;
	
	/**
	 * Analytics tracker; every call on it is wrapped in try/catch, so a tracking failure never
	 * interrupts the UI.
	 */
	GoogleAnalyticsTracker tracker;
	
	TextView tv;

	//UI element
	private ImageView iv_zona_aquaticpark, 
			iv_zona_china, 
			iv_zona_farwest, 
			iv_zona_mediterranea, 
			iv_zona_mexico, 
			iv_zona_polynesia, 
			iv_zona_sesamo, 
			iv_ubicacion,
			iv_hotel_4,
			iv_hotel_16,
			iv_hotel_17,
			iv_hotel_18,
			iv_popup_cancelar_fuera,
			iv_popup_cancelar_dentro,
			iv_popup_cancelar_express,
			iv_popup_cancelar_express_compra,
			iv_popup_cancelar_encuesta;
	
	//TextView
	private TextView tv_sacale,
			tv_pregunta_numero,
			tv_pregunta;
	
	//ListView
	private ListView lv_respuestas;
	
	//RadioGroup
	private RadioGroup rd_respuestas;
	
	//Listeners
	private View.OnClickListener ivZonasClick,ivHotelesClick,icClick,vinetaClick;
	
	//Coordenadas persona
	private int xPersona,yPersona;
	
	/**
	 * lp is reused by posicionarUbicacionUsuario to move the user marker.
	 */
	private RelativeLayout.LayoutParams lp,rp;
	
	/**
	 * resultadosCalculados gates filters, distance updates and the timer until op 0 has built the
	 * markers. actualizandoDistancias and montatgeVineta keep the open bubble alive through the
	 * next moverObjetosMapa pass. filtreInicialMostrat makes ocultarPopUp apply the first filter
	 * only once. mostrarUbicacion lets the user marker be drawn.
	 */
	private boolean actualizandoDistancias,resultadosCalculados,resultadosEncuestaCalculados,filtreInicialMostrat, mostrarUbicacion,mostrarExpress,mostrarEncuesta,montatgeVineta;
	
	// The 5-minute wait-time refresh (op 73); Localizacion also runs it once when a fix first puts
	// the user inside the park.
	TimerTask actualizarTiempos;
	// Runs actualizarTiempos; cancelled in onDestroy.
	private Timer timer;
	
	/**
	 * Raw display size as reported, before the portrait swap.
	 */
	private int wdevice,hdevice;
	
	/**
	 * hFilt is the filter bar's layout height. hllContenido and wllContenido are the map area's
	 * size used for edge checks. hUbicacion and wUbicacion are the marker size taken from
	 * iv_ubicacion's layout.
	 */
	private int hFilt,hllContenido,wllContenido,hUbicacion,wUbicacion;
	
	//Zoom mapa
	private ZoomView zv_mapa;
	
	//Distancias zonas
	private ArrayList<ImageView> al_zonas;
	/**
	 * Parallel lists: index i in each matches al_zonas.get(i), in the order montarZonas adds them.
	 */
	private ArrayList<Integer> al_x_zonas,
			al_y_zonas,
			al_w_zonas,
			al_h_zonas;
	
	//Distancias hoteles
	private ArrayList<ImageView> al_hoteles;
	/**
	 * Same parallel layout as the zone lists, in montarHoteles' order.
	 */
	private ArrayList<Integer> al_x_hoteles,
			al_y_hoteles,
			al_w_hoteles,
			al_h_hoteles;
	
	//ArrayLists
	private ArrayList<MatrizResultados> amr,amrTiempos;
	private ArrayList<View> img_ubicaciones;
	
	//Matriz Resultados
	private MatrizResultados filtroMostrar,encuestas;
	
	//ArrayList resultados
	private ArrayList<Resultado> resultados,resultadosAux,resultadosAux2,resultadosAux3,resultadosAux4,resultadosMostrar;
	
	//Resultado
	private Resultado res,resAux3,resAux4;
	
	//Celdas de respuestas de la encuesta
	private List<Celda> celdasresultado;
	
	//GERENCIA DADES EXPRESS
	private boolean expressdisponible=false,expresscompradisponible=false;
	
	//Altres dades
	private int wVineta=480,hVineta=120,offsetLeftVineta=320,offsetTopVineta=120,distPicoVineta=100,numMapa;
	/**
	 * filtroActual 0 means no filter chosen yet. filtroCargar is the view id of the filter icon to
	 * activate first.
	 */
	private int filtroAnterior=0,filtroActual=0,subfiltroActual,tipoFiltro,NUMFILTROS = 6,filtroCargar; 
	/**
	 * preguntaSel is 1-based; survey number icons use view ids 8000+n. idVinetaActiva 0 means no
	 * bubble is open.
	 */
	private int idsViews = 1, preguntaSel,numPreguntas,opcionID,idVinetaActiva=0;
	RelativeLayout ll_vineta;
	/**
	 * factormultiplicador and factordivisor tune the bubble's horizontal offset (1.00 and 1.85
	 * outside the park). factorMultiplicador comes from gc and scales the map heights.
	 */
	private float factormultiplicador=1.5f,factordivisor=2f,factorMultiplicador;
	private Button b_enviar,b_popup_checkin, b_popup_comprarentradas;
	/**
	 * Radio button of the last tapped answer, unchecked when another row is tapped.
	 */
	private RadioButton rb_ant;
	
	private View ll_contenido,ll_filt,ll_tab,ll_popup_fuera,ll_popup_dentro,ll_popup_express,ll_popup_express_compra,ll_popup_encuesta,ll_iconos_preguntas,ll_usar_tickets,ll_como_usar_tickets,ll_comprar_tickets;
	
	//Globales
	private GeneralController gc;
	private BDController bd;
	private double screenDensity;
	private Localizacion loc;
	
	/**
	 * operacio picks which query and UI step runs next. operacioSEC keeps the previous value when
	 * the token save replaces it.
	 */
	private int operacio,operacioSEC,idioma;
	
	/**
	 * Static, so an alarm set by activarAlarmaEncuesta in one instance can be cancelled by
	 * desactivarAlarmaEncuesta in a later one.
	 */
	private static PendingIntent pendingIntent;
	
	/**
	 * Everything is wired and sized here before the first obtenerresultados call at the end. That
	 * call uses operacio as it stands, 0 or the survey op.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Singleton state survives across activities: bitmap, location, flags, preferences.
	    gc = GeneralController.getInstance();
	    
	    // Preferences wrapper is created on first use over the private preference file and then
	    // shared through gc.
	    if(gc.mobileData == null){
			gc.mobileData = new ObscuredSharedPreferences(this,this.getSharedPreferences("NORTAREL_PREF_FILE", Context.MODE_PRIVATE));
		}
	    
	    // Counts map instances; onDestroy stops the tracker session only for the first one.
	    gc.numMapa = gc.numMapa + 1;
	    numMapa = gc.numMapa;
	    
	    // The resource string must be a number; it is a 1-based index into gc.strIdiomas.
	    idioma = Integer.parseInt(getResources().getString(R.string.idioma));
	    System.out.println("IDIOMA "+idioma);
	    // A saved "idiomaApp" choice overrides the resource default for the locale.
	    int idiomaGCActivado = gc.mobileData.getInt("idiomaApp", idioma);
	    
	    System.out.println("IDIOMA "+idiomaGCActivado);
	    
		Locale locale = null;         
	    Resources res = getResources();
	    DisplayMetrics dms = res.getDisplayMetrics();
	    Configuration conf = res.getConfiguration();     
	    // English gets the GB region; other languages use the bare language code. The locale is
	    // applied before setContentView so the layout inflates with the chosen language.
	    if(idiomaGCActivado==gc.IINGLES){
	    	String es = gc.strIdiomas.get(idiomaGCActivado-1);
	    	locale = new Locale(es,"GB");
	    }else{
	    	String es = gc.strIdiomas.get(idiomaGCActivado-1);
	    	locale = new Locale(es);
	    }
	    System.out.println("IDIOMA "+gc.strIdiomas.get(idiomaGCActivado-1));
	    conf.locale = locale;
	    Locale.setDefault(locale);
	    res.updateConfiguration(conf, dms);
	    
	    setContentView(R.layout.main);
	    
	    //TRACKING Iniciar tracker
		tracker = GoogleAnalyticsTracker.getInstance();
		
		
		//Tabbar, Filtros i SubFiltros
		this.app = findViewById(R.id.app);
		// Map tab is marked as the selected tab.
		this.tab = new Tabbar(this.app, this);
		this.tab.cambiarOpcionTab(R.id.ll_tab_mapa);
		
		// idioma goes back to the resource value. The queries in cargarResultadosBD use this
		// value, while the saved preference only set the locale above.
		idioma = Integer.parseInt(getResources().getString(R.string.idioma));
		
		this.fil = new Filtros(this.app,this);
		this.subfil = new SubFiltros(this.app,this);
		
		// (0,0) means no known position; moverObjetosMapa then uses the park entrance.
		xPersona = 0;
		yPersona = 0;
				
		ll_contenido = findViewById(R.id.ll_contenido);
		ll_popup_fuera = findViewById(R.id.ll_popup_fuera);
		ll_popup_dentro = findViewById(R.id.ll_popup_dentro);
		ll_popup_express = findViewById(R.id.ll_popup_express);
		ll_popup_express_compra = findViewById(R.id.ll_popup_express_compra);
		ll_popup_encuesta = findViewById(R.id.ll_popup_encuesta);
		ll_usar_tickets = findViewById(R.id.ll_usar_tickets);
		ll_como_usar_tickets = findViewById(R.id.ll_como_usar_tickets);
		ll_comprar_tickets = findViewById(R.id.ll_comprar_tickets);
		
		iv_ubicacion = (ImageView)findViewById(R.id.iv_ubicacion);
		iv_zona_aquaticpark = (ImageView)findViewById(R.id.iv_zona_aquaticpark);
		iv_zona_china = (ImageView)findViewById(R.id.iv_zona_china);
		iv_zona_farwest = (ImageView)findViewById(R.id.iv_zona_farwest);
		iv_zona_mediterranea = (ImageView)findViewById(R.id.iv_zona_mediterranea);
		iv_zona_mexico = (ImageView)findViewById(R.id.iv_zona_mexico);
		iv_zona_polynesia = (ImageView)findViewById(R.id.iv_zona_polynesia);
		iv_zona_sesamo = (ImageView)findViewById(R.id.iv_zona_sesamo);
		
		iv_hotel_4 = (ImageView)findViewById(R.id.iv_hotel_4);
		iv_hotel_16 = (ImageView)findViewById(R.id.iv_hotel_16);
		iv_hotel_17 = (ImageView)findViewById(R.id.iv_hotel_17);
		iv_hotel_18 = (ImageView)findViewById(R.id.iv_hotel_18);
		
		iv_popup_cancelar_fuera = (ImageView)findViewById(R.id.iv_popup_cancelar_fuera);
		iv_popup_cancelar_dentro = (ImageView)findViewById(R.id.iv_popup_cancelar_dentro);
		iv_popup_cancelar_express = (ImageView)findViewById(R.id.iv_popup_cancelar_express);
		iv_popup_cancelar_express_compra = (ImageView)findViewById(R.id.iv_popup_cancelar_express_compra);
		iv_popup_cancelar_encuesta = (ImageView)findViewById(R.id.iv_popup_cancelar_encuesta);
		
		b_popup_checkin = (Button)findViewById(R.id.b_popup_checkin);
		b_popup_comprarentradas = (Button)findViewById(R.id.b_popup_comprarentradas);
		
		ll_filt = findViewById(R.id.ll_filt);
		ll_tab = findViewById(R.id.ll_tab);
		
		tv_sacale = (TextView)findViewById(R.id.tv_sacale);
		tv_pregunta_numero = (TextView)findViewById(R.id.tv_pregunta_numero);
		tv_pregunta = (TextView)findViewById(R.id.tv_pregunta);
		
		lv_respuestas = (ListView)findViewById(R.id.lv_respuestas);
		
		rd_respuestas = (RadioGroup)findViewById(R.id.rd_respuestas);
		
		ll_iconos_preguntas = findViewById(R.id.ll_iconos_preguntas);
		
		b_enviar = (Button)findViewById(R.id.b_enviar);
		
		//GCM
		//Iniciar servicios GCM i demanar token si és necessari
		gc.getToken(this,this,operacio);
		
		//Obtengo el token
		gc.idDispositiu = new String();
		// GCM checks run before the stored registration id is read. An empty id means the device
		// is not registered yet.
		String regId;
		
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		regId = GCMRegistrar.getRegistrationId(this);
		
		// register starts registration in the background; regId is still the empty string, so
		// idDispositiu stays empty on this run.
		if (regId.equals("")) {
			  // Automatically registers application on startup.
			  GCMRegistrar.register(this, Utils.GCMSenderId);
			  gc.idDispositiu = regId;
			}else{
			  Log.v("", "Already registered");
			  gc.idDispositiu = regId;
			}
		
		// The layout size of iv_ubicacion sets the size of every marker and enters the bubble
		// offset math.
		RelativeLayout.LayoutParams rlpar = (RelativeLayout.LayoutParams) iv_ubicacion.getLayoutParams();
		//Coordenadas y ancho ubicación
		wUbicacion = rlpar.width;
		hUbicacion = rlpar.height;
		System.out.println("ubicacion w "+wUbicacion+" h "+hUbicacion);
		
		//Asignamos el Listener de las zonas
		ivZonasClick = new OnClickListener(){
			public void onClick(View v) {
				System.out.println("clickzonas");
				int idZona = 1;
				Bundle bund = new Bundle();
				Intent intent = new Intent();
				
				switch(v.getId()){
				case R.id.iv_zona_aquaticpark:idZona = 7;break;
				case R.id.iv_zona_china:idZona = 3;break;
				case R.id.iv_zona_farwest:idZona = 5;break;
				case R.id.iv_zona_mediterranea:idZona = 1;break;
				case R.id.iv_zona_mexico:idZona = 4;break;
				case R.id.iv_zona_polynesia:idZona = 2;break;
				case R.id.iv_zona_sesamo:idZona = 6;break;
				}
				bund.putInt("idZona",idZona);
				intent.putExtras(bund);
				System.out.println("idZona "+idZona);
				
				if(idZona!=7){
					if(filtroActual==gc.FILTROATRACCIONES){
						intent.setClass(MainActivity.this, AtraccionesActivity.class);
						MainActivity.this.startActivity(intent);
					}
					if(filtroActual==gc.FILTRORESTAURANTES){
						System.out.println("idZona "+idZona);
						intent.setClass(MainActivity.this, RestaurantesActivity.class);
						MainActivity.this.startActivity(intent);
					}
					if(filtroActual==gc.FILTROESPECTACULOS){
						System.out.println("idZona "+idZona);
						intent.setClass(MainActivity.this, EspectaculosActivity.class);
						MainActivity.this.startActivity(intent);
					}
					if(filtroActual==gc.FILTROTIENDAS){
						System.out.println("idZona "+idZona);
						intent.setClass(MainActivity.this, TiendasActivity.class);
						MainActivity.this.startActivity(intent);
					}
				}else{
					intent.setClass(MainActivity.this, AquaticParcActivity.class);
					MainActivity.this.startActivity(intent);
				}
			}
		};
		//Acquatikpark
		iv_zona_aquaticpark.setOnClickListener(ivZonasClick);
		//China
		iv_zona_china.setOnClickListener(ivZonasClick);
		//Farwest
		iv_zona_farwest.setOnClickListener(ivZonasClick);
		//Mediterranea
		iv_zona_mediterranea.setOnClickListener(ivZonasClick);
		//Mexico
		iv_zona_mexico.setOnClickListener(ivZonasClick);
		//Polynesia
		iv_zona_polynesia.setOnClickListener(ivZonasClick);
		//Sesamo
		iv_zona_sesamo.setOnClickListener(ivZonasClick);
		
		
		//Creación de zonas con distancias
		montarZonas();
		
		//Asignamos el Listener de los hoteles
		ivHotelesClick = new OnClickListener(){
			public void onClick(View v) {
				System.out.println("clickhotel");
				int idHotel = 4;
				Bundle bund = new Bundle();
				Intent intent = new Intent();
				
				switch(v.getId()){
				case R.id.iv_hotel_4:idHotel = 4;break;
				case R.id.iv_hotel_16:idHotel = 16;break;
				case R.id.iv_hotel_17:idHotel = 17;break;
				case R.id.iv_hotel_18:idHotel = 18;break;
				}
				bund.putString("id",idHotel+"");
				intent.putExtras(bund);
				System.out.println("idHotel "+idHotel);
				intent.setClass(MainActivity.this, HotelDetalleActivity.class);
				MainActivity.this.startActivity(intent);
			}
		};
		iv_hotel_4.setOnClickListener(ivHotelesClick);
		iv_hotel_16.setOnClickListener(ivHotelesClick);
		iv_hotel_17.setOnClickListener(ivHotelesClick);
		iv_hotel_18.setOnClickListener(ivHotelesClick);
		
		//Creación de hoteles con distancias
		montarHoteles();
				
		//Asignamos el Listener de los iconos
		icClick = new OnClickListener(){
			public void onClick(View v) {
				System.out.println("ENTRA iClick"+filtroActual);
	    		
	    		Bundle bund = new Bundle();
				bund.putString("id", String.valueOf(v.getId()));
				Intent intent = new Intent().putExtras(bund);
				
				if(filtroActual==gc.FILTROATRACCIONES){
					mostrarVineta(v.getId());
				}
				if(filtroActual==gc.FILTRORESTAURANTES){
					intent.setClass(MainActivity.this, RestauranteDetalleActivity.class);
					MainActivity.this.startActivity(intent);
				}
				if(filtroActual==gc.FILTROESPECTACULOS){
					mostrarVineta(v.getId());
				}
				if(filtroActual==gc.FILTROTIENDAS){
					intent.setClass(MainActivity.this, TiendaDetalleActivity.class);
					MainActivity.this.startActivity(intent);	
				}
								
			}
		};
		
		//Asignamos el Listener de las viñetas
		vinetaClick = new OnClickListener(){
			public void onClick(View v) {
				System.out.println("ENTRA vinetaClick"+filtroActual);
	    		
	    		Bundle bund = new Bundle();
				bund.putString("id", String.valueOf(v.getId()));
				Intent intent = new Intent().putExtras(bund);
				
				if(filtroActual==gc.FILTROATRACCIONES){
					intent.setClass(MainActivity.this, AtraccionDetalleActivity.class);
					MainActivity.this.startActivity(intent);
				}
				if(filtroActual==gc.FILTRORESTAURANTES){
					intent.setClass(MainActivity.this, RestauranteDetalleActivity.class);
					MainActivity.this.startActivity(intent);
				}
				if(filtroActual==gc.FILTROESPECTACULOS){
					intent.setClass(MainActivity.this, EspectaculoDetalleActivity.class);
					MainActivity.this.startActivity(intent);
				}
				if(filtroActual==gc.FILTROTIENDAS){
					intent.setClass(MainActivity.this, TiendaDetalleActivity.class);
					MainActivity.this.startActivity(intent);	
				}
								
			}
		};
		
		// Both lists start empty. cargarResultadosBD adds to amr for op 0 and replaces amrTiempos
		// on each refresh.
		amr = new ArrayList<MatrizResultados>();
		amrTiempos = new ArrayList<MatrizResultados>();
		
		//0. GET ZONAS & HOTELES & ICONOS
		operacio = 0;
		
		//EXPRESS USAR TICKETS
		this.ll_usar_tickets.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ExpressUsarTicketsActivity.class);
				MainActivity.this.startActivity(intent);
			
			}});
		
		//EXPRESS COMO USAR
		this.ll_como_usar_tickets.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ExpressComoUsarActivity.class);
				MainActivity.this.startActivity(intent);
			
			}});
		
		//EXPRESS COMPRAR
		this.ll_comprar_tickets.setOnClickListener(new View.OnClickListener(){
			// expresscompradisponible is set by the op 0 load; before that, or when false, only a
			// toast is shown.
			public void onClick(View v) {
				if(expresscompradisponible){
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, ExpressComprarTicketsActivity.class);
					MainActivity.this.startActivity(intent);
				}else{
					Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.express_no_disponible_compra), Toast.LENGTH_LONG).show();
				}
			
			}});
		
		//POPUPS
		this.iv_popup_cancelar_fuera.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				System.out.println("CANCELAR");
				ocultarPopUp();
				
			}});
		
		this.iv_popup_cancelar_dentro.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				System.out.println("CANCELAR");
				ocultarPopUp();
				
			}});
		
		this.iv_popup_cancelar_express.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				System.out.println("CANCELAR");
				ocultarPopUp();
				
			}});		
		
		this.iv_popup_cancelar_express_compra.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				System.out.println("CANCELAR");
				ocultarPopUp();
				
			}});	
		
		// Closing the survey counts as done and reloads the map data with op 0.
		this.iv_popup_cancelar_encuesta.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				System.out.println("CANCELAR");
				ocultarPopUp();
				gc.encuestaRealizada = true;
				operacio = 0;
				obtenerresultados();
				
			}});
		
		//TITULO AYUDA
		tv_sacale.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, AyudaActivity.class);
				MainActivity.this.startActivity(intent);
			}});
		
		//POPUP CHECKIN
		b_popup_checkin.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//METRICA DETALLE INICIO
				try{
					tracker.trackEvent("home-dentro","primer_checkin", "",1);
				}catch (Exception e) {
				}
				
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, CheckinsActivity.class);
				MainActivity.this.startActivity(intent);
			}});
		
		//POPUP COMPRAR ENTRADAS
		b_popup_comprarentradas.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//METRICA DETALLE INICIO
				try{
					tracker.trackEvent("home-fuera","comprar_entradas", "",1);
				}catch (Exception e) {
				}
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.this.getString(R.string.menu_linkcomprarentrada)));
				MainActivity.this.startActivity(intent);
			}});
		
		//ENCUESTA
		b_enviar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				//METRICA DETALLE INICIO
				try{
					tracker.trackEvent("encuesta","enviar_encuesta", "",1);
				}catch (Exception e) {
				}
				operacio = gc.ENCUESTAGUARDARRESPUESTA;
				obtenerresultados();
				preguntaSel = preguntaSel + 1;
				
			}});
		
		actualizandoDistancias = false;
		resultadosCalculados = false;
		resultadosEncuestaCalculados = false;
		filtreInicialMostrat = false;
		mostrarUbicacion = false;
		mostrarExpress = false;
		mostrarEncuesta = false;
		montatgeVineta = false;
		
		
		//0. BITMAP
    	//Generamos nueva instancia de mapa
    	System.out.println("Si no hi ha mapa el crea");
    	// The map is decoded only once and kept in gc across instances. RGB_565 uses 2 bytes per
    	// pixel instead of 4. inScaled=false keeps the stored pixel size instead of scaling it by
    	// screen density.
    	if(gc.bm_mapa==null){
    		try{
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inPreferredConfig = Bitmap.Config.RGB_565;
    			options.inScaled = false;
    			gc.bm_mapa = BitmapFactory.decodeResource(getResources(), R.drawable.mapa_2014,options);
    		}catch(Exception | OutOfMemoryError e){
    			Toast.makeText(MainActivity.this, getString(R.string.error_descargas_out_memoria), Toast.LENGTH_LONG).show();
    		}
    	}
    	
    	System.out.println("Mapa creat");
    	
		//Calculamos densidades
		Bitmap bm_mapa = gc.bm_mapa;
    	// The bitmap's density is only logged.
    	int bmdensity = bm_mapa.getDensity();
    	System.out.println("bmDensity "+bmdensity);
    	
    	zv_mapa = (ZoomView) findViewById(R.id.zv_mapa);
    	
    	// Include dpi values
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);  // Get the screen's density scale

    	// Calculate the dimensions of the equivalent screen
    	double x = Math.pow(dm.widthPixels/dm.xdpi,2); 
    	double y = Math.pow(dm.heightPixels/dm.ydpi,2);
    	double screenInches = Math.sqrt(x+y);
    	System.out.println("x "+x+" y "+y+" screenInches "+screenInches);
    	
    	zv_mapa.setImageBitmap(bm_mapa);
    	
    	//1. CALCULS GENERALS
		//Calculamos información básica de la pantalla
		gc.calculsPantalla(this);
		int statusbarheight = gc.getStatusBarHeight();
		factorMultiplicador = gc.getFactorMultiplicador();
		System.out.println("factorMultiplicador"+factorMultiplicador);
		System.out.println("statusBarHeight"+statusbarheight);
		
		
    	Display display = getWindowManager().getDefaultDisplay(); 
    	
    	wdevice = display.getWidth();
		hdevice = display.getHeight();
		
		int w = wdevice;
		int h = hdevice;
		
		//Gestionamos la diferencia cuando la orientacion cambia de vertical a horizontal
		if(wdevice>hdevice){
    		w = hdevice;
    		h = wdevice;
    	}
		
		h = h - statusbarheight;
		
		System.out.println("wdevice "+display.getWidth()+" hdevice"+display.getHeight());
		System.out.println("wdevice "+w+" hdevice"+h);
		
		
		//Asignamos atributos globales de tamaños
    	//global
		wllContenido = w; 
    	screenDensity = getResources().getDisplayMetrics().density;
    	gc.screenDensity = (float)screenDensity;
    	
    	//en esta vista
		RelativeLayout.LayoutParams lparamFiltros = (RelativeLayout.LayoutParams) ll_filt.getLayoutParams();
		hFilt = lparamFiltros.height;
		System.out.println("Filt: "+hFilt);
		
		RelativeLayout.LayoutParams lparamTab = (RelativeLayout.LayoutParams) ll_tab.getLayoutParams();
		int hTab = lparamTab.height;
		System.out.println("hTab: "+hTab);
		
		//Alto del mapa sin filtros ni tab, y sin tab
		int HeightMapa = h - (hFilt+hTab);
		int HeightMapaSinF = h - (hTab);
		
		hllContenido = HeightMapa;
    	
		System.out.println("density: "+screenDensity);
		System.out.println("hm: "+(HeightMapa));
		System.out.println("h display: "+h);
		
		System.out.println("h bm"+bm_mapa.getHeight());
		
    	//2. DESPUES DE LOS CALCULOS LANZAMOS LA VISTA
		zv_mapa.setActivity(this);
		zv_mapa.setOperacio(operacio);
		zv_mapa.setImage(bm_mapa,w,(int)(HeightMapa * factorMultiplicador),
				(int)(HeightMapaSinF * factorMultiplicador),w,hFilt,factorMultiplicador);
		
    		
    	//3. OBTENER DATOS DE LA LOCALIZACION (DATOS BD)
		loc = new Localizacion(this, gc.COLOCARPOSICIONACTUAL);
		loc.getLocation();
		
		// With no extras, getExtras() is null and the catch keeps the attractions filter with
		// popups on. Any extras bundle turns popups off; without the key, getInt yields 0.
		try{
			filtroCargar = getIntent().getExtras().getInt("filtroCargar");
			gc.mostrarPopUps = false;
			mostrarExpress = false;
		}catch(Exception e){
			filtroCargar = R.id.ll_filt_atracciones;
		}
		
		// A missing "encuesta" key reads as false; a missing bundle is caught the same way.
		try{
			mostrarEncuesta = getIntent().getExtras().getBoolean("encuesta");
			gc.mostrarPopUps = false;
		}catch(Exception e){
			mostrarEncuesta = false;
		}
		
		// Survey mode cancels the repeating alarm and sets operacio, so the final
		// obtenerresultados fetches the questions instead of the map.
		if(mostrarEncuesta){
			filtroCargar = R.id.ll_filt_atracciones;
			ll_popup_encuesta.setVisibility(View.VISIBLE);
			desactivarAlarmaEncuesta();
			//Obtenemos las preguntas con respuestas de la encuesta 51
			operacio = gc.ENCUESTAOBTENER;
			//METRICA ENCUESTA
			try{
				tracker = GoogleAnalyticsTracker.getInstance();
				if(tracker!=null)
					tracker.startNewSession("UA-00000000-0", 10, this);
				tracker.trackPageView("/android/encuesta");
			}catch (Exception e) {
			}
		}
		
		//Cada 5 minutos actualizar el tiempo de las atracciones
		timer = new Timer();
		actualizarTiempos = new  TimerTask() {
			@Override
        	public void run() {
            System.out.println("Entra a funció d'actualitzar temps");
    		if(resultadosCalculados){
            	if(gc.onesta==gc.DINTREPARC){
            		System.out.println("Però aquí no entra");
            		operacio = gc.ACTUALIZARTIEMPOS;
            		obtenerresultados();
            	}
            }
            	
            }
        };
        //Los tiempos se actualizan cada 5 minutos
        try{
        	timer.schedule(actualizarTiempos, 0,300000);
        }catch (Exception e) {
		}
		
		//4. OBTENER DATOS DE LOS PUNTOS DE INTERES
		obtenerresultados();
			
	}

	
	/**
	 * Callers set operacio first; this only forwards it to gc.
	 */
	private void obtenerresultados(){
		
		gc.llencarWebService(this,operacio);
		
	}
	
	/**
	 * Runs the database queries for the current operacio through BDController: conectar with the
	 * op, then the parameters, then lanzarConsulta.
	 */
	public void cargarResultadosBD(){
		System.out.println("IDIOMA CARGAR RESULTADOS "+idioma+" "+gc.strIdiomas.get(idioma-1));
		//Obtenemos los puntos de interes de la vista
		if(operacio==0){
			System.out.println("Entra a aquesta funció en MAIN "+idioma);
			//EXPRESS
			//POR SI ACASO OBTENGO TODOS LOS TICKETS ESTEN O NO DISPONIBLES
				resultadosAux3 = new ArrayList<Resultado>();
				bd = new BDController();
				bd.conectar(gc.EXPRESSACTIVADO);
				resultadosAux3 = bd.lanzarConsulta();
				if(resultadosAux3.size()>0)
					resAux3 = resultadosAux3.get(0);
				if(resAux3!=null){
					System.out.println("EXPRESS ACTIVO "+resAux3.getExpressActivo());
					if(resAux3.getExpressActivo().equals("true"))
						expressdisponible = true;
					else
						expressdisponible = false;
				}
			//EXPRESS COMPRA
			//POR SI ACASO OBTENGO TODOS LOS TICKETS ESTEN O NO DISPONIBLES
				resultadosAux4 = new ArrayList<Resultado>();
				bd = new BDController();
				bd.conectar(gc.EXPRESSACTIVADOCOMPRA);
				resultadosAux4 = bd.lanzarConsulta();
				if(resultadosAux4.size()>0)
					resAux4 = resultadosAux4.get(0);
				if(resAux4!=null){
					System.out.println("EXPRESS ACTIVO COMPRA "+resAux4.getExpressCompraDisponible());
					if(resAux4.getExpressCompraDisponible().equals("true"))
						expresscompradisponible = true;
					else
						expresscompradisponible = false;
				}	
			//ZONAS & HOTELES & ICONOS
			resultadosCalculados = false;
			resultados = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
			System.out.println("idioma "+gc.strIdiomas.get(idioma-1));
			bd.anadirParamString("tipo","");
			bd.anadirParamString("zona","");
			bd.anadirParamString("idioma",gc.strIdiomas.get(idioma - 1));
			resultados = bd.lanzarConsulta();
			// Groups results by type, one matrix per gc.tipoFiltros entry with id i. For types
			// [A,B] and rows typed A,B,A the matrices hold 2 and 1 rows. Rows whose type matches
			// no entry are dropped.
			for(int i = 0;i<gc.tipoFiltros.size();i++){
				String tipo = gc.tipoFiltros.get(i);
				MatrizResultados mr = new MatrizResultados();
				mr.setId(i);
				mr.setTipo(tipo);
				ArrayList<Resultado> ar = new ArrayList<Resultado>();
				for(int j = 0;j<resultados.size();j++){
					Resultado resultado = resultados.get(j);
					if(tipo.equals(resultado.getTipo())){
						ar.add(resultado);
					}
				}
				mr.setResults(ar);
				amr.add(mr);
			}
			
			//Enviar JSON
			//Obtengo el token
			bd = new BDController();
			bd.conectar(gc.SAVETOKENIDIOMA);
			bd.anadirParamString("token",gc.idDispositiu);
			bd.anadirParamString("tokenEmail",gc.token);
			bd.anadirParamString("idioma",gc.strIdiomas.get(idioma-1));
			bd.lanzarConsulta();
			
		}
		//Obtenemos todas las preguntas con todas las respuestas de la vista
		if(operacio==gc.ENCUESTAOBTENER){
			resultadosEncuestaCalculados = false;
			encuestas = new MatrizResultados();
			resultadosAux = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
			bd.anadirParamString("idioma",gc.strIdiomas.get(idioma - 1));
			resultadosAux = bd.lanzarConsulta();
			encuestas = bd.getMatrizResultados();
		}
		//Obtenemos los resultados de las respuestas
		if(operacio==gc.ENCUESTAGUARDARRESPUESTA){
			resultadosAux2 = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
			bd.anadirParamInt("opcionID",opcionID);
			resultadosAux2 = bd.lanzarConsulta();
			res = new Resultado();
			if(resultadosAux2.size()>0)
				res = resultadosAux2.get(0);
				
		}
		//Obtenemos los puntos de interes de la vista actualizados con nuevos tiempos
		if(operacio==gc.ACTUALIZARTIEMPOS){
			amrTiempos = new ArrayList<MatrizResultados>();
			resultados = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
			bd.anadirParamString("tipo","");
			bd.anadirParamString("zona","");
			bd.anadirParamString("idioma",gc.strIdiomas.get(idioma-1));
			resultados = bd.lanzarConsulta();
			for(int i = 0;i<gc.tipoFiltros.size();i++){
				String tipo = gc.tipoFiltros.get(i);
				MatrizResultados mr = new MatrizResultados();
				mr.setId(i);
				mr.setTipo(tipo);
				ArrayList<Resultado> ar = new ArrayList<Resultado>();
				for(int j = 0;j<resultados.size();j++){
					Resultado resultado = resultados.get(j);
					if(tipo.equals(resultado.getTipo())){
						ar.add(resultado);
					}
				}
				mr.setResults(ar);
				amrTiempos.add(mr);
			}
			
		}
		
	}
	
	/**
	 * Builds or updates views for the op that cargarResultadosBD just ran.
	 */
	public void mostrarResultadosUI(){
		if(operacio==0){
			
			// Outside the park the bubble is narrower and its offset factors change.
			if(gc.onesta==gc.FORAPARC){
				this.wVineta = 250;
				this.factormultiplicador = 1.00f;
				this.factordivisor=1.85f;
			}
			
			//Recorremos zonas (filtros)
			for(int i = 0;i<amr.size();i++){
				MatrizResultados mr = new MatrizResultados();
				mr = amr.get(i);
				ArrayList<Resultado> ar = mr.getResults();
				ArrayList<View> alvtiempo = new ArrayList<View>();
				ArrayList<View> alvdistancia = new ArrayList<View>();
				for(int j = 0;j<ar.size();j++){
					boolean afegirVista = true;
					Resultado resultado = ar.get(j);
					//Empezamos con el tiempo
					RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(wUbicacion, hUbicacion);
					vp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
					vp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
					try{
						vp.leftMargin = Integer.parseInt(resultado.getPosX())-wUbicacion/2;
					}catch (Exception e) {
						vp.leftMargin = 0;
						afegirVista = false;
					}
					try{
						vp.topMargin = Integer.parseInt(resultado.getPosY())-hUbicacion;
					}catch (Exception e) {
						vp.topMargin = 0;
						afegirVista = false;
					}
					
					//Obtenemos el tiempo de espera
					RelativeLayout llTiempo = new RelativeLayout(this);
					// Result ids must parse as int; the click handlers use this view id as the
					// result id.
					llTiempo.setId(Integer.parseInt(resultado.getId()));
					
					llTiempo.setBackgroundResource(R.drawable.ic_ubicacion_on);
					llTiempo.setLayoutParams(vp);
					TextView tv = new TextView(this);
					String tiempo = new String();
					tiempo = resultado.getTiempoEspera();
					
					// null shows as "0'", "-1" as "-", "25" as "25'", and blank outside the park.
					if(tiempo==null)
						tiempo = "0";
					
					if(tiempo.equals("-1"))
						tiempo = "-";
					else
						tiempo=tiempo+"'";
					
					if(gc.onesta==gc.FORAPARC)
						tiempo = "";
					
					tv.setText(tiempo);
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(this.getResources().getColor(R.color.white));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
					tv.setLayoutParams(rlp);
					
					llTiempo.addView(tv);
					llTiempo.setVisibility(View.GONE);
					llTiempo.setOnClickListener(icClick);
					
					if(afegirVista){
						((ViewGroup) ll_contenido).addView(llTiempo);	
					}
					
					alvtiempo.add(llTiempo);
					
					//Continuamos con los iconos de las ubicaciones
					RelativeLayout llDistancia = new RelativeLayout(this);
					llDistancia.setId(Integer.parseInt(resultado.getId()));		
					llDistancia.setBackgroundResource(R.drawable.ic_ubicacion_on);
					// Both markers share one LayoutParams object, so they always move together.
					llDistancia.setLayoutParams(vp);
					TextView tvDistancia = new TextView(this);
					Location ubFi = new Location("");
					ubFi.setLatitude(Double.valueOf(resultado.getLatitud()));
					ubFi.setLongitude(Double.valueOf(resultado.getLongitud()));
					
					// Metres from gc.locationActual, truncated to an int; blank outside the park.
					int dist =  (int) gc.locationActual.distanceTo(ubFi);
					String distancia = dist+" m";
					
					if(gc.onesta==gc.FORAPARC)
						distancia = "";
					
					tvDistancia.setText(distancia);
					RelativeLayout.LayoutParams rlpDistancia = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);	
					tvDistancia.setGravity(Gravity.CENTER);
					tvDistancia.setTextColor(this.getResources().getColor(R.color.white));
					tvDistancia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
					tvDistancia.setLayoutParams(rlpDistancia);
					
					llDistancia.addView(tvDistancia);
					llDistancia.setVisibility(View.GONE);
					llDistancia.setOnClickListener(icClick);
					
					if(afegirVista){
						((ViewGroup) ll_contenido).addView(llDistancia);	
					}
					
					alvdistancia.add(llDistancia);
				}
				
				// View index j in both lists matches result index j.
				mr.setResultsViewTiempo(alvtiempo);
				mr.setResultsViewDistancia(alvdistancia);
				amr.set(i,mr);
								
			}
						
			//Establecemos variable global de resultados cargados
			resultadosCalculados = true;
			// After a load with no popups pending, the first time taps the initial filter icon.
			// Later loads, such as after a survey, reapply the current filter.
			if(!filtreInicialMostrat && !gc.mostrarPopUps){
				//Hacer click en el filtro inicial una vez
				if(filtroActual==0){
					System.out.println("Sigue entrando aquí?");
					fil.activarIcono(findViewById(filtroCargar));
				}else{
					cargarFiltros(filtroActual);
				}
			}
			
		}
		
		// Starts at question 1; an empty survey just hides the popup.
		if(operacio==gc.ENCUESTAOBTENER){
			resultadosEncuestaCalculados = true;
			if(encuestas!=null){
				preguntaSel = 1;
				numPreguntas = encuestas.getResults().size();
				if((numPreguntas)<preguntaSel){
					//Oculto popUp encuesta
					ll_popup_encuesta.setVisibility(View.GONE);
				}else{
					montarEncuesta();
				}	
			}
		}
		
		// Next question or close is decided by the already advanced preguntaSel. On close,
		// operacio returns to 0 and the map reloads.
		if(operacio==gc.ENCUESTAGUARDARRESPUESTA){
			gc.encuestaRealizada = true;
			if(res!=null){
				if(res.getGuardado().equals("1")){
					Toast.makeText(this, getResources().getString(R.string.encuesta_respuesta_guardada), Toast.LENGTH_LONG).show();
					//Obtenemos las preguntas con respuestas de la encuesta
					if((numPreguntas)<preguntaSel){
						//Oculto popUp encuesta
						ll_popup_encuesta.setVisibility(View.GONE);
						//Printamos el mapa otra vez
						operacio = 0;
						obtenerresultados();
					}else{
						montarEncuesta();
					}
				}	
				else
					Toast.makeText(this, getResources().getString(R.string.error_encuesta_respuesta_guardada), Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, getResources().getString(R.string.error_encuesta_respuesta_guardada), Toast.LENGTH_LONG).show();	
		}
		
		//Obtenemos los puntos de interes (iconos) actualizados con nuevos tiempos
		if(operacio==gc.ACTUALIZARTIEMPOS){
			System.out.println("Actualizando tiempos");
			for(int i = 0;i<amr.size();i++){
				MatrizResultados mr = new MatrizResultados();
				mr = amr.get(i);
				ArrayList<Resultado> ar = mr.getResults();
				ArrayList<Resultado> arAT = amrTiempos.get(i).getResults();
				
				//si está entre los tipos con tiempo
				if(gc.tipoFiltrosConTiempo.get(i)){
					ArrayList<View> alvtiempo = mr.getResultsViewTiempo();
					for(int j = 0;j<alvtiempo.size();j++){
						RelativeLayout v;
						TextView tv;
						// Text changes only when the result at the same index has the same id in
						// both lists. Index errors, such as fewer rows in the refresh, are caught
						// per marker.
						try{
							boolean actTiempo = false;
							v = (RelativeLayout) alvtiempo.get(j);
							// The text view is the marker's last child.
							int maxV = v.getChildCount()-1;
							tv = (TextView)v.getChildAt(maxV);
							Resultado resultado = ar.get(j);
							Resultado rt = arAT.get(j);
							System.out.println("IdA"+resultado.getId()+" IdB "+rt.getId());
							if(resultado.getId().equals(rt.getId()))
								actTiempo = true;
							
							if(actTiempo){
								System.out.println("t ant "+resultado.getTiempoEspera()+" t act "+rt.getTiempoEspera());
								String tiempo = new String();
								tiempo = rt.getTiempoEspera();
								
								if(tiempo==null)
									tiempo = "0";
								
								if(tiempo.equals("-1"))
									tiempo = "-";
								else
									tiempo=tiempo+"'";
								
								if(gc.onesta==gc.FORAPARC)
									tiempo = "";
								
								tv.setText(tiempo);
								
								//Y actualizamos el valor de la viñeta también
								if(resultado.getId().equals(String.valueOf(idVinetaActiva))&&idVinetaActiva!=0&&ll_vineta!=null){
									TextView tv_tiempo = (TextView)ll_vineta.findViewById(R.id.tv_tiempo);
									tv_tiempo.setText(tiempo);
								}
								
							}
							// Removing all children and re-adding tv leaves the text view as the
							// only child.
							v.removeAllViews();
							v.addView(tv);
							
							alvtiempo.set(j,v);
						}catch (Exception e) {
							System.out.println("Error actualizando tiempos "+e.getMessage());
						}
					}
					mr.setResultsViewTiempo(alvtiempo);
					amr.set(i,mr);
				}
			}
			
			// Back to op 0, so the next calls default to the map load.
			operacio = 0;	
		}
	}
	
	/**
	 * operacio is set here so ListAdapter below gets the survey op. Question preguntaSel (1-based)
	 * fills the cells from index preguntaSel-1, and an empty option id becomes 0.
	 */
	private void montarEncuesta(){
		operacio = gc.ENCUESTAOBTENER;
		
		//Llenamos el listView de respuestas
		celdasresultado = new ArrayList<Celda>();
		if((numPreguntas)<preguntaSel){
			//Oculto popUp encuesta
			ll_popup_encuesta.setVisibility(View.GONE);
		}else{
			//LLENAMOS CELDAS
			tv_pregunta_numero.setText(preguntaSel+". ");
			tv_pregunta.setText(encuestas.getResults().get(preguntaSel-1).getPregunta()+"");
			ArrayList<Opcion> opciones = encuestas.getResults().get(preguntaSel-1).getOpciones();
			for(int i = 0;i<opciones.size();i++){
				Celda aux = new Celda();
				String id = opciones.get(i).getId();
				if(id.equals(""))id = "0";
				aux.setId(Integer.parseInt(id));
		    	aux.setText1(opciones.get(i).getOpcion());
		    	celdasresultado.add(aux);
			}	

		}
		//Llenamos los iconos de preguntas
		try{
			crearIconosPreguntas();
			
		}catch(Exception e){
			Log.v("ERROR GALERIA", e.getMessage());
		}
		
		montarRespuestasEncuesta();
	}
	
	/**
	 * Highlights icon 8000+preguntaSel; lookup errors are only logged. Tapping a row unchecks the
	 * previous radio, toggles the tapped one and stores its option id. Tapping the same row twice
	 * leaves it checked, because it is first unchecked as rb_ant and then toggled back on.
	 */
	private void montarRespuestasEncuesta(){
		try{
		//Desactivamos los puntos
		desactivarPuntosGaleria();
		//Activamos el punto
		RelativeLayout relitem = (RelativeLayout)findViewById(8000+preguntaSel);
		relitem.setBackgroundResource(R.drawable.pregunta_encuesta_on);
		}catch(Exception e){
			 System.out.println("ERROR:"+e);
		}
		
		ListAdapter la = new ListAdapter(this,R.id.tv_rutas_tit,operacio,celdasresultado);
		lv_respuestas.setAdapter(la);
		lv_respuestas.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				if(rb_ant!=null){
					System.out.println("Entra aquí");
					rb_ant.setChecked(false);	
				}	
				Celda cel = new Celda();
				//obtenemos el id con id
				cel = (Celda) parent.getItemAtPosition(position);
				//estableixo per al primer checkbox l'estat de checked
				RadioButton markedItem = (RadioButton)v.findViewById(R.id.rb_respuesta);
				markedItem.setChecked(!markedItem.isChecked());
				rb_ant = markedItem;
				opcionID = cel.getId();
				System.out.println("Selecciono "+opcionID);
				
			}
        });
	}
	
	/**
	 * One numbered icon per question with id 8000+i+1, so question n has id 8000+n. The 41 dp size
	 * is multiplied by density, e.g. 82 px at 2.0.
	 */
	private void crearIconosPreguntas(){
		((ViewGroup) ll_iconos_preguntas).removeAllViews();
		
		for(int i = 0;i<encuestas.getResults().size();i++){
			RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams((int)(41*screenDensity), (int)(41*screenDensity));			
			vp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
			vp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
			
			RelativeLayout ll = new RelativeLayout(this);
			ll.setId((8000+i+1));
			
			ll.setBackgroundResource(R.drawable.pregunta_encuesta_off);
			ll.setLayoutParams(vp);
			TextView tv = new TextView(this);
			String es = ""+(i+1);
			tv.setText((es));
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(this.getResources().getColor(R.color.blaut));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
			
			tv.setLayoutParams(rlp);
			ll.addView(tv);
			
			((ViewGroup) ll_iconos_preguntas).addView(ll);
		}
		
		
	}
	
	/**
	 * Resets every question icon to off. A missing icon throws, which montarRespuestasEncuesta
	 * catches.
	 */
	private void desactivarPuntosGaleria(){
		for(int i = 0;i<encuestas.getResults().size();i++){
			RelativeLayout relitem = (RelativeLayout)findViewById(8000+i+1);
			relitem.setBackgroundResource(R.drawable.pregunta_encuesta_off);
		}
	}
	
	/**
	 * Zone views and their x, y, width and height in unscaled map units, all added in the same
	 * order; moverObjetosMapa scales them.
	 */
	private void montarZonas(){
		//Zonas
		//Obtenemos los ImageView
		al_zonas = new ArrayList<ImageView>();
		al_zonas.add(iv_zona_aquaticpark);
		al_zonas.add(iv_zona_china);
		al_zonas.add(iv_zona_farwest);
		al_zonas.add(iv_zona_mediterranea);
		al_zonas.add(iv_zona_mexico);
		al_zonas.add(iv_zona_polynesia);
		al_zonas.add(iv_zona_sesamo);
		
		//Coordenadas X de las zonas
		al_x_zonas = new ArrayList<Integer>();
		al_x_zonas.add(gc.XAQUATICPARK);
		al_x_zonas.add(gc.XCHINA);
		al_x_zonas.add(gc.XFARWEST);
		al_x_zonas.add(gc.XMEDITERRANEA);
		al_x_zonas.add(gc.XMEXICO);
		al_x_zonas.add(gc.XPOLYNESIA);
		al_x_zonas.add(gc.XSESAMO);
		
		//Coordenadas Y de las zonas
		al_y_zonas = new ArrayList<Integer>();
		al_y_zonas.add(gc.YAQUATICPARK);
		al_y_zonas.add(gc.YCHINA);
		al_y_zonas.add(gc.YFARWEST);
		al_y_zonas.add(gc.YMEDITERRANEA);
		al_y_zonas.add(gc.YMEXICO);
		al_y_zonas.add(gc.YPOLYNESIA);
		al_y_zonas.add(gc.YSESAMO);
		
		//ancho de las zonas
		al_w_zonas = new ArrayList<Integer>();
		al_w_zonas.add(gc.WAQUATICPARK);
		al_w_zonas.add(gc.WCHINA);
		al_w_zonas.add(gc.WFARWEST);
		al_w_zonas.add(gc.WMEDITERRANEA);
		al_w_zonas.add(gc.WMEXICO);
		al_w_zonas.add(gc.WPOLYNESIA);
		al_w_zonas.add(gc.WSESAMO);
		
		//Alto de las zonas
		al_h_zonas = new ArrayList<Integer>();
		al_h_zonas.add(gc.HAQUATICPARK);
		al_h_zonas.add(gc.HCHINA);
		al_h_zonas.add(gc.HFARWEST);
		al_h_zonas.add(gc.HMEDITERRANEA);
		al_h_zonas.add(gc.HMEXICO);
		al_h_zonas.add(gc.HPOLYNESIA);
		al_h_zonas.add(gc.HSESAMO);	
		
	}
	
	/**
	 * Hotel views and their geometry, kept in the same order across all five lists.
	 */
	private void montarHoteles(){
		//Hoteles
		//Obtenemos los ImageView
		al_hoteles = new ArrayList<ImageView>();
		al_hoteles.add(iv_hotel_4);
		al_hoteles.add(iv_hotel_16);
		al_hoteles.add(iv_hotel_17);
		al_hoteles.add(iv_hotel_18);		
		
		//Coordenadas X de los hoteles
		al_x_hoteles = new ArrayList<Integer>();
		al_x_hoteles.add(gc.XHOTEL4);
		al_x_hoteles.add(gc.XHOTEL16);
		al_x_hoteles.add(gc.XHOTEL17);
		al_x_hoteles.add(gc.XHOTEL18);
		
		//Coordenadas Y de los hoteles
		al_y_hoteles = new ArrayList<Integer>();
		al_y_hoteles.add(gc.YHOTEL4);
		al_y_hoteles.add(gc.YHOTEL16);
		al_y_hoteles.add(gc.YHOTEL17);
		al_y_hoteles.add(gc.YHOTEL18);
		
		//ancho de los hoteles
		al_w_hoteles = new ArrayList<Integer>();
		al_w_hoteles.add(gc.WHOTEL4);
		al_w_hoteles.add(gc.WHOTEL16);
		al_w_hoteles.add(gc.WHOTEL17);
		al_w_hoteles.add(gc.WHOTEL18);
		
		//Alto de los hoteles
		al_h_hoteles = new ArrayList<Integer>();
		al_h_hoteles.add(gc.HHOTEL4);
		al_h_hoteles.add(gc.HHOTEL16);
		al_h_hoteles.add(gc.HHOTEL17);
		al_h_hoteles.add(gc.HHOTEL18);
		
	}
	
	/**
	 * After op 0 has loaded, rewrites every distance marker in every filter from
	 * gc.locationActual, plus the open bubble. The flag it sets keeps the bubble open during the
	 * next moverObjetosMapa pass, which clears it. Errors per marker are swallowed.
	 */
	public void ActualizarDistancias() {
        if(resultadosCalculados){
        	actualizandoDistancias = true;
	        if(amr!=null){
				//Recorremos zonas (filtros)
				for(int i = 0;i<amr.size();i++){
					MatrizResultados mr = new MatrizResultados();
					mr = amr.get(i);
					ArrayList<Resultado> ar = mr.getResults();
					ArrayList<View> alvdistancia = new ArrayList<View>();
					try{
					alvdistancia = mr.getResultsViewDistancia();
					}catch (Exception e) {
					}
					for(int j = 0;j<alvdistancia.size();j++){
						try{
							RelativeLayout v;
							TextView tv;
						
							v = (RelativeLayout) alvdistancia.get(j);
							int maxV = v.getChildCount()-1;
							tv = (TextView)v.getChildAt(maxV);
							Resultado resultado = ar.get(j);
									
							Location ubFi = new Location("");
							ubFi.setLatitude(Double.valueOf(resultado.getLatitud()));
							ubFi.setLongitude(Double.valueOf(resultado.getLongitud()));
							
							int dist =  (int) gc.locationActual.distanceTo(ubFi);
							tv.setText(String.valueOf(dist)+" m");
							//Y actualizamos el valor de la viñeta también
							if(resultado.getId().equals(String.valueOf(idVinetaActiva))&&idVinetaActiva!=0&&ll_vineta!=null){
								TextView tv_distancia = (TextView)ll_vineta.findViewById(R.id.tv_distancia);
								tv_distancia.setText(String.valueOf(dist)+" m");
								
							}
							
							v.removeAllViews();
							v.addView(tv);
							alvdistancia.set(j,v);
						}catch (Exception e) {
						}
					}
					mr.setResultsViewDistancia(alvdistancia);
					amr.set(i,mr);				
				}
	        }
        }
    }
	
	/**
	 * Replaces any open bubble with one for result id in the current filter. Its margins start in
	 * unscaled map coordinates; montatgeVineta makes the moverObjetosMapa call right after adding
	 * re-place it at the current zoom. Offset example: wVineta 480, marker 60, factor 1.5 gives
	 * 390; at scale 0.5 it adds (60-30)/2 = 15, giving 405.
	 */
	protected void mostrarVineta(int id){
		ocultarVinetas();
		if(resultadosCalculados&&filtroActual!=0){
			boolean afegirVista = true;
			MatrizResultados mr = new MatrizResultados();
			mr = amr.get(filtroActual-1);
			ArrayList<Resultado> ar = mr.getResults();
			for(int j = 0;j<ar.size();j++){
				Resultado resultado = ar.get(j);
				if(resultado.getId().equals(String.valueOf(id))){
					try{
						int wPunto;
						int hPunto;
						float scale = zv_mapa.getScale();
						RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(wUbicacion, hUbicacion);
						vp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
						vp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
						try{
							vp.leftMargin = Integer.parseInt(resultado.getPosX())-wUbicacion/2;
						}catch (Exception e) {
							vp.leftMargin = 0;
							afegirVista = false;
						}
						try{
							vp.topMargin = Integer.parseInt(resultado.getPosY())-hUbicacion;
						}catch (Exception e) {
							vp.topMargin = 0;
							afegirVista = false;
						}
						String tiempo = new String();
						tiempo = resultado.getTiempoEspera();
						
						if(tiempo==null)
							tiempo = "0";
						
						if(tiempo.equals("-1"))
							tiempo = "-";
						else
							tiempo=tiempo+"'";
						
						if(gc.onesta==gc.FORAPARC)
							tiempo = "";
										
						//Calculo la distancia
						Location ubFi = new Location("");
						ubFi.setLatitude(Double.valueOf(resultado.getLatitud()));
						ubFi.setLongitude(Double.valueOf(resultado.getLongitud()));
						
						int dist =  (int) gc.locationActual.distanceTo(ubFi);
						String distancia = dist+" m";
						
						if(gc.onesta==gc.FORAPARC)
							distancia = "";
						
						//Calculamos el ancho de la vista
						wPunto = wUbicacion;
						hPunto = hUbicacion;
						if(scale<1){
							wPunto = (int)(wUbicacion * scale);
				    		hPunto = (int)(hUbicacion * scale);				    		
				    		offsetLeftVineta = wVineta - (int)(wUbicacion * factormultiplicador) + ((int)((wUbicacion - wPunto) / factordivisor));
				    	}else{
				    		offsetLeftVineta = wVineta - (int)(wUbicacion * factormultiplicador);			    		
				    	}
						
						LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
						
						ll_vineta = (RelativeLayout)inflator.inflate(R.layout.vineta_mapa_ubicacion, null);
						
						TextView tv_tiempo = (TextView)ll_vineta.findViewById(R.id.tv_tiempo);
						TextView tv_distancia = (TextView)ll_vineta.findViewById(R.id.tv_distancia);
						
						ImageView iv_logo = (ImageView)ll_vineta.findViewById(R.id.iv_logo);
						ImageView iv_tiempo = (ImageView)ll_vineta.findViewById(R.id.iv_tiempo);
						ImageView iv_distancia = (ImageView)ll_vineta.findViewById(R.id.iv_distancia);
						
						RelativeLayout.LayoutParams vp_vineta = new RelativeLayout.LayoutParams(wVineta,hVineta);
						
						vp_vineta.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
						vp_vineta.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
						
						offsetTopVineta = (hVineta);
						
						vp_vineta.leftMargin = vp.leftMargin-offsetLeftVineta;
						
						vp_vineta.topMargin = vp.topMargin-offsetTopVineta;
						if(gc.onesta == gc.FORAPARC){
							iv_tiempo.setVisibility(View.GONE);
							iv_distancia.setVisibility(View.GONE);
						}
						
						tv_tiempo.setText(tiempo);
						tv_distancia.setText(distancia);
						
						// A local drawable named "atraccion_<id>_s" is tried first. A missing one
						// resolves to id 0, getDrawable then throws, and the logo URL is loaded at
						// 191x125 with spaces encoded as %20.
						try{
							int resID;
							resID = getResources().getIdentifier("atraccion_"+resultado.getId()+"_s", "drawable", getPackageName());
							iv_logo.setImageDrawable(getResources().getDrawable(resID));
						}catch(Exception e){
							
							try{
								String url = resultado.getLogo();
								url = url.replace(" ", "%20");
								BitmapManager.INSTANCE.loadBitmap(url, iv_logo, 191, 125);
									
							}catch(Exception ex){}
						}catch(OutOfMemoryError e){
							try{
								String url = resultado.getLogo();
								url = url.replace(" ", "%20");
								BitmapManager.INSTANCE.loadBitmap(url, iv_logo, 191, 125);
									
							}catch(Exception ex){}
						}
						
						ll_vineta.setId(Integer.parseInt(resultado.getId()));
						ll_vineta.setLayoutParams(vp_vineta);
						ll_vineta.setOnClickListener(vinetaClick);
						
						System.out.println("afegirVista"+afegirVista);
						if(afegirVista){
							try{
								montatgeVineta = true;
								idVinetaActiva = id;
								((ViewGroup) ll_contenido).addView(ll_vineta);
								moverObjetosMapa();	
							}catch (Exception e) {
								System.out.println("Error afegir 1"+e.getMessage());
							}catch(OutOfMemoryError o){
								System.out.println("Error afegir 2"+o.getMessage());
							}
						}
						
						
					}catch (Exception e) {
						System.out.println("Error afegir 3"+e.getMessage());
					}catch(OutOfMemoryError o){
						System.out.println("Error afegir 4"+o.getMessage());
					}
					
				}
					
			}
			return;
		}
	}
	
	/**
	 * Clears the bubble and its id so the update code stops writing to it.
	 */
	private void ocultarVinetas(){
		//Para la llamada desde click ocultar también
		((ViewGroup) ll_contenido).removeView(ll_vineta);
		ll_vineta = null;
		idVinetaActiva = 0;
	}
	
	/**
	 * Checks every result in every filter; if the user is within half its diameter, e.g. 20 m for
	 * diameter 40, the user marker snaps to that result's person coordinates. A later match
	 * overwrites an earlier one. An unparsable diameter counts as 0 and only matches at distance
	 * 0.
	 */
	public void posicionarUbicacionUsuario() {
        if(resultadosCalculados){
        	int marginleft,margintop;
        	float scale = zv_mapa.getScale();
        	float x0 = zv_mapa.getX0();
        	float y0 = zv_mapa.getY0();
        	ArrayList<Resultado> alr = new ArrayList<Resultado>();
        	MatrizResultados ubicacionesFiltros = new MatrizResultados();
        	Boolean ubicacioFicada = false;
        	for(int j=0;j<amr.size();j++){
        		ubicacionesFiltros = amr.get(j);
        		alr = new ArrayList<Resultado>();
        		alr = ubicacionesFiltros.getResults();
        		for(int i=0;i<alr.size();i++){
        			Resultado r = new Resultado();
        			r = alr.get(i);
        			
        			Location ubFi = new Location("");
        			ubFi.setLatitude(Double.valueOf(r.getLatitud()));
        			ubFi.setLongitude(Double.valueOf(r.getLongitud()));
        			//Distancia respecto de mi ubicación y el punto de interes
        			int dist =  (int) gc.locationActual.distanceTo(ubFi);
        			
        			int diam = 0;
        			try{
        				diam = Integer.valueOf(r.getDiametro());
        			}catch (Exception e) {
					}
        			
					//Entrando a un recurso
					if(dist<=diam/2){
	        			ubicacioFicada = true;
	        			lp = (RelativeLayout.LayoutParams) iv_ubicacion.getLayoutParams();
	        			
	        			try{		        				
	        				marginleft = Integer.parseInt(r.getPosPersonaX());
	        				xPersona = Integer.parseInt(r.getPosPersonaX());
	        			}catch (Exception e) {
	        				marginleft = 0;
	        			}
	        			try{		        				
	        				margintop = Integer.parseInt(r.getPosPersonaY());
	        				yPersona = Integer.parseInt(r.getPosPersonaY());
	        			}catch (Exception e) {
	        				margintop = 0;
	        			}

						lp.leftMargin = ((int)(((marginleft*scale)+x0))-wUbicacion/2);
						lp.topMargin = ((int)(((margintop*scale)+y0))-hUbicacion);	
						iv_ubicacion.setLayoutParams(lp);
        			}		        			
        		} 
        	}
        	
        	if(ubicacioFicada){
        		actualizandoDistancias = true;
        		moverObjetosMapa();
        	}	
        }
    }
	
	
	/**
	 * Filter ids are 1-based indexes into amr. Markers are placed at the current zoom, then shown.
	 * The previous filter's markers and bubble are hidden only when the filter actually changes.
	 * Errors, such as an out-of-range filter, are swallowed.
	 */
	public void cargarFiltros(int filtro){
		filtroActual = filtro;
		String valuetrack = new String();
		
		if(filtro==gc.FILTROATRACCIONES)valuetrack="atracciones";
		if(filtro==gc.FILTRORESTAURANTES)valuetrack="restaurantes";
		if(filtro==gc.FILTROESPECTACULOS)valuetrack="espectaculos";
		if(filtro==gc.FILTROTIENDAS)valuetrack="tiendas";
		if(filtro==gc.FILTROSERVICIOS)valuetrack="aseos";
		if(filtro==gc.FILTROEXPRESS)valuetrack="express";
				
		//METRICA DETALLE INICIO
		try{
			tracker.trackEvent("home-fuera","comprar_entradas", valuetrack,1);
		}catch (Exception e) {
		}
		
		if(resultadosCalculados){
			
			try{
				
				//Resultados del filtro actual
				filtroMostrar = amr.get(filtro-1);
				filtroActual = filtro;
				//Inicializo los arrayList
				img_ubicaciones = new ArrayList<View>();
				img_ubicaciones = filtroMostrar.getResultsViewTiempo();
				//Actualizo posiciones ivs
		   		
				moverObjetosMapa();
				
				//Mostrar las ubicaciones del filtro actual
				mostrarOcultarUbicacionesFiltros(filtro,View.VISIBLE);
				
	    		//Ocultar las del filtro anterior
	    		if(filtroAnterior!=0 && filtroAnterior!=filtro){
	    			mostrarOcultarUbicacionesFiltros(filtroAnterior,View.GONE);
	    			ocultarVinetas();
	    		}
	    		
	    		filtroAnterior = filtro;
	        		

			}catch (Exception e) {
			}
			
		}

	}
	
	/**
	 * Hides either the distance or the wait-time markers of the current filter. With no filter
	 * active, amr.get(-1) throws and the catch leaves everything as it was.
	 */
	public void cargarSubFiltros(int subfiltro){/*
				
	R.id.ll_subfiltros_tiempo 
	R.id.ll_subfiltros_distancia 
	*/

	img_ubicaciones = new ArrayList<View>();
	
	try{
		
		// An unknown subfilter id leaves both sets visible.
		int vtiempoVisibility = View.VISIBLE;
		int vdistanciaVisibility = View.VISIBLE;
		
		switch(subfiltro){
		
		case R.id.ll_subfiltros_tiempo:vdistanciaVisibility = View.GONE;subfiltroActual = R.id.ll_subfiltros_tiempo;break;
		case R.id.ll_subfiltros_distancia:vtiempoVisibility = View.GONE;subfiltroActual = R.id.ll_subfiltros_distancia;break;
	
		}
		
		System.out.println("subfil actual"+subfiltroActual);
		
		filtroMostrar = amr.get(filtroActual-1);
		
		ArrayList<View> alvt = new ArrayList<View>();
		ArrayList<View> alvd = new ArrayList<View>();
		alvt = filtroMostrar.getResultsViewTiempo();
		alvd = filtroMostrar.getResultsViewDistancia();
		
		for(int i=0;i<alvt.size();i++){
        	try{
        		View v = alvt.get(i);
    			v.setVisibility(vtiempoVisibility);
    			View vDistancia = alvd.get(i);
    			vDistancia.setVisibility(vdistanciaVisibility);
        		
    			alvt.set(i,v);
    			alvd.set(i,vDistancia);
        	}catch (Exception e) {}
		}
		
		filtroMostrar.setResultsViewTiempo( alvt);
		filtroMostrar.setResultsViewDistancia( alvd);
	
	amr.set(filtroActual-1,filtroMostrar);

			
		}catch (Exception e) {
		}

	}
	
	/**
	 * Updates the sub-filter bar first, then the markers.
	 */
	public void cambiarOpcionSubFiltro(int opcio){
		System.out.println("cambiar subfiltre"+opcio);
		subfil.cambiarOpcionSubFiltro(opcio);
		cargarSubFiltros(opcio);
	}
	
	public void ocultarSubFiltro(int opcio){
		subfil.ocultarSubFiltro(opcio);
	}
	
	public void mostrarSubFiltro(int opcio){
		subfil.mostrarSubFiltro(opcio);
	}	
	
	/**
	 * Gives both the time and distance markers of one filter the same visibility; cargarSubFiltros
	 * later hides one set.
	 */
	private void mostrarOcultarUbicacionesFiltros(int filtro,int visibilidad){
		MatrizResultados ubicacionesFiltros = new MatrizResultados();
		ubicacionesFiltros = amr.get(filtro-1);
		ArrayList<View> alvt = new ArrayList<View>();
		ArrayList<View> alvd = new ArrayList<View>();
		alvt = ubicacionesFiltros.getResultsViewTiempo();
		alvd = ubicacionesFiltros.getResultsViewDistancia();
		for(int i=0;i<alvt.size();i++){
			View v = alvt.get(i);
			v.setVisibility(visibilidad);		
			View vDistancia = alvd.get(i);
			vDistancia.setVisibility(visibilidad);
			
			alvt.set(i,v);
			alvd.set(i,vDistancia);
		}
		ubicacionesFiltros.setResultsViewTiempo( alvt);
		ubicacionesFiltros.setResultsViewDistancia( alvd);
		
		amr.set(filtro-1,ubicacionesFiltros);
	}

	//Mostrar PopUp
	public void mostrarPopUp(int opcio){
	
		if(gc.mostrarPopUps){
			if(opcio==gc.POPUPDENTRO){
				ll_popup_dentro.setVisibility(View.VISIBLE);		
				//METRICA POPUPHOME
				try{
					tracker = GoogleAnalyticsTracker.getInstance();
					if(tracker!=null)
						tracker.startNewSession("UA-00000000-0", 10, this);
					tracker.trackPageView("/android/home_dentro_parque");
				}catch (Exception e) {
				}
			}
			if(opcio==gc.POPUPFUERA){
				ll_popup_fuera.setVisibility(View.VISIBLE);
				//METRICA POPUPHOME
				try{
					tracker = GoogleAnalyticsTracker.getInstance();
					if(tracker!=null)
						tracker.startNewSession("UA-00000000-0", 10, this);
					tracker.trackPageView("/android/home_fuera_parque");
				}catch (Exception e) {
				}
			}	
		}
		if(opcio==gc.POPUPEXPRESS){
			if (gc.mobileData == null){
				gc.mobileData = new ObscuredSharedPreferences(this, this.getSharedPreferences("NORTAREL_PREF_FILE", Context.MODE_PRIVATE));
			} 
			//Cada vez que muestro un popup de compra de express aumento el contador
			int copsMostrarPopUpExpress = gc.mobileData.getInt("MostrarPopUpExpress", 0) + 1;
			gc.mobileData.edit().putInt("MostrarPopUpExpress", copsMostrarPopUpExpress).commit();
			
			if(expressdisponible)
				ll_popup_express_compra.setVisibility(View.VISIBLE);
			else
				ll_popup_express.setVisibility(View.VISIBLE);
			mostrarExpress = true;
		}
		
	}
	
	//Ocultar PopUp
	public void ocultarPopUp(){
		ll_popup_fuera.setVisibility(View.GONE);
		ll_popup_dentro.setVisibility(View.GONE);
		ll_popup_express_compra.setVisibility(View.GONE);
		ll_popup_express.setVisibility(View.GONE);
		ll_popup_encuesta.setVisibility(View.GONE);
		//Activo el filtro cargado (por si vengo de una encuesta)
		//O inicial si no hay
		if(resultadosCalculados&&!filtreInicialMostrat){
			//Hacer click en el filtro inicial una vez
			if(filtroActual==0){
				fil.activarIcono(findViewById(filtroCargar));
			}
			filtreInicialMostrat = true;
		}
		gc.mostrarPopUps = false;
		mostrarExpress = false;
	}
	
	//Sitio de entrada del parque
	public void  colocarEnEntrada() {
		mostrarUbicacion = true;
		actualizandoDistancias = true;
    	//Establezco ivUser en la entrada
    	iv_ubicacion.setVisibility(View.VISIBLE);
    	moverObjetosMapa();
		
	}
	
	public void ocultarObjetosMapa() {
		iv_ubicacion.setVisibility(View.GONE);
	}
	
	public void mostrarObjetosMapa() {
		// Solo si ya esta colocado (dentro del parque)
		if(mostrarUbicacion) iv_ubicacion.setVisibility(View.VISIBLE);
	}
	
	//Mover objetos al hacer zoom
	public void moverObjetosMapa() {
		//Datos para redimensionar
		float scale = zv_mapa.getScale();
		float x0 = zv_mapa.getX0();
		float y0 = zv_mapa.getY0();
		
		
		//UBICACIÓN ITINERARIO
		if(mostrarUbicacion){
			int xentrada,yentrada;
			//Colocar por defecto en el punto de entrada
			if(xPersona==0&&yPersona==0){
				xPersona = gc.XENTRADA;
				yPersona = gc.YENTRADA;
			}
			xentrada = xPersona;
			yentrada = yPersona;
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_ubicacion.getLayoutParams();
			
			//Calculamos el ancho en caso de que esté en su valor umbral
			int wPunto = wUbicacion;
			int hPunto = hUbicacion;
			if(scale<1){
				wPunto = (int)(wUbicacion * scale);
			    hPunto = (int)(hUbicacion * scale);
			     
			}
			lp.width = wPunto;
			lp.height = hPunto;	
			lp.leftMargin = ((int)(((xentrada*scale)+x0))-wPunto/2);
			lp.topMargin = ((int)(((yentrada*scale)+y0))-hPunto);
			//Ocultar o mostrar teniendo en cuenta su posición
			// The returned view replaces iv_ubicacion.
			iv_ubicacion = (ImageView) gc.mostrarOocultarLimite(iv_ubicacion,lp,wllContenido,hllContenido,factorMultiplicador);
			iv_ubicacion.setLayoutParams(lp);
		
		}

        
		
		//ZONAS
		ImageView iv_aux;
		RelativeLayout.LayoutParams lp;
		
		//Calculo el factor de reduccion de las zonas al hacer zoom out
		float factorRedMapa = gc.factorRedMapa;
		// Zone size and position follow the zoom, scaled by factorRedMapa.
		for(int i=0;i<al_zonas.size();i++){
			iv_aux = al_zonas.get(i);
			lp = (RelativeLayout.LayoutParams) iv_aux.getLayoutParams();
			
			lp.width = (int)(al_w_zonas.get(i) *scale * factorRedMapa);
			lp.height = (int)(al_h_zonas.get(i) * scale * factorRedMapa);
			lp.leftMargin = ((int)((al_x_zonas.get(i) * scale * factorRedMapa) + x0));
			lp.topMargin = ((int)((al_y_zonas.get(i) * scale * factorRedMapa)+ y0));
			
			iv_aux.setLayoutParams(lp);	
			al_zonas.set(i, iv_aux);
		}	
		
		//HOTELES
		for(int i=0;i<al_hoteles.size();i++){
			try{
				iv_aux = al_hoteles.get(i);
				lp = (RelativeLayout.LayoutParams) iv_aux.getLayoutParams();
				
				lp.width = (int)(al_w_hoteles.get(i) *scale * factorRedMapa);
				lp.height = (int)(al_h_hoteles.get(i) * scale * factorRedMapa);
				lp.leftMargin = ((int)((al_x_hoteles.get(i) * scale * factorRedMapa) + x0));
				lp.topMargin = ((int)((al_y_hoteles.get(i) * scale * factorRedMapa)+ y0));
				
				iv_aux.setLayoutParams(lp);	
				al_hoteles.set(i, iv_aux);
			}catch (Exception e) {
			}
		}
		

		///PUNTOS
		if(filtroActual!=0){
			//Punto concreto
			Resultado resultado;
			
    		ArrayList<View> alvt = new ArrayList<View>();
    		ArrayList<View> alvd = new ArrayList<View>();
    		ArrayList<Resultado> ar = new ArrayList<Resultado>();
    		
    		View v,vDistancia;
    		int wPunto,hPunto;
    		
    		if(filtroMostrar!=null){
    			
    			// A plain pan or zoom closes the bubble, unless a distance update or a freshly
    			// added bubble set a flag.
    			if(!actualizandoDistancias&&!montatgeVineta)
        			ocultarVinetas();
    			
    			alvt = filtroMostrar.getResultsViewTiempo();
    			
    			alvd = filtroMostrar.getResultsViewDistancia();
    			ar = filtroMostrar.getResults();
    			
    			if(alvt!=null){
    				for(int i=0;i<alvt.size();i++){
            			resultado = ar.get(i);
            			v = alvt.get(i);
            			vDistancia = alvd.get(i);
            			
            			//Posicionar imageview de acuerdo con el valor devuelto de las coordenadas por webservices
            			lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            			int marginleft = 0;
            			try{
            				marginleft = Integer.parseInt(resultado.getPosX());
            			}catch (Exception e) {
            			}
            			int margintop = 0;
            			try{
            				margintop = Integer.parseInt(resultado.getPosY());
            			}catch (Exception e) {
            			}
            			
            			//Calculamos el ancho en caso de que esté en su valor umbral
            			wPunto = wUbicacion;
            			hPunto = hUbicacion;
            			// Below scale 1 markers shrink and their text is hidden; at 1 or above
            			// both are restored.
            			if(scale<1){
            				wPunto = (int)(wUbicacion * scale);
            				hPunto = (int)(hUbicacion * scale); 
            				//Ocultamos  tiempos y distancias
            				offsetLeftVineta = wVineta - (int)(wUbicacion * factormultiplicador) + ((int)((wUbicacion - wPunto) / factordivisor));
            				
            				for (int c = 0; c < ((ViewGroup)v).getChildCount(); ++c) {
            				    View nextChild = ((ViewGroup)v).getChildAt(c);
            				    nextChild.setVisibility(View.GONE);
            				}	
            				for (int c = 0; c < ((ViewGroup)vDistancia).getChildCount(); ++c) {
            				    View nextChild = ((ViewGroup)vDistancia).getChildAt(c);
            				    nextChild.setVisibility(View.GONE);
            				}
            			}else{
            				offsetLeftVineta = wVineta - (int)(wUbicacion * factormultiplicador);		
            				for (int c = 0; c < ((ViewGroup)v).getChildCount(); ++c) {
            				    View nextChild = ((ViewGroup)v).getChildAt(c);
            				    nextChild.setVisibility(View.VISIBLE);
            				}
            				for (int c = 0; c < ((ViewGroup)vDistancia).getChildCount(); ++c) {
            				    View nextChild = ((ViewGroup)vDistancia).getChildAt(c);
            				    nextChild.setVisibility(View.VISIBLE);
            				}
            			}
            			lp.leftMargin = ((int)(((marginleft*scale)+x0))-wPunto/2);
            			lp.topMargin = ((int)(((margintop*scale)+y0))-hPunto);
            			lp.width = wPunto;
            			lp.height = hPunto;
            			v.setLayoutParams(lp);
            			//Lo mismo para las distancias
            			vDistancia.setLayoutParams(lp);
            			
            			// Only the visible sub-filter's set goes through gc.mostrarOocultarLimite
            			// against the map area size.
            			if(subfiltroActual == R.id.ll_subfiltros_tiempo){
            				v = gc.mostrarOocultarLimite(v,lp,wllContenido,hllContenido,factorMultiplicador);
            			}
            			
            			if(subfiltroActual == R.id.ll_subfiltros_distancia){
            				vDistancia = gc.mostrarOocultarLimite(vDistancia,lp,wllContenido,hllContenido,factorMultiplicador);
            			}
            			//Recolocamos la viñeta activa sobre su punto
            			if(montatgeVineta&&idVinetaActiva!=0&&ll_vineta!=null&&resultado.getId().equals(String.valueOf(idVinetaActiva))){
            				try{
            					RelativeLayout.LayoutParams lpvineta = (RelativeLayout.LayoutParams) ll_vineta.getLayoutParams();
            					offsetTopVineta = (hVineta);
            					lpvineta.leftMargin = lp.leftMargin-offsetLeftVineta;
            					lpvineta.topMargin = lp.topMargin-offsetTopVineta;
            					ll_vineta.setLayoutParams(lpvineta);
            				}catch (Exception e) {
            				}
            				montatgeVineta = false;
            			}
            		
            			alvt.set(i,v);
            			alvd.set(i,vDistancia);
            			
            		}
    			}
    					
    			//Y los actualizamos también
        		actualizandoDistancias = false;
        		
        		filtroMostrar.setResultsViewTiempo(alvt);
        		filtroMostrar.setResultsViewDistancia(alvd);
    			
    		}
			
		}
	}
	
	
	
	
	//Establecemos alarma de encuesta
	public void activarAlarmaEncuesta(){
		System.out.print("Activar alarma");
		Intent myIntent = new Intent(this, AlarmaEncuesta.class);
		pendingIntent = PendingIntent.getService(this, 0, myIntent, 0);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTimeInMillis(System.currentTimeMillis());
		//dentro de 10 segundos
		calendar.add(Calendar.SECOND, 10);
		
		// dentro de 10 segundos y cada intervalo de 30 segundos
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 30000, pendingIntent);
	}
	
	//Eliminamos la alarma de la encuesta
	private void desactivarAlarmaEncuesta(){
		System.out.print("Desactivar alarma");
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		pendingIntent = null;
	}
	
	//Guardar token e idioma
	public void guardarTokenIdioma(){
		operacioSEC = operacio;
		System.out.println("gti OPERACIO "+operacio);
		operacio = gc.SAVETOKENIDIOMA;
		obtenerresultados();
	}
	
	/**
	 * Re-marks the map tab and opens a new tracking session with a page view.
	 */
	protected void onResume() {
        super.onResume(); 
        //tab
        if(tab!=null)
        	this.tab.cambiarOpcionTab(R.id.ll_tab_mapa);	
        //trackerstart 
        try{
        	tracker = GoogleAnalyticsTracker.getInstance();
			if(tracker!=null)
				tracker.startNewSession("UA-00000000-0", 10, this);
			tracker.trackPageView("/android/mapa_principal_vista_zonas");
        }catch (Exception e) {
		}
		
    }
	
	/**
	 * System.gc is only a request to the VM.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}
	
	/**
	 * Stops future timer runs and location updates. Only the first map instance (numMapa 1) ends
	 * the tracking session.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		System.out.println("-----MAPA DESTRUIT: "+numMapa+"-----");
		if(timer!=null)
			timer.cancel();
		if(loc!=null)
			loc.pararLocalizacion();
		if(numMapa==1){
			tracker.stopSession();
		}
	}
	
	//MENU OPTIONS (Boton fisico de Android)
	public boolean onCreateOptionsMenu(Menu menu) {
		
		
		// The menu key opens MenuActivity instead of showing an options menu. Returning false keeps
		// no options menu, so the next press calls this again.
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		startActivity(intent);
		
		
		return false;
	}
	
}
