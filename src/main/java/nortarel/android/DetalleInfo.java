/*
 * Connects the row of info buttons on a detail screen to one click handler, which logs an
 * analytics event for each tap and then runs that button's action. The constructor registers the
 * handler on each button it finds in the host activity. The operation code `operacio` then decides
 * both the event category and which detail-activity class the host is cast to. The caller must
 * therefore pass an activity whose class matches that code. The shared item id, the current
 * location name and the operation constants come from the `GeneralController` singleton.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class DetalleInfo implements View.OnClickListener {

	private Activity activityAct;
	private GeneralController gc;
	private int operacio;
	private View viewAct;
	private View viewSec;
	GoogleAnalyticsTracker tracker;

	public DetalleInfo (View v, Activity act,View vsec,int op) {
		viewAct = v;
		activityAct = act;
		viewSec = vsec;
		operacio = op;
		gc = GeneralController.getInstance();
		tracker=GoogleAnalyticsTracker.getInstance();

		// `findViewById` returns null when a screen lacks this button, so the call throws and the
		// catch skips it. Each button has its own try, so one missing button does not stop the
		// ones after it from being wired.
		try {
			act.findViewById(R.id.ll_info_ubicacion).setOnClickListener(this);
		} catch (Exception e) {
		}
		try {
			act.findViewById(R.id.ll_info_multimedia).setOnClickListener(this);
		} catch (Exception e) {
		}
		try {
			act.findViewById(R.id.ll_info_compartir).setOnClickListener(this);
		} catch (Exception e) {
		}
		try {
			act.findViewById(R.id.ll_info_alerta).setOnClickListener(this);
		} catch (Exception e) {
		}
		try {
			act.findViewById(R.id.ll_info_checkin).setOnClickListener(this);
		} catch (Exception e) {
		}
		try {
			act.findViewById(R.id.ll_info_info).setOnClickListener(this);
		} catch (Exception e) {
		}
		try {
			act.findViewById(R.id.ll_info_tienda).setOnClickListener(this);
		} catch (Exception e) {
		}
		try {
			act.findViewById(R.id.ll_info_reserva).setOnClickListener(this);
		} catch (Exception e) {
		}
		try {
			act.findViewById(R.id.ll_info_ubicarhabitacion).setOnClickListener(this);
		} catch (Exception e) {
		}
		try {
			act.findViewById(R.id.ll_info_descargar).setOnClickListener(this);
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		//enviamos el evento

		String valuetrack=new String();
		// Both labels stay empty when nothing below matches: an operation code not in the five
		// checks, or a clicked id not in the switch.
		String valuetrack2=new String();

		// operacio: 11 atracciones, 12 espectaculos, 14 restaurantes, 17 hoteles, 35 tiendas
		if(operacio==gc.DETALLEATRACCION){
			valuetrack="atracciones";
		}
		// These are separate ifs, not else-ifs, so if two constants held the same value the later
		// category would win.
		if(operacio==gc.DETALLEESPECTACULO){
			valuetrack="espectaculos";
		}
		if(operacio==gc.DETALLERESTAURANTE){
			valuetrack="restaurantes";
		}
		if(operacio==gc.DETALLEHOTEL){
			valuetrack="hoteles";
		}
		if(operacio==gc.DETALLETIENDA){
			valuetrack="tiendas";
		}


		// This first switch only picks the event action name. The real work happens in the second
		// switch, after tracking.
		switch (v.getId()) {

		case R.id.ll_info_ubicacion:
			valuetrack2="ubicar";
			break;
		case R.id.ll_info_multimedia:
			valuetrack2="multimedia";
			break;
		case R.id.ll_info_compartir:
			valuetrack2="compartir";
			break;
		case R.id.ll_info_alerta:

			valuetrack2="crear_alerta";
			break;
		case R.id.ll_info_checkin:
			valuetrack2="checkin";
			break;
		case R.id.ll_info_info:
			valuetrack2="info";
			break;
		case R.id.ll_info_reserva:
			valuetrack2="reservar";
			break;
		case R.id.ll_info_ubicarhabitacion:
			valuetrack2="ubicar_habitacion";
			break;
		case R.id.ll_info_tienda:
			valuetrack2="tiendas";
			break;
		case R.id.ll_info_descargar:
			valuetrack2="descargar";
			break;
		}
		try{
			// The event is sent as category, action, current location name and value 1. Any
			// tracking failure is swallowed so the button's action below still runs.
			tracker.trackEvent(valuetrack, valuetrack2, gc.nombreUbicacionActual, 1);
		}catch (Exception e) {
		}
		// Only the location and multimedia buttons fill this bundle. They pass the current item id
		// and the operation code to the activity they open.
		Bundle bund = new Bundle ();
		switch (v.getId()) {

		case R.id.ll_info_ubicacion:
			bund.putString("id", gc.id);
			bund.putInt("operacio", operacio);
			Intent intent = new Intent().putExtras(bund);
			intent.setClass(activityAct, MapaUbicacionActivity.class);
			activityAct.startActivity(intent);
			break;
		case R.id.ll_info_multimedia:
			bund.putString("id", gc.id);
			bund.putInt("operacio", operacio);
			Intent intent1 = new Intent().putExtras(bund);
			intent1.setClass(activityAct, MultimediaActivity.class);
			activityAct.startActivity(intent1);
			break;
		case R.id.ll_info_compartir:
			// Sharing is handled only for attractions and shows. Any other operation code makes
			// this button do nothing. A host activity whose class doesn't match the code throws
			// ClassCastException.
			if(operacio==gc.DETALLEATRACCION){
				((AtraccionDetalleActivity)activityAct).mostrarCompartir();
			}
			if(operacio==gc.DETALLEESPECTACULO){
				((EspectaculoDetalleActivity)activityAct).mostrarCompartir();
			}
			break;
		case R.id.ll_info_alerta:
			if(operacio==gc.DETALLEATRACCION){
				((AtraccionDetalleActivity)activityAct).alerta();
			}
			if(operacio==gc.DETALLEESPECTACULO){
				((EspectaculoDetalleActivity)activityAct).alerta();
			}
			break;
		case R.id.ll_info_checkin:
			if(operacio==gc.DETALLEATRACCION){
				((AtraccionDetalleActivity)activityAct).checkin();
			}
			if(operacio==gc.DETALLEESPECTACULO){
				((EspectaculoDetalleActivity)activityAct).checkin();
			}
			if(operacio==gc.DETALLERESTAURANTE){
				((RestauranteDetalleActivity)activityAct).checkin();
			}
			break;
		// For shows and hotels this opens a separate info activity, while attractions and shops
		// show a popup on the host itself.
		case R.id.ll_info_info:
			if(operacio==gc.DETALLEESPECTACULO){
				Intent intent2 = new Intent();
				intent2.setClass(activityAct, EspectaculoMasInfoActivity.class);
				activityAct.startActivity(intent2);
			}
			if(operacio==gc.DETALLEATRACCION){
				((AtraccionDetalleActivity)activityAct).popUpInfo();
			}
			if(operacio==gc.DETALLEHOTEL){
				Intent intent2 = new Intent();
				intent2.setClass(activityAct, HotelMasInfoActivity.class);
				activityAct.startActivity(intent2);
			}
			if(operacio==gc.DETALLETIENDA){
				((TiendaDetalleActivity)activityAct).popUpInfo();
			}
			break;
		case R.id.ll_info_reserva:
			// A restaurant opens its own booking screen, while a hotel handles booking inside its
			// detail activity.
			if(operacio==gc.DETALLERESTAURANTE){
				Intent intent2 = new Intent();
				intent2.setClass(activityAct, RestauranteReservarActivity.class);
				activityAct.startActivity(intent2);
			}
			if(operacio==gc.DETALLEHOTEL){
				((HotelDetalleActivity)activityAct).reservar();
			}
			break;
		case R.id.ll_info_ubicarhabitacion:
			if(operacio==gc.DETALLEHOTEL){
				((HotelDetalleActivity)activityAct).ubicarhabitacion();
			}
			break;
		case R.id.ll_info_tienda:
			// Unlike the other cases, the store and download buttons ignore `operacio` and always
			// open their activity.
			Intent intent2 = new Intent();
			intent2.setClass(activityAct, TiendaOnlineDetalleActivity.class);
			activityAct.startActivity(intent2);
			break;
		case R.id.ll_info_descargar:
			Intent intent3 = new Intent();
			intent3.setClass(activityAct, DescargasActivity.class);
			activityAct.startActivity(intent3);
			break;
		}
	}
}
