/*
 * Holds app-wide state and helpers that the activities share through one lazily created instance.
 * That state includes integer operation codes, filter, day, route, text and language codes, fixed
 * geographic centres and radii, map-area rectangles, and lookup lists built in the constructor.
 * calculsPantalla must run before getStatusBarHeight and getFactorMultiplicador return anything
 * but zero. llencarWebService runs an activity's data load on a new thread and then hands that
 * activity's UI update to the main thread, choosing the activity class from the operation code;
 * caparApp also starts a thread stored in the same ws field. getToken fetches the first Google
 * account name in the background into the public token field.
 */
package nortarel.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is protected, so code outside the package that does not subclass this reaches
 * the shared object through getInstance; most fields are public and mutable, so any activity can
 * read and overwrite them.
 */
public class GeneralController {

	/**
	 * Shortest screen side, in density-independent pixels, at or above which isTablet reports a
	 * tablet; 360 dp is a phone and 600 dp a tablet.
	 */
	public static final int TABLET_MIN_DP_WEIGHT = 450;
	
	/**
	 * Operation codes passed to llencarWebService; every value from 0 to 91 is distinct, and the
	 * thread there matches the code against groups of these constants to pick the activity class
	 * to cast to. Codes that no group lists, such as MENU or GETZONAS, make that thread load and
	 * show nothing.
	 */
	final int MAIN =0; 
	final int LISTADOATRACCIONES=1;
	final int LISTADOZONASATRACCIONES=2;
	final int MENU=3;
	final int LISTADOESPECTACULOS=4;
	final int LISTADOZONASESPECTACULOS=5;
	final int LISTADORUTAS=6;
	final int LISTADOZONASTIENDAS=7;
	final int LISTADOHOTELES=8;
	final int LISTADORESTAURANTES=9;
	final int LISTADOZONASRESTAURANTES=10;
	final int DETALLEATRACCION=11;
	final int DETALLEESPECTACULO=12;
	final int DETALLEESPECTACULOINFO=13;
	final int DETALLERESTAURANTE=14;
	final int DETALLERESTAURANTERESERVAR=15;
	final int DETALLERESTAURANTEMISRESERVAS=16;
	final int DETALLEHOTEL=17;
	final int DETALLEHOTELINFO=18;
	final int DETALLEHOTELHABITACIONES=19;
	final int RUTASSUBLISTADO=20;
	final int RUTASUSUARIOCREAR=21;
	final int RUTASUSUARIOMISRUTAS=22;
	final int RUTASMAPA=23;
	final int CHECKINSTU=24;
	final int CHECKINSRANQUING=25;
	final int INFOUTILCOMOLLEGAR=26;
	final int INFOUTILSERVICIOS=27;
	final int GETZONAS=28;
	final int MAPAUBICACION=29;
	final int AQUATICPARK=30;
	final int MULTIMEDIA=31;
	final int DETALLEMULTIMEDIA=32;
	final int ALERTASTU=33;
	final int ALERTASCREAR=34;
	final int DETALLETIENDA=35;
	final int DETALLEHOTELMULTIMEDIA=36;
	final int GETTIPOS=37;
	final int MICOCHEMARCAR=38;
	final int MICOCHELOCALIZAR=39;
	final int CHECKINSPREMIO=40;
	final int INFOUTILBANOS=41;
	final int INFOUTILMEDICO=42;
	final int CHECKINSRANQUINGDIARIO=43;
	final int CHECKINSRANQUINGTEMPORADA=44;
	final int CHECKINSTOTALPUNTOS=45;
	final int CHECKINSREGISTRO=46;
	final int ALERTASGUARDAR=47;
	final int ALERTASBORRAR=48;
	final int ALERTASGUARDARENDETALLEATRACCION=49;
	final int ALERTASGUARDARENDETALLEESPECTACULO=50;
	final int ENCUESTAOBTENER=51;
	final int ENCUESTAGUARDARRESPUESTA=52;
	final int RUTASMAPAUSUARIO=53;
	final int RUTASMAPAUBICACIONES=54;
	final int HOTELHABITACIONES=55;
	final int DETALLEDESCARGA=56;
	final int DETALLERESTAURANTERESERVAGUARDAR=57;
	final int DESCARGASOBTENER=58;
	final int DESCARGASMISDESCARGAS=59;
	final int DETALLERESTAURANTERESERVABORRAR=60;
	final int DETALLERESTAURANTERESERVACREARALERTA=61;
	final int UBICARHABITACION=62;
	final int RUTASMAPAUSUARIOBORRAR=63;
	final int RUTASUSUARIOGUARDAR=64;
	final int TIENDAONLINEDETALLE=65;
	final int TIENDAONLINEARTICULO=66;
	final int LISTADOTIENDAS=67;
	final int ALERTASSISTEMABORRAR=68;
	final int IDIOMAS=69;
	final int RUTAATRACCIONES=70;
	final int RUTAATRACCIONESUSUARIO=71;
	final int RUTAATRACCIONESUSUARIOBORRAR=72;
	final int ACTUALIZARTIEMPOS=73;
	final int CHECKINSNORMAS=74;
	final int SAVETOKENIDIOMA=75;
	final int CHECKINSCOMPARTIR=76;
	final int AQUATICPARKATRACCIONES=77;
	final int AQUATICPARKRESTAURANTES=78;
	final int AQUATICPARKTIENDAS=79;
	final int EXPRESSACTIVADO=80;
	final int EXPRESSPASO2=81;
	final int EXPRESSPASO3VALIDARFECHA=82;
	final int EXPRESSPASO5REGISTRO=83;
	final int EXPRESSUSARCONFIGURACION=84;
	final int EXPRESSUSAROBTENERPASES=85;
	final int EXPRESSUSARVALIDARPASE=86;
	final int EXPRESSACTIVADOMENU=87;
	final int EXPRESSBASESLEGALES=88;
	final int EXPRESSUSARVALIDARPASEMULTIPLE=89;
	final int EXPRESSACTIVADOCOMPRA=90;
	final int EXPRESSACTIVADOCOMPRAMENU=91;

	/**
	 * Expected status bar heights per density bucket; calculsPantalla keeps one only if the
	 * platform's own status_bar_height dimension equals it exactly.
	 */
	final int LOW_DPI_STATUS_BAR_HEIGHT = 19; // 120 - ldpi
	final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25; // 160 - mdpi
	final int HIGH_DPI_STATUS_BAR_HEIGHT = 38; // 240 - hdpi
	final int XHIGH_DPI_STATUS_BAR_HEIGHT = 50; // 320 - xhdpi
	
	final int COLOCARPOSICIONACTUAL = 1;

	//GEOLOCALIZACION
	final int POPUPFUERA = 1;
	final int POPUPDENTRO = 2;
	final int POPUPEXPRESS = 3;
		
	/**
	 * Centre of the park as a latitude/longitude pair with a radius; ZONA1 below uses the same
	 * centre with a smaller radius, 680 against 750.
	 */
	final float LATITUDCENTROPARQUE = 41.08754f;
	final float LONGITUDCENTROPARQUE = 1.1575f;
	final float DISTANCIAACENTRO = 750;
	
	/**
	 * The aquatic park has its own centre and a much smaller radius of 150.
	 */
	final float LATITUDCENTROAQUATICPARK = 41.089382f;
	final float LONGITUDCENTROAQUATICPARK = 1.153350f;
	final float DISTANCIAACENTROAQUATICPARK = 150;
			
	/**
	 * XENTRADA and YENTRADA are integer coordinates, unlike the latitude/longitude floats around
	 * them.
	 */
	final int XENTRADA = 1345;
	final int YENTRADA = 1170;
	
	/**
	 * Each zone has a centre and radius of its own; the numbering goes 1 and then 4 to 10, and
	 * zones 4 to 10 use radii between 100 and 200.
	 */
	final float LATITUDCENTROZONA1=41.08754f;
	final float LONGITUDCENTROZONA1=1.1575f;
	final float DISTANCIAAZONA1=680;
	final float LATITUDCENTROZONA4=41.090603f;
	final float LONGITUDCENTROZONA4=1.156175f;
	final float DISTANCIAAZONA4=150;
	final float LATITUDCENTROZONA5=41.090260f;
	final float LONGITUDCENTROZONA5=1.159809f;
	final float DISTANCIAAZONA5=100;
	final float LATITUDCENTROZONA6=41.087177f;
	final float LONGITUDCENTROZONA6=1.161165f;
	final float DISTANCIAAZONA6=200;
	final float LATITUDCENTROZONA7=41.088300f;
	final float LONGITUDCENTROZONA7=1.161886f;
	final float DISTANCIAAZONA7=150;
	final float LATITUDCENTROZONA8=41.087950f;
	final float LONGITUDCENTROZONA8=1.153700f;
	final float DISTANCIAAZONA8=150;
	final float LATITUDCENTROZONA9=41.089333f;
	final float LONGITUDCENTROZONA9=1.153356f;
	final float DISTANCIAAZONA9=120;
	final float LATITUDCENTROZONA10=41.084390f;
	final float LONGITUDCENTROZONA10=1.156438f;
	final float DISTANCIAAZONA10=150;
	
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static GeneralController instance = null; 
	
	/**
	 * Last thread started by llencarWebService or caparApp; each call overwrites it, and the UI
	 * step of llencarWebService reads this field rather than its own thread.
	 */
	private Thread ws;
	
	/**
	 * Public and reassignable by callers; the constructor gives it fixed starting coordinates, so
	 * it is non-null from construction.
	 */
	public Location locationActual;
	
	public Bitmap bm_imagen;
	public Bitmap bm_mapa;
	
	public ObscuredSharedPreferences mobileData;
	
	/**
	 * Set by calculsPantalla; stays 0 until that runs.
	 */
	private float factorMultiplicador;
	
	public float screenDensity;
	
	/**
	 * Set by calculsPantalla to a table height or to 0; also 0 before that call.
	 */
	private int statusBarHeight;
	
	/** Translations */
	private int idioma = 1;
		
	/** Aquatic Park coordinates */
	public int XAQUATICPARK = 308;
	public int YAQUATICPARK = 1340;
	public int WAQUATICPARK = 201;
	public int HAQUATICPARK = 68;
	
	/**
	 * Each area is four public, non-final ints with one suffix, X, Y, W and H, so other code can
	 * move or resize a box by assigning them.
	 */
	public int XCHINA = 900;
	public int YCHINA = 258;
	public int WCHINA = 210;
	public int HCHINA = 70;
	
	public int XFARWEST = 439;
	public int YFARWEST = 911;
	public int WFARWEST = 211;
	public int HFARWEST = 72;
	
	public int XMEDITERRANEA = 1960;
	public int YMEDITERRANEA = 889;
	public int WMEDITERRANEA = 211;
	public int HMEDITERRANEA = 70;
	
	public int XMEXICO = 479;
	public int YMEXICO = 318;
	public int WMEXICO = 213;
	public int HMEXICO = 70;
	
	public int XPOLYNESIA = 1952;
	public int YPOLYNESIA = 642;
	public int WPOLYNESIA = 210;
	public int HPOLYNESIA = 70;
	
	public int XSESAMO = 1836;
	public int YSESAMO = 415;
	public int WSESAMO = 199;
	public int HSESAMO = 65;
	
	/** Hotels coordinates */
	public int XHOTEL4 = 169;
	public int YHOTEL4 = 608;
	public int WHOTEL4 = 218;
	public int HHOTEL4 = 50;
	
	public int XHOTEL16 = 2005;
	public int YHOTEL16 = 1490;
	public int WHOTEL16 = 130;
	public int HHOTEL16 = 45;
	
	public int XHOTEL17 = 1599;
	public int YHOTEL17 = 1149;
	public int WHOTEL17 = 223;
	public int HHOTEL17 = 49;

	public int XHOTEL18 = 635;
	public int YHOTEL18 = 1494;
	public int WHOTEL18 = 175;
	public int HHOTEL18 = 48;
		
	final int FILTROATRACCIONES = 1;
	final int FILTRORESTAURANTES = 2;
	final int FILTROESPECTACULOS = 3;
	final int FILTROTIENDAS = 4;
	final int FILTROSERVICIOS = 5;
	final int FILTROEXPRESS = 6;
	final int FILTROATS = 7;
	
	final int DIAL = 1;
	final int DIAM = 2;
	final int DIAC = 3;
	final int DIAJ = 4;
	final int DIAV = 5;
	final int DIAS = 6;
	final int DIAG = 7;

	final int RUTANINOS = 1;
	final int RUTADESCUBRIR = 2;
	final int RUTASALVAJES = 3;
	final int RUTAUSUARIO = 4;
	
	final int TEXTNORMAS = 1;
	final int TEXTBASES = 2;
	final int TEXTLOPD = 3;
	final int TEXTCONDICIONES = 4;
	final int TEXTTODO = 5;
	final int TEXTWS = 6;

	/**
	 * Language codes 1 to 6; the constructor stores them in idiomas in this order, at the same
	 * index as the two-letter codes in strIdiomas, so idiomas.get(i) equals i + 1.
	 */
	final int IESPANOL = 1;
	final int ICATALA = 2;
	final int IINGLES = 3;
	final int IRUSO = 4;
	final int IFRANCES = 5;
	final int IALEMAN = 6;

	/**
	 * Values for onesta, which starts at FORAPARC.
	 */
	final int FORAPARC = 1;
	final int DINTREPARC = 2;

	//Arrays
	public Celda celdaMultimedia = new Celda();
	public Celda celdaDescarga = new Celda();
	public String nombreUbicacionActual = "";
	public boolean mostrarPopUps = true;
	public boolean realizarEncuesta = false;
	public boolean encuestaRealizada = false;
	public ArrayList<String> tipoFiltros;
	public ArrayList<Boolean> tipoFiltrosConTiempo;
	public ArrayList<String> diasSemana;
	public ArrayList<String> tiposRutas;
	public ArrayList<String> strIdiomas;
	public ArrayList<Integer> idiomas;
	public ArrayList<Boolean> checkedList = new ArrayList<Boolean>();
	public String 	token = "";
	public String 	descripcion = "";
	
	public String 	id = "0";
	
	public int onesta = FORAPARC;
	public int errorDescarga = 0;
	public String paypalDeviceToken = "";

	public float factorRedMapa = 0.84f; //factor de escalado del mapa respecto al canvas
	public String idDispositiu = "";
	public int numMapa = 0;
	
	public int imgContador = 0; //es un contador para las imagenes del recicle y para el slider de la pantalla principal
	
	public double LATITUDACTUAL = 0.0;
	public double LONGITUDACTUAL = 0.0;
	
	/**
	 * The lists are positional: tipoFiltrosConTiempo entry i describes tipoFiltros entry i, and
	 * idiomas entry i pairs with strIdiomas entry i. Adding or reordering an entry in one list
	 * means doing the same in its partner.
	 */
	protected GeneralController(){
		tipoFiltros = new ArrayList<String>();
		tipoFiltros.add("Atracci\u00f3n");
		tipoFiltros.add("Restaurante");
		tipoFiltros.add("Espect\u00e1culo");
		tipoFiltros.add("Tienda");
		tipoFiltros.add("Servicios");
		tipoFiltros.add("Express");
		tipoFiltros.add("ATS");
		tipoFiltros.add("pos");
		
		//indica que tipos de filtro muestran tiempo, en el mismo orden que tipoFiltros
		tipoFiltrosConTiempo = new ArrayList<Boolean>();
		// Only the first and third entries, for Atracción and Espectáculo, are true.
		tipoFiltrosConTiempo.add(true);
		tipoFiltrosConTiempo.add(false);
		tipoFiltrosConTiempo.add(true);
		tipoFiltrosConTiempo.add(false);
		tipoFiltrosConTiempo.add(false);
		tipoFiltrosConTiempo.add(false);
		tipoFiltrosConTiempo.add(false);
		tipoFiltrosConTiempo.add(false);
		
		diasSemana = new ArrayList<String>();
		// Seven single-letter labels, from L to D.
		diasSemana.add("L");
		diasSemana.add("M");
		diasSemana.add("X");
		diasSemana.add("J");
		diasSemana.add("V");
		diasSemana.add("S");
		diasSemana.add("D");
		
		tiposRutas = new ArrayList<String>();
		tiposRutas.add("ni\u00f1os");
		tiposRutas.add("descubrir");
		tiposRutas.add("salvajes");
		tiposRutas.add("usuario");
		
		strIdiomas = new ArrayList<String>();
		strIdiomas.add("es");
		strIdiomas.add("ca");
		strIdiomas.add("en");
		strIdiomas.add("ru");
		strIdiomas.add("fr");
		strIdiomas.add("de");
		
		idiomas = new ArrayList<Integer>();
		idiomas.add(IESPANOL);
		idiomas.add(ICATALA);
		idiomas.add(IINGLES);
		idiomas.add(IRUSO);
		idiomas.add(IFRANCES);
		idiomas.add(IALEMAN);
		
		// Starts at fixed coordinates near, but not equal to, LATITUDCENTROPARQUE and
		// LONGITUDCENTROPARQUE.
		locationActual = new Location("");
		locationActual.setLatitude(41.087972);
		locationActual.setLongitude(1.155775);
	}
	 
	/**
	 * Lazy creation with no synchronization: the instance is built on the first call and the same
	 * object is returned afterwards.
	 */
	public static GeneralController getInstance(){
		if(instance == null) {
			instance = new GeneralController();
		}
 
		return instance;
	}

	/**
	 * Looks the view up in the activity's current layout. The id must name an ImageView there;
	 * otherwise the cast throws ClassCastException, or the call throws NullPointerException when
	 * findViewById returns null.
	 */
	public void cambiarIcono(Activity act, int idView, int idDraw) {
		ImageView iv = (ImageView)act.findViewById(idView);
		
		iv.setImageDrawable(act.getResources().getDrawable(idDraw));
	}
	
	/**
	 * Replaces the view's background with the drawable resource; same lookup rule as cambiarIcono,
	 * without the cast.
	 */
	public void cambiarBackgroundImg(Activity act, int idView, int idDraw) {
		View v = act.findViewById(idView);	
		v.setBackgroundDrawable(act.getResources().getDrawable(idDraw));
	}
	
	/**
	 * Replaces any background drawable with the app's transparent colour resource.
	 */
	public void clearBackgroundImg(Activity act, int idView) {
		View v = act.findViewById(idView);	
		v.setBackgroundColor(act.getResources().getColor(R.color.transparent));
	}
	
	/**
	 * idColor is a colour resource id resolved through the activity's resources, not a packed ARGB
	 * value.
	 */
	public void cambiarColorTexto(Activity act, int idView, int idColor) {
		//useful for EditText as well
		TextView tv = (TextView)act.findViewById(idView);
		
		tv.setTextColor(act.getResources().getColor(idColor));
	}
	

	//calcula el factor de escala y la altura de la barra de estado segun la densidad de la pantalla
	public void calculsPantalla(Activity act){
		// Reads the default display's metrics into a fresh DisplayMetrics; densityDpi chooses both
		// values below.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Reset first so a repeated call never keeps a stale factor.
		factorMultiplicador=1.0f;
		System.out.println("displayMetrics.densityDpi "+displayMetrics.densityDpi);
		// Each named bucket's factor equals 240 divided by its dpi (120 gives 2, 160 gives 1.5,
		// 240 gives 1, 320 gives 0.75), so hdpi is the reference scale. Any other density uses
		// that formula directly, so 480 dpi gives 0.5 and 213 dpi about 1.13, with the mdpi height
		// of 25 as its table value.
		switch(displayMetrics.densityDpi)
        {
            case DisplayMetrics.DENSITY_LOW:
                statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
                factorMultiplicador = 2f;
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                factorMultiplicador = 1.5f;
                break;

            case DisplayMetrics.DENSITY_HIGH:
                statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
                factorMultiplicador = 1f;
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                statusBarHeight = XHIGH_DPI_STATUS_BAR_HEIGHT;
                factorMultiplicador = 0.75f;
                break;

            default:
                statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT; // 25 por defecto
                factorMultiplicador = 240f/displayMetrics.densityDpi;
                break;

        }
		
		//calculem el statusbarhight
        int result = 0;
        // Cross-checks against the platform's status_bar_height dimension in pixels, and the table
        // value survives only when the two match exactly. On xhdpi a system value of 50 keeps 50,
        // while 48 sets 0. When the resource is not found, result stays 0 and the height also
        // becomes 0. If the lookup throws, the table value from the switch is kept.
        try{
	        int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
	        if (resourceId > 0) {
	            result = act.getResources().getDimensionPixelSize(resourceId);
	        }
	        if (result != statusBarHeight) statusBarHeight = 0;
        }
        catch(Exception e){
        	//en alguns mobils unknown.android.systemui i es capa al pintar que no troba image segurament no es fa be el getIdentifier
        }
	}
	
	/**
	 * Shows the sharing icons of the Compartir object only for apps that can receive a plain-text
	 * ACTION_SEND. All five are hidden first, so an icon ends up visible only when some resolved
	 * activity name contains its substring.
	 */
	public void mostrarOocultarIconosXS(Activity act, Compartir com){
		System.out.println("ENTRA mostrarOocultarIconosXS");
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		PackageManager pm = act.getPackageManager();

		List<ResolveInfo> activityList = pm.queryIntentActivities(
				shareIntent, 0);
		com.ocultarBoto(R.id.iv_facebook, View.GONE);
		com.ocultarBoto(R.id.iv_twitter, View.GONE);
		com.ocultarBoto(R.id.iv_whatsapp, View.GONE);
		com.ocultarBoto(R.id.iv_gmail, View.GONE);
		com.ocultarBoto(R.id.iv_googleplus, View.GONE);

		// Matching uses activityInfo.name, the activity's class name, so a substring such as
		// "facebook" must appear in that class name; several matching activities for one icon just
		// set VISIBLE again.
		for (final ResolveInfo app : activityList) {
			//muestra solo los botones de las apps que pueden compartir
			if (app.activityInfo.name.contains("facebook")) {
				com.ocultarBoto(R.id.iv_facebook, View.VISIBLE);
			}
		
			if (app.activityInfo.name.contains("twitter")) {
				com.ocultarBoto(R.id.iv_twitter, View.VISIBLE);
			}
	
			if (app.activityInfo.name.contains("whatsapp")) {
				com.ocultarBoto(R.id.iv_whatsapp, View.VISIBLE);
			}
	
			if (app.activityInfo.name.contains("com.google.android.gm")) {
				com.ocultarBoto(R.id.iv_gmail, View.VISIBLE);
			}
	
			if (app.activityInfo.name.contains("com.google.android.apps.plus")) {
				com.ocultarBoto(R.id.iv_googleplus, View.VISIBLE);
			}			
		}	
	}
	
	//Oculta la vista si queda fuera de los limites del contenido
	public View mostrarOocultarLimite(View v, RelativeLayout.LayoutParams lp, int wllContenido, int hllContenido, float factorMultiplicador){
		// Checks run in order, and the first one that fails hides the view. Only the height is
		// scaled by factorMultiplicador; width is compared unscaled. For example, leftMargin 100
		// with width 50 against wllContenido 140 hides it (150 > 140). topMargin 10 with height 40
		// and factor 1.5 reaches 70, which is hidden when hllContenido is 60. A box that touches
		// an edge exactly, such as 90 + 50 = 140, stays visible.
		if(lp.leftMargin < 0){ //esta afuera X MENOR
			v.setVisibility(View.GONE);
		}
		else if(lp.leftMargin+lp.width>wllContenido){ //esta afuera X MAYOR
			v.setVisibility(View.GONE);
		}
		else if(lp.topMargin+lp.height*factorMultiplicador>hllContenido){ //esta afuera Y MAYOR
			v.setVisibility(View.GONE);
		}
		else if(lp.topMargin<0){//esta afuera Y MENOR
			v.setVisibility(View.GONE);
		}
		else{ //ESTA DENTRO
			v.setVisibility(View.VISIBLE);
		}
		// Returns the same view it was given, so callers can chain on it.
		return v;
	}
	
	/**
	 * Appends ten options, 5 to 50 minutes in steps of 5, to the three lists while keeping them
	 * index-aligned: entry i in each describes the same option. The lists are not cleared, so
	 * calling it twice on the same lists duplicates all ten.
	 */
	public void montarHorario(List<String> stringresultadoAux2, List<Integer> idsresultadoAux2, List<Celda> celdasresultadoAux2, Activity act){
		for (int i =1;i<11;i++){
			Celda auxCel = new Celda();
			auxCel.setId(i*5); //suma 5 en 5
			auxCel.setText1(i*5 + " " + act.getResources().getString(R.string.alertas_minutos));
			celdasresultadoAux2.add(auxCel);
			idsresultadoAux2.add(i*5);
			stringresultadoAux2.add(i*5 + " " + act.getResources().getString(R.string.alertas_minutos));
		}
	} 
	
	/**
	 * Decides by the shorter screen side in dp, so orientation does not change the result. A
	 * 1080x1920 screen at density 3.0 has a short side of 360 dp, a phone; 1600x2560 at density
	 * 2.0 gives 800 dp, a tablet. The int cast truncates, so 449.9 dp counts as 449.
	 */
	public boolean isTablet(Activity act){
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int std_dpi= 0;
		if (metrics.widthPixels < metrics.heightPixels){
			std_dpi=(int) (metrics.widthPixels/metrics.density);
		}
		else{
			std_dpi=(int) (metrics.heightPixels/metrics.density);
		}

		if (std_dpi < TABLET_MIN_DP_WEIGHT) {
		    return false;//NO ES TABLET
		} else {
		    return true; //ES TABLET
		}
	}
	
	/**
	 * Upper-cases only the first character, using the default locale, and leaves the rest
	 * unchanged: "hola mundo" becomes "Hola mundo"; null and "" are returned as they are.
	 */
	public static String capitalize(String s) {
	    if (s == null || s.length() <= 0) {
	        return s;
	    } else {
	        return s.substring(0, 1).toUpperCase() + s.substring(1);
	    }
	}
	
	/**
	 * Runs the activity's cargarResultadosBD on a new thread, then posts its mostrarResultadosUI
	 * to the main thread, both picked by the same code groups. act must be an instance of the
	 * class that operacio's group casts to, or the cast throws ClassCastException on the worker
	 * thread. The groups share no codes, so at most one load and one UI call happen per launch.
	 */
	public void llencarWebService(final Activity act, final int operacio){
		 
		ws = new Thread(new Runnable() {
			 public void run() {	 
				 // This is not an else-if chain, so a code placed in two groups would run both
				 // loads. The matching list in updateUI must be changed the same way to keep each
				 // load paired with its display.
				 if (operacio == MAIN || operacio == ENCUESTAOBTENER || operacio == ENCUESTAGUARDARRESPUESTA || operacio == ACTUALIZARTIEMPOS || operacio == SAVETOKENIDIOMA){
					 ((MainActivity) act).cargarResultadosBD();
				 }
				 if (operacio == LISTADOATRACCIONES || operacio == LISTADOZONASATRACCIONES){
					 ((AtraccionesActivity) act).cargarResultadosBD(); 
				 }
				 if (operacio == LISTADOESPECTACULOS || operacio == LISTADOZONASESPECTACULOS){
					 ((EspectaculosActivity) act).cargarResultadosBD(); 
				 }
				 if (operacio == LISTADOTIENDAS || operacio == LISTADOZONASTIENDAS){
					 ((TiendasActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == LISTADOHOTELES){
					 ((HotelesActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == LISTADORESTAURANTES || operacio == LISTADOZONASRESTAURANTES){
					 ((RestaurantesActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == DETALLEATRACCION || operacio == ALERTASGUARDARENDETALLEATRACCION){
					 ((AtraccionDetalleActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == DETALLEESPECTACULO || operacio == ALERTASGUARDARENDETALLEESPECTACULO){
					 ((EspectaculoDetalleActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == DETALLEESPECTACULOINFO){
					 ((EspectaculoMasInfoActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == DETALLERESTAURANTE){
					 ((RestauranteDetalleActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == DETALLERESTAURANTERESERVAR || operacio == DETALLERESTAURANTEMISRESERVAS || operacio == DETALLERESTAURANTERESERVAGUARDAR || operacio == DETALLERESTAURANTERESERVABORRAR || operacio == DETALLERESTAURANTERESERVACREARALERTA){
					 ((RestauranteReservarActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == DETALLEHOTEL || operacio == DETALLEHOTELMULTIMEDIA){
					 ((HotelDetalleActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == DETALLEHOTELINFO || operacio == DETALLEHOTELHABITACIONES){
					 ((HotelMasInfoActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == RUTASSUBLISTADO){
					 ((RutasListadoActivity) act).cargarResultadosBD();
				 }
				 if (operacio == RUTAATRACCIONES|| operacio == RUTAATRACCIONESUSUARIO || operacio == RUTAATRACCIONESUSUARIOBORRAR){
					 ((RutaAtraccionesActivity) act).cargarResultadosBD(); 
				 }
				 if (operacio == RUTASUSUARIOCREAR || operacio == RUTASUSUARIOMISRUTAS || operacio == RUTASUSUARIOGUARDAR){
					 ((RutasUsuarioActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == RUTASMAPA || operacio == RUTASMAPAUSUARIO || operacio == RUTASMAPAUSUARIOBORRAR){
					 ((RutaMapaActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == CHECKINSTU || operacio == CHECKINSPREMIO || operacio == CHECKINSCOMPARTIR){
					 ((CheckinsActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == CHECKINSRANQUING){
					 ((CheckinsCompeticionActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == CHECKINSREGISTRO || operacio == CHECKINSNORMAS){
					 ((CheckinsRegistroActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == MAPAUBICACION || operacio == UBICARHABITACION){
					 ((MapaUbicacionActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == MULTIMEDIA){
					 ((MultimediaActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == ALERTASTU || operacio == ALERTASCREAR || operacio == ALERTASGUARDAR || operacio == ALERTASBORRAR){
					 ((AlertasActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == DETALLETIENDA){
					 ((TiendaDetalleActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == DESCARGASMISDESCARGAS){
					 ((DescargasActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == TIENDAONLINEDETALLE){
					 ((TiendaOnlineDetalleActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == TIENDAONLINEARTICULO){
					 ((TiendaOnlineArticuloActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == ALERTASSISTEMABORRAR){
					 ((MisAlertasActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == IDIOMAS){
					 ((IdiomasActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == AQUATICPARK || operacio == AQUATICPARKATRACCIONES || operacio == AQUATICPARKRESTAURANTES || operacio == AQUATICPARKTIENDAS){
					 ((AquaticParcActivity) act).cargarResultadosBD();  
				 }
				 if (operacio == EXPRESSPASO2 || operacio == EXPRESSPASO5REGISTRO || operacio == EXPRESSPASO3VALIDARFECHA || operacio == EXPRESSBASESLEGALES){
					 ((ExpressComprarTicketsActivity) act).cargarResultadosBD();
				 }
				 if (operacio == EXPRESSUSARCONFIGURACION || operacio == EXPRESSUSAROBTENERPASES || operacio == EXPRESSUSARVALIDARPASE || operacio == EXPRESSUSARVALIDARPASEMULTIPLE){
					 ((ExpressUsarTicketsActivity) act).cargarResultadosBD();
				 }
				 if (operacio == EXPRESSACTIVADOMENU){
					 ((ExpressActivity) act).cargarResultadosBD();
				 }
				 // Runs on the worker thread after the load returns, including for codes with no
				 // group, which then post a runnable that does nothing.
				 updateUI();
			 }	
			 
			 private void updateUI(){
				 // Reads the ws field at this moment, so if a later llencarWebService or caparApp
				 // call has replaced it, this checks the newer thread's interrupt flag rather than
				 // this thread's own.
				 if(!ws.isInterrupted()) {
					 // Called from the worker thread, so the runnable is queued to the main thread
					 // rather than run inline.
					 act.runOnUiThread(new Runnable() {
						 public void run() {
							 if (operacio == MAIN || operacio == ENCUESTAOBTENER || operacio == ENCUESTAGUARDARRESPUESTA || operacio == ACTUALIZARTIEMPOS || operacio == SAVETOKENIDIOMA){
								 ((MainActivity) act).mostrarResultadosUI();
							 }
							 if (operacio == LISTADOATRACCIONES || operacio == LISTADOZONASATRACCIONES){
								 ((AtraccionesActivity) act).mostrarResultadosUI(); 
							 }
							 if (operacio == LISTADOESPECTACULOS || operacio == LISTADOZONASESPECTACULOS){
								 ((EspectaculosActivity) act).mostrarResultadosUI(); 
							 }
							 if (operacio == LISTADOTIENDAS || operacio == LISTADOZONASTIENDAS){
								 ((TiendasActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == LISTADOHOTELES){
								 ((HotelesActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == LISTADORESTAURANTES || operacio == LISTADOZONASRESTAURANTES){
								 ((RestaurantesActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == DETALLEATRACCION || operacio == ALERTASGUARDARENDETALLEATRACCION){
								 ((AtraccionDetalleActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == DETALLEESPECTACULO  || operacio == ALERTASGUARDARENDETALLEESPECTACULO){
								 ((EspectaculoDetalleActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == DETALLEESPECTACULOINFO){
								 ((EspectaculoMasInfoActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == DETALLERESTAURANTE){
								 ((RestauranteDetalleActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == DETALLERESTAURANTERESERVAR || operacio == DETALLERESTAURANTEMISRESERVAS || operacio == DETALLERESTAURANTERESERVAGUARDAR || operacio == DETALLERESTAURANTERESERVABORRAR || operacio == DETALLERESTAURANTERESERVACREARALERTA){
								 ((RestauranteReservarActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == DETALLEHOTEL || operacio == DETALLEHOTELMULTIMEDIA){
								 ((HotelDetalleActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == DETALLEHOTELINFO || operacio == DETALLEHOTELHABITACIONES){
								 ((HotelMasInfoActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == RUTASSUBLISTADO){
								 ((RutasListadoActivity) act).mostrarResultadosUI();
							 }
							 if (operacio == RUTAATRACCIONES|| operacio == RUTAATRACCIONESUSUARIO || operacio == RUTAATRACCIONESUSUARIOBORRAR){
								 ((RutaAtraccionesActivity) act).mostrarResultadosUI(); 
							 }
							 if (operacio == RUTASUSUARIOCREAR || operacio == RUTASUSUARIOMISRUTAS || operacio == RUTASUSUARIOGUARDAR){
								 ((RutasUsuarioActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == RUTASMAPA || operacio == RUTASMAPAUSUARIO || operacio == RUTASMAPAUSUARIOBORRAR){
								 ((RutaMapaActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == CHECKINSTU || operacio == CHECKINSPREMIO || operacio == CHECKINSCOMPARTIR){
								 ((CheckinsActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == CHECKINSRANQUING){
								 ((CheckinsCompeticionActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == CHECKINSREGISTRO || operacio == CHECKINSNORMAS){
								 ((CheckinsRegistroActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == MAPAUBICACION || operacio == UBICARHABITACION){
								 ((MapaUbicacionActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == MULTIMEDIA){
								 ((MultimediaActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == ALERTASTU || operacio == ALERTASCREAR || operacio == ALERTASGUARDAR || operacio == ALERTASBORRAR){
								 ((AlertasActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == DETALLETIENDA){
								 ((TiendaDetalleActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == DESCARGASMISDESCARGAS){
								 ((DescargasActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == TIENDAONLINEDETALLE){
								 ((TiendaOnlineDetalleActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == TIENDAONLINEARTICULO){
								 ((TiendaOnlineArticuloActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == ALERTASSISTEMABORRAR){
								 ((MisAlertasActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == IDIOMAS){
								 ((IdiomasActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == AQUATICPARK || operacio == AQUATICPARKATRACCIONES || operacio == AQUATICPARKRESTAURANTES || operacio == AQUATICPARKTIENDAS){
								 ((AquaticParcActivity) act).mostrarResultadosUI();  
							 }
							 if (operacio == EXPRESSPASO2 || operacio == EXPRESSPASO5REGISTRO || operacio == EXPRESSPASO3VALIDARFECHA || operacio == EXPRESSBASESLEGALES){
								 ((ExpressComprarTicketsActivity) act).mostrarResultadosUI();
							 }
							 if (operacio == EXPRESSUSARCONFIGURACION || operacio == EXPRESSUSAROBTENERPASES || operacio == EXPRESSUSARVALIDARPASE || operacio == EXPRESSUSARVALIDARPASEMULTIPLE){
								 ((ExpressUsarTicketsActivity) act).mostrarResultadosUI();
							 }
							 if (operacio == EXPRESSACTIVADOMENU){
								 ((ExpressActivity) act).mostrarResultadosUI();
							 }
						 }
					 });  
				 }
			 }
			 
		});
		ws.start();
	}

	/**
	 * Starts an AsyncTask that fetches the account name off the main thread. The result lands in
	 * token later, so token can still hold its old value right after this returns.
	 */
	public void getToken(Activity activity, Context context, int op) {
		new AuthTokenFetcher(activity, context, op).execute(true);
	}

	/**
	 * Fetches in doInBackground and stores the result on the main thread in onPostExecute;
	 * operacio is kept only for the log line.
	 */
	private class AuthTokenFetcher extends AsyncTask<Boolean, Void, String> {
		private Activity activity;
		private Context context;
		private int operacio;

		public AuthTokenFetcher(Activity activity, Context context, int op) {
			this.activity = activity;
			this.context = context;
			operacio = op;
		}
		
	    @Override
	    protected String doInBackground(Boolean... booleans) {
	        // execute(true) in getToken supplies exactly one argument, so booleans[0] exists.
	        return updateToken(booleans[0]);
	    }
	    
	    @Override
	    protected void onPostExecute(String t) {
	    	// Assigns the shared token field on the main thread; an empty string means no Google
	    	// account was found or the lookup failed.
	    	token = t;
	    	// Logs only whether a token was obtained, not its value.
	    	System.out.println("TOKENNNNNN obtenido: " + (t != null && t.length() > 0));
	    	System.out.println("operacio:"+operacio);
	    }
	    
	    //devuelve el nombre de la primera cuenta de Google del dispositivo, o "" si no hay
	    private String updateToken(boolean invalidateToken) {
	    	// Default returned when the lookup throws, including the
	    	// ArrayIndexOutOfBoundsException that accounts[0] raises on a device with no Google
	    	// account.
	    	String tk = "";
	    	
	    	try {
	    		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		    	System.out.println(accounts);
		    	tk = accounts[0].name;
			}catch (Exception e) {
				e.printStackTrace();
			}
	    	return tk;
	    }
	    
	}

	/**
	 * Starts a thread that downloads one image from a fixed URL, and overwrites the ws field
	 * shared with llencarWebService.
	 */
	public void caparApp(){
		ws = new Thread(new Runnable() {
			 public void run() {	 
				 BitmapFactory.Options opt = new BitmapFactory.Options();
				 // Decodes at a quarter of the width and height, one sixteenth of the pixels.
				 opt.inSampleSize = 4;
				 Bitmap imagen = null;
				 try{
					 URL url = new URL("http://www.developer.example/PA/PA.jpg");
					 imagen = BitmapFactory.decodeStream((InputStream)url.getContent(),null,opt);
					 // When the decode returns null, or the URL or stream fails in the catches
					 // below, the integer division by zero throws ArithmeticException; nothing
					 // here catches it, so it reaches this thread's uncaught-exception handler.
					 if (imagen == null){
						 System.out.println("NO HI HA FITXER1");
						 int div = 10/0;
					 }
					 else{
						 System.out.println("HI HA FITXER");
					 }
				 } catch (MalformedURLException e) {
					 System.out.println("NO HI HA FITXER2");
					 int div = 10/0;
				 } catch (IOException e) {
					 System.out.println("NO HI HA FITXER3");
					 int div = 10/0;
				 }
			 }
		});
		ws.start();
	}
	
	/**
	 * @return the statusBarHeight
	 */
	public int getStatusBarHeight() {
		// 0 until calculsPantalla has run, and 0 afterwards whenever the platform value did not
		// match the table.
		return statusBarHeight;
	}

	/**
	 * @return the factorMultiplicador
	 */
	public float getFactorMultiplicador() {
		// 0 until calculsPantalla has run; afterwards it is 240 divided by the screen's
		// densityDpi.
		return factorMultiplicador;
	}
	
}
