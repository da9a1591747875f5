/*
 * Screen for listing, creating and deleting wait-time alerts on park locations, with two tabs. The
 * left tab shows the user's alerts, and the right tab shows a form with type, location and
 * wait-time spinners. Every action sets operacio and calls obtenerresultados, which resets the
 * result lists and passes the activity to gc.llencarWebService. cargarResultadosBD runs the
 * queries and mostrarResultadosUI updates the views, and both branch on that same operacio field.
 * Spinner choices feed ubicacionID and horario for saving, and a tap on a listed alert deletes it
 * and cancels its alarm.
 */
package nortarel.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class AlertasActivity extends Activity{
	
	private Thread ws;
	
	private GeneralController gc;
	private BDController bd;
	private Navigationback navback;
	private TextView tv_navmap_titulo;
	
	private View app;
	private Tabbar tab;
	
	private int idioma;
	
	/**
	 * The lists come in index-aligned trios: the unsuffixed ones hold the alert rows or the
	 * selectable types, the Aux ones the locations of the chosen type, and the Aux2 ones the
	 * wait-time options; spinner positions are used directly as indexes into them.
	 */
	private List<String> Stringresultado;
	private List<String> StringresultadoAux;
	private List<String> StringresultadoAux2;
	private List<Integer> idsresultado;
	private List<Integer> idsresultadoAux;
	private List<Integer> idsresultadoAux2;
	/**
	 * One entry per kept type, in the same order as Stringresultado, so type spinner position p
	 * maps to amr index p.
	 */
	private ArrayList<MatrizResultados> amr;
	private List<Celda> celdasresultado;
	private List<Celda> celdasresultadoAux;
	private List<Celda> celdasresultadoAux2;
	private ArrayList<Resultado> resultados;
	private ArrayList<Resultado> resultadosAux;
	private Resultado res;
	
	private Button b_guardar_alerta;
	private Button b_cancelar;
	
	private ListView lv_alertas;
	private Spinner s_tipo;
	private Spinner s_ubicaciones;
	private Spinner s_horario;
	private TextView tv_alertas_avisame;
	
	private View ll_sub_bt_left;
	private View ll_sub_bt_right;
	
	private View ll_contenido_pri;
	private ScrollView sv_contenido_sec;
	
	/**
	 * tipoActual is 1-based, the spinner position plus one; 0 or anything above numTipos leaves no
	 * type selected.
	 */
	private int tipoActual;
	private String stipo;
	private int numTipos;
	private int ubicacionID;
	private String ubicacionNombre;
	/**
	 * horario holds the id of the chosen wait-time cell and is sent as tiempoEspera; alertaID is
	 * the id of the tapped alert; operacio picks which branch of the load and display methods
	 * runs.
	 */
	private int horario;
	private int alertaID;
	private int operacio;
	
	/**
	 * True only while the chosen type has at least one location; the save button does nothing
	 * otherwise.
	 */
	private boolean mostrarResultados;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alertas);
        
        tracker = GoogleAnalyticsTracker.getInstance();
        if(tracker != null)
        	tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
        
        gc = GeneralController.getInstance();
        
        app = findViewById(R.id.app);
        tab = new Tabbar(app, this);
        navback = new Navigationback(app, AlertasActivity.this);
        
        tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
        tv_navmap_titulo.setText(R.string.navmap_alertas);
        
        // idioma comes from a localized resource and is 1-based, because it is later used as
        // gc.strIdiomas.get(idioma-1); a value of 1 reads the first entry.
        idioma = Integer.parseInt(getResources().getString(R.string.idioma));
        
        ll_sub_bt_left = findViewById(R.id.ll_submenu_boton_left);
        ll_sub_bt_right = findViewById(R.id.ll_submenu_boton_right);
        
        // listado de alertas
        operacio = gc.ALERTASTU;
        
        // Each tracker call is wrapped so that any exception, including one from a null tracker,
        // is swallowed and does not stop the screen's flow.
        try{
        	tracker.trackPageView("/android/alertas_listado");
        }catch(Exception e){
        }

        ll_contenido_pri = findViewById(R.id.ll_contenido_pri);
        sv_contenido_sec = (ScrollView) findViewById(R.id.sv_contenido_sec);

        
        b_guardar_alerta = (Button) findViewById(R.id.b_guardar_alerta);
        b_cancelar = (Button) findViewById(R.id.b_cancelar);
        
        lv_alertas = (ListView) findViewById(R.id.lv_alertas);
        s_tipo = (Spinner) findViewById(R.id.s_tipo);
        s_tipo.setClickable(false);
        s_ubicaciones = (Spinner) findViewById(R.id.s_ubicaciones);
        s_ubicaciones.setClickable(false);
        s_horario = (Spinner) findViewById(R.id.s_horario);
        tv_alertas_avisame = (TextView) findViewById(R.id.tv_alertas_avisame);

        
        mostrarResultados = false;
        
        
        // A missing token, or the literal text null, triggers gc.getToken with the current
        // operacio; the initial load at the end of onCreate runs either way.
        if(gc.token == null || gc.token.equals("") || gc.token.equals("null")){
        	gc.getToken(this, this, operacio);
        }
		
		ll_sub_bt_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					cambiarABotonLeft();
			}
	
		});

		ll_sub_bt_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// When gc.onesta equals FORAPARC the form is not opened and only an error toast is
				// shown.
				if(gc.onesta == gc.FORAPARC){
		    		Toast.makeText(AlertasActivity.this,getResources().getString(R.string.error_alertas_general),Toast.LENGTH_LONG).show();
				}
				else{

	                try{
	                	tracker.trackPageView("/android/alertas_crear");
	                }catch(Exception e){
	                }
	                
					gc.cambiarBackgroundImg(AlertasActivity.this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_off);
					gc.cambiarBackgroundImg(AlertasActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_on);
					
					// This swaps the list for the creation form.
					ll_contenido_pri.setVisibility(View.GONE);
					sv_contenido_sec.setVisibility(View.VISIBLE);
					
					// The list is emptied and mostrarResultados is cleared, so the save button
					// does nothing until montarListadoTipo finds locations for a type.
					lv_alertas.setAdapter(null);
					
					mostrarResultados = false;

					// ubicaciones para crear una alerta
					operacio = gc.ALERTASCREAR;
					
					obtenerresultados();
				}
			}
	
		});

		b_guardar_alerta.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Saving sends whatever ubicacionID and horario the spinners last set.
				if(mostrarResultados){
	                try{
	                	tracker.trackEvent("alertas", "crear_alerta", stipo, 1);
	                }catch(Exception e){}
	                
					// guardar alerta
					operacio = gc.ALERTASGUARDAR;
					obtenerresultados();
				}
			}
	
		});
		
		b_cancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cambiarABotonLeft();
			}
	
		});
	  
		// Initial load of the alert list, since operacio was set to ALERTASTU earlier in onCreate.
		obtenerresultados();
    }
    
	/**
	 * Fresh lists are created before each request so results never pile onto earlier ones; the
	 * service call reads operacio, so callers must set it first.
	 */
	private void obtenerresultados(){
		celdasresultado = new ArrayList<Celda>();
		celdasresultadoAux = new ArrayList<Celda>();
		celdasresultadoAux2 = new ArrayList<Celda>();
		Stringresultado = new ArrayList<String>();
		StringresultadoAux = new ArrayList<String>();
		StringresultadoAux2 = new ArrayList<String>();
		idsresultado = new ArrayList<Integer>();
		idsresultadoAux = new ArrayList<Integer>();
		idsresultadoAux2 = new ArrayList<Integer>();

    	gc.llencarWebService(this, operacio);
	}
	
    /**
     * Each branch builds a new BDController, connects it with an operation code, adds named
     * parameters and runs lanzarConsulta; res is reset so that a save or delete returning no rows
     * leaves it null.
     */
    public void cargarResultadosBD(){
		resultados = new ArrayList<Resultado>();
		resultadosAux = new ArrayList<Resultado>();
		celdasresultado = new ArrayList<Celda>();
		res = null;
		
		// listado de alertas
		if(operacio == gc.ALERTASTU){
			bd = new BDController();
			bd.conectar(operacio);
			
			// The alert list is keyed by the device id, which is sent under the name token.
			bd.anadirParamString("token", gc.idDispositiu);

			resultados = bd.lanzarConsulta();
			
            // Each alert becomes a cell holding the alert id, with the location type and name as
            // its two texts.
            for(int i = 0; i < resultados.size(); i++){
               	Resultado res = resultados.get(i);
               	Celda auxCel = new Celda();
               	auxCel.setId(Integer.parseInt(res.getAlertaID()));
               	auxCel.setText1(res.getTipoUbicacion());
               	auxCel.setText2(res.getNombreUbicacion());
               	celdasresultado.add(auxCel);
             }
            
            
		}
		// ubicaciones y horarios para crear una alerta
		if(operacio == gc.ALERTASCREAR){
			bd = new BDController();
			bd.conectar(operacio);
			
			
			// Locations are fetched twice, once per type, and merged into one list, which is split
			// back per type below.
			bd.anadirParamString("tipo", "Atracci\u00f3n");
			bd.anadirParamString("idioma",gc.strIdiomas.get(idioma-1));
			
			resultados = bd.lanzarConsulta();
			
			bd = new BDController();
			bd.conectar(operacio);	
			
			bd.anadirParamString("tipo", "Espect\u00e1culo");
			bd.anadirParamString("idioma",gc.strIdiomas.get(idioma-1));
			
			resultados.addAll(bd.lanzarConsulta());
			
			bd = new BDController();
			
			bd.conectar(gc.GETTIPOS);
			
			bd.anadirParamString("idioma",gc.strIdiomas.get(idioma-1));
			
			// The type catalogue decides which types are offered and in what order.
			resultadosAux = bd.lanzarConsulta();

			amr = new ArrayList<MatrizResultados>();
			numTipos = 0;
			
			for(int i = 0; i < resultadosAux.size(); i++){
               	Resultado r = resultadosAux.get(i);
        		MatrizResultados mr = new MatrizResultados();
        		mr.setId(Integer.parseInt(r.getId()));
        		
        		String tipo = new String (r.getTipo());
        		
        		// Only these two types are kept; for example, a catalogue of Restaurante,
        		// Atracción, Espectáculo yields numTipos 2, with Atracción at amr index 0 and
        		// Espectáculo at index 1.
        		if(tipo.equals("Atracci\u00f3n") || tipo.equals("Espect\u00e1culo")){ 
        		
	        		Celda auxCel = new Celda();
	               	auxCel.setId(Integer.parseInt(r.getId()));
	               	auxCel.setText1(tipo);
	               	celdasresultado.add(auxCel);
	               	
	               	Stringresultado.add(tipo);
	               	idsresultado.add(Integer.parseInt(r.getId()));
	               	
	               	mr.setTipo(tipo);
	               	
	               	ArrayList<Resultado> ar = new ArrayList<Resultado>();
	               	
	               	numTipos++;
	               	for(int j = 0; j < resultados.size(); j++){
	               		Resultado r2 = resultados.get(j);
	               		
	            		// Attractions qualify only with a numeric codigo of at least 1; an empty
	            		// codigo or the text null is read as 0, so such a location is left out.
	            		if(tipo.equals("Atracci\u00f3n")){
	            			String codigo = r2.getCodigo();
	            			if(codigo.equals("") || codigo.equals("null"))
	            				codigo = "0";
	            			if(tipo.equals(r2.getTipo()) && Integer.parseInt(codigo) >= 1){
			               		ar.add(r2);
	            			}
	            		}
	            		else{
	            			
	            			// Shows qualify only when they have a non-empty horario other than the
	            			// text null.
	            			String horario = r2.getHorario();
	            			if(tipo.equals(r2.getTipo()) && !horario.equals("") && !horario.equals("null")){
			               		ar.add(r2);
	            			}
	            		}
	               	}
	               	
	               	mr.setResults(ar);	
	               	
	               	amr.add(mr);
        		}
        	}
            
            // gc.montarHorario fills the three Aux2 lists that back the wait-time spinner.
            gc.montarHorario(StringresultadoAux2, idsresultadoAux2, celdasresultadoAux2, AlertasActivity.this);
            
            //Poner los servicios segun lo que seleccione el usuario.
        	tipoActual = 1;
        	montarListadoTipo();
		}
		// guardar alerta
		if( operacio == gc.ALERTASGUARDAR){
			bd = new BDController();
			bd.conectar(operacio);
			
			// Logs only whether a device id exists, not its value.
			System.out.println("token "+ (gc.idDispositiu != null && gc.idDispositiu.length() > 0));
			System.out.println("ubicacionID "+ ubicacionID);
			System.out.println("tiempoEspera "+ horario);
			
			
			bd.anadirParamString("token", gc.idDispositiu);
			bd.anadirParamInt("ubicacionID", ubicacionID);
			bd.anadirParamInt("tiempoEspera", horario);
			

			resultados = bd.lanzarConsulta();
			
			// Only the first returned row is read; an empty reply leaves res null, which
			// mostrarResultadosUI reports as a failure.
			if(resultados.size() > 0)
				res = resultados.get(0);
		}
		// borrar alerta
		if( operacio == gc.ALERTASBORRAR){
			bd = new BDController();
			bd.conectar(operacio);
			
			System.out.println("alertaID "+ alertaID);
			
			
			bd.anadirParamInt("alertaID", alertaID);
			

			resultados = bd.lanzarConsulta();
			
			if(resultados.size() > 0)
				res = resultados.get(0);
		}

    }
	
	public void mostrarResultadosUI(){
		if(operacio == gc.ALERTASTU){
			//cargar los datos en la pantalla
			lv_alertas.setAdapter(new ListAdapter(this, R.id.tv_rutas_tit, operacio,celdasresultado));
			lv_alertas.setOnItemClickListener(new OnItemClickListener() {
			 	public void onItemClick(AdapterView parent, View v, int position, long id) {
	       			Celda cel = (Celda) parent.getItemAtPosition(position);
	       			
	       		    CheckBox markedItem = (CheckBox) v.findViewById(R.id.cb_ruta);
	       			// The checkbox only flips on screen; the tap itself starts the delete at once,
	       			// with no confirmation step.
	       			markedItem.setChecked(!markedItem.isChecked());
	       			
	       			alertaID = cel.getId();
	       			
	       			System.out.println("Selecciono 1");
				
	       			// operacio changes before the reload, so the delete branches of both the load
	       			// and display methods run.
	       			operacio = gc.ALERTASBORRAR;
	       			obtenerresultados();
			    }
			});
		}
		if(operacio == gc.ALERTASCREAR){
			// The spinner position indexes celdasresultadoAux2, so StringresultadoAux2 must list
			// the same entries in the same order.
			ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, StringresultadoAux2);
	        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        s_horario.setAdapter(aa);
	        s_horario.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView parent, View v,
						int position, long id) {
					
					horario = celdasresultadoAux2.get(position).getId();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
		
	        });
			
			ArrayAdapter aa2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, Stringresultado);
	        aa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        s_tipo.setAdapter(aa2);
	        s_tipo.setClickable(true);
	        s_tipo.setOnItemSelectedListener(new OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView parent, View v,
						int position, long id) {
					// For example, picking the second entry gives tipoActual 2 and reads amr index
					// 1.
					tipoActual = position+1;
					
					if(amr != null && tipoActual > 0 && tipoActual <= numTipos){
						// cargar los elementos segun el tipo
						
						MatrizResultados mr = amr.get(tipoActual-1);
						
						String tipo = mr.getTipo();
						
						try{
							stipo= new String(tipo);
						}catch(Exception e){}
						
						if(tipo.equals("Atracci\u00f3n")){
							tv_alertas_avisame.setText(getResources().getString(R.string.alertas_avisame_atraccion));
						}
						else{
							tv_alertas_avisame.setText(getResources().getString(R.string.alertas_avisame_espectaculo));		
						}
					}
					// Rebuilds the location lists for the new type before the location spinner's
					// adapter is created from them.
					montarListadoTipo();
					
					ArrayAdapter arad = new ArrayAdapter(AlertasActivity.this, android.R.layout.simple_spinner_item, StringresultadoAux);
					arad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        s_ubicaciones.setAdapter(arad);
			        s_ubicaciones.setClickable(true);
			        s_ubicaciones.setOnItemSelectedListener(new OnItemSelectedListener() {
		
						@Override
						public void onItemSelected(AdapterView parent, View v,
								int position, long id) {
							// Reads celdasresultadoAux at the spinner position; both lists are
							// filled in the same loop in montarListadoTipo, so they stay aligned.
							ubicacionID = celdasresultadoAux.get(position).getId();
							ubicacionNombre = celdasresultadoAux.get(position).getText1();
							
						}
		
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
				
			        });					
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
		
	        });
		}
		if(operacio == gc.ALERTASGUARDAR){
			
			if(res != null){
	
				int guardado = 0;
				
				try{
					// A missing or non-numeric guardado stays 0 and counts as a failed save; any
					// positive number counts as success.
					guardado = Integer.parseInt(res.getGuardado());
				}catch(Exception e){}
				
				if( guardado > 0 ){
	                try{
	                	tracker.trackEvent("alertas", "crear-alerta", "", 1);
	                }catch(Exception e){}

	                Toast.makeText(AlertasActivity.this, getResources().getString(R.string.alertas_crear), Toast.LENGTH_LONG).show();
					
					cambiarABotonLeft();
					
				}else{
					Toast.makeText(AlertasActivity.this, getResources().getString(R.string.error_alertas_crear_resultado), Toast.LENGTH_LONG).show();
				}
			}
			else{
				Toast.makeText(AlertasActivity.this, getResources().getString(R.string.error_alertas_crear_resultado), Toast.LENGTH_LONG).show();
			}
		}
		if(operacio == gc.ALERTASBORRAR){
			
			if(res != null){
	
				// Deletion counts as successful only on the exact text 1, unlike the numeric check
				// used for saving.
				if(res.getGuardado().equals("1")){

	                Toast.makeText(AlertasActivity.this, getResources().getString(R.string.alertas_borrar), Toast.LENGTH_LONG).show();
	                
	        		Bundle bund = new Bundle();
	        		bund.putString("titulo",ubicacionNombre );
	        		bund.putInt("alertaID",alertaID );
	    			Intent intent = new Intent(AlertasActivity.this,
							MisAlertasActivity.class);
	    			intent.putExtras(bund);
	    			
	    			// Cancelling needs an equal PendingIntent, with the same target activity and
	    			// request code alertaID; Intent matching ignores extras, so the bundle content
	    			// does not affect which alarm is cancelled.
	    			PendingIntent pendingIntent = PendingIntent.getActivity(this, alertaID, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
	    			
	    			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    			
	    			am.cancel(pendingIntent);
	                				
					// Switching back to the list tab reloads the alerts with ALERTASTU.
					cambiarABotonLeft();
					
				}else{
					Toast.makeText(AlertasActivity.this, getResources().getString(R.string.error_alertas_borrar_resultado), Toast.LENGTH_LONG).show();
				}
			}
			else{
				Toast.makeText(AlertasActivity.this, getResources().getString(R.string.error_alertas_borrar_resultado), Toast.LENGTH_LONG).show();
			}
		}		
    }
	
	/**
	 * Rebuilds the three Aux lists from amr for the current tipoActual, adding one entry per
	 * location with its id and name.
	 */
	public void montarListadoTipo(){
		celdasresultadoAux = new ArrayList<Celda>();
		StringresultadoAux = new ArrayList<String>();
		idsresultadoAux = new ArrayList<Integer>();
		
		ArrayList<Resultado> auxres = new ArrayList<Resultado>();
		MatrizResultados mr = new MatrizResultados();
		
		// If tipoActual is out of range, the location lists stay empty, and saving stays disabled
		// below.
		if(amr != null && tipoActual > 0 && tipoActual <= numTipos){
			mr = amr.get(tipoActual-1);
			
			auxres = mr.getResults();
			for(int i = 0; i < auxres.size(); i++){
				Resultado res = auxres.get(i);
				
				StringresultadoAux.add(res.getNombre());
				idsresultadoAux.add(Integer.parseInt(res.getId()));
				
				Celda auxCel = new Celda();
		       	auxCel.setId(Integer.parseInt(res.getId()));
            	auxCel.setText1(res.getNombre());
            	
               	celdasresultadoAux.add(auxCel);
			}
		}
		// This enables the save button when the type has locations, so it must run only after the
		// location lists are rebuilt.
		mostrarResultados = celdasresultadoAux.size() > 0;
	} 
	
	/**
	 * Shared by the left tab, the cancel button, and a successful save or delete: it resets the
	 * tab images, shows the list panel and reloads the alert list.
	 */
	private void cambiarABotonLeft(){

        try{
        	tracker.trackEvent("alertas", "ver_tus_alertas", "", 1);
        }catch(Exception e){}

		gc.cambiarBackgroundImg(this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_on);
		gc.cambiarBackgroundImg(this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_off);
		
		ll_contenido_pri.setVisibility(View.VISIBLE);
		sv_contenido_sec.setVisibility(View.GONE);
		
	    operacio = gc.ALERTASTU;
	    
	    try{
	    	tracker.trackPageView("/android/alertas_listado");
	    }catch(Exception e){}

		obtenerresultados();
		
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

      /**
       * The menu key opens MenuActivity instead of showing an options menu. Returning false keeps
       * no options menu, so the next press calls this again.
       */
      @Override
 	public boolean onCreateOptionsMenu(Menu menu) {
    	  
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		startActivity(intent);
		return false;
	}

	GoogleAnalyticsTracker tracker ;
}
