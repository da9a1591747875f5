/*
 * Handles the seven day-of-week tabs of a show's schedule screen. The constructor registers this
 * object as the listener of each tab, clears every tab background and marks Monday as selected.
 * Each tap highlights the tapped tab and maps it to a day constant from GeneralController. It then
 * passes that constant to the activity's cargarHorario, so the activity must be an
 * EspectaculoMasInfoActivity.
 */
package nortarel.android;

import android.app.Activity;
import android.view.View;

public class Horarios implements View.OnClickListener {

	private View viewAct;
	private Activity activityAct;
	private GeneralController gc;
	/**
	 * Starts at 0 and keeps its value between taps; an id matching no case sends the previous day
	 * again.
	 */
	private int horarioAplicar;
	
	public Horarios(View v, Activity act) {
		viewAct = v;
		activityAct = act;
		this.horarioAplicar=0;
		gc = GeneralController.getInstance();
		
		act.findViewById(R.id.ll_horario_lunes).setOnClickListener(this);
		act.findViewById(R.id.ll_horario_martes).setOnClickListener(this);
		act.findViewById(R.id.ll_horario_miercoles).setOnClickListener(this);
		act.findViewById(R.id.ll_horario_jueves).setOnClickListener(this);
		act.findViewById(R.id.ll_horario_viernes).setOnClickListener(this);
		act.findViewById(R.id.ll_horario_sabado).setOnClickListener(this);
		act.findViewById(R.id.ll_horario_domingo).setOnClickListener(this);
		
		// Monday is only highlighted here; the constructor does not call cargarHorario.
		desactivarOpciones();
		gc.cambiarBackgroundImg(activityAct, R.id.ll_horario_lunes, R.drawable.fondo_dia_sel);
	
	} 
	
	@Override
	public void onClick(View v) {
		// The tab highlight is updated before the day is chosen and the schedule is loaded.
		cambiarOpcionTab(v.getId());
		
		// Tapping the Tuesday tab sets DIAM and passes it to cargarHorario.
		switch (v.getId()) {
			case R.id.ll_horario_lunes:
				this.horarioAplicar=gc.DIAL;
				break;
			case R.id.ll_horario_martes:
				this.horarioAplicar=gc.DIAM;
				break;
			case R.id.ll_horario_miercoles:
				this.horarioAplicar=gc.DIAC;
				break;
			
			case R.id.ll_horario_jueves:
				this.horarioAplicar=gc.DIAJ;
				break;
			
			case R.id.ll_horario_viernes:
				this.horarioAplicar=gc.DIAV;
				break;
			
			case R.id.ll_horario_sabado:
				this.horarioAplicar=gc.DIAS;
				break;
			
			case R.id.ll_horario_domingo:
				this.horarioAplicar=gc.DIAG;
				break;
		}

		((EspectaculoMasInfoActivity)activityAct).cargarHorario(this.horarioAplicar);
		
	}
	
	public void desactivarOpciones(){
		gc.clearBackgroundImg(activityAct, R.id.ll_horario_lunes);
		gc.clearBackgroundImg(activityAct, R.id.ll_horario_martes);
		gc.clearBackgroundImg(activityAct, R.id.ll_horario_miercoles);
		gc.clearBackgroundImg(activityAct, R.id.ll_horario_jueves);
		gc.clearBackgroundImg(activityAct, R.id.ll_horario_viernes);
		gc.clearBackgroundImg(activityAct, R.id.ll_horario_sabado);
		gc.clearBackgroundImg(activityAct, R.id.ll_horario_domingo);
	}
	
	public void cambiarOpcionTab(int opcion){
		// Clearing all seven tabs first leaves at most one highlighted; an id matching no case
		// leaves none.
		this.desactivarOpciones();
		
		switch (opcion) {
		case R.id.ll_horario_lunes:
			gc.cambiarBackgroundImg(activityAct, R.id.ll_horario_lunes, R.drawable.fondo_dia_sel);
			break;
		case R.id.ll_horario_martes:
			gc.cambiarBackgroundImg(activityAct, R.id.ll_horario_martes, R.drawable.fondo_dia_sel);
			break;
		case R.id.ll_horario_miercoles:
			gc.cambiarBackgroundImg(activityAct, R.id.ll_horario_miercoles, R.drawable.fondo_dia_sel);
			break;
		
		case R.id.ll_horario_jueves:
			gc.cambiarBackgroundImg(activityAct, R.id.ll_horario_jueves, R.drawable.fondo_dia_sel);
			break;
		
		case R.id.ll_horario_viernes:
			gc.cambiarBackgroundImg(activityAct, R.id.ll_horario_viernes, R.drawable.fondo_dia_sel);
			break;
		
		case R.id.ll_horario_sabado:
			gc.cambiarBackgroundImg(activityAct, R.id.ll_horario_sabado, R.drawable.fondo_dia_sel);
			break;
		
		case R.id.ll_horario_domingo:
			gc.cambiarBackgroundImg(activityAct, R.id.ll_horario_domingo, R.drawable.fondo_dia_sel);
			break;
		}

	}
	
}
