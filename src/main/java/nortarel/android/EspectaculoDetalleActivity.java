/*
 * Shows one show's detail screen and lets the user share it, check in or save a timed alert for
 * it. The operacio field is the shared state that picks which work runs: onCreate starts in detail
 * mode, alerta and the save button switch it to alert-save mode, and the cancel handlers switch it
 * back. Loading goes through gc.llencarWebService with this activity and operacio;
 * cargarResultadosBD then runs the matching query and looks up the views, and mostrarResultadosUI
 * fills the screen from res or reports the alert result. The detail pass copies the show's id,
 * name and description into the shared GeneralController and sets esAlPunt, which checkin reads
 * later.
 */
package nortarel.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class EspectaculoDetalleActivity extends Activity{


    // Seccions de la activity
    //    
    // tab          : Tabbar principal, que engloba tots els botons de la part inferior
    // navback      : Barra navigation map, conte el boto enrere i el mapa de navegacio
    // lp           : Valor total de la finestra
    
    private BDController bd;
    /**
     * Every tracking call below is wrapped in try/catch, so a null tracker or a tracking failure
     * never stops the screen from loading.
     */
    GoogleAnalyticsTracker tracker;

    //Altres
    private View app;
    private Tabbar tab;
    private Navigationback navback;
	private LinearLayout.LayoutParams lp;
	private	GeneralController gc;
	private GridView gv_info;
	private Compartir com_2;
	private Button b_guardar_alerta;
	private Spinner s_horario;
	private Button b_cancelar;
	private List<Integer> idsresultadoAux2;
	private List<String> StringresultadoAux2; 
	private List<Celda> celdasresultadoAux2;
	/**
	 * Celda id of the schedule chosen in the spinner, sent as tiempoEspera when an alert is saved;
	 * it stays 0 until the spinner reports a selection.
	 */
	private int horario;
	private int idioma;
	/**
	 * Selects the branch run by cargarResultadosBD and mostrarResultadosUI: DETALLEESPECTACULO
	 * loads the show, ALERTASGUARDARENDETALLEESPECTACULO saves an alert.
	 */
	private int operacio;
	/**
	 * Only the distance check in mostrarResultadosUI sets this to true, and only the outside-park
	 * case clears it; checkin reads it to allow or refuse a check-in.
	 */
	private boolean esAlPunt;
	/**
	 * Show id taken from the "id" intent extra; it is the empty string when the extras could not
	 * be read.
	 */
	private String id;
	private View ll_contenido;
	private View ll_compartir;
	private ImageView iv_det_img;
	private TextView tv_espera;
	private TextView tv_distancia;
	private ImageView iv_barra;
	private TextView tv_distancia_txt;
	private TextView tv_reloj;
	private ImageView iv_popup_cancelar_alerta;
	private TextView tv_navmap_titulo;
	private View ll_popup_crear_alerta;
	private View ll_popup_checkinerror;
	private ImageView iv_popup_cancelar;
	private String ubicacionNombre;
	private DetalleInfo detI;
    private ArrayList<Resultado> resultados;
	/**
	 * First row of the detail query, used by the display, share and alert methods; each of them
	 * checks it for null, since it stays null until a query returns a row.
	 */
	private Resultado res;
	/**
	 * Reply row of the alert-save query, or null when that query returned no rows.
	 */
	private Resultado resAlerta;
	private List<Celda> celdasinfo;
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {

        // Crida al metode de la classe pare
        super.onCreate(savedInstanceState);

        // Contingut per defecte de la clase (s'omplira posteriorment)
        setContentView(R.layout.espectaculo_detalle);

        tracker = GoogleAnalyticsTracker.getInstance();
        if(tracker!=null) {
			tracker.startNewSession("UA-00000000-0", 10, EspectaculoDetalleActivity.this);
        }
        
        app = findViewById(R.id.app);
        
      //Instanciamos las globales
    	gc = GeneralController.getInstance();
    	
        tab = new Tabbar(app, this);
        tab.cambiarOpcionTab(R.id.ll_tab_espectaculos);
        
        navback = new Navigationback(app, this);
        tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
        
        //Obtenim idioma del sistema
    	idioma=Integer.parseInt(this.getResources().getString(R.string.idioma));
        // Starting in detail mode makes the first load run the show query rather than the alert
        // save.
        operacio = gc.DETALLEESPECTACULO;
        
        try{
        	// getExtras() returns null when the activity was started without extras; the catch
        	// below turns that, or any other failure, into an empty id so loading still goes
        	// ahead.
        	id = this.getIntent().getExtras().getString("id");
        }
        catch(Exception e){
        	
        	id = "";
        	
        }
        obtenerresultados();
      
        ll_contenido = findViewById(R.id.ll_contenido);
        ll_compartir = findViewById(R.id.ll_compartir);
        ll_popup_checkinerror = findViewById(R.id.ll_popup_checkinerror);
        ll_popup_crear_alerta = findViewById(R.id.ll_popup_crear_alerta);
        b_guardar_alerta = (Button) findViewById(R.id.b_guardar_alerta);
        b_cancelar = (Button) findViewById(R.id.b_cancelar);
        s_horario = (Spinner) findViewById(R.id.s_horario);
        
        detI = new DetalleInfo(app, this, ll_compartir, operacio);
        com_2 = new Compartir(ll_compartir, this, operacio);
        
        // Starting false means checkin shows the error popup until a distance check places the
        // user inside the radius.
        esAlPunt = false;
        
        iv_popup_cancelar = (ImageView) findViewById(R.id.iv_popup_cancelar);
        iv_popup_cancelar.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View arg0) {
				ll_popup_checkinerror.setVisibility(View.GONE);
				
			}});

        iv_popup_cancelar_alerta = (ImageView) findViewById(R.id.iv_popup_cancelar_alerta);
        iv_popup_cancelar_alerta.setOnClickListener(new ImageView.OnClickListener(){
			public void onClick(View arg0) {
				ll_popup_crear_alerta.setVisibility(View.GONE);
				// Resetting to detail mode means the next load runs the show query instead of
				// saving an alert.
				operacio = gc.DETALLEESPECTACULO;
				
			}});
        
                
        b_guardar_alerta.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Outside the park no request is sent and only a toast is shown; otherwise the
				// load runs in alert-save mode with the current horario.
				if (gc.onesta == gc.FORAPARC ){
					Toast.makeText(EspectaculoDetalleActivity.this,getResources().getString(R.string.error_alertas_general), Toast.LENGTH_LONG).show();
				} else {
					operacio = gc.ALERTASGUARDARENDETALLEESPECTACULO;
					obtenerresultados();
					
				}	
			}
		});
        
        b_cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ll_popup_crear_alerta.setVisibility(View.GONE);	
				operacio = gc.DETALLEESPECTACULO;
			}
		});
        
    }
    
    private void obtenerresultados() {
    	//Obtener los datos
    	gc.llencarWebService(this, operacio);
    }
       
    /**
     * Runs the query picked by operacio and keeps the first row in res (the alert's reply in
     * resAlerta). If the show query returns no rows, res keeps its previous value.
     */
    public void cargarResultadosBD() {
    	
    	if (operacio == gc.DETALLEESPECTACULO){

    		resultados = new ArrayList<Resultado>();
			
			// A fresh BDController is used for each query. idioma is 1-based, so an
			// R.string.idioma value of 1 selects gc.strIdiomas.get(0).
			bd = new BDController();
			
			// La BBDD combrova este valor per a saber quina
			// cridada es la que s'ha d'efectuar
			
    		bd.conectar(operacio);
			bd.anadirParamString("id", id);
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
			resultados = bd.lanzarConsulta();
			
			if (resultados.size()>0) {
				res = resultados.get(0);
				
			}
                
    	}
    	
    	// These lookups run on every call, whatever operacio is, and mostrarResultadosUI uses the
    	// resulting fields, so this method has to run before it.
    	iv_det_img = (ImageView) findViewById(R.id.iv_det_img);
    	tv_espera = (TextView) findViewById(R.id.tv_atrac_det_espera);
    	tv_distancia = (TextView) findViewById(R.id.tv_atrac_det_distancia);
    	
    	tv_reloj = (TextView) findViewById(R.id.textView1);
    	iv_barra = (ImageView) findViewById(R.id.imageView1);
    	tv_distancia_txt = (TextView) findViewById(R.id.textView3);
    	
    	if (operacio == gc.ALERTASGUARDARENDETALLEESPECTACULO){
    		bd = new BDController();
			
    		// Sends the device token, the show id that mostrarResultadosUI stored in gc.id, and
    		// the chosen horario; gc.id must be a numeric string, because Integer.parseInt throws
    		// on anything else.
    		bd.conectar(operacio);
    		
    		System.out.println("ubicacionID " + gc.id);
    		System.out.println("tiempoEspera " + horario);
    		
			bd.anadirParamString("token", gc.idDispositiu);
			bd.anadirParamInt("ubicacionID", Integer.parseInt(gc.id));
			bd.anadirParamInt("tiempoEspera", horario);
			resultados = bd.lanzarConsulta();
			
			resAlerta = resultados.size()>0 ? resultados.get(0) : null;
    	}
    	
	}
			 
    public void mostrarResultadosUI(){
    	
    	if (operacio == gc.DETALLEESPECTACULO){
	        // With no row nothing is filled in, but the outside-park check below still runs.
	        if (res!=null) {
	        	
	        	try{
	        		tracker.trackPageView("/android/espectaculos_detalle/" + res.getNombre());
	        	}
	        	catch(Exception e){}
	
	        	tv_navmap_titulo.setText(res.getNombre().toUpperCase());
	        		 
	        	ubicacionNombre = res.getNombre();

                //Inicialmente se prueba a localizar la imagen en local por si existe
                try{
                    // getIdentifier returns 0 when there is no local drawable named
                    // espectaculo_<id>_b, and getDrawable(0) then throws
                    // Resources.NotFoundException, which sends control to the remote fallback.
                    int resID = getResources().getIdentifier("espectaculo_"+ res.getId() +"_b", "drawable", getPackageName());

                    //Corrige la posición de la imagen para que las imagenes en local caigan en la posición prevista

                    double screenDensity = getResources().getDisplayMetrics().density;

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_det_img.getLayoutParams();
                    // Sets a 15dp right margin converted to pixels with rounding, so a density of
                    // 2.0 gives 30.5, stored as 30. It is applied before the drawable lookup, so
                    // it stays even when the fallback image is loaded.
                    lp.setMargins(0, 0, (int)(15.0 * screenDensity + 0.5), 0);

                    iv_det_img.setLayoutParams(lp);
                    iv_det_img.setBackgroundDrawable(getResources().getDrawable(resID));
                }
                catch(Exception e){
                    // Remote logo loaded at 480 by 267 pixels (320*3/2 and 178*3/2). The same call
                    // is also used when decoding the local image runs out of memory.
                    BitmapManager.INSTANCE.loadBitmap(res.getLogoGrande(), iv_det_img, 320*3/2, 178*3/2);
                }
                catch(OutOfMemoryError e){
                    BitmapManager.INSTANCE.loadBitmap(res.getLogoGrande(), iv_det_img, 320*3/2, 178*3/2);
                }

	       //Obtenir espera del resultat
		        
		        String espera = new String();
		        // Formats the wait time: null becomes "0'", "-1" becomes the localized closed
		        // text, and "15" becomes "15'".
		        String sespera = res.getTiempoEspera();
		        espera = "";

		        if (sespera == null){
		        	sespera = "0";
		        }
		        if (sespera.equals("-1")){
		        	sespera = getResources().getString(R.string.comun_cerrado);
		        }
		        else{
		        	sespera += "'";
		        }
		        tv_espera.setText(sespera);
		        
		        // Fer calcul de la distància del punt a la nostra ubicació actual
	            
	            Location ubFi = new Location("");
	            ubFi.setLatitude(Double.valueOf(res.getLatitud()));
	            ubFi.setLongitude(Double.valueOf(res.getLongitud()));
	            
	            // Straight-line distance in metres from the shared current location, truncated to
	            // an int.
	            int dist = (int) gc.locationActual.distanceTo(ubFi);
	            
	            tv_distancia.setText(String.valueOf(dist) + " m");
	            String sdiametro = res.getDiametro();

	            // A missing or empty diameter counts as 0, which can never satisfy dist < 0, so
	            // esAlPunt is left unchanged.
	            if (sdiametro == null || sdiametro.equals("")){
	            	sdiametro = "0";
	            }
	            int diametro = Integer.parseInt(sdiametro);
	            
	            System.out.println("dist " + dist + " diametro " + diametro);
	            
	            // The user counts as at the show when inside half the diameter, using integer
	            // division: with diametro 100, dist 49 passes and 50 fails; diametro 101 also
	            // gives a limit of 50.
	            if (dist < diametro / 2){
	            	esAlPunt = true;
	            }
	            // Publishes the show to the shared controller: the alert save reads gc.id, and the
	            // info screen reads gc.id, gc.nombreUbicacionActual and gc.descripcion.
	            gc.id = res.getId();
	            gc.nombreUbicacionActual= res.getNombre();
	            gc.descripcion = res.getDescripcion();
	        }
	        
	        // Being outside the park overrides the distance result, hides the wait-time views and
	        // replaces the distance with an outside-park message.
	        if (gc.onesta == gc.FORAPARC ){
	        	esAlPunt = false;
	        	tv_espera.setVisibility(View.GONE);
	        	
	        	tv_reloj.setVisibility(View.GONE);
	        	iv_barra.setVisibility(View.GONE);
	        	tv_distancia_txt.setVisibility(View.GONE);

	        	
	        	tv_distancia.setText(getResources().getString(R.string.atracciones_detalle_info_fuera));
	        }
	        
    	}
    	
    	if (operacio == gc.ALERTASGUARDARENDETALLEESPECTACULO){
       	 if (resAlerta != null){
        	
        	// A missing or non-numeric guardado stays 0 and counts as a failure; only a positive
        	// value closes the popup with the success toast.
        	int guardado = 0;
        	try {
        		guardado = Integer.parseInt(resAlerta.getGuardado());
        	}
        	catch (Exception e){ 
        		
        	}
        	
        	if (guardado > 0){
        		Toast.makeText(EspectaculoDetalleActivity.this, getResources().getString(R.string.alertas_crear), Toast.LENGTH_LONG).show();
        		ll_popup_crear_alerta.setVisibility(View.GONE);
        	} else {
        		Toast.makeText(EspectaculoDetalleActivity.this, getResources().getString(R.string.error_alertas_crear_resultado), Toast.LENGTH_LONG).show();
        	}
	         } else {
	        	 // With no reply row the error toast is shown and the alert popup stays open, so
	        	 // the user can try again.
	        	 Toast.makeText(EspectaculoDetalleActivity.this, getResources().getString(R.string.error_alertas_crear_resultado), Toast.LENGTH_LONG).show();
	         }
    	} 
        

    }
    
    
    public void mostrarCompartir(){
    	
    	ll_compartir.setVisibility(View.VISIBLE);
    	// The shared controller decides which share icons are shown in the panel.
    	gc.mostrarOocultarIconosXS(this,com_2);

    }   
    
    public void compartir(int idXS){
		
		if (res!=null){
			try{
				tracker.trackPageView("/android/espectaculos_detalle/" + res.getNombre() + "/compartir");
			}
			catch (Exception e){}
		}
		
		try{
        	tracker.trackEvent("espectaculos_detalle",  // Category
	                "compartir-foto",  // Action
	                 "",   // Label
	            2);       // Value
    	} 
      	catch (Exception e){}
		
		// Builds a plain-text ACTION_SEND whose subject and text depend on the clicked icon. Each
		// case also sets a search word, which is matched against the class names of the activities
		// that can handle the intent.
		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	 	String paraulabuscar = new String("");
	 	
		switch (idXS){
			case R.id.iv_facebook :
				shareIntent.setType("text/plain");
				if (res!=null){
			    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, res.getNombre());
				}
				if (res!=null){
			    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.nortarel_web));
				}
				paraulabuscar = "facebook";
				break;
			case R.id.iv_twitter :
				shareIntent.setType("text/plain");
				if (res!=null){
				    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, res.getNombre());
				}
				if (res!=null){
				    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, 	Html.fromHtml(res.getNombre()+"<br /><br />"+res.getDescripcion()).toString());
				}
			    paraulabuscar = "twitter";
				break;
			case R.id.iv_whatsapp :
				shareIntent.setType("text/plain");
				if (res!=null){
				    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, 	Html.fromHtml(res.getNombre()+"<br /><br />"+res.getDescripcion()).toString());
				}
			    paraulabuscar = "whatsapp";
				break;
			case R.id.iv_gmail :
				shareIntent.setType("text/plain");
				if (res!=null){
					shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, res.getNombre());
				}
				if (res!=null){
					// Here the text is passed as the styled result of Html.fromHtml; most other
					// cases pass it through toString() as plain text.
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, 	Html.fromHtml(res.getDescripcion()));
				}
				paraulabuscar = "com.google.android.gm";
				break;
			case R.id.iv_googleplus :
				shareIntent.setType("text/plain");
				if (res!=null){
				    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, 	Html.fromHtml(res.getNombre()+"<br /><br />"+res.getDescripcion()));
				}
				paraulabuscar="com.google.android.apps.plus";
				break;
		}
    	
		// The loop launches the first activity whose class name contains the search word,
		// case-sensitively. If none matches, nothing is launched. An unhandled idXS leaves the
		// word empty, which every name contains, so the first listed activity is started.
		final List<ResolveInfo> activityList = this.getPackageManager()
                .queryIntentActivities(shareIntent, 0);
        
		for (final ResolveInfo app : activityList)
        {
			System.out.println(app.activityInfo.name);
			if (app.activityInfo.name.contains(paraulabuscar)) {
				
		        final ActivityInfo activity = app.activityInfo;
		        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
		        // Making the intent explicit with the matched component sends it straight to that
		        // app, without showing a chooser.
		        shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        shareIntent.setComponent(name);
		        startActivity(shareIntent);
		        break;
			}
        }

	}

	/**
	 * Opens check-in only when the last distance check put the user inside the show's radius;
	 * otherwise it shows the error popup.
	 */
	public void checkin() {
		if (!esAlPunt){
			ll_popup_checkinerror.setVisibility(View.VISIBLE);
		}
		else{
	        Bundle bund = new Bundle();
	        // Creates the shared preferences wrapper on first use. A non-empty stored "nick" adds
	        // premio=true to the check-in extras.
	        if (gc.mobileData==null) gc.mobileData = new ObscuredSharedPreferences(this, this.getSharedPreferences("NORTAREL_PREF_FILE",MODE_PRIVATE));
			if (!gc.mobileData.getString("nick", "").equals("")){
		        bund.putBoolean("premio", true);	
			}
	        bund.putString("id", id);
	        Intent intent = new Intent ();
	        intent.setClass(this, CheckinsActivity.class).putExtras(bund);
	        startActivity(intent);

		}
	}

	public void alerta() {
		if (res!=null){
			try{
				tracker.trackPageView("/android/espectaculos_detalle/" + res.getNombre() + "/alertas");
			}
			catch (Exception e){}
			//NO se muestra la alerta si no hay horario 
			String horarioEsp = res.getHorario();
			// An empty horario or the literal text "null" means the show has no schedule, so a
			// toast is shown and no popup is opened.
			if (!horarioEsp.equals("") && !horarioEsp.equals("null")){
				// Save mode is set as soon as the popup opens; the cancel handlers set detail mode
				// again.
				operacio = gc.ALERTASGUARDARENDETALLEESPECTACULO;
				ll_popup_crear_alerta.setVisibility(View.VISIBLE);
				celdasresultadoAux2= new ArrayList<Celda>();

		        StringresultadoAux2 = new ArrayList<String>();
		        idsresultadoAux2 = new ArrayList<Integer>();
		        // montarHorario fills three matching lists: the labels feed the spinner and the
		        // Celda list supplies the ids looked up on selection.
		        gc.montarHorario(StringresultadoAux2, idsresultadoAux2, celdasresultadoAux2, this);
		        
		        ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
		                android.R.layout.simple_spinner_item, StringresultadoAux2);

		        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        s_horario.setAdapter(aa);
		        
		        //Al cambiar el spinner se guarda el horario seleccionado
		        s_horario.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView parent, View v, int position, long id)
					{
						// position indexes the Celda list, so it relies on that list being in the
						// same order as the labels; picking the second label stores
						// celdasresultadoAux2.get(1).getId().
						horario = celdasresultadoAux2.get(position).getId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				}); 
			} else { 
				Toast.makeText(this,getResources().getString(R.string.error_alertas_espectaculo), Toast.LENGTH_LONG).show();
				
			}
		}
        
    }	 
 
    // onResume es la segona funcio cridada degut al cicle de vida  
    // de les activitys d'android. Aquesta funcio es cridada despres 
    // del onCreate i posteriorment per a cada execucio. Es interessant 
    // posar-la junt amb el seguent mètode onPause per optimitzar memoria
    
    @Override
    protected void onResume(){
        
    	super.onResume();
    	
        // Reselects this section's tab whenever the screen comes back to the front.
        if(tab != null)
        	tab.cambiarOpcionTab(R.id.ll_tab_espectaculos);

    }
    
    // onPause es la primera funcio de fi de cicle en Android, el primer pas abans de 
    // destruir (onDestroy) la activity.
    
    @Override
    protected void onPause() {
         super.onPause();
         // System.gc() only requests a collection, and the runtime may ignore it.
         System.gc();
    }
    
    // onDestroy marca la destruccio de la activity
    
    @Override
    protected void onDestroy() {
         super.onDestroy();
         System.gc();
    }
    
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) 
    {
    	
        // Crear una nova instancia de Intent
        Intent intent = new Intent();
        
        // Assignam la activitat que es posara al intent
        intent.setClass(this, MenuActivity.class);

        // Pressing the menu key opens MenuActivity. Returning false tells the platform not to show
        // an options menu.
        startActivity(intent);
        return false;
    }   
	
}
