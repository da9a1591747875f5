/*
 * Wires a host activity's main-menu entries to one click handler that logs an analytics navigation
 * event and then opens the screen for the tapped entry. The constructor looks each entry up by id
 * in the activity and registers this object as its listener. onClick switches twice over the same
 * view id: once to pick the event label, once to choose the destination. The hotel-booking entry
 * needs the host to be a MenuActivity, because it casts the activity to call its tracking method
 * before opening a web page.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Menu implements View.OnClickListener
{
	private GeneralController gc;
	private View viewAct;
	/**
	 * Context for every intent started here, and the object cast to MenuActivity for the booking
	 * entry.
	 */
	private Activity activityAct;
	GoogleAnalyticsTracker tracker;
	public Menu(View v,Activity act)
	{
		viewAct = v;
		activityAct = act;
		gc = GeneralController.getInstance();
		
		tracker = GoogleAnalyticsTracker.getInstance(); 
		// Each entry is registered in its own try block. If the layout lacks that id, findViewById
		// returns null, and the resulting exception is dropped without stopping the registrations
		// that follow.
		try{
			act.findViewById(R.id.ll_menu_atraccions).setOnClickListener(this);
		}catch(Exception e)
		{}
		
		try{
			act.findViewById(R.id.ll_menu_espectaculos).setOnClickListener(this);
		}catch(Exception e)
		{}
		
		try{
			act.findViewById(R.id.ll_menu_tiendas).setOnClickListener(this);
		}catch(Exception e)
		{}
		try{
			act.findViewById(R.id.ll_menu_restaurantes).setOnClickListener(this);
		}catch(Exception e)
		{}
		try{
			act.findViewById(R.id.ll_menu_hoteles).setOnClickListener(this);
		}catch(Exception e)
		{}
		try{
			act.findViewById(R.id.ll_menu_express).setOnClickListener(this);
		}catch(Exception e)
		{}
		try{
			act.findViewById(R.id.ll_menu_aquaticpark).setOnClickListener(this);
		}catch(Exception e)
		{}
		try{
			act.findViewById(R.id.ll_menu_checkins).setOnClickListener(this);
		}catch(Exception e)
		{}
		try{
			act.findViewById(R.id.ll_menu_alertas).setOnClickListener(this);
		}catch(Exception e)
		{}
		try{
			act.findViewById(R.id.ll_menu_rutas).setOnClickListener(this);
		}catch(Exception e)
		{}
		try{
			act.findViewById(R.id.ll_menu_infoutil).setOnClickListener(this);
		}catch(Exception e)
		{}
		try{
			act.findViewById(R.id.ll_menu_ajuda).setOnClickListener(this);
		}catch(Exception e)
		{}
		try{
			act.findViewById(R.id.ll_menu_micoche).setOnClickListener(this);
		}catch(Exception e)
		{}
		try{
			act.findViewById(R.id.ll_menu_reservarhotel).setOnClickListener(this);
		}catch(Exception e)
		{}	
		try{
			act.findViewById(R.id.ll_menu_idioma).setOnClickListener(this);
		}catch(Exception e)
		{}
		try{
			act.findViewById(R.id.ll_menu_descargas).setOnClickListener(this);
		}catch(Exception e)
		{}
	}
	
	/**
	 * Handles every registered entry. Analytics come first and are best-effort. Navigation follows
	 * and does not depend on whether tracking succeeded.
	 */
	@Override
	public void onClick(View v) 
	{
		Bundle extras = new Bundle();
		// Stays empty when the id matches no case below, so the event is still sent, with an empty
		// label.
		String valuetrack = new String();
		switch(v.getId())
		{
			case R.id.ll_menu_atraccions:
				valuetrack = "atracciones";
			break;
			case R.id.ll_menu_espectaculos:
				valuetrack = "espectaculos";
			break;
			case R.id.ll_menu_tiendas:
				valuetrack = "tiendas";
			break;
			case R.id.ll_menu_restaurantes:
				valuetrack = "restaurantes";
			break;
			case R.id.ll_menu_hoteles:
				valuetrack = "hoteles";
			break;
			case R.id.ll_menu_express:
				valuetrack = "express";
			break;
			case R.id.ll_menu_aquaticpark:
				valuetrack = "aquatic-park";
			break;
			case R.id.ll_menu_checkins:
				valuetrack = "checkins";
			break;
			case R.id.ll_menu_alertas:
				valuetrack = "alertas";
			break;
			case R.id.ll_menu_rutas:
				valuetrack = "rutas";
			break;
			case R.id.ll_menu_infoutil:
				valuetrack = "mi_ochce";
			break;
			case R.id.ll_menu_ajuda:
				valuetrack = "ayuda";
			break;
			case R.id.ll_menu_micoche:
				valuetrack = "mi_coche";
			break;
			case R.id.ll_menu_reservarhotel:
				valuetrack = "reservar_hotel";
			break;	
			case R.id.ll_menu_idioma:
				valuetrack = "idioma";
			break;
			case R.id.ll_menu_descargas:
				valuetrack = "descargas";
			break;
		}
		// Any tracking exception is swallowed here so that a failure in analytics can never block
		// the screen change further down.
		try{	
		
		if(tracker!=null){
			// Restarts the tracker session on every click with a dispatch period of 10, using the
			// host activity as context.
			tracker.startNewSession("UA-00000000-0", 10,activityAct); 
		}
		tracker.trackEvent("navegación",  "menu-principal", valuetrack, 1); 
		}catch(Exception e)
		{}

		// Shared by the explicit-class cases. Only the booking case replaces it with a new intent.
		Intent intent = new Intent();
		switch(v.getId())
		{
			case R.id.ll_menu_atraccions:
				intent.setClass(activityAct, AtraccionesActivity.class);
				activityAct.startActivity(intent);
			break;
			case R.id.ll_menu_espectaculos:
				intent.setClass(activityAct, EspectaculosActivity.class);
				activityAct.startActivity(intent);
			break;
			case R.id.ll_menu_tiendas:
				intent.setClass(activityAct, TiendasActivity.class);
				activityAct.startActivity(intent);
			break;
			case R.id.ll_menu_restaurantes:
				intent.setClass(activityAct, RestaurantesActivity.class);
				activityAct.startActivity(intent);
			break;
			case R.id.ll_menu_hoteles:
				intent.setClass(activityAct, HotelesActivity.class);
				activityAct.startActivity(intent);
			break;
			case R.id.ll_menu_express:
				intent.setClass(activityAct, ExpressActivity.class);
				activityAct.startActivity(intent);
			break;
			case R.id.ll_menu_aquaticpark:
				intent.setClass(activityAct, AquaticParcActivity.class);
				activityAct.startActivity(intent);
			break;
			case R.id.ll_menu_checkins:
				intent.setClass(activityAct, CheckinsActivity.class);
				activityAct.startActivity(intent);
			break;
			case R.id.ll_menu_alertas:
				intent.setClass(activityAct, AlertasActivity.class);
				activityAct.startActivity(intent);
			break;
			case R.id.ll_menu_rutas:
				intent.setClass(activityAct, RutasActivity.class);
				activityAct.startActivity(intent);
			break;
			case R.id.ll_menu_infoutil:
				intent.setClass(activityAct, InfoUtilActivity.class);
				activityAct.startActivity(intent);
			break;
			case R.id.ll_menu_ajuda:
				// Help is the only entry that sends a second, dedicated event on top of the
				// navigation event already logged above.
				try{
					tracker.trackEvent("ayuda",  "ver_ayuda", "", 1); 
				}catch(Exception e)
				{}
				intent.setClass(activityAct, AyudaActivity.class);
				activityAct.startActivity(intent);
			break;
			case R.id.ll_menu_micoche:
				intent.setClass(activityAct, MicocheActivity.class);
				activityAct.startActivity(intent);
				break;
			// Calls the host's booking tracker first, then hands an https address to an
			// ACTION_VIEW intent so another app displays it. A host that is not a MenuActivity
			// throws ClassCastException at the cast.
			case R.id.ll_menu_reservarhotel:	
				((MenuActivity)activityAct).reservar();
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://back-services.com/booking.htm?channelid=173&mobile=yes&lang=esp"));
				activityAct.startActivity(intent);
			break;	
			case R.id.ll_menu_idioma:
				intent.setClass(activityAct, IdiomasActivity.class);
				activityAct.startActivity(intent);
			break;
			case R.id.ll_menu_descargas:	
				intent.setClass(activityAct, DescargasActivity.class);
				activityAct.startActivity(intent);
			break;
			
		}
	}
}
