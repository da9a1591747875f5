/*
 * Shows the practical-information screen with two sub-tabs, directions and services, each a scroll
 * view with only one visible at a time. The left and right submenu buttons swap their backgrounds,
 * switch the visible view, set operacio and log a page view; obtenerresultados then sets the
 * section title from operacio. Other rows open a booking link in a browser, or start MainActivity
 * with a filter view id under "filtroCargar". onCreate starts on the directions tab and calls
 * obtenerresultados once to set its title.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.List;

public class InfoUtilActivity extends Activity{	
	
	GoogleAnalyticsTracker tracker;
	
	private View app;
	private Tabbar tab;
	private Navigationback navback;
	
	private Thread ws;
	private GeneralController gc;
	/**
	 * Which sub-tab is active, gc.INFOUTILCOMOLLEGAR or gc.INFOUTILSERVICIOS; obtenerresultados
	 * picks the title from it.
	 */
	private int operacio;
		
	private TextView tv_navmap_titulo;
	private View ll_sub_bt_left;
	private View ll_sub_bt_right;
	private ScrollView sv_contenido_pri;
	private ScrollView sv_contenido_sec;
	private View ll_infoutil_reservar;
	private View ll_infoutil_ubicar_servicios;
	private View ll_infoutil_ubicar_medico;
	private List<Celda> celdasresultado;
    private ListView lv_espectaculos;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
		setContentView(R.layout.info_util);
		
		tracker = GoogleAnalyticsTracker.getInstance();
        if (tracker != null) { 
                tracker.startNewSession("UA-00000000-0", 10, this);
        }
        
        try { 
                // Logged at start because the screen opens on the directions tab.
                tracker.trackPageView("/android/info_util/como_llegar");
        } catch (Exception e) { }

        
        gc = GeneralController.getInstance();	  
		
        // tabbar / navigation back
		app = findViewById(R.id.app);      
        tab = new Tabbar(app, this);
        navback = new Navigationback(app, this);
		
		// navigation map
		tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);		
		tv_navmap_titulo.setText(R.string.navmap_infoutil_comollegar);
		
		// submenu
		ll_sub_bt_left = findViewById(R.id.ll_submenu_boton_left);
		ll_sub_bt_right = findViewById(R.id.ll_submenu_boton_right);

		// reservar
		ll_infoutil_reservar = findViewById(R.id.ll_infoutil_reservar);
		ll_infoutil_ubicar_servicios = findViewById(R.id.ll_infoutil_ubicar_servicios);
		ll_infoutil_ubicar_medico = findViewById(R.id.ll_infoutil_ubicar_medico);
		
		// operaciones webservices: 26 como llegar, 27 servicios
		operacio = gc.INFOUTILCOMOLLEGAR;
		
		// contenido
		sv_contenido_pri = (ScrollView) findViewById(R.id.sv_contenido_pri);		
		sv_contenido_sec = (ScrollView) findViewById(R.id.sv_contenido_sec);
		
		// Selects the directions tab: left background on, right off, primary content shown and
		// secondary content removed from the layout with GONE.
		ll_sub_bt_left.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				try { 
                	tracker.trackEvent("info", "como_llegar", "", 1);
				} catch (Exception e) { }
				// Both backgrounds are set on every click, so the pair always shows exactly one
				// active side.
				gc.cambiarBackgroundImg(InfoUtilActivity.this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_on);
				gc.cambiarBackgroundImg(InfoUtilActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_off);
				sv_contenido_pri.setVisibility(View.VISIBLE);
				sv_contenido_sec.setVisibility(View.GONE);
				operacio = gc.INFOUTILCOMOLLEGAR;
				try {
					tracker.trackPageView("/android/info_util/como_llegar");
				} catch (Exception e) { }
				obtenerresultados();
			}
		});
		
		// Mirror of the left handler for the services tab, with the on/off backgrounds and
		// visibilities reversed.
		ll_sub_bt_right.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				try { 
                	tracker.trackEvent("info", "servicios", "", 1);
				} catch (Exception e) { }
				
				gc.cambiarBackgroundImg(InfoUtilActivity.this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_off);
				gc.cambiarBackgroundImg(InfoUtilActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_on);
				sv_contenido_pri.setVisibility(View.GONE);
				sv_contenido_sec.setVisibility(View.VISIBLE);
				operacio = gc.INFOUTILSERVICIOS;
				try {
					tracker.trackPageView("/android/info_util/servicios");
				} catch (Exception e) { }
				obtenerresultados();
				
			}
		});
		
		ll_infoutil_reservar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The target address comes from a string resource, so it can differ per language;
				// ACTION_VIEW lets the system choose which app opens it.
				Intent dialogIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getString(R.string.infoutil_servicios_linktransfer)));
				startActivity(dialogIntent);
			}
		});
		
		ll_infoutil_ubicar_servicios.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Bundle bund = new Bundle();
				// Passes the view id of the services filter to MainActivity under the key
				// "filtroCargar".
				bund.putInt("filtroCargar", R.id.ll_filt_servicios);
				Intent intent = new Intent().putExtras(bund);
				intent.setClass(InfoUtilActivity.this, MainActivity.class);
				startActivity(intent);		
			}
		});
		
		ll_infoutil_ubicar_medico.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Bundle bund = new Bundle();
				// Same as the services row, but with R.id.ll_filt_ats as the filter id.
				bund.putInt("filtroCargar", R.id.ll_filt_ats);
				Intent intent = new Intent().putExtras(bund);
				intent.setClass(InfoUtilActivity.this, MainActivity.class);
				startActivity(intent);		
			}
		});
		
		// Sets the title for the initial tab.
		obtenerresultados();	    	
    }
	
    /**
     * Only updates the section title; any operacio other than the two sub-tab operations leaves it
     * unchanged.
     */
    private void obtenerresultados(){
    	if(operacio == gc.INFOUTILCOMOLLEGAR) tv_navmap_titulo.setText(R.string.navmap_infoutil_comollegar);
    	if(operacio == gc.INFOUTILSERVICIOS) tv_navmap_titulo.setText(R.string.navmap_infoutil_servicios);
    	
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
	 * The menu key opens MenuActivity; returning false keeps the options menu from showing.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		Intent menuAbrir = new Intent();	
		
    	menuAbrir.setClass(InfoUtilActivity.this, MenuActivity.class);
    	startActivity(menuAbrir);
    	
		return false;
	}
	
}
