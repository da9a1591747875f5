/*
 * Drives a restaurant booking screen that either shows the device's current reservation or a form
 * to make one, with actions to submit, cancel and set an alert. Each action stores an operation
 * code in operacio and calls obtenerresultados, which hands the activity and that code to the
 * shared controller's web-service launcher. cargarResultadosBD queries the backend for the code in
 * operacio and keeps the first returned row in res. mostrarResultadosUI reads res under the same
 * code to update views, show the outcome, and sometimes switch operacio and start the next
 * request. The screen opens on the reservation lookup.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RestauranteReservarActivity extends Activity {
	private View app;
	private GeneralController gc;
	private Tabbar tab;
	private Navigationback navback;
	private BDController bd;
	
	private TextView tv_navmap_titulo;
	
	private List<Celda> celdasresultado;	
	private List<String> horarios;	
	private Spinner s_horario;

	private String ubicacionNombre;
	/**
	 * Location id of the existing reservation, parsed from the looked-up row and sent as
	 * ubicacionID when creating an alert.
	 */
	private int ubicacioIDReserva;
	/**
	 * Minutes from now until the reservation time, kept in 0..1439 after wrapping, or 0 if the
	 * time could not be worked out; sent as tiempoEspera.
	 */
	private int hora;
	
	private ListView lv_espectaculos;
	private ScrollView sv_contenido_pri;
	private ScrollView sv_contenido_sec;
	private CheckBox cb_acepto;
	private EditText et_nombre;
	private EditText et_email;
	private EditText et_telefono;
	private EditText et_num_adultos;
	private EditText et_num_ninos;
	private TextView tv_misreservas_nombre_restaurante;
	private TextView tv_misreservas_hora;	
	private TextView tv_misreservas_nombre;
	private TextView tv_misreservas_email;
	private TextView tv_misreservas_telefono;	
	private TextView tv_acepto;
	
	private View ll_boton_reservar;
	private View ll_cancelar_reserva;
	private View ll_crear_alerta;
	
	// 15 horaris, 16 la meva reserva, 57 enviar reserva, 60 esborrar reserva, 61 crear alerta
	private int operacio;
    private ArrayList<Resultado> resultados;   
    private Resultado res;
    private PopUpTextos poptext;  
    /**
     * True only while a lookup has returned a reservation that has not been cancelled since; the
     * alert button does nothing while it is false.
     */
    private boolean hihaReserva;
    
    private Thread ws;
    /**
     * Form values copied when the submit button is pressed and read later by the save branch of
     * cargarResultadosBD; horario instead comes from the spinner selection.
     */
    private String nombre;
    private String email;
    private String telefono;
    private String horario;
    private String num_adultos;
    private String num_ninos;
    
    
    	GoogleAnalyticsTracker tracker;
    	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.restaurante_reservar);
		// carreguem el view principal per accedir al layout
		tracker = GoogleAnalyticsTracker.getInstance();
		
		// inicialitzem el tracker només si no ho està
		if (tracker != null) {
		    // Starts an analytics session; the second argument is the dispatch interval in
		    // seconds.
		    tracker.startNewSession("UA-00000000-0", 10, this);
		}
		
		gc = GeneralController.getInstance();
		app = findViewById(R.id.app);
		tab = new Tabbar(app, this);
		navback = new Navigationback(app, this);
		
		// ajustem la capçalera i la secció
		tv_navmap_titulo = ((TextView) findViewById(R.id.tv_navigationmap_seccion));
		tv_navmap_titulo.setText(R.string.navmap_restaurantes);
		
		// Analytics errors, including a null tracker, are caught and ignored so the screen keeps
		// working without them.
		try {
		    tracker.trackPageView("/android/restaurantes_detalle/" + gc.nombreUbicacionActual + "/reserva");
		}
		catch (Exception e) {
		    
		}
		
		// The first request is the lookup of the device's existing reservation.
		operacio = gc.DETALLERESTAURANTEMISRESERVAS;
		sv_contenido_pri = ((ScrollView) findViewById(R.id.sv_contenido_pri));
		sv_contenido_sec = ((ScrollView) findViewById(R.id.sv_contenido_sec));
		ll_boton_reservar = findViewById(R.id.ll_boton_reservar);
		ll_cancelar_reserva = findViewById(R.id.ll_cancelar_reserva);
		ll_crear_alerta = findViewById(R.id.ll_crear_alerta);
		cb_acepto = ((CheckBox) findViewById(R.id.cb_acepto));
		tv_acepto = ((TextView) findViewById(R.id.tv_acepto));
		et_nombre = ((EditText) findViewById(R.id.et_nombre));
		et_email = ((EditText) findViewById(R.id.et_email));
		et_telefono = ((EditText) findViewById(R.id.et_telefono));
		et_num_adultos = ((EditText) findViewById(R.id.et_num_adultos));
		et_num_ninos = ((EditText) findViewById(R.id.et_num_ninos));

		// obtenim el token
		if (gc.token == null || gc.token.equals("") || gc.token.equals("null")) {
			gc.getToken(this, this, operacio);
		}
		tv_acepto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the acceptance text opens a popup with the terms text.
				poptext = new PopUpTextos(RestauranteReservarActivity.this.app, RestauranteReservarActivity.this, gc.TEXTTODO);
			}
		});
		
		ll_boton_reservar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    try {
			    tracker.trackEvent("restaurantes", "enviar_reserva", gc.nombreUbicacionActual, 1);
			    }
			    catch (Exception e) {}
				// The save request reads these fields rather than the EditTexts, so the values are
				// fixed at the moment of submit.
				nombre = et_nombre.getText().toString();
				email = et_email.getText().toString();
				telefono = et_telefono.getText().toString();
				num_adultos = et_num_adultos.getText().toString();
				num_ninos = et_num_ninos.getText().toString();
				
				// All five fields must be non-blank after trimming, and the acceptance box must be
				// ticked, before a save is sent; otherwise only a toast appears.
				if (nombre.trim().equals("") || email.trim().equals("") || telefono.trim().equals("") || num_adultos.trim().equals("") || num_ninos.trim().equals("")) {
					Toast.makeText(RestauranteReservarActivity.this, RestauranteReservarActivity.this.getResources().getString(R.string.error_checkins_registro_valores), Toast.LENGTH_LONG).show();
				}
				else {
					if (!cb_acepto.isChecked()) {
						Toast.makeText(RestauranteReservarActivity.this, RestauranteReservarActivity.this.getResources().getString(R.string.error_checkins_registro_check), Toast.LENGTH_LONG).show();
					}
					else {
						operacio = gc.DETALLERESTAURANTERESERVAGUARDAR;
						obtenerresultados();
					}
				}
			}
		});
		
		ll_cancelar_reserva.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    try {
			    tracker.trackEvent("restaurantes", "cancelar_reserva", gc.nombreUbicacionActual, 1);
			    }
			    catch (Exception e) {}
				operacio = gc.DETALLERESTAURANTERESERVABORRAR;
				obtenerresultados();
			}
		});
		
		ll_crear_alerta.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Alerts need a known reservation, because the request sends the location and
				// minute count taken from it.
				if (hihaReserva) {
				    try {
				    tracker.trackEvent("restaurantes", "alerta_reserva", gc.nombreUbicacionActual, 1);
				    }
				    catch (Exception e) {}
					operacio = gc.DETALLERESTAURANTERESERVACREARALERTA;
					obtenerresultados();
				}
			}
		});
		
		// Cleared before the first lookup so the alert button stays inert until a reservation is
		// found.
		hihaReserva = false;
		obtenerresultados();
	}
	
	//////////////////////////////////////////////////////////////
	//////////////// 	PROCESADO DE RESULTADOS   ///////////////////
	//////////////////////////////////////////////////////////////
	private void obtenerresultados(){
	    // llencem el WebService ja
	    gc.llencarWebService(this, operacio);
	}	
	
	/**
	 * Runs the backend query for the current operacio and leaves its first row in res, or null
	 * when no rows come back. Each querying branch builds a fresh BDController, connects with the
	 * operation code, adds parameters and calls lanzarConsulta; the device id is sent under the
	 * name token. The form branch runs no query and only prepares the time list.
	 */
	public void cargarResultadosBD() {
		if (operacio == gc.DETALLERESTAURANTERESERVAR) {
			s_horario = ((Spinner) findViewById(R.id.s_horario));
			horarios= new ArrayList<String>();
			
			// The selectable times are fixed here, and mostrarResultadosUI binds this list to the
			// spinner, so this branch must run first or s_horario and horarios stay null.
			horarios.add("12:45");
			horarios.add("13:00");
			horarios.add("13:15");
		}
	    
		if (operacio == gc.DETALLERESTAURANTEMISRESERVAS) {
			tv_misreservas_nombre_restaurante = ((TextView) findViewById(R.id.tv_misreservas_nombre_restaurante));
			tv_misreservas_hora = ((TextView) findViewById(R.id.tv_misreservas_hora));
			tv_misreservas_nombre = ((TextView) findViewById(R.id.tv_misreservas_nombre));
			tv_misreservas_email = ((TextView) findViewById(R.id.tv_misreservas_email));
			tv_misreservas_telefono = ((TextView) findViewById(R.id.tv_misreservas_telefono));
		    
			resultados=new ArrayList<Resultado>();
			res=null;	
		    bd=new BDController();
		    bd.conectar(operacio);
		    // enviem els parametres necessaris per a la operació
		    bd.anadirParamString("token", gc.idDispositiu);
		    resultados=bd.lanzarConsulta();
		    if (resultados.size() >0) {
		    	res=resultados.get(0);
		    }
		}
    	if (operacio == gc.DETALLERESTAURANTERESERVAGUARDAR) {
    		// Only the day of the month from today's date is sent as dia, so the booking is for
    		// the current day.
    		Time today = new Time(Time.getCurrentTimezone());
    		today.setToNow();
    			
    		resultados=new ArrayList<Resultado>();
    		res=null;	
    	    bd=new BDController();
    	    bd.conectar(operacio);
    		System.out.println("nombre " + nombre);
    		System.out.println("telefono " + telefono);
    		System.out.println("email " + email);
    		System.out.println("dia " + today.monthDay);
    		System.out.println("hora " + horario);
    		System.out.println("ubicacionID " + Integer.parseInt(gc.id));
    		System.out.println("numAdultos " + Integer.parseInt(num_adultos));
    		System.out.println("numNinos " + Integer.parseInt(num_ninos));
    		System.out.println("alerta 0");
    	    bd.anadirParamString("token", gc.idDispositiu);
    	    bd.anadirParamString("nombre", nombre);
    	    bd.anadirParamString("telefono", telefono);
    	    bd.anadirParamString("email", email);
    	    bd.anadirParamString("dia", "" + today.monthDay);
    	    bd.anadirParamString("hora", horario);
    	    // gc.id, num_adultos and num_ninos go through parseInt, so each must hold a plain
    	    // integer; the click handler only checks that they are not blank.
    	    bd.anadirParamInt("ubicacionID", Integer.parseInt(gc.id));
    	    bd.anadirParamInt("numAdultos", Integer.parseInt(num_adultos));
    	    bd.anadirParamInt("numNinos", Integer.parseInt(num_ninos));
    	    // alerta is always 0 here; alerts are created by a separate request.
    	    bd.anadirParamInt("alerta", 0);
    	    	
    	    resultados=bd.lanzarConsulta();
    	    if (resultados.size() >0) {
    	    	res=resultados.get(0);
    	    }
    	}
		if (operacio == gc.DETALLERESTAURANTERESERVABORRAR) {
    		
    		resultados=new ArrayList<Resultado>();
    		res=null;	
    	    bd=new BDController();
    	    bd.conectar(operacio);
    	    bd.anadirParamString("token", gc.idDispositiu);
    	    resultados=bd.lanzarConsulta();
    	    if (resultados.size() >0) {
    	    	res=resultados.get(0);
    	    }
    	}
		
		if (operacio == gc.DETALLERESTAURANTERESERVACREARALERTA) {
    		
    		resultados=new ArrayList<Resultado>();
    		res=null;	
    	    bd=new BDController();
    	    bd.conectar(operacio);
    		System.out.println("ubicacionID " + gc.id);
    		System.out.println("tiempoEspera " + hora);
    	    bd.anadirParamString("token", gc.idDispositiu);
    		// Uses the location id and minute count worked out when the reservation was displayed,
    		// not gc.id, which is only printed.
    		bd.anadirParamInt("ubicacionID",ubicacioIDReserva);
    		bd.anadirParamInt("tiempoEspera", hora);
    	    resultados=bd.lanzarConsulta();
    	    if (resultados.size() >0) {
    	    	res=resultados.get(0);
    	    }
    	}
	}

	//////////////////////////////////////////////////////////////
	//////////////// 	MOSTRADO DE RESULTADOS   ///////////////////
	//////////////////////////////////////////////////////////////
	public void mostrarResultadosUI() {
		String texto = "";
	    
		if (operacio == gc.DETALLERESTAURANTERESERVAR) {
			tv_navmap_titulo.setText(gc.nombreUbicacionActual.toUpperCase());
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, horarios);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s_horario.setAdapter(aa);
			
			s_horario.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			    public void onItemSelected(AdapterView parent, View v, int position, long id) { 
			    	// This is the only place horario is set, so the save request sends whichever
			    	// time was picked last.
			    	horario = horarios.get(position);
			    } 

			    @Override 
			    public void onNothingSelected(AdapterView<?> parent) {} 
			});
		}
		if (operacio == gc.DETALLERESTAURANTEMISRESERVAS) {
			if (res != null) {
				hihaReserva = true;
				tv_navmap_titulo.setText(getResources().getString(R.string.restaurante_misreservas_mireserva) + " (" + res.getUbicacionNombre() + ")");
				ubicacionNombre = res.getUbicacionNombre();
				tv_misreservas_nombre_restaurante.setText(res.getUbicacionNombre());
				tv_misreservas_hora.setText(res.getHora());
				tv_misreservas_nombre.setText(res.getNombre());
				tv_misreservas_email.setText(res.getEmail());
				tv_misreservas_telefono.setText(res.getTelefono());
				
				// minuts que falten fins a l'hora de la reserva
				String strhoraReserva = res.getHora();
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
					Date date = sdf.parse(strhoraReserva);
					int horaReserva = date.getHours();
					int minutoReserva = (horaReserva * 60) + date.getMinutes();

					Calendar calendar = Calendar.getInstance();
					int horaActual = calendar.get(Calendar.HOUR_OF_DAY);
					System.out.println(horaReserva + " - " + horaActual);
					int minutoActual = (horaActual * 60) +  calendar.get(Calendar.MINUTE);
					
					hora = minutoReserva - minutoActual;
					System.out.println(minutoReserva + " - " + minutoActual);
					
					System.out.println("Hora resultant " + hora);
					if (hora < 0) {
						hora = hora + (24 * 60);
					}
					ubicacioIDReserva = Integer.parseInt(res.getUbicacionID());
				}
				catch (Exception e) {
					hora = 0;
				}
			}
			else {
				// With no reservation found, the screen switches to the form panel and starts
				// loading it.
				hihaReserva = false;
				botonLeft();
			}
		}
		if (operacio == gc.DETALLERESTAURANTERESERVAGUARDAR) {
			if (res != null) {
				// Success is signalled by result "1". Any other value shows the server's message
				// and puts operacio back to the form code while the form stays on screen.
				if (res.getResult().equals("1")) {
					Toast.makeText(this, getResources().getString(R.string.restaurante_reservar_ok), Toast.LENGTH_LONG).show();
				    try {
					tracker.trackPageView("/android/restaurantes_detalle/" + gc.nombreUbicacionActual + "/reserva/reserva-ok");
					tracker.trackEvent("reserva", "reserva-restaurante", "", 1);	    	
				    }
				    catch (Exception e) {}
					// After a save, the screen switches to the reservation panel and looks the
					// booking up again so the stored values are shown.
					botonRight();
				}
				else {
					operacio = gc.DETALLERESTAURANTERESERVAR;
					Toast.makeText(this, res.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else {
				operacio = gc.DETALLERESTAURANTERESERVAR;
				Toast.makeText(this, getResources().getString(R.string.error_restaurante_reservar_resultado), Toast.LENGTH_LONG).show();
			}
		}
		if (operacio == gc.DETALLERESTAURANTERESERVABORRAR) {
			if (res != null) {
				// A guardado of exactly "1" means the cancellation succeeded; the details are then
				// blanked and the form is reloaded.
				if (res.getGuardado().equals("1")) {
					Toast.makeText(this, getResources().getString(R.string.restaurante_borrar_reserva_ok), Toast.LENGTH_LONG).show();
					tv_misreservas_nombre_restaurante.setText("");
					tv_misreservas_hora.setText("");
					tv_misreservas_nombre.setText("");
					tv_misreservas_email.setText("");
					tv_misreservas_telefono.setText("");
					hihaReserva = false;
					botonLeft();
				}
				else {
					Toast.makeText(this, getResources().getString(R.string.error_restaurante_borrar_resultado), Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.error_restaurante_borrar_resultado), Toast.LENGTH_LONG).show();
			}
		}
		if (operacio == gc.DETALLERESTAURANTERESERVACREARALERTA) {
			if (res != null) {
				int guardado = 0;
				try {
					// A missing or non-numeric guardado stays 0 and is reported as failure; any
					// positive count means the alert was stored.
					guardado = Integer.parseInt(res.getGuardado());
				}
				catch (Exception e) {}
				
				if (guardado > 0) {
				    try {
					tracker.trackEvent("alertas", "crear-alerta", "", 1);	    	
				    }
				    catch (Exception e) {}
					Toast.makeText(this, getResources().getString(R.string.alertas_crear), Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(this, getResources().getString(R.string.error_alertas_crear_resultado), Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.error_alertas_crear_resultado), Toast.LENGTH_LONG).show();
			}
			// de retorn tornem a la reserva
			operacio = gc.DETALLERESTAURANTEMISRESERVAS;
		}
	}

	/**
	 * Shows the booking form panel and starts the request that fills its time list.
	 */
	protected void botonLeft() {
		sv_contenido_pri.setVisibility(View.VISIBLE);
		sv_contenido_sec.setVisibility(View.GONE);
		operacio = gc.DETALLERESTAURANTERESERVAR;
		obtenerresultados();
	}
	
	/**
	 * Shows the reservation panel and starts the lookup that fills its details.
	 */
	protected void botonRight() {
		sv_contenido_pri.setVisibility(View.GONE);
		sv_contenido_sec.setVisibility(View.VISIBLE);
		operacio = gc.DETALLERESTAURANTEMISRESERVAS;
		obtenerresultados();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Asks for a garbage collection when the screen leaves the foreground.
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		System.gc();
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// The menu key opens MenuActivity instead of an options menu; returning false keeps the
		// system from showing one.
		Intent intent = new Intent();
		intent.setClass(RestauranteReservarActivity.this, MenuActivity.class);
		RestauranteReservarActivity.this.startActivity(intent);	
		 return false;
	}
}
