/*
 * Highlights the chosen one of two subfilter options, time or distance, and asks the owning
 * MainActivity to load that subfilter. The constructor registers this object as the click listener
 * on both option layouts. A click greys both labels, colours the chosen one, calls
 * MainActivity.cargarSubFiltros, and then recolours once more.
 */
package nortarel.android;

import android.app.Activity;
import android.view.View;

public class SubFiltros implements View.OnClickListener {
	
	private GeneralController gc;
	private View viewAct;
	private Activity activityAct;

	public SubFiltros(View v, Activity act){
		
		viewAct = v;
		activityAct = act;
		gc = GeneralController.getInstance();
		
		//SubFiltros
	    activityAct.findViewById(R.id.ll_subfiltros_tiempo).setOnClickListener(this);
	    activityAct.findViewById(R.id.ll_subfiltros_distancia).setOnClickListener(this);
	    
	}
	
	@Override
	public void onClick(View v) {
		
		cambiarOpcionSubFiltro(v.getId());
		
		gc.cambiarColorTexto(activityAct,R.id.tv_subfiltros_tiempo, R.color.grist);
		gc.cambiarColorTexto(activityAct,R.id.tv_subfiltros_distancia, R.color.grist);
			
		switch(v.getId()) {
	    	case R.id.ll_subfiltros_tiempo: 
	    		gc.cambiarColorTexto(activityAct,R.id.tv_subfiltros_tiempo, R.color.blaut); 
		    break;
		    case R.id.ll_subfiltros_distancia:
		    	gc.cambiarColorTexto(activityAct,R.id.tv_subfiltros_distancia, R.color.blaut);
		    break;
		}
		
	}
	
	/**
	 * Accepts either layout ID; any other ID leaves both labels grey but is still passed on. The
	 * activity must be a MainActivity, or the cast throws ClassCastException.
	 */
	public void cambiarOpcionSubFiltro(int opcion){
		gc.cambiarColorTexto(activityAct,R.id.tv_subfiltros_tiempo, R.color.grist);
		gc.cambiarColorTexto(activityAct,R.id.tv_subfiltros_distancia, R.color.grist);
	
	  	switch (opcion) {
		    case R.id.ll_subfiltros_tiempo:
		      System.out.println("Entra opcio subfiltro tiempo");
		      gc.cambiarColorTexto(activityAct,R.id.tv_subfiltros_tiempo, R.color.blaut);
		      break;
		      
		    case R.id.ll_subfiltros_distancia:
			  System.out.println("Entra opcio subfiltro distancia");
			  gc.cambiarColorTexto(activityAct,R.id.tv_subfiltros_distancia, R.color.blaut);
			  break;
		   }	
	  	((MainActivity)activityAct).cargarSubFiltros(opcion);
	}
	
	/**
	 * Takes a view ID and hides that view with GONE, so it also gives up its layout space.
	 */
	public void ocultarSubFiltro(int opcion){
		activityAct.findViewById(opcion).setVisibility(View.GONE);
	}
	
	public void mostrarSubFiltro(int opcion){
		activityAct.findViewById(opcion).setVisibility(View.VISIBLE);
	}
	

}
