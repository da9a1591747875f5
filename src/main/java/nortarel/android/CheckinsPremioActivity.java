/*
 * Shows the competition prize screen: onCreate sets the layout, starts an analytics session, logs
 * the page view, builds the tab bar and the back navigation, and sets the section title. It loads
 * no data of its own.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class CheckinsPremioActivity extends Activity  
{
	private ListView lv_ranquing;
	private GeneralController gc;
	private BDController bd;
	private Thread ws;
	GoogleAnalyticsTracker tracker;
	private Navigationback navback;
	private Tabbar tab;
	private View app;
	private TextView tv_navmap_titulo;
	private int operacio, idioma;
	private ArrayList<MatrizResultados> amr;
	private List<Celda> celdasresultado;
	private ArrayList<Resultado> resultados,  resultadosAux;
    
  /** Called when the activity is first created. */
   @Override  
   public void onCreate(Bundle savedInstanceState)  
   {  
      super.onCreate(savedInstanceState);  
      setContentView(R.layout.checkins_premio);  
      
      //GoogleAnalytics
      tracker = GoogleAnalyticsTracker.getInstance();
	  if(tracker != null)		{   	 tracker.startNewSession("UA-00000000-0", 10, this);  }
	  // A failed page-view log is swallowed so that it cannot stop the screen from opening.
	  try{ tracker.trackPageView("/android/checkin_competicion_premio");		} catch(Exception e1) {}
      
      gc = GeneralController.getInstance();
      
     
      
      //TABBAR/NAVIGATION
      app = findViewById(R.id.app);  
      tab = new Tabbar(app, this);
      navback = new Navigationback(app, this);
      tv_navmap_titulo = (TextView) findViewById(nortarel.android.R.id.tv_navigationmap_seccion);
      // The title reuses the competition section string, the same one CheckinsCompeticionActivity
      // shows.
      tv_navmap_titulo.setText(R.string.navmap_checkins_competicion);
      
      //IDIOMA
      idioma = Integer.parseInt(getResources().getString(R.string.idioma));
   }

   
  
   
 //OnPause -- SYSTEM GC
   @Override
   protected void onPause() 
   {
       super.onPause();
       // System.gc is only a request to the VM to collect garbage.
       System.gc();
   }
   
 //OnDestry -- SYSTEM GC
   @Override
   protected void onDestroy() 
   {
       super.onDestroy();
       System.gc();
   }

   
  //MENU
   @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The menu key starts MenuActivity instead of showing an options menu. Returning false
		// keeps no options menu, so the next press calls this again.
		Intent i = new Intent();
		i.setClass(this, nortarel.android.MenuActivity.class);
		startActivity(i);
		return false;
	}
}
