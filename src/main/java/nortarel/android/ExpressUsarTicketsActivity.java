/*
 * Runs the screen where a user redeems express passes at park attractions by scanning a QR code.
 * At start it asks GeneralController to run the configuration request. The public methods
 * cargarResultadosBD and mostrarResultadosUI, which this class never calls itself, then load data
 * through BDController and apply it to the views: up to four pass tabs, each listing its
 * attractions. Picking an attraction, picking which pass holders use it when there are several,
 * and scanning a code switch operacio to multiple validation and run the request again. After
 * that, the validated view shows a clock and a lock countdown. Both result methods branch on the
 * shared field operacio, so it must not change between them for one request.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ExpressUsarTicketsActivity 
	extends Activity {
		
	private View					 app;
	/**
	 * Tab header (p) and the coloured strip under it (lp) for each of the four tabs;
	 * activarPestana styles them, and mostrarResultadosUI shows one header per pass.
	 */
	private View					 ll_paso1_p1;
	private View					 ll_paso1_lp1;
	private View					 ll_paso1_p2;
	private View					 ll_paso1_lp2;
	private View					 ll_paso1_p3;
	private View					 ll_paso1_lp3;
	private View					 ll_paso1_p4;
	private View					 ll_paso1_lp4;
	private View					 ll_como;
	private View					 ll_escoger_otra;
	private View					 ll_siguiente_mul;
	private View					 ll_otra_mul;
	private View					 ll_scanear;
	private View					 ll_paso1;
	private View					 ll_vista_listado;
	private View					 ll_vista_validado;
	private View					 ll_botones_paso1;
	private View					 ll_botones_paso2;
	private View					 ll_botones_paso3;
	private View					 ll_error_lectura;
	private View					 ll_error_validacion;
	private View					 ll_aviso;
	
	/**
	 * Overlay shown instead of the validated view for attractions whose tipo is "Espectáculo"; it
	 * is tinted with the day's colour from the configuration response.
	 */
	private View					 rl_express_usar_validar_espectaculo;
	
	/**
	 * Row view currently highlighted in the attraction list, or null after montarAtracciones
	 * rebuilds the list; the scan buttons require it together with id_Atraccion_sel.
	 */
	private View					 v_atraccion_sel;
	private View					 ll_usuarios;
	/**
	 * One selectable cell per pass holder: cell n matches tab n and amr index n-1. INVISIBLE
	 * rather than GONE keeps the grid in place while hiding holders who have already used the
	 * chosen attraction.
	 */
	private View					 ll_usuarios_cel1;
	private View					 ll_usuarios_cel2;
	private View					 ll_usuarios_cel3;
	private View					 ll_usuarios_cel4;
	private View					 ll_usuarios_aceptar;
	private View					 ll_err_lec_escanear;
	private View					 ll_err_val_volver;
	
	private View					 ll_express_usar_aviso_cerrar_volver;
	private View					 ll_express_usar_validar_espectaculo_cerrar_volver;
	
	private TextView				 tv_paso1_p1;
	private TextView				 tv_paso1_p2;
	private TextView				 tv_paso1_p3;
	private TextView				 tv_paso1_p4;
	/**
	 * Tens and units digits of the hh:mm:ss clock on the validated view, written by
	 * actualizarTiempo.
	 */
	private TextView				 tv_express_usar_hora_0;
	private TextView				 tv_express_usar_hora_1;
	private TextView				 tv_express_usar_min_0;
	private TextView				 tv_express_usar_min_1;
	private TextView				 tv_express_usar_seg_0;
	private TextView				 tv_express_usar_seg_1;
	
	/**
	 * Tens and units digits of the mm:ss lock countdown, written by MyCount.
	 */
	private TextView				 tv_express_usar_ca_minuto_0;
	private TextView				 tv_express_usar_ca_minuto_1;
	private TextView				 tv_express_usar_ca_segundo_0;
	private TextView				 tv_express_usar_ca_segundo_1;
	
	/**
	 * Shows numpestanyas; prepararVistaValidadoespectaculo makes it blink.
	 */
	private TextView				 tv_express_usar_num_espectaculo;
	private TextView				 tv_express_usar_num_validados;
	private TextView				 tv_express_usar_nombre;
	
	private TextView				 tv_usuarios_nombre_cel1;
	private TextView				 tv_usuarios_nombre_cel2;
	private TextView				 tv_usuarios_nombre_cel3;
	private TextView				 tv_usuarios_nombre_cel4;
	
	private ImageView				 iv_paso1_salir;
	private ImageView				 iv_usuarios_salir;
	private ImageView				 iv_error_lectura_salir;
	private ImageView				 iv_error_validacion_salir;
	private ImageView				 iv_aviso_salir;
	
	private LinearLayout			 ll_atracciones;
	private LinearLayout			 ll_logo_pa;
	private Tabbar                   tab;
		
	private TextView                 tv_navmap_titulo;
	private ImageButton              ib_nav_back;

	
	/**
	 * Rows from the latest BDController query: the configuration row, or the validation response
	 * with one entry per pass hash sent.
	 */
	private ArrayList<Resultado>	 resultados;	
	/**
	 * Rows from the passes query; the per-pass data used by the screen is read separately from
	 * that query's BDController into amr.
	 */
	private ArrayList<Resultado>	 resultados2;	
	/**
	 * First row of the latest query, or a freshly built empty Resultado when that query returned
	 * no rows.
	 */
	private Resultado				 res;
	private BDController	 		 bd;
	private GeneralController		 gc;
	/**
	 * One MatrizResultados per pass, in the order the passes query returns them; tab n shows
	 * amr.get(n-1), and each entry holds that pass's hash and its attraction list.
	 */
	private ArrayList<MatrizResultados>  amr;
	
	/**
	 * Time shown on the validated clock, set by prepararVistaValidado and stepped back one second
	 * per timer tick when timeWS is true.
	 */
	private Date	   				 dvalidacio;

	/**
	 * Which of the four holders take part in the next multiple validation; when there is more than
	 * one tab, at least one must be set before scanning.
	 */
	private boolean				     user1sel,user2sel,user3sel,user4sel;
	private ProgressBar 			 pb_cargando;
	
	/**
	 * contador_finalizado is false only while the lock countdown runs; while it is false, the tab,
	 * back and exit controls show the warning panel instead of acting.
	 */
	private MyCount 				 counter;
	private boolean					 contador_finalizado;
	/**
	 * Lock duration in seconds, parsed from the configuration response; it stays 0 if that
	 * response gave none.
	 */
	private int						 tiempoBloqueoValidacion;
	/**
	 * Colour string from the configuration response, fed to Color.parseColor.
	 */
	private String				 	 colorDeFondoDelDiaExpress;
			
	/**
	 * Ticket count sent to the analytics event for a single validation; a row click sets it to 1,
	 * and each holder toggle adds or subtracts 1.
	 */
	private int						 num_tickets_usar;
	/**
	 * Index of the chosen attraction inside the current pass's results, or -1 for none; it is read
	 * from the row view's id, which montarAtracciones sets to the row index.
	 */
	private int						 id_Atraccion_sel;
	/**
	 * Number of tabs built from amr, between 0 and 4.
	 */
	private int						 numpestanyas;
	/**
	 * Current tab, counted from 1, so amr.get(pestanaActual-1) is its pass.
	 */
	private int						 pestanaActual;
	
	/**
	 * Text returned by the QR scanner, sent as the QR parameter.
	 */
	private String					qr_lleido;
	
	/**
	 * Operation code that selects the branch in cargarResultadosBD and mostrarResultadosUI.
	 */
	private int						operacio;
	
	/**
	 * Validation time as "hh:mm:ss" from the last accepted response; null or empty means the local
	 * time is used.
	 */
	private String					time;

	
	/**
	 * True when dvalidacio came from the response time, which makes the clock tick down.
	 */
	private boolean					timeWS;
	
	/**
	 * timerEsp drives the blinking on the show overlay and timer drives the validated clock; each
	 * is replaced on every new start and cancelled in onDestroy.
	 */
	private Timer					timerEsp;
	private Timer					timer;
	
	/**
	 * Tab numbers (from 1) of the passes sent in the last multiple validation, in the same order
	 * as their hashes; mostrarResultadosUI pairs response entry i with element i.
	 */
	private ArrayList<Integer>		pestanyasvalidar;
	
	/**
	 * Accepted entries in the last multiple validation, shown on the validated view.
	 */
	private int						num_validados;
	
	GoogleAnalyticsTracker 			tracker;

	/**
	 * Binds every view, wires the click handlers and sets the first screen state, and only then
	 * starts the configuration request, so the views and flags the result handlers use already
	 * exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.express_usar_tickets);
		
		gc = GeneralController.getInstance();

		boolean nou_deviceToken = false;
		if (gc.idDispositiu == null) nou_deviceToken = true;
		
		gc.idDispositiu = new String();
		
		if (gc.idDispositiu.equals("")) nou_deviceToken = true;
		
		
		// Fills gc.idDispositiu with the GCM registration id, which cargarResultadosBD later sends
		// as deviceToken. Any exception is swallowed, leaving the empty string set just below.
		if (nou_deviceToken) {
			
			try {
				gc.idDispositiu = new String();
				
		        // checkDevice and checkManifest throw when the device or the manifest lacks GCM
		        // support; the catch below absorbs that.
		        GCMRegistrar.checkDevice(this);
		       
		        GCMRegistrar.checkManifest(this);
		        
		        String regId = GCMRegistrar.getRegistrationId(this);
		        
		        // An empty id means no registration exists yet. register() only starts it and the
		        // id is delivered later, so the empty id is stored for now.
		        if (regId.equals("")) {
		          GCMRegistrar.register(this, Utils.GCMSenderId);
		          gc.idDispositiu = regId;
		        } else {Log.v("", "Already registered: " + regId);
		          gc.idDispositiu = regId;
		        }
		    }catch (Exception e){	}
	    }
		
		tracker = GoogleAnalyticsTracker.getInstance();
		 if (tracker != null) {
			// Starts an analytics session that dispatches queued hits every 10 seconds.
			tracker.startNewSession("UA-10893909-12",10, this );
		 }
		 // The try absorbs the NullPointerException thrown when getInstance returned null, and any
		 // tracking failure.
		 try { tracker.trackPageView("/android/express/usar"); } catch (Exception e) { }
		
		app = findViewById(R.id.app);
		
		ll_paso1 = findViewById(R.id.ll_paso1);
		ll_paso1_p1 = findViewById(R.id.ll_paso1_p1);
		ll_paso1_p2 = findViewById(R.id.ll_paso1_p2);
		ll_paso1_p3 = findViewById(R.id.ll_paso1_p3);
		ll_paso1_p4 = findViewById(R.id.ll_paso1_p4);
		
		
		ll_paso1_lp1 = findViewById(R.id.ll_paso1_lp1);
		ll_paso1_lp2 = findViewById(R.id.ll_paso1_lp2);
		ll_paso1_lp3 = findViewById(R.id.ll_paso1_lp3);
		ll_paso1_lp4 = findViewById(R.id.ll_paso1_lp4);
		
		
		ll_vista_listado = findViewById(R.id.ll_vista_listado);
		ll_vista_validado = findViewById(R.id.ll_vista_validado);
		
		ll_error_lectura = findViewById(R.id.ll_error_lectura);
		ll_error_validacion = findViewById(R.id.ll_error_validacion);
		ll_aviso = findViewById(R.id.ll_aviso);
		ll_scanear = findViewById(R.id.ll_scanear);
		ll_como = findViewById(R.id.ll_como);
		
		ll_escoger_otra = findViewById(R.id.ll_escoger_otra);
		ll_otra_mul = findViewById(R.id.ll_otra_mul);
		ll_siguiente_mul = findViewById(R.id.ll_siguiente_mul);
		
		ll_botones_paso1 = findViewById(R.id.ll_botones_paso1);
		ll_botones_paso2 = findViewById(R.id.ll_botones_paso2);
		ll_botones_paso3 = findViewById(R.id.ll_botones_paso3);
		
		ll_usuarios = findViewById(R.id.ll_usuarios);
		ll_usuarios_cel1 = findViewById(R.id.ll_usuarios_cel1);
		ll_usuarios_cel2 = findViewById(R.id.ll_usuarios_cel2);
		ll_usuarios_cel3 = findViewById(R.id.ll_usuarios_cel3);
		ll_usuarios_cel4 = findViewById(R.id.ll_usuarios_cel4);
		ll_usuarios_aceptar = findViewById(R.id.ll_usuarios_aceptar);
		
		ll_err_lec_escanear = findViewById(R.id.ll_err_lec_escanear);
		ll_err_val_volver = findViewById(R.id.ll_err_val_volver);
		
		
		ll_express_usar_aviso_cerrar_volver = findViewById(R.id.ll_express_usar_aviso_cerrar_volver);
		
		rl_express_usar_validar_espectaculo = findViewById(R.id.rl_express_usar_validar_espectaculo);
		ll_express_usar_validar_espectaculo_cerrar_volver = findViewById(R.id.ll_express_usar_validar_espectaculo_cerrar_volver);
		
		
		tv_paso1_p1 = (TextView)findViewById(R.id.tv_paso1_p1);
		tv_paso1_p2 = (TextView)findViewById(R.id.tv_paso1_p2);
		tv_paso1_p3 = (TextView)findViewById(R.id.tv_paso1_p3);
		tv_paso1_p4 = (TextView)findViewById(R.id.tv_paso1_p4);
		
		tv_express_usar_hora_0 = (TextView)findViewById(R.id.tv_express_usar_hora_0);
		tv_express_usar_hora_1 = (TextView)findViewById(R.id.tv_express_usar_hora_1);
		tv_express_usar_min_0 = (TextView)findViewById(R.id.tv_express_usar_min_0);
		tv_express_usar_min_1 = (TextView)findViewById(R.id.tv_express_usar_min_1);
		tv_express_usar_seg_0 = (TextView)findViewById(R.id.tv_express_usar_seg_0);
		tv_express_usar_seg_1 = (TextView)findViewById(R.id.tv_express_usar_seg_1);
		
		tv_express_usar_ca_minuto_0 = (TextView)findViewById(R.id.tv_express_usar_ca_minuto_0);
		tv_express_usar_ca_minuto_1 = (TextView)findViewById(R.id.tv_express_usar_ca_minuto_1);
		tv_express_usar_ca_segundo_0 = (TextView)findViewById(R.id.tv_express_usar_ca_segundo_0);
		tv_express_usar_ca_segundo_1 = (TextView)findViewById(R.id.tv_express_usar_ca_segundo_1);
		
		tv_express_usar_num_espectaculo = (TextView)findViewById(R.id.tv_express_usar_num_espectaculo);
		
		tv_express_usar_nombre = (TextView)findViewById(R.id.tv_express_usar_nombre);
		
		tv_usuarios_nombre_cel1 = (TextView)findViewById(R.id.tv_usuarios_nombre_cel1);
		tv_usuarios_nombre_cel2 = (TextView)findViewById(R.id.tv_usuarios_nombre_cel2);
		tv_usuarios_nombre_cel3 = (TextView)findViewById(R.id.tv_usuarios_nombre_cel3);
		tv_usuarios_nombre_cel4 = (TextView)findViewById(R.id.tv_usuarios_nombre_cel4);

		tv_express_usar_num_validados = (TextView)findViewById(R.id.tv_express_usar_num_validados);
		
		iv_paso1_salir = (ImageView)findViewById(R.id.iv_paso1_salir);
		iv_usuarios_salir = (ImageView)findViewById(R.id.iv_usuarios_salir);
		
		iv_error_lectura_salir = (ImageView)findViewById(R.id.iv_error_lectura_salir);
		iv_error_validacion_salir = (ImageView)findViewById(R.id.iv_error_validacion_salir);
		iv_aviso_salir = (ImageView)findViewById(R.id.iv_aviso_salir);
		
		ll_atracciones = (LinearLayout)findViewById(R.id.ll_atracciones);
		
		ll_logo_pa = (LinearLayout)findViewById(R.id.ll_logo_pa);
		
		tv_navmap_titulo = (TextView)findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(R.string.navmap_express);
		
		ib_nav_back = (ImageButton)findViewById(R.id.ib_nav_back);
		// The back arrow leaves only when no lock countdown is running; otherwise it swaps the
		// list panel for the warning panel.
		ib_nav_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (contador_finalizado) {
					finish();
				} else {
					ll_paso1.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		// Same rule as the back arrow.
		iv_paso1_salir.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (contador_finalizado) {
					finish();
				} else {
					ll_paso1.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Leaving the holder picker clears all four selections and returns to the list with the
		// first button row.
		iv_usuarios_salir.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				user1sel=false;
				user2sel=false;
				user3sel=false;
				user4sel=false;
				
				ll_paso1.setVisibility(View.VISIBLE);
				ll_vista_listado.setVisibility(View.VISIBLE);
				ll_vista_validado.setVisibility(View.GONE);
				ll_usuarios.setVisibility(View.GONE);
				ll_error_lectura.setVisibility(View.GONE);
				ll_error_validacion.setVisibility(View.GONE);
				ll_aviso.setVisibility(View.GONE);
				
				ll_botones_paso1.setVisibility(View.VISIBLE);
				ll_botones_paso2.setVisibility(View.GONE);
				ll_botones_paso3.setVisibility(View.GONE);
			}
		});
		
		// Returns from the validation error panel to the list, also closing the show overlay.
		iv_error_validacion_salir.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
								
				ll_paso1.setVisibility(View.VISIBLE);
				ll_vista_listado.setVisibility(View.VISIBLE);
				ll_vista_validado.setVisibility(View.GONE);
				ll_error_lectura.setVisibility(View.GONE);
				ll_error_validacion.setVisibility(View.GONE);
				ll_aviso.setVisibility(View.GONE);
				
				rl_express_usar_validar_espectaculo.setVisibility(View.GONE);
								
				ll_botones_paso1.setVisibility(View.VISIBLE);
				ll_botones_paso2.setVisibility(View.GONE);
				ll_botones_paso3.setVisibility(View.GONE);

			}
		});
		
		// Returns from the read error panel to the list; unlike the other exits, it leaves the
		// button rows as they were.
		iv_error_lectura_salir.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
		
				ll_paso1.setVisibility(View.VISIBLE);
				ll_vista_listado.setVisibility(View.VISIBLE);
				ll_vista_validado.setVisibility(View.GONE);
				ll_error_lectura.setVisibility(View.GONE);
				ll_error_validacion.setVisibility(View.GONE);
				ll_aviso.setVisibility(View.GONE);

				rl_express_usar_validar_espectaculo.setVisibility(View.GONE);

			}
		});
		
		// Closing the warning panel goes back to the validated view, not the list, because it only
		// opens while the countdown is running.
		iv_aviso_salir.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {	
		
				ll_paso1.setVisibility(View.VISIBLE);
				ll_vista_listado.setVisibility(View.GONE);
				ll_vista_validado.setVisibility(View.VISIBLE);
				ll_error_lectura.setVisibility(View.GONE);
				ll_error_validacion.setVisibility(View.GONE);
				ll_aviso.setVisibility(View.GONE);

				rl_express_usar_validar_espectaculo.setVisibility(View.GONE);
				
			}
		});
		
		// Initial state: the list panel with the first button row, and every other panel hidden.
		ll_paso1.setVisibility(View.VISIBLE);
		ll_vista_listado.setVisibility(View.VISIBLE);
		ll_vista_validado.setVisibility(View.GONE);
		ll_usuarios.setVisibility(View.GONE);
		
		// Holder cells start hidden; mostrarResultadosUI shows one per pass.
		ll_usuarios_cel1.setVisibility(View.INVISIBLE);
		ll_usuarios_cel2.setVisibility(View.INVISIBLE);
		ll_usuarios_cel3.setVisibility(View.INVISIBLE);
		ll_usuarios_cel4.setVisibility(View.INVISIBLE);
		
		ll_error_lectura.setVisibility(View.GONE);
		ll_error_validacion.setVisibility(View.GONE);
		ll_aviso.setVisibility(View.GONE);

		rl_express_usar_validar_espectaculo.setVisibility(View.GONE);
		
		ll_botones_paso1.setVisibility(View.VISIBLE);
		ll_botones_paso2.setVisibility(View.GONE);
		ll_botones_paso3.setVisibility(View.GONE);
		
		user1sel=false;
		user2sel=false;
		user3sel=false;
		user4sel=false;
		
		
		num_tickets_usar = 0;
		
		pb_cargando = (ProgressBar)findViewById(R.id.pb_cargando);
		
		// -1 means no attraction is chosen, which blocks scanning.
		id_Atraccion_sel = -1;
		
		
		// True so that tabs and back work before any validation.
		contador_finalizado = true;

		
		
		//ClickListener Pestaña 1
		ll_paso1_p1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				System.out.println("Click P1");
				// Switching tabs is refused while the countdown runs. Otherwise the screen resets
				// to the list and tab 1 is styled and rebuilt, which also clears the attraction
				// selection.
				if (contador_finalizado) {
					ll_paso1.setVisibility(View.VISIBLE);
					ll_vista_listado.setVisibility(View.VISIBLE);
					ll_vista_validado.setVisibility(View.GONE);
					ll_error_lectura.setVisibility(View.GONE);
					ll_error_validacion.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.GONE);
					
					ll_botones_paso1.setVisibility(View.VISIBLE);
					ll_botones_paso2.setVisibility(View.GONE);
					ll_botones_paso3.setVisibility(View.GONE);
					
					activarPestana(1);
					montarAtracciones(1);
				} else {
					ll_paso1.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//ClickListener Pestaña 2
		ll_paso1_p2.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				System.out.println("Click P2");
				// Same as tab 1, for tab 2; the header is only visible when a second pass exists.
				if (contador_finalizado) {
					ll_paso1.setVisibility(View.VISIBLE);
					ll_vista_listado.setVisibility(View.VISIBLE);
					ll_vista_validado.setVisibility(View.GONE);
					ll_error_lectura.setVisibility(View.GONE);
					ll_error_validacion.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.GONE);
									
					ll_botones_paso1.setVisibility(View.VISIBLE);
					ll_botones_paso2.setVisibility(View.GONE);
					ll_botones_paso3.setVisibility(View.GONE);
					
					activarPestana(2);
					montarAtracciones(2);
					
				} else {
					ll_paso1.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//ClickListener Pestaña 3
		ll_paso1_p3.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				System.out.println("Click P3");
				// Same as tab 1, for tab 3.
				if (contador_finalizado) {
					ll_paso1.setVisibility(View.VISIBLE);
					ll_vista_listado.setVisibility(View.VISIBLE);
					ll_vista_validado.setVisibility(View.GONE);
					ll_error_lectura.setVisibility(View.GONE);
					ll_error_validacion.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.GONE);
									
					ll_botones_paso1.setVisibility(View.VISIBLE);
					ll_botones_paso2.setVisibility(View.GONE);
					ll_botones_paso3.setVisibility(View.GONE);
					
					activarPestana(3);
					montarAtracciones(3);
				} else {
					ll_paso1.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//ClickListener Pestaña 4
		ll_paso1_p4.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				System.out.println("Click P4");
				// Same as tab 1, for tab 4.
				if (contador_finalizado) {
					ll_paso1.setVisibility(View.VISIBLE);
					ll_vista_listado.setVisibility(View.VISIBLE);
					ll_vista_validado.setVisibility(View.GONE);
					ll_error_lectura.setVisibility(View.GONE);
					ll_error_validacion.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.GONE);	
					
					ll_botones_paso1.setVisibility(View.VISIBLE);
					ll_botones_paso2.setVisibility(View.GONE);
					ll_botones_paso3.setVisibility(View.GONE);
					
					activarPestana(4);
					montarAtracciones(4);
				} else {
					ll_paso1.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//ClickListener Como usar
		ll_como.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the usage instructions screen; nothing comes back from it.
				intent.setClass(ExpressUsarTicketsActivity.this, ExpressComoUsarActivity.class);
				startActivity(intent);
			}
		});
		
		//ClickListener Scanear QR
		ll_scanear.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				System.out.println("id_Atraccion_sel " + id_Atraccion_sel + "v_atraccion_sel" + String.valueOf(v_atraccion_sel));
				// Scanning needs a chosen attraction. With more than one pass, at least one holder
				// must also be chosen, or a toast is shown and no scanner starts.
				if ((v_atraccion_sel != null) && (id_Atraccion_sel > -1)) {
					//Lanzar escaner
					if ((numpestanyas > 1) && (!user1sel) && (!user2sel) && (!user3sel) && (!user4sel)) {
						
						Toast.makeText(ExpressUsarTicketsActivity.this, getString(R.string.express_usar_usuarios_err_usuarios),Toast.LENGTH_SHORT).show();
						
					} else {
				    	// Request code 0 is the one onActivityResult checks; the SCAN_MODE extra
				    	// asks the scanner for QR codes.
				    	Intent intent = new Intent(ExpressUsarTicketsActivity.this, QRActivity.class);		    	
				    	intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				        startActivityForResult(intent, 0);
					}
					
				} else {
					
					Toast.makeText(ExpressUsarTicketsActivity.this, getString(R.string.express_usar_err_no_atraccion),Toast.LENGTH_SHORT).show();
					
				}
			}
		});
		
		//ClickListener Usuarios 1
		ll_usuarios_cel1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// Toggling a holder flips its flag, swaps the cell background and moves
				// num_tickets_usar by one.
				if (user1sel) {
					ll_usuarios_cel1.setBackgroundResource(R.drawable.fondo_paso3_dias_calendario);
					user1sel=false;
					num_tickets_usar = num_tickets_usar -1;
				} else {
					ll_usuarios_cel1.setBackgroundResource(R.drawable.fondo_paso3_dias_calendario_sel);
					user1sel=true;
					num_tickets_usar = num_tickets_usar + 1;
				}
				
				// The continue button looks active while any holder is chosen; its handler repeats
				// the check.
				if ((user1sel) || (user2sel) || (user3sel) || (user4sel)) {
					//Continuar activo
					ll_usuarios_aceptar.setBackgroundResource(R.drawable.fondo_express_continuar);
				} else {
					//Continuar inactivo
					ll_usuarios_aceptar.setBackgroundResource(R.drawable.fondo_express_continuar_off);
				}
			}
		});
		
		//ClickListener Usuarios 2
		ll_usuarios_cel2.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// Same toggle for holder 2.
				if (user2sel) {
					ll_usuarios_cel2.setBackgroundResource(R.drawable.fondo_paso3_dias_calendario);
					user2sel=false;
					num_tickets_usar = num_tickets_usar -1;
				} else {
					ll_usuarios_cel2.setBackgroundResource(R.drawable.fondo_paso3_dias_calendario_sel);
					user2sel=true;
					num_tickets_usar = num_tickets_usar + 1;
				}
				
				if ((user1sel) || (user2sel) || (user3sel) || (user4sel)) {
					//Continuar activo
					ll_usuarios_aceptar.setBackgroundResource(R.drawable.fondo_express_continuar);
				} else {
					//Continuar inactivo
					ll_usuarios_aceptar.setBackgroundResource(R.drawable.fondo_express_continuar_off);
				}
			}
		});
		
		//ClickListener Usuarios 3
		ll_usuarios_cel3.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// Same toggle for holder 3.
				if (user3sel) {
					ll_usuarios_cel3.setBackgroundResource(R.drawable.fondo_paso3_dias_calendario);
					user3sel=false;
					num_tickets_usar = num_tickets_usar -1;
				} else {
					ll_usuarios_cel3.setBackgroundResource(R.drawable.fondo_paso3_dias_calendario_sel);
					user3sel=true;
					num_tickets_usar = num_tickets_usar + 1;
				}
				
				if ((user1sel) || (user2sel) || (user3sel) || (user4sel)) {
					//Continuar activo
					ll_usuarios_aceptar.setBackgroundResource(R.drawable.fondo_express_continuar);
				} else {
					//Continuar inactivo
					ll_usuarios_aceptar.setBackgroundResource(R.drawable.fondo_express_continuar_off);
				}
			}
		});
		
		//ClickListener Usuarios 4
		ll_usuarios_cel4.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// Same toggle for holder 4.
				if (user4sel) {
					ll_usuarios_cel4.setBackgroundResource(R.drawable.fondo_paso3_dias_calendario);
					user4sel=false;
					num_tickets_usar = num_tickets_usar -1;
				} else {
					ll_usuarios_cel4.setBackgroundResource(R.drawable.fondo_paso3_dias_calendario_sel);
					user4sel=true;
					num_tickets_usar = num_tickets_usar + 1;
				}
				
				if ((user1sel) || (user2sel) || (user3sel) || (user4sel)) {
					//Continuar activo
					ll_usuarios_aceptar.setBackgroundResource(R.drawable.fondo_express_continuar);
				} else {
					//Continuar inactivo
					ll_usuarios_aceptar.setBackgroundResource(R.drawable.fondo_express_continuar_off);
				}
			}	
		});
		
		//ClickListener Continuar
		ll_usuarios_aceptar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Continue needs at least one holder. The selections are kept, since the scan and
				// the multiple validation read them, and the screen returns to the list.
				if ((!user1sel) && (!user2sel) && (!user3sel) && (!user4sel)) {
					
					Toast.makeText(ExpressUsarTicketsActivity.this, getString(R.string.express_usar_usuarios_err_usuarios),Toast.LENGTH_SHORT).show();
					
				} else {
					
					ll_paso1.setVisibility(View.VISIBLE);
					ll_vista_listado.setVisibility(View.VISIBLE);
					ll_vista_validado.setVisibility(View.GONE);
					ll_usuarios.setVisibility(View.GONE);
					ll_error_lectura.setVisibility(View.GONE);
					ll_error_validacion.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.GONE);
					
					ll_botones_paso1.setVisibility(View.VISIBLE);
					ll_botones_paso2.setVisibility(View.GONE);
					ll_botones_paso3.setVisibility(View.GONE);
				}
			}
		});
				
		//ClickListener Escoger Otra Atracción
		ll_escoger_otra.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Rebuilds the current tab's list, clearing the chosen attraction, unless the
				// countdown is running.
				if (contador_finalizado) {
					ll_paso1.setVisibility(View.VISIBLE);
					ll_vista_listado.setVisibility(View.VISIBLE);
					ll_vista_validado.setVisibility(View.GONE);
					ll_error_lectura.setVisibility(View.GONE);
					ll_error_validacion.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.GONE);
					
					ll_botones_paso1.setVisibility(View.VISIBLE);
					ll_botones_paso2.setVisibility(View.GONE);
					ll_botones_paso3.setVisibility(View.GONE);
					
					montarAtracciones(pestanaActual);
				} else {
					ll_paso1.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//ClickListener Otra Atraccion
		ll_otra_mul.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Same behaviour as choosing another attraction.
				if (contador_finalizado) {
					ll_paso1.setVisibility(View.VISIBLE);
					ll_vista_listado.setVisibility(View.VISIBLE);
					ll_vista_validado.setVisibility(View.GONE);
					ll_error_lectura.setVisibility(View.GONE);
					ll_error_validacion.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.GONE);
					
					ll_botones_paso1.setVisibility(View.VISIBLE);
					ll_botones_paso2.setVisibility(View.GONE);
					ll_botones_paso3.setVisibility(View.GONE);
					
					montarAtracciones(pestanaActual);
				} else {
					ll_paso1.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.VISIBLE);
			}
			}
		});
		
		//ClickListener Cerrar-Volver Validar Espectaculo
		ll_express_usar_validar_espectaculo_cerrar_volver.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {				
								
				// Closing the show overlay returns to the list and rebuilds the current tab. This
				// clears the selection, so a new attraction must be chosen before scanning.
				ll_paso1.setVisibility(View.VISIBLE);
				ll_vista_listado.setVisibility(View.VISIBLE);
				ll_vista_validado.setVisibility(View.GONE);
				ll_error_lectura.setVisibility(View.GONE);
				ll_error_validacion.setVisibility(View.GONE);
				ll_aviso.setVisibility(View.GONE);
				
				rl_express_usar_validar_espectaculo.setVisibility(View.GONE);
				
				ll_botones_paso1.setVisibility(View.VISIBLE);
				ll_botones_paso2.setVisibility(View.GONE);
				ll_botones_paso3.setVisibility(View.GONE);
				
				montarAtracciones(pestanaActual);
			}
		});
		
		//ClickListener Siguiente
		ll_siguiente_mul.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				// Moves to the next tab when no countdown runs. prepararVistaValidado shows
				// ll_botones_paso3 only when the current tab is not the last, which keeps
				// pestanaActual+1 within the built tabs.
				if (contador_finalizado) {
					ll_paso1.setVisibility(View.VISIBLE);
					ll_vista_listado.setVisibility(View.VISIBLE);
					ll_vista_validado.setVisibility(View.GONE);
					ll_error_lectura.setVisibility(View.GONE);
					ll_error_validacion.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.GONE);
					rl_express_usar_validar_espectaculo.setVisibility(View.GONE);
					
					ll_botones_paso1.setVisibility(View.VISIBLE);
					ll_botones_paso2.setVisibility(View.GONE);
					ll_botones_paso3.setVisibility(View.GONE);
					
					int pest_sig = pestanaActual+1;
					activarPestana(pest_sig);
					montarAtracciones(pest_sig);
				} else {
					ll_paso1.setVisibility(View.GONE);
					ll_aviso.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//ClickListener Error-Escanear QR
		ll_err_lec_escanear.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Retry after a failed read: returns to the list and starts the scanner again if
				// an attraction is still chosen, without repeating the holder check made by the
				// main scan button.
				ll_paso1.setVisibility(View.VISIBLE);
				ll_vista_listado.setVisibility(View.VISIBLE);
				ll_vista_validado.setVisibility(View.GONE);
				ll_error_lectura.setVisibility(View.GONE);
				ll_error_validacion.setVisibility(View.GONE);
				ll_aviso.setVisibility(View.GONE);
				rl_express_usar_validar_espectaculo.setVisibility(View.GONE);
				
				ll_botones_paso1.setVisibility(View.VISIBLE);
				ll_botones_paso2.setVisibility(View.GONE);
				ll_botones_paso3.setVisibility(View.GONE);
				
				if ((v_atraccion_sel != null) && (id_Atraccion_sel > -1)) {
					//Lanzar escaner
			    	Intent intent = new Intent(ExpressUsarTicketsActivity.this, QRActivity.class);		    	
			    	intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			        startActivityForResult(intent, 0);
					
				} else {
					
					Toast.makeText(ExpressUsarTicketsActivity.this, getString(R.string.express_usar_err_no_atraccion),Toast.LENGTH_SHORT).show();
					
				}
			}	
		});
		
		//ClickListener Error-Volver
		ll_err_val_volver.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Back from the validation error panel to the list with the first button row; the
				// selection is kept.
				ll_paso1.setVisibility(View.VISIBLE);
				ll_vista_listado.setVisibility(View.VISIBLE);
				ll_vista_validado.setVisibility(View.GONE);
				ll_error_lectura.setVisibility(View.GONE);
				ll_error_validacion.setVisibility(View.GONE);
				ll_aviso.setVisibility(View.GONE);
				rl_express_usar_validar_espectaculo.setVisibility(View.GONE);
				
				ll_botones_paso1.setVisibility(View.VISIBLE);
				ll_botones_paso2.setVisibility(View.GONE);
				ll_botones_paso3.setVisibility(View.GONE);

			}
		});
		
		//ClickListener Salir de validado
		ll_express_usar_aviso_cerrar_volver.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// Closing this warning returns to the validated view, as iv_aviso_salir does.
				ll_paso1.setVisibility(View.VISIBLE);
				ll_vista_listado.setVisibility(View.GONE);
				ll_vista_validado.setVisibility(View.VISIBLE);
				ll_error_lectura.setVisibility(View.GONE);
				ll_error_validacion.setVisibility(View.GONE);
				ll_aviso.setVisibility(View.GONE);
				rl_express_usar_validar_espectaculo.setVisibility(View.GONE);
				
			}
		});
		
		
		//Lanzamos webservice (operación 84: tickets del usuario)

		operacio = gc.EXPRESSUSARCONFIGURACION;
		// Starts the configuration request; its result handlers build the tabs and lists.
		obtenerresultados();
	}
	

	/**
	 * Shows dvalidacio as six single digits by splitting hours, minutes and seconds into tens and
	 * units: for 14:05:08 it writes 1, 4, 0, 5, 0, 8. When dvalidacio is null, the exception is
	 * caught and only logged.
	 */
	private void actualizarTiempo() {
		
		
		int hours;
		int min;
		int seg;
		int h_dig0;
		int h_dig1;
		int m_dig0;
		int m_dig1;
		int s_dig0;
		int s_dig1;
		
		try {
			
			// The deprecated Date getters read the fields in the default time zone, matching the
			// Calendar used to build dvalidacio.
			hours = dvalidacio.getHours();
			h_dig0 = hours/10;
			h_dig1 = hours-h_dig0*10;
			
			min = dvalidacio.getMinutes();
			m_dig0 = min/10;
			m_dig1 = min-m_dig0*10;
			
			seg = dvalidacio.getSeconds();
			s_dig0 = seg/10;
			s_dig1 = seg-s_dig0*10;
			
			tv_express_usar_hora_0.setText(String.valueOf(h_dig0));
			tv_express_usar_hora_1.setText(String.valueOf(h_dig1));
			
			tv_express_usar_min_0.setText(String.valueOf(m_dig0));
			tv_express_usar_min_1.setText(String.valueOf(m_dig1));
			
			tv_express_usar_seg_0.setText(String.valueOf(s_dig0));
			tv_express_usar_seg_1.setText(String.valueOf(s_dig1));
			
		
		} catch (Exception e) {
			System.out.println("1 ERROR:" + e.getMessage());
		}
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    //Si el modo de ejecución de scaner es QR
	    if (requestCode == 0) {
	        //Si hemos obtenido un dato
	        if (resultCode == RESULT_OK) {
	            //Extraer el String resultado y validarlo (operación 89)
	            // The scanned text is kept for the QR parameter. operacio switches to 89 so both
	            // callbacks take the validation branch.
	            qr_lleido = intent.getStringExtra("result");
	            operacio = gc.EXPRESSUSARVALIDARPASEMULTIPLE;
	    		obtenerresultados();
	        }

	        //Si la lectura a fallado
	        if (resultCode == RESULT_CANCELED) {
	            //Informar al usuario
	        	ll_paso1.setVisibility(View.GONE);
	        	// A cancelled scan hides the list and shows the read error panel, whose buttons
	        	// retry the scan or return to the list; other result codes change nothing.
	        	ll_error_lectura.setVisibility(View.VISIBLE);
	            
	        }
	    }
	}
	
	
	/*** MULTIHILO ***/
	
	private void obtenerresultados() {
		// Hands this activity and operacio to GeneralController.llencarWebService. operacio must
		// be set before this call because both result methods read it.
		System.out.println("Obtengo resultados");
		//Obtenemos los resultados del WebService
		
		gc.llencarWebService(this,operacio);	

	}
	
	/**
	 * Runs the BDController queries for the current operacio and keeps the rows in fields for
	 * mostrarResultadosUI, touching no views. Each query uses a new BDController connected to one
	 * operation code, with its parameters added before lanzarConsulta.
	 */
	public void cargarResultadosBD() {
		System.out.println("Cargar resultados OPERACIO:" + operacio);
		
		if (operacio == gc.EXPRESSUSARCONFIGURACION) {
			System.out.println("cargar resultados if");
			resultados = new ArrayList<Resultado>();
			res = new Resultado();

			bd = new BDController();
			bd.conectar(operacio);
			
			resultados = bd.lanzarConsulta();
			
			// With no rows, res stays the empty Resultado built above, so mostrarResultadosUI sees
			// a non-null res whose getters may return null.
			if (resultados.size() > 0) {
				res = resultados.get(0);
			}
			
			System.out.println("cargar resultados if");
			resultados2 = new ArrayList<Resultado>();

			//Operación 85: envío del deviceToken
			bd = new BDController();
			// Second query for the same step: the user's passes, identified by the device token.
			bd.conectar(gc.EXPRESSUSAROBTENERPASES);
			
			// Logs only whether a token is present, not the token itself.
			System.out.println("deviceToken" + (gc.idDispositiu != null && gc.idDispositiu.length() > 0));
			bd.anadirParamString("deviceToken", gc.idDispositiu);
						
			resultados2 = bd.lanzarConsulta();
			
			// amr comes from this second BDController, so it describes the passes query.
			amr = bd.getArrayMatrizResultados();
			
		}
		
		
		// Single validation for the current tab. amr, pestanaActual and id_Atraccion_sel must be
		// valid here, or the get calls throw IndexOutOfBoundsException.
		if (operacio == gc.EXPRESSUSARVALIDARPASE) {
			System.out.println("cargar resultados if");
			resultados = new ArrayList<Resultado>();
			res = new Resultado();

			bd = new BDController();
			bd.conectar(operacio);
			
			System.out.println("hashPaseExpress " + amr.get(pestanaActual-1).getHashPaseExpress());
			System.out.println("idUbicacion " + amr.get(pestanaActual-1).getResults().get(id_Atraccion_sel).getId());
			System.out.println("QR " + qr_lleido);
			
			bd.anadirParamString("hashPaseExpress",amr.get(pestanaActual-1).getHashPaseExpress());
			bd.anadirParamString("idUbicacion", amr.get(pestanaActual-1).getResults().get(id_Atraccion_sel).getId());
			bd.anadirParamString("QR", qr_lleido);
			
			resultados = bd.lanzarConsulta();
			
			if (resultados.size() > 0) {
				res = resultados.get(0);
			}
	
		}
		
		// Multiple validation sends a list of pass hashes for one attraction and one QR code, and
		// records which tabs they belong to.
		if (operacio == gc.EXPRESSUSARVALIDARPASEMULTIPLE) {
			System.out.println("cargar resultados if");
			resultados = new ArrayList<Resultado>();
			res = new Resultado();

			bd = new BDController();
			bd.conectar(operacio);
			
			// These two lists are filled in step, so index i of pestanyasvalidar names the tab
			// whose hash sits at index i of hashesValidar.
			pestanyasvalidar = new ArrayList<Integer>();
			ArrayList<String> hashesValidar = new ArrayList<String>();
			
			// With a single pass, only the current tab's hash is sent and no holder selection is
			// needed.
			if (numpestanyas == 1) {
				pestanyasvalidar.add(pestanaActual);
				hashesValidar.add(amr.get(pestanaActual-1).getHashPaseExpress());
				
				bd.anadirParamString("hashPaseExpress",amr.get(pestanaActual-1).getHashPaseExpress());
				bd.anadirParamString("idUbicacion", amr.get(pestanaActual-1).getResults().get(id_Atraccion_sel).getId());
				bd.anadirParamString("QR", qr_lleido);
				
			} else {
				
				// With several passes, the chosen holders are added in order 1 to 4. For example,
				// holders 1 and 3 chosen gives hashes [amr0, amr2] and pestanyasvalidar [1, 3].
				if (user1sel) {
					hashesValidar.add(amr.get(0).getHashPaseExpress());
					pestanyasvalidar.add(1);
					System.out.println("Ir a validar pestanya 1");				
				}
				
				if (user2sel) {
					hashesValidar.add(amr.get(1).getHashPaseExpress());
					pestanyasvalidar.add(2);
					System.out.println("Ir a validar pestanya 2");
				}
				
				if (user3sel) {
					hashesValidar.add(amr.get(2).getHashPaseExpress());
					pestanyasvalidar.add(3);
					System.out.println("Ir a validar pestanya 3");
				}
				
				if (user4sel) {
					hashesValidar.add(amr.get(3).getHashPaseExpress());
					pestanyasvalidar.add(4);
					System.out.println("Ir a validar pestanya 4");
				}
				
			}
			
			System.out.println("PestanyasValidar " +pestanyasvalidar);
			System.out.println("hashPaseExpress " + hashesValidar);
			System.out.println("idUbicacion " + amr.get(pestanaActual-1).getResults().get(id_Atraccion_sel).getId());
			System.out.println("QR " + qr_lleido);
									
			// Each hash becomes an element keyed hashPaseExpress inside the pasesExpress array.
			// The location id is taken from the current tab's list at id_Atraccion_sel, which
			// assumes every pass lists the attraction at the same index.
			bd.anadirParamArrayStringKey("pasesExpress", "hashPaseExpress",hashesValidar);
			bd.anadirParamString("idUbicacion", amr.get(pestanaActual-1).getResults().get(id_Atraccion_sel).getId());
			bd.anadirParamString("QR", qr_lleido);
			
			resultados = bd.lanzarConsulta();
			
			if (resultados.size() > 0) {
				res = resultados.get(0);
			}
	
		}
	
	}
	
	
	/**
	 * Applies the rows loaded by cargarResultadosBD to the views for the same operacio; for
	 * validations, it also decides between the validated view and the error panel.
	 */
	public void mostrarResultadosUI() {
		System.out.println("mostrar resultados");
		
		if (operacio == gc.EXPRESSUSARCONFIGURACION) {
			System.out.println("mostrar resultados if");
			
			if (res != null) {
				System.out.println("mostrar resultados if 2");
				
				if (res.getTiempoBloqueoValidacion() != null) {
					System.out.println("Tiempo validación" + res.getTiempoBloqueoValidacion());
					// parseInt throws NumberFormatException if the response field is not a plain
					// integer.
					tiempoBloqueoValidacion = Integer.parseInt(res.getTiempoBloqueoValidacion());
				}
				
				if (res.getColorDeFondoDelDiaExpress() != null) {
					colorDeFondoDelDiaExpress = res.getColorDeFondoDelDiaExpress();
					// Color.parseColor accepts forms such as "#RRGGBB" and throws
					// IllegalArgumentException on anything else.
					ll_logo_pa.setBackgroundColor(Color.parseColor(colorDeFondoDelDiaExpress));
					
					rl_express_usar_validar_espectaculo.setBackgroundColor(Color.parseColor(colorDeFondoDelDiaExpress));
				}
				
			} //res <> null
			
			if (amr != null) {
				System.out.println("Entra <> null");
				
				// Rebuilt from zero so that the count matches the tabs shown by this response.
				numpestanyas = 0;
				
				if (amr.size() != 0) {

					for(int i = 0;i<amr.size();i++) {
						
						// Only the first four passes get a tab and a holder cell; with six passes
						// numpestanyas becomes 4, while amr still holds six entries.
						if (i < 4) {
							
							MatrizResultados mr = amr.get(i);
							
							numpestanyas++;
							
							System.out.println(mr.getNombre() + " " + mr.getApellidos());
							
							// Tab 1 also supplies the name shown on the validated view.
							if (i == 0) {
								ll_paso1_p1.setVisibility(View.VISIBLE);
								ll_paso1_lp1.setBackgroundColor(getResources().getColor(R.color.blaup));
								
								tv_paso1_p1.setText(mr.getNombre() + " " + mr.getApellidos());
								
								tv_express_usar_nombre.setText(mr.getNombre() + " " + mr.getApellidos());
								
								tv_usuarios_nombre_cel1.setText(mr.getNombre() + " " +  mr.getApellidos());
								ll_usuarios_cel1.setVisibility(View.VISIBLE);
								
							}
							if (i == 1) {
								ll_paso1_p2.setVisibility(View.VISIBLE);
								ll_paso1_lp2.setBackgroundColor(getResources().getColor(R.color.blaup));
								
								tv_paso1_p2.setText(mr.getNombre() + " " + mr.getApellidos());
								
								tv_usuarios_nombre_cel2.setText(mr.getNombre() + " " +  mr.getApellidos());
								ll_usuarios_cel2.setVisibility(View.VISIBLE);
								
							}
							if (i == 2) {
								ll_paso1_p3.setVisibility(View.VISIBLE);
								ll_paso1_lp3.setBackgroundColor(getResources().getColor(R.color.blaup));
								
								tv_paso1_p3.setText(mr.getNombre() + " " + mr.getApellidos());
								
								tv_usuarios_nombre_cel3.setText(mr.getNombre() + " " +  mr.getApellidos());
								ll_usuarios_cel3.setVisibility(View.VISIBLE);
								
							}
							if (i == 3) {
								ll_paso1_p4.setVisibility(View.VISIBLE);
								ll_paso1_lp4.setBackgroundColor(getResources().getColor(R.color.blaup));
								
								tv_paso1_p4.setText(mr.getNombre() + " " + mr.getApellidos());
								
								tv_usuarios_nombre_cel4.setText(mr.getNombre() + " " +  mr.getApellidos());
								ll_usuarios_cel4.setVisibility(View.VISIBLE);
								
							}
	
						}
						
					}
				
					tv_express_usar_num_espectaculo.setText(String.valueOf(numpestanyas));
					
					
					// Opens on tab 1, which styles the headers and fills the list from amr.get(0).
					activarPestana(1);
					montarAtracciones(1);

					
				} else {
					
					// An empty pass list closes the screen after a toast.
					Toast.makeText(ExpressUsarTicketsActivity.this, getString(R.string.express_usar_no_tickets),Toast.LENGTH_SHORT).show();
					finish();
					
				}
				
				// The loading spinner is hidden only once passes were received.
				pb_cargando.setVisibility(View.GONE);
				
			} else {
				
				Toast.makeText(ExpressUsarTicketsActivity.this, getString(R.string.express_usar_no_tickets),Toast.LENGTH_SHORT).show();
				finish();
				
			}
			
		}//84
		
		
		// Single validation result: "1" means the pass was accepted.
		if ((operacio == gc.EXPRESSUSARVALIDARPASE) && (res != null)){
			
			if (res.getResult().equals("1")) {
				
				ll_vista_listado.setVisibility(View.GONE);
				
				// Shows go to the coloured show overlay, and every other attraction goes to the
				// validated view.
				if (amr.get(pestanaActual-1).getResults().get(id_Atraccion_sel).getTipo().equals("Espectáculo")) {
					rl_express_usar_validar_espectaculo.setVisibility(View.VISIBLE);
				} else {
					ll_vista_validado.setVisibility(View.VISIBLE);
				}
					
				
				// Marks the attraction used in memory, so the list's check icon and the holder
				// picker reflect it without reloading.
				amr.get(pestanaActual-1).getResults().get(id_Atraccion_sel).setUtilizado("1");
				
				time = res.getTime();
				
				prepararVistaValidado();
				
				// Reports num_tickets_usar as the event value; the try absorbs a null tracker.
				try { tracker.trackEvent("Express","Tickets usados","",num_tickets_usar); } catch (Exception e) { }
				
			} else {
				ll_paso1.setVisibility(View.GONE);
				ll_error_validacion.setVisibility(View.VISIBLE);
			}
			
		}//86
		
		
		// Multiple validation result: each accepted entry counts toward num_validados, marks the
		// attraction used for its pass, hides that holder's cell, and stores its time, so time
		// ends up holding the last accepted entry's value.
		if (operacio == gc.EXPRESSUSARVALIDARPASEMULTIPLE){
			
			num_validados = 0;
			
			if (resultados != null) {
				
				// Entry i is matched with pestanyasvalidar.get(i), so the response must list at
				// most one entry per hash sent, in the same order. For example, with
				// pestanyasvalidar [1, 3] and results ["1", "0"], only tab 1 is marked and
				// num_validados becomes 1.
				for(int i = 0;i<resultados.size();i++) {
					
					Resultado resu = resultados.get(i);
					
					if (resu.getResult().equals("1")) {
						
						//Validado OK
						
						time = resu.getTime();
						
						System.out.println("Validando pestanya " + String.valueOf(pestanyasvalidar.get(i)));

						num_validados++;
						amr.get(pestanyasvalidar.get(i)-1).getResults().get(id_Atraccion_sel).setUtilizado("1");
						if (pestanyasvalidar.get(i) == 1) ll_usuarios_cel1.setVisibility(View.INVISIBLE);
						if (pestanyasvalidar.get(i) == 2) ll_usuarios_cel2.setVisibility(View.INVISIBLE);
						if (pestanyasvalidar.get(i) == 3) ll_usuarios_cel3.setVisibility(View.INVISIBLE);
						if (pestanyasvalidar.get(i) == 4) ll_usuarios_cel4.setVisibility(View.INVISIBLE);
							
						} 
						
					}
				
				// One accepted entry is enough to show the validated view; none shows the
				// validation error panel.
				if (num_validados > 0) {
					ll_vista_listado.setVisibility(View.GONE);
					ll_vista_validado.setVisibility(View.VISIBLE);
					prepararVistaValidado();
					
					try { tracker.trackEvent("Express","Tickets usados","",num_validados); } catch (Exception e) { }
					
				} else {
					ll_paso1.setVisibility(View.GONE);
					ll_error_validacion.setVisibility(View.VISIBLE);
				}
				
			} else {
				// A null row list is handled the same way as a list with no accepted entries.
				ll_paso1.setVisibility(View.GONE);
				ll_error_validacion.setVisibility(View.VISIBLE);
			}
			
			
		}//89
		
	} //mostrarResultadosUI

	
	
	/*** FUNCIONES ***/
	
	private void activarPestana(int pestana){
		// Resets all four tab headers to the off look with white strips, then turns on only the
		// one requested; a value outside 1 to 4 leaves every tab off.
		System.out.println("Activar pestanya " + pestana);
		ll_paso1_p1.setBackgroundResource(R.drawable.fondo_express_paso5_pestana_off);
		ll_paso1_lp1.setBackgroundColor(getResources().getColor(R.color.white));
		
		ll_paso1_p2.setBackgroundResource(R.drawable.fondo_express_paso5_pestana_off);
		ll_paso1_lp2.setBackgroundColor(getResources().getColor(R.color.white));
		
		ll_paso1_p3.setBackgroundResource(R.drawable.fondo_express_paso5_pestana_off);
		ll_paso1_lp3.setBackgroundColor(getResources().getColor(R.color.white));
		
		ll_paso1_p4.setBackgroundResource(R.drawable.fondo_express_paso5_pestana_off);
		ll_paso1_lp4.setBackgroundColor(getResources().getColor(R.color.white));
		
		if (pestana == 1) {
			ll_paso1_p1.setBackgroundResource(R.drawable.fondo_express_paso5_pestana_on);
			ll_paso1_lp1.setBackgroundColor(getResources().getColor(R.color.blaup));
		}
		if (pestana == 2) {
			ll_paso1_p2.setBackgroundResource(R.drawable.fondo_express_paso5_pestana_on);
			ll_paso1_lp2.setBackgroundColor(getResources().getColor(R.color.blaup));
		}
		if (pestana == 3) {
			ll_paso1_p3.setBackgroundResource(R.drawable.fondo_express_paso5_pestana_on);
			ll_paso1_lp3.setBackgroundColor(getResources().getColor(R.color.blaup));
		}
		if (pestana == 4) {
			ll_paso1_p4.setBackgroundResource(R.drawable.fondo_express_paso5_pestana_on);
			ll_paso1_lp4.setBackgroundColor(getResources().getColor(R.color.blaup));
		}
	}
	
	/**
	 * Rebuilds the attraction list for tab pestana (counted from 1) and clears the current
	 * selection. When amr is null or empty it only clears the selection and leaves pestanaActual
	 * unchanged.
	 */
	private void montarAtracciones(int pestana){
		v_atraccion_sel = null;
		id_Atraccion_sel = -1;
		
		if ((amr != null) && (amr.size() > 0)){
			
			pestanaActual = pestana;
			
			// Old rows and separators are removed first, because each call appends a full set.
			ll_atracciones.removeAllViews();
			
			// pestana must be at most amr.size(), or get throws.
			MatrizResultados mr = amr.get(pestana-1);
			
			System.out.println("HASH " + mr.getHashPaseExpress());
			
			ArrayList<Resultado> amrresultados = mr.getResults();
		
			for(int i = 0;i<amrresultados.size();i++) {
				//Obtengo datos
				Resultado r = amrresultados.get(i);
				
				System.out.println("ID " + r.getId());
				
				// Inflated with no parent; addView below attaches it.
				View v = getLayoutInflater().inflate(R.layout.celda_express_atracciones, null);
				// The view id doubles as the row index, which the click handler reads back as
				// id_Atraccion_sel.
				v.setId(i);
				
				ImageView iv0 = (ImageView)v.findViewById(R.id.iv_express_check);
				TextView  tv0 = (TextView)v.findViewById(R.id.tv_express_atraccion);
				ImageView iv1 = (ImageView)v.findViewById(R.id.iv_express_atraccion);
				
				tv0.setText(r.getNombre());
				
				// Used attractions ("1") get the off check icon; every other value gets the on
				// icon.
				if (r.getUtilizado().equals("1")) {
					iv0.setImageResource(R.drawable.check_azul_off);
				} else {
					iv0.setImageResource(R.drawable.check_azul_on);
				}
				
				// Tries the bundled drawable for this id first and falls back to the remote image.
				cargarLogo(iv1,r.getLogo(),r.getId());
				
				v.setOnClickListener(new OnClickListener() {
					
					// On a row click, the previous row loses its highlight, this row gets it and
					// becomes the selection, and num_tickets_usar restarts at 1.
					public void onClick(View v) {
						//Click atraccion
						if (v_atraccion_sel != null) v_atraccion_sel.setBackgroundColor(getResources().getColor(R.color.transparent));
						v.setBackgroundColor(getResources().getColor(R.color.blaucel));
						v_atraccion_sel = v;
						
						id_Atraccion_sel = v.getId();
						
						num_tickets_usar = 1;
						
						// A show opens its overlay and sets contador_finalizado true, which leaves
						// the tabs usable. Other attractions with several passes open the holder
						// picker; with one pass the user goes straight to the scan button.
						if (amr.get(pestanaActual-1).getResults().get(id_Atraccion_sel).getTipo().equals("Espectáculo")) {
							prepararVistaValidadoespectaculo();
							rl_express_usar_validar_espectaculo.setVisibility(View.VISIBLE);
							contador_finalizado = true;
						} else {
						
							if (numpestanyas > 1) {
								//Elegir los usuarios que usan la atracción
								usuariosAtracciones();
								
								ll_paso1.setVisibility(View.GONE);
								ll_usuarios.setVisibility(View.VISIBLE);
							}
						}
						
						
					}
				});
				
				ll_atracciones.addView(v);
				
				// Adds a one-pixel grey separator, full width, after each row.
				if (i < amrresultados.size()) {
					//Relative separador
					RelativeLayout separador = new RelativeLayout(this);
					RelativeLayout.LayoutParams separadorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,1);
					separador.setLayoutParams(separadorParams);
					separador.setBackgroundColor(getResources().getColor(R.color.grist));
					
					ll_atracciones.addView(separador);
				}
				
			}
		
		} //SI AMR no es nul
		
	}
	
	/**
	 * Shows in the holder picker only the holders whose pass has not yet used the chosen
	 * attraction. It uses the same index id_Atraccion_sel in every pass, so all passes must list
	 * attractions in the same order. Passes with no attractions leave their cell as it was.
	 */
	private void usuariosAtracciones() {

		if ((amr != null) && (id_Atraccion_sel != -1) && (amr.size() > 0)){
			
			
			for (int j = 0 ; j < amr.size() ; j++) {
				MatrizResultados mr = amr.get(j);
				System.out.println("HASH " + mr.getHashPaseExpress());
				ArrayList<Resultado> amrresultados = mr.getResults();
				
				if (amrresultados.size() > 0) {
					if (amrresultados.get(id_Atraccion_sel).getUtilizado().equals("1")){
						if (j == 0) ll_usuarios_cel1.setVisibility(View.INVISIBLE);
						if (j == 1) ll_usuarios_cel2.setVisibility(View.INVISIBLE);
						if (j == 2) ll_usuarios_cel3.setVisibility(View.INVISIBLE);
						if (j == 3) ll_usuarios_cel4.setVisibility(View.INVISIBLE);
					} else {
						if (j == 0) ll_usuarios_cel1.setVisibility(View.VISIBLE);
						if (j == 1) ll_usuarios_cel2.setVisibility(View.VISIBLE);
						if (j == 2) ll_usuarios_cel3.setVisibility(View.VISIBLE);
						if (j == 3) ll_usuarios_cel4.setVisibility(View.VISIBLE);
					}
				}
				
			}
		
		} //SI AMR NO ES NUL
		
	}
	
	/**
	 * Sets the attraction image, preferring the packaged drawable named "atraccion_" + id + "_s".
	 * When no such drawable exists, or decoding runs out of memory, it hands the image address img
	 * to BitmapManager instead, sized 191 by 125; failures there are ignored.
	 */
	private void cargarLogo(ImageView iv1,String img,String id) {
		
		try {
			System.out.println("atraccion_" + id + "_s");
			// getIdentifier returns 0 when the drawable is missing, and getDrawable(0) then throws
			// Resources.NotFoundException, which leads to the first fallback.
			int resID = getResources().getIdentifier("atraccion_" + id + "_s", "drawable", getPackageName());
			iv1.setImageDrawable(getResources().getDrawable(resID));
			System.out.println("Entra try exp atrac 1");
		} catch (Exception e) {
			
			System.out.println("Entra catch exp atrac 1");
			try { 			
				BitmapManager.INSTANCE.loadBitmap(img, iv1,191,125); 	
				System.out.println("Entra try exp atrac 2");
			} catch (Exception e1) { }
			
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach
			// the same fallback.
			System.out.println("Entra catch exp atrac 2");
			try { 			
				BitmapManager.INSTANCE.loadBitmap(img, iv1,191,125); 	
				System.out.println("Entra try exp atrac 3");
			} catch (Exception e1) { }			
		} //LOGOS
		
		
	}
	
	/**
	 * Fills the validated view for the current tab and attraction: logo, today's date, the
	 * accepted count, the clock, the button row and the lock countdown. The caller must have a
	 * valid pestanaActual and id_Atraccion_sel.
	 */
	private void prepararVistaValidado() {
		
		ImageView iv_atraccion_validada = (ImageView)findViewById(R.id.iv_atraccion_validada);
		cargarLogo(iv_atraccion_validada, amr.get(pestanaActual-1).getResults().get(id_Atraccion_sel).getLogo(), amr.get(pestanaActual-1).getResults().get(id_Atraccion_sel).getId());
		
		Calendar calendar = Calendar.getInstance();
        TextView tv_express_usar_fecha = (TextView)findViewById(R.id.tv_express_usar_fecha);
        // The date reads as day number, the upper-cased month name in the default locale, and the
        // year.
        String nomMes = calendar.getDisplayName(Calendar.MONTH,Calendar.LONG, Locale.getDefault()).toUpperCase();
        tv_express_usar_fecha.setText(calendar.get(Calendar.DATE) + " " + nomMes + " " + calendar.get(Calendar.YEAR));
        
        tv_express_usar_num_validados.setText(String.valueOf(num_validados));
        
		// Each call replaces the earlier clock Timer with a new one. Its task runs at once and then
		// every 1000 ms on the timer thread, so the view work is posted with runOnUiThread.
		if (timer != null) timer.cancel();
		timer = new Timer();
		
		final TimerTask actualizarHora = new TimerTask() {
			@Override
			public void run() {
				updateUI();
			}
			
			private void updateUI() {
                 runOnUiThread(new Runnable() {
                      @Override
                     public void run() {		
                    	  // With a response time, each tick takes one second off before drawing,
                    	  // so the clock counts down; the first run comes at once, so "14:05:09"
                    	  // is first shown as 14:05:08. Without one, dvalidacio stays fixed at the
                    	  // moment this method ran.
                    	  if (timeWS) {
	                    	  
	                    	  Calendar cal = Calendar.getInstance();							
	  						  cal.setTime(dvalidacio);
	  						  cal.add(Calendar.SECOND, -1);
	  						  dvalidacio = cal.getTime();
                    	  
                    	  }
                    	  actualizarTiempo();
						 
						 
                     }
                });
            }
		};
		
		
		// By default the clock shows the local moment of validation.
		timeWS = false;
		
		dvalidacio = new Date();
		
		if ((time != null) && (!time.equals(""))) {
			
			timeWS = true;
			
			// time must have three colon-separated integer parts; otherwise parts[1] or parts[2]
			// throws ArrayIndexOutOfBoundsException, or parseInt throws NumberFormatException.
			String[] parts = time.split(":"); //separamos por :
			String part1 = parts[0]; // hh
			int ipart1 = Integer.parseInt(part1);
			String part2 = parts[1]; //mm
			int ipart2 = Integer.parseInt(part2);
			String part3 = parts[2]; //ss
			int ipart3 = Integer.parseInt(part3);
			
			Calendar cal = Calendar.getInstance();
						
			// Only the time of day is replaced, so the result falls on today's date; "14:05:09"
			// becomes today at 14:05:09.000.
			cal.set(Calendar.HOUR_OF_DAY, ipart1);
			cal.set(Calendar.MINUTE, ipart2);
			cal.set(Calendar.SECOND, ipart3);
			cal.set(Calendar.MILLISECOND, 0);
			
			dvalidacio = cal.getTime();
			
			System.out.println("AGAFA TEMPS WS");
		}
		
		// Scheduled only after dvalidacio and timeWS are set, because the first run happens
		// straight away.
		timer.schedule(actualizarHora, 0, 1000);
        
        ll_botones_paso1.setVisibility(View.GONE);
        
        System.out.println("NUM_PESTANYAS " + numpestanyas + " PESTANYA_ACTUAL " + pestanaActual);
        
        // One pass, or the last tab, shows ll_botones_paso2; an earlier tab of several shows
        // ll_botones_paso3. For example, tab 2 of 3 shows ll_botones_paso3.
        if ((numpestanyas == 1) || (pestanaActual == numpestanyas)) ll_botones_paso2.setVisibility(View.VISIBLE);
        if ((numpestanyas > 1) && (pestanaActual != numpestanyas)) {
        	ll_botones_paso3.setVisibility(View.VISIBLE);
        }
        
        // Starts the lock; until it ends, the tab and back controls show the warning panel.
        prepararCuentaAtras();
		
		WebView wv_logo = (WebView)findViewById(R.id.wv_logo);
		// This takes colorDeFondoDelDiaExpress from the 84 response, when it carried one, as the
		// logo bar does. Color.parseColor fails on a malformed string.
		if (colorDeFondoDelDiaExpress != null) wv_logo.setBackgroundColor(Color.parseColor(colorDeFondoDelDiaExpress));
		// The animated GIF is loaded from the app's assets into a WebView, and the single-column
		// layout keeps it within the view's width.
		wv_logo.loadUrl("file:///android_asset/gifanimado_pa.gif");
		wv_logo.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		
		// A validated show also starts the blinking counter.
		if  (amr.get(pestanaActual-1).getResults().get(id_Atraccion_sel).getTipo().equals("Espectáculo")) {
			prepararVistaValidadoespectaculo();
		}
		
	}
	
	/**
	 * Starts a fresh countdown of tiempoBloqueoValidacion seconds with one tick per second; 90
	 * gives 90000 ms. The flag is cleared after start so the tab and back controls are locked
	 * until onFinish.
	 */
	private void prepararCuentaAtras() {
		counter = new MyCount(tiempoBloqueoValidacion*1000,1000);
	    counter.start();
	    
	    contador_finalizado=false;
	}
	
	/**
	 * This blinks the pass count by toggling VISIBLE and INVISIBLE every 100 ms. Each call
	 * replaces timerEsp with a new Timer, cancelling the earlier one.
	 */
	private void prepararVistaValidadoespectaculo() {
		if (timerEsp != null) timerEsp.cancel();
		timerEsp = new Timer();
		
		final TimerTask mostrarCantidad = new TimerTask() {
			@Override
			public void run() {
				updateUI();
			}
			
			private void updateUI() {
                 runOnUiThread(new Runnable() {
                      @Override
                     public void run() {		
                    	 
                    	 if (tv_express_usar_num_espectaculo.getVisibility() == View.INVISIBLE)  {
                    		 tv_express_usar_num_espectaculo.setVisibility(View.VISIBLE);
                    	 } else {
                    		 tv_express_usar_num_espectaculo.setVisibility(View.INVISIBLE);
                    	 }
                     }
                });
            }
		};
		
		// Zero delay and a 100 ms period toggle visibility ten times a second, a full on-off blink
		// five times a second, until the timer is replaced or cancelled in onDestroy.
		timerEsp.schedule(mostrarCantidad, 0, 100);
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer threads, so their tasks no longer post work to this finished
		// activity.
		if (timer != null) timer.cancel();
		if (timerEsp != null) timerEsp.cancel();
	}
	
	/*** CUENTA ATRAS ***/
		
	public class MyCount extends CountDownTimer{
	    /**
	     * millisInFuture is the total time and countDownInterval the tick period, both in
	     * milliseconds.
	     */
	    public MyCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }
	    @Override
	    public void onFinish() {
	    	
	    	// Unlocks the tab and back controls and shows the countdown as 00:00.
	    	contador_finalizado = true;
	    	
	    	tv_express_usar_ca_minuto_0.setText("0");
	    	tv_express_usar_ca_minuto_1.setText("0");
	    	tv_express_usar_ca_segundo_0.setText("0");
	    	tv_express_usar_ca_segundo_1.setText("0");
	    }
	    @Override
	    public void onTick(long millisUntilFinished) {
	    	
			int min;
			int seg;
			int m_dig0;
			int m_dig1;
			int s_dig0;
			int s_dig1;
			
			int segundos_total = 0;
			int segundos_restantes = 0;
			int minutos = 0;
	    	
			// Remaining milliseconds are cut down to whole seconds: 89500 ms gives 89 s, that is 1
			// min 29 s, drawn as 0, 1, 2, 9.
			segundos_total = (int) (millisUntilFinished / 1000);
			
			minutos = segundos_total / 60;
			segundos_restantes = segundos_total - (minutos * 60);
			
			min = minutos;
			m_dig0 = min/10;
			m_dig1 = min-m_dig0*10;
						
			seg = segundos_restantes;
			s_dig0 = seg/10;
			s_dig1 = seg-s_dig0*10;
			
			tv_express_usar_ca_minuto_0.setText(String.valueOf(m_dig0));
			tv_express_usar_ca_minuto_1.setText(String.valueOf(m_dig1));
			
			tv_express_usar_ca_segundo_0.setText(String.valueOf(s_dig0));
			tv_express_usar_ca_segundo_1.setText(String.valueOf(s_dig1));
	    	
	    }
	}	//COUNT DOWN
	
	
	@Override
	public void onBackPressed() {
	   // The hardware back key follows the same rule as the on-screen back arrow.
	   if (contador_finalizado) {
		   finish();
	   } else {
		   ll_paso1.setVisibility(View.GONE);
		   ll_aviso.setVisibility(View.VISIBLE);
	   }
	}
	
	
}
