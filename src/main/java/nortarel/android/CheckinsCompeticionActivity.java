/*
 * Shows the check-in competition ranking, with a daily tab, a season tab and a popup with the game
 * rules. onCreate wires the tabs, the rules link and the prize button, then calls
 * obtenerresultados, which hands operacio to GeneralController.llencarWebService.
 * cargarResultadosBD then queries the ranking for the current tipo and the rules text.
 * mostrarResultadosUI reads the fields that cargarResultadosBD fills, so it must run after it. The
 * fields operacio and tipo are the state shared between the click handlers and these steps.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class CheckinsCompeticionActivity extends Activity  
{
	private ListView lv_ranquing;
	private GeneralController gc;
	private BDController bd;
	private Thread ws;
	GoogleAnalyticsTracker tracker;
	private Navigationback navback;
	private Tabbar tab;
	private View app, ll_sub_bt_left, ll_sub_bt_right, ll_boton_premio;
	private TextView tv_navmap_titulo, tv_premio, tv_bases;
	/**
	 * operacio selects the query, and in this class it is only ever set to CHECKINSRANQUING;
	 * idioma is the 1-based language number read from the resources.
	 */
	private int operacio, idioma;
	/**
	 * tipo is the ranking period sent to the query, either "diario" or "temporada"; normas holds
	 * the rules text once it is loaded and stays null until then.
	 */
	private String tipo, normas;
	private ArrayList<MatrizResultados> amr;
	private List<Celda> celdasresultado;
	private ArrayList<Resultado> resultados,  resultados3, resultadosAux;
	private Resultado res3;
	private PopUpTextos poptext;
    
  /** Called when the activity is first created. */
   @Override  
   public void onCreate(Bundle savedInstanceState)  
   {  
      super.onCreate(savedInstanceState);  
      setContentView(R.layout.checkins_competicion);  
      
      //GoogleAnalytics
      tracker = GoogleAnalyticsTracker.getInstance();
	  if(tracker != null)		{   	 tracker.startNewSession("UA-00000000-0", 10, this);  }
      
      gc = GeneralController.getInstance();
      
     
      
      //TABBAR/NAVIGATION
      app = findViewById(R.id.app);  
      tab = new Tabbar(app, this);
      navback = new Navigationback(app, this);
      tv_navmap_titulo = (TextView) findViewById(nortarel.android.R.id.tv_navigationmap_seccion);
      tv_navmap_titulo.setText(R.string.navmap_checkins_competicion);
      
      //IDIOMA
      idioma = Integer.parseInt(getResources().getString(R.string.idioma));
      
      //TEXTOS
      ll_sub_bt_left = findViewById(R.id.ll_submenu_boton_left);
      ll_sub_bt_right = findViewById(R.id.ll_submenu_boton_right);
      ll_boton_premio = findViewById(R.id.ll_boton_premio);
      tv_premio = (TextView) findViewById(R.id.tv_premio);
      tv_bases = (TextView) findViewById(R.id.tv_bases);
      //TEXTOS UNDERLINE
      tv_bases.setPaintFlags(tv_bases.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);   
     
      
      //Accion Popup
      tv_bases.setOnClickListener(new OnClickListener() 
      {
    	  public void onClick(View v) 
    	  {
              // A new popup is built on every click; if the rules have not arrived yet it opens
              // without text, and mostrarResultadosUI fills it later through poptext.
              poptext = new PopUpTextos(app, CheckinsCompeticionActivity.this, gc.TEXTWS);
              if(normas != null) poptext.ponerTexto(normas);
    	  }
      });
      
      //Obtenemos Resultados
      operacio = gc.CHECKINSRANQUING;
      // The screen opens on the daily ranking, matching the settings of the left tab.
      tipo = "diario";
      // Any exception from analytics tracking is swallowed so that it cannot stop the screen from
      // opening.
      try{ tracker.trackPageView("/android/checkin_competicion_diario");		} catch(Exception e1) {}
      ll_sub_bt_left.setOnClickListener(new OnClickListener() 
      {
          public void onClick(View v) 
          {
        	  //Poner Botones ON OFF
        	  gc.cambiarBackgroundImg(CheckinsCompeticionActivity.this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_on);
        	  gc.cambiarBackgroundImg(CheckinsCompeticionActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_off);
        	  // The list is then cleared so old rows are not shown while the new ranking loads;
        	  // lv_ranquing is first set by the obtenerresultados call at the end of onCreate.
        	  tv_premio.setText(getResources().getString(R.string.checkins_competicion_premio_diario));
        	  
        	  //Borrar lista
        	  lv_ranquing.setAdapter(null);
        	  
        	  operacio = gc.CHECKINSRANQUING;
        	  tipo = "diario";
        	  try{ tracker.trackPageView("/android/checkin_competicion_diario");		} catch(Exception e1) {}
        	  obtenerresultados();
          }
      
      });
      ll_sub_bt_right.setOnClickListener(new OnClickListener() 
      {
          public void onClick(View v) 
          {
        	  //Poner Botones ON OFF
        	  gc.cambiarBackgroundImg(CheckinsCompeticionActivity.this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_off);
        	  gc.cambiarBackgroundImg(CheckinsCompeticionActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_on);
        	  tv_premio.setText(getResources().getString(R.string.checkins_competicion_premio));
          	  
        	  //Borrar lista
        	  lv_ranquing.setAdapter(null);
        	  
        	  operacio = gc.CHECKINSRANQUING;
        	  // The season tab differs from the daily one only in tipo, the prize text, the tab
        	  // images and the tracked page.
        	  tipo = "temporada";
        	  try{ tracker.trackPageView("/android/checkin_competicion_temporada");		} catch(Exception e1) {}
        	  obtenerresultados();
          }
      });
      ll_boton_premio.setOnClickListener(new OnClickListener() 
      {
          @Override
          public void onClick(View v) 
          {
        	  startActivity(new Intent(CheckinsCompeticionActivity.this, CheckinsPremioActivity.class));
          }
      });
      
      
      
      obtenerresultados();
   }

   
  
   
   //Obtener Resultados
   private void obtenerresultados()
   {
	   //Listview
	   celdasresultado = new ArrayList<Celda>();
	   // Each request starts with an empty cell list and looks the ListView up again before asking
	   // GeneralController to run the web service for operacio.
	   lv_ranquing = (ListView) findViewById(R.id.lv_ranquing);
	    
	   gc.llencarWebService(this, operacio);
   }
   
   //Cargar Resultados BD
   public void cargarResultadosBD()
   {
	   resultados = new ArrayList<Resultado>();
       bd = new BDController();
       // The ranking query takes tipo as its only parameter, and the row order from lanzarConsulta
       // gives the rank: position i is shown as rank i + 1.
       bd.conectar(operacio);
       bd.anadirParamString("tipo", tipo);
       resultados = bd.lanzarConsulta();
       
    //Formar elementos
       celdasresultado = new ArrayList<Celda>();
       for(int i = 0; i < resultados.size(); i++)
       {
	       	 Resultado res = resultados.get(i);
	       	 Celda auxCel = new Celda();
	       	 auxCel.setId(i);
	       	 // For example, the first row with nick "pepe" shows as "1. pepe", with its points and
	       	 // name in the other two texts.
	       	 auxCel.setText1((i + 1)+". "+res.getNick());
	       	 auxCel.setText2(res.getPuntos());
	       	 auxCel.setText3(res.getNombre());
	       	 celdasresultado.add(auxCel);
       }
       
       //Textos
       resultados3 = new ArrayList<Resultado>();
       bd = new BDController();
       bd.conectar(gc.CHECKINSNORMAS);
       bd.anadirParamString("etiqueta", "checkin_normas_juego");
       // idioma is 1-based while strIdiomas is indexed from 0, so idioma 1 selects element 0.
       bd.anadirParamString("idioma", gc.strIdiomas.get(idioma -1));
       resultados3 = bd.lanzarConsulta();
       
       // Only the first rules row is used; with no rows, res3 keeps its earlier value, which is
       // null on the first load.
       if(resultados3.size() > 0)		res3 = resultados3.get(0);  			 
   }

   
   //Mostrar Datos
   public void mostrarResultadosUI()
   {
	   //Rellena ListView
	   lv_ranquing.setAdapter(new ListAdapter(this, R.id.tv_atracciones_tiempo, operacio, celdasresultado));
	   // The item listener is empty, so tapping a ranking row does nothing.
	   lv_ranquing.setOnItemClickListener(new OnItemClickListener() 
	   {
	       @Override
	       public void onItemClick(AdapterView<?> a, View v, int position, long id) 
	       {
	    	   
	       }
	   });
       
       if(res3 != null)
       {
    	   normas = new String();
    	   // Each newline becomes a <br /> tag, so "a\nb" becomes "a<br />b"; an open rules popup
    	   // is refreshed with the new text.
    	   normas = res3.getTexto().replace("\n", "<br />");
    	   if(poptext != null) poptext.ponerTexto(normas);
       }
   }
   
   
   
   
   //OnPause -- SYSTEM GC
   @Override
   protected void onPause() 
   {
       super.onPause();
       // System.gc only asks the VM to collect garbage; it does not force a collection.
       System.gc();
   }
   
 //OnDestry -- SYSTEM GC
   @Override
   protected void onDestroy() 
   {
       super.onDestroy();
       // As in onPause, this is only a request to collect garbage.
       System.gc();
   }

   
  //MENU
   @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The menu key opens MenuActivity instead of showing an options menu. Returning false
		// keeps no options menu, so the next press calls this again.
		Intent i = new Intent();
		i.setClass(this, nortarel.android.MenuActivity.class);
		startActivity(i);
		return false;
	}
}
