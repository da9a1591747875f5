/*
 * Handles the back button shared by the app's screens: the constructor hooks itself to ib_nav_back
 * on the given activity. A click finishes that activity, then opens MenuActivity when operacio,
 * set through setOperacio, equals gc.IDIOMAS, and otherwise calls onBackPressed.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class Navigationback implements View.OnClickListener {

	private View viewAct;
	private Activity activityAct;
	private GeneralController gc;
    private int operacio;
    
    /*
     * Constructor
     */
	public Navigationback(View v, Activity act){
		this.viewAct = v;
		this.activityAct = act;
        operacio = 0;
		
        // Creación de la instancia GeneralController
		gc = GeneralController.getInstance();
		
		act.findViewById(R.id.ib_nav_back).setOnClickListener(this);

	}
	
	public void setOperacio(int op) {
		this.operacio = op;
	}
	
	/*
	 * Metodo que es llama cuando se clica la imagen back
	 */
	@Override
	public void onClick(View arg0) {		
		activityAct.finish();
		System.gc();
		
		if(operacio == gc.IDIOMAS){
			Intent intent = new Intent();
			intent.setClass(activityAct, MenuActivity.class);

			activityAct.startActivity(intent);
		} else {
			activityAct.onBackPressed();
		}
	}

}
