/*
 * Shows the express-ticket screen, where three buttons open the use, how-to and buy screens, and
 * two queries decide what appears. obtenerresultados hands gc.EXPRESSACTIVADOMENU to
 * gc.llencarWebService. The public cargarResultadosBD keeps the first row of that query and of
 * gc.EXPRESSACTIVADOCOMPRA. mostrarResultadosUI, which must run after it, uses these rows to pick
 * one of two popups and to set expresscompradisponible, which gates the buy button.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

public class ExpressActivity extends Activity {
	
	private View app;
	private Navigationback navback;
	private TextView tv_navmap_titulo;
	private GeneralController gc;
	private View ll_usar_tickets;
	private View ll_como_usar_tickets;
	private View ll_comprar_tickets;
	private ArrayList<Resultado> resultados;
	private ArrayList<Resultado> resultadosAux4;
	private BDController bd;
	private int operacio;
	private ProgressBar pb_cargando;
	private View ll_popup_express;
	private View ll_popup_express_compra;
	/**
	 * First rows of the two queries; each stays null when its query returns no rows, and
	 * mostrarResultadosUI then leaves the matching setting unchanged.
	 */
	private Resultado res;
	private Resultado resAux4;
	
	/**
	 * Stays false until mostrarResultadosUI reads a purchase flag of exactly "true", so a tap on
	 * buy before then only shows the not-available toast.
	 */
	private boolean expresscompradisponible = false;
	
	GoogleAnalyticsTracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.express);
		
		try{
			tracker = GoogleAnalyticsTracker.getInstance();
	        if(tracker != null){
		        tracker.startNewSession("UA-00000000-0", 10, ExpressActivity.this);
		        
	        }
	        // Outside the null check, so a null tracker throws here and the surrounding catch
	        // absorbs it.
	        tracker.trackPageView("/android/express");
		}catch(Exception e){}
 		
 		
 		//GENERAL
 		gc=GeneralController.getInstance();
 		
 		app=findViewById(R.id.app);
 		ll_popup_express = findViewById(R.id.ll_popup_express);
 		ll_popup_express_compra = findViewById(R.id.ll_popup_express_compra);
 		ll_usar_tickets = findViewById(R.id.ll_usar_tickets);
 		ll_como_usar_tickets = findViewById(R.id.ll_como_usar_tickets);
 		ll_comprar_tickets = findViewById(R.id.ll_comprar_tickets);
 		pb_cargando = (ProgressBar)findViewById(R.id.pb_cargando);
 		//Navigation.
        navback = new Navigationback(app, ExpressActivity.this);
		tv_navmap_titulo = (TextView)findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(R.string.navmap_express);
		
		ll_usar_tickets.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//Intento empezar el activity usar-tickets
				Intent intent=new Intent();
   		 		intent.setClass(ExpressActivity.this, ExpressUsarTicketsActivity.class);
   		 		startActivity(intent); 
				
			}
		});
		
		ll_como_usar_tickets.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//Intento empezar el activity como-usar
				Intent intent=new Intent();
   		 		intent.setClass(ExpressActivity.this, ExpressComoUsarActivity.class);
   		 		startActivity(intent); 
				
			}
		});
		
		ll_comprar_tickets.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The buy screen opens only when the purchase flag was true; otherwise a long
				// toast says buying is not available.
				if(expresscompradisponible){
					//Intento empezar el activity comprar-tickets
					Intent intent=new Intent();
	   		 		intent.setClass(ExpressActivity.this, ExpressComprarTicketsActivity.class);
	   		 		startActivity(intent); 
				}else{
					Toast.makeText(ExpressActivity.this, getString(R.string.express_no_disponible_compra), Toast.LENGTH_LONG).show();
				}
				
				
			}
		});
 		
		//Express
		operacio = gc.EXPRESSACTIVADOMENU;
 		
 		//Obtengo los resultados.
 		obtenerresultados();
	
	}
	
	private void obtenerresultados()
    {
    	gc.llencarWebService(this, operacio);
    }
	
	/**
	 * Runs both queries and keeps only the first row of each; any further rows are ignored.
	 */
	public void cargarResultadosBD(){
 		
 		if(operacio == gc.EXPRESSACTIVADOMENU){
 			resultados= new ArrayList<Resultado>();
 			this.bd=new BDController();
 			this.bd.conectar(operacio);

 			resultados=this.bd.lanzarConsulta();
 					
 			if(resultados.size()>0){
 				res = resultados.get(0);
 			}
 			
 			//Disponibilidad de compra
 			resultadosAux4= new ArrayList<Resultado>();
 			this.bd=new BDController();
 			this.bd.conectar(gc.EXPRESSACTIVADOCOMPRA);

 			resultadosAux4=this.bd.lanzarConsulta();
 					
 			if(resultadosAux4.size()>0){
 				resAux4 = resultadosAux4.get(0);
 			}
 			
 			
 		}
 		
 	}
	
	public void mostrarResultadosUI(){
 		if(operacio == gc.EXPRESSACTIVADOMENU){
 			if(res != null){
 				
 				System.out.println("EXPRESS ACTIVO " + res.getExpressActivo());
 				
 				// Exact, case-sensitive match: "true" shows the purchase popup and hides
 				// ll_popup_express, while any other value does the reverse.
 				if(res.getExpressActivo().equals("true")){
 					ll_popup_express.setVisibility(View.GONE);
 					ll_popup_express_compra.setVisibility(View.VISIBLE);
 				}else{
 					ll_popup_express.setVisibility(View.VISIBLE);
 					ll_popup_express_compra.setVisibility(View.GONE);
 				}
 				
 			}
 			
 			if(resAux4 != null){
 				
 				System.out.println("EXPRESS ACTIVO COMPRA " + resAux4.getExpressCompraDisponible());
 				
 				if(resAux4.getExpressCompraDisponible().equals("true")){
 					expresscompradisponible = true;
 				}else{
 					expresscompradisponible = false;
 				}
 			}
 		}
 		// Hidden in every case, even when neither query returned a row.
 		pb_cargando.setVisibility(View.GONE);
 	}

}
