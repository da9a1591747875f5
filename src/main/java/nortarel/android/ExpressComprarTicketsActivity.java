/*
 * Runs a six-step purchase of express tickets inside one activity: an intro, choosing a quantity
 * and a date per ticket, validating each date against a web service, accepting legal terms and
 * paying in PagoPayPalActivity, registering holder data per ticket, and a final confirmation. Each
 * step is a sibling layout, and moving between steps only toggles visibility. Every server call is
 * started by obtenerresultados. The field operacio then selects the branch taken by
 * cargarResultadosBD, which builds and runs the BDController query, and by mostrarResultadosUI,
 * which applies the result to the views. Because of that, operacio must be set before each request
 * and left unchanged until its results have been shown.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Steps share one content view, so going back to an earlier step keeps typed text and chosen dates
 * unless a method rebuilds them explicitly.
 */
public class ExpressComprarTicketsActivity extends Activity{
	
	
	private Navigationback navback;
	/**
	 * Root view of the layout; it is handed to Navigationback and to PopUpTextos.
	 */
	private View app;   
	private BDController bd;          
	/**
	 * Results of the last main query; only the first element is kept in res.
	 */
	private ArrayList<Resultado> resultados; 
	private Resultado res;    
	/**
	 * Results of the legal-text query issued alongside the initial load; its first element goes to
	 * res2.
	 */
	private ArrayList<Resultado> resultados2; 
	private Resultado res2;  
	private GeneralController gc;
	private TextView tv_navmap_titulo;
	private PopUpTextos poptext; 
	private Tabbar tab;
	
	/**
	 * Selects which request obtenerresultados sends and which branch cargarResultadosBD and
	 * mostrarResultadosUI run; compared against gc constants.
	 */
	private int operacio;
	/**
	 * Language number read from a string resource and used 1-based, so idioma 1 picks element 0 of
	 * gc.strIdiomas.
	 */
	private int idioma;  
	
	private View ll_paso1;
	private View ll_paso1_seguir;
	
	private View ll_paso2;
	private View ll_paso2_sel_fecha;
	private View ll_paso2_aceptar;
	private View ll_paso2_atras;
	private View ll_paso2_seguir;
	private LinearLayout ll_paso2_sel_mul_fecha;
	
	private View ll_paso3;
	private View ll_paso3_cel1;
	private View ll_paso3_cel2;
	private View ll_paso3_cel3;
	private View ll_paso3_cel4;
	private View ll_paso3_cel5;
	private View ll_paso3_cel6;
	private View ll_paso3_aceptar;
	
	private View ll_paso4;
	private View ll_paso4_sel;
	private LinearLayout ll_paso4_sel_mul;
	
	private View ll_paso4_atras;
	private View ll_paso4_seguir;
	
	private View ll_paso5;
	private View ll_paso5_formulari;
	private View ll_paso5_formulari_mul;
	private View ll_paso5_seguir;
	private View ll_paso5_p1;
	private View ll_paso5_p2;
	private View ll_paso5_p3;
	private View ll_paso5_p4;
	private View ll_paso5_lp1;
	private View ll_paso5_lp2;
	private View ll_paso5_lp3;
	private View ll_paso5_lp4;
	
	private View ll_paso6;

	private View ll_popup_textos;
	
	private View ll_como_usar_tickets;
	private View ll_usar_tickets;
	
	/**
	 * Dates of the tickets in ticket order, filled by montarPaso4 and read by step 5 to prefill
	 * the date of each tab.
	 */
	private ArrayList<Celda> fechastickets;
	
	/**
	 * True while a registration request is outstanding; it stops the step 5 button from sending a
	 * second one until mostrarResultadosUI clears it.
	 */
	private boolean cargandoResultadosRegistro;
	
	private TextView tv_paso2_cantidad;
	private TextView tv_paso2_max;
	private TextView tv_paso2_dia;
	private TextView tv_paso2_fecha;
	
	private TextView tv_paso3_dia_cel1;
	private TextView tv_paso3_dia_cel2;
	private TextView tv_paso3_dia_cel3;
	private TextView tv_paso3_dia_cel4;
	private TextView tv_paso3_dia_cel5;
	private TextView tv_paso3_dia_cel6;
	private TextView tv_paso3_fecha_cel1;
	private TextView tv_paso3_fecha_cel2;
	private TextView tv_paso3_fecha_cel3;
	private TextView tv_paso3_fecha_cel4;
	private TextView tv_paso3_fecha_cel5;
	private TextView tv_paso3_fecha_cel6;
	
	private TextView tv_paso4_ticket_sexpress;
	private TextView tv_paso4_cantidad;
	private TextView tv_paso4_fecha;
	private TextView tv_paso4_gracias;
	private TextView tv_paso4_bases_legales;
	
	private TextView tv_paso5_email_mul;
	private TextView tv_paso5_seguir;
	
	private TextView tv_paso6_ya_tienes;
	
	private TextView tv_paso3_mes;
	
	private ImageView iv_paso1_salir;
	private ImageView iv_paso2_flecha_up;
	private ImageView iv_paso2_flecha_down;
	private ImageView iv_paso2_flecha_calendario;
	private ImageView iv_paso2_salir;
	private ImageView iv_paso3_salir;
	private ImageView iv_paso4_salir;
	private ImageView iv_paso6_salir;
	
	private ImageButton ib_paso3_ant_mes;
	private ImageButton ib_paso3_sig_mes;
	
	/**
	 * Row of step 2 that receives the date picked in step 3: either the single-date row or one of
	 * the generated multi-ticket rows.
	 */
	private View vista_fecha_sel;
	private DatePicker dp_fechaticket;
	private CalendarView mView;
	
	/**
	 * Number of tickets being bought, kept between 1 and maxCantidad by the arrow handlers.
	 */
	private int cantidad;
	/**
	 * Server limit of tickets per day; it stays 0 until the initial results arrive, so the up
	 * arrow cannot raise cantidad before then.
	 */
	private int maxCantidad;
	/**
	 * Day label and dd-MM-yyyy date waiting for server validation; they are written into the step
	 * 2 row only if the validation accepts them.
	 */
	private String paso3_dia;
	private String paso3_fecha;

	/**
	 * Per-date counts of tickets picked locally in this session (date text in text1, count in
	 * num), used together with the server count to enforce the daily maximum.
	 */
	private ArrayList<Celda> tickets_validados;
	/**
	 * Legal text converted to HTML line breaks; it stays null until res2 has been processed.
	 */
	private String baseslegales;
	
	private CheckBox cb_paso4_acepto;
	
	/**
	 * 1-based index of the step 5 tab whose holder form is being filled when cantidad is above 1.
	 */
	private int paso5_pestana_actual;
	/**
	 * Step 5 tab views and their underline views in matching order, so index i belongs to tab i+1
	 * in both lists.
	 */
	private ArrayList<View> ps;
	private ArrayList<View> lps;
	
	private EditText et_paso5_nombre;
	private EditText et_paso5_apellidos;
	private EditText et_paso5_email;
	private EditText et_paso5_fecha;
	private EditText et_paso5_nombre_mul;
	private EditText et_paso5_apellidos_mul;
	private EditText et_paso5_email_mul;
	private EditText et_paso5_fecha_mul;
	private String nombre;
	private String apellidos;
	private String email;
	private String fecha;
	
	/**
	 * Pass price as sent by the server, forwarded unchanged to the payment activity.
	 */
	private String precioPase;
	
	GoogleAnalyticsTracker tracker;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.express_comprar_tickets);
		gc = GeneralController.getInstance();
		// The GCM lookup runs when the shared device id is missing; the id is then reset to an
		// empty string, and the empty check that follows also triggers the lookup.
		boolean cargarDeviceToken = false;
		if(gc.idDispositiu == null){
			cargarDeviceToken = true;
		}
		gc.idDispositiu = new String();
		if (gc.idDispositiu.equals("")) {
			cargarDeviceToken = true;		
		}
		// getRegistrationId returns an empty string while the device is not registered. In that
		// branch register is only requested, so the stored id stays empty. Any exception inside
		// the block leaves the id as the empty string set on entry.
		if(cargarDeviceToken){
			//registrar ups y recojer el id
			try{
				gc.idDispositiu = new String();
				//registrar ups
				GCMRegistrar.checkDevice(this);			
				GCMRegistrar.checkManifest(this);
				final String regId = GCMRegistrar.getRegistrationId(this);			
				if (regId.equals("")) {
					GCMRegistrar.register(this, Utils.GCMSenderId);
					gc.idDispositiu = regId;
				} else {
					Log.v("", "Already registered: "+regId);
					gc.idDispositiu = regId;
				}
			}catch(Exception e){}
		}
		app = findViewById( R.id.app);    
		
		ll_paso1 = findViewById(R.id.ll_paso1);
		ll_paso1_seguir = findViewById(R.id.ll_paso1_seguir);
		
		ll_paso2 = findViewById(R.id.ll_paso2);
		ll_paso2_sel_fecha = findViewById(R.id.ll_paso2_sel_fecha);
		ll_paso2_aceptar = findViewById(R.id.ll_paso2_aceptar);
		ll_paso2_atras = findViewById(R.id.ll_paso2_atras);
		ll_paso2_seguir = findViewById(R.id.ll_paso2_seguir);
		
		ll_paso3 = findViewById(R.id.ll_paso3);
		ll_paso3_cel1 = findViewById(R.id.ll_paso3_cel1);
		ll_paso3_cel2 = findViewById(R.id.ll_paso3_cel2);
		ll_paso3_cel3 = findViewById(R.id.ll_paso3_cel3);
		ll_paso3_cel4 = findViewById(R.id.ll_paso3_cel4);
		ll_paso3_cel5 = findViewById(R.id.ll_paso3_cel5);
		ll_paso3_cel6 = findViewById(R.id.ll_paso3_cel6);
		ll_paso3_aceptar = findViewById(R.id.ll_paso3_aceptar);
		
		ll_paso4 = findViewById(R.id.ll_paso4);
		ll_paso4_sel = findViewById(R.id.ll_paso4_sel);
		ll_paso4_atras = findViewById(R.id.ll_paso4_atras);
		ll_paso4_seguir = findViewById(R.id.ll_paso4_seguir);
		
		ll_paso5 = findViewById(R.id.ll_paso5);
		ll_paso5_formulari = findViewById(R.id.ll_paso5_formulari);
		ll_paso5_formulari_mul = findViewById(R.id.ll_paso5_formulari_mul);
		ll_paso5_p1 = findViewById(R.id.ll_paso5_p1);
		ll_paso5_p2 = findViewById(R.id.ll_paso5_p2);
		ll_paso5_p3 = findViewById(R.id.ll_paso5_p3);
		ll_paso5_p4 = findViewById(R.id.ll_paso5_p4);
		ll_paso5_lp1 = findViewById(R.id.ll_paso5_lp1);
		ll_paso5_lp2 = findViewById(R.id.ll_paso5_lp2);
		ll_paso5_lp3 = findViewById(R.id.ll_paso5_lp3);
		ll_paso5_lp4 = findViewById(R.id.ll_paso5_lp4);
		ll_paso5_seguir = findViewById(R.id.ll_paso5_seguir);
				
		ll_paso6 = findViewById(R.id.ll_paso6);
		
		ll_popup_textos = findViewById(R.id.ll_popup_textos);
		
		ll_como_usar_tickets = findViewById(R.id.ll_como_usar_tickets);
		ll_usar_tickets = findViewById(R.id.ll_usar_tickets);
		
		tv_paso2_cantidad =  (TextView) findViewById(R.id.tv_paso2_cantidad);
		tv_paso2_max = (TextView) findViewById(R.id.tv_paso2_max);
		tv_paso2_dia= (TextView) findViewById(R.id.tv_paso2_dia);
		tv_paso2_fecha = (TextView) findViewById(R.id.tv_paso2_fecha);
		
		tv_paso3_dia_cel1= (TextView) findViewById(R.id.tv_paso3_dia_cel1);
		tv_paso3_dia_cel2= (TextView) findViewById(R.id.tv_paso3_dia_cel2);
		tv_paso3_dia_cel3= (TextView) findViewById(R.id.tv_paso3_dia_cel3);
		tv_paso3_dia_cel4= (TextView) findViewById(R.id.tv_paso3_dia_cel4);
		tv_paso3_dia_cel5= (TextView) findViewById(R.id.tv_paso3_dia_cel5);
		tv_paso3_dia_cel6= (TextView) findViewById(R.id.tv_paso3_dia_cel6);
		tv_paso3_fecha_cel1= (TextView) findViewById(R.id.tv_paso3_fecha_cel1);
		tv_paso3_fecha_cel2= (TextView) findViewById(R.id.tv_paso3_fecha_cel2);
		tv_paso3_fecha_cel3= (TextView) findViewById(R.id.tv_paso3_fecha_cel3);
		tv_paso3_fecha_cel4= (TextView) findViewById(R.id.tv_paso3_fecha_cel4);
		tv_paso3_fecha_cel5= (TextView) findViewById(R.id.tv_paso3_fecha_cel5);
		tv_paso3_fecha_cel6= (TextView) findViewById(R.id.tv_paso3_fecha_cel6);
		
		tv_paso4_ticket_sexpress= (TextView) findViewById(R.id.tv_paso4_ticket_sexpress);
		tv_paso4_cantidad= (TextView) findViewById(R.id.tv_paso4_cantidad);
		tv_paso4_fecha= (TextView) findViewById(R.id.tv_paso4_fecha);
		tv_paso4_gracias = (TextView) findViewById(R.id.tv_paso4_gracias);
		tv_paso4_bases_legales = (TextView) findViewById(R.id.tv_paso4_bases_legales);
		
		tv_paso5_email_mul = (TextView) findViewById(R.id.tv_paso5_email_mul);
		tv_paso5_seguir = (TextView) findViewById(R.id.tv_paso5_seguir);
		
		tv_paso6_ya_tienes = (TextView) findViewById(R.id.tv_paso6_ya_tienes);
		
		iv_paso1_salir = (ImageView) findViewById(R.id.iv_paso1_salir);
		iv_paso2_flecha_up = (ImageView) findViewById(R.id.iv_paso2_flecha_up);
		iv_paso2_flecha_down = (ImageView) findViewById(R.id.iv_paso2_flecha_down);
		iv_paso2_flecha_calendario = (ImageView) findViewById(R.id.iv_paso2_flecha_calendario);
		iv_paso2_salir = (ImageView) findViewById(R.id.iv_paso2_salir);
		iv_paso3_salir = (ImageView) findViewById(R.id.iv_paso3_salir);
		iv_paso4_salir = (ImageView) findViewById(R.id.iv_paso4_salir);
		iv_paso6_salir = (ImageView) findViewById(R.id.iv_paso6_salir);
		
		dp_fechaticket = (DatePicker) findViewById(R.id.dp_fechaticket);
		
		cb_paso4_acepto = (CheckBox) findViewById(R.id.cb_paso4_acepto);
		et_paso5_nombre = (EditText) findViewById(R.id.et_paso5_nombre);
		et_paso5_apellidos = (EditText) findViewById(R.id.et_paso5_apellidos);
		et_paso5_email = (EditText) findViewById(R.id.et_paso5_email);
		et_paso5_fecha = (EditText) findViewById(R.id.et_paso5_fecha);
		et_paso5_nombre_mul = (EditText) findViewById(R.id.et_paso5_nombre_mul);
		et_paso5_apellidos_mul = (EditText) findViewById(R.id.et_paso5_apellidos_mul);
		et_paso5_email_mul = (EditText) findViewById(R.id.et_paso5_email_mul);
		et_paso5_fecha_mul = (EditText) findViewById(R.id.et_paso5_fecha_mul);
		
		ll_paso2_sel_mul_fecha = (LinearLayout) findViewById(R.id.ll_paso2_sel_mul_fecha);
		ll_paso4_sel_mul = (LinearLayout) findViewById(R.id.ll_paso4_sel_mul);
		
		// Only the intro step and nothing else is visible when the screen opens.
		ll_paso1.setVisibility(View.VISIBLE);
		ll_paso2.setVisibility(View.GONE);
		ll_paso3.setVisibility(View.GONE);
		ll_paso4.setVisibility(View.GONE);
		ll_paso5.setVisibility(View.GONE);
		ll_paso6.setVisibility(View.GONE);
		ll_popup_textos.setVisibility(View.GONE);
		
		// The order of insertion defines the tab numbering that montarPasoP5 and
		// mostrarResultadosUI rely on.
		ps = new ArrayList<View>();
		ps.add(ll_paso5_p1);
		ps.add(ll_paso5_p2);
		ps.add(ll_paso5_p3);
		ps.add(ll_paso5_p4);
		
		lps = new ArrayList<View>();
		lps.add(ll_paso5_lp1);
		lps.add(ll_paso5_lp2);
		lps.add(ll_paso5_lp3);
		lps.add(ll_paso5_lp4);
		
		tracker = GoogleAnalyticsTracker.getInstance();
		if (tracker != null) {
			tracker.startNewSession("UA-00000000-0", 10, this);
		}
		// trackPageView sits in its own try because tracker may be null, and the resulting
		// exception is swallowed.
		try{
			tracker.trackPageView("/android/express/comprar");
		}catch (Exception e) {
		}
		
		idioma = Integer.parseInt(getResources().getString(R.string.idioma));
		navback = new Navigationback(app, this);
		tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(R.string.navmap_express);
		cargandoResultadosRegistro = false;
		//cargamos los valores de los tickets express
		operacio = gc.EXPRESSPASO2;
		obtenerresultados(); 
		
		iv_paso1_salir.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				ExpressComprarTicketsActivity.this.finish();
			}
		});	
		
		ll_paso1_seguir.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				ll_paso1.setVisibility(View.GONE);
				ll_paso2.setVisibility(View.VISIBLE);
			}
		});	
		
		iv_paso2_salir.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				ExpressComprarTicketsActivity.this.finish();
			}
		});	
		
		// Starting at one ticket shows the single-date row; tickets_validados is created before
		// aceptarCantidad, which replaces it anyway.
		cantidad = 1;
		tv_paso2_cantidad.setText(""+cantidad);
		tickets_validados = new ArrayList<Celda>();
		aceptarCantidad();
		// Raising the quantity rebuilds the date rows through aceptarCantidad, discarding every
		// date already chosen and the local per-date counts. For example, going from 2 to 3 with
		// maxCantidad 3 gives three empty rows and an inactive continue button.
		iv_paso2_flecha_up.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				if(cantidad < maxCantidad)
					cantidad++;
				tv_paso2_cantidad.setText(""+cantidad);
				ll_paso2_seguir.setBackgroundResource(R.drawable.fondo_express_continuar_off);	
				aceptarCantidad();
			}
		});	
		
		// Lowering the quantity stops at 1. Reaching 1 switches back to the single-date row;
		// otherwise the multi rows are rebuilt empty.
		iv_paso2_flecha_down.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				if(cantidad > 1)
					cantidad--;
				tv_paso2_cantidad.setText(""+cantidad);
				ll_paso2_seguir.setBackgroundResource(R.drawable.fondo_express_continuar_off);	
				aceptarCantidad();
			}
		});	
		
		// Opening the picker for the single row first releases the row's current date from
		// tickets_validados, so choosing it again is not counted twice.
		ll_paso2_sel_fecha.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				ll_paso2.setVisibility(View.GONE);
				ll_paso3.setVisibility(View.VISIBLE);
				vista_fecha_sel = v;
				descontarFecha(tv_paso2_fecha.getText().toString());
				montarBotones();
			}
		});	
		
		ll_paso2_aceptar.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				aceptarCantidad();
			}
		});	
		
		ll_paso2_atras.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				ll_paso1.setVisibility(View.VISIBLE);
				ll_paso2.setVisibility(View.GONE);
			}
		});	
		
		// Repeats the check of puedeContinuar, because the button stays clickable even while drawn
		// as off. With several tickets, only even children are date rows; for example, cantidad 3
		// gives rows at children 0, 2 and 4 with separators at 1 and 3, and any row with an empty
		// date blocks the move to step 4.
		ll_paso2_seguir.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				boolean puedeContinuar = false;
				boolean vistasLlenas = true;
				if(cantidad == 1){									
					if(!tv_paso2_fecha.getText().equals("")){
						puedeContinuar = true;
					}else{
						puedeContinuar = false;
					}
				}else{
					puedeContinuar = true;
					int contador = 1;
					//las celdas de fecha van intercaladas con separadores
					for (int c = 0; c < ll_paso2_sel_mul_fecha.getChildCount(); c=c+2) {
						View nextChild = ll_paso2_sel_mul_fecha.getChildAt(c);
						TextView view = (TextView) nextChild.findViewById(R.id.tv_paso2_nombre);
						TextView view1 = (TextView) nextChild.findViewById(R.id.tv_paso2_dia);
						TextView tv2 = (TextView) nextChild.findViewById(R.id.tv_paso2_fecha);
						if(tv2.getText().equals("") && contador <= cantidad){
							vistasLlenas = false;
						}
						System.out.println("tv2 "+tv2.getText()+" contador "+contador+" c "+c);
						contador++;
					}
				}
				
				if(puedeContinuar && vistasLlenas){
					puedeContinuar = true;
				}else{
					puedeContinuar = false;
				}
				
				if(puedeContinuar){									
					ll_paso2.setVisibility(View.GONE);
					ll_paso4.setVisibility(View.VISIBLE);
					montarPaso4();
				}else{
					Toast.makeText(ExpressComprarTicketsActivity.this, getString(R.string.express_paso2_fechas_vacias), Toast.LENGTH_SHORT).show();
				}
			}
		});	
		
		iv_paso3_salir.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				ExpressComprarTicketsActivity.this.finish();
			}
		});
		
		
		// Makes the single-date row the default target, so a date accepted from the picker before
		// any row is tapped still has a row to fill.
		if(dp_fechaticket != null){
			vista_fecha_sel = ll_paso2_sel_fecha;
		}
		
		// Each quick cell passes its displayed day label and date to asignarFecha, which sends
		// them for validation rather than writing them directly.
		ll_paso3_cel1.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				asignarFecha(tv_paso3_dia_cel1.getText(),tv_paso3_fecha_cel1.getText());
			}
		});
		
		ll_paso3_cel2.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				asignarFecha(tv_paso3_dia_cel2.getText(),tv_paso3_fecha_cel2.getText());
			}
		});
		
		ll_paso3_cel3.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				asignarFecha(tv_paso3_dia_cel3.getText(),tv_paso3_fecha_cel3.getText());
			}
		});
		
		ll_paso3_cel4.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				asignarFecha(tv_paso3_dia_cel4.getText(),tv_paso3_fecha_cel4.getText());
			}
		});
		
		ll_paso3_cel5.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				asignarFecha(tv_paso3_dia_cel5.getText(),tv_paso3_fecha_cel5.getText());
			}
		});
		
		ll_paso3_cel6.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				asignarFecha(tv_paso3_dia_cel6.getText(),tv_paso3_fecha_cel6.getText());
			}
		});
		
		// Takes the date from the DatePicker instead of a quick cell.
		ll_paso3_aceptar.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				montarFechaDP();
			}
		});
		
		iv_paso4_salir.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				ExpressComprarTicketsActivity.this.finish();
			}
		});
		
		ll_paso4_atras.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				ll_paso2.setVisibility(View.VISIBLE);
				ll_paso4.setVisibility(View.GONE);
			}
		});
		
		// A new popup is built on each tap; its text is set only once the legal text has been
		// loaded.
		tv_paso4_bases_legales.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				poptext = new PopUpTextos(app, ExpressComprarTicketsActivity.this, gc.TEXTWS);
				if(baseslegales != null){
					poptext.ponerTexto(baseslegales);
				}
			}
		});	
		
		// Payment starts only after the terms checkbox is ticked. Price and quantity travel as
		// strings in the extras, and request code 1 is the one onActivityResult waits for.
		ll_paso4_seguir.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {			
				if(!cb_paso4_acepto.isChecked()){
					Toast.makeText(ExpressComprarTicketsActivity.this, ExpressComprarTicketsActivity.this.getResources().getString(R.string.express_paso4_error_debe_aceptar), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(ExpressComprarTicketsActivity.this, getString(R.string.express_paso4_mensaje_ir_a_pago), Toast.LENGTH_LONG).show();
					
					//ir a la pasarela de pago
					   Intent intent = new Intent();
					   intent.setClass(ExpressComprarTicketsActivity.this, PagoPayPalActivity.class);
					   System.out.println("2 PRECIO PASE:"+precioPase);
					   
					   Bundle bund = new Bundle();
					   bund.putString("Precio",precioPase);
					   bund.putString("Cantidad",""+cantidad);				   
					   
					   intent.putExtras(bund);
					   
					   startActivityForResult(intent, 1);
				}
			}
		});
		
		ll_paso5_seguir.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {			
				// The single form and the multi-ticket form hold separate fields, so the fields
				// read depend on cantidad.
				if(cantidad == 1){
					nombre = et_paso5_nombre.getText().toString();
					apellidos = et_paso5_apellidos.getText().toString();
					email = et_paso5_email.getText().toString();
					fecha = et_paso5_fecha.getText().toString();
				}else{
					nombre = et_paso5_nombre_mul.getText().toString();
					apellidos = et_paso5_apellidos_mul.getText().toString();
					email = et_paso5_email_mul.getText().toString();
					fecha = et_paso5_fecha_mul.getText().toString();
				}
				
				boolean condicio;
				// From the second tab on, the email field is hidden, so only name and surnames are
				// required there; the first tab or a single ticket also needs an email.
				if(cantidad > 1 && paso5_pestana_actual > 1){
					condicio = (nombre.trim().equals("")||apellidos.trim().equals(""));
				}else{
					condicio = (nombre.trim().equals("")||email.trim().equals("")||apellidos.trim().equals(""));
				}
				
				if(condicio){
					Toast t = Toast.makeText(ExpressComprarTicketsActivity.this, ExpressComprarTicketsActivity.this.getResources().getString(R.string.error_checkins_registro_valores), Toast.LENGTH_LONG);
					t.show();  
	    		}else{
	    			// While a registration is pending the tap is ignored, so one tab cannot be
	    			// registered twice.
	    			if(!cargandoResultadosRegistro){
	    				//registrar el ticket express
	    				operacio = gc.EXPRESSPASO5REGISTRO;    			
	    				obtenerresultados(); 
	    			}	    			
	    		} 
			}
		});
		
		iv_paso6_salir.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				ExpressComprarTicketsActivity.this.finish();
			}
		});
		
		ll_como_usar_tickets.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
			   Intent intent = new Intent();
			   intent.setClass(ExpressComprarTicketsActivity.this, ExpressComoUsarActivity.class);
			   startActivity(intent);
			}
		});
		
		ll_usar_tickets.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {					
				Intent intent = new Intent();
				   intent.setClass(ExpressComprarTicketsActivity.this, ExpressUsarTicketsActivity.class);
				   startActivity(intent);
			}
		});
	}	
	
	/**
	 * Resets the local per-date counts whenever the quantity changes or is confirmed, then shows
	 * either the single-date row or freshly built rows for each ticket.
	 */
	private void aceptarCantidad(){
		tickets_validados = new ArrayList<Celda>();
		if(cantidad > 1){
			ll_paso2_sel_fecha.setVisibility(View.GONE);
			ll_paso2_sel_mul_fecha.setVisibility(View.VISIBLE);
			montarListadoFechas();
		}else{
			ll_paso2_sel_fecha.setVisibility(View.VISIBLE);
			ll_paso2_sel_mul_fecha.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds one row per ticket, with ids 1 to cantidad and labels such as "ticket 2", plus a
	 * 1-pixel grey separator between rows but not after the last. The list therefore holds
	 * 2*cantidad-1 children with rows at even indices, which the other loops over this list depend
	 * on.
	 */
	private void montarListadoFechas(){
		
		// Remove all views before
        // adding the new ones.
		ll_paso2_sel_mul_fecha.removeAllViews();
		
		for (int i = 1; i <= cantidad; i++) {
			LayoutInflater li = getLayoutInflater();
			View v = li.inflate(R.layout.celda_express_paso2_fechas, null);
			v.setId(i);
			TextView tv0 = (TextView) v.findViewById(R.id.tv_paso2_nombre);
			TextView tv1 = (TextView) v.findViewById(R.id.tv_paso2_dia);
			TextView tv2 = (TextView) v.findViewById(R.id.tv_paso2_fecha);
			tv0.setText(getString(R.string.express_paso2_ticket)+" "+i);
			tv1.setText("");
			tv2.setText("");
			// Tapping a generated row makes that row the target of the step 3 pick, releases its
			// current date from the local counts and refreshes the quick cells.
			v.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {					
					ll_paso2.setVisibility(View.GONE);
					ll_paso3.setVisibility(View.VISIBLE);
					vista_fecha_sel = v;
					TextView tv2 = (TextView) v.findViewById(R.id.tv_paso2_fecha);
					if(!tv2.equals("")){
						descontarFecha(tv2.getText().toString());
					}
					montarBotones();
				}
			});
			ll_paso2_sel_mul_fecha.addView(v);
			if(i < cantidad){
				RelativeLayout ll = new RelativeLayout(this);
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
		                LayoutParams.MATCH_PARENT, 1); 
				ll.setLayoutParams(rlp);
				ll.setBackgroundColor(getResources().getColor(R.color.grist));
				ll_paso2_sel_mul_fecha.addView(ll);
			}
		}
	}
	
	/**
	 * Formats the picker date as zero-padded dd-MM-yyyy, adding 1 to the 0-based month, so day 5
	 * with month index 2 gives "05-03-" followed by the year, the same format the quick cells use.
	 */
	private void montarFechaDP(){
		int mes = dp_fechaticket.getMonth()+1;
		String smes = ""+mes;
		if(mes < 10){
			smes = "0"+mes;
		}
		String sfecha_dp = (dp_fechaticket.getDayOfMonth() < 10 ? "0" : "")+dp_fechaticket.getDayOfMonth()+"-"+smes+"-"+dp_fechaticket.getYear();
		// Only the date fields are overwritten, so the calendar keeps the current time of day and
		// whole-day differences come out close to exact multiples of 86400000 ms.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, dp_fechaticket.getDayOfMonth());
		calendar.set(Calendar.MONTH, dp_fechaticket.getMonth());
		calendar.set(Calendar.YEAR, dp_fechaticket.getYear());
		String nombre_dia = calendar.getDisplayName(Calendar.DAY_OF_WEEK,  Calendar.LONG, Locale.getDefault());
		//calcular si hoy o mañana
		Calendar today =  Calendar.getInstance();
		// Rounded day difference to today. Picking tomorrow gives about -86400000 ms, so diff is
		// -1 and diff2 (measured from tomorrow) is 0. In that case the label of the second quick
		// cell replaces the weekday name, and for today the first cell's label does.
		long diff = Math.round((today.getTimeInMillis() - calendar.getTimeInMillis()) / 86400000.0);
		System.out.println("Diff "+diff);
		Calendar tomorrow = Calendar.getInstance();  
		tomorrow.add(Calendar.DATE, 1);  
		long diff2 = Math.round((tomorrow.getTimeInMillis() - calendar.getTimeInMillis()) / 86400000.0);
		System.out.println("Diff2 "+diff2);
		if(diff == 0){ //hoy
			nombre_dia = tv_paso3_dia_cel1.getText().toString();
		}
		if(diff2 == 0){ //mañana
			nombre_dia = tv_paso3_dia_cel2.getText().toString();
		}
		asignarFecha(GeneralController.capitalize(nombre_dia), sfecha_dp);
	}
	
	/**
	 * Fills the six quick cells with six consecutive dates starting today in dd-MM-yyyy. Only
	 * cells 3 to 6 get a capitalized weekday name; cells 1 and 2 keep the day labels they already
	 * have.
	 */
	protected void montarBotones(){
		Calendar c=Calendar.getInstance();
		System.out.println("Current time => "+c.getTime());
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		String formattedDate = df.format(c.getTime());
		tv_paso3_fecha_cel1.setText(formattedDate);
		c.add(Calendar.DATE, 1);
		formattedDate = df.format(c.getTime());
		tv_paso3_fecha_cel2.setText(formattedDate);
		c.add(Calendar.DATE, 1);
		formattedDate = df.format(c.getTime());		
		tv_paso3_fecha_cel3.setText(formattedDate);
		String day_name = c.getDisplayName(Calendar.DAY_OF_WEEK,  Calendar.LONG, Locale.getDefault());
		tv_paso3_dia_cel3.setText(GeneralController.capitalize(day_name));
		c.add(Calendar.DATE, 1);
		formattedDate = df.format(c.getTime());
		tv_paso3_fecha_cel4.setText(formattedDate);
		day_name = c.getDisplayName(Calendar.DAY_OF_WEEK,  Calendar.LONG, Locale.getDefault());
		tv_paso3_dia_cel4.setText(GeneralController.capitalize(day_name));
		c.add(Calendar.DATE, 1);
		formattedDate = df.format(c.getTime());
		tv_paso3_fecha_cel5.setText(formattedDate);
		day_name = c.getDisplayName(Calendar.DAY_OF_WEEK,  Calendar.LONG, Locale.getDefault());
		tv_paso3_dia_cel5.setText(GeneralController.capitalize(day_name));
		c.add(Calendar.DATE, 1);
		formattedDate = df.format(c.getTime());
		tv_paso3_fecha_cel6.setText(formattedDate);
		day_name = c.getDisplayName(Calendar.DAY_OF_WEEK,  Calendar.LONG, Locale.getDefault());
		tv_paso3_dia_cel6.setText(GeneralController.capitalize(day_name));
	}
	
	/**
	 * Only stores the pending choice and asks the server how many tickets the date already has;
	 * the step 2 row is updated later by mostrarResultadosUI if the date is accepted.
	 */
	private void asignarFecha(CharSequence dia, CharSequence fecha){
		paso3_dia = dia+"";
		paso3_fecha = fecha+"";
		//validar la cantidad disponible para la fecha
		operacio = gc.EXPRESSPASO3VALIDARFECHA;
		obtenerresultados();
	}
	
	/**
	 * Writes the accepted day and date into the row chosen in vista_fecha_sel, returns to step 2
	 * and refreshes the look of the continue button.
	 */
	private void ponerFechaCasillaYCerrar(){
		ll_paso2.setVisibility(View.VISIBLE);
		ll_paso3.setVisibility(View.GONE);
		TextView tv_dia = (TextView)  vista_fecha_sel.findViewById(R.id.tv_paso2_dia);
		TextView tv_fecha = (TextView)  vista_fecha_sel.findViewById(R.id.tv_paso2_fecha);
		tv_dia.setText(paso3_dia);
		tv_fecha.setText(paso3_fecha);
		puedeContinuar();
	}
	
	/**
	 * Uses the same completeness rule as the continue handler, but only switches the button
	 * background between on and off; it does not block navigation.
	 */
	private void puedeContinuar(){
		boolean puedeContinuar = false;
		boolean vistasLlenas = true;
		if(cantidad == 1){									
			if(!tv_paso2_fecha.getText().equals("")){
				puedeContinuar = true;
			}else{
				puedeContinuar = false;
			}
		}else{
			puedeContinuar = true;
			int contador = 1;
			for (int c = 0; c < ll_paso2_sel_mul_fecha.getChildCount(); c=c+2) {
				View nextChild = ll_paso2_sel_mul_fecha.getChildAt(c);
				TextView view = (TextView) nextChild.findViewById(R.id.tv_paso2_nombre);
				TextView view1 = (TextView) nextChild.findViewById(R.id.tv_paso2_dia);
				TextView tv2 = (TextView) nextChild.findViewById(R.id.tv_paso2_fecha);
				if(tv2.getText().equals("") && contador <= cantidad){
					vistasLlenas = false;
				}
				System.out.println("tv2 "+tv2.getText()+" contador "+contador+" c "+c);
				contador++;
			}
		}
		
		if(puedeContinuar && vistasLlenas){
			puedeContinuar = true;
		}else{
			puedeContinuar = false;
		}
		
		if(puedeContinuar){									
			ll_paso2_seguir.setBackgroundResource(R.drawable.fondo_express_continuar);	
		}else{
			ll_paso2_seguir.setBackgroundResource(R.drawable.fondo_express_continuar_off);
		}
	}
	
	/**
	 * Builds the step 4 summary and rebuilds fechastickets from the step 2 rows, so the dates used
	 * in step 5 are the ones shown at the moment of continuing.
	 */
	private void montarPaso4(){
		tv_paso4_gracias.setText(Html.fromHtml(getString(R.string.express_paso4_gracias)));
		fechastickets = new ArrayList<Celda>();
		if(cantidad == 1){
			Celda c = new Celda();
			c.setText1(tv_paso2_fecha.getText()+"");
			fechastickets.add(c);
			ll_paso4_sel.setVisibility(View.VISIBLE);
			ll_paso4_sel_mul.setVisibility(View.GONE);		
			tv_paso4_cantidad.setText(getString(R.string.express_paso4_cantidad)+" "+cantidad);
			tv_paso4_fecha.setText(getString(R.string.express_paso4_para_el)+" "+tv_paso2_fecha.getText());
		}else{
			ll_paso4_sel.setVisibility(View.GONE);
			ll_paso4_sel_mul.setVisibility(View.VISIBLE);		
			
			tv_paso4_ticket_sexpress.setText(cantidad+" "+getString(R.string.express_paso4_tickets_express_max));
			// Remove all views before
	        // adding the new ones.
			ll_paso4_sel_mul.removeAllViews();
			// Copies every even child, which is a date row, into a new row of the summary. A
			// separator is added when c is not the last index; for example, with 5 children,
			// separators go after rows 0 and 2 but not after row 4.
			for (int c = 0; c < ll_paso2_sel_mul_fecha.getChildCount(); c=c+2) {
				View nextChild = ll_paso2_sel_mul_fecha.getChildAt(c);
				TextView tv0 = (TextView) nextChild.findViewById(R.id.tv_paso2_nombre);
				TextView tv1 = (TextView) nextChild.findViewById(R.id.tv_paso2_dia);
				TextView tv2 = (TextView) nextChild.findViewById(R.id.tv_paso2_fecha);
				LayoutInflater li = getLayoutInflater();
				View v = li.inflate(R.layout.celda_express_paso2_fechas, null);
				TextView tv0P4 = (TextView) v.findViewById(R.id.tv_paso2_nombre);
				TextView tv1P4 = (TextView) v.findViewById(R.id.tv_paso2_dia);
				TextView tv2P4 = (TextView) v.findViewById(R.id.tv_paso2_fecha);
				System.out.println("TICKET "+tv0.getText());
				System.out.println("dia "+tv1.getText());
				System.out.println("fecha "+tv2.getText());
				tv0P4.setText(tv0.getText());
				tv1P4.setText(tv1.getText());
				tv2P4.setText(tv2.getText());
				ll_paso4_sel_mul.addView(v);
				Celda cel = new Celda();
				cel.setText1(tv2.getText()+"");
				fechastickets.add(cel);
				if(c < ll_paso2_sel_mul_fecha.getChildCount()-1){
					RelativeLayout ll = new RelativeLayout(this);
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
			                LayoutParams.MATCH_PARENT, 1); 
					ll.setLayoutParams(rlp);
					ll.setBackgroundColor(getResources().getColor(R.color.grist));
					ll_paso4_sel_mul.addView(ll);
				}
			}
		}
	}
	
	/**
	 * Only a payment result with request code 1 and RESULT_OK moves on to step 5; any other result
	 * leaves the user on step 4.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode==1){
			if(resultCode==RESULT_OK){
				montarPasoP5();
				try{
					tracker.trackEvent("Express", "Tickets comprados", "", cantidad);
				}catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Shows the holder form after payment. With one ticket the single form gets the chosen date.
	 * With several tickets the multi form starts on tab 1 with the first ticket's date, and tabs
	 * numbered above cantidad become invisible; for example, cantidad 2 hides tabs 3 and 4.
	 */
	private void montarPasoP5(){
		ll_paso5.setVisibility(View.VISIBLE);
		ll_paso4.setVisibility(View.GONE);
		if(cantidad == 1){
			ll_paso5_formulari.setVisibility(View.VISIBLE);
			ll_paso5_formulari_mul.setVisibility(View.GONE);
			et_paso5_fecha.setText(tv_paso2_fecha.getText());
			tv_paso5_seguir.setText(getString(R.string.express_paso5_finalizar));
		}else{
			ll_paso5_formulari.setVisibility(View.GONE);
			ll_paso5_formulari_mul.setVisibility(View.VISIBLE);	
			// If fechastickets has no first element, the exception is only logged and the date
			// field keeps its previous text.
			try{
				et_paso5_fecha_mul.setText(fechastickets.get(0).getText1());
			}catch (Exception e) {
				System.out.println("Error amb les dates");
			}			
			tv_paso5_seguir.setText(getString(R.string.express_paso5_validar_pasar));
			ll_paso5_seguir.setBackgroundResource(R.drawable.fondo_express_paso5_validar_pasar);			
			ll_paso5_lp1.setBackgroundColor(getResources().getColor(R.color.blaup));
			paso5_pestana_actual = 1;
			for (int i = 1; i <= ps.size(); i++) {
				if(i > cantidad)
					ps.get(i-1).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Before a date validation, every step 3 choice is disabled until mostrarResultadosUI
	 * re-enables it, so two validations of the same pick cannot overlap. A registration sets the
	 * pending flag before the request is sent.
	 */
	private void obtenerresultados(){
		System.out.println("Obtengo resultados");
		if(operacio == gc.EXPRESSPASO3VALIDARFECHA){
			ll_paso3_cel1.setEnabled(false);
			ll_paso3_cel2.setEnabled(false);
			ll_paso3_cel3.setEnabled(false);
			ll_paso3_cel4.setEnabled(false);
			ll_paso3_cel5.setEnabled(false);
			ll_paso3_cel6.setEnabled(false);
			ll_paso3_aceptar.setEnabled(false);
		}
		
		if(operacio == gc.EXPRESSPASO5REGISTRO){
			cargandoResultadosRegistro = true;			
		}
		gc.llencarWebService(this, operacio);
	}
	
	/**
	 * Runs the query that matches operacio through BDController. Only the first result row is
	 * kept, and date parameters are converted from dd-MM-yyyy to yyyy-MM-dd by
	 * cambiarFormatoFecha.
	 */
	public void cargarResultadosBD (){ 
		System.out.println("Cargar resultados OPERACIO:"+operacio);
		// The initial load issues two queries: the main one, whose res is left untouched if it
		// returns nothing, and the legal text for the current language, passed as the string at
		// idioma-1.
		if(operacio == gc.EXPRESSPASO2){
			System.out.println("cargar resultados if");
			resultados = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio); 	
			resultados = bd.lanzarConsulta();
			if(resultados.size()>0){
				res = resultados.get(0);	 
			}
			//segundo servicio bases legales
			resultados2 = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(gc.EXPRESSBASESLEGALES); 	
			bd.anadirParamString("etiqueta", "express_Bases_legales");
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultados2 = bd.lanzarConsulta();
			if(resultados2.size()>0){
				res2 = resultados2.get(0);	 
			}
		} 
		
		// Registration uses the date from the current form and resets res to an empty Resultado,
		// so an empty response never leaves the previous result in place.
		if(operacio == gc.EXPRESSPASO5REGISTRO){
			System.out.println("cargar resultados if");
			resultados = new ArrayList<Resultado>();	
			res = new Resultado();
			bd = new BDController();
			bd.conectar(operacio); 	
			System.out.println("deviceToken:"+(gc.idDispositiu != null && gc.idDispositiu.length() > 0));
			System.out.println("dia:"+cambiarFormatoFecha(fecha));
			System.out.println("nombre:"+nombre);
			System.out.println("apellido:"+apellidos);
			System.out.println("email:"+email);
			bd.anadirParamString("deviceToken",gc.idDispositiu);
			bd.anadirParamString("dia",cambiarFormatoFecha(fecha));
			bd.anadirParamString("nombre",nombre);
			bd.anadirParamString("apellido",apellidos);
			bd.anadirParamString("email",email);
			resultados = bd.lanzarConsulta();
			if(resultados.size()>0){
				res = resultados.get(0);	 
			}
		} 
		
		// Date validation sends the pending date from asignarFecha, converted to yyyy-MM-dd,
		// together with the device token.
		if(operacio == gc.EXPRESSPASO3VALIDARFECHA){
			System.out.println("cargar resultados if");
			resultados = new ArrayList<Resultado>();	
			res = new Resultado();
			bd = new BDController();
			bd.conectar(operacio); 	
			System.out.println("deviceToken "+(gc.idDispositiu != null && gc.idDispositiu.length() > 0));
			System.out.println("dia "+cambiarFormatoFecha(paso3_fecha));
			bd.anadirParamString("deviceToken",gc.idDispositiu);
			bd.anadirParamString("dia",cambiarFormatoFecha(paso3_fecha));
			resultados = bd.lanzarConsulta();
			if(resultados.size()>0){
				res = resultados.get(0);	 
			}
		} 
	}
	
	/**
	 * Applies the results of the last query to the screen according to operacio; the legal text is
	 * refreshed on every call once res2 exists.
	 */
	public void mostrarResultadosUI(){
		System.out.println("mostrar resultados");
		if(operacio == gc.EXPRESSPASO2){
			System.out.println("mostrar resultados if");
			if(res != null){
				System.out.println("mostrar resultados if 2");
				if(res.getNumMaxTiquetsExpressDia() != null){
					// The daily maximum arrives as a string and is parsed to the int that bounds
					// the quantity arrows and the date checks.
					maxCantidad = Integer.parseInt(res.getNumMaxTiquetsExpressDia());
					tv_paso2_max.setText("("+getString(R.string.express_paso2_max)+" "+maxCantidad+")");
				}
				if(res.getPrecioPase() != null){
					precioPase = res.getPrecioPase();
				}	
				System.out.println("1 PRECIO PASE:"+precioPase);
			}
		}
		if(res2 != null){
			baseslegales = new String();
			// Newlines become HTML line breaks because the popup shows the text as HTML.
			baseslegales = res2.getTexto().replace("\n","<br />");
		}
		if(operacio == gc.EXPRESSPASO5REGISTRO){
			if(res != null){
				if(res.getAltaExpress() != null){
					// An alta value of "1" means the ticket was registered. A single ticket, or
					// the last tab of several, ends on step 6 with the keyboard hidden; otherwise
					// the next tab is activated.
					if(res.getAltaExpress().equals("1")){	
						//finalizar o ir a la siguiente pestaña
						if(cantidad == 1 || paso5_pestana_actual == cantidad){
							ll_paso5.setVisibility(View.GONE);
							ll_paso6.setVisibility(View.VISIBLE);
							//ocultar el teclado
							this.getWindow().setSoftInputMode(
							      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							if(cantidad > 1){
								tv_paso6_ya_tienes.setText(getString(R.string.express_paso6_ya_tienes_tus)+" "+cantidad+" "+getString(R.string.express_paso6_tickets_express_max));
							}							
						}else{							
							// Moves to the next tab, highlights only its tab and underline, clears
							// name and surnames, and loads that ticket's date from fechastickets
							// at the 0-based index paso5_pestana_actual-1.
							paso5_pestana_actual++;
							for (int i = 0; i < ps.size(); i++) {
								if(i+1 == paso5_pestana_actual){
									ps.get(i).setBackgroundResource(R.drawable.fondo_express_paso5_pestana_on);
									lps.get(i).setBackgroundColor(getResources().getColor(R.color.blaup));
								}else{
									ps.get(i).setBackgroundResource(R.drawable.fondo_express_paso5_pestana_off);
									lps.get(i).setBackgroundColor(getResources().getColor(R.color.white));
								}
							}
							//cargar datos
							et_paso5_nombre_mul.setText("");
							et_paso5_apellidos_mul.setText("");
							try{
								et_paso5_fecha_mul.setText(fechastickets.get(paso5_pestana_actual-1).getText1());
							}catch (Exception e) {
								System.out.println("Error amb les dates");
							}
							// The email is asked for only on the first tab, which is why the step
							// 5 check skips it on later tabs.
							if(paso5_pestana_actual > 1){
								tv_paso5_email_mul.setVisibility(View.GONE);
								et_paso5_email_mul.setVisibility(View.GONE);
							}
							if(paso5_pestana_actual == cantidad){
								tv_paso5_seguir.setText(getString(R.string.express_paso5_finalizar));
							}
						}						
					}else{
						Toast.makeText(this, "ERROR 1", Toast.LENGTH_LONG).show();
					}
				}
			}else{
				Toast.makeText(this, "ERROR 2", Toast.LENGTH_LONG).show();
			}
			
			// The pending flag is cleared whatever the registration outcome was, allowing another
			// attempt.
			cargandoResultadosRegistro = false;		
		}
		if(operacio == gc.EXPRESSPASO3VALIDARFECHA){
			if(res != null){
				// A result of "-1" carries a server message to show. Any other result is the
				// number of tickets already registered for the date, and it must be below
				// maxCantidad before local picks are counted.
				if(!res.getResult().equals("-1")){
					int num_val = Integer.parseInt(res.getResult());	
					if(num_val < maxCantidad){
						boolean fecha_ya_consultada = false;
						int num_tickets_fecha = 0;
						// Counts the pick locally. A date seen before has its count raised, and
						// that new count enters the sum. A new date starts at 1 but adds 0 to the
						// sum. With maxCantidad 4 and a server count of 2, the first pick gives
						// 0+2 and is accepted, the second gives 2+2 and is accepted, and the third
						// gives 3+2 and is rejected, with its count restored to 2.
						for (int i = 0; i < tickets_validados.size(); i++) {
							if(tickets_validados.get(i).getText1().equals(paso3_fecha)){
								fecha_ya_consultada = true;
								num_tickets_fecha = tickets_validados.get(i).getNum();
								num_tickets_fecha++;
								tickets_validados.get(i).setNum(num_tickets_fecha);
							}
						}
						if(!fecha_ya_consultada){
							Celda cel = new Celda();
							cel.setText1(paso3_fecha);
							cel.setNum(1);
							tickets_validados.add(cel);
						}
						if((num_tickets_fecha+num_val) > maxCantidad){
							Toast.makeText(this, getString(R.string.express_paso3_err_maximo), Toast.LENGTH_SHORT).show();
							//descontar la fecha
							descontarFecha(paso3_fecha);
						}else{
							ponerFechaCasillaYCerrar();
						}
					}else{
						Toast.makeText(this, getString(R.string.express_paso3_err_maximo), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, res.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			// Step 3 choices are re-enabled on every validation outcome, including a null result.
			ll_paso3_cel1.setEnabled(true);
			ll_paso3_cel2.setEnabled(true);
			ll_paso3_cel3.setEnabled(true);
			ll_paso3_cel4.setEnabled(true);
			ll_paso3_cel5.setEnabled(true);
			ll_paso3_cel6.setEnabled(true);
			ll_paso3_aceptar.setEnabled(true);
		}
	}
	
	/**
	 * Lowers by one the local count of every entry whose date text matches. It does nothing when
	 * the date has no entry, for example the empty date of a row that was never filled.
	 */
	private void descontarFecha(String fecha){
		//descontar la fecha
		for (int i = 0; i < tickets_validados.size(); i++) {
			if(tickets_validados.get(i).getText1().equals(fecha)){
				int num = tickets_validados.get(i).getNum();
				num--;
				tickets_validados.get(i).setNum(num);
			}
		}
	}
	
	/**
	 * Treats the month from mView as 1-based, so month 1 shows the first month name of the default
	 * locale; nothing happens while mView is null.
	 */
	private void mostrarMes(){
		if(mView != null){
			int month = mView.getMonth();
			String mes = new DateFormatSymbols().getMonths()[month-1];
			tv_paso3_mes.setText(mes);
		}
	}
	
	/**
	 * Reverses the three dash-separated parts, turning dd-MM-yyyy into yyyy-MM-dd for the server.
	 * Input that does not split into exactly three parts, such as an empty string, yields an empty
	 * string.
	 */
	private String cambiarFormatoFecha(String fecha){
		String fechasalida = new String();
		String[] splits = fecha.split("-");
		if(splits.length==3){
			fechasalida = splits[2]+"-"+splits[1]+"-"+splits[0];
		}        
		return fechasalida;
	}
	
}
