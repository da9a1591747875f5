/*
 * Handles the share panel's icons for a detail or check-in screen. It registers itself on each
 * icon, hides the panel on cancel, and passes any other icon's id to the host activity's compartir
 * method, which it picks by operacio.
 */
package nortarel.android;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

public class Compartir implements OnClickListener 
{
	private Activity activityAct;
	private View viewAct;
    private boolean esDescarga;
    private GeneralController gc;
    private int operacio;
	
	public Compartir(View v, Activity act, int op)
	{
		this.viewAct = v;
		this.activityAct = act;
		this.esDescarga = false;
		this.operacio = op;
		gc = GeneralController.getInstance();
		// Each lookup is wrapped so that a layout lacking one of the icons skips it instead of
		// failing the constructor.
		try{act.findViewById(R.id.iv_cancelar).setOnClickListener(this);}catch(Exception e){}
		try{act.findViewById(R.id.iv_facebook).setOnClickListener(this);}catch(Exception e){}
		try{act.findViewById(R.id.iv_twitter).setOnClickListener(this);}catch(Exception e){}
		try{act.findViewById(R.id.iv_whatsapp).setOnClickListener(this);}catch(Exception e){}
		try{act.findViewById(R.id.iv_gmail).setOnClickListener(this);}catch(Exception e){}
		try{act.findViewById(R.id.iv_googleplus).setOnClickListener(this);}catch(Exception e){}
	}

	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.iv_cancelar)
		{
			viewAct.setVisibility(View.GONE);
		}
		else
		{
			// The activity is cast according to operacio, so it must be of the matching class;
			// with any other operacio the click does nothing.
			if(operacio == gc.DETALLEATRACCION)((AtraccionDetalleActivity) this.activityAct).compartir(v.getId());
			if(operacio == gc.DETALLEESPECTACULO)((EspectaculoDetalleActivity) this.activityAct).compartir(v.getId());
			if(operacio == gc.CHECKINSTU)((CheckinsActivity) this.activityAct).compartir(v.getId());
		}
	} 
	
	public void ocultarBoto(int id, int visibility)
	{
		// Shows or hides one view of the activity by id, taking a View visibility constant.
		activityAct.findViewById(id).setVisibility(visibility);
	}
}
