/*
 * Registers the user for the check-in competition with a name, email and nick, and shows the game
 * rules in a popup. onCreate fetches a token through GeneralController when none is stored, then
 * requests the rules with operacio set to CHECKINSNORMAS. The participate button validates the
 * form and switches operacio to CHECKINSREGISTRO before making a new request. cargarResultadosBD
 * runs the registration query only in that mode and reloads the rules every time.
 * mostrarResultadosUI, which must run after it, reports the outcome, saves the data on the phone
 * and opens the ranking.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class CheckinsRegistroActivity extends Activity  
{
	private GeneralController gc;
	private BDController bd;
	private Thread ws;
	GoogleAnalyticsTracker tracker;
	private Navigationback navback;
	private Tabbar tab;
	private View app, ll_boton_participa, ll_sub_bt_left, ll_sub_bt_right;
	private ListView lv_espectaculos;
	private EditText et_check_nombre, et_check_email, et_check_nick; 
	private CheckBox cb_acepto;
	private TextView tv_navmap_titulo, tv_acepto, tv_checkins_normas;
	private ScrollView sv_contenido_pri, sv_contenido_sec;
	/**
	 * nombre, email and nick hold the form values read at the last participate click and are what
	 * cargarResultadosBD sends; normas stays null until the rules text is loaded.
	 */
	private String nombre, email, nick, normas;
	/**
	 * operacio decides whether cargarResultadosBD registers; once it is set to CHECKINSREGISTRO,
	 * nothing in this class sets it back.
	 */
	private int operacio, idioma;
	private List<Celda> celdasresultado;
	private Resultado res, res3;
	private ArrayList<Resultado> resultados, resultados3;
	private PopUpTextos poptext;
    
  /** Called when the activity is first created. */
   @Override  
   public void onCreate(Bundle savedInstanceState)  
   {  
      super.onCreate(savedInstanceState);  
      setContentView(R.layout.checkins_registro);  
      
      //GoogleAnalytics
      tracker = GoogleAnalyticsTracker.getInstance();
	  if(tracker != null)		{   	 tracker.startNewSession("UA-00000000-0", 10, this);  }  
	  try{ tracker.trackPageView("/android/checkin_competicion_registro");		} catch(Exception e1) {}
      
      gc = GeneralController.getInstance();

      
     
      
      //TABBAR/NAVIGATION
      app = findViewById(R.id.app);  
      tab = new Tabbar(app, this);
      navback = new Navigationback(app, this);
      tv_navmap_titulo = (TextView) findViewById(nortarel.android.R.id.tv_navigationmap_seccion);
      tv_navmap_titulo.setText(R.string.navmap_checkins);
      
      //IDIOMA
      idioma = Integer.parseInt(getResources().getString(R.string.idioma));
      
      //TEXTOS
      ll_boton_participa = findViewById(R.id.ll_boton_participa);
      et_check_nombre = (EditText) findViewById(R.id.et_check_nombre);
      et_check_email = (EditText) findViewById(R.id.et_check_email);
      et_check_nick = (EditText) findViewById(R.id.et_check_nick);
      cb_acepto = (CheckBox) findViewById(R.id.cb_acepto);
      tv_acepto = (TextView) findViewById(R.id.tv_acepto);
      tv_checkins_normas = (TextView) findViewById(R.id.tv_checkins_normas);
      
      //TEXTOS
      nombre = new String();
      email  = new String();
      nick   = new String();
     
      
      //Obtenemos Resultados
      operacio = gc.CHECKINSNORMAS;
      // A token counts as missing when it is null, empty or the literal text "null"; only then is
      // getToken called.
      if(gc.token == null || gc.token.equals("") || gc.token.equals("null"))   gc.getToken(this, this, operacio);
      ll_boton_participa.setOnClickListener(new OnClickListener() 
      {
          public void onClick(View v) 
          {
        	  try{ tracker.trackEvent("checkins", "participar", "", 1);} catch(Exception e1) {}
        	  // Values are read at click time, so edits made after a failed attempt are used on
        	  // the next one.
        	  nombre = et_check_nombre.getText().toString();
        	  email  = et_check_email.getText().toString();
        	  nick   = et_check_nick.getText().toString();
        	  
        	  // Checks run in order: any field that is blank after trimming gives the values
        	  // error, and only a complete form reaches the terms checkbox. The trim applies only
        	  // to this check, so a nick " pep " passes and is sent with its spaces.
        	  if(nombre.trim().equals("") || email.trim().equals("") || nick.trim().equals(""))
        	  {
        		  Toast.makeText(CheckinsRegistroActivity.this, CheckinsRegistroActivity.this.getResources().getString(R.string.error_checkins_registro_valores), Toast.LENGTH_LONG).show();   
        	  }
        	  else
        	  {
        		  //Si ha aceptado las normas y condiciones
        		  if(!cb_acepto.isChecked())
        		  {
        			  Toast.makeText(CheckinsRegistroActivity.this, CheckinsRegistroActivity.this.getResources().getString(R.string.error_checkins_registro_check), Toast.LENGTH_LONG).show();   
        		  }
        		  else
        		  {
        			  // Registration happens only when all three fields are filled and the box is
        			  // ticked.
        			  operacio = gc.CHECKINSREGISTRO;
        			  obtenerresultados();
        		  }
        	  }
          }
      });
      
      tv_acepto.setOnClickListener(new OnClickListener() 
      {
    	  public void onClick(View v) 
    	  {
              // Both rules links open a new popup; without loaded rules it opens empty until
              // mostrarResultadosUI fills it.
              poptext = new PopUpTextos(app, CheckinsRegistroActivity.this, gc.TEXTWS);
              if(normas != null) poptext.ponerTexto(normas);
    	  }
      }); 
      tv_checkins_normas.setOnClickListener(new OnClickListener() 
      {
    	  public void onClick(View v) 
    	  {
              poptext = new PopUpTextos(app, CheckinsRegistroActivity.this, gc.TEXTWS);
              if(normas != null) poptext.ponerTexto(normas);
    	  }
      });
      obtenerresultados();
   }

   
  
   
   //Obtener Resultados
   private void obtenerresultados()
   {
	   gc.llencarWebService(this, operacio);
   }
   
   //Cargar Resultados BD
   public void cargarResultadosBD()
   {
       if(operacio == gc.CHECKINSREGISTRO)
       {
    	   resultados = new ArrayList<Resultado>();
    	   res = null;
           bd = new BDController();
           bd.conectar(operacio);
           // The registration sends the token with the three form values; the first returned row
           // is taken as the server's answer.
           bd.anadirParamString("token", gc.token);
           bd.anadirParamString("nick", nick);
           bd.anadirParamString("nombre", nombre);
           bd.anadirParamString("email", email);
           resultados = bd.lanzarConsulta();
           
           // res stays null when the server returned no row.
           if(resultados.size() > 0)		res = resultados.get(0);
       }
       
       //Textos
       resultados3 = new ArrayList<Resultado>();
       bd = new BDController();
       bd.conectar(gc.CHECKINSNORMAS);
       bd.anadirParamString("etiqueta", "checkin_normas_juego");
       // idioma is 1-based while strIdiomas is indexed from 0, so idioma 2 selects element 1.
       bd.anadirParamString("idioma", gc.strIdiomas.get(idioma -1));
       resultados3 = bd.lanzarConsulta();
       
       if(resultados3.size() > 0)		res3 = resultados3.get(0);  			 
   }

   
   //Mostrar Datos
   public void mostrarResultadosUI()
   {
	   if(operacio == gc.CHECKINSREGISTRO)
	   {
		   if(res != null)
		   {
			   // Only a Guardado value of "1" counts as success; any other value, like a missing
			   // row, shows the same error toast.
			   if(res.getGuardado().equals("1"))
			   {
				   //Toast registrado
				   Toast.makeText(this, getResources().getString(R.string.checkins_registro), Toast.LENGTH_LONG).show(); 
				 //Guardamos en tlf
				   if(gc.mobileData == null)
				   {
					   // The preferences wrapper is created once and kept in GeneralController, so
					   // later screens reuse it.
					   gc.mobileData = new ObscuredSharedPreferences(CheckinsRegistroActivity.this, CheckinsRegistroActivity.this.getSharedPreferences("NORTAREL_PREF_FILE", Context.MODE_PRIVATE));  
				   }
				   // Each value is committed in its own edit.
				   gc.mobileData.edit().putString("nombre", nombre ).commit();
				   gc.mobileData.edit().putString("email", email ).commit();
				   gc.mobileData.edit().putString("nick", nick ).commit();
				   
				   //Lanzamos ranquings
					Intent i = new Intent();
					// After a successful registration the ranking screen opens; this activity is
					// not finished, so it stays on the back stack.
					i.setClass(this, CheckinsCompeticionActivity.class);    
					startActivity(i);
			   }
			   else		   Toast.makeText(this, getResources().getString(R.string.error_checkins_registro_resultado), Toast.LENGTH_LONG).show(); 
		   }
		   else		   Toast.makeText(this, getResources().getString(R.string.error_checkins_registro_resultado), Toast.LENGTH_LONG).show(); 
	   }
       if(res3 != null)
       {
    	   normas = new String();
    	   // Each newline becomes a <br /> tag, so "a\nb" becomes "a<br />b"; an open rules popup
    	   // gets the new text.
    	   normas = res3.getTexto().replace("\n", "<br />");
    	   if(poptext != null) poptext.ponerTexto(normas);
       }

   }
   
   
   
   
 //OnPause -- SYSTEM GC
   @Override
   protected void onPause() 
   {
       super.onPause();
       // System.gc only asks the VM to collect garbage.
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
		// Returning false keeps no options menu, so the next press of the menu key calls this again.
		Intent i = new Intent();
		i.setClass(this, nortarel.android.MenuActivity.class);
		startActivity(i);
		return false;
	}
}
