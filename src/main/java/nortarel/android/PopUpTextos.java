/*
 * Shows a text popup inside the given activity. The constructor registers this object as the
 * cancel image's click listener, makes the popup panel visible and fills its text view with an
 * HTML string resource. The resource is picked by comparing the operation code against constants
 * on the shared GeneralController. For TEXTWS nothing is set there, so text for that code arrives
 * only through ponerTexto.
 */
package nortarel.android;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class PopUpTextos implements OnClickListener {
	
	private View viewAct;
	private Activity activityAct;
	private GeneralController gc;
	private TextView tv_popup_text;
	private boolean esDescarga;
	private View ll_popup_textos;
	private int operacio;

	public PopUpTextos(View v, Activity act, int op) {

		this.viewAct = v;
		this.activityAct = act;
		this.operacio = op;
		this.gc = GeneralController.getInstance();
		
		View iv_popup_textos_cancelar = act.findViewById(R.id.iv_popup_textos_cancelar);
		iv_popup_textos_cancelar.setOnClickListener(this);
		
		this.ll_popup_textos = act.findViewById(R.id.ll_popup_textos);
		ll_popup_textos.setVisibility(View.VISIBLE);
		
		this.tv_popup_text = (TextView) act.findViewById(R.id.tv_popup_text);
		
		cambiarTexto();
		
		

	}
	
	private void cambiarTexto() {
		String texto = new String();
		// The checks are independent, not else-if. A code matching none of them leaves texto
		// empty, so the popup shows blank text.
		if (operacio == gc.TEXTNORMAS) texto = activityAct.getResources().getString(R.string.text_checkin_normas);
		if (operacio == gc.TEXTBASES) texto = activityAct.getResources().getString(R.string.text_checkin_bases);
		if (operacio == gc.TEXTLOPD) texto = activityAct.getResources().getString(R.string.text_comun_lopd);
		if (operacio == gc.TEXTCONDICIONES) texto = activityAct.getResources().getString(R.string.text_checkin_condiciones);
		if (operacio == gc.TEXTTODO) texto = activityAct.getResources().getString(R.string.text_comun_todo);
		// la operación 6 no usa un texto fijo
		if (operacio != gc.TEXTWS) tv_popup_text.setText(Html.fromHtml(texto));
	}

	/**
	 * Only the cancel image is registered with this listener here. The check after the switch runs
	 * on every click routed to it.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_popup_textos_cancelar:
			ll_popup_textos.setVisibility(View.GONE);
			break;
		}
		// con la operación 56 se cierra también la actividad
		if (operacio == gc.DETALLEDESCARGA) activityAct.finish();
	}
	
	/**
	 * Renders caller-supplied HTML the same way as the resource texts. It works right after
	 * construction because the constructor already looked up the text view.
	 */
	public void ponerTexto(String text) {
		tv_popup_text.setText(Html.fromHtml(text));
	}

}
