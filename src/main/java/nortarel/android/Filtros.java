/*
 * Handles taps on the seven filter-category buttons of the main screen. The constructor registers
 * this object as the click listener of each button. Each tap first shows the subfilter container,
 * then turns all category icons off and hides both subfilter panels. It next turns on the tapped
 * category's icon, shows that category's subfilter panels and records its filter constant. It ends
 * by asking MainActivity to load that filter and select a subfilter option, so the hosting
 * activity must be a MainActivity.
 */
package nortarel.android;

import android.app.Activity;
import android.view.View;

public class Filtros implements View.OnClickListener {

	private View viewAct;
	private Activity activityAct;
	private GeneralController gc;
	/**
	 * Keeps its value between taps and starts at 0; if a tapped id matches no case, the filter
	 * from the previous tap is applied again.
	 */
	private int filtroAplicar;
	
	public Filtros(View v, Activity act) {
		viewAct = v;
		activityAct = act;
		filtroAplicar = 0;
		
		gc = GeneralController.getInstance();
		
		// All seven containers share this one listener, and activarIcono tells them apart by view
		// id.
		act.findViewById(R.id.ll_filt_atracciones).setOnClickListener(this);
		act.findViewById(R.id.ll_filt_restaurantes).setOnClickListener(this);
		act.findViewById(R.id.ll_filt_espectaculos).setOnClickListener(this);
		act.findViewById(R.id.ll_filt_tiendas).setOnClickListener(this);
		act.findViewById(R.id.ll_filt_servicios).setOnClickListener(this);
		act.findViewById(R.id.ll_filt_express).setOnClickListener(this);
		act.findViewById(R.id.ll_filt_ats).setOnClickListener(this);		
	} 
	
	@Override
	public void onClick(View v) {		
		activarIcono(v);
	}
	
	public void activarIcono(View v){
		// Only attractions, and any id that matches no case, keep this time-based default; every
		// other category switches to distance.
		int opcionSubCargar = R.id.ll_subfiltros_tiempo;
		
		//Mostramos el contenedor de los subfiltros
		activityAct.findViewById(R.id.ll_subfilt).setVisibility(View.VISIBLE);
		
		//Desactivamos el resto de iconos
		desactivarIconos();
		
		// desactivarIconos has already hidden both panels, so after each case only the panels
		// named in that case are visible.
		switch (v.getId()) {
		
			case R.id.ll_filt_atracciones:
				// Attractions is the only category that shows both the time and the distance
				// panels. It has no cambiarOpcionSubFiltro call in its case, so the last call in
				// this method picks the time option.
				gc.cambiarIcono(activityAct, R.id.iv_filt_atracciones, R.drawable.ic_filt_atracciones_on);
				
				((MainActivity)activityAct).mostrarSubFiltro(R.id.ll_subfiltros_tiempo);
				
				((MainActivity)activityAct).mostrarSubFiltro(R.id.ll_subfiltros_distancia);
				
				opcionSubCargar = R.id.ll_subfiltros_tiempo;
				filtroAplicar = gc.FILTROATRACCIONES;
			
				break;
				
			case R.id.ll_filt_restaurantes:
				gc.cambiarIcono(activityAct, R.id.iv_filt_restaurantes, R.drawable.ic_filt_restaurantes_on);
					
				((MainActivity)activityAct).mostrarSubFiltro(R.id.ll_subfiltros_distancia);
				
				((MainActivity)activityAct).cambiarOpcionSubFiltro(R.id.ll_subfiltros_distancia);
				
				
				opcionSubCargar = R.id.ll_subfiltros_distancia;
				filtroAplicar = gc.FILTRORESTAURANTES;
				break;
				
			case R.id.ll_filt_espectaculos:
				gc.cambiarIcono(activityAct, R.id.iv_filt_espectaculos, R.drawable.ic_filt_espectaculos_on);
				
				((MainActivity)activityAct).mostrarSubFiltro(R.id.ll_subfiltros_distancia);
				
				
				((MainActivity)activityAct).cambiarOpcionSubFiltro(R.id.ll_subfiltros_distancia);
				
				opcionSubCargar = R.id.ll_subfiltros_distancia;
				filtroAplicar = gc.FILTROESPECTACULOS;
				break;
				
			case R.id.ll_filt_tiendas:
				gc.cambiarIcono(activityAct, R.id.iv_filt_tiendas, R.drawable.ic_filt_tiendas_on);
				
				((MainActivity)activityAct).mostrarSubFiltro(R.id.ll_subfiltros_distancia);
				
				
				((MainActivity)activityAct).cambiarOpcionSubFiltro(R.id.ll_subfiltros_distancia);
				
				opcionSubCargar = R.id.ll_subfiltros_distancia;
				filtroAplicar = gc.FILTROTIENDAS;
				break;
				
			case R.id.ll_filt_servicios:
				gc.cambiarIcono(activityAct, R.id.iv_filt_servicios, R.drawable.ic_filt_servicios_on);
				
				((MainActivity)activityAct).mostrarSubFiltro(R.id.ll_subfiltros_distancia);
				
				
				((MainActivity)activityAct).cambiarOpcionSubFiltro(R.id.ll_subfiltros_distancia);
				
				opcionSubCargar = R.id.ll_subfiltros_distancia;
				filtroAplicar = gc.FILTROSERVICIOS;
				break;
				
			case R.id.ll_filt_express:
				gc.cambiarIcono(activityAct, R.id.iv_filt_express, R.drawable.ic_filt_express_on);
				
				((MainActivity)activityAct).mostrarSubFiltro(R.id.ll_subfiltros_distancia);
				
				
				((MainActivity)activityAct).cambiarOpcionSubFiltro(R.id.ll_subfiltros_distancia);
				
				opcionSubCargar = R.id.ll_subfiltros_distancia;
				((MainActivity)activityAct).mostrarPopUp(gc.POPUPEXPRESS);
				filtroAplicar = gc.FILTROEXPRESS;
				break;

			// The ats button changes no icon and shows no subfilter panel, so both panels stay
			// hidden while the subfilter container is still shown.
			case R.id.ll_filt_ats:
				((MainActivity)activityAct).cambiarOpcionSubFiltro(R.id.ll_subfiltros_distancia);
				opcionSubCargar = R.id.ll_subfiltros_distancia;
				filtroAplicar = gc.FILTROATS;
				break;
		}

		((MainActivity)activityAct).cargarFiltros(filtroAplicar);
		((MainActivity)activityAct).cambiarOpcionSubFiltro(opcionSubCargar);
	}
		
	/**
	 * Turns off the six category icons and hides both subfilter panels. The ats button has no icon
	 * here, matching activarIcono.
	 */
	public void desactivarIconos(){
		gc.cambiarIcono(activityAct, R.id.iv_filt_atracciones, R.drawable.ic_filt_atracciones_off);
		gc.cambiarIcono(activityAct, R.id.iv_filt_restaurantes, R.drawable.ic_filt_restaurantes_off);
		gc.cambiarIcono(activityAct, R.id.iv_filt_espectaculos, R.drawable.ic_filt_espectaculos_off);
		gc.cambiarIcono(activityAct, R.id.iv_filt_tiendas, R.drawable.ic_filt_tiendas_off);
		gc.cambiarIcono(activityAct, R.id.iv_filt_servicios, R.drawable.ic_filt_servicios_off);
		gc.cambiarIcono(activityAct, R.id.iv_filt_express, R.drawable.ic_filt_express_off);
		
		((MainActivity)activityAct).ocultarSubFiltro(R.id.ll_subfiltros_tiempo);
		((MainActivity)activityAct).ocultarSubFiltro(R.id.ll_subfiltros_distancia);
	}
	
}
