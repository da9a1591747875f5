/*
 * Shows the check-in screen, either the user's check-in panel (operation 24) or, when started with
 * a true "premio" extra, the result of a prize check-in at a location (operation 40). onCreate
 * sets up the tab bar, the panels and the button listeners, picks the operation and runs it
 * through GeneralController via obtenerresultados. cargarResultadosBD queries the chosen
 * operation, the total points (45) and the rules text (74) into res, res2, res3 and res4.
 * mostrarResultadosUI turns those fields into texts and panel visibility, so it must run after the
 * queries. compartir launches the chosen share target and, when one starts, switches to operation
 * 76 and reloads, and mostrarResultadosUI puts the earlier operation back.
 */
package nortarel.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class CheckinsActivity extends Activity {
	
	private GeneralController gc;
	private Tabbar tab;
	private Navigationback navback;
	
	private View app;
	
	private TextView tv_navmap_titulo;
	
	/**
	 * Operation code handed to gc.llencarWebService and tested by cargarResultadosBD and
	 * mostrarResultadosUI: CHECKINSTU or CHECKINSPREMIO, or CHECKINSCOMPARTIR for one reload after
	 * a share.
	 */
	private int operacio;
	/**
	 * Holds the operation that was active when compartir switched to CHECKINSCOMPARTIR, so
	 * mostrarResultadosUI can restore it.
	 */
	private int operacioSEC;
	
	private ScrollView sv_contenido_pri;
	private ScrollView sv_contenido_sec;
	
	private View ll_sub_bt_left;
	private View ll_sub_bt_right;
	
	private BDController bd;
	/**
	 * First rows of each query: res from operation 40, res2 total points, res3 rules text, res4
	 * share reward; null until a query returns a row.
	 */
	private Resultado res;
	private Resultado res2;
	private Resultado res3;
	private Resultado res4;
	private ArrayList<Resultado> resultados;
	private ArrayList<Resultado> resultados2;
	private ArrayList<Resultado> resultados3;
	private ArrayList<Resultado> resultados4;
	
	private List<Celda> celdasresultado;
	private ListView lv_espectaculos;
	
	private PopUpTextos poptext;
	
	/**
	 * Rules text with newlines turned into HTML breaks; stays null until res3 is loaded, and the
	 * rules popup only sets its text when this is non-null.
	 */
	private String normas;
	
	/**
	 * One-based language index read from a string resource; idioma - 1 indexes gc.strIdiomas, so a
	 * value of 1 selects the first entry.
	 */
	private int idioma;
	
	/**
	 * Location id sent as ubicacionID; set to "" when the intent has no extras.
	 */
	private String id; 
	/**
	 * True when the screen was opened for a prize check-in; decides the layout and whether the
	 * left button reloads operation 40 or 24.
	 */
	private Boolean esParticipar;
	
	private View ll_normas;
	private View ll_participa;
	
	private View ll_boto_compartir;
	private View ll_cuadro_participar;
	private View ll_cuadro_premio;
	private View ll_cuadro_premio_error;
	private TextView tv_puntos;
	private TextView tv_puntos_totales;
	private TextView tv_puntos_totales_error;
	private TextView tv_puntos_totales_participa;
	private TextView tv_error_checkins;
	
	private View ll_compartir;
	private Compartir com_2;
	/**
	 * Text shared by compartir; built from the points of a successful check-in, with the web
	 * string as fallback.
	 */
	private String msgCompartir;
	
	private Thread ws;
	
	GoogleAnalyticsTracker tracker;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkins);
        
        tracker = GoogleAnalyticsTracker.getInstance();
        if (tracker != null){
			tracker.startNewSession("UA-XXXXXXXX-X",10, this);
		}
        // tracker can be null, as the check above allows, so the call sits in a try; the empty
        // catch keeps a tracking failure from stopping onCreate.
        try{
        tracker.trackPageView("/android/checkin_tu_checkin");
        }catch(Exception e){}
        
        this.gc = GeneralController.getInstance();
        
        this.app = this.findViewById(R.id.app);
		
		this.tab = new Tabbar(app,this);
		this.navback = new Navigationback(app,this);
		
		this.tv_navmap_titulo = (TextView) this.findViewById(R.id.tv_navigationmap_seccion);
		this.tv_navmap_titulo.setText(R.string.navmap_checkins);
		
	
		this.idioma = Integer.parseInt(this.getResources().getString(
				R.string.idioma));

		
		this.ll_sub_bt_left = findViewById(R.id.ll_submenu_boton_left);
		this.ll_sub_bt_right = findViewById(R.id.ll_submenu_boton_right);
		
		this.ll_normas = findViewById(R.id.ll_normas);
		this.ll_participa = findViewById(R.id.ll_participa);
		this.ll_boto_compartir = findViewById(R.id.ll_boto_compartir);
		
		this.ll_cuadro_participar = findViewById(R.id.ll_cuadro_participar);
		this.ll_cuadro_premio = findViewById(R.id.ll_cuadro_premio);
		this.ll_cuadro_premio_error = findViewById(R.id.ll_cuadro_premio_error);
		
		
		
		// getExtras() returns null when the intent has no extras, and the resulting exception
		// lands in the catch, which leaves id as "".
		try {
			this.id = this.getIntent().getExtras().getString("id");
		} catch (Exception e) {
			this.id = "";
		}
		
		// Operación de servicio web 24
		this.operacio = gc.CHECKINSTU;
		
		// A token is requested when it is null, empty or the literal text "null"; the current
		// operation is passed along with the request.
		if(this.gc.token == null || this.gc.token.equals("") || this.gc.token.equals("null")){
			this.gc.getToken(this,this,this.operacio);
		}
		
		this.ll_compartir = findViewById(R.id.ll_compartir);
		// Compartir receives the operation as it stands here, which is always CHECKINSTU, because
		// the switch to CHECKINSPREMIO comes later.
		this.com_2 = new Compartir(ll_compartir,this,this.operacio);	
		this.gc.mostrarOocultarIconosXS(this, com_2);
		
		this.ll_boto_compartir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				tracker.trackEvent("checkins", "compartir", "", 1);
				}catch(Exception e){}
				ll_compartir.setVisibility(View.VISIBLE);
			}
		});
		

		
		// getBoolean gives false for a missing key; with no extras at all the exception sets
		// esParticipar to false and the operation stays 24.
		try {
			this.esParticipar = this.getIntent().getExtras().getBoolean("premio");
			// Operación de servicio web 40
			if(this.esParticipar) this.operacio = gc.CHECKINSPREMIO;
		} catch (Exception e) {
			this.esParticipar = false;
		}
		
		// Prize mode shows the prize box and the share button; otherwise the participate box and
		// the participate button are shown.
		if(this.esParticipar){
			this.ll_cuadro_participar.setVisibility(View.GONE);
			this.ll_cuadro_premio.setVisibility(View.VISIBLE);
			this.ll_participa.setVisibility(View.GONE);
			this.ll_boto_compartir.setVisibility(View.VISIBLE);
		}else{
			this.ll_cuadro_participar.setVisibility(View.VISIBLE);
			this.ll_cuadro_premio.setVisibility(View.GONE);
			this.ll_participa.setVisibility(View.VISIBLE);
			this.ll_boto_compartir.setVisibility(View.GONE);

			// The preferences are created lazily; the prize path skips this block, so
			// mostrarResultadosUI repeats the same check.
			if (this.gc.mobileData == null) {
				this.gc.mobileData = new ObscuredSharedPreferences(this,
						this.getSharedPreferences("NORTAREL_PREF_FILE",
								Context.MODE_PRIVATE));
			}
			
			// A stored non-empty nick hides the button that opens CheckinsRegistroActivity.
			if(!this.gc.mobileData.getString("nick", "").equals("")){
				this.ll_participa.setVisibility(View.GONE);
			}
			
		}

		this.sv_contenido_pri = (ScrollView) findViewById(R.id.sv_contenido_pri);
		
		
		// Highlights the left tab and resets the operation to 24 or 40 before reloading, so the
		// reload never reuses the share operation 76.
		this.ll_sub_bt_left.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gc.cambiarBackgroundImg(CheckinsActivity.this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_on);
				gc.cambiarBackgroundImg(CheckinsActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_off);
				sv_contenido_pri.setVisibility(View.VISIBLE);
		
				try{
					tracker.trackEvent("checkins", "ver_tu_checkin", "", 1);
					}catch(Exception e){}
					
				operacio = gc.CHECKINSTU;
				if(esParticipar)operacio = gc.CHECKINSPREMIO;
				
				obtenerresultados();
				
			}					
			
		});
		
		// Opens CheckinsCompeticionActivity; the current screen and its results are left as they
		// are.
		this.ll_sub_bt_right.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					tracker.trackEvent("checkins", "ver_ranking", "", 1);
					}catch(Exception e){}
				Intent intent = new Intent();
				intent.setClass(CheckinsActivity.this, CheckinsCompeticionActivity.class);
				startActivity(intent);
				
			}					
			
		});
		
		this.ll_normas.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try{
					tracker.trackEvent("checkins", "ver_normas", "", 1);
					}catch(Exception e){}
				// Each tap builds a new popup; when the rules are not loaded yet,
				// mostrarResultadosUI later fills this popup through poptext.
				poptext = new PopUpTextos(app,CheckinsActivity.this, gc.TEXTWS);
				if(normas!= null){
		
					poptext.ponerTexto(normas);
				}
				
			}					
			
		});	
		
		this.ll_participa.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// When gc.onesta equals gc.FORAPARC a toast with the general check-in error is
				// shown instead of the registration screen.
				if(gc.onesta == gc.FORAPARC){
					Toast.makeText(CheckinsActivity.this, getResources().getString(R.string.error_checkins_general), Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent();
					intent.setClass(CheckinsActivity.this, CheckinsRegistroActivity.class);
					startActivity(intent);
				}
			}					
			
		});
		
		// Cargar datos
		this.obtenerresultados();	
    
    }
    
    /**
     * The current value of operacio decides which web-service operation gc runs for this activity.
     */
    private void obtenerresultados(){
    	this.gc.llencarWebService(CheckinsActivity.this,this.operacio);
    }
    
	/**
	 * Runs each query synchronously through a fresh BDController: operation 40 or 76 only when
	 * that is the current operation, then total points and rules text on every call.
	 */
	public void cargarResultadosBD() {
		this.tv_puntos = (TextView) findViewById(R.id.tv_puntos);
		this.tv_puntos_totales = (TextView) findViewById(R.id.tv_puntos_totales);
		this.tv_puntos_totales_error = (TextView) findViewById(R.id.tv_puntos_totales_error);
		this.tv_error_checkins = (TextView) findViewById(R.id.tv_error_checkins);
		this.tv_puntos_totales_participa = (TextView) findViewById(R.id.tv_puntos_totales_participa);
		
		// Operation 24 has no per-location query; it relies only on the totals and rules queries
		// below.
		if(this.operacio == gc.CHECKINSPREMIO){	
				
			this.resultados2 = new ArrayList<Resultado>();
			this.bd = new BDController();
			this.bd.conectar(this.operacio);
			this.bd.anadirParamString("token", gc.token);
			System.out.println("token "+ (gc.token != null && gc.token.length() > 0));
			this.bd.anadirParamString("ubicacionID", this.id);
			System.out.println("ubicacionID "+ this.id);
			
			System.out.println("token "+ (gc.token != null && gc.token.length() > 0));
			System.out.println("ubicacionID "+ this.id);
			this.resultados2 = this.bd.lanzarConsulta();
			
			// res is replaced only when the query returns rows. On an empty result it keeps the
			// value from an earlier load. The same holds for res2 and res3.
			if (this.resultados2.size() > 0)
				this.res = this.resultados2.get(0);
		}



		if(this.operacio == gc.CHECKINSCOMPARTIR){
			this.resultados4 = new ArrayList<Resultado>();
			// res4 is cleared first, so an empty reply leaves it null and mostrarResultadosUI
			// skips the share-result block.
			this.res4 = null;
			this.bd = new BDController();
			this.bd.conectar(this.operacio);
			this.bd.anadirParamString("token", gc.token);
			System.out.println("token "+ (gc.token != null && gc.token.length() > 0));
			this.bd.anadirParamString("ubicacionID", this.id);
			System.out.println("ubicacionID "+ this.id);
			
			System.out.println("token "+ (gc.token != null && gc.token.length() > 0));
			System.out.println("ubicacionID "+ this.id);
			this.resultados4 = this.bd.lanzarConsulta();
			
			if (this.resultados4.size() > 0)
				this.res4 = this.resultados4.get(0);
		}

		// Puntos totales del usuario (operación 45)
		this.resultados = new ArrayList<Resultado>();
		// The totals query takes only the token and runs whatever the current operation is.
		this.bd = new BDController();
		this.bd.conectar(gc.CHECKINSTOTALPUNTOS);
		System.out.println("Token "+ (gc.token != null && gc.token.length() > 0));
		this.bd.anadirParamString("token", gc.token);
		this.resultados = this.bd.lanzarConsulta();
		
		if (this.resultados.size() > 0)
			this.res2 = this.resultados.get(0);
		
		// Texto de las normas del juego (operación 74)
		this.resultados3 = new ArrayList<Resultado>();

		this.bd = new BDController();
		this.bd.conectar(gc.CHECKINSNORMAS);
		this.bd.anadirParamString("etiqueta", "checkin_normas_juego");
		// The language code comes from gc.strIdiomas at idioma - 1; for example, idioma 2 sends
		// the second entry.
		this.bd.anadirParamString("idioma",
				this.gc.strIdiomas.get(this.idioma - 1));

		this.resultados3 = this.bd.lanzarConsulta();
		

		if (this.resultados3.size() > 0)
			this.res3 = this.resultados3.get(0);
	}

	/**
	 * Reads the res fields filled by cargarResultadosBD and sets texts and panel visibility; it
	 * finishes by restoring the operation saved before a share.
	 */
	public void mostrarResultadosUI() {
		if (this.gc.mobileData == null) {
			this.gc.mobileData = new ObscuredSharedPreferences(this,
					this.getSharedPreferences("NORTAREL_PREF_FILE",
							Context.MODE_PRIVATE));
		}
		
		// Without a stored nick all three total-points texts are hidden, though the code below
		// still sets their text.
		if(this.gc.mobileData.getString("nick", "").equals("")){
			this.tv_puntos_totales.setVisibility(View.GONE);
			this.tv_puntos_totales_error.setVisibility(View.GONE);
			this.tv_puntos_totales_participa.setVisibility(View.GONE);
		}
		
		if(this.operacio == gc.CHECKINSPREMIO && this.res != null){
			System.out.println("Que es guardado "+res.getGuardado());
			// A saved value of "1" means the check-in counted; any other value shows the error box
			// with the server message.
			if(this.res.getGuardado().equals("1")){

				System.out.println("Entra guardado 1");
				
				String p = new String();
				p = res.getPuntos();
				
				// A null or empty points value becomes "0", so the text reads "0" followed by the
				// points label.
				if (p == null)p = "0";
				if (p.equals("")) p = "0";
				
				int puntos = Integer.parseInt(p);
				
				this.tv_puntos.setText(puntos+" "+getResources().getString(R.string.checkins_puntos));
				
				// For 5 points the message is the congratulation string, the won string, "5", the
				// points label, " - " and the current location name.
				this.msgCompartir =  new String(getString(R.string.checkins_enhorabuena)
				+ " " + getString(R.string.checkins_ganado)+" "+puntos+" "+getResources().getString(R.string.checkins_puntos)+" - "+gc.nombreUbicacionActual);
				
				
				try{
					tracker.trackEvent("checkins", "check-ubicacion", "", 1);
					}catch(Exception e){} 
				if(this.res2!= null){
					
					String pTotales = new String();
					pTotales= res2.getPuntosTotales();
					
					if (pTotales == null) pTotales = "0";
					if (pTotales.equals("")) pTotales = "0";
					
					int puntosTotales = Integer.parseInt(pTotales);
					
					if(this.msgCompartir != null){
						String aux =  this.msgCompartir;
						// Appends the totals, for example ". " plus the totals label plus " 120"
						// when the total is 120.
						this.msgCompartir= new String(aux+". "+getResources().getString(R.string.checkins_puntos_totales)+" "+puntosTotales);
					}
					
					this.tv_puntos_totales.setText(getResources().getString(R.string.checkins_puntos_totales)+" "+puntosTotales);
				}
			}else{
				
				// The prize box is swapped for the error box; the totals then go to the error
				// box's own text.
				this.ll_cuadro_premio.setVisibility(View.GONE);
				this.ll_cuadro_premio_error.setVisibility(View.VISIBLE);
				this.tv_error_checkins.setText(this.res.getMessage());
				
				if(this.res2!= null){
					
					String pTotales = new String();
					pTotales= res2.getPuntosTotales();
					
					if (pTotales == null) pTotales = "0";
					if (pTotales.equals("")) pTotales = "0";
					
					int puntosTotales = Integer.parseInt(pTotales);
					
					this.tv_puntos_totales_error.setText(getResources().getString(R.string.checkins_puntos_totales)+" "+puntosTotales);
				}
			}
		}else if(this.operacio == gc.CHECKINSTU && this.res2!= null){
			String pTotales = new String();
			pTotales= res2.getPuntosTotales();
			
			if (pTotales == null) pTotales = "0";
			if (pTotales.equals("")) pTotales = "0";
			
			int puntosTotales = Integer.parseInt(pTotales);
			
			this.tv_puntos_totales_participa.setText(getResources().getString(R.string.checkins_puntos_totales)+" "+puntosTotales);
		}
		
		if(this.res3 != null){
			this.normas = new String();
			// Newlines become "<br />" because the popup text is treated as HTML; an already open
			// popup gets the new text at once.
			this.normas = res3.getTexto().replace("\n", "<br />");
		
			if(this.poptext!= null){
				this.poptext.ponerTexto(normas);

			}
		}
		
		// Mirrors the prize branch above but reads the share result from res4.
		if(this.operacio == gc.CHECKINSCOMPARTIR && this.res4!= null){
			System.out.println("Que es guardado "+res4.getGuardado());
			if(this.res4.getGuardado().equals("1")){

				System.out.println("Entra guardado 1");
				
				String p = new String();
				p = res4.getPuntos();
				
				if (p == null)p = "0";
				if (p.equals("")) p = "0";
				
				int puntos = Integer.parseInt(p);
				
				this.tv_puntos.setText(puntos+" "+getResources().getString(R.string.checkins_puntos));
				
				this.msgCompartir =  new String(getString(R.string.checkins_enhorabuena)
				+ " " + getString(R.string.checkins_ganado)+" "+puntos+" "+getResources().getString(R.string.checkins_puntos)+" - "+gc.nombreUbicacionActual);
				
				
				try{
					tracker.trackEvent("checkins", "check-ubicacion", "", 1);
					}catch(Exception e){} 
				if(this.res2!= null){
					
					String pTotales = new String();
					pTotales= res2.getPuntosTotales();
					
					if (pTotales == null) pTotales = "0";
					if (pTotales.equals("")) pTotales = "0";
					
					int puntosTotales = Integer.parseInt(pTotales);
					
					if(this.msgCompartir != null){
						String aux =  this.msgCompartir;
						this.msgCompartir= new String(aux+". "+getResources().getString(R.string.checkins_puntos_totales)+" "+puntosTotales);
					}
					
					this.tv_puntos_totales.setText(getResources().getString(R.string.checkins_puntos_totales)+" "+puntosTotales);
				}
			}else{
				
				this.ll_cuadro_premio.setVisibility(View.GONE);
				this.ll_cuadro_premio_error.setVisibility(View.VISIBLE);
				this.tv_error_checkins.setText(this.res4.getMessage());
				
				if(this.res2!= null){
					
					String pTotales = new String();
					pTotales= res2.getPuntosTotales();
					
					if (pTotales == null) pTotales = "0";
					if (pTotales.equals("")) pTotales = "0";
					
					int puntosTotales = Integer.parseInt(pTotales);
					
					this.tv_puntos_totales_error.setText(getResources().getString(R.string.checkins_puntos_totales)+" "+puntosTotales);
				}
			}
		}
		if(this.operacio == gc.CHECKINSCOMPARTIR){
			// Puts back the operation saved in compartir just before switching to 76, even when 76
			// gave no rows, so later refreshes and shares run 24 or 40 again.
			this.operacio = this.operacioSEC;
		}
		
		
	}
	
	/**
	 * Shows the share panel and refreshes which share icons are visible.
	 */
	public void mostrarCompartir(){
		this.ll_compartir.setVisibility(View.VISIBLE);
		this.gc.mostrarOocultarIconosXS(this, com_2);
	}
	
	/**
	 * idXS is the id of the tapped share icon; it sets the text, the subject and a word that must
	 * appear in the target activity's class name.
	 */
	public void compartir(int idXS){
		if (this.res != null) {
			try {
				this.tracker.trackPageView("/android/espectaculos_detalle/"
						+ this.res.getNombre() + "/compartir");
			} catch (Exception e) {
			}
		}
		try {
			this.tracker.trackEvent("checkins", "compartir", "", 2);
		} catch (Exception e) {
		}
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		String paraulabuscar = new String("");
		// Before any successful check-in, the shared text falls back to the web string.
		if(this.msgCompartir == null){
			this.msgCompartir = new String(getString(R.string.nortarel_web));
		}
		
		switch (idXS) {
		// This target receives only the web string; the other cases send msgCompartir with HTML
		// removed by Html.fromHtml.
		case R.id.iv_facebook:
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.nortarel_web));
			paraulabuscar = "facebook";

			break;
		case R.id.iv_twitter:
			
			shareIntent.setType("text/plain");
			if(this.res != null) shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					this.res.getNombre());
			
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					Html.fromHtml(msgCompartir).toString());
			paraulabuscar = "twitter";

			break;
		case R.id.iv_whatsapp:
			shareIntent.setType("text/plain");
			
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					Html.fromHtml(msgCompartir).toString());
			paraulabuscar = "whatsapp";

			break;
		case R.id.iv_gmail:
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					this.gc.nombreUbicacionActual);
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					Html.fromHtml(msgCompartir).toString());
			paraulabuscar = "com.google.android.gm";

			break;
		case R.id.iv_googleplus:
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					Html.fromHtml(msgCompartir).toString());
			paraulabuscar = "com.google.android.apps.plus";

			break;

		default:
			break;
		}
		// Becomes true only when a matching activity was started; only then does the share reload
		// with operation 76.
		Boolean enviar = false;

		// Lists the activities that accept the send intent and launches the first whose class name
		// contains the search word; with no match nothing starts.
		List<ResolveInfo> activityList = getPackageManager()
				.queryIntentActivities(shareIntent, 0);
		for (ResolveInfo app : activityList) {
			System.out.println(app.activityInfo.name);

			if (app.activityInfo.name.contains(paraulabuscar)) {
				ActivityInfo activity = app.activityInfo;
				ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent
						.setComponent(name);
				startActivity(shareIntent);
				enviar = true;
				break;
			}
		}
		
		// Tras compartir se consulta la operación 76 y luego se restaura la anterior
		if (enviar) {
			this.operacioSEC = this.operacio;
			this.operacio = gc.CHECKINSCOMPARTIR;
			this.obtenerresultados();
		}
	}
	
	/**
	 * Requests a garbage collection when the screen pauses, and again in onDestroy; the runtime is
	 * free to ignore the request.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		System.gc();

	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    System.gc(); // call the Garbage collector
	}
	
	/**
	 * Pressing the menu key opens MenuActivity instead of an options menu. Returning false keeps
	 * no options menu, so the next press calls this again.
	 */
	@Override 
    public boolean onCreateOptionsMenu(android.view.Menu menu) { 
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		
		this.startActivity(intent);	
		return false;
    }
   
}
