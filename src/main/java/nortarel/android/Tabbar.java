/*
 * Bottom tab bar shared by screens: it attaches one listener to five tab layouts and starts with
 * all of them greyed out. A tap highlights that tab, logs a navigation event labelled for the tab,
 * and then starts the tab's activity. Icons and label colours are changed through
 * GeneralController. The host layout must contain every tab ID used here, or findViewById returns
 * null and setting the listener throws.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Tabbar implements View.OnClickListener {
	
	private GeneralController gc;
	private View viewAct;
	private Activity activityAct;
	
	GoogleAnalyticsTracker tracker;
	
	public Tabbar(View v, Activity act){
		 viewAct = v;
		 activityAct = act;
		 gc = GeneralController.getInstance();
		 
		 tracker = GoogleAnalyticsTracker.getInstance();
		 
		 //Tabbar
		 activityAct.findViewById(R.id.ll_tab_atracciones).setOnClickListener(this);
		 activityAct.findViewById(R.id.ll_tab_espectaculos).setOnClickListener(this);
		 activityAct.findViewById(R.id.ll_tab_mapa).setOnClickListener(this);
		 activityAct.findViewById(R.id.ll_tab_hoteles).setOnClickListener(this);
		 activityAct.findViewById(R.id.ll_tab_menu).setOnClickListener(this);	

		 // No tab is highlighted when the bar is built.
		 desactivarOpciones();
	}
	
	@Override
	public void onClick(View v) {
		
		// The highlight is set before navigating, so the current screen shows the tapped tab while
		// the next one opens.
		cambiarOpcionTab(v.getId());
		System.out.println("ON CLIC TAB");
		
		String valuetrack = new String();
		
		switch(v.getId()) {
		  case R.id.ll_tab_menu: 
			valuetrack = "menu";
		    break;
		  case R.id.ll_tab_mapa: 
			valuetrack = "mapa";
		   	break;
		   case R.id.ll_tab_atracciones: 
			valuetrack = "atracciones";
		  	break;
		  case R.id.ll_tab_espectaculos: 
			valuetrack = "espectaculos";
		  	break;
		  case R.id.ll_tab_hoteles: 
			// The hoteles tab logs the label "rutas" and opens HotelesActivity; an ID not listed
			// here logs an empty label.
			valuetrack = "rutas";
	  		break;	
		 }
		
		
		// Tracking errors are ignored, so navigation always goes ahead.
		try{
			tracker.trackEvent("navegacion", valuetrack, "", 1);
		}catch (Exception e){
			
		}
		
		switch(v.getId()) {
			case R.id.ll_tab_menu: 
					Intent intent = new Intent();
	       	 		intent.setClass(activityAct, MenuActivity.class);
	           	 	activityAct.startActivity(intent);
		   	 	break;
	      
		    case R.id.ll_tab_mapa: 
		    		Intent intent2 = new Intent();
	       	 		intent2.setClass(activityAct, MainActivity.class);
	       	 		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the task to the
	       	 		// front and closes the screens above it, instead of stacking a new copy.
	       	 		intent2.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	           	 	activityAct.startActivity(intent2);
		   	 	break;
		    case R.id.ll_tab_atracciones: 
		    		Intent intent3 = new Intent();
	       	 		intent3.setClass(activityAct, AtraccionesActivity.class);
	           	 	activityAct.startActivity(intent3);
		   	 	break;
		    case R.id.ll_tab_espectaculos: 
					Intent intent4 = new Intent();
		       	 	intent4.setClass(activityAct, EspectaculosActivity.class);
		           	activityAct.startActivity(intent4);
			   	 	break;
		    case R.id.ll_tab_hoteles: 
	
					Intent intent5 = new Intent();
		       	 	intent5.setClass(activityAct, HotelesActivity.class);
		           	activityAct.startActivity(intent5);
			   	 	break;
		}
	}
	
	/**
	 * Resets all five icons to their off image and all five labels to grey.
	 */
	public void desactivarOpciones(){
		gc.cambiarIcono(activityAct,R.id.iv_tab_atracciones, R.drawable.ic_tab_atracciones_off);
		gc.cambiarIcono(activityAct,R.id.iv_tab_espectaculos, R.drawable.ic_tab_espectaculos_off);
		gc.cambiarIcono(activityAct,R.id.iv_tab_mapa, R.drawable.ic_tab_mapa_off);
		gc.cambiarIcono(activityAct,R.id.iv_tab_hoteles, R.drawable.ic_tab_hoteles_off);
		gc.cambiarIcono(activityAct,R.id.iv_tab_menu, R.drawable.ic_tab_menu_off);

		gc.cambiarColorTexto(activityAct,R.id.tv_tab_atracciones, R.color.grist);
		gc.cambiarColorTexto(activityAct,R.id.tv_tab_espectaculos, R.color.grist);
		gc.cambiarColorTexto(activityAct,R.id.tv_tab_mapa, R.color.grist);
		gc.cambiarColorTexto(activityAct,R.id.tv_tab_hoteles, R.color.grist);
		gc.cambiarColorTexto(activityAct,R.id.tv_tab_menu, R.color.grist);
	}
	
	/**
	 * Greys everything, then lights one tab; an unknown ID leaves all tabs off.
	 */
	public void cambiarOpcionTab(int opcion){
		desactivarOpciones();
	  	switch (opcion) {
		    case R.id.ll_tab_menu: 
		    	gc.cambiarIcono(activityAct,R.id.iv_tab_menu, R.drawable.ic_tab_menu_on);
		    	gc.cambiarColorTexto(activityAct,R.id.tv_tab_menu, R.color.blaut);
		    	break;
		    case R.id.ll_tab_mapa: 
		    	gc.cambiarIcono(activityAct,R.id.iv_tab_mapa, R.drawable.ic_tab_mapa_on);
		    	gc.cambiarColorTexto(activityAct,R.id.tv_tab_mapa, R.color.blaut); 	
		       	break;
		   	case R.id.ll_tab_atracciones: 
		   		gc.cambiarIcono(activityAct,R.id.iv_tab_atracciones, R.drawable.ic_tab_atracciones_on);
		   		gc.cambiarColorTexto(activityAct,R.id.tv_tab_atracciones, R.color.blaut); 			
		    	break;
		    case R.id.ll_tab_espectaculos: 
		    	gc.cambiarIcono(activityAct,R.id.iv_tab_espectaculos, R.drawable.ic_tab_espectaculos_on);
		    	gc.cambiarColorTexto(activityAct,R.id.tv_tab_espectaculos, R.color.blaut); 			
		     	break;
		 	case R.id.ll_tab_hoteles: 
		 		gc.cambiarIcono(activityAct,R.id.iv_tab_hoteles, R.drawable.ic_tab_hoteles_on);
		 		gc.cambiarColorTexto(activityAct,R.id.tv_tab_hoteles, R.color.blaut); 			
		      	break;
		}
		
	}
	
}
