/*
 * Lets the user pick the app language from six radio buttons, report the choice to the server and
 * switch the running locale. onCreate reads the saved language code from gc.mobileData under
 * "idiomaApp" and checks the matching button. Each button click runs desactivarRadioButton and
 * then activarRadioButton, so idiomaGCActivado always holds the code of the clicked button. The
 * save row passes operation gc.IDIOMAS to gc.llencarWebService. cargarResultadosBD sends the token
 * and the language string, and mostrarResultadosUI applies the locale, stores the code and
 * restarts the activity.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Locale;

public class IdiomasActivity extends Activity{

	GoogleAnalyticsTracker tracker;
	
	private View app;
	private Tabbar tab;
	private Navigationback navback;	
	
	private GeneralController gc;	
	/**
	 * Operation code passed to gc.getToken and gc.llencarWebService; onCreate fixes it to
	 * gc.IDIOMAS.
	 */
	private int operacio;
	private int idiomaActivado;
	/**
	 * Selected language code, set by activarRadioButton; every lookup in gc.strIdiomas uses it
	 * minus one, so code 3 reads index 2.
	 */
	private int idiomaGCActivado;
		
	private TextView tv_navmap_titulo;
	
	private View.OnClickListener rbClick;
	private RadioGroup rg_idiomas;
	private RadioButton rb_espanol;
	private RadioButton rb_catala;
	private RadioButton rb_frances;
	private RadioButton rb_ingles;
	private RadioButton rb_ruso;
	private RadioButton rb_aleman;
	private View ll_guardar;
	private BDController bd;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);  
        
		setContentView(R.layout.idiomas); 
		
		tracker = GoogleAnalyticsTracker.getInstance();
        if (tracker != null) { 
                tracker.startNewSession("UA-00000000-0", 10, this);
        }
        try { 
        		tracker.trackPageView("/android/idioma");
        } catch (Exception e) { }
        
        gc = GeneralController.getInstance();        
    	// Creates the preference store only if the controller singleton has none yet, so later
    	// screens reuse the same instance; it wraps the private "NORTAREL_PREF_FILE" preferences.
    	if(gc.mobileData == null) gc.mobileData = new ObscuredSharedPreferences(this, this.getSharedPreferences("NORTAREL_PREF_FILE",MODE_PRIVATE)); 	
		
        // tabbar / navigation back
		app = findViewById(R.id.app);      
        tab = new Tabbar(app, this);
        navback = new Navigationback(app, this);
		
		// navigation map
		tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);		
		tv_navmap_titulo.setText(R.string.navmap_idioma);
		
		operacio = gc.IDIOMAS;

	   	// GUARDAR TOKEN
		if(gc.token == null || gc.token.equals("") || gc.token.equals("null")) gc.getToken(this, this, operacio);
		
		rg_idiomas = (RadioGroup) findViewById(R.id.rg_idiomas);
		rb_espanol = (RadioButton) findViewById(R.id.rb_espanol);
		rb_catala = (RadioButton) findViewById(R.id.rb_catala);
		rb_frances = (RadioButton) findViewById(R.id.rb_frances);
		rb_ingles = (RadioButton) findViewById(R.id.rb_ingles);
		rb_ruso = (RadioButton) findViewById(R.id.rb_ruso);
		rb_aleman = (RadioButton) findViewById(R.id.rb_aleman);
		ll_guardar = findViewById(R.id.ll_guardar);
		// With nothing saved, the first entry of gc.idiomas is the default; a stored value that
		// matches none of the six gc constants below leaves every button unchecked.
		idiomaGCActivado = gc.mobileData.getInt("idiomaApp", gc.idiomas.get(0));
		
		// 1 espanol, 2 catala, 3 ingles, 4 ruso, 5 frances, 6 aleman
		if(idiomaGCActivado == gc.IESPANOL) activarRadioButton(R.id.rb_espanol);
		if(idiomaGCActivado == gc.ICATALA) activarRadioButton(R.id.rb_catala);
		if(idiomaGCActivado == gc.IINGLES) activarRadioButton(R.id.rb_ingles);
		if(idiomaGCActivado == gc.IRUSO) activarRadioButton(R.id.rb_ruso);
		if(idiomaGCActivado == gc.IFRANCES) activarRadioButton(R.id.rb_frances);
		if(idiomaGCActivado == gc.IALEMAN) activarRadioButton(R.id.rb_aleman);
		
		// Buttons are cleared and checked by hand on each click, so exactly one stays checked and
		// idiomaGCActivado follows the clicked button.
		rbClick = new View.OnClickListener() {
		    public void onClick(View v) {
		    	desactivarRadioButton();
		    	activarRadioButton(v.getId());
		    }
		};
		
		rb_espanol.setOnClickListener(rbClick);
		rb_catala.setOnClickListener(rbClick);
		rb_frances.setOnClickListener(rbClick);
		rb_ingles.setOnClickListener(rbClick);
		rb_ruso.setOnClickListener(rbClick);
		rb_aleman.setOnClickListener(rbClick);
		ll_guardar.setOnClickListener(rbClick);

		ll_guardar.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				try { 
					// The event label is the language string for the current code; for example,
					// code 5 reads gc.strIdiomas index 4. A tracking failure is swallowed so
					// saving still goes ahead.
					tracker.trackEvent("idioma", "cambiar_idioma", gc.strIdiomas.get(idiomaGCActivado-1), 1);
				} catch (Exception e) { }
				
				obtenerresultados();
			}
		});	    	
    }
	
    /**
     * Starts the controller's web-service call for operation gc.IDIOMAS, with this activity as the
     * target.
     */
    private void obtenerresultados(){
		gc.llencarWebService(this, operacio);
		
	}
    
    /**
     * Builds a request to gc.SAVETOKENIDIOMA that carries the token and the selected language
     * string, and runs it through a new BDController.
     */
    public void cargarResultadosBD(){
		bd = new BDController();	
		bd.conectar(gc.SAVETOKENIDIOMA);
		bd.anadirParamString("token",gc.token);
		bd.anadirParamString("idioma",gc.strIdiomas.get(idiomaGCActivado-1));
		bd.lanzarConsulta();
    }
    
    
    public void mostrarResultadosUI(){
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		android.content.res.Configuration conf = res.getConfiguration();
		Locale local;
		// Only English gets the "GB" region, so code 3 becomes a language-plus-country locale; the
		// others use the language string alone.
		if (idiomaGCActivado == gc.IINGLES) local = new Locale(gc.strIdiomas.get(idiomaGCActivado-1),"GB");
		else local = new Locale(gc.strIdiomas.get(idiomaGCActivado-1));
		conf.locale = local;
		Locale.setDefault(local);
		
		// Saved before the restart so that the reloaded screen's onCreate reads the new code and
		// checks the matching button.
		gc.mobileData.edit().putInt("idiomaApp", idiomaGCActivado).commit();
		
		// Updating the resources configuration together with the default locale makes later string
		// lookups use the new language.
		res.updateConfiguration(conf, dm);
		// recargar la actividad con el nuevo idioma
		Intent i = getIntent();
		// Finishing and then relaunching with the same intent rebuilds the layout, so every text
		// is inflated again in the new language.
		finish();
		startActivity(i);
    }
	
	/**
	 * Unchecks all six buttons; activarRadioButton then checks a single one.
	 */
	public void desactivarRadioButton(){
		rb_espanol.setChecked(false);
		rb_catala.setChecked(false);
		rb_frances.setChecked(false);
		rb_ingles.setChecked(false);
		rb_ruso.setChecked(false);
		rb_aleman.setChecked(false);
	}
	/**
	 * Stores the view id, maps the button to its language code and checks it; an id outside the
	 * six cases leaves idiomaGCActivado as it was.
	 */
	public void activarRadioButton(int id){
		idiomaActivado = id;
		switch (id) {
		    case R.id.rb_espanol:
		    	rb_espanol.setChecked(true);
		    	idiomaGCActivado = 1;
		    	break;
		    case R.id.rb_catala:
		    	rb_catala.setChecked(true);
		    	idiomaGCActivado = 2;
		    	break;
		    case R.id.rb_frances:
		    	rb_frances.setChecked(true);
		    	idiomaGCActivado = 5;
		    	break;
		    case R.id.rb_ingles:
		    	rb_ingles.setChecked(true);
		    	idiomaGCActivado = 3;
		    	break;
		    case R.id.rb_ruso:
		    	rb_ruso.setChecked(true);
		    	idiomaGCActivado = 4;
		    	break;
		    case R.id.rb_aleman:
		    	rb_aleman.setChecked(true);
		    	idiomaGCActivado = 6;
		    	break;
		} 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Asks the runtime for a garbage collection when the screen leaves the foreground; the
		// runtime may ignore the request.
		System.gc();	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		System.gc();
	}	
	
	/**
	 * Back opens MenuActivity instead of the default behaviour and does not finish this activity.
	 */
	public void onBackPressed(){	
		Intent menuAbrir = new Intent();
		menuAbrir.setClass(IdiomasActivity.this, MenuActivity.class);
		startActivity(menuAbrir);
	}
	
	/**
	 * The menu key opens MenuActivity; returning false means no options menu is shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		Intent menuAbrir = new Intent();
		menuAbrir.setClass(IdiomasActivity.this, MenuActivity.class);
		startActivity(menuAbrir);
		return false;
	}
	
}
